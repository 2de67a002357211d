package com.evbenia.mod.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.evbenia.mod.boss.BossAnim;
import com.evbenia.mod.boss.BossDefs;
import com.evbenia.mod.boss.DungeonBoss;
import com.evbenia.mod.registry.ModItems;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders a {@link DungeonBoss} as a rig of item-model parts on the shared boss
 * part item (one custom model data value per part model). Each part gets a base
 * offset, a per-kind motion (bob / swing / spin / orbit / pulse) and its group's
 * pose channels. The pose is kept per boss and eased toward the idle pose or the
 * active animation clip.
 */
public class BossRenderer extends EntityRenderer<DungeonBoss> {
    /** Scale applied to every part's item model. */
    private static final float DS = 2.0F;
    /** Number of pose channels. */
    private static final int N = BossAnim.N;

    /**
     * This holds one stack per model index, shared by all bosses and reused every frame; it only
     * grows.
     */
    private static final Map<Integer, ItemStack> STACKS = new HashMap<>();
    /**
     * Weak keys let a boss's smoothed state be dropped once the entity is no longer referenced
     * elsewhere.
     */
    private static final Map<DungeonBoss, State> STATES = new WeakHashMap<>();

    private static final class State {
        final float[] pose = new float[N];
        float yaw;
        float lastT = -1000.0F;
        boolean init;
    }

    private static final class Frame {
        final float[] pose = new float[N];
        float scale = 1.0F;
        float walkPos;
        float walkSpd;
        float t;
        boolean dual;
        boolean rGone;
        boolean vanished;
        int heldKind;
        int heldSize;
        int heldBlock;
        float deathX;
        float deathDy;
        int light;
    }

