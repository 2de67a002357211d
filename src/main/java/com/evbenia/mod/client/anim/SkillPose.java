package com.evbenia.mod.client.anim;

import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Procedural skill poses: eval() fills a Pose for a skill kind at progress p,
 * shaped by a per-style set of traits
 * (amp/wind/strike/snap/over/jitter/sway/hover/thump/quant).
 */
public final class SkillPose {
    private SkillPose() {}

    public static final int ARM_NONE = 0;
    public static final int ARM_UP = 1;
    public static final int ARM_FWD = 2;
    public static final int ARM_BOW = 3;
    public static final int ARM_GUARD = 4;

    public static final class Pose {
        /** body offsets: lean/twist/roll in degrees, y/fwd/jx/jz as translations */
        public float lean, twist, y, fwd, jx, jz, roll;
        /** per-arm state, ARM_* */
        public int armR, armL;
        /** blade yaw (deg relative to body) + pitch */
        public float bladeYaw, bladePitch;
        public float sy = 1f;

        public void reset() {
            lean = twist = y = fwd = jx = jz = roll = 0f;
            sy = 1f;
            armR = armL = ARM_NONE;
            bladeYaw = 0f;
            // 35 is the rest blade pitch; the cs-based kinds add their offsets to this same 35.
            bladePitch = 35f;
        }

        /**
         * k weights this pose and 1 - k weights a, so k = 1 keeps this pose and k = 0 takes a's
         * values. armR and armL are not blended and keep this pose's values.
         */
        public void blendFrom(Pose a, float k) {
            float inv = 1f - k;
            lean = lean * k + a.lean * inv;
            twist = twist * k + a.twist * inv;
            y = y * k + a.y * inv;
            fwd = fwd * k + a.fwd * inv;
            jx = jx * k + a.jx * inv;
            jz = jz * k + a.jz * inv;
            roll = roll * k + a.roll * inv;
            sy = sy * k + a.sy * inv;
            bladeYaw = bladeYaw * k + a.bladeYaw * inv;
            bladePitch = bladePitch * k + a.bladePitch * inv;
        }

        public void copyFrom(Pose o) {
            lean = o.lean; twist = o.twist; y = o.y; fwd = o.fwd;
            jx = o.jx; jz = o.jz; roll = o.roll; sy = o.sy;
            armR = o.armR; armL = o.armL;
            bladeYaw = o.bladeYaw; bladePitch = o.bladePitch;
        }
    }

    // ---- Motion traits -----------------------------------------------------
    private static final class St {
        final float amp, wind, strike, snap, over, jitter, sway, hover, thump, quant;
        St(float amp, float wind, float strike, float snap, float over,
           float jitter, float sway, float hover, float thump, float quant) {
            this.amp = amp; this.wind = wind; this.strike = strike; this.snap = snap;
            this.over = over; this.jitter = jitter; this.sway = sway;
            this.hover = hover; this.thump = thump; this.quant = quant;
        }
    }

    private static final St NEUTRAL = new St(1f, 1f, 1f, 2.6f, 0.1f, 0f, 0f, 0f, 0.6f, 0f);
    private static final St[] STYLES = {
        new St(1.00f, 1.30f, 1.00f, 2.4f, 0.10f, 0.0f, 0.0f, 0.0f, 0.9f, 0f),
        new St(1.00f, 0.55f, 0.60f, 3.6f, 0.05f, 0.0f, 0.0f, 0.0f, 0.2f, 0f),
        new St(1.05f, 0.90f, 0.80f, 3.0f, 0.38f, 0.3f, 0.0f, 0.0f, 0.8f, 0f),
        new St(1.05f, 0.50f, 0.65f, 3.4f, 0.20f, 1.0f, 0.0f, 0.0f, 0.3f, 0f),
        new St(0.95f, 1.10f, 0.90f, 2.2f, 0.00f, 0.0f, 0.0f, 0.0f, 0.5f, 0.35f),
        new St(1.00f, 1.00f, 1.10f, 1.8f, 0.15f, 0.0f, 1.0f, 0.03f, 0.4f, 0f),
        new St(1.15f, 0.80f, 0.75f, 3.0f, 0.20f, 0.35f, 0.0f, 0.0f, 1.2f, 0f),
        new St(1.10f, 1.40f, 0.85f, 2.8f, 0.10f, 0.0f, 0.0f, 0.0f, 1.8f, 0f),
        new St(0.95f, 1.00f, 1.30f, 1.6f, 0.12f, 0.0f, 0.5f, 1.0f, 0.2f, 0f),
        new St(0.95f, 0.80f, 0.70f, 3.0f, 0.00f, 0.0f, 0.0f, 0.0f, 0.5f, 0f)
    };

