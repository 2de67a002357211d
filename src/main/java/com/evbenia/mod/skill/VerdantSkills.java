/*
 * Runs the four skills of the Verdant class, with cast choosing one by slot number. Each skill
 * fixes the caster's position, and sometimes the flat look direction, at cast time. It then stages
 * hits, status effects, heals and visuals through Scheduler.later delays. Every delayed step that
 * touches the world first checks that the caster is still alive and does nothing otherwise. The
 * ultimate also locks the caster and plays a cinematic for the same 100-unit span as its last
 * step.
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

/** 초목의 검사 기술 — 가시 채찍 / 회복의 만개 / 구속의 손길 / 만개의 신: 거대한 식물의 신. */
final class VerdantSkills {
    /**
     * C is used as the primary colour and C2 as the accent colour, and most visuals alternate
     * between the two.
     */
    private static final int C = ClassType.VERDANT.color, C2 = ClassType.VERDANT.color2;

    private VerdantSkills() {}

    /**
     * Slots 0, 1 and 2 pick the three normal skills, and any other value, negative ones included,
     * runs the ultimate; pw multiplies damage and part of the healing.
     */
    static void cast(ServerPlayer p, PlayerRpgData d, int slot, double pw) {
        switch (slot) {
            case 0 -> thornLash(p, pw);
            case 1 -> bloom(p, pw);
            case 2 -> rootingGrasp(p, pw);
            default -> ultimate(p, d, pw);
        }
    }

    /** 1스킬 — 가시 채찍: 전방으로 뻗어나가는 가시 채찍 띠. */
    private static void thornLash(ServerPlayer p, double pw) {
        ServerLevel level = p.serverLevel();
        Vec3 dir = SkillUtil.flatLook(p);
        Vec3 start = p.position();
        // The set is shared by all six delayed steps, so an entity that several segments overlap
        // is damaged, slowed and heals the caster only once per cast.
        Set<LivingEntity> hit = new HashSet<>();
        Snd.sk(level, start, "verdant", 1, 1.1f, 6); // 채찍
        SkillUtil.slash(p, 0f, 10f, 4.8f, C);
        for (int i = 0; i < 6; i++) {
            int idx = i;
            // The six steps run at delays 1, 3, 5, 7, 9 and 11, and idx is an effectively final
            // copy of i for the lambda.
            Scheduler.later(1 + i * 2, () -> {
                if (!p.isAlive()) return;
                // The visual for step idx sits 2.0 + idx*1.9 blocks ahead, from 2.0 at step 0 to
                // 11.5 at step 5, while its hit line starts idx*1.9 blocks ahead.
                Vec3 at = start.add(dir.scale(2.0 + idx * 1.9));
                Fx.vfx(level, at, 18, 1.7f, 22, 2.8f, idx % 2 == 0 ? C : C2);
                for (LivingEntity t : Combat.line(p, start.add(dir.scale(idx * 1.9)), dir, 2.6, 1.5))
                    if (hit.add(t)) {
                        // Each newly hit target takes 10*pw, so pw 1.5 deals 15.
                        SkillUtil.hitAll(p, List.of(t), (float) (10 * pw), 0.2, 0.35, C);
                        SkillUtil.effect(t, MobEffects.MOVEMENT_SLOWDOWN, 60, 2);
                        // The caster heals 1 for each new target, so hitting three enemies
                        // restores 3.
                        p.heal(1);
                    }
            });
        }
    }

    /** 2스킬 — 회복의 만개: 아군 회복+재생+흡수, 적 약화. */
    private static void bloom(ServerPlayer p, double pw) {
        ServerLevel level = p.serverLevel();
        Vec3 pos = p.position();
        // The heal amount is 6 + 3*pw, so pw 2 heals 12.
        SkillUtil.healPlayers(p, pos, 8, (float) (6 + 3 * pw));
        for (ServerPlayer o : level.players())
            if (o.position().distanceToSqr(pos) <= 64) {
                SkillUtil.selfEffect(o, MobEffects.REGENERATION, 120, 1);
                // Math.max raises absorption to at least 4 but never stacks or lowers a larger
                // existing amount.
                o.setAbsorptionAmount(Math.max(o.getAbsorptionAmount(), 4f));
            }
        for (LivingEntity t : Combat.around(p, pos, 5))
            SkillUtil.effect(t, MobEffects.WEAKNESS, 80, 0);
        Snd.sk(level, pos, "verdant", 2, 1.2f, 6);
        Fx.vfx(level, pos, 18, 4.5f, 28, 3.6f, C);
        Fx.vfx(level, pos, 6, 5.0f, 26, 3.0f, C2);
        Fx.vfx(level, pos, 2, 1.2f, 22, 8, C2);
        Fx.vfx(level, pos.add(0,1,0), 5, 4.0f, 70, 0, C2); // 꽃비
    }

