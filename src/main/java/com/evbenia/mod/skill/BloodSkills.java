/*
 * Implements the four blood skills. cast sends slots 0 to 2 to the slash, pact and scythe, and any
 * other slot to the ultimate. Most skills turn the number of enemies damaged into healing: hitAll,
 * or counting Combat.hit successes, gives how many were struck, and the caller heals a fixed
 * amount per target. Delayed stages run as Scheduler callbacks that stop once the caster is dead.
 * The pact and the ultimate's opening act at once. Damage scales linearly with pw.
 */
package com.evbenia.mod.skill;

import com.evbenia.mod.rpg.ClassType;
import com.evbenia.mod.rpg.PlayerRpgData;
import com.evbenia.mod.util.Combat;
import com.evbenia.mod.util.Fx;
import com.evbenia.mod.util.Scheduler;
import com.evbenia.mod.util.Snd;
import com.evbenia.mod.util.Terrain;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** The crimson arsenal: reckless melee, self-sustain through the crowd, and a blood frenzy. */
final class BloodSkills {

    private static final int C = ClassType.BLOOD.color;
    private static final int C2 = ClassType.BLOOD.color2;

    private BloodSkills() {}

    /**
     * As in AstralSkills, any slot outside 0 to 2 reaches the ultimate, which is the only skill
     * using d.
     */
    static void cast(ServerPlayer p, PlayerRpgData d, int slot, double pw) {
        switch (slot) {
            case 0 -> bloodySlash(p, pw);
            case 1 -> bloodPact(p, pw);
            case 2 -> whirlingScythe(p, pw);
            default -> ultimate(p, d, pw);
        }
    }

    // ---- bloody slash: lunge into a wide three-hit cleave, healing per struck enemy -------------
    private static void bloodySlash(ServerPlayer p, double pw) {
        ServerLevel l = p.serverLevel();
        Vec3 dir = SkillUtil.flatLook(p);
        // The dash happens first. Each delayed swing then measures its cone from wherever the
        // caster is at that moment.
        Combat.dash(p, dir, 1.1, 0.06);
        Snd.sk(l, p.position(), "blood", 1, 1.2f, 5);
        Fx.vfx(l, p.position().add(0, 0.3, 0), 7, (float) (p.getX() + dir.x * 5),
                (float) (p.getY() + 0.3), (float) (p.getZ() + dir.z * 5), C);
        // Swings land at 2, 5 and 8. k shifts the first slash angle through -18, 0, 18 and the
        // second through -35, 0, 35, and grows the drawn radius through 5.4, 5.7, 6.0; the middle
        // swing uses C2. The damage cone stays at 5.4 and 80.
        for (int i = 0; i < 3; i++) {
            final int k = i;
            Scheduler.later(2 + i * 3, () -> {
                if (!p.isAlive()) return;
                SkillUtil.slash(p, (k - 1) * 18f, -35f + k * 35f, 5.4f + k * 0.3f, k == 1 ? C2 : C);
                int n = SkillUtil.hitAll(p, Combat.cone(p, 5.4, 80), (float) (6.5 * pw),
                        0.5, 0.15, C);
                if (n > 0) {
                    // Heals 1.5 per target struck in this swing, e.g. 3 targets heal 4.5.
                    p.heal(1.5f * n); // blood for blood
                    Fx.vfx(l, p.position().add(0, 1, 0), 5, 1.5f, 20f, 0f, C2);
                }
            });
        }
    }

    // ---- blood pact: a drinking wave — heal yourself, weaken the struck and empower yourself ---
    private static void bloodPact(ServerPlayer p, double pw) {
        ServerLevel l = p.serverLevel();
        Vec3 c = p.position();
        Snd.sk(l, c, "blood", 2, 1.3f, 6);
        Fx.vfx(l, c, 6, 6.5f, 22f, 2.5f, C);
        Fx.vfx(l, c, 1, 6.5f, 14f, 0.4f, C2);
        // Drinks from every enemy struck.
        List<LivingEntity> struck = Combat.around(p, c, 7.0);
        float drunk = 0;
        for (LivingEntity e : struck) {
            if (Combat.hit(p, e, (float) (8.0 * pw))) {
                drunk += 2.5f;
                Vec3 from = SkillUtil.chest(e), to = SkillUtil.chest(p);
                Fx.vfx(l, from, 9, (float) to.x, (float) to.y, (float) to.z, C);
                Fx.vfx(l, from, 10, 1f, 0, 0, C2);
                SkillUtil.effect(e, MobEffects.WEAKNESS, 100, 0);
            }
        }
        // Heals 2 plus 2.5 per enemy struck, capped at 14.
        p.heal(Math.min(14f, drunk + 2f));
        // The buffs apply regardless of how many were struck.
        SkillUtil.selfEffect(p, MobEffects.DAMAGE_BOOST, 160, 1);
        SkillUtil.selfEffect(p, MobEffects.MOVEMENT_SPEED, 160, 0);
    }

