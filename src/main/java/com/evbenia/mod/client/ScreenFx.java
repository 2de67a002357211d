/*
 * Holds all client-side screen-effect state in static fields and turns it into camera offsets and
 * overlay drawing. `apply` maps a payload kind to timed state, and `tick` counts every timer down
 * by one per call. The per-frame readers (`shakeYaw`/`Pitch`/`Roll`, `kickPitch`/`kickRoll`,
 * `fovDelta`, `renderOverlay`) use the partial tick `pt` to interpolate between ticks. Shakes and
 * kicks sit in fixed slot arrays so several can overlap; every other effect has one slot, and
 * retriggering it overwrites and restarts it. Each custom-geometry helper flushes `GuiGraphics`,
 * calls `begin`, emits quads through the `Tesselator` and then disables blending; kinds 8 and 9
 * are handed to `HitStop`.
 */
package com.evbenia.mod.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.evbenia.mod.network.ScreenFxPayload;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Client-side "game feel" state driven by server ScreenFxPayloads: screen
 * shake (rotational, decaying, retriggerable), view kicks, colour flash,
 * vignette, FOV punch/ramp, overlay effects and hit-stop / time slow.
 */
public final class ScreenFx {
    private ScreenFx() {}

    /**
     * Up to eight shakes run at once. A slot is free when its remaining ticks are zero or less,
     * and `shTotal` keeps the starting duration so the remaining fraction can be computed.
     */
    private static final int SHAKE_N = 8;
    private static final float[] shAmp = new float[SHAKE_N];
    private static final int[] shTicks = new int[SHAKE_N];
    private static final int[] shTotal = new int[SHAKE_N];

    /**
     * Each single-slot effect pairs a remaining-tick counter with its starting total; the ratio of
     * the two drives the fade.
     */
    private static int flashColor, flashTicks, flashTotal;
    private static float flashI;

    private static int vigColor, vigTicks, vigTotal;
    private static float vigI;

    private static float fovPunch;
    private static int fovTicks, fovTotal;

    // --- impact frame ---
    private static int impactTicks, impactTotal, impactColor;
    private static float impactI;
    // --- power aura pulse ---
    private static int pulseColor, pulseTicks, pulseTotal;
    private static float pulseI;
    // --- dash chromatic streak ---
    private static float chromI;
    private static int chromTicks, chromTotal;
    // --- speed streak burst ---
    private static int slColor, slTicks, slTotal;
    private static float slI;
    // --- expanding shock ring ---
    private static int ringColor, ringTicks, ringTotal;
    private static float ringI;
    // --- slow FOV ramp ---
    private static float rampAmp;
    private static int rampTicks, rampTotal;

    // layerable view kicks: independent springs on pitch and roll
    private static final int KICK_N = 6;
    /**
     * Kick slots mirror the shake slots, with `kRoll` choosing whether a slot feeds the roll sum
     * or the pitch sum.
     */
    private static final float[] kAmp = new float[KICK_N];
    private static final int[] kTicks = new int[KICK_N];
    private static final int[] kTotal = new int[KICK_N];
    private static final boolean[] kRoll = new boolean[KICK_N];

