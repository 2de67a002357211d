/*
 * Turns an intro progress fraction k into a time t on the boss's own timeline by multiplying it by
 * that boss's entry in BossIntro.DUR. sample then fills a mutable State with per-boss offsets,
 * flags and fades at that time, and props draws block-based props for the same time. Both methods
 * clamp bossId only for the duration lookup, so an out-of-range id borrows the nearest duration
 * but falls to each switch's default branch. Props are real block models drawn by the block
 * renderer, with a unit block scaled and moved through the pose stack; each pushPose is paired
 * with a popPose, so the caller's stack comes back unchanged.
 */
package com.evbenia.mod.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.evbenia.mod.boss.BossIntro;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Visuels d'intro des boss : état du boss échantillonné selon l'avancement de {@link BossIntro}, et accessoires
 * rendus comme véritables blocs.
 */
public final class IntroVisual {

    private IntroVisual() {}

    /** État visuel du boss à un instant de l'intro. */
    public static final class State {

        /**
         * Each branch of sample writes only some of these fields, so a reused State keeps values
         * such as scale, sq or light from an earlier call unless the caller resets it.
         */
        public float dy;
        public float dz;
        public float scale = 1f;
        public float dormant; // 1 = figé, 0 = éveillé
        public float trem; // amplitude de la secousse interne
        public float sq; // écrasement façon impact
        public float light = 1f;
        public boolean hide;
    }

    /**
     * Clamping first makes any window give 0 before its start and 1 after its end; for example x =
     * 0.5 gives 0.25 * (3 - 1) = 0.5.
     */
    private static float smoothstep(float x) {
        x = Mth.clamp(x, 0f, 1f);
        return x * x * (3f - 2f * x);
    }

    /**
     * Remplit {@code s} pour l'avancement {@code k}, de 0 à 1 sur la séquence du boss.
     */
    public static void sample(int bossId, float k, State s) {
        // t is in the same units as the DUR entries, and the thresholds in each branch below are
        // compared against it.
        float t = k * BossIntro.DUR[Mth.clamp(bossId, 0, BossIntro.DUR.length - 1)];
        switch (bossId) {
            case 0 -> {
                s.hide = t < 45f;
                // Rises from 5 below over t 45..90; at t = 67.5 the smoothstep is 0.5, so dy =
                // -2.5, and from t = 90 on dy = 0.
                s.dy = -5f * (1f - smoothstep((t - 45f) / 45f));
                s.dormant = t < 90f ? 1f : 1f - smoothstep((t - 90f) / 14f);
                s.trem = t >= 45f && t < 92f ? 0.5f : 0f;
            }
            case 1 -> {
                s.hide = t < 10f;
                s.dy = BossIntro.colossusDy(t);
                // 0.42 at impact, then divided by e for every 5 units; at t = 49 it is about
                // 0.155.
                s.sq = t >= 44f ? 0.42f * (float) Math.exp(-(t - 44f) / 5f) : 0f; // rebond sur l'impact
                s.trem = t < 44f ? 0.4f : 0f;
                // 0 while falling, fully dormant from the impact at 44 until 70, then fading to 0
                // by 86.
                s.dormant = t < 44f ? 0f : (t < 70f ? 1f : 1f - smoothstep((t - 70f) / 16f));
            }
            case 2 -> {
                s.hide = t < 45f;
                s.dormant = t < 96f ? 1f : 1f - smoothstep((t - 96f) / 12f);
                s.trem = t >= 45f && t < 96f ? 0.2f : 0f;
            }
            case 3 -> {
                s.hide = t < 38f;
                // One shared curve drives the growth from 0.12 to full scale and the approach from
                // dz -2.5 to 0; at t = 69 both are halfway, scale 0.56 and dz -1.25.
                float fall = smoothstep((t - 38f) / 62f);
                s.scale = 0.12f + 0.88f * fall;
                s.dz = -2.5f * (1f - fall);
                s.trem = t < 100f ? 0.2f + 0.7f * (1f - fall) : 0f;
                // From t = 38 the smoothstep stays 0 until t = 70, so dormant holds at 1 until 70
                // and reaches 0 at 100.
                s.dormant = t < 38f ? 1f : 1f - smoothstep((t - 70f) / 30f);
            }
            case 4 -> {
                s.hide = t < 104f;
                // Scale jumps to 0.65 as the boss appears at 104 and reaches 1 at 120.
                s.scale = t < 104f ? 1f : 0.65f + 0.35f * smoothstep((t - 104f) / 16f);
                s.dormant = t < 112f ? 1f : 1f - smoothstep((t - 112f) / 18f);
                s.trem = t >= 104f && t < 122f ? 0.4f : 0f;
            }
            case 5 -> {
                s.hide = t < 64f;
                s.light = smoothstep((t - 64f) / 55f);
            }
            case 6 -> {
                s.hide = t < 75f;
                s.dy = -3.2f * (1f - smoothstep((t - 75f) / 35f));
                // Holds at 0.6 until t = 90, then fades to 0 by t = 112.
                s.dormant = t < 75f ? 0.6f : 0.6f * (1f - smoothstep((t - 90f) / 22f));
            }
            case 7 -> {
                s.hide = t < 56f;
                s.light = smoothstep((t - 56f) / 60f);
            }
            default -> {
                s.hide = t < 36f;
                s.light = smoothstep((t - 40f) / 70f);
            }
        }
    }

