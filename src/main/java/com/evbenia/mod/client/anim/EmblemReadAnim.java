/*
 * Drives a purely visual reading animation for players whose emblem book is open. Each client
 * tick, the local client checks whether its character or class screen is open and sends that flag
 * to the server when it changes. onSync applies per-entity reading state into a map of timed State
 * records keyed by entity id. The tick handler spawns particles and timed sounds from those
 * records and prunes finished ones. Render events hide the vanilla arms before a player is drawn,
 * then redraw them in a writing pose and add a floating book, halo, turning pages and orbiting
 * runes, all faded in and out from wall-clock milliseconds.
 */
package com.evbenia.mod.client.anim;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.evbenia.mod.EvbeniaMod;
import com.evbenia.mod.client.ClientRpgState;
import com.evbenia.mod.client.Sfx;
import com.evbenia.mod.client.render.ModRenderTypes;
import com.evbenia.mod.client.screen.CharacterScreen;
import com.evbenia.mod.client.screen.ClassSelectScreen;
import com.evbenia.mod.client.vfx.Style;
import com.evbenia.mod.network.EmblemReadPayload;
import com.evbenia.mod.rpg.ClassType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;

/**
 * Client-side presentation of a player reading their emblem book:
 * hovering open book, particles, arm pose, halo and reading SFX.
 * Purely cosmetic.
 */
@EventBusSubscriber(modid = "evbenia", value = Dist.CLIENT)
public final class EmblemReadAnim {
    private EmblemReadAnim() {}

    /**
     * Fade lengths in ticks; strength and closing multiply by 50 to get milliseconds, so the intro
     * lasts 500 ms and the outro 400 ms.
     */
    private static final float INTRO_TICKS = 10f;
    private static final float OUTRO_TICKS = 8f;

    /**
     * Offsets in blocks, used both by bookWorld for particle and sound positions and by
     * drawBookScene for the rendered book: up from the feet and forward along body yaw.
     */
    private static final float BOOK_Y = 1.38f;
    private static final float BOOK_Z = 0.80f;
    private static final float BOOK_SCALE = 1.1f;
    private static final float BOOK_YAW_OFFSET = 180f;
    /**
     * Angular rate in radians per tick for the arm sway in drawArms.
     */
    private static final float WRITE_SPEED = 0.52f;

    /**
     * Timing record for one animated entity. endMs stays -1 while reading and becomes the stop
     * time once closing starts. lastCycle and lastHum start at -1 so the first tick always sees a
     * new bucket.
     */
    private static final class State {
        int color;
        final long startMs = Util.getMillis();
        long endMs = -1L;
        int lastCycle = -1;
        int lastHum = -1;
    }

    /**
     * One entry per animated entity id, shared by onSync, the tick handler and both render
     * handlers.
     */
    private static final Map<Integer, State> ACTIVE = new HashMap<>();

    /**
     * The last flag and class colour sent to the server, kept so a payload goes out only when one
     * of them changes.
     */
    private static boolean sentReading = false;
    private static int sentColor = 0;
    private static ItemStack bookStack;