    /**
     * Duration is forced to at least 1 so effects last a tick and the fade ratios start at 1.
     * Kinds 0, 11 and 12 stack into slots; the others overwrite their state even if a stronger one
     * is still running. Unknown kinds are ignored.
     */
    public static void apply(ScreenFxPayload msg) {
        int dur = Math.max(1, msg.duration());
        switch (msg.kind()) {
            case 0 -> addShake(msg.intensity(), dur);                  // shake
            case 1 -> {                                                // impact frame
                // The value passed is 0.4 + 0.7 × intensity capped at 1.5, so intensity 1 gives
                // 1.1 and anything from about 1.57 up gives 1.5.
                Sfx.ui("impact_frame", Math.min(1.5F, 0.4F + 0.7F * msg.intensity()), 1.0F);
                impactI = msg.intensity(); impactTicks = impactTotal = dur; impactColor = msg.color(); }
            // Flash and speed-line intensity are capped at 1 here, chromatic and ring at 1.5;
            // impact, vignette, pulse and both FOV amounts pass through unclamped.
            case 2 -> { flashColor = msg.color(); flashI = Math.min(1F, msg.intensity());   // flash
                flashTicks = flashTotal = dur; }
            case 3 -> { vigColor = msg.color(); vigI = msg.intensity();                     // vignette
                vigTicks = vigTotal = dur; }
            case 4 -> { fovPunch = msg.intensity(); fovTicks = fovTotal = dur; }           // FOV punch
            case 5 -> { pulseColor = msg.color(); pulseI = msg.intensity();                 // power pulse
                pulseTicks = pulseTotal = dur; }
            case 6 -> { chromI = Math.min(1.5F, msg.intensity());                           // chromatic
                chromTicks = chromTotal = dur; }
            case 7 -> { slColor = msg.color(); slI = Math.min(1F, msg.intensity());         // speed lines
                slTicks = slTotal = dur; }
            case 10 -> { ringColor = msg.color(); ringI = Math.min(1.5F, msg.intensity());  // shock ring
                ringTicks = ringTotal = dur; }
            case 11 -> addKick(msg.intensity(), dur, false);           // pitch kick
            case 12 -> addKick(msg.intensity(), dur, true);            // roll kick
            case 13 -> { rampAmp = msg.intensity(); rampTicks = rampTotal = dur; }         // FOV ramp
            case 8 -> HitStop.freeze(dur);                             // hit-stop
            case 9 -> HitStop.slow(msg.intensity(), dur);              // time slow
            default -> {}
        }
    }

    /** A slot-based layer never lets a weak effect clobber a stronger active one. */
    private static void addShake(float amp, int dur) {
        // Takes the first free slot. If none is free, the loop has measured each slot's residual
        // strength (amplitude × remaining fraction), and the new shake replaces the weakest only
        // if it is stronger. Example: weakest slot amp 1.0 with 5 of 20 ticks left has residual
        // 0.25, so a new 0.2 shake is dropped and 0.3 replaces it.
        int slot = -1; float weakest = Float.MAX_VALUE; int weakIdx = 0;
        for (int i = 0; i < SHAKE_N; i++) {
            if (shTicks[i] <= 0) { slot = i; break; }
            float residual = shAmp[i] * ((float) shTicks[i] / Math.max(1, shTotal[i]));
            if (residual < weakest) { weakest = residual; weakIdx = i; }
        }
        if (slot < 0) {
            if (amp <= weakest) return;
            slot = weakIdx;
        }
        shAmp[slot] = amp; shTicks[slot] = dur; shTotal[slot] = dur;
    }

    /**
     * Takes the first free slot, otherwise the slot with the smallest absolute amplitude
     * regardless of time left. Unlike shakes, a new kick is always accepted, even when weaker.
     */
    private static void addKick(float amp, int dur, boolean roll) {
        int slot = 0;
        for (int i = 0; i < KICK_N; i++) {
            if (kTicks[i] <= 0) { slot = i; break; }
            if (i > 0 && Math.abs(kAmp[i]) < Math.abs(kAmp[slot])) slot = i;
        }
        kAmp[slot] = amp; kTicks[slot] = dur; kTotal[slot] = dur; kRoll[slot] = roll;
    }

    /**
     * Counters stop at zero and never go negative, so a slot becomes free exactly when its timer
     * runs out.
     */
    public static void tick() {
        for (int i = 0; i < SHAKE_N; i++) if (shTicks[i] > 0) shTicks[i]--;
        for (int i = 0; i < KICK_N; i++) if (kTicks[i] > 0) kTicks[i]--;
        if (flashTicks > 0) flashTicks--;
        if (vigTicks > 0) vigTicks--;
        if (fovTicks > 0) fovTicks--;
        if (impactTicks > 0) impactTicks--;
        if (pulseTicks > 0) pulseTicks--;
        if (chromTicks > 0) chromTicks--;
        if (slTicks > 0) slTicks--;
        if (ringTicks > 0) ringTicks--;
        if (rampTicks > 0) rampTicks--;
    }