    /**
     * The translate comes after the scale, so its offsets are in unit-block space: x and z are
     * centered on the origin, and with bottomCentered true y is centered too; sy = 0.36 then spans
     * -0.18..0.18, otherwise the block rests on the origin.
     */
    private static void box(
            PoseStack p,
            MultiBufferSource buf,
            BlockState state,
            int light,
            float sx,
            float sy,
            float sz,
            boolean bottomCentered) {
        p.pushPose();
        p.scale(sx, sy, sz);
        p.translate(-0.5, bottomCentered ? -0.5 : 0.0, -0.5);
        Minecraft.getInstance()
                .getBlockRenderer()
                .renderSingleBlock(state, p, buf, light, OverlayTexture.NO_OVERLAY);
        p.popPose();
    }

    /** Une paire de portes pivotantes à la profondeur {@code z}, ouvertes de {@code openDeg}. */
    private static void doors(
            PoseStack p,
            MultiBufferSource buf,
            BlockState state,
            int light,
            float z,
            float leafW,
            float h,
            float th,
            float openDeg) {
        // side takes only -1 and 1, one leaf each; the pivot sits at x = ±leafW and the opposite
        // rotation signs make the leaves swing as mirror images.
        for (int side = -1; side <= 1; side += 2) {
            p.pushPose();
            p.translate(side * leafW, 0f, z);
            p.mulPose(Axis.YP.rotationDegrees(-side * openDeg));
            // Côté charnière ancré à l'origine du pivot
            p.translate(side > 0 ? -leafW : 0f, 0f, -th / 2f);
            p.scale(leafW, h, th);
            Minecraft.getInstance()
                    .getBlockRenderer()
                    .renderSingleBlock(state, p, buf, light, OverlayTexture.NO_OVERLAY);
            p.popPose();
        }
    }

