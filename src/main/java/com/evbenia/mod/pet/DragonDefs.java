package com.evbenia.mod.pet;

import java.util.ArrayList;
import java.util.List;

/** Dragon rigs for the pet's level-25 form, one per class ordinal: bone tree, motion tuning and anchor points. */
public final class DragonDefs {
    private DragonDefs() {}

    /**
     * One bone, drawn by DragonRenderer and moved by DragonAnim. {@code parent}: index of the parent bone
     * (-1 = root). {@code model}: custom model data of the dragon part item ({@code class * 20 + shape}),
     * 0 = bone only. Pivot {@code p*}, rest rotation {@code r*} (degrees) and model offset {@code o*} are in
     * the dragon's model space (blocks, +X right, +Z front). {@code role}: DragonAnim's motion (see the
     * constants below); {@code idx}: place in its chain (neck, fingers, membranes 0–3; legs 0 front, 1 hind);
     * {@code side}: +1 on +X, -1 on -X, 0 centre. For role 16: {@code kind} 1 bob, 2 swing, 3 spin,
     * 4 orbit, 5 pulse, about {@code axis} 0 X, 1 Y, 2 Z, with {@code amp}, {@code speed}, {@code phase}.
     */
    public record Part(int parent, int model, float px, float py, float pz, float rx, float ry, float rz,
                       float ox, float oy, float oz, int role, int idx, float side,
                       int kind, int axis, float amp, float speed, float phase) {}

    /**
     * A dragon: its bones, {@code anim} = {flapRate, amp, hover, tailAmp, neckAmp}, the mouth (breath origin)
     * and rider seat as {x, y, z} from the entity's feet, and the name tag height.
     */
    public record Dragon(Part[] parts, float[] anim, float[] mouth, float[] seat, float nameHeight) {}

    /** DragonAnim roles. */
    private static final int BODY = 0, CHEST = 1, CORE = 2, SPINE = 3, NECK = 4, HEAD = 5, JAW = 6, TAIL = 7,
            SHOULDER = 8, FOREARM = 9, HAND = 10, FINGER = 11, MEMBRANE = 12, THIGH = 13, SHIN = 14, FOOT = 15,
            EXTRA = 16;

    /** One dragon per class ordinal. */
    public static final Dragon[] DRAGONS = new Dragon[10];

    static {
        // Every slot is filled here and dragon(c) never returns null, so has() is true for all ten
        // ordinals.
        for (int c = 0; c < DRAGONS.length; c++) DRAGONS[c] = dragon(c);
    }

    /** Whether class {@code classIdx} has a dragon form. */
    public static boolean has(int classIdx) {
        // Out-of-range ordinals return false instead of throwing; the null check only matters if a
        // slot is left empty.
        return classIdx >= 0 && classIdx < DRAGONS.length && DRAGONS[classIdx] != null;
    }

    /** Collects bones; each add returns the new bone's index. */
    private static final class Rig {
        final List<Part> parts = new ArrayList<>();
        final int base;

        Rig(int base) { this.base = base; }

        /** Shape 0 = bone only; otherwise model {@code base + shape}. */
        int add(int parent, int shape, float px, float py, float pz, float ry,
                float ox, float oy, float oz, int role, int idx, float side) {
            // Bones from add always have zero X and Z rest rotation and no extra motion. The crest
            // needs role-16 fields, so it is added directly.
            parts.add(new Part(parent, shape == 0 ? 0 : base + shape, px, py, pz, 0f, ry, 0f,
                    ox, oy, oz, role, idx, side, 0, 0, 0f, 0f, 0f));
            // The returned index is what children pass as parent. A bone must be added before its
            // children.
            return parts.size() - 1;
        }
    }