    /**
     * Only the counters are cleared; leftover amplitudes are harmless because every reader skips
     * an effect whose ticks are zero.
     */
    public static void reset() {
        for (int i = 0; i < SHAKE_N; i++) shTicks[i] = 0;
        for (int i = 0; i < KICK_N; i++) kTicks[i] = 0;
        impactTicks = fovTicks = vigTicks = flashTicks = rampTicks = ringTicks =
                slTicks = chromTicks = pulseTicks = 0;
        HitStop.reset();
    }

    /**
     * Game time plus partial tick keeps the oscillators moving smoothly within a tick; with no
     * level loaded only `pt` remains.
     */
    private static double time(float pt) {
        Minecraft mc = Minecraft.getInstance();
        return (mc.level != null ? mc.level.getGameTime() : 0L) + pt;
    }

    /**
     * Each active shake contributes amp × f² with f the remaining fraction. Example: amp 1, total
     * 20, 10 ticks left, `pt` 0 gives f 0.5 and a contribution of 0.25. The sum is capped at 2.6.
     */
    private static float shakeFactor(float pt) {
        float sum = 0F;
        for (int i = 0; i < SHAKE_N; i++) {
            if (shTicks[i] <= 0) continue;
            float f = Math.max(0F, (shTicks[i] - pt) / Math.max(1, shTotal[i]));
            sum += shAmp[i] * f * f;                       // quadratic decay
        }
        // Adds a fixed amount while `HitStop` reports frozen, so the view keeps trembling even
        // with no shake slot active.
        if (HitStop.frozen()) sum += 0.28F;                // constant jitter while frozen
        return Math.min(2.6F, sum);
    }

    public static float shakeYaw(float pt) {
        double t = time(pt);
        // Two sines at unrelated frequencies avoid an obviously repeating pattern. The wave peaks
        // near 1.6, so yaw reaches about 3.5 × the factor. Pitch and roll use their own
        // frequencies and phases so the three axes never move in lockstep.
        return shakeFactor(pt) * 2.2F * (float) (Math.sin(t * 2.9) + 0.6 * Math.sin(t * 5.3 + 1.0));
    }

    public static float shakePitch(float pt) {
        double t = time(pt);
        return shakeFactor(pt) * 1.8F * (float) (Math.sin(t * 3.7 + 2.0) + 0.5 * Math.sin(t * 6.1));
    }

    public static float shakeRoll(float pt) {
        double t = time(pt);
        return shakeFactor(pt) * 2.0F * (float) Math.sin(t * 3.3 + 0.5);
    }

    // --- view kicks: damped spring ----------------------------------------
    private static float spring(float u) {
        // Damped cosine over normalized progress: 1 at u=0, crossing zero near u≈0.22,
        // overshooting to about −0.21 near u≈0.44, and ending near 0.017 at u=1, so the kick
        // settles by its end.
        u = Mth.clamp(u, 0F, 1F);
        return (float) (Math.exp(-3.6 * u) * Math.cos(u * 7.2));
    }

    private static float kickSum(float pt, boolean roll) {
        float sum = 0F;
        for (int i = 0; i < KICK_N; i++) {
            if (kTicks[i] <= 0 || kRoll[i] != roll) continue;
            // Progress counts elapsed ticks plus `pt` over the total. Kicks on the other axis are
            // skipped, and the sum is clamped to ±25 so stacked kicks cannot spin the view.
            float u = (kTotal[i] - kTicks[i] + pt) / Math.max(1, kTotal[i]);
            sum += kAmp[i] * spring(u);
        }
        return Mth.clamp(sum, -25F, 25F);
    }

    /** Pitch spring, sign inverted. */
    public static float kickPitch(float pt) { return -kickSum(pt, false); }

    /** Roll spring, added positive: view rotates (+) then springs back. */
    public static float kickRoll(float pt) { return kickSum(pt, true); }

    /** Summed FOV offset: a one-shot punch + a slow ramp that eases back out at the end. */
    public static double fovDelta(float pt) {
        double d = 0;
        if (fovTicks > 0) {
            // The punch fades quadratically like the shakes; for example, half the time left gives
            // a quarter of the amount.
            float f = Math.max(0F, (fovTicks - pt) / Math.max(1, fovTotal));
            d += fovPunch * f * f;
        }
        if (rampTicks > 0) {
            float u = Mth.clamp((rampTotal - rampTicks + pt) / Math.max(1, rampTotal), 0F, 1F);
            // Smoothstep up over the first 88% of the ramp, then smoothstep back down over the
            // last 12%. Example: u=0.44 gives 0.5 on the way in, and u=0.94 gives 0.5 on the way
            // out.
            float k = u < 0.88F
                    ? (u / 0.88F) * (u / 0.88F) * (3F - 2F * (u / 0.88F))      // smoothstep in
                    : 1F - ((u - 0.88F) / 0.12F) * ((u - 0.88F) / 0.12F) * (3F - 2F * ((u - 0.88F) / 0.12F));
            d += rampAmp * k;
        }
        return d;
    }

