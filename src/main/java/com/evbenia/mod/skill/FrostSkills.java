/*
 * Runs the frost class's four skills: cast picks one by slot, and each skill plays its immediate
 * effects, then queues later stages with Scheduler.later. Every queued stage first checks that the
 * caster is alive, so a caster who dies mid-skill cancels the stages still pending, while earlier
 * ones stay applied. Most stages reuse positions and directions captured at cast time, so they
 * land where the skill was aimed rather than following the caster. The freeze helper is used by
 * all four skills to push targets past the freeze threshold.
 */
package com.evbenia.mod.skill;

import com.evbenia.mod.rpg.ClassType;
import com.evbenia.mod.rpg.PlayerRpgData;
import com.evbenia.mod.util.Combat;
import com.evbenia.mod.util.Fx;
import com.evbenia.mod.util.Scheduler;
import com.evbenia.mod.util.Snd;
import com.evbenia.mod.util.Terrain;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Frost-mage kit. */
final class FrostSkills {

    private static final int C = ClassType.FROST.color;
    private static final int C2 = ClassType.FROST.color2;

    private FrostSkills() {
    }

    /**
     * Slots 0 to 2 map to the three basic skills, and any other value, negative ones included,
     * falls through to the ultimate.
     */
    static void cast(ServerPlayer p, PlayerRpgData d, int slot, double pw) {
        switch (slot) {
            case 0 -> frostSlash(p, pw);
            case 1 -> iceCage(p, pw);
            case 2 -> avalanche(p, pw);
            default -> ultimate(p, d, pw);
        }
    }

    /**
     * Sets the frozen counter above the entity's freeze threshold by extraTicks, so it counts as
     * fully frozen until the counter drains back below the threshold. It replaces the current
     * value rather than adding to it, so repeated calls do not stack.
     */
    private static void freeze(LivingEntity e, int extraTicks) {
        e.setTicksFrozen(e.getTicksRequiredToFreeze() + extraTicks);
    }

    /* Frost Slash: three ice shockwaves 9 blocks out, themed colors, slows + freezes. */
    private static void frostSlash(ServerPlayer p, double pw) {
        ServerLevel level = p.serverLevel();
        Vec3 dir = SkillUtil.flatLook(p);
        Vec3 start = p.position().add(0, 1.2, 0);
        // Shared by all three waves, so a target caught by several waves is damaged, slowed and
        // frozen only once per cast.
        Set<LivingEntity> hit = new HashSet<>();
        Snd.sk(level, p.position(), "frost", 1, 1.2f, 6);
        for (int wave = 0; wave < 3; wave++) {
            final int w = wave;
            // Waves are queued with delays 0, 3 and 6.
            Scheduler.later(w * 3, () -> {
                if (!p.isAlive()) return;
                for (int k = -2; k <= 2; k++) {
                    // Five rays per wave, spaced 13 degrees apart; odd waves shift by 6.5 degrees
                    // so they fill the gaps. For example, k = -2 gives -26 degrees on wave 0 and
                    // -19.5 degrees on wave 1.
                    double ang = Math.toRadians(k * 13 + (w % 2 == 0 ? 0 : 6.5));
                    // Rotates the flat look direction about the vertical axis by ang, keeping y at
                    // zero.
                    Vec3 step = new Vec3(dir.x * Math.cos(ang) - dir.z * Math.sin(ang), 0, dir.x * Math.sin(ang) + dir.z * Math.cos(ang));
                    // The centre ray reaches farthest: k = 0 gives 9 + 2 * 1.2 = 11.4, k = ±1
                    // gives 10.2 and k = ±2 gives 9.
                    Vec3 end = start.add(step.scale(9 + (2 - Math.abs(k)) * 1.2));
                    // Java keeps the sign in %, so -1 % 2 is -1: k = -2, 0 and 2 use C, and k = -1
                    // and 1 use C2.
                    Fx.vfx(level, start, 7, (float) end.x, (float) end.y - 0.3f, (float) end.z, k % 2 == 0 ? C : C2);
                    if (w == 2) Fx.vfx(level, end.add(0, -1.2, 0), 12, 1.3f, 6f, 0, C2);
                }
                Fx.vfx(level, start.add(dir.scale(1.2)), 5, 1.4f, 20f, 2f, C2);
                // The cone is queried again on every wave from the caster's current position, so
                // the later waves can catch targets that moved into range.
                for (LivingEntity t : Combat.cone(p, 10, 70)) {
                    if (hit.add(t)) {
                        SkillUtil.hitAll(p, List.of(t), (float) (10 * pw), 0.3, 0.15, C);
                        SkillUtil.effect(t, MobEffects.MOVEMENT_SLOWDOWN, 60, 2);
                        freeze(t, 60);
                    }
                }
            });
        }
    }

