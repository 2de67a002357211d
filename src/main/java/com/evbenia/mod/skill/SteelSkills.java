/*
 * Runs the four Steel class skills. cast picks one by slot index, and each skill does its
 * immediate work, then queues the rest as Scheduler.later closures that return early if the caster
 * has died. Damage is always a base amount times pw. Positions and directions captured at cast
 * time are reused by the delayed steps. The ultimate also locks the caster for its length and
 * starts a cinematic before its timed pulses, finisher and closing buffs.
 */
package com.evbenia.mod.skill;

import com.evbenia.mod.rpg.ClassType;
import com.evbenia.mod.rpg.PlayerRpgData;
import com.evbenia.mod.util.Combat;
import com.evbenia.mod.util.Fx;
import com.evbenia.mod.util.Scheduler;
import com.evbenia.mod.util.Snd;
import com.evbenia.mod.util.Terrain;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

/**
 * Kỹ năng hệ Thép.
 *   0: phóng 3 kiếm theo hình quạt
 *   1: khiên (absorption + kháng), đánh quanh người
 *   2: lao tới + chém
 *   3: tuyệt kỹ
 */
final class SteelSkills {
    private static final int C = ClassType.STEEL.color, C2 = ClassType.STEEL.color2;
    private SteelSkills() {}

    /**
     * Slot s maps 0, 1 and 2 to the fixed skills, and any other value, negatives included, falls
     * through to the ultimate, the only skill that needs d.
     */
    static void cast(ServerPlayer p, PlayerRpgData d, int s, double pw) {
        switch (s) {
            case 0 -> bladeVolley(p, pw);
            case 1 -> bladeGuard(p, pw);
            case 2 -> forgedCharge(p, pw);
            default -> ultimate(p, d, pw);
        }
    }

    private static void bladeVolley(ServerPlayer p, double pw) {
        ServerLevel w = p.serverLevel();
        // The origin sits 0.4 below eye level and is captured once, so all three blades leave from
        // where the caster stood at cast time, even if the caster moves before the later ones
        // fire.
        Vec3 o = p.getEyePosition().add(0, -0.4, 0);
        Vec3 dir = SkillUtil.flatLook(p);
        Snd.sk(w, p.position(), "steel", 1, 1.1f, 8);
        for (int i = -1; i <= 1; i++) {
            // xoay hướng nhìn ±16 độ quanh trục đứng
            double ang = Math.toRadians(i * 16);
            // This is a 2D rotation of the flat look vector in the x–z plane; i = -1, 0 and 1 fan
            // the blades at -16, 0 and +16 degrees.
            Vec3 dd = new Vec3(dir.x * Math.cos(ang) - dir.z * Math.sin(ang), 0,
                    dir.x * Math.sin(ang) + dir.z * Math.cos(ang));
            // Blades launch at delays 0, 2 and 4. Each is clipped to the ray end within 16 and
            // hits every target on a 1.2-wide line of that clipped length for 8 × pw.
            Scheduler.later((i + 1) * 2, () -> {
                if (!p.isAlive()) return;
                Vec3 end = SkillUtil.rayEnd(p, o, dd, 16);
                Fx.vfx(w, o, 9, (float) end.x, (float) end.y, (float) end.z, C);
                Fx.vfx(w, o, 7, (float) end.x, (float) end.y, (float) end.z, C2);
                Fx.vfx(w, end, 17, 1.8f, p.getYRot(), 0, C2);
                Fx.vfx(w, end, 5, 1.8f, 30, 0, C2);
                double len = end.subtract(o).length();
                SkillUtil.hitAll(p, Combat.line(p, o, dd, len, 1.2), (float) (8 * pw), 0.4, 0.2, C);
            });
        }
    }

    private static void bladeGuard(ServerPlayer p, double pw) {
        ServerLevel w = p.serverLevel();
        // Raises absorption to at least 6 without lowering a larger amount the caster already has.
        p.setAbsorptionAmount(Math.max(p.getAbsorptionAmount(), 6));
        SkillUtil.selfEffect(p, MobEffects.DAMAGE_RESISTANCE, 170, 0);
        Snd.sk(w, p.position(), "steel", 2, 1.2f, 14);
        for (int i = 0; i < 8; i++)
            Scheduler.later(i * 20, () -> {
                if (!p.isAlive()) return;
                Fx.vfx(w, p.position(), 21, 3.2f, 24, 10, C);
            });
        // Sixteen pulses at delays 4, 14, …, 154 hit everything within 3.6 of the caster's current
        // position; the clang plays only when hitAll reports at least one target.
        for (int i = 0; i < 16; i++)
            Scheduler.later(4 + i * 10, () -> {
                if (!p.isAlive()) return;
                int n = SkillUtil.hitAll(p, Combat.around(p, p.position(), 3.6), (float) (4 * pw), 0.7, 0.25, C);
                if (n > 0) Snd.play(w, p.position(), "block_clang", 0.5f, 1.3f);
            });
    }