    /**
     * Layers are drawn in a fixed order, vignette first and impact frame last, so a later layer
     * covers an earlier one.
     */
    public static void renderOverlay(GuiGraphics g, float pt) {
        int w = g.guiWidth();
        int h = g.guiHeight();
        if (vigTicks > 0) {                                 // vignette breathes slowly
            float f = Math.max(0F, (vigTicks - pt) / Math.max(1, vigTotal));
            // Scales the vignette between 0.5 and 1.0 of its strength on a slow sine with a period
            // of about 12.6 time units.
            float pulse = 0.75F + 0.25F * (float) Math.sin(time(pt) * 0.5);
            drawVignette(g, w, h, vigColor, vigI * f * pulse);
        }
        if (pulseTicks > 0) {
            // heartbeat uncoiling: beat interval eases 18t -> 9t, lub-dub pair
            float elapsed = pulseTotal - pulseTicks + pt;
            float u = Mth.clamp(elapsed / Math.max(1, pulseTotal), 0F, 1F);
            // The envelope rises over the first 18% and falls over the last 12%. Example: elapsed
            // 10 of 40 gives u 0.25, period 15.75 and phase ≈0.63, where the beat is only ≈0.03,
            // so alpha sits near its 0.25 floor.
            float env = Math.min(Mth.clamp(u / 0.18F, 0F, 1F), Mth.clamp((1F - u) / 0.12F, 0F, 1F));
            float period = Mth.lerp(u, 18F, 9F);
            float ph = (elapsed % period) / period;
            float beat = (float) Math.exp(-9 * ph);
            if (ph > 0.3F) beat += 0.6F * (float) Math.exp(-9 * (ph - 0.3F));   // the "dub"
            drawVignette(g, w, h, pulseColor, pulseI * env * (0.25F + 0.75F * Math.min(1F, beat)));
        }
        if (slTicks > 0) {
            float elapsed = slTotal - slTicks + pt;
            float u = Mth.clamp(elapsed / Math.max(1, slTotal), 0F, 1F);
            // Fades in over 12% and out over the last 45%. A color of 0 means white, and the seed
            // steps about every 1.25 time units, so the streak pattern flickers rather than
            // holding still.
            float env = Math.min(Mth.clamp(u / 0.12F, 0F, 1F), Mth.clamp((1F - u) / 0.45F, 0F, 1F));
            speedLines(g, w, h, slColor == 0 ? 0xFFFFFF : slColor, 0.7F * slI * env,
                    (int) (time(pt) * 0.8F), 0.24F);
        }
        if (chromTicks > 0) {
            float f = Math.max(0F, (chromTicks - pt) / Math.max(1, chromTotal));
            float k = chromI * f * f;
            // With k = `chromI` × f², each edge band spans 2.5% of the width plus up to 5% per
            // unit of k, and alpha is k × 150 capped at 200. Example: `chromI` 1 at start gives
            // 7.5% bands at alpha 150.
            int band = (int) (w * (0.025F + 0.05F * k));
            int a = Mth.clamp((int) (k * 150), 0, 200);
            hGrad(g, 0, 0, band, h, 0xFF2030, a, 0);            // red shear left
            hGrad(g, w - band, 0, w, h, 0x20C8FF, 0, a);        // cyan shear right
        }
        if (ringTicks > 0) renderShockRing(g, w, h, pt);
        if (flashTicks > 0) {
            float f = Math.max(0F, (flashTicks - pt) / Math.max(1, flashTotal));
            // Alpha fades quadratically from `flashI` × 255 and is packed into the top byte over
            // the flash RGB.
            int a = Mth.clamp((int) (flashI * f * f * 255), 0, 255);
            g.fill(0, 0, w, h, (a << 24) | (flashColor & 0xFFFFFF));
        }
        if (impactTicks > 0) renderImpactFrame(g, w, h, pt);
    }