    public BossRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // No shadow is drawn for the boss.
        this.shadowRadius = 0.0F;
    }

    @Override
    public ResourceLocation getTextureLocation(DungeonBoss boss) {
        // Parts are drawn through item models and block renders, so this renderer never binds this
        // texture itself.
        return ResourceLocation.withDefaultNamespace("textures/misc/white.png");
    }

    /** One cached display stack per model (custom_model_data = model index). */
    public static ItemStack stackOf(int model) {
        return STACKS.computeIfAbsent(model, m -> {
            ItemStack s = new ItemStack(ModItems.BOSS_PART.get());
            s.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(m));
            return s;
        });
    }

    /** Never frustum-culled. */
    @Override
    public boolean shouldRender(DungeonBoss boss, Frustum frustum, double x, double y, double z) {
        // The rig is drawn even when the entity box is outside the view.
        return true;
    }

    /** smoothstep on the input clamped to 0..1. */
    private static float ease(float x) {
        x = Mth.clamp(x, 0.0F, 1.0F);
        // Examples: ease(0.25) = 0.15625, ease(0.5) = 0.5, and inputs past either end clamp to 0
        // or 1.
        return x * x * (3.0F - 2.0F * x);
    }

    @Override
    public void render(DungeonBoss boss, float yaw, float partial, PoseStack ps, MultiBufferSource buf, int light) {
        BossDefs.Boss def = BossDefs.BOSSES[boss.modelIdx()];
        float t = boss.tickCount + partial;
        int stateId = boss.state();
        float rot = Mth.rotLerp(partial, boss.yRotO, boss.getYRot());
        State smooth = STATES.computeIfAbsent(boss, k -> new State());
        float dt = t - smooth.lastT;
        // The pose is rebuilt from scratch on the first frame, when time runs backwards, or after
        // a gap of more than 12 ticks, so a boss that was not drawn for a while snaps to its
        // current pose instead of sweeping from a stale one.
        boolean fresh = !smooth.init || dt < 0F || dt > 12F;
        if (fresh) {
            dt = 0F;
        }
        // Body yaw eases toward the entity's yaw; while dying (state 6) it is hard-synced.
        if (!fresh && stateId != DungeonBoss.DEATH) {
            // The easing factor 1 - exp(-dt/1.5) depends only on elapsed ticks, not on frame rate.
            // For dt = 1 the yaw closes about 49% of the gap. wrapDegrees makes it turn the short
            // way: from 170 toward -170 it moves +20, not -340.
            smooth.yaw += Mth.wrapDegrees(rot - smooth.yaw) * (1.0F - (float) Math.exp(-dt / 1.5F));
        } else {
            smooth.yaw = rot;
        }
        float walkPos = boss.walkAnimation.position(partial);
        float walkSpd = Math.min(1.0F, boss.walkAnimation.speed(partial) * 2.2F);

        boolean flying = def.hover() > 0F;
        float[] raw = new float[N];
        basePose(boss, def, raw, t, partial, walkPos, walkSpd, flying, smooth.yaw);
        // Scripted keyframes override the idle pose per channel while their clip is
        // active; NaN marks a channel the clip does not drive.
        float[] mAt = new float[N];
        Arrays.fill(mAt, Float.NaN);
        boolean active = false;
        // Clip start is stored in game time, not in the entity's tickCount, so the clip is timed
        // against the level clock.
        long nowGt = boss.level().getGameTime();
        float sp = boss.stateProgress(partial);
        if (stateId == DungeonBoss.DEATH) {
            deathPose(sp, mAt);
            active = true;
        } else if (boss.animId() != 0) {
            float tt = (nowGt + partial) - boss.animStart();
            // The clip counts as active from half a tick before its start until 2 ticks after its
            // duration. Outside that window its channels ease back to the idle pose.
            if (tt >= -0.5F && tt <= boss.animDur() + 2F) {
                // Clip time is clamped at 0 so slightly early samples show the first frame.
                BossAnim.sample(boss.animId(), Math.max(0.0F, tt), boss.animHit(), boss.animG1(), boss.animG2(), boss.animDur(),
                        boss.animMirror(), mAt);
                active = true;
            }
        } else if (stateId >= DungeonBoss.ATTACK && stateId <= DungeonBoss.ROAR) {
            // Fallback clip for these states, timed by the synced state duration.
            int dur = stateDur(boss);
            int[] f = BossAnim.fallbackFor(stateId, dur);
            // Progress 0..1 is scaled to clip ticks. For example, sp = 0.5 with dur = 40 samples
            // tick 20.
            BossAnim.sample(f[0], sp * dur, f[1], 14, 14, dur, false, mAt);
            active = true;
        }
        float[] targ = new float[N];
        for (int i = 0; i < N; i++) {
            // A channel takes the clip value only while a clip is active and drives it; otherwise
            // it takes the idle value.
            targ[i] = (active && !Float.isNaN(mAt[i])) ? mAt[i] : raw[i];
        }
        // Without a clip, wrap the accumulated yaw channel so it eases back the short way.
        if (!active) {
            smooth.pose[10] = Mth.wrapDegrees(smooth.pose[10]);
        }
        if (fresh) {
            System.arraycopy(targ, 0, smooth.pose, 0, N);
            smooth.init = true;
        } else if (dt > 0F) {
            float tauAnim = stateId == DungeonBoss.DEATH ? 2.2F : 0.9F;   // slower settle while dying
            for (int i = 0; i < N; i++) {
                // Clip-driven channels follow quickly; the rest settle toward idle.
                boolean fromAnim = active && !Float.isNaN(mAt[i]);
                float tau = fromAnim ? tauAnim : 3.2F;
                // Channel 17 is the tremble.
                if (i == 17) {
                    tau = 1.5F;
                }           // tremble releases quickly
                // This uses the same frame-rate independent easing. For dt = 1, tau 0.9 closes
                // about 67% of the gap, tau 3.2 about 27%, and tau 1.5 about 49%.
                smooth.pose[i] += (targ[i] - smooth.pose[i]) * (1.0F - (float) Math.exp(-dt / tau));
            }
        }
        smooth.lastT = t;

        Frame fr = new Frame();
        System.arraycopy(smooth.pose, 0, fr.pose, 0, N);
        // Hurt recoil, fading out with hurtTime; skipped while dying.
        float hurtM = boss.hurtTime > 0 ? Mth.clamp((boss.hurtTime - partial) / Math.max(1.0F, boss.hurtDuration), 0.0F, 1.0F) : 0.0F;
        if (hurtM > 0.0F && stateId != DungeonBoss.DEATH) {
            fr.pose[9] -= 7.0F * hurtM;
            fr.pose[6] -= 12.0F * hurtM;
            fr.pose[13] -= 0.10F * hurtM;
            fr.pose[1] += 8.0F * hurtM;
            fr.pose[4] -= 8.0F * hurtM;
            fr.pose[17] += 0.35F * hurtM;
        }
        // Flag 8 adds a constant tremble, also under scripted anims.
        if ((boss.flags() & DungeonBoss.FL_RAGE) != 0) {
            fr.pose[17] += 0.14F;
        }

        // Intro: dormant fold, tremble, squash, scale, offset and light come from IntroVisual.
        float iw = boss.introProgress(partial);
        IntroVisual.State iv = null;
        if (iw >= 0) {
            iv = new IntroVisual.State();
            IntroVisual.sample(boss.bossId(), iw, iv);
            float dorm = iv.dormant;
            if (dorm > 0F) {
                fr.pose[9] += 26.0F * dorm;
                fr.pose[6] += 38.0F * dorm;
                fr.pose[0] += 12.0F * dorm;
                fr.pose[3] += 12.0F * dorm;
                fr.pose[1] += 6.0F * dorm;
                fr.pose[4] -= 6.0F * dorm;
            }
            fr.pose[17] += iv.trem;
            fr.pose[16] += iv.sq;
        }

        // Each phase above 1 enlarges the boss by 2.5%: phase 1 gives 1.0 and phase 3 gives 1.05.
        float phMul = 1.0F + 0.025F * (boss.phase() - 1);
        fr.scale = def.scale() * phMul * (iv != null ? iv.scale : 1.0F);
        fr.walkPos = walkPos;
        fr.walkSpd = walkSpd;
        fr.t = t;
        int fl = boss.flags();
        fr.dual = (fl & DungeonBoss.FL_DUAL) != 0;
        fr.rGone = (fl & DungeonBoss.FL_R_GONE) != 0;
        // A vanished frame skips all parts and the held block, but the pose transforms are still
        // pushed and popped.
        fr.vanished = (fl & DungeonBoss.FL_VANISHED) != 0 || (iv != null && iv.hide);
        fr.heldKind = boss.heldKind();
        fr.heldSize = boss.heldSize();
        fr.heldBlock = boss.heldBlock();
        // Light is floored at level 10 so the body never goes fully dark.
        fr.light = LightTexture.pack(Math.max(LightTexture.block(light), 10), Math.max(LightTexture.sky(light), 10));
        // The intro may dim the body; props keep the undimmed light.
        int propLight = fr.light;
        if (iv != null && iv.light < 1.0F) {
            // At iv.light = 0 both levels drop to 1; at 1 they keep the floored value. For
            // example, 0.5 with level 15 gives round(8.0) = 8.
            fr.light = LightTexture.pack(Math.round(Mth.lerp(iv.light, 1.0F, LightTexture.block(fr.light))),
                    Math.round(Mth.lerp(iv.light, 1.0F, LightTexture.sky(fr.light))));
        }

        if (stateId == DungeonBoss.DEATH) {
            // Topple forward in the second half of the death, with a small bounce at the end.
            float k = sp;
            // The topple runs from k = 0.5 to 0.83. It is eased and then squared, so it starts
            // slowly and lands hard, ending at -86 degrees.
            float fall = ease(Mth.clamp((k - 0.5F) / 0.33F, 0.0F, 1.0F));
            fall *= fall;
            // After k = 0.83 a damped wobble is added. By k = 1 its envelope has decayed to about
            // 5% of 2.5 degrees.
            float bounce = k > 0.83F ? Mth.sin((k - 0.83F) * 60.0F) * 2.5F * (float) Math.exp(-(k - 0.83F) * 18.0F) : 0.0F;
            fr.deathX = -86.0F * fall + bounce;
            fr.deathDy = -0.22F * fall;
        }

        ps.pushPose();
        ps.mulPose(Axis.YP.rotationDegrees(-smooth.yaw));
        if (iv != null) {
            // The intro offset moves the body only; props are drawn unshifted.
            ps.pushPose();
            ps.translate(0.0F, iv.dy, iv.dz);
            drawFrame(ps, buf, boss.level(), boss.modelIdx(), def, fr);
            ps.popPose();
            // Props are drawn after the intro offset is popped but still inside the body yaw
            // rotation.
            IntroVisual.props(ps, buf, boss.bossId(), iw, propLight, def.hover());
        } else {
            drawFrame(ps, buf, boss.level(), boss.modelIdx(), def, fr);
        }
        ps.popPose();
    }

    /** Synced state duration, at least one tick. */
    private static int stateDur(DungeonBoss boss) {
        return Math.max(1, boss.stateDuration());
    }

    /** Draws a rig posed by a scripted anim at a raw keyframe time, without an entity or smoothing. */
    public static void drawGhost(PoseStack ps, MultiBufferSource buf, int boss, float yaw, int anim, float tt, int hit, int light, float t) {
        // An out-of-range boss index picks the nearest valid definition.
        BossDefs.Boss def = BossDefs.BOSSES[Mth.clamp(boss, 0, BossDefs.BOSSES.length - 1)];
        Frame fr = new Frame();
        float[] m = new float[N];
        // The clip duration is fixed at 200 and undriven channels are zeroed, so the rig shows the
        // clip over a neutral pose.
        BossAnim.sample(anim, Math.max(0.0F, tt), hit, 14, 14, 200, false, m);
        for (int i = 0; i < N; i++) {
            fr.pose[i] = Float.isNaN(m[i]) ? 0.0F : m[i];
        }
        fr.pose[12] += Mth.sin(t * 0.09F) * 0.012F;     // gentle breathing
        fr.scale = def.scale();
        fr.t = t;
        fr.dual = anim >= BossAnim.DUAL_X && anim <= BossAnim.DUAL_WHIRL;             // these anims show the dual parts
        fr.light = light;
        ps.pushPose();
        ps.mulPose(Axis.YP.rotationDegrees(-yaw));
        drawFrame(ps, buf, net.minecraft.client.Minecraft.getInstance().level, boss, def, fr);
        ps.popPose();
    }

    /** Idle pose: breathing, walk cycle, movement lean and head tracking. */
    private static void basePose(DungeonBoss boss, BossDefs.Boss def, float[] p, float t, float partial, float walkPos, float walkSpd, boolean flying, float bodyYaw) {
        float breathe = Mth.sin(t * 0.09F);
        // This is the same walk-cycle frequency that vanilla humanoid models use.
        float w = walkPos * 0.6662F;
        // Flying bosses swing their limbs much less.
        float swing = flying ? 0.2F : 1.0F;
        // Lean from the actual forward movement of the last tick.
        double mdx = boss.getX() - boss.xo;
        double mdz = boss.getZ() - boss.zo;
        float byr = bodyYaw * Mth.DEG_TO_RAD;
        // Movement is projected onto the facing direction (-sin yaw, cos yaw). For example, 0.1
        // blocks per tick forward gives a 5.5 degree lean, clamped to -9..11.
        float fwd = (float) (mdx * (-Mth.sin(byr)) + mdz * Mth.cos(byr));
        float lean = Mth.clamp(fwd * 55.0F, -9.0F, 11.0F);
        // The two arms swing in opposite phase.
        p[0] = Mth.cos(w + Mth.PI) * 22.0F * walkSpd * swing;
        p[3] = Mth.cos(w) * 22.0F * walkSpd * swing;
        p[1] = breathe * 1.6F + 2.0F * walkSpd;
        p[4] = -(breathe * 1.6F) - 2.0F * walkSpd;
        p[9] = breathe * 0.8F + lean;
        p[10] = Mth.cos(w) * 5.0F * walkSpd * swing;
        p[11] = Mth.sin(w) * 3.0F * walkSpd * swing;
        p[12] = breathe * 0.012F + -Math.abs(Mth.cos(w)) * 0.06F * walkSpd * swing;
        // Head follows the head yaw and pitch, clamped.
        float byh = Mth.rotLerp(partial, boss.yHeadRotO, boss.yHeadRot);
        // Head yaw is taken relative to the body and limited to ±55 degrees.
        p[7] = -Mth.clamp(Mth.wrapDegrees(byh - bodyYaw), -55.0F, 55.0F);
        p[6] = Mth.clamp(Mth.lerp(partial, boss.xRotO, boss.getXRot()), -30.0F, 30.0F) * 0.8F + Mth.sin(t * 0.09F + 0.8F) * 0.8F - Math.abs(Mth.cos(w)) * 2.0F * walkSpd;
        p[8] = Mth.sin(w) * -1.5F * walkSpd;
    }

    /** Death pose over progress k (0..1): flinch, drop, then settle. Channels 2, 5 and 7 are left undriven. */
    private static void deathPose(float k, float[] p) {
        float rise = ease(k / 0.20F);
        float fall = ease((k - 0.20F) / 0.30F);
        float settle = ease((k - 0.50F) / 0.30F);
        // Tremble rises to 0.9, fades during the settle and is fully released by k = 1.
        p[17] = k < 0.50F ? 0.9F * rise : Math.max(0.0F, 0.9F * (1.0F - settle)) * (k < 0.85F ? 1.0F : 1.0F - ease((k - 0.85F) / 0.15F));
        p[1] = 42.0F * rise + 18.0F * fall;
        p[4] = -(42.0F * rise + 18.0F * fall);
        p[0] = -20.0F * rise + 30.0F * fall - 50.0F * settle;
        p[3] = -20.0F * rise + 30.0F * fall - 50.0F * settle;
        p[6] = -24.0F * rise + 50.0F * fall - 20.0F * settle;
        p[8] = Mth.sin(k * 40.0F) * 6.0F * (1.0F - settle);
        p[9] = -10.0F * rise + 32.0F * fall - 20.0F * settle;
        p[10] = 0.0F;
        p[11] = Mth.sin(k * 33.0F) * 5.0F * (1.0F - settle);
        p[12] = -0.45F * fall;
        p[13] = 0.06F * fall;
        p[14] = -34.0F * fall;
        p[15] = -28.0F * fall;
        p[16] = 0.08F * fall;
    }

    /** Draws all visible parts of the rig and the held block for one frame. */
    private static void drawFrame(PoseStack ps, MultiBufferSource buf, Level level, int bossIdx, BossDefs.Boss def, Frame fr) {
        float[] p = fr.pose;
        ItemRenderer itemRenderer = Minecraft.getInstance().getItemRenderer();
        float t = fr.t;
        ps.pushPose();
        // Scale comes first, so the death sink, squash and tremble offsets all scale with the
        // boss.
        ps.scale(fr.scale, fr.scale, fr.scale);
        // Death topple: sink, then rotate about the model origin.
        if (fr.deathX != 0.0F || fr.deathDy != 0.0F) {
            ps.translate(0.0F, fr.deathDy, 0.0F);
            ps.mulPose(Axis.XP.rotationDegrees(fr.deathX));
        }
        // Volume-preserving squash and side-to-side tremble.
        float sq = p[16];
        if (sq != 0.0F) {
            // For sq = 0.2 this gives 1.1 × 0.8 × 1.1 ≈ 0.97 of the volume. A negative sq
            // stretches upward instead.
            ps.scale(1.0F + sq * 0.5F, 1.0F - sq, 1.0F + sq * 0.5F);
        }
        float trem = p[17];
        if (trem > 0.001F) {
            ps.translate(Mth.sin(t * 3.7F) * 0.035F * trem, 0.0F, Mth.sin(t * 3.1F + 1.3F) * 0.035F * trem);
            ps.mulPose(Axis.ZP.rotationDegrees(Mth.sin(t * 4.3F) * 1.3F * trem));
        }
        if (!fr.vanished) {
            for (BossDefs.Part pt : def.parts()) {
                int vis = pt.vis();   // 0 always · 1 hidden when dual · 2 only when dual · 3 never
                if (vis == 3 || (vis == 1 && fr.dual) || (vis == 2 && !fr.dual)) {
                    continue;
                }
                if (pt.slot() == 1 && fr.rGone) {
                    continue;
                }
                int g = pt.group();
                ps.pushPose();
                // Groups 0 and 5 are the lower body; everything else rides the upper body.
                if (g != 5 && g != 0) { upperBody(ps, def, p); }
                ps.translate(pt.ox(), pt.oy(), pt.oz());
                float base = t * pt.speed() + pt.phase();
                // Motion by kind: 1 bob, 2 swing (legs of group 5 follow the walk cycle),
                // 3 spin, 4 orbit, 5 pulse; spin, orbit and pulse grow with the tremble.
                float ph = pt.phase();
                switch (pt.kind()) {
                    case 1 -> ps.translate(0, Mth.sin(base) * pt.amp() / 16F, 0);
                    case 2 -> {
                        float a = Mth.sin(base) * pt.amp();
                        if (g == 5) {
                            // Legs of group 5 take their phase from the walk cycle and their
                            // amplitude from walk speed, so they rest when the boss stands still.
                            a = Mth.cos(fr.walkPos * 0.6662F + ph) * pt.amp() * fr.walkSpd;
                        }
                        rotAbout(ps, pt, pt.axis(), a);
                    }
                    case 3 -> rotAbout(ps, pt, pt.axis(),
                        (float) Math.toDegrees(t * pt.speed() * (1F + Math.abs(p[17]) * 1.4F) + ph));
                    case 4 -> {
                        float o = pt.amp() / 16F * (1F + Math.abs(p[17]) * 0.35F);
                        ps.translate(Mth.cos(base) * o, Mth.sin(base * 1.7F) * o * 0.25F, Mth.sin(base) * o);
                    }
                    case 5 -> {
                        // The pulse scales about the part's pivot, not its origin.
                        float sc = 1F + Mth.sin(base) * pt.amp() * (1F + Math.abs(p[17]) * 2.4F);
                        ps.translate(pt.px(), pt.py(), pt.pz());
                        ps.scale(sc, sc, sc);
                        ps.translate(-pt.px(), -pt.py(), -pt.pz());
                    }
                    default -> {}
                }
                // The group pose comes after the kind motion and before DS, so pivots and offsets
                // are in unscaled model units.
                groupPose(ps, pt, p);
                ps.scale(DS, DS, DS);
                itemRenderer.renderStatic(stackOf(pt.model()), ItemDisplayContext.NONE, fr.light, OverlayTexture.NO_OVERLAY, ps, buf, level, 0);
                ps.popPose();
            }
            if (fr.heldKind != 0) {
                drawHeld(ps, buf, level, def, fr);
            }
        }
        ps.popPose();
    }

    /** Upper-body offset and lean, rotating about the hip height. */
    private static void upperBody(PoseStack ps, BossDefs.Boss def, float[] p) {
        float off = def.hip();
        ps.translate(0, p[12], p[13]);   // sink and push forward
        ps.translate(0, off, 0);
        ps.mulPose(Axis.YP.rotationDegrees(p[10]));
        ps.mulPose(Axis.XP.rotationDegrees(p[9]));
        ps.mulPose(Axis.ZP.rotationDegrees(p[11]));   // side bank
        ps.translate(0, -off, 0);
    }

    /** Rotates a part about its pivot by its group's pose channels. Group 5 legs
     *  pick channel 14 or 15 by the side (sign of the part's X offset). */
    private static void groupPose(PoseStack ps, BossDefs.Part pt, float[] p) {
        float rx = 0.0F;
        float ry = 0.0F;
        float rz = 0.0F;
        switch (pt.group()) {
            // right and left arm
            case 1 -> {
                rx = p[0];
                rz = p[1];
                ry = p[2];
            }
            case 2 -> {
                rx = p[3];
                rz = p[4];
                ry = p[5];
            }
            // head
            case 3 -> {
                rx = p[6];
                ry = p[7];
                rz = p[8];
            }
            // legs
            case 5 -> rx = p[pt.ox() >= 0.0F ? 14 : 15];
            // parts following the arms at reduced strength
            case 6 -> {
                rx = p[0] * 0.55F;
                rz = p[1] * 0.55F;
                ry = p[2] * 0.55F;
            }
            case 7 -> {
                rx = p[3] * 0.55F;
                rz = p[4] * 0.55F;
                ry = p[5] * 0.55F;
            }
            default -> {
                return;
            }
        }
        if (rx != 0F || ry != 0F || rz != 0F) {
            ps.translate(pt.px(), pt.py(), pt.pz());
            // The Y, X, Z order must match the rotationYXZ in handPos, or held blocks drift off
            // the hands.
            if (ry != 0F) {
                ps.mulPose(Axis.YP.rotationDegrees(ry));
            }
            if (rx != 0F) {
                ps.mulPose(Axis.XP.rotationDegrees(rx));
            }
            if (rz != 0F) {
                ps.mulPose(Axis.ZP.rotationDegrees(rz));
            }
            ps.translate(-pt.px(), -pt.py(), -pt.pz());
        }
    }

    /** Rotate about the part's pivot around an axis (0=X,1=Y,2=Z) by deg degrees. */
    private static void rotAbout(PoseStack ps, BossDefs.Part pt, int axis, float deg) {
        ps.translate(pt.px(), pt.py(), pt.pz());
        ps.mulPose((axis == 0 ? Axis.XP : axis == 1 ? Axis.YP : Axis.ZP).rotationDegrees(deg));
        ps.translate(-pt.px(), -pt.py(), -pt.pz());
    }

    /** Hand position in model space: the hand point rotated by the arm pose about the
     *  shoulder, then by the upper-body pose. If mutableInOut is given, it receives the
     *  combined arm rotation. */
    private static Vector3f handPos(BossDefs.Boss def, float[] p, boolean right, Quaternionf mutableInOut) {
        BossDefs.Part arm = null;
        for (BossDefs.Part q : def.parts()) {
            if (q.group() == (right ? 1 : 2) && q.slot() == 0) {
                arm = q;
                break;
            }
        }
        float[] h = right ? def.handR() : def.handL();
        // Without a slot-0 arm part, a fixed shoulder point 1.0 above the hip is assumed.
        Vector3f sh = arm == null
                ? new Vector3f(right ? 0.9F : -0.9F, def.hip() + 1.0F, 0.0F)
                : new Vector3f(arm.ox() + arm.px(), arm.oy() + arm.py(), arm.oz() + arm.pz());
        Vector3f pos = new Vector3f(h[0] - sh.x, h[1] - sh.y, h[2] - sh.z);
        int ix = right ? 0 : 3;
        int iz = right ? 1 : 4;
        int iy = right ? 2 : 5;
        Quaternionf ruA = new Quaternionf().rotationYXZ(p[iy] * Mth.DEG_TO_RAD, p[ix] * Mth.DEG_TO_RAD, p[iz] * Mth.DEG_TO_RAD);
        if (mutableInOut != null) {
            mutableInOut.set(ruA);
        }
        ruA.transform(pos);
        pos.add(sh);
        // This mirrors upperBody: rotate Y, X, Z about the hip height, then shift by channels 12
        // and 13.
        Quaternionf w = new Quaternionf().rotationYXZ(p[10] * Mth.DEG_TO_RAD, p[9] * Mth.DEG_TO_RAD, p[11] * Mth.DEG_TO_RAD);
        pos.sub(0.0F, def.hip(), 0.0F);
        w.transform(pos);
        pos.add(0.0F, def.hip() + p[12], p[13]);
        if (mutableInOut != null) {
            // The result is the body rotation applied after the arm rotation, matching the draw
            // order.
            mutableInOut.premul(w);
        }
        return pos;
    }

    private static void drawHeld(PoseStack ps, MultiBufferSource buf, Level level, BossDefs.Boss def, Frame fr) {
        BlockState st = Block.stateById(fr.heldBlock);
        if (st == null || st.isAir()) {
            return;
        }
        float[] p = fr.pose;
        // Size 0 gives a 0.5 block and size 2 a full block.
        float s = 0.5F + 0.25F * fr.heldSize;
        BlockRenderDispatcher brd = Minecraft.getInstance().getBlockRenderer();
        ps.pushPose();
        if (fr.heldKind == 1) {
            // The block spins above the midpoint between both hands.
            Vector3f a = handPos(def, p, true, null);
            Vector3f b = handPos(def, p, false, null);
            Vector3f c = new Vector3f(a).add(b).mul(0.5F);
            ps.translate(c.x, c.y + s * 0.55F, c.z + s * 0.1F);
            ps.mulPose(Axis.YP.rotationDegrees(fr.t * 5.0F));
            ps.mulPose(Axis.XP.rotationDegrees(Mth.sin(fr.t * 0.2F) * 6.0F));
            ps.scale(s, s, s);
            // renderSingleBlock draws the unit cube from 0 to 1, so this centers it on the current
            // origin.
            ps.translate(-0.5, -0.5, -0.5);
            brd.renderSingleBlock(st, ps, buf, fr.light, OverlayTexture.NO_OVERLAY);
        } else {
            // The block is stretched along the right arm's down direction from the hand.
            Quaternionf ruA = new Quaternionf();
            Vector3f hh = handPos(def, p, true, ruA);
            // This is the arm's down direction before the combined arm and body rotation.
            Vector3f dir = new Vector3f(0, -1, 0);
            ruA.transform(dir);
            float len;
            float wd;
            if (fr.heldKind == 2) {
                len = 2.3F + 0.2F * fr.heldSize;
                wd = 0.7F;
            } else {
                len = 2.2F + 0.15F * fr.heldSize;
                wd = 0.22F;
            }
            // The block's center lies half its length along the arm, pulled back 0.3 so it
            // overlaps the hand. For example, kind 2 at size 0 has a length of 2.3 and its center
            // 0.85 from the hand.
            Vector3f mid = new Vector3f(dir).mul(len * 0.5F - 0.3F).add(hh);
            ps.translate(mid.x, mid.y, mid.z);
            // This maps the block's Y axis onto the arm direction, so the following Y scale sets
            // its length.
            ps.mulPose(new Quaternionf().rotationTo(0, 1, 0, dir.x, dir.y, dir.z));
            ps.scale(wd, len, fr.heldKind == 2 ? wd : 0.55F);
            ps.translate(-0.5, -0.5, -0.5);
            brd.renderSingleBlock(st, ps, buf, fr.light, OverlayTexture.NO_OVERLAY);
        }
        ps.popPose();
    }
}