    // ---- Easing ------------------------------------------------------------
    public static float smooth(float x) { x = Mth.clamp(x, 0, 1); return x * x * (3 - 2 * x); }
    public static float easeOut(float x) { x = Mth.clamp(x, 0, 1); float u = 1 - x; return 1 - u * u * u; }
    public static float easeIn(float x) { x = Mth.clamp(x, 0, 1); return x * x * x; }
    public static float easeInOutCubic(float x) {
        x = Mth.clamp(x, 0, 1);
        // Both branches give 0.5 at x = 0.5, so the curve is continuous there.
        return x < 0.5f ? 4 * x * x * x : 1 - (float) Math.pow(-2 * x + 2, 3) / 2f;
    }
    /** Small overshoot-then-settle (value runs ~8% past 1 and returns). */
    public static float easeOutBack(float x) {
        // x = 0 gives u = -1 and 1 - 2.5 + 1.5 = 0; x = 1 gives 1.
        x = Mth.clamp(x, 0, 1); float c1 = 1.5f, c3 = c1 + 1f, u = x - 1f;
        return 1 + c3 * u * u * u + c1 * u * u;
    }
    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    // ---- Curve helpers -----------------------------------------------------
    private static float cs(float c, float neg, float pos) { return c < 0 ? -c * neg : c * pos; }
    /**
     * Gaussian bump equal to 1 at p = c and about 0.37 at c ± w; w must be nonzero.
     */
    private static float bell(float p, float c, float w) {
        float x = (p - c) / w; return (float) Math.exp(-x * x);
    }

    // Phase boundaries used by curve(): end of windup, end of strike, end of follow-through.
    private static final float[] TM = new float[3];

    /**
     * TM is shared static state. curve() and the later arm, thump and jitter steps read whatever
     * the last tm() call stored, so each kind must call tm() before curve(). The clamps keep w < s
     * < f with gaps of at least 0.03 and 0.05, so the phase divisions in curve() never divide by
     * zero; e.g. tm(0.55, 0.50, 0.60) stores 0.55, 0.58, 0.63.
     */
    private static void tm(float w0, float s0, float f0, St st) {
        TM[0] = Mth.clamp(w0, 0.08f, 0.55f);
        TM[1] = Mth.clamp(s0, TM[0] + 0.03f, 0.80f);
        TM[2] = Mth.clamp(f0, TM[1] + 0.05f, 0.94f);
    }