    /** Edge vignette: linear alpha ramps from the four edges inward
     *  (top/bottom strips use the vertical fillGradient, side strips the
     *  horizontal hGrad); corners darken only where strips
     *  overlap — fine for a vignette. */
    private static void drawVignette(GuiGraphics g, int w, int h, int rgb, float strength) {
        // Strength 1 maps to alpha 150, and higher strengths clamp at 255. A zero alpha draws
        // nothing. Each strip covers a quarter of the screen and fades from full alpha at the edge
        // to zero inward.
        int a = Mth.clamp((int) (strength * 150), 0, 255);
        if (a <= 0) return;
        int c0 = rgb & 0xFFFFFF;
        int c = (a << 24) | c0;
        int edgeX = w / 4;
        int edgeY = h / 4;
        g.fillGradient(0, 0, w, edgeY, c, c0);                 // top
        g.fillGradient(0, h - edgeY, w, h, c0, c);             // bottom
        hGrad(g, 0, 0, edgeX, h, c0, a, 0);                    // left
        hGrad(g, w - edgeX, 0, w, h, c0, 0, a);                // right
    }

    /** Horizontal quad gradient (GuiGraphics.fillGradient is vertical-only). */
    private static void hGrad(GuiGraphics g, int x0, int y0, int x1, int y1,
                              int rgb, int aLeft, int aRight) {
        // Flushing first lets earlier batched `GuiGraphics` fills draw before this immediate quad,
        // keeping the layer order. Blending is left disabled afterwards.
        g.flush();
        begin();
        Matrix4f m = g.pose().last().pose();
        BufferBuilder bb = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        int r = (rgb >> 16) & 0xFF;
        int gg = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        // The left corners take `aLeft` and the right corners `aRight`, so alpha interpolates
        // across the width.
        bb.addVertex(m, x0, y0, 0).setColor(r, gg, b, aLeft);
        bb.addVertex(m, x0, y1, 0).setColor(r, gg, b, aLeft);
        bb.addVertex(m, x1, y1, 0).setColor(r, gg, b, aRight);
        bb.addVertex(m, x1, y0, 0).setColor(r, gg, b, aRight);
        BufferUploader.drawWithShader(bb.buildOrThrow());
        RenderSystem.disableBlend();
    }

