package com.evbenia.mod.boss;

import java.util.ArrayList;
import java.util.List;

/** Boss rig tables: posture numbers and item-model parts per boss definition (see DungeonBoss.modelIdx()). */
public final class BossDefs {
    private BossDefs() {}

    /**
     * One rig part, drawn by BossRenderer. {@code model}: custom model data of the boss part item
     * ({@code def * 16 + shape}, shapes below). {@code group}: pose channels (0 lower body, 1/2 right/left
     * arm, 3 head, 4 torso, 5 legs, 6/7 follow the right/left arm at reduced strength). {@code slot}: 0 anchor
     * (for groups 1/2 the shoulder), 1 right hand and its weapon (hidden while the right side is gone),
     * 2 left hand and its weapon. {@code vis}: 0 always, 1 single weapon, 2 dual weapons, 3 never.
     * Offset {@code o*} in model units (+X right, +Z front); pivot {@code p*} relative to the offset.
     * {@code kind}: 0 none, 1 bob, 2 swing, 3 spin, 4 orbit, 5 pulse; {@code axis}: 0 X, 1 Y, 2 Z.
     */
    public record Part(int model, int group, int slot, int vis, float ox, float oy, float oz,
                       float px, float py, float pz, int kind, int axis, float amp, float speed, float phase) {}

    /**
     * One definition: model scale (follows the boss's SCALE attribute), head-top height and hip height in
     * model units, hover height above home (flyers are those with hover &gt; 0), the hand points
     * ({x, y, z} in model units), the projectile's part model and the parts.
     */
    public record Boss(float scale, float height, float hip, float hover, float[] handR, float[] handL,
                       int projModel, Part[] parts) {}

    /** Part shapes; a part's model is {@code def * 16 + shape}. */
    private static final int TORSO = 1, HEAD = 2, ARM_R = 3, ARM_L = 4, HAND_R = 5, HAND_L = 6,
            LEG_R = 7, LEG_L = 8, ROBE = 9, WING_R = 10, WING_L = 11, WEAPON = 12, DUAL_R = 13, DUAL_L = 14,
            PROJ = 15;

    /** Rig measures in model units: height, hip, shoulder point, hand point. */
    private static final float HEIGHT = 4.0f, HIP = 1.8f, SH_X = 0.95f, SH_Y = 3.0f;
    private static final float HAND_X = 1.0f, HAND_Y = 1.75f, HAND_Z = 0.15f;
    /** The hunter (8–10) stands taller: its eyes are at model y 5.6 (FinalBoss.eye()), the rig's at 3.5. */
    private static final float HUNTER_STRETCH = 5.6f / 3.5f;

    /**
     * By modelIdx: bosses 0–7 by id, then the final hunter's forms 0–2 (8–10). Scales are
     * DungeonBoss.SCALE and DungeonBoss.FINAL_SCALE; the flyers are the bosses with 0 base speed.
     */
    public static final Boss[] BOSSES = {
        boss(0, 0.90f, 0f, true),     // rey_exanime
        boss(1, 1.50f, 0f, false),    // coloso_magma
        boss(2, 0.90f, 1.2f, true),   // reina_escarcha (re-places herself at home.y + 1.2)
        boss(3, 1.30f, 1.5f, false),  // devorador_vacio
        boss(4, 1.50f, 0f, false),    // ent_ancestral
        boss(5, 1.50f, 0f, true),     // titan_tormenta (the hammer it throws)
        boss(6, 1.00f, 0f, true),     // matriarca_sangre
        boss(7, 1.20f, 1.0f, true),   // guardian_eclipse
        boss(8, 1.10f, 0f, true),     // cazador_final, form 0
        boss(9, 1.45f, 0f, false),    // cazador_final, form 1
        boss(10, 1.90f, 0f, false),   // cazador_final, form 2
    };

