package com.evbenia.mod.client.render;

import com.evbenia.mod.pet.DragonDefs;

import net.minecraft.util.Mth;

/**
 * The dragon's procedural motion. {@link #update} eases the smoothed locomotion state toward the
 * frame's inputs, and {@link #pose} turns that state into a {@code 9}-float transform per part
 * ({@code rx,ry,rz · tx,ty,tz · sx,sy,sz}).
 * <p>
 * Uses nothing from Minecraft except {@link Mth}.
 */
public final class DragonAnim {

    private DragonAnim() {}

    /** Per-entity smoothed locomotion state. */
    public static final class State {
        public float lastT = -1000f;
        public float phase, fly = 1, spd, vy, turn, breathe, roar, ride;
        public float lookYaw, lookPitch;
        public boolean init;
        /** Scratch for {@link #pose}; sized to {@code parts().length * 9}. */
        public float[] pose;
    }

    /** One frame of inputs ({@code t} is the animation time in ticks). */
    public static final class In {
        public float t;
        public boolean landed, mounted;
        /** 2 breathe, 3 roar. */
        public int state;
        /** Per-tick horizontal and vertical speed. */
        public float spdTick, vyTick;
        /** Yaw change, drives the bank. */
        public float yawDelta;
        public float lookYaw, lookPitch;
        public float roarBoost; // extra roar target, 0..1
        public boolean gui;
    }