    /**
     * reading=true keeps an existing open State and only updates its colour. reading=false stamps
     * endMs once, so a repeated false does nothing; the flash and sound need the entity to be a
     * loaded player.
     */
    public static void onSync(int entityId, boolean reading, int color) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (reading) {
            State s = ACTIVE.get(entityId);
            // A State that is already closing is replaced rather than reused, so reopening
            // restarts the intro fade and plays the open sound again.
            if (s == null || s.endMs >= 0L) {
                s = new State();
                ACTIVE.put(entityId, s);

                if (level != null) {
                    Entity e = level.getEntity(entityId);
                    if (e != null) {
                        Sfx.at("book_open", e.getX(), e.getY() + 1.2, e.getZ(),
                                0.9f, 1.0f);
                    }
                }
            }
            s.color = color;
        } else {
            State s = ACTIVE.get(entityId);
            if (s != null && s.endMs < 0L) {
                s.endMs = Util.getMillis();
                if (level != null && level.getEntity(entityId) instanceof AbstractClientPlayer p) {
                    flash(level, p, s);
                    Sfx.at("emblem_open", p.getX(), p.getY() + 1.2, p.getZ(),
                            1.0f, 1.0f);
                }
            }
        }
    }

    /**
     * Resetting sentReading makes the next tick resend the flag if a reading screen is still open.
     */
    public static void clear() {
        ACTIVE.clear();
        sentReading = false;
        sentColor = 0;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    /**
     * Smoothstep on a clamped input: 0→0, 0.25→0.15625, 0.5→0.5, 1→1.
     */
    private static float smooth(float x) { x = Mth.clamp(x, 0f, 1f); return x * x * (3f - 2f * x); }

    /**
     * Product of the intro and outro fades. For example, 250 ms after start the intro gives
     * smooth(0.5)=0.5; 200 ms into the outro the outro factor gives 1-0.5, so the result is 0.25
     * if both apply.
     */
    private static float strength(State s, long now) {
        float in = smooth((now - s.startMs) / (INTRO_TICKS * 50f));
        float out = s.endMs < 0L ? 1f : 1f - smooth((now - s.endMs) / (OUTRO_TICKS * 50f));
        return in * out;
    }

    /**
     * Linear outro progress from 0 to 1 over 400 ms after endMs; it stays 0 while reading.
     */
    private static float closing(State s, long now) {
        return s.endMs < 0L ? 0f : Mth.clamp((now - s.endMs) / (OUTRO_TICKS * 50f), 0f, 1f);
    }

    private static boolean renderable(Player p) {
        return !p.isInvisible() && !p.isSpectator() && !p.isSleeping()
                && !p.isFallFlying() && !p.isSwimming();
    }

    /**
     * Class colour of the local player, or 0 when no class is chosen yet.
     */
    private static int classColor() {
        ClassType t = ClientRpgState.DATA.classType();
        return t != null ? t.color : 0;
    }

    /**
     * Forward vector from body yaw: yaw 0 gives (0,+1), facing +Z, and yaw 90 gives (-1,0). The
     * book point sits 0.80 blocks along it and 1.38 up.
     */
    private static double[] bookWorld(Player p) {
        double rad = Math.toRadians(p.yBodyRot);
        double fx = -Math.sin(rad), fz = Math.cos(rad);
        return new double[]{
                p.getX() + fx * BOOK_Z,
                p.getY() + BOOK_Y,
                p.getZ() + fz * BOOK_Z};
    }

    /**
     * The send step runs before the early returns below, so the server hears about screen changes
     * even when nothing is animating or the game is paused.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            // Reset so we re-send as soon as we rejoin a world.
            sentReading = false;
            return;
        }

        boolean reading = mc.screen instanceof CharacterScreen
                || mc.screen instanceof ClassSelectScreen;
        int color = classColor();
        // A colour change while reading also triggers a send, even though the payload carries only
        // the flag.
        if (reading != sentReading || (reading && color != sentColor)) {
            sentReading = reading;
            sentColor = color;
            PacketDistributor.sendToServer(new EmblemReadPayload(reading));
        }

        if (ACTIVE.isEmpty()) return;
        if (mc.isPaused()) return;

        ClientLevel level = mc.level;
        long now = Util.getMillis();
        RandomSource r = level.random;

        Iterator<Map.Entry<Integer, State>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, State> en = it.next();
            State s = en.getValue();
            // Elapsed time in ticks, derived from milliseconds so it keeps running independently
            // of the tick count.
            float elapsed = (now - s.startMs) / 50f;

            // Entries are dropped 550 ms after closing, by which time the 400 ms outro has
            // finished rendering.
            if (s.endMs >= 0L && now - s.endMs > 550L) {
                it.remove();
                continue;
            }

            Entity e = level.getEntity(en.getKey());
            // An entity that is unloaded or not a player keeps its entry only while under 80 ticks
            // (4 s) have passed since startMs.
            if (!(e instanceof AbstractClientPlayer p)) {
                if (elapsed > 80f) it.remove();
                continue;
            }
            // Ambient effects stop once closing, for hidden or non-standing players, and beyond 48
            // blocks; the local player in first person is skipped as well.
            if (s.endMs >= 0L || !renderable(p) || p.distanceToSqr(mc.player) > 48d * 48d) continue;
            if (p == mc.player && mc.options.getCameraType().isFirstPerson()) continue;

            double[] b = bookWorld(p);
            Style style = Style.of(s.color);

            // Roughly 55% of ticks emit a rising spark within ±0.35 blocks of the book.
            if (r.nextFloat() < 0.55f) {
                style.spark(level, s.color,
                        b[0] + (r.nextDouble() - 0.5) * 0.7,
                        b[1] - 0.35 + r.nextDouble() * 0.3,
                        b[2] + (r.nextDouble() - 0.5) * 0.7,
                        0, 0.025 + r.nextDouble() * 0.03, 0);
            }
            // Enchant glyphs appear every second tick and end-rod motes every sixth, timed by the
            // player's own tick count.
            if (p.tickCount % 2 == 0) {
                level.addParticle(ParticleTypes.ENCHANT, b[0], b[1] + 0.25, b[2],
                        (r.nextDouble() - 0.5) * 2.2, r.nextDouble() * 0.9 + 0.2,
                        (r.nextDouble() - 0.5) * 2.2);
            }
            if (p.tickCount % 6 == 0) {
                level.addParticle(ParticleTypes.END_ROD,
                        b[0] + (r.nextDouble() - 0.5) * 0.5, b[1] + 0.35,
                        b[2] + (r.nextDouble() - 0.5) * 0.5, 0, 0.02, 0);
            }

            // cycle advances every 10 ticks, and the rustle plays on even cycles after 0, so once
            // every 20 ticks starting at tick 20.
            int cycle = (int) (elapsed / 10f);
            if (cycle != s.lastCycle) {
                s.lastCycle = cycle;
                if ((cycle & 1) == 0 && cycle > 0) {
                    Sfx.at("leaf_rustle", b[0], b[1], b[2], 0.3f,
                            1.6f + r.nextFloat() * 0.4f);
                }
            }

            // hum advances every 80 ticks. The lastHum>=0 check skips bucket 0, so the first hum
            // comes at tick 80.
            int hum = (int) (elapsed / 80f);
            if (hum != s.lastHum) {

                if (s.lastHum >= 0) Sfx.at("sigil_hum", b[0], b[1], b[2], 0.25f,
                        1.1f + r.nextFloat() * 0.2f);
                s.lastHum = hum;
            }
        }
    }

    /**
     * Closing burst: 16 end-rod particles and 10 sparks spread at random horizontal angles. The
     * vertical term (r-0.3)*0.12 ranges from -0.036 to 0.084, biased upward.
     */
    private static void flash(ClientLevel level, AbstractClientPlayer p, State s) {
        double[] b = bookWorld(p);
        Style style = Style.of(s.color);
        RandomSource r = level.random;
        for (int i = 0; i < 16; i++) {
            double a = r.nextDouble() * Math.PI * 2;
            double up = (r.nextDouble() - 0.3) * 0.12;
            double sp = 0.05 + r.nextDouble() * 0.12;
            level.addParticle(ParticleTypes.END_ROD, b[0], b[1], b[2],
                    Math.cos(a) * sp, up, Math.sin(a) * sp);
        }
        for (int i = 0; i < 10; i++) {
            double a = r.nextDouble() * Math.PI * 2;
            double sp = 0.04 + r.nextDouble() * 0.08;
            style.spark(level, s.color, b[0], b[1], b[2],
                    Math.cos(a) * sp, (r.nextDouble() - 0.2) * 0.10, Math.sin(a) * sp);
        }
        Sfx.at("holy_chime", b[0], b[1], b[2], 0.8f, 1.3f);
        Sfx.at("spark_burst", b[0], b[1], b[2], 0.5f, 1.4f);
    }

    /**
     * Before vanilla draws the player, this hides the arms and sleeves and collapses the arms to
     * zero scale. onPlayerPost later restores the scale and draws its own posed arms; nothing is
     * hidden once strength falls to 0.03 or below.
     */
    @SubscribeEvent
    public static void onLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        if (ACTIVE.isEmpty()) return;
        if (!(event.getEntity() instanceof AbstractClientPlayer pl)) return;
        State s = ACTIVE.get(pl.getId());
        if (s == null || !renderable(pl)) return;
        if (strength(s, Util.getMillis()) <= 0.03f) return;

        if (!(event.getRenderer().getModel() instanceof PlayerModel<?> pm)) return;
        pm.rightArm.visible = false;
        pm.leftArm.visible = false;
        pm.rightSleeve.visible = false;
        pm.leftSleeve.visible = false;
        pm.rightArmPose = HumanoidModel.ArmPose.CROSSBOW_HOLD;
        pm.leftArmPose = HumanoidModel.ArmPose.CROSSBOW_HOLD;

        setArmScale(pm, 0f);
    }

    /**
     * A zero scale collapses the arm geometry to a point; a scale of 1 restores it.
     */
    private static void setArmScale(PlayerModel<?> pm, float sc) {
        pm.rightArm.xScale = sc;  pm.rightArm.yScale = sc;  pm.rightArm.zScale = sc;
        pm.leftArm.xScale  = sc;  pm.leftArm.yScale  = sc;  pm.leftArm.zScale  = sc;
    }

    /**
     * Scale is restored before any early return, so a model left at zero by onLivingPre is never
     * carried into later renders.
     */
    @SubscribeEvent
    public static void onPlayerPost(RenderPlayerEvent.Post event) {

        setArmScale(event.getRenderer().getModel(), 1f);

        if (ACTIVE.isEmpty()) return;
        if (!(event.getEntity() instanceof AbstractClientPlayer pl)) return;
        State s = ACTIVE.get(pl.getId());
        if (s == null || !renderable(pl)) return;
        long now = Util.getMillis();
        float k = strength(s, now);
        float closing = closing(s, now);

        // Returns only when fully faded and the outro is done. During the outro drawBookScene
        // still runs with a low k, so the expanding halo flash shows.
        if (k <= 0.03f && closing >= 1f) return;

        float tt = (now - s.startMs) / 50f;
        PoseStack ps = event.getPoseStack();
        // Interpolated body yaw, matching what vanilla uses for the body this frame.
        float yaw = Mth.rotLerp(event.getPartialTick(), pl.yBodyRotO, pl.yBodyRot);

        if (k > 0.03f) drawArms(event, pl, tt, k, yaw);

        drawBookScene(ps, event.getMultiBufferSource(), pl, s, tt, k, closing, yaw);
    }

    /**
     * Saves the arm rotations, blends them toward a writing pose by k, renders the arms with the
     * skin texture, then restores the rotations so the shared model is left as it was found.
     */
    private static void drawArms(RenderPlayerEvent.Post event, AbstractClientPlayer ap,float tt, float k, float yaw) {
        PlayerModel<AbstractClientPlayer> m = event.getRenderer().getModel();
        PoseStack ps = event.getPoseStack();
        MultiBufferSource buf = event.getMultiBufferSource();
        int light = event.getPackedLight();
        ModelPart ra = m.rightArm, la = m.leftArm;

        float rx=ra.xRot, ry=ra.yRot, rz=ra.zRot;
        float lx=la.xRot, ly=la.yRot, lz=la.zRot;

        float w = WRITE_SPEED;
        // Target angles in radians. X swings around -1.46 (arms raised forward) with two
        // harmonics. The left arm uses phase offsets and a mirrored yaw so the hands do not move
        // in lockstep.
        float rTx = -1.46f + 0.17f * Mth.sin(2f * w * tt) + 0.05f * Mth.sin(w * 5.3f * tt);
        float rTy = -0.28f + 0.23f * Mth.cos(w * tt);
        float rTz = 0.04f * Mth.sin(w * tt);
        float lTx = -1.46f + 0.17f * Mth.sin(2f * w * tt + 2.1f) + 0.05f * Mth.sin(w * 4.7f * tt + 1.0f);
        float lTy =  0.28f - 0.23f * Mth.cos(w * tt + 1.7f);
        float lTz = -0.04f * Mth.sin(w * tt + 1.7f);

        // k=0 keeps the vanilla angles and k=1 uses the full writing pose; the intro and outro
        // blend between them.
        ra.xRot = Mth.lerp(k, rx, rTx); ra.yRot = Mth.lerp(k, ry, rTy); ra.zRot = Mth.lerp(k, rz, rTz);
        la.xRot = Mth.lerp(k, lx, lTx); la.yRot = Mth.lerp(k, ly, lTy); la.zRot = Mth.lerp(k, lz, lTz);

        ps.pushPose();
        // Applies the same yaw rotation, axis flip, 0.9375 scale and -1.501 offset that the
        // vanilla living-entity renderer uses for its model.
        ps.mulPose(Axis.YP.rotationDegrees(BOOK_YAW_OFFSET - yaw));
        ps.scale(-1f, -1f, 1f);
        ps.scale(0.9375f, 0.9375f, 0.9375f);
        ps.translate(0f, -1.501f, 0f);
        VertexConsumer vc = buf.getBuffer(RenderType.entityCutoutNoCull(ap.getSkin().texture()));
        // Visibility must be turned back on because onLivingPre hid the arms; the scale was
        // already reset to 1 in onPlayerPost.
        ra.visible = true; la.visible = true;
        ra.render(ps, vc, light, OverlayTexture.NO_OVERLAY);
        la.render(ps, vc, light, OverlayTexture.NO_OVERLAY);
        if (ap.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE)) {
            // copyFrom gives the sleeve the arm's blended pose, so it overlays the arm exactly.
            m.rightSleeve.copyFrom(ra); m.rightSleeve.visible = true;
            m.rightSleeve.render(ps, vc, light, OverlayTexture.NO_OVERLAY);
        }
        if (ap.isModelPartShown(PlayerModelPart.LEFT_SLEEVE)) {
            m.leftSleeve.copyFrom(la); m.leftSleeve.visible = true;
            m.leftSleeve.render(ps, vc, light, OverlayTexture.NO_OVERLAY);
        }
        ps.popPose();

        ra.xRot=rx; ra.yRot=ry; ra.zRot=rz;
        la.xRot=lx; la.yRot=ly; la.zRot=lz;
    }

    /**
     * Scene is placed relative to the entity origin, rotated by body yaw. As k rises the book
     * lifts 0.3, moves from 55% to 100% of BOOK_Z and unwinds an extra 300° spin. For example, at
     * k=0.5 it is 0.15 low, z=0.62, and turned 150° extra.
     */
    private static void drawBookScene(PoseStack ps, MultiBufferSource buf,
                                      AbstractClientPlayer pl, State s,
                                      float tt, float k, float closing, float yaw) {
        Minecraft.getInstance();

        boolean showBook = k > 0.03f;
        // The mask drops any alpha bits so channel math works on RGB only.
        int rgb = s.color & 0xFFFFFF;

        ps.pushPose();
        ps.mulPose(Axis.YP.rotationDegrees(-yaw));

        float bob = Mth.sin(tt * 0.12f) * 0.035f;
        ps.translate(0f, BOOK_Y + bob - (1f - k) * 0.3f, BOOK_Z * (0.55f + 0.45f * k));
        ps.mulPose(Axis.YP.rotationDegrees(Mth.sin(tt * 0.05f) * 7f + (1f - k) * 300f));
        ps.mulPose(Axis.XP.rotationDegrees(-14f + Mth.sin(tt * 0.09f + 1f) * 2.5f));
        ps.mulPose(Axis.ZP.rotationDegrees(Mth.sin(tt * 0.07f) * 4f));

        // At k=1 while reading, hs=1 and the halo radius is 0.6. Over the outro the radius grows
        // toward 0.6×2.15≈1.29, and the sine term brightens it to a peak at mid-outro (closing 0.5
        // adds 0.9).
        float hs = 0.55f + 0.45f * k + closing * 1.6f;
        float haloA = 0.30f * k + (float) Math.sin(Math.PI * closing) * 0.9f;
        if (haloA > 0.01f) {
            ps.pushPose();
            ps.translate(0f, 0f, -0.07f);
            drawHalo(buf.getBuffer(ModRenderTypes.GLOW), ps.last().pose(), rgb,
                    0.6f * hs, haloA);
            ps.popPose();
        }

        if (showBook) {
            // Only the book itself is scaled; pages and runes use the unscaled pose.
            ps.pushPose();
            // The floor of 0.05 keeps the book from collapsing to zero size at very low k.
            float sc = Math.max(0.05f, BOOK_SCALE * k);
            ps.scale(sc, sc, sc);
            drawOpenBook(ps, buf, rgb, tt);
            ps.popPose();

            VertexConsumer glow = buf.getBuffer(ModRenderTypes.GLOW);
            for (int i = 0; i < 3; i++) {
                // Three pages are staggered by 10 ticks inside a 30-tick cycle, and each turns
                // during the first 60% (18 ticks) of its slot. At tt=12: page 0 has p=0.4 and
                // f≈0.667, page 1 has p≈0.733 and is skipped, page 2 has p≈0.067 and f≈0.111.
                float p = ((tt + i * 10f) % 30f) / 30f;
                float f = Mth.clamp(p / 0.6f, 0f, 1f);
                if (f <= 0f || p >= 0.6f) continue;
                drawPage(glow, ps.last().pose(), rgb, f, 0.36f * k);
            }

            for (int i = 0; i < 6; i++) {
                // Six runes spaced 60° apart orbit at radius 0.72, turning 0.05 rad per tick. They
                // alternate ±0.2 in height with a bob, and tw twinkles between 0.45 and 1.0.
                float ang = tt * 0.05f + i * (float)(Math.PI / 3.0);
                float ox = Mth.sin(ang) * 0.72f;
                float oz = Mth.cos(ang) * 0.72f;
                float oy = ((i % 2 == 0) ? 0.2f : -0.2f) + Mth.sin(tt * 0.09f + i * 1.7f) * 0.10f;
                float tw = 0.45f + 0.55f * (0.5f + 0.5f * Mth.sin(tt * 0.18f + i * 2.3f));
                ps.pushPose();
                ps.translate(ox, oy, oz);
                // Turning by the orbit angle keeps each rune's face aligned with its position
                // around the book.
                ps.mulPose(Axis.YP.rotationDegrees((float) Math.toDegrees(ang)));
                drawRune(buf.getBuffer(ModRenderTypes.GLOW), ps.last().pose(), i, 0.075f * k, rgb, 0.80f * tw * k);
                ps.popPose();
            }
        }

        ps.popPose();
    }

    /** One solid-coloured, fully opaque quad. */
    private static void quad(VertexConsumer vc, Matrix4f m,
                             float[] a, float[] b, float[] c, float[] d, int rgb) {
        // Unpacks 0xRRGGBB into channels; callers must pass a..d in outline order so the four
        // vertices form one quad.
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, blue = rgb & 0xFF;
        vc.addVertex(m, a[0], a[1], a[2]).setColor(r, g, blue, 0xFF);
        vc.addVertex(m, b[0], b[1], b[2]).setColor(r, g, blue, 0xFF);
        vc.addVertex(m, c[0], c[1], c[2]).setColor(r, g, blue, 0xFF);
        vc.addVertex(m, d[0], d[1], d[2]).setColor(r, g, blue, 0xFF);
    }

    /** Scale an RGB colour toward black by factor f (0..1). */
    private static int shade(int rgb, float f) {
        // Example: 0x80FF40 at f=0.3 gives 38, 76, 19, which is 0x264C13; the clamp only matters
        // for f above 1.
        int r = Mth.clamp((int)(((rgb >> 16) & 0xFF) * f), 0, 255);
        int g = Mth.clamp((int)(((rgb >> 8) & 0xFF) * f), 0, 255);
        int b = Mth.clamp((int)((rgb & 0xFF) * f), 0, 255);
        return (r << 16) | (g << 8) | b;
    }

    /** Textured cover faces drawn in the cutout pass. */
    private static final ResourceLocation BOOK_TEX =
            EvbeniaMod.id("textures/gui/emblem_cover.png");

    /**
     * Corners map to UVs in order a=(u0,v0), b=(u1,v0), c=(u1,v1), d=(u0,v1); the fixed +Z normal
     * is transformed by the pose.
     */
    private static void texQuad(VertexConsumer vc, PoseStack.Pose pose,
                                float[] a, float[] b, float[] c, float[] d,
                                float u0, float v0, float u1, float v1) {
        float[][] p = {a, b, c, d};
        float[][] uv = {{u0, v0}, {u1, v0}, {u1, v1}, {u0, v1}};
        for (int i = 0; i < 4; i++) {
            vc.addVertex(pose, p[i][0], p[i][1], p[i][2])
                    .setColor(255, 255, 255, 255).setUv(uv[i][0], uv[i][1])
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(LightTexture.FULL_BRIGHT) // fullbright so the tome reads as lit
                    .setNormal(pose, 0f, 0f, 1f);
        }
    }

    /** An open book: page block with ink lines, dark page-edge slivers, a spine
     *  and two textured covers. */
    private static void drawOpenBook(PoseStack ps, MultiBufferSource buf, int rgb, float tt) {
        // Opening angle is 26°±2°. Each half runs from the spine at x=0 out to ex and folds back
        // to ez; at 26°, ex≈±0.413 and ez≈-0.202. tk is the page-block thickness from zb=0 to zf.
        Matrix4f m = ps.last().pose();
        VertexConsumer vc = buf.getBuffer(ModRenderTypes.SOLID);

        float w = 0.46f, h = 0.34f;
        float ang = (float) Math.toRadians(26 + Math.sin(tt * 0.1f) * 2.0);
        float tk = 0.030f, zf = tk, zb = 0f;
        int paper = 0xF2E6C8, ink = 0x5A4630;

        // page-block fan + ink lines on each half
        for (int side = -1; side <= 1; side += 2) {
            float ex = side * w * Mth.cos(ang);
            float ez = -w * Mth.sin(ang);
            quad(vc, m, new float[]{0, -h, zb}, new float[]{ex, -h, zb + ez},
                    new float[]{ex, h, zb + ez}, new float[]{0, h, zb}, paper);
            // ink "text" lines just behind the page surface
            for (int i = 0; i < 8; i++) {
                // Line heights run from 0.27 for i=0 to -0.255 for i=7, inside the ±0.34 page, and
                // every third line (i=2, 5) stops at 62% width.
                float y = h - 0.07f - i * 0.075f;
                float f0 = 0.10f;
                float f1 = (i % 3 == 2) ? 0.62f : 0.88f;
                float zo = zb - 0.004f;
                quad(vc, m, new float[]{ex * f0, y, zo + ez * f0}, new float[]{ex * f1, y, zo + ez * f1},
                        new float[]{ex * f1, y + 0.014f, zo + ez * f1}, new float[]{ex * f0, y + 0.014f, zo + ez * f0}, ink);
            }
            // page-edge slivers on top and bottom
            int dark = shade(rgb, 0.30f);
            // These quads bridge zb to zf along the top and bottom edges, giving the page block
            // visible thickness.
            quad(vc, m, new float[]{0, h, zb}, new float[]{ex, h, zb + ez},
                    new float[]{ex, h, zf + ez}, new float[]{0, h, zf}, dark);
            quad(vc, m, new float[]{0, -h, zb}, new float[]{ex, -h, zb + ez},
                    new float[]{ex, -h, zf + ez}, new float[]{0, -h, zf}, dark);
        }
        // Spine strip, 0.03 wide, on the front face at zf.
        quad(vc, m, new float[]{-0.015f, -h, zf}, new float[]{0.015f, -h, zf},
                new float[]{0.015f, h, zf}, new float[]{-0.015f, h, zf}, shade(rgb, 0.40f));

        // Two textured covers
        float u1 = 1f, v0 = 0f, v1 = 1f;
        VertexConsumer tv = buf.getBuffer(RenderType.entityCutoutNoCull(BOOK_TEX));
        PoseStack.Pose pose = ps.last();
        float hh = h + 0.015f;
        for (int side = -1; side <= 1; side += 2) {
            // Covers reach 0.012 past the pages, are shifted forward by zf and stand 0.015 taller,
            // so they frame the page block.
            float ex = side * (w * Mth.cos(ang) + 0.012f), ez = -w * Mth.sin(ang) + zf;
            float[] a = {0, hh, zf}, b = {ex, hh, ez}, c = {ex, -hh, ez}, d = {0, -hh, zf};
            // Left side: u=0 lands on the outer edge. Right side: it lands on the spine.
            if (side < 0) texQuad(tv, pose, b, a, d, c, 0f, v0, u1, v1); // mirrored for the left cover
            else texQuad(tv, pose, a, b, c, d, 0f, v0, u1, v1);
        }
    }

    /**
     * Clamping matters because haloA can exceed 1: for example, 0.3+0.9=1.2, and times 0.9 gives a
     * byte of 275, which is cut to 255.
     */
    private static int alphaByte(float a) {
        return Mth.clamp((int) (a * 255f), 0, 255);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, float x, float y, float z,
                               int rgb, float a) {
        vc.addVertex(m, x, y, z).setColor((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF,
                alphaByte(a));
    }

    /**
     * 28 segments. Each emits a fan wedge as a quad whose fourth vertex repeats the third, fading
     * from 0.35×alpha at the centre to 0 at the rim. It also emits a rim band from 0.94r to r,
     * brighter on the outside.
     */
    private static void drawHalo(VertexConsumer vc, Matrix4f m, int rgb, float radius, float alpha) {
        int n = 28;
        for (int i = 0; i < n; i++) {
            float a0 = (float)(i * Math.PI * 2.0 / n);
            float a1 = (float)((i + 1) * Math.PI * 2.0 / n);
            float c0 = Mth.cos(a0), s0 = Mth.sin(a0);
            float c1 = Mth.cos(a1), s1 = Mth.sin(a1);
            vertex(vc, m, 0, 0, 0, rgb, alpha * 0.35f);
            vertex(vc, m, c0 * radius, s0 * radius, 0, rgb, 0f);
            vertex(vc, m, c1 * radius, s1 * radius, 0, rgb, 0f);
            vertex(vc, m, c1 * radius, s1 * radius, 0, rgb, 0f);
            float ri = radius * 0.94f, ro = radius * 1.0f;
            vertex(vc, m, c0 * ri, s0 * ri, 0, rgb, alpha * 0.5f);
            vertex(vc, m, c0 * ro, s0 * ro, 0, rgb, alpha * 0.9f);
            vertex(vc, m, c1 * ro, s1 * ro, 0, rgb, alpha * 0.9f);
            vertex(vc, m, c1 * ri, s1 * ri, 0, rgb, alpha * 0.5f);
        }
    }

    /** A translucent page mid-turn, rotating about the spine (x=0) as f goes from 0 to 1. */
    private static void drawPage(VertexConsumer vc, Matrix4f m, int rgb, float f, float maxAlpha) {
        // theta=pi×smooth(f) swings the free edge from x=+0.46 through z≈-0.48 at f=0.5 to
        // x=-0.46. Alpha follows sin(pi×f)×2×maxAlpha, so at maxAlpha 0.36 it peaks at 0.72
        // mid-turn, with the spine edge at a quarter.
        float theta = (float) Math.PI * smooth(f);
        float hx = 0f, wd = 0.46f, fz = -0.020f, zd = 1.0f;
        float x1 = hx + wd * Mth.cos(theta);
        float z1 = -wd * Mth.sin(theta) * zd + fz;

        float y0 = -0.34f, y1 = 0.34f;

        float a = (float) Math.sin(Math.PI * f) * maxAlpha * 2f;
        int pale = 0xFFF1D6;
        // Each channel is one part class colour to three parts pale paper.
        int mix = (((((rgb >> 16) & 0xFF) + ((pale >> 16) & 0xFF) * 3) / 4) << 16)
                | (((((rgb >> 8) & 0xFF) + ((pale >> 8) & 0xFF) * 3) / 4) << 8)
                | (((rgb & 0xFF) + (pale & 0xFF) * 3) / 4);
        vertex(vc, m, hx, y0, fz, mix, a * 0.25f);
        vertex(vc, m, x1, y0, z1, mix, a);
        vertex(vc, m, x1, y1, z1, mix, a);
        vertex(vc, m, hx, y1, fz, mix, a * 0.25f);
    }

    /** One rune stroke: a flat quad of half-width th from (x0,y0) to (x1,y1). */
    private static void bar(VertexConsumer vc, Matrix4f m, float x0, float y0, float x1, float y1,
                            float th, int rgb, float a) {
        // The offset is the unit perpendicular scaled by th. Near-zero lengths return early to
        // avoid dividing by zero.
        float dx = x1 - x0, dy = y1 - y0;
        float len = Mth.sqrt(dx * dx + dy * dy);
        if (len < 1e-5f) return;
        float nx = -dy / len * th, ny = dx / len * th;
        vertex(vc, m, x0 - nx, y0 - ny, 0, rgb, a);
        vertex(vc, m, x0 + nx, y0 + ny, 0, rgb, a);
        vertex(vc, m, x1 + nx, y1 + ny, 0, rgb, a);
        vertex(vc, m, x1 - nx, y1 - ny, 0, rgb, a);
    }

    /** A small class-coloured rune orbiting the book. */
    private static void drawRune(VertexConsumer vc, Matrix4f m, int variant, float size,int rgb, float a) {
        // Stroke half-width is 12% of size with a 0.004 floor; at k=1, size 0.075 gives 0.009.
        // variant%3 means the six runes show each shape twice.
        float t = Math.max(0.004f, size * 0.12f);
        float s = size;
        switch (variant % 3) {
            case 0 -> { // cross
                bar(vc, m, 0, -s, 0, s, t, rgb, a);
                bar(vc, m, -s * 0.7f, s * 0.35f, s * 0.7f, s * 0.35f, t, rgb, a);
                bar(vc, m, -s * 0.7f, -s * 0.6f, 0, -s * 0.1f, t, rgb, a);
                bar(vc, m, s * 0.7f, -s * 0.6f, 0, -s * 0.1f, t, rgb, a);
            }
            case 1 -> { // diamond
                bar(vc, m, 0, s, s * 0.8f, 0, t, rgb, a);
                bar(vc, m, s * 0.8f, 0, 0, -s, t, rgb, a);
                bar(vc, m, 0, -s, -s * 0.8f, 0, t, rgb, a);
                bar(vc, m, -s * 0.8f, 0, 0, s, t, rgb, a);
                bar(vc, m, 0, -s * 0.25f, 0, s * 0.25f, t * 1.6f, rgb, a);
            }
            default -> { // triangle
                bar(vc, m, -s * 0.8f, -s * 0.7f, s * 0.8f, -s * 0.7f, t, rgb, a);
                bar(vc, m, -s * 0.8f, -s * 0.7f, 0, s * 0.9f, t, rgb, a);
                bar(vc, m, s * 0.8f, -s * 0.7f, 0, s * 0.9f, t, rgb, a);
                bar(vc, m, 0, -s * 0.7f, 0, s * 0.2f, t, rgb, a);
            }
        }
    }
}