    /** Expanding shock ring: quad donuts; the first front has a white-hot
     *  crest, the second front (delayed, dimmer) uses the ring colour and
     *  gives it body instead of one thin line. */
    private static void renderShockRing(GuiGraphics g, int w, int h, float pt) {
        // `diag` is the center-to-corner distance, and the radius eases out to 1.15 × `diag` so
        // the ring clears the corners. The second front starts 14% later but is rescaled to finish
        // at the same moment.
        float u = Mth.clamp((ringTotal - ringTicks + pt) / Math.max(1, ringTotal), 0F, 1F);
        float diag = (float) Math.sqrt((double) w * w + (double) h * h) * 0.5F;
        g.flush();
        begin();
        Matrix4f m = g.pose().last().pose();
        BufferBuilder bb = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        float cx = w * 0.5F;
        float cy = h * 0.5F;
        int cr = (ringColor >> 16) & 0xFF;
        int cg = (ringColor >> 8) & 0xFF;
        int cb = ringColor & 0xFF;
        int seg = 64;

        for (int ring = 0; ring < 2; ring++) {
            float uu = Mth.clamp((u - ring * 0.14F) / (1F - ring * 0.14F), 0F, 1F);
            // At 0 the radius is zero and at 1 alpha is zero, so both ends are skipped.
            if (uu <= 0F || uu >= 1F) continue;
            float e = 1F - (1F - uu) * (1F - uu) * (1F - uu);          // easeOutCubic
            float rad = diag * 1.15F * e;
            float thick = diag * (0.04F + 0.12F * uu);
            // Alpha falls as (1 − uu)²; the second front is scaled by 0.55. Example: u 0.5 on the
            // first front gives alpha 0.25 and a crest alpha of 50 at `ringI` ≥ 1.
            float alpha = (1F - uu) * (1F - uu) * Math.min(1F, ringI) * (ring == 0 ? 1F : 0.55F);
            int aMid = Mth.clamp((int) (alpha * 200), 0, 255);
            int rr = ring == 0 ? 255 : cr, gg2 = ring == 0 ? 255 : cg, bb2 = ring == 0 ? 255 : cb;

            // Each of 64 segments emits two quads: a wide inner fade from `rIn` to the crest and a
            // narrower outer skirt of 0.35 × thickness.
            for (int i = 0; i < seg; i++) {
                double a0 = (Math.PI * 2 * i) / seg;
                double a1 = (Math.PI * 2 * (i + 1)) / seg;
                float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
                float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
                float rIn = Math.max(0F, rad - thick), rOut = rad + thick * 0.35F;
                // inner edge transparent, crest bright, outer edge transparent
                bb.addVertex(m, cx + c0 * rIn, cy + s0 * rIn, 0).setColor(cr, cg, cb, 0);
                bb.addVertex(m, cx + c0 * rad, cy + s0 * rad, 0).setColor(rr, gg2, bb2, aMid);
                bb.addVertex(m, cx + c1 * rad, cy + s1 * rad, 0).setColor(rr, gg2, bb2, aMid);
                bb.addVertex(m, cx + c1 * rIn, cy + s1 * rIn, 0).setColor(cr, cg, cb, 0);
                // outer skirt
                bb.addVertex(m, cx + c0 * rad, cy + s0 * rad, 0).setColor(rr, gg2, bb2, aMid);
                bb.addVertex(m, cx + c0 * rOut, cy + s0 * rOut, 0).setColor(cr, cg, cb, 0);
                bb.addVertex(m, cx + c1 * rOut, cy + s1 * rOut, 0).setColor(cr, cg, cb, 0);
                bb.addVertex(m, cx + c1 * rad, cy + s1 * rad, 0).setColor(rr, gg2, bb2, aMid);
            }
        }
        // `build` rather than `buildOrThrow`, with a null check, so the case where both fronts
        // were skipped and nothing was added draws nothing.
        var mesh = bb.build();
        if (mesh != null) BufferUploader.drawWithShader(mesh);
        RenderSystem.disableBlend();
    }

    /** 3-beat impact frame: white-out with dark streaks -> ink slam (white
     *  radial streaks + diagonal slash bands) -> colored bleed + faint
     *  afterimage lines scaled by intensity. */
    private static void renderImpactFrame(GuiGraphics g, int w, int h, float pt) {
        // Progress p runs 0 to 1: white-out below 0.22, ink slam below 0.62, then an afterimage
        // whose k falls from 1 to 0. Example: p 0.81 gives k 0.5 and a fill alpha of 70 at
        // `impactI` 1. The seed (int)(p × 100) reshuffles the streaks at each percent of progress.
        float p = 1F - Math.max(0F, impactTicks - pt) / Math.max(1, impactTotal);
        int accent = impactColor & 0xFFFFFF;
        if (p < 0.22F) {                                      // WHITE-OUT
            g.fill(0, 0, w, h, 0xF2FFFFFF);
            speedLines(g, w, h, 0x000000, 0.9F, (int) (p * 100), 0.10F);
        } else if (p < 0.62F) {                               // INK SLASH SLAM
            g.fill(0, 0, w, h, 0xE0000000);
            speedLines(g, w, h, 0xFFFFFF, 0.95F, (int) (p * 100), 0.12F);
            // The two opposite slopes cross at the center, forming an X of a white band and a
            // thinner accent band.
            slashBand(g, w, h, 0.62F, 0xFFFFFF, 0.95F, 0.05F);
            slashBand(g, w, h, -0.55F, accent, 0.85F, 0.035F);
        } else {                                              // AFTERIMAGE
            float k = 1F - (p - 0.62F) / 0.38F;
            g.fill(0, 0, w, h, (Mth.clamp((int) (k * 140 * impactI), 0, 255) << 24) | accent);
            speedLines(g, w, h, 0xFFFFFF, 0.6F * k, (int) (p * 100), 0.16F);
        }
    }