    /** Builds the humanoid rig: walkers get legs, flyers a swaying robe and wings; armed ones get weapons. */
    private static Boss boss(int def, float scale, float hover, boolean armed) {
        // Each definition owns 16 consecutive model numbers, and shapes 1–15 fill them. For
        // example, def 9's torso is 9 * 16 + 1 = 145 and its projectile is 9 * 16 + 15 = 159.
        int m = def * 16;
        List<Part> ps = new ArrayList<>();
        // torso breathes about the hip; head turns about the neck
        ps.add(new Part(m + TORSO, 4, 0, 0, 0f, 2.5f, 0f, 0f, HIP - 2.5f, 0f, 5, 0, 0.015f, 0.09f, 0f));
        // Pivot 3.45 − 0.35 = 3.1 is the neck, slightly behind the head's centre.
        ps.add(new Part(m + HEAD, 3, 0, 0, 0f, 3.45f, 0.05f, 0f, -0.35f, -0.05f, 0, 0, 0f, 0f, 0f));
        // arms first, so the shoulders (group 1/2, slot 0) are found before anything else
        for (int side = 1; side >= -1; side -= 2) {
            boolean right = side > 0;
            int g = right ? 1 : 2;
            // The arm sits at y 2.45, and limb() puts its pivot at the shoulder (±0.95, 3.0, 0).
            ps.add(limb(m + (right ? ARM_R : ARM_L), g, 0, 0, side, SH_X, 2.45f, 0f));
            ps.add(limb(m + (right ? HAND_R : HAND_L), g, right ? 1 : 2, 0, side, HAND_X, HAND_Y, HAND_Z));
        }
        if (armed) {
            // The single weapon shows only in vis 1. The dual pair below shows only in vis 2, one
            // blade on each hand slot.
            ps.add(limb(m + WEAPON, 1, 1, 1, 1, HAND_X, 2.2f, 0.6f));
            ps.add(limb(m + DUAL_R, 1, 1, 2, 1, HAND_X, 2.2f, 0.6f));
            ps.add(limb(m + DUAL_L, 2, 2, 2, -1, HAND_X, 2.2f, 0.6f));
        }
        // Hover decides the rig: any hover above 0 gets robe and wings instead of legs.
        if (hover > 0f) {
            ps.add(new Part(m + ROBE, 0, 0, 0, 0f, 1.2f, 0f, 0f, 0.6f, 0f, 2, 0, 4f, 0.07f, 0f));
            ps.add(new Part(m + WING_R, 6, 0, 0, 0.9f, 3.0f, -0.4f, -0.6f, 0f, 0.1f, 2, 2, 12f, 0.2f, 0f));
            // Phase π flaps the left wing opposite the right.
            ps.add(new Part(m + WING_L, 7, 0, 0, -0.9f, 3.0f, -0.4f, 0.6f, 0f, 0.1f, 2, 2, 12f, 0.2f, (float) Math.PI));
        } else {
            // legs swing with the walk cycle about the hip joint, in opposite phase
            ps.add(new Part(m + LEG_R, 5, 0, 0, 0.45f, HIP / 2, 0f, 0f, HIP / 2, 0f, 2, 0, 24f, 0f, 0f));
            ps.add(new Part(m + LEG_L, 5, 0, 0, -0.45f, HIP / 2, 0f, 0f, HIP / 2, 0f, 2, 0, 24f, 0f, (float) Math.PI));
        }
        // Only y values are stretched, so x and z stay put. For the hunter, k = 1.6: height 4 →
        // 6.4, hip 1.8 → 2.88, hand y 1.75 → 2.8.
        float k = def >= 8 ? HUNTER_STRETCH : 1f; // heights stretch, the parts keep their place on the body
        // Records are immutable, so every part is rebuilt with its y offset and y pivot scaled.
        Part[] parts = ps.stream().map(q -> new Part(q.model(), q.group(), q.slot(), q.vis(), q.ox(), q.oy() * k,
                q.oz(), q.px(), q.py() * k, q.pz(), q.kind(), q.axis(), q.amp(), q.speed(), q.phase()))
                .toArray(Part[]::new);
        return new Boss(scale, HEIGHT * k, HIP * k, hover, new float[] {HAND_X, HAND_Y * k, HAND_Z},
                new float[] {-HAND_X, HAND_Y * k, HAND_Z}, m + PROJ, parts);
    }

    /** An arm-group part at (side * x, y, z), pivoting about its side's shoulder. */
    private static Part limb(int model, int group, int slot, int vis, int side, float x, float y, float z) {
        // The pivot is stored relative to the offset so that offset plus pivot is always the
        // shoulder. For the right hand: (0.95 − 1.0, 3.0 − 1.75, −0.15) = (−0.05, 1.25, −0.15).
        float ox = side * x;
        return new Part(model, group, slot, vis, ox, y, z, side * SH_X - ox, SH_Y - y, -z, 0, 0, 0f, 0f, 0f);
    }
}