    /** Windup (0..w) toward wind, strike (w..s) to hit, follow-through (s..f) to follow, recovery (f..1) to 0. */
    private static float curve(float p, float wind, float hit, float follow, St st) {
        // Read the current thresholds set by tm().
        float w = TM[0], s = TM[1], f = TM[2];
        // Scaling comes before any phase, so windup, strike and overshoot all use the style-scaled
        // values; follow is not scaled.
        wind *= st.wind;
        hit *= st.strike;
        if (p < w) {
            return wind * smooth(p / w);                                  // draw windup
        } else if (p < s) {
            float u = (p - w) / (s - w);
            // The segments join up: the windup reaches wind at p = w, and u^snap runs from 0 to 1,
            // so the strike starts at wind and ends at hit. A snap above 1 keeps the start slow
            // and the finish fast.
            return lerp(wind, hit, (float) Math.pow(u, st.snap));         // strike (snap exponent)
        } else if (p < f) {
            float u = (p - s) / (f - s);
            float base = lerp(hit, follow, easeOut(u));                   // eased follow-through
            // The sine is zero at both ends of the phase, so the bump leaves the values at s and f
            // unchanged. Wind and hit are already style-scaled here; e.g. NEUTRAL with wind -1 and
            // hit 1 peaks 0.1 * 2 * 0.3 = 0.06 above the eased path at u = 0.5.
            float bump = st.over * (hit - wind) * 0.3f * (float) Math.sin(Math.PI * u);
            return base + bump;                                           // weighted overshoot
        } else {
            // Given tm(), f is at most 0.94, so 1 - f is at least 0.06; the 0.01 floor only guards
            // the division.
            float u = (p - f) / Math.max(0.01f, 1f - f);
            return follow * (1f - smooth(u));                             // return to neutral
        }
    }

    /** Impact/contact kinds get the thump at their contact phase. */
    private static boolean isImpactKind(int kind) {
        return kind == 4 || kind == 18 || kind == 21
            || kind == 16 || kind == 17 || kind == 8;
    }