    /** Flapping flight cycle: a fundamental plus a {@code 2×} harmonic. */
    private static float flap(float x) {
        // The harmonic sharpens the downstroke; the sum peaks a little above 1.
        return Mth.sin(x) + 0.22f * Mth.sin(2 * x + 0.6f);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * Frame-rate-independent exponential follow
     * ({@code cur += (tgt-cur)*(1-exp(-Δt*rate))}).
     */
    private static float follow(float cur, float target, float dt, float rate) {
        // For example, dt = 1 and rate = 0.15 closes about 13.9% of the gap; two half-steps close
        // the same amount as one full step.
        return cur + (target - cur) * (1f - (float) Math.exp(-dt * rate));
    }

    /** Folded wing angles, eased toward open as exertion rises. */
    private static final float[] FOLD_SH = {0f, 64.2f, 38.3f};
    private static final float[] FOLD_FA = {-22.4f, -132.8f, 31.1f};
    private static final float[] FOLD_HAND = {-2.2f, 141.5f, -4.7f};
    private static final float[] FOLD_F = {-21f, -41f, -61f, -81f};
    /** Membrane scale when fully folded; eases up to 1 in flight. */
    private static final float FOLD_MEMB_SCALE = 0.06f;
    // Open wing angles and flap amplitudes.
    private static final float OPEN_SH_RY = 6.0f;
    private static final float OPEN_SH_RZ = 10.0f;
    private static final float AMP_SH = 20.0f;
    private static final float AMP_FA = 16.0f;
    private static final float AMP_HAND = 14.0f;
    private static final float AMP_FING = 5.0f;
    /** Leg tuck in flight (front / hind). */
    private static final float[] TUCK_FRONT = {55f, 37f, 30f};
    private static final float[] TUCK_HIND = {25f, 60f, 40f};
    private static final float PX = 1f / 16f;

    /**
     * Advance the smoothed locomotion state for this frame.
     */
    public static void update(DragonDefs.Dragon d, State st, In in) {
        // A step of zero or less (time went backwards or repeated) or over 20 ticks is treated as
        // a reset, not eased across.
        float dt = in.t - st.lastT;
        if (!st.init || dt <= 0f || dt > 20f) {
            // First call or a time jump/reset: snap the flight envelope to its target instead of
            // easing toward it.
            st.init = true;
            // A near-zero step leaves every other eased value where it was for this frame, so only
            // fly is snapped.
            dt = 0.0001f;
            st.fly = in.landed && !in.mounted ? 0f : 1f;
        }
        st.lastT = in.t;

        // anim = {flapRate, amp, hover, tailAmp, neckAmp}.
        float[] A = d.anim();

        // Flight envelope: 1 when airborne or mounted, 0 when resting on the ground.
        float targetFly = in.landed && !in.mounted ? 0f : 1f;
        // Opening (rate 0.10) is quicker than settling back to the ground (0.07).
        st.fly = follow(st.fly, targetFly, dt, targetFly > st.fly ? 0.10f : 0.07f);
        // A horizontal speed of 0.5 per tick or more counts as full speed; 0.25 gives a target of
        // 0.5.
        st.spd = follow(st.spd, Mth.clamp(in.spdTick / 0.5f, 0f, 1f), dt, 0.15f);
        st.vy = follow(st.vy, Mth.clamp(in.vyTick / 0.3f, -1f, 1f), dt, 0.15f);
        // A yaw change of 8 or more per frame gives full bank; the sign sets the side.
        st.turn = follow(st.turn, Mth.clamp(in.yawDelta / 8f, -1f, 1f), dt, 0.12f);
        float tb = in.state == 2 ? 1f : 0f;
        st.breathe = follow(st.breathe, tb, dt, tb > st.breathe ? 0.35f : 0.1f);
        // The roar target is whichever is larger, the roar state or the external boost.
        float tr = Math.max(in.state == 3 ? 1f : 0f, in.roarBoost);
        st.roar = follow(st.roar, tr, dt, tr > st.roar ? 0.3f : 0.07f);
        st.ride = follow(st.ride, in.mounted ? 1f : 0f, dt, 0.1f);
        st.lookYaw = follow(st.lookYaw, in.lookYaw, dt, 0.12f);
        st.lookPitch = follow(st.lookPitch, in.lookPitch, dt, 0.12f);
        // For example, A[0] = 0.3 at full speed, not ridden, no roar, outside the GUI gives 0.3
        // rad per tick; the GUI slows it by a quarter.
        float omega = A[0] * (0.6f + 0.4f * st.spd)
                * (1f + 0.4f * st.ride + 0.25f * st.roar + (in.gui ? -0.25f : 0f));
        // Accumulate from the smoothed rate so tempo changes never make the wing phase jump.
        st.phase += dt * omega;
        // 6283.185 is 1000 × 2π, so the wrap keeps the float small without shifting the sine
        // phase.
        if (st.phase > 6283.185f) st.phase -= 6283.185f;
    }

    /**
     * Write the frame's per-part pose into {@code out}, which must hold
     * {@code parts().length * 9} floats.
     * {@link #update}{@code (d, st, in)} must have been called for this frame first.
     */
    public static void pose(DragonDefs.Dragon d, State st, In in, float[] out) {
        DragonDefs.Part[] parts = d.parts();
        for (int i = 0; i < parts.length; i++) {
            int o = i * 9;
            // Reset every part to identity each frame, so a role that writes only some channels
            // leaves the rest at rotation 0, offset 0 and scale 1.
            out[o] = 0; out[o + 1] = 0; out[o + 2] = 0;
            out[o + 3] = 0; out[o + 4] = 0; out[o + 5] = 0;
            out[o + 6] = 1; out[o + 7] = 1; out[o + 8] = 1;
        }

        float t = in.t, ph = st.phase;
        float[] A = d.anim();
        float fly = st.fly, spd = st.spd, vy = st.vy, turn = st.turn;
        float br = st.breathe, roar = st.roar, ride = st.ride;

        // Taking the max lets a roar spread the wings even while resting on the ground.
        float e = Math.max(fly, roar);                                     // exertion 0..1
        float amp = A[1] * (0.55f + 0.45f * spd + 0.25f * ride);           // flap amplitude
        // Each joint lags the one before it by 0.75 rad, so the stroke runs from shoulder to hand.
        float f1h = flap(ph), f2h = flap(ph - 0.75f), f3h = flap(ph - 1.5f); // cascading cycle
        // The 1.5 power keeps membranes small until the wing is mostly open; e = 0.5 gives 0.06 +
        // 0.94 × 0.354 ≈ 0.39.
        float msc = FOLD_MEMB_SCALE + (1f - FOLD_MEMB_SCALE) * (float) Math.pow(e, 1.5); // membrane scale
        float hover = A[2], neckAmp = A[4], tailAmp = A[3];

        float breathe = Mth.sin(t * 0.07f) * (1f - fly);                   // resting-only breathing
        float lift = Mth.cos(ph) * 1.4f * fly * hover;                     // hover bob

        // Per-finger fold (ry eases to 0) and flap (rz wave).
        float[] fry = new float[4], frz = new float[4];
        // Fingers and membranes share these values, so they are computed once per frame.
        for (int i = 0; i < 4; i++) {
            fry[i] = lerp(FOLD_F[i], 0, e);
            // Outer fingers flap more: finger 3 swings 1.75 times as far as finger 0.
            frz[i] = e * amp * AMP_FING * f3h * (1 + i * 0.25f);
        }
        // Eased look angles drive the neck and head.
        float ly = st.lookYaw, lp = st.lookPitch;

        for (int i = 0; i < parts.length; i++) {
            DragonDefs.Part p = parts[i];
            int o = i * 9;
            int ix = p.idx();
            float s = p.side();
            switch (p.role()) {
                case 0: { // body — forward lean, turn lean, breathing heave, hover bob
                    // Full speed in level flight pitches the body 5°; a full climb (vy = 1) takes
                    // off another 12°.
                    out[o]     = spd * 5f * fly - vy * 12f * fly - roar * 9f;
                    out[o + 2] = -turn * 16f * fly;
                    out[o + 4] = (breathe * 0.5f + Mth.sin(t * 0.09f) * 1.5f * fly * hover + lift) * PX;
                    break;
                }
                case 1: { // counter-pitch against the body lean; lifts in a roar
                    // This undoes 35% of the body lean so the part stays closer to level.
                    out[o] = -(spd * 5f * fly - vy * 12f * fly) * 0.35f + roar * 5f;
                    break;
                }
                case 2: { // pulsing scale, swelling with breath and roar
                    float pul = 1f + 0.1f * Mth.sin(t * 0.13f) + 0.25f * br + 0.2f * roar;
                    out[o + 8] = pul; out[o + 7] = pul; out[o + 6] = pul;
                    break;
                }
                case 3: { // slow idle sway plus a flap-synced swing in flight
                    float sw = Mth.sin(t * 0.11f - ix * 0.8f) * 3f + Mth.sin(ph - ix * 0.6f) * 2.5f * fly;
                    out[o] = sw;
                    if (ix < 2) {                                           // first two shrink away while ridden
                        float sc = 1f - 0.95f * ride;
                        out[o + 8] = sc; out[o + 7] = sc; out[o + 6] = sc;
                    }
                    break;
                }
                case 4: { // neck chain — idle sway, breath/roar bend, look
                    // These tables are indexed by idx(), so neck parts must use idx 0..3.
                    final float[] ndist = {0.15f, 0.2f, 0.25f, 0.3f};
                    final float[] bn = {6f, 10f, -9f, -12f};
                    final float[] rn = {-16f, -8f, 6f, 12f};
                    float sway = Mth.sin(t * 0.06f - ix * 0.8f) * 3.2f * neckAmp
                            + Mth.sin(ph - 0.6f - ix * 0.5f) * 1.6f * fly; // flap-synced in flight
                    out[o]     = sway + bn[ix] * br + rn[ix] * roar + lp * 0.1f;
                    out[o + 1] = ly * ndist[ix] + Mth.sin(t * 0.045f - ix * 0.9f) * 2.2f * neckAmp;
                    out[o + 2] = Mth.sin(t * 0.05f - ix) * 1.2f;
                    break;
                }
                case 5: { // head — look, roar rear-back, breath dip, slow nod
                    out[o]     = lp * 0.35f - roar * 20f + br * 8f + Mth.sin(t * 0.08f + 1f) * 1.5f;
                    out[o + 1] = ly * 0.3f;
                    out[o + 2] = Mth.sin(t * 0.05f);
                    break;
                }
                case 6: { // small idle motion; opens wide for breath and roar
                    // Idle motion stays between 1.5° and 4.5°; a full roar opens to 38°, a full
                    // breath to 28°.
                    out[o] = Math.max(3f + 1.5f * Mth.sin(t * 0.1f), Math.max(roar * 38f, br * 28f));
                    break;
                }
                case 7: { // tail wave — grows with speed and flight; swings with turns
                    // The amplitude grows toward the tip, by 1.5 units of tailAmp per segment.
                    float a = tailAmp * (2.2f + ix * 1.5f) * (0.65f + 0.35f * spd + 0.2f * fly);
                    out[o]     = Mth.sin(t * 0.08f - ix * 0.55f) * 1.8f * (1f + 0.5f * fly) - vy * 1.5f * fly + roar * 2f;
                    out[o + 1] = Mth.sin(t * 0.07f - ix * 0.6f) * a - turn * 5f * fly;
                    break;
                }
                case 8: { // wing shoulders — unfold + cascading downstroke
                    out[o]     = e * 4f * f2h;
                    // Only ry and rz take side(), so flipping its sign mirrors the wing across the
                    // body.
                    out[o + 1] = s * lerp(FOLD_SH[1], OPEN_SH_RY, e);
                    out[o + 2] = s * (lerp(FOLD_SH[2], OPEN_SH_RZ, e) + e * (amp * AMP_SH * f1h + roar * 14f));
                    break;
                }
                case 9: { // forearms — unfold + flap
                    out[o]     = lerp(FOLD_FA[0], 0, e);
                    out[o + 1] = s * lerp(FOLD_FA[1], 0, e);
                    out[o + 2] = s * (lerp(FOLD_FA[2], 0, e) + e * amp * AMP_FA * f2h);
                    break;
                }
                case 10: { // hands — further unfold + flap
                    out[o]     = lerp(FOLD_HAND[0], 0, e);
                    out[o + 1] = s * lerp(FOLD_HAND[1], 0, e);
                    out[o + 2] = s * (lerp(FOLD_HAND[2], 0, e) + e * amp * AMP_HAND * f3h);
                    break;
                }
                case 11: { // fingers — fold in ry, flap in rz
                    out[o + 1] = s * fry[ix];
                    out[o + 2] = s * frz[ix];
                    break;
                }
                case 12: { // wing membranes — follow the fingers, scale up as they open
                    // ix + 1 is at most 3 here, within the four finger entries.
                    if (ix < 3) {          // each rides the mean of its two adjacent fingers
                        out[o + 1] = s * (fry[ix] + fry[ix + 1]) * 0.5f;
                        out[o + 2] = s * (frz[ix] + frz[ix + 1]) * 0.5f;
                    } else if (ix == 3) {  // trailing tip rides the last finger, swept a touch more
                        out[o + 1] = s * fry[3];
                        out[o + 2] = s * frz[3] * 1.2f;
                    } // other indices keep no rotation
                    out[o + 8] = msc; out[o + 7] = msc; out[o + 6] = msc;  // swell as it opens
                    break;
                }
                case 13:   // legs (front / hind): tucked in flight, with a small flap-synced swing
                case 14:
                case 15: {
                    // idx() chooses the front or hind table, and the role chooses the joint row
                    // (roles 13..15 give rows 0..2).
                    float[] tuck = d.parts()[i].idx() == 0 ? TUCK_FRONT : TUCK_HIND;
                    float tk = tuck[p.role() - 13];
                    // Role 13 swings 3°, roles 14 and 15 swing 1.5°; all swing goes away on the
                    // ground.
                    out[o]     = tk * fly + Mth.sin(ph - 1.2f) * (p.role() == 13 ? 3f : 1.5f) * fly;
                    break;
                }
                case 16: { // per-part extra motion
                    extraPose(p, out, o, t, e);
                    break;
                }
                default: break;
            }
        }
    }

    /**
     * Per-part continuous extra motion, selected by the part's {@code kind()}.
     */
    private static void extraPose(DragonDefs.Part p, float[] out, int o, float t, float e) {
        // Angle in radians: speed() is radians per tick and phase() is an offset.
        float a = t * p.speed() + p.phase();
        switch (p.kind()) {
            case 1: { // bob — sinusoidal vertical offset
                out[o + 4] = Mth.sin(a) * p.amp() * PX;
                break;
            }
            case 2: { // swing — sinusoidal rotation about one axis
                // axis() indexes the part's 9 floats; 0..2 is a rotation in degrees, and other
                // values land on offset or scale.
                out[o + p.axis()] = Mth.sin(a) * p.amp();
                break;
            }
            case 3: { // spin — continuous rotation about one axis
                out[o + p.axis()] = (float) Math.toDegrees(a);
                break;
            }
            case 4: { // orbit — circular offset with a small vertical wobble
                float r = p.amp() * PX;
                out[o + 3] = Mth.cos(a) * r;
                // The vertical wobble runs at 1.7 times the orbit rate with a quarter of the
                // radius.
                out[o + 4] = Mth.sin(a * 1.7f) * r * 0.25f;
                out[o + 5] = Mth.sin(a) * r;
                break;
            }
            case 5: { // pulse — uniform scale swell
                // amp() is a fraction: 0.1 swings the scale between 0.9 and 1.1.
                float s = 1f + Mth.sin(a) * p.amp();
                out[o + 6] = s; out[o + 7] = s; out[o + 8] = s;
                break;
            }
            default: break;
        }
    }
}