    private static void forgedCharge(ServerPlayer p, double pw) {
        ServerLevel w = p.serverLevel();
        Vec3 dir = SkillUtil.flatLook(p);
        Vec3 from = p.position();
        Combat.dash(p, dir, 1.7, 0.04);
        SkillUtil.selfEffect(p, MobEffects.DIG_SPEED, 200, 1);
        Snd.sk(w, from, "steel", 3, 1.2f, 8);
        // Both trails run 9 along the cast direction from the starting point, whatever distance
        // the dash actually covers.
        Fx.vfx(w, from.add(0, 0.5, 0), 7, (float) (from.x + dir.x * 9), (float) (from.y + 0.5),
                (float) (from.z + dir.z * 9), C2);
        Fx.vfx(w, from.add(0, 1.2, 0), 7, (float) (from.x + dir.x * 9), (float) (from.y + 1.2),
                (float) (from.z + dir.z * 9), C);
        // Hits land at delays 1, 3, 5 and 7, each centred 1.2 ahead of the caster's live position
        // so they follow the dash; only the fourth (k == 3) adds the slash and burst.
        for (int i = 0; i < 4; i++) {
            final int k = i;
            Scheduler.later(1 + i * 2, () -> {
                if (!p.isAlive()) return;
                Fx.vfx(w, p.position().add(0, 0.8, 0), 5, 1.6f, 22, 0, C2);
                SkillUtil.hitAll(p, Combat.around(p, p.position().add(dir.scale(1.2)), 2.6),
                        (float) (6 * pw), 0.9, 0.3, C);
                if (k == 3) {
                    SkillUtil.slash(p, 0, 0, 5.6f, C2);
                    Fx.vfx(w, p.position(), 1, 5, 10, 0.5f, C);
                }
            });
        }
    }

    /* ---- ULT ---- */
    private static void ultimate(ServerPlayer p, PlayerRpgData d, double pw) {
        // The finale below is scheduled at a literal 100 that matches L, so the two must change
        // together.
        int L = 100; SkillUtil.lock(p, d, L); Fx.cinematic(p, ClassType.STEEL, L);
        Fx.vfx(p.serverLevel(), p.position(), 25, 14, 90, ClassType.STEEL.ordinal(), ClassType.STEEL.color2);
        // c is fixed at cast time, so every pulse, the finisher and the effects centre on the
        // starting spot even if the caster moves.
        ServerLevel w = p.serverLevel(); Vec3 c = p.position();
        Snd.ult(w, c, "steel", 1, 1.6f);
        Scheduler.later(14, () -> Snd.ult(w, c, "steel", 2, 1.8f));
        Scheduler.later(44, () -> Snd.ult(w, c, "steel", 3, 1.6f));
        Fx.vfx(w, c, 6, 4.5f, 50, 4, C);
        Fx.screen(p, 3, 0.7f, 80, C2);
        Scheduler.later(14, () -> {
            if (!p.isAlive()) return;
            Fx.vfx(w, c, 21, 5, 56, 22, C);
            Fx.vfx(w, c, 21, 8, 52, 16, C2);
        });
        Scheduler.later(30, () -> {
            if (!p.isAlive()) return;
            Fx.vfx(w, c, 19, 13, 72, 80, C);
            Fx.screenNear(w, c, 40, 0, 0.4f, 40, 0);
        });
        /* f44-79: 8 nhịp sát thương quanh tâm */
        for (int i = 0; i < 8; i++)
            Scheduler.later(44 + i * 5, () -> {
                if (!p.isAlive()) return;
                SkillUtil.hitAll(p, Combat.around(p, c, 13), (float) (4.5 * pw), 0.3, 0.4, C);
                Fx.screenNear(w, c, 40, 0, 0.35f, 5, 0);
            });
        /* f70: đòn kết */
        Scheduler.later(70, () -> {
            if (!p.isAlive()) return;
            Fx.screenNear(w, c, 40, 1, 1.0f, 8, C);
            Fx.screenNear(w, c, 40, 2, 0.9f, 24, 0xFFFFFF);
            Fx.screenNear(w, c, 40, 0, 1.5f, 28, 0);
            Fx.vfx(w, c, 21, 11, 30, 30, C2);
            Fx.vfx(w, c, 2, 4, 24, 50, C2);
            Fx.vfx(w, c, 1, 17, 26, 3, C);
            Fx.vfx(w, c, 5, 10, 220, 0, C2);
            Terrain.impact(w, c, 8, 2, 1.6, 10, 16, C);
            Snd.ult(w, c, "steel", 4, 2.0f);
            SkillUtil.hitAll(p, Combat.around(p, c, 14), (float) (28 * pw), 1.5, 1.0, C);
            // Adds 8 on top of any existing absorption, unlike bladeGuard, which only raises it to
            // a floor of 6.
            p.setAbsorptionAmount(p.getAbsorptionAmount() + 8);
        });
        /* finale: buff bản thân */
        Scheduler.later(100, () -> {
            if (!p.isAlive()) return;
            SkillUtil.selfEffect(p, MobEffects.DIG_SPEED, 400, 2);
            SkillUtil.selfEffect(p, MobEffects.DAMAGE_BOOST, 400, 1);
        });
    }
}