    /* Ice Cage: slow + freeze a target in front, then burst the cage. */
    private static void iceCage(ServerPlayer p, double pw) {
        ServerLevel level = p.serverLevel();
        LivingEntity t = SkillUtil.nearestInFront(p, 13, 55);
        // With no target in front, the skill only shows the cage 5 blocks ahead and returns, with
        // no damage and no follow-up stage.
        if (t == null) {
            // no target: show the cage effect in front of the caster
            Vec3 pos = p.position().add(SkillUtil.flatLook(p).scale(5));
            Fx.vfx(level, pos, 12, 2.6f, 10f, 0, C);
            Fx.vfx(level, pos, 1, 4f, 12f, 0, C);
            Snd.sk(level, pos, "frost", 2, 0.9f);
            return;
        }
        SkillUtil.effect(t, MobEffects.MOVEMENT_SLOWDOWN, 70, 10);
        freeze(t, 100);
        // Captured now, so the burst after the delay of 30 lands where the target stood at cast,
        // even if it has moved since.
        Vec3 pos = t.position();
        Fx.vfx(level, pos, 12, 2.6f, 12f, 0, C);
        Fx.vfx(level, pos, 1, 4.5f, 12f, 0, C2);
        Snd.sk(level, pos, "frost", 2, 1.2f);
        Scheduler.later(30, () -> {
            if (!p.isAlive()) return;
            Fx.vfx(level, pos.add(0, 1, 0), 5, 3.5f, 120f, 2f, C2);
            Fx.vfx(level, pos, 1, 6f, 14f, 1.5f, C);
            Fx.screenNear(level, pos, 20, 0, 0.6f, 8, 0);
            Snd.skHit(level, pos, "frost", 2, 1.3f);
            // The caged target takes the larger hit only if it is still alive.
            if (t.isAlive()) SkillUtil.hitAll(p, List.of(t), (float) (12 * pw), 0.3, 0.5, C2);
            for (LivingEntity e : Combat.around(p, pos, 3.2)) {
                // Skipping the caged target keeps it from also taking the 6 * pw splash on top of
                // the 12 * pw hit.
                if (e != t) SkillUtil.hitAll(p, List.of(e), (float) (6 * pw), 0.8, 0.4, C);
            }
        });
    }

    /* Avalanche: pulls foes into a pile ahead, then shatters it. */
    private static void avalanche(ServerPlayer p, double pw) {
        ServerLevel level = p.serverLevel();
        Vec3 dir = SkillUtil.flatLook(p);
        Vec3 start = p.position();
        Set<LivingEntity> hit = new HashSet<>();
        Snd.sk(level, start, "frost", 3, 1.3f, 34);
        // a heavy gathered mass first
        Vec3 center = start.add(dir.scale(5.5));
        Fx.vfx(level, center, 29, 3.4f, 40f, 9f, C);
        Fx.vfx(level, center, 32, 4.2f, 40f, 6f, C2);
        for (int i = 0; i < 10; i++) {
            final int idx = i;
            // Ten pulses at delays 4, 7, and so on up to 31, each sampling a point further along
            // dir, from 0 to 5.4 blocks past the centre.
            Scheduler.later(4 + i * 3, () -> {
                if (!p.isAlive()) return;
                Vec3 pos = center.add(dir.scale(idx * 0.6));
                for (LivingEntity e : Combat.around(p, pos, 4.0)) {
                    // Pulls 12% of the horizontal offset toward the centre each pulse; for
                    // example, an entity 3 blocks past the centre along x gets -0.36 added to its
                    // x velocity.
                    Vec3 pull = center.subtract(e.position()).multiply(0.12, 0, 0.12); // gathers them into the pile
                    e.setDeltaMovement(e.getDeltaMovement().add(pull.x, 0.08, pull.z));
                    // Marks the entity so the changed velocity is sent to clients.
                    e.hurtMarked = true;
                    // Only pulses 0, 3, 6 and 9 deal damage, slow and freeze; the rest only pull.
                    if (idx % 3 == 0) {
                        SkillUtil.hitAll(p, List.of(e), (float) (4.5 * pw), 0.0, 0.1, C);
                        SkillUtil.effect(e, MobEffects.MOVEMENT_SLOWDOWN, 50, 3);
                        freeze(e, 60);
                    }
                }
                if (idx % 4 == 0) Snd.play(level, pos, "ice_shatter", 0.6f, 0.9f);
            });
        }
        // Runs after the last pulse (delay 31), hitting whatever the pulls gathered within 4.5 of
        // the centre.
        Scheduler.later(36, () -> {
            if (!p.isAlive()) return;
            // shatter the pile
            Fx.vfx(level, center, 12, 3.5f, 10f, 0, C);
            Fx.vfx(level, center.add(0, 1, 0), 5, 3f, 80f, 2f, C2);
            SkillUtil.hitAll(p, Combat.around(p, center, 4.5), (float) (8 * pw), 0.5, 0.6, C2);
        });
    }