    private static void begin() {
        // Every caller pairs this with a later `disableBlend`.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
    }

    /** Radial anime speed streaks: wedges from near the screen center out past
     *  the corners, transparent at the inner tip and opaque at the outer edge.
     *  seed animates them. */
    private static void speedLines(GuiGraphics g, int w, int h, int rgb,
                                   float alpha, int seed, float innerFrac) {
        g.flush();
        begin();
        Matrix4f m = g.pose().last().pose();
        BufferBuilder bb = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        float cx = w * 0.5F;
        float cy = h * 0.5F;
        // Outer ends lie 1.2 × the half-diagonal from center, past every corner. Inner tips sit
        // 0.8–2.4 × `r0` out, and `r0` scales with the shorter screen side.
        float diag = (float) Math.sqrt(cx * cx + cy * cy) * 1.2F;
        float r0 = Math.min(w, h) * innerFrac;
        // The same seed replays the same `Random` sequence, so the 54 wedges keep their jittered
        // angles, widths and tips until the seed changes.
        Random rnd = new Random(seed * 7919L);
        int n = 54;
        int r = (rgb >> 16) & 0xFF, gg = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        int a = Mth.clamp((int) (alpha * 255), 0, 255);
        for (int i = 0; i < n; i++) {
            double ang = (i / (double) n) * Math.PI * 2 + rnd.nextDouble() * 0.08;
            double half = 0.004 + rnd.nextDouble() * 0.02;
            float inner = r0 * (0.8F + rnd.nextFloat() * 1.6F);
            float x1 = cx + (float) Math.cos(ang - half) * diag;
            float y1 = cy + (float) Math.sin(ang - half) * diag;
            float x2 = cx + (float) Math.cos(ang + half) * diag;
            float y2 = cy + (float) Math.sin(ang + half) * diag;
            float xi = cx + (float) Math.cos(ang) * inner;
            float yi = cy + (float) Math.sin(ang) * inner;
            // The tip vertex is emitted twice, so each quad collapses to a triangle, transparent
            // at the tip and opaque along the outer edge.
            bb.addVertex(m, xi, yi, 0).setColor(r, gg, b, 0);
            bb.addVertex(m, x1, y1, 0).setColor(r, gg, b, a);
            bb.addVertex(m, x2, y2, 0).setColor(r, gg, b, a);
            bb.addVertex(m, xi, yi, 0).setColor(r, gg, b, 0);
        }
        BufferUploader.drawWithShader(bb.buildOrThrow());
        RenderSystem.disableBlend();
    }

    /** A long oblique band through the screen center.
     *  slope = dy/dx in screen px. */
    private static void slashBand(GuiGraphics g, int w, int h, float slope,
                                  int rgb, float alpha, float thickFrac) {
        g.flush();
        begin();
        Matrix4f m = g.pose().last().pose();
        BufferBuilder bb = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        float cx = w * 0.5F;
        float cy = h * 0.5F;
        float len = (float) Math.sqrt(w * w + h * h);
        // The direction (1, slope) is normalized; for example slope 0.62 gives about (0.85, 0.53).
        float dx = 1F, dy = slope;
        float dl = (float) Math.sqrt(dx * dx + dy * dy);
        dx /= dl;
        dy /= dl;
        float nx = -dy, ny = dx;              // normal (left side of travel)
        float th = h * thickFrac;             // band thickness scales with height
        int r = (rgb >> 16) & 0xFF, gg = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        int a = Mth.clamp((int) (alpha * 255), 0, 255);
        // The ends lie a full screen diagonal either side of center, always off screen.
        float ax = cx - dx * len, ay = cy - dy * len;
        float bx = cx + dx * len, by = cy + dy * len;
        // quad along the line with transparent ends
        bb.addVertex(m, ax, ay, 0).setColor(r, gg, b, 0);
        bb.addVertex(m, cx + nx * th, cy + ny * th, 0).setColor(r, gg, b, a);
        bb.addVertex(m, bx, by, 0).setColor(r, gg, b, 0);
        bb.addVertex(m, cx - nx * th, cy - ny * th, 0).setColor(r, gg, b, a);
        BufferUploader.drawWithShader(bb.buildOrThrow());
        RenderSystem.disableBlend();
    }
}