    /** Fills o for the given kind and style at progress p; ends with impact squash and style secondary motion. */
    public static void eval(int kind, int style, float p, float time, Pose o) {
        // Reset comes first so every field a kind leaves unset starts from the rest pose; the +=
        // steps at the end build on that.
        o.reset();
        // Any style index outside STYLES, including a negative one, falls back to NEUTRAL.
        St st = style >= 0 && style < STYLES.length ? STYLES[style] : NEUTRAL;
        p = Mth.clamp(p, 0, 1);
        // Pull p toward nine discrete steps by the style's quant weight.
        if (st.quant > 0) {
            // Takes the centres of nine equal bins. p = 0.3 gives (2 + 0.5) / 9 ≈ 0.278, and with
            // quant 0.35 p becomes about 0.292. At p = 1 the raw value is 9.5 / 9, hence the
            // clamp.
            float pq = Mth.clamp((float) (Math.floor(p * 9) + 0.5) / 9f, 0, 1);
            p = lerp(p, pq, st.quant);
        }
        float A = st.amp;
        // Computed after quantization, so it follows the stepped p. It is 0 at p = 0 and p = 1 and
        // peaks at 1 at p = 0.5.
        float s = (float) Math.sin(Math.PI * p); // half-sine envelope over p

        // default phase windows for kinds that don't set their own
        tm(0.30f, 0.50f, 0.74f, st);

        // Kinds that never call tm() still depend on the default windows set above, because the
        // thump and jitter steps after the switch read TM.
        switch (kind) {
            case 1: { // compact toss + wrist snap
                tm(0.30f, 0.50f, 0.74f, st);
                float c = curve(p, -1, 1, 0.7f, st);
                o.twist = 60f * c * A;             // throw rotation
                o.lean = A * cs(c, -6, 16);        // forward reach at release
                o.fwd = 0.20f * Math.max(0, c) * A;
                o.roll = -6f * c * A;              // wrist snap
                o.y = cs(c, -0.05f, 0.0f);
                // blade swings out with the throw, then settles back to rest
                o.bladeYaw = 65f * c;
                o.bladePitch = 35f + cs(c, 35f, -25f);
                break;
            }
            case 2: { // two-hand forward lunge
                tm(0.18f, 0.38f, 0.70f, st);
                float c = curve(p, -0.4f, 1, 0.8f, st);
                o.lean = 60f * c * A;
                o.fwd = 0.50f * c * A;
                o.y = -0.10f * c;
                o.twist = 12f * c;
                o.bladeYaw = 0f; // blade forward
                o.bladePitch = 8f;
                break;
            }
            case 3: { // spin — slight wind back, then one continuous eased turn with a small overshoot that settles at 360
                float rot;
                if (p < 0.14f) {
                    rot = -28f * smooth(p / 0.14f);                                 // wind back
                } else if (p < 0.82f) {
                    float u = (p - 0.14f) / 0.68f;
                    float e = u * u * (3f - 2f * u);                                // single eased progress
                    // At u = 1 this reaches 374, which is where the settle branch starts (360 +
                    // 14), so there is no jump at p = 0.82. At p = 0.14 both sides give -28.
                    rot = lerp(-28f, 374f, e);                                      // -28 -> 374: continuous
                } else {
                    float v = (p - 0.82f) / 0.18f;
                    rot = 360f + 14f * (1f - easeOut(v));                           // settle at 360
                }
                o.twist = rot;
                // small supporting tilt only
                o.lean = 12f * s * A;
                o.y = 0.06f * s;
                o.bladeYaw = 70f;
                o.bladePitch = 6f;
                break;
            }
            case 4: { // raise overhead, then drive forward
                tm(0.40f, 0.56f, 0.80f, st);
                float c = curve(p, -1, 1, 0.35f, st);
                o.lean = A * cs(c, -30, 62);
                o.y = c < 0 ? 0.5f * -c : -0.12f * c;
                o.fwd = 0.25f * Math.max(0, c);
                // Arms stay up through windup and strike, until TM[1].
                if (p < TM[1]) { o.armL = ARM_UP; o.armR = ARM_UP; }
                // blade raised during windup, driven down on the strike
                o.bladePitch = 35f + cs(c, 85f, -65f);
                break;
            }
            case 5: { // crouched guard with growing tremble, short pop at the end
                // in saturates at p ≈ 0.286 and out stays 1 until p = 0.85, so the guard holds
                // fully between them. The tremble amplitude grows from 0.02 to 0.07.
                float in = smooth(p * 3.5f), out = 1f - smooth((p - 0.85f) / 0.15f);
                float k = in * out;
                float tr = 0.02f + 0.05f * p;                        // tremble grows over time
                o.y = -0.22f * k + 0.1f * bell(p, 0.93f, 0.04f);
                o.lean = 18f * k;
                o.sy = 1f - 0.04f * k;
                // time drives these oscillations separately from p, so they keep moving even while
                // p is steady.
                o.jx = (float) Math.sin(time * 3.1f) * tr * k;
                o.jz = (float) Math.cos(time * 2.7f) * tr * k;
                o.roll = 3f * (float) Math.sin(time * 0.9f) * k;
                if (k > 0.3f) { o.armL = ARM_GUARD; o.armR = ARM_GUARD; }
                break;
            }
            case 6: { // float up with a slow spin, then come down
                float rise = easeOut(p / 0.22f) * (1f - smooth((p - 0.80f) / 0.20f));
                o.y = 0.9f * rise + 0.04f * (float) Math.sin(time * 0.35f) * rise;
                o.lean = -20f * rise;                      // head-up tilt
                o.twist = 120f * smooth(p / 0.9f) * (1f - smooth((p - 0.85f) / 0.15f));
                o.jx = (float) Math.sin(time * 1.3f) * 0.02f * rise;
                if (rise > 0.3f) { o.armL = ARM_UP; o.armR = ARM_UP; }
                o.bladePitch = 80f;
                break;
            }
            case 7: { // crouch, then a forward leap arc
                float crouch = p < 0.18f ? smooth(p / 0.18f) : 0f;
                float u = Mth.clamp((p - 0.18f) / 0.82f, 0, 1);
                float arc = (float) Math.sin(Math.PI * u);
                o.y = -0.18f * crouch + 0.62f * arc;
                o.lean = 22f * crouch + 26f * arc * A;
                o.fwd = 0.30f * easeOut(u);
                o.sy = 1f - 0.06f * bell(p, 0.97f, 0.05f); // landing squash
                o.bladePitch = 20f;
                break;
            }
            case 8: { // crouch then rising upward strike
                tm(0.30f, 0.48f, 0.72f, st);
                float c = curve(p, -1, 1, 0.6f, st);
                o.lean = A * cs(c, 28, -40);
                // The clamp lets the rise overshoot to 1.2 of full height but no further; the
                // crouch term only acts while c is negative.
                o.y = 0.5f * Mth.clamp(c, 0, 1.2f) * A - 0.10f * Math.max(0, -c);
                o.twist = A * cs(c, -32, 44);
                o.bladeYaw = 30f * c;
                o.bladePitch = 35f + cs(c, -75, 115);
                break;
            }
            case 9: { // rapid side-to-side multi-hit
                float x = (float) Math.sin(p * Math.PI * 6);
                // sin(6πp) makes three full cycles, or six swings. The 0.6 power pushes values
                // toward ±1 so each swing dwells at its extreme, and signum restores the sign.
                float sg = Math.signum(x) * (float) Math.pow(Math.abs(x), 0.6);
                o.twist = 42f * sg * A;
                o.lean = 14f + 8f * (float) Math.sin(p * Math.PI * 12);
                o.fwd = 0.18f * s;
                o.y = 0.06f * (float) Math.sin(p * Math.PI * 12);
                o.roll = 6f * sg;
                o.bladeYaw = 60f * sg; // blade follows the swings
                o.bladePitch = 20f;
                break;
            }
            case 10: { // crouch, then a backward flip (-360 lean) over a hop arc, drifting back
                float pre = p < 0.12f ? smooth(p / 0.12f) : 0f;            // crouch pre-phase
                // The flip runs over p 0.12 to 0.86. After that u stays at 1, so lean holds at
                // -360, a full turn back to upright, and the arc and drift are back to 0.
                float u = Mth.clamp((p - 0.12f) / 0.74f, 0, 1);
                float e = easeInOutCubic(u);
                o.lean = -360f * e + 16f * pre;                            // full backward rotation
                o.y = 1.25f * (float) Math.sin(Math.PI * u) - 0.18f * pre; // hop arc
                o.fwd = -0.70f * (float) Math.sin(Math.PI * u);            // drift backward
                o.sy = 1f - 0.07f * bell(p, 0.92f, 0.05f);                 // landing squash
                break;
            }
            case 11: { // crouch, then a forward flip (+360 lean) moving forward
                float pre = p < 0.12f ? smooth(p / 0.12f) : 0f;                  // crouch pre-phase
                float u = Mth.clamp((p - 0.12f) / 0.74f, 0, 1);
                float e = easeInOutCubic(u);
                o.lean = 360f * e - 14f * pre;                                   // full forward rotation
                o.y = 1.05f * (float) Math.sin(Math.PI * u) - 0.18f * pre;      // hop arc
                o.fwd = 1.30f * e;                                               // travel forward
                o.sy = 1f - 0.07f * bell(p, 0.92f, 0.05f);                       // landing squash
                break;
            }
            case 12: { // crouch, then a double spin (720 twist) in the air
                float pre = p < 0.12f ? smooth(p / 0.12f) : 0f;                        // crouch pre-phase
                float u = Mth.clamp((p - 0.12f) / 0.76f, 0, 1);
                o.twist = 720f * easeInOutCubic(u) - 20f * pre;                        // two full turns
                o.y = 0.90f * (float) Math.sin(Math.PI * u) - 0.14f * pre;             // jump arc
                o.lean = 16f * s;
                o.fwd = 0.35f * (float) Math.sin(Math.PI * u);
                o.sy = 1f - 0.06f * bell(p, 0.93f, 0.05f);                             // landing squash
                o.bladeYaw = 80f;
                break;
            }
            case 13: { // rolling spin strike
                tm(0.28f, 0.50f, 0.76f, st);
                float c = curve(p, -1, 1, 0.6f, st);
                o.roll = 50f * c * A * (0.35f + 0.65f * s);
                o.twist = A * cs(c, -70, 90); // spin about vertical axis
                o.fwd = 0.35f * s * A;
                o.y = 0.15f * s;
                o.bladeYaw = 80f * c;
                o.bladePitch = 35f + cs(c, -15, -45);
                break;
            }
            case 14: { // deep crouch with growing shake, short pop at the end
                float in = smooth(p * 3.0f), out = 1f - smooth((p - 0.88f) / 0.12f);
                float k = in * out;
                o.y = -0.38f * k + 0.14f * bell(p, 0.94f, 0.04f);
                o.lean = 30f * k;
                o.roll = 7f * k;
                o.sy = 1f - 0.05f * k;
                o.jx = (float) Math.sin(time * 3.7f) * 0.05f * k * p;
                o.jz = (float) Math.cos(time * 3.3f) * 0.05f * k * p;
                if (k > 0.4f) { o.armL = ARM_GUARD; o.armR = ARM_GUARD; }
                break;
            }
            case 15: { // rise high with an overshoot and a full turn, hovering
                // easeOutBack clamps its input, so lift stays at 1 after p = 0.22 and the height
                // holds at 2.1 until the end.
                float lift = easeOutBack(p / 0.22f);
                float rk = smooth(p / 0.22f);
                o.y = 2.1f * lift + (float) Math.sin(time * 0.7f) * 0.07f * rk;       // airborne bob
                o.lean = -28f * rk;                                                      // lean back while airborne
                o.twist = 360f * easeInOutCubic(p) ;                                      // full turn over the skill
                o.roll = 6f * (float) Math.sin(time * 0.4f) * rk;                          // slight airborne sway
                o.jx = (float) Math.sin(time * 2.1f) * 0.025f * rk;
                o.jz = (float) Math.cos(time * 1.9f) * 0.025f * rk;
                if (p > 0.08f && p < 0.97f) { o.armL = ARM_UP; o.armR = ARM_UP; }
                o.bladePitch = 80f;
                break;
            }
            case 16: { // slam down from height, then recover upright
                if (p < 0.30f) {
                    // drop down
                    float q = p / 0.30f;
                    // Starts at height 2.1 and lean -28, the hold values of kind 15; the 2.2 power
                    // makes the drop accelerate.
                    o.y = lerp(2.1f, 0.f, (float) Math.pow(q, 2.2));
                    o.lean = lerp(-28f, 82f, smooth(q));
                    o.fwd = 0.7f * q;
                    o.armL = ARM_FWD; o.armR = ARM_FWD;
                } else {
                    // bent impact pose springs back to standing
                    float r = (p - 0.30f) / 0.70f;
                    // rec reaches 1 at r = 0.4, i.e. p = 0.58, so the body is upright well before
                    // the end.
                    float rec = smooth(Math.min(1f, r * 2.5f));
                    o.y = -0.18f * (1f - smooth(Math.min(1f, r * 4f))) ;
                    o.lean = 82f * (1f - rec);       // recover to upright
                    o.fwd = 0.7f * (1f - rec);
                    o.jx = (float) Math.sin(time * 5.0f) * 0.04f * (1f - rec); // brief jolt on impact
                }
                o.bladePitch = -70f;
                break;
            }
            case 17: { // short lean back, then a forward lunge strike
                tm(0.30f, 0.45f, 0.78f, st);
                float c = curve(p, -1, 1, 0.85f, st);
                o.lean = A * cs(c, -12, 52); // negative = lean back, positive = forward strike
                o.fwd = A * cs(c, -0.18f, 0.80f);
                o.twist = 22f * c;
                o.y = cs(c, 0.f, -0.06f);
                // With this kind's windows, arms are forward from p = 0.18 to 0.78.
                if (p > TM[0] * 0.6f && p < TM[2]) { o.armL = ARM_FWD; o.armR = ARM_FWD; }
                o.bladeYaw = 0f; // blade forward
                o.bladePitch = 4f; // near-flat forward sweep
                break;
            }
            case 18: { // overhead chop
                tm(0.42f, 0.58f, 0.82f, st);
                float c = curve(p, -1, 1, 0.5f, st);
                o.lean = A * cs(c, -38, 70); // raise back, forward strike
                o.y = 0.40f * Math.max(0, -c) - 0.12f * Math.max(0, c);
                o.fwd = 0.30f * Math.max(0, c);
                if (p < TM[1]) { o.armL = ARM_UP; o.armR = ARM_UP; }
                // blade raised high, then driven down
                o.bladePitch = 35f + cs(c, 115f, -75f);
                break;
            }
            case 19: { // twisting windup with arms raised, then a forward turn strike
                tm(0.35f, 0.50f, 0.76f, st);
                float c = curve(p, -1, 1, 0.5f, st);
                o.twist = A * cs(c, -62, 52);
                o.lean = A * cs(c, -18, 22);
                o.fwd = 0.20f * Math.max(0, c);
                if (p < TM[1]) { o.armL = ARM_UP; o.armR = ARM_UP; } // arms overhead through windup and strike
                else if (p < TM[2]) { o.armL = ARM_FWD; o.armR = ARM_FWD; } // forward during follow-through
                o.bladeYaw = cs(c, -40f, 20f);
                o.bladePitch = 35f + cs(c, 75f, -25f);
                break;
            }
            case 20: { // gentle float-up with arms raised
                float rise = smooth(p / 0.20f) * (1f - smooth((p - 0.90f) / 0.10f));
                o.y = 0.35f * rise + 0.05f * (float) Math.sin(time * 0.4f) * rise;
                o.twist = 25f * s; // slow turn
                o.jx = (float) Math.sin(time * 3.3f) * 0.02f * rise * p;
                o.jz = (float) Math.cos(time * 2.9f) * 0.02f * rise * p;
                o.roll = 2.5f * (float) Math.sin(time * 0.6f) * rise;
                // lean back while risen, short forward dip near the end
                o.lean = -10f * rise + 16f * bell(p, 0.94f, 0.04f);
                // arms raised, blade pointing up
                if (p > 0.1f && p < 0.93f) { o.armL = ARM_UP; o.armR = ARM_UP; }
                o.bladePitch = 85f;
                break;
            }
            case 21: { // crouch, jump with weapon raised, drop into a forward chop, recover
                if (p < 0.16f) {
                    // crouch
                    float k = smooth(p / 0.16f);
                    o.y = -0.2f * k;
                    o.lean = 20f * k;
                    o.sy = 1f - 0.05f * k;
                } else if (p < 0.50f) {
                    // rise, leaning back
                    float u = (p - 0.16f) / 0.34f;
                    // Ends at 1 when u = 1, the height the fall branch starts from. For y and
                    // lean, each branch starts where the previous one ends.
                    o.y = lerp(-0.2f, 1f, easeOut(u));
                    o.lean = lerp(20f, -22f, smooth(u));
                    o.sy = 1f + 0.04f * (1f - u);
                    o.armL = ARM_UP; o.armR = ARM_UP;
                } else if (p < 0.60f) {
                    // fall and chop forward
                    float v = (p - 0.50f) / 0.10f;
                    o.y = lerp(1f, -0.1f, v * v);
                    o.lean = lerp(-22f, 60f, smooth(v));
                    o.armL = ARM_UP; o.armR = ARM_UP;
                } else {
                    // recover to standing
                    float r = (p - 0.60f) / 0.40f;
                    o.y = -0.1f * (1f - smooth(Math.min(1f, r * 3f)));
                    o.lean = 60f * (1f - smooth(Math.min(1f, r * 1.6f)));
                    o.fwd = 0.2f * (1f - smooth(Math.min(1f, r * 1.6f)));
                }
                // The blade switches from 120 to -40 at p = 0.55, halfway through the fall.
                o.bladePitch = p < 0.55f ? 120f : -40f;
                break;
            }
            case 22: { // small forward thrust with arms forward
                tm(0.30f, 0.46f, 0.78f, st);
                float c = curve(p, -1, 1, 0.8f, st);
                o.lean = A * cs(c, -14, 8);
                o.twist = cs(c, -20, 20);
                o.fwd = 0.22f * Math.max(0, c);
                if (p > TM[0] * 0.5f && p < 0.9f) { o.armL = ARM_FWD; o.armR = ARM_FWD; }
                o.bladePitch = 20f;
                break;
            }
            case 23: { // decaying impact shake
                // At p = 1 this is about 0.041, so the shake has nearly died out.
                float dec = (float) Math.exp(-3.2f * p);
                o.lean = 14f * dec * (float) Math.sin(p * 9f) * A;
                o.roll = 6f * dec * (float) Math.sin(p * 11f + 1f);
                o.jx = 0.05f * dec * (float) Math.sin(p * 13f);
                o.y = -0.10f * dec;
                o.sy = 1f - 0.03f * dec;
                break;
            }
            default: break; // other kinds: neutral pose
        }

        // Squash at the contact phase (before secondary jitter).
        if (st.thump > 0f && isImpactKind(kind)) {
            // 0.33 and 0.62 sit just after the drop in kind 16 (ends at 0.30) and the fall in kind
            // 21 (ends at 0.60). Other impact kinds squash just after their strike ends.
            float at = kind == 16 ? 0.33f
                : (kind == 21 ? 0.62f : TM[1] + 0.02f /*after strike*/);
            // min only deepens an existing squash; e.g. thump 1.8 at p = at gives sy of at most 1
            // - 0.126 = 0.874.
            o.sy = Math.min(o.sy, 1f - st.thump * 0.07f * bell(p, at, 0.07f));
        }

        // Per-style continuous secondary motion
        if (st.jitter > 0f) { // jitter peaks around the end of the strike
            // For kinds that never call tm(), TM[1] is the default 0.50.
            float env = bell(p, TM[1], 0.20f);
            float k = st.jitter * env;
            o.jx += (float) Math.sin(time * 13.7f) * 0.02f * k;
            o.jz += (float) Math.cos(time * 11.3f) * 0.02f * k;
            o.roll += (float) Math.sin(time * 17.1f) * 2.5f * k;
        }
        if (st.sway > 0f) { // gentle sway, strongest mid-skill
            // Secondary motion is added, so it stacks on every kind, including the default neutral
            // pose.
            o.roll += (float) Math.sin(time * 0.35f) * 4.0f * st.sway * s;
            o.twist += (float) Math.sin(time * 0.22f) * 6.0f * st.sway * s;
        }
        if (st.hover > 0f) { // slow levitation + bob during the arc
            o.y += (0.10f + 0.05f * (float) Math.sin(time * 0.3f)) * st.hover * s;
        }
    }