    /* ULT: locks the caster, freezes everything around, a final blast, then resistance + strength. */
    private static void ultimate(ServerPlayer p, PlayerRpgData d, double pw) {
        // The lock, the cinematic and the final buff stage all use this same length, so changing
        // it means moving the scheduled delays below to match.
        final int total = 95;
        SkillUtil.lock(p, d, total);
        Fx.cinematic(p, ClassType.FROST, total);
        ServerLevel level = p.serverLevel();
        // Every stage is centred on this cast position, even if the caster moves.
        Vec3 c = p.position();
        Snd.ult(level, c, "frost", 1, 1.6f);

        Fx.vfx(level, c, 25, 15f, 90f, ClassType.FROST.ordinal(), C2);
        Fx.vfx(level, c, 32, 14f, 80f, 14f, C);
        Scheduler.later(20, () -> {
            if (!p.isAlive()) return;
            Fx.vfx(level, c, 5, 14f, 260f, 2f, C2);
            Fx.vfx(level, c, 12, 10f, 24f, 0, C);
            Snd.ult(level, c, "frost", 2, 1.8f);
            Fx.screenNear(level, c, 30, 3, 0.9f, 60, C);
            // Everyone within 16 of the centre is slowed and frozen for 300 past the threshold
            // before the blast at 64 lands.
            for (LivingEntity e : Combat.around(p, c, 16)) {
                SkillUtil.effect(e, MobEffects.MOVEMENT_SLOWDOWN, 120, 10);
                freeze(e, 300);
            }
        });
        Scheduler.later(45, () -> {
            if (!p.isAlive()) return;
            Fx.vfx(level, c, 12, 5f, 14f, 0, C2);
            Fx.vfx(level, c, 32, 9f, 30f, 10f, C2);
            Snd.ult(level, c, "frost", 3, 1.6f);
        });
        // final blast
        Scheduler.later(64, () -> {
            if (!p.isAlive()) return;
            Fx.screenNear(level, c, 60, 1, 1f, 8, C);
            Fx.screenNear(level, c, 60, 2, 1f, 30, 0xFFFFFF);
            Fx.screenNear(level, c, 60, 0, 1.5f, 28, 0);
            Fx.vfx(level, c, 5, 16f, 300f, 2f, C);
            Fx.vfx(level, c, 2, 3f, 20f, 45f, C2);
            Terrain.impact(level, c, 13, 3, 1.6, 10, 19, C);
            for (int i = 0; i < 4; i++) {
            }
            Snd.ult(level, c, "frost", 4, 2.2f);
            SkillUtil.hitAll(p, Combat.around(p, c, 16), (float) (40 * pw), 0.8, 1.0, C2);
            // Adds 10 to the caster's current absorption, so it stacks with any absorption already
            // held.
            p.setAbsorptionAmount(p.getAbsorptionAmount() + 10f);
        });
        Scheduler.later(95, () -> {
            if (!p.isAlive()) return;
            SkillUtil.selfEffect(p, MobEffects.DAMAGE_RESISTANCE, 200, 1);
            SkillUtil.selfEffect(p, MobEffects.DAMAGE_BOOST, 200, 1);
        });
    }
}