    // ---- whirling scythe: five spin pulses, each healing per enemy struck -----------------------
    private static void whirlingScythe(ServerPlayer p, double pw) {
        ServerLevel l = p.serverLevel();
        Snd.sk(l, p.position(), "blood", 3, 1.3f, 22);
        Fx.vfx(l, p.position(), 24, 4.6f, 30f, 4f, C);
        Fx.vfx(l, p.position().add(0, 0.3, 0), 24, 3.4f, 24f, 3f, C2);
        // Five pulses fire at 2, 7, 12, 17 and 22.
        for (int i = 0; i < 5; i++) {
            Scheduler.later(2 + i * 5, () -> {
                if (!p.isAlive()) return;
                // The center is re-read on each pulse, so the spin travels with the caster.
                Vec3 c = p.position();
                Snd.play(l, c, "blood_slash", 0.8f, 0.9f);
                int n = SkillUtil.hitAll(p, Combat.around(p, c, 5.2), (float) (6.0 * pw),
                        0.8, 0.3, C);
                // Heals 1 per target struck by this pulse.
                if (n > 0) p.heal(1.0f * n);
                // Spin arc at the caster's facing.
                Fx.vfx(l, c.add(0, 1, 0), 0, (p.getYRot()) + 0, 0,
                        4.8f, C2);
            });
        }
    }

    // ---- blood frenzy: transformation — enrage, lifesteal for the whole duration ----------------
    private static void ultimate(ServerPlayer p, PlayerRpgData d, double pw) {
        // total feeds the lock and the cinematic, and matches the aftermath delay of 96.
        final int total = 96;
        SkillUtil.lock(p, d, total);
        Fx.cinematic(p, ClassType.BLOOD, total);
        Fx.vfx(p.serverLevel(), p.position(), 25, 14f, 90f,
                ClassType.BLOOD.ordinal(), ClassType.BLOOD.color2);
        ServerLevel l = p.serverLevel();
        Vec3 c = p.position();
        Snd.ult(l, c, "blood", 1, 1.7f);
        // The roar that precedes the transformation.
        Scheduler.later(14, () -> Snd.ult(l, c, "blood", 2, 1.8f));
        Scheduler.later(60, () -> Snd.ult(l, c, "blood", 3, 1.6f));
        // Phase 1: the transformation.
        Fx.vfx(l, c, 15, 5.5f, 60f, 0f, C);
        Fx.vfx(l, c, 6, 5f, 50f, 5f, C);
        Fx.screen(p, 3, 0.9f, 80, C);
        // Phase 2: the frenzy — expanding cleaving rings that pull the crowd in.
        for (int i = 0; i < 5; i++) {
            final int k = i;
            // Rings fire at 14, 23, 32, 41 and 50, with hit radius 6.0 + 1.6k giving 6.0, 7.6,
            // 9.2, 10.8 and 12.4. The pull radius stays at 9, so the last two rings reach past the
            // pulled zone.
            Scheduler.later(14 + i * 9, () -> {
                if (!p.isAlive()) return;
                Fx.vfx(l, c, 24, 5f + k * 1.6f, 22f, 5f, k % 2 == 0 ? C : C2);
                SkillUtil.hitAll(p, Combat.around(p, c, 6.0 + k * 1.6), (float) (3.5 * pw),
                        -0.3, 0.1, C);
                for (LivingEntity e : Combat.around(p, c, 9.0)) {
                    SkillUtil.pull(e, c, 0.5, 0.05);
                }
            });
        }
        // Wind-up before the final slash.
        Scheduler.later(60, () -> {
            if (!p.isAlive()) return;
            Fx.vfx(l, c, 2, 1.4f, 30f, 40f, C);
            Fx.vfx(l, c, 1, 8f, 18f, 2.2f, C2);
        });
        Scheduler.later(68, () -> {
            if (!p.isAlive()) return;
            Fx.screenNear(l, c, 40, 1, 1.0f, 8, C);
            Fx.screenNear(l, c, 40, 2, 0.9f, 24, 0xFFFFFF);
            Fx.screenNear(l, c, 40, 0, 1.5f, 28, 0);
            // The final slash: two crossing arcs.
            Fx.vfx(l, c.add(0, 1, 0), 17, 12f, p.getYRot(), 0f, C2);
            Fx.vfx(l, c.add(0, 1, 0), 17, 9f, p.getYRot() + 90, 0f, C);
            Fx.vfx(l, c, 1, 17f, 26f, 3f, C);
            Fx.vfx(l, c, 5, 11f, 240f, 0f, C2);
            Fx.vfx(l, c, 24, 12f, 26f, 8f, C);
            Terrain.impact(l, c, 7.0, 2, 1.6, 8, 18.0, C);
            Snd.ult(l, c, "blood", 4, 2.2f);
            // Everything within 14 of the cast center takes 44 * pw; the returned count drives the
            // heal and the shield.
            int struck = SkillUtil.hitAll(p, Combat.around(p, c, 14.0), (float) (44.0 * pw),
                    1.5, 1.0, C);
            // Frenzy drinks: heals generously and tops up a shield.
            p.heal(8f + 3f * struck);
            // For example, 4 struck heals 20 and adds 10 absorption on top of what the caster
            // already has; with none struck it heals 8 and adds 6.
            p.setAbsorptionAmount(p.getAbsorptionAmount() + 6f + struck);
        });
        // The aftermath, when the frenzy breaks.
        Scheduler.later(96, () -> {
            if (!p.isAlive()) return;
            // This strength buff lasts longer than the 300 the astral ultimate grants, and is one
            // level higher.
            SkillUtil.selfEffect(p, MobEffects.DAMAGE_BOOST, 400, 1);
            SkillUtil.selfEffect(p, MobEffects.REGENERATION, 160, 1);
        });
    }
}