    /**
     * Rotates a model-space vector in place by the pose: twist about +Y, lean about the
     * horizontal axis perpendicular to the body's forward direction, and roll about the
     * forward direction. bodyYawDeg is the body yaw in degrees.
     */
    public static void rotate(Pose o, double bodyYawDeg, Vector3f local) {
        double rad = Math.toRadians(bodyYawDeg);
        // Forward is (-sin, 0, cos) of the yaw, so yaw 0 faces +Z; the lean axis (cos, 0, sin) is
        // perpendicular to it.
        float fx = (float) -Math.sin(rad), fz = (float) Math.cos(rad); // horizontal forward
        // JOML applies the rightmost factor first, so the vector is rolled, then leaned, then
        // twisted about +Y. The lean and roll axes come from body yaw alone and are not turned by
        // twist.
        Quaternionf q = new Quaternionf().rotateY((float) Math.toRadians(o.twist));
        // Lean and roll are skipped at exactly 0 because they would be no-ops; twist is always
        // applied.
        if (o.lean != 0f) {
            // pitch axis = horizontal, perpendicular to forward (toward +X when yaw 0)
            q.mul(new Quaternionf().fromAxisAngleRad((float) Math.cos(rad), 0f, (float) Math.sin(rad),
                (float) Math.toRadians(o.lean)));
        }
        if (o.roll != 0f) {
            q.mul(new Quaternionf().fromAxisAngleRad(fx, 0f, fz, (float) Math.toRadians(o.roll)));
        }
        q.transform(local);
    }
}