    /** 3스킬 — 구속의 손길: 적을 끌어당기는 식물 손 + 감속/약화 장판. */
    private static void rootingGrasp(ServerPlayer p, double pw) {
        ServerLevel level = p.serverLevel();
        // The centre is fixed 3.5 blocks ahead on the flat look at cast, so later pulses do not
        // follow the caster.
        Vec3 c = p.position().add(SkillUtil.flatLook(p).scale(3.5));
        Snd.sk(level, c, "verdant", 3, 1.2f, 8);
        Fx.vfx(level, c, 18, 7.0f, 40, 4.2f, C);
        Fx.vfx(level, c, 1, 7.5f, 14, 0.8f, C2);
        Fx.screen(p, 0, 0.5f, 8, 0);
        for (int i = 0; i < 4; i++) {
            int k = i;
            // Four pulses run at delays 0, 5, 10 and 15, and each one re-applies pull, slow and
            // weakness to everything within 7.5.
            Scheduler.later(i * 5, () -> {
                if (!p.isAlive()) return;
                for (LivingEntity t : Combat.around(p, c, 7.5)) {
                    SkillUtil.pull(t, c, 0.7, 0.05);
                    SkillUtil.effect(t, MobEffects.MOVEMENT_SLOWDOWN, 50, 6);
                    SkillUtil.effect(t, MobEffects.WEAKNESS, 60, 0);
                    // Only pulses 1 and 3 deal damage, so a target inside for all four takes 2 ×
                    // 5*pw, for example 10 at pw 1.
                    if (k % 2 == 1)
                        SkillUtil.hitAll(p, List.of(t), (float) (5 * pw), 0, 0, C);
                }
            });
        }
    }

    /** 궁극기 — 만개의 신: 거대한 식물의 신. 거대 가시 채찍 + 식물 손 + 대지 붕괴. */
    private static void ultimate(ServerPlayer p, PlayerRpgData d, double pw) {
        // The lock and the cinematic both last total, which matches the final buff step scheduled
        // at 100.
        final int total = 100;
        SkillUtil.lock(p, d, total);
        Fx.cinematic(p, ClassType.VERDANT, total);
        Fx.vfx(p.serverLevel(), p.position(), 25, 15, 90, ClassType.VERDANT.ordinal(), ClassType.VERDANT.color2);

        ServerLevel level = p.serverLevel();
        Vec3 c = p.position();
        Snd.ult(level, c, "verdant", 1, 1.6f);
        // These sound cues match the stages at 32 and 50 but have no alive check, so they play
        // even if the caster has died.
        Scheduler.later(32, () -> Snd.ult(level, c, "verdant", 2, 1.8f));
        Scheduler.later(50, () -> Snd.ult(level, c, "verdant", 3, 1.6f));
        Fx.vfx(level, c, 6, 4.0f, 60, 5.0f, C2);
        // 식물의 신 소환 (거대한 식물 그물)
        Scheduler.later(18, () -> {
            if (!p.isAlive()) return;
            Fx.vfx(level, c, 18, 12.0f, 60, 6.0f, C);
            Fx.screenNear(level, c, 40, 0, 0.6f, 20, 0);
            // The net at delay 18 slows and pulls everything within 13, so most enemies are still
            // inside the radius-15 blast at 70.
            for (LivingEntity t : Combat.around(p, c, 13)) {
                SkillUtil.effect(t, MobEffects.MOVEMENT_SLOWDOWN, 120, 5);
                SkillUtil.pull(t, c, 0.6, 0.1);
            }
        });
        // 거대한 가시 채찍
        Scheduler.later(32, () -> {
            if (!p.isAlive()) return;
            Fx.vfx(level, c, 23, 1.5f, 70, 0, C);
            Fx.vfx(level, c, 1, 9, 20, 2, C2);
            Terrain.impact(level, c, 4.5, 2, 1.6, 0, 0, C);
            Fx.screenNear(level, c, 40, 0, 0.9f, 24, 0);
        });
        // 대지의 붕괴
        Scheduler.later(50, () -> {
            if (!p.isAlive()) return;
            Fx.vfx(level, c, 13, 15.0f, 50, 0, C2);
            p.heal(6f);
        });
        // 만개의 폭발
        Scheduler.later(70, () -> {
            if (!p.isAlive()) return;
            Fx.screenNear(level, c, 40, 1, 1.0f, 8, C);
            Fx.screenNear(level, c, 40, 2, 1.0f, 28, 0xFFFFFF);
            Fx.screenNear(level, c, 40, 0, 1.4f, 28, 0);
            Fx.vfx(level, c, 2, 5, 24, 60, C2);
            Fx.vfx(level, c, 1, 17, 26, 3, C);
            Fx.vfx(level, c, 5, 11.0f, 220, 0, C2);
            Terrain.impact(level, c, 10, 3, 1.8, 8, 16, C);
            Snd.ult(level, c, "verdant", 4, 2.2f);
            // The main blast deals 42*pw to everything within 15 of the cast point, for example
            // 50.4 at pw 1.2.
            SkillUtil.hitAll(p, Combat.around(p, c, 15), (float) (42 * pw), 1.4,0.9, C);
            SkillUtil.healPlayers(p, c, 16, 20);
            // Unlike bloom, this adds 10 on top of any existing absorption.
            p.setAbsorptionAmount(p.getAbsorptionAmount() + 10);
        });
        // The self-buffs arrive at delay 100, when the lock of length total ends.
        Scheduler.later(100, () -> {
            if (!p.isAlive()) return;
            SkillUtil.selfEffect(p, MobEffects.REGENERATION, 240, 2);
            SkillUtil.selfEffect(p, MobEffects.DAMAGE_BOOST, 300, 0);
        });
    }
}