    /**
     * Rend l'accessoire propre au boss {@code bossId} à l'avancement {@code k} de son intro.
     */
    public static void props(PoseStack p, MultiBufferSource buf, int bossId, float k, int light, float spawnDy) {
        float t = k * BossIntro.DUR[Mth.clamp(bossId, 0, BossIntro.DUR.length - 1)];
        p.pushPose();
        // Compense le décalage vertical de l'entité
        p.translate(0f, -spawnDy, 0f);
        switch (bossId) {
            case 0 -> { // Dalle qui tremble, puis est projetée en culbutant
                if (t < 70f) {
                    p.pushPose();
                    if (t < 44f) {
                        // Max with 0 keeps the slab still before t = 20, and the shake then ramps
                        // up to full at t = 44.
                        float shake = (float) Math.max(0.0, (t - 20f) / 24f);
                        p.translate(
                                Mth.sin(t * 2.3f) * 0.030f * shake, 0.18f, Mth.cos(t * 1.9f) * 0.030f * shake);
                    } else {
                        float u = (t - 44f) / 26f; // 0..1 : trajectoire et culbute
                        // Parabolic arc with u from 0 to 1: the height peaks near u = 0.37 at
                        // about 2.2, and at u = 1 it is 0.18 + 11 - 15 = -3.82, below the start.
                        p.translate(3.5f * u, 0.18f + 11f * u - 15f * u * u, 7f * u);
                        p.mulPose(Axis.XP.rotationDegrees(380f * u));
                        p.mulPose(Axis.ZP.rotationDegrees(220f * u));
                    }
                    box(p, buf, Blocks.POLISHED_DEEPSLATE.defaultBlockState(), light, 1.8f, 0.36f, 3.1f, true);
                    p.popPose();
                }
            }
            case 2 -> { // Bloc de glace qui grossit puis tremble
                if (t >= 45f && t < 96f) {
                    // Starts at 55% size at t = 45 and reaches full size by t = 53.
                    float grow = 0.55f + 0.45f * smoothstep((t - 45f) / 8f);
                    // The shake amplitude grows linearly from 0 at t = 80 to 0.03 at t = 96.
                    float shake = t > 80f ? Mth.sin(t * 5f) * 0.03f * (t - 80f) / 16f : 0f;
                    p.translate(shake, 0f, shake);
                    box(p, buf, Blocks.ICE.defaultBlockState(), light, 2.7f * grow, 5.4f * grow, 2.7f * grow, false);
                }
            }
            case 4 -> { // Tronc qui pousse
                if (t < 104f) {
                    float grow = smoothstep(t / 12f);
                    float build = smoothstep(t / 100f);
                    // Léger pouls sur la largeur
                    float pulse = 1f + 0.06f * Mth.sin(t * 0.8f) * smoothstep(t / 60f);
                    float budWorld = (1.5f + 2.0f * build) * pulse;
                    // At t = 100, grow and build are 1, so the trunk is 7.7 tall and 3.5 wide,
                    // before the pulse.
                    float heightWorld = ((5.5f + 2.2f * build)) * grow;
                    p.translate(Mth.sin(t * 3.1f) * 0.02f * build, 0f, 0f);
                    box(p, buf, Blocks.DARK_OAK_LOG.defaultBlockState(), light, budWorld, heightWorld, budWorld, false);
                }
            }
            case 7 -> { // Portes qui s'ouvrent avec un léger battement, recul selon la marche
                float w = BossIntro.walkFrac(7, t);
                // Closed before t = 52 and open to 100 degrees by t = 60; the extra ±8% wobble
                // applies only while 52 < t < 70, so from t = 70 on the angle is exactly 100.
                float open = 100f * smoothstep((t - 52f) / 8f)
                        * (1f
                                + 0.08f * Mth.sin((t - 52f) * 0.9f)
                                        * ((t > 52f && t < 70f) ? 1f : 0f));
                doors(p, buf, Blocks.GILDED_BLACKSTONE.defaultBlockState(), light, -BossIntro.WALK[7] * w - 1.5f, 3.2f, 9f,
                        0.6f, open);
            }
            case 8 -> { // Portes ouvertes d'un coup, avec rebond amorti
                float w = BossIntro.walkFrac(8, t);
                float slam = smoothstep((t - 30f) / 5f);
                // A 5-degree swing that loses a factor of e every 8 units; since slam is already 1
                // once t > 35, the final angle settles around 105 degrees.
                float rebound = t > 35f ? 5f * Mth.sin((t - 35f) * 0.5f) * (float) Math.exp(-(t - 35f) / 8f) : 0f;
                doors(p, buf, Blocks.DARK_OAK_PLANKS.defaultBlockState(), light, -BossIntro.WALK[8] * w - 1.0f, 3.2f, 10f,
                        0.7f, 105f * slam + rebound * slam);
            }
            default -> {
            }
        }
        p.popPose();
    }
}