    /** The shared layout; the class picks the models and the crest's extra motion kind. */
    private static Dragon dragon(int c) {
        // Each class owns models c*20+1 to c*20+15. For example, class 9 uses 181–195.
        Rig r = new Rig(c * 20);
        int body = r.add(-1, 1, 0f, 2.2f, 0f, 0f, 0f, 2.2f, 0f, BODY, 0, 0f);
        int chest = r.add(body, 0, 0f, 2.4f, 0.9f, 0f, 0f, 2.4f, 0.9f, CHEST, 0, 0f);
        r.add(body, 2, 0f, 2.3f, 0.8f, 0f, 0f, 2.3f, 0.8f, CORE, 0, 0f);
        for (int i = 0; i < 3; i++) {   // back spines; 0 and 1 sit by the seat
            // Pivots at z 0.4, -0.2 and -0.8, with the model raised 0.15 above its pivot.
            r.add(body, 3, 0f, 2.7f, 0.4f - 0.6f * i, 0f, 0f, 2.85f, 0.4f - 0.6f * i, SPINE, i, 0f);
        }
        int prev = chest;
        for (int i = 0; i < 4; i++) {
            float y = 2.6f + 0.35f * i, z = 1.1f + 0.35f * i;
            // Each neck bone hangs from the previous one, stepping 0.35 up and forward: y 2.6 to
            // 3.65, z 1.1 to 2.15. The head at 4.0/2.5 continues the line.
            prev = r.add(prev, 4, 0f, y, z, 0f, 0f, y + 0.17f, z + 0.17f, NECK, i, 0f);
        }
        int head = r.add(prev, 5, 0f, 4.0f, 2.5f, 0f, 0f, 4.1f, 2.9f, HEAD, 0, 0f);
        r.add(head, 6, 0f, 3.9f, 2.6f, 0f, 0f, 3.8f, 3.0f, JAW, 0, 0f);
        // crest on the head with the role-16 extra motion
        int kind = 1 + c % 5;
        // Amp is 12 for swing, 0.08 for pulse and 2 for the other kinds, always about the Y axis.
        r.parts.add(new Part(head, c * 20 + 15, 0f, 4.35f, 2.4f, 0f, 0f, 0f, 0f, 4.5f, 2.3f, EXTRA, 0, 0f,
                kind, 1, kind == 2 ? 12f : kind == 5 ? 0.08f : 2f, 0.1f, 0f));
        prev = body;
        for (int i = 0; i < 4; i++) {
            float z = -0.9f - 0.6f * i;
            // Each tail bone hangs from the previous one, with pivots at z -0.9, -1.5, -2.1 and
            // -2.7.
            prev = r.add(prev, 7, 0f, 2.1f, z, 0f, 0f, 2.1f, z - 0.3f, TAIL, i, 0f);
        }
        // Runs twice, s = 1 then -1. All +X limbs are added before the -X limbs.
        for (int s = 1; s >= -1; s -= 2) {
            int sh = r.add(body, 8, 0.7f * s, 2.7f, 0.3f, 0f, 1.5f * s, 2.7f, 0.3f, SHOULDER, 0, s);
            int fa = r.add(sh, 9, 2.3f * s, 2.7f, 0.3f, 0f, 3.2f * s, 2.7f, 0.3f, FOREARM, 0, s);
            int hand = r.add(fa, 0, 4.1f * s, 2.7f, 0.3f, 0f, 4.1f * s, 2.7f, 0.3f, HAND, 0, s);
            for (int i = 0; i < 4; i++) {   // fingers fan back from the hand, 25° apart
                // Finger yaw is 10°, 35°, 60° and 85°, negated on the -X side.
                r.add(hand, 10, 4.1f * s, 2.7f, 0.3f, s * (10f + 25f * i), 4.85f * s, 2.7f, 0.3f, FINGER, i, s);
            }
            for (int i = 0; i < 4; i++) {   // membranes between fingers; 3 trails the last one
                // At 22.5°, 47.5° and 72.5° the first three membranes fall midway between
                // neighbouring fingers. 97° lies past the last finger at 85°.
                float ry = i < 3 ? 22.5f + 25f * i : 97f;
                r.add(hand, 11, 4.1f * s, 2.7f, 0.3f, s * ry, 4.6f * s, 2.7f, 0.3f, MEMBRANE, i, s);
            }
            for (int leg = 0; leg < 2; leg++) {   // 0 front, 1 hind
                float x = 0.55f * s, z = leg == 0 ? 0.7f : -0.7f;
                // The leg index restarts on each side, so a leg is identified by idx together with
                // side.
                int th = r.add(body, 12, x, 1.9f, z, 0f, x, 1.5f, z, THIGH, leg, s);
                int sn = r.add(th, 13, x, 1.15f, z, 0f, x, 0.8f, z, SHIN, leg, s);
                r.add(sn, 14, x, 0.45f, z, 0f, x, 0.2f, z + 0.15f, FOOT, leg, s);
            }
        }
        // Every class shares the same motion tuning, mouth, seat and name tag height. Only the
        // models and the crest kind differ.
        return new Dragon(r.parts.toArray(new Part[0]), new float[] {0.25f, 1f, 1f, 1f, 1f},
                new float[] {0f, 3.85f, 3.35f}, new float[] {0f, 2.6f, -0.2f}, 4.9f);
    }
}
