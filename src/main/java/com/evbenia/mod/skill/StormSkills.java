/*
 * Runs the four Storm class skills, chosen by slot index in cast. Most of the work is queued
 * through Scheduler.later closures that return early if the caster has died, and damage is a base
 * amount times pw. strike is the shared single-bolt step: it picks a random target or a random
 * point within a radius and splashes damage and slowness around it. thunderstorm and the ultimate
 * call it repeatedly around a centre fixed at cast time. The ultimate adds a targeted final bolt
 * and closing buffs.
 */
package com.evbenia.mod.skill;

import com.evbenia.mod.rpg.ClassType;
import com.evbenia.mod.rpg.PlayerRpgData;
import com.evbenia.mod.util.Combat;
import com.evbenia.mod.util.Fx;
import com.evbenia.mod.util.Scheduler;
import com.evbenia.mod.util.Snd;
import com.evbenia.mod.util.Terrain;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Kỹ năng hệ Sấm.
 *   0: lướt sét (dịch chuyển + đánh dọc đường)
 *   1: sét chuỗi (tối đa 5 mục tiêu)
 *   2: bão sét (10 tia sét quanh điểm niệm)
 *   3: tuyệt kỹ
 */
final class StormSkills {
    private static final int C = ClassType.STORM.color, C2 = ClassType.STORM.color2;
    private StormSkills() {}

    /**
     * Slots 0, 1 and 2 pick the fixed skills, and any other value falls through to the ultimate.
     */
    static void cast(ServerPlayer p, PlayerRpgData d, int s, double pw) {
        switch (s) {
            case 0 -> lightningDash(p, pw);
            case 1 -> chainLightning(p, pw);
            case 2 -> thunderstorm(p, pw);
            default -> ultimate(p, d, pw);
        }
    }

    private static void lightningDash(ServerPlayer p, double pw) {
        ServerLevel w = p.serverLevel();
        Vec3 dir = SkillUtil.flatLook(p);
        Vec3 from = p.position();
        // Targets are gathered along an 8.5-long, 1.7-wide line from the start before the blink,
        // so the hit list does not depend on where the blink lands; to is read afterwards only for
        // visuals and sound.
        List<LivingEntity> path = Combat.line(p, from.add(0, 0.5, 0), dir, 8.5, 1.7);
        Combat.blink(p, from.add(dir.scale(8.5)));
        Vec3 to = p.position();
        Fx.vfx(w, from.add(0, 1, 0), 8, (float) to.x, (float) (to.y + 1), (float) to.z, C2);
        Fx.vfx(w, from.add(0, 1, 0), 7, (float) to.x, (float) (to.y + 1), (float) to.z, C);
        Fx.vfx(w, from.add(0, 1, 0), 31, 2.2f, 10, 0, C2);
        Fx.vfx(w, to.add(0, 1, 0), 31, 3.2f, 14, 0, C);
        Snd.sk(w, from, "storm", 1, 1.2f);
        Snd.skHit(w, to, "storm", 1, 1.1f);
        SkillUtil.selfEffect(p, MobEffects.MOVEMENT_SPEED, 60, 1);
        SkillUtil.hitAll(p, path, (float) (9 * pw), 0.4, 0.3, C2);
        for (LivingEntity e : path) SkillUtil.effect(e, MobEffects.MOVEMENT_SLOWDOWN, 20, 3);
    }

    private static void chainLightning(ServerPlayer p, double pw) {
        ServerLevel w = p.serverLevel();
        LivingEntity first = SkillUtil.nearestInFront(p, 16, 50);
        Vec3 hand = p.position().add(0, 1.3, 0);
        // With no target in front, only a 12-long cosmetic arc and a sound play, and nothing is
        // hit.
        if (first == null) {
            Vec3 end = hand.add(p.getLookAngle().scale(12));
            Fx.vfx(w, hand, 8, (float) end.x, (float) end.y, (float) end.z, C2);
            Snd.sk(w, hand, "storm", 2, 1.2f);
            return;
        }
        // nối chuỗi: mỗi mắt là mục tiêu gần nhất chưa bị đánh
        List<LivingEntity> chain = new ArrayList<>();
        LivingEntity cur = first;
        // Builds the whole chain up front, up to 5 links. Each link is the nearest entity within
        // 7.5 of the previous one that is not already in chain, and the loop stops early when none
        // is found; with two entities in range the list has two entries.
        for (int i = 0; i < 5 && cur != null; i++) {
            chain.add(cur);
            LivingEntity from = cur;
            cur = Combat.around(p, from.position(), 7.5).stream().filter(e -> !chain.contains(e))
                    .min(Comparator.comparingDouble(e -> e.distanceToSqr(from))).orElse(null);
        }
        // A one-element array lets the scheduled lambdas share and advance the arc's start point,
        // which begins at the hand and moves to each struck chest.
        final Vec3[] prev = {hand};
        for (int i = 0; i < chain.size(); i++) {
            final int idx = i;
            Scheduler.later(i * 3, () -> {
                LivingEntity e = chain.get(idx);
                // A dead link is skipped without updating prev, so the next arc starts from the
                // last point drawn.
                if (!p.isAlive() || !e.isAlive()) return;
                Vec3 pos = SkillUtil.chest(e);
                Fx.vfx(w, prev[0], 8, (float) pos.x, (float) pos.y, (float) pos.z, idx % 2 == 0 ? C2 : C);
                prev[0] = pos;
                if (idx == 0) Snd.sk(w, e.position(), "storm", 2, 1.2f, 8);
                Snd.play(w, e.position(), "bolt_zap", 0.7f, 1.0f + 0.06f * idx);
                // Damage drops 12% per link: link 0 deals 8 × pw, and link 4 deals 8 × 0.88⁴ ≈
                // 4.80 × pw.
                SkillUtil.hitAll(p, List.of(e), (float) (8 * pw * Math.pow(0.88, idx)), 0.2, 0.2, C2);
                SkillUtil.effect(e, MobEffects.MOVEMENT_SLOWDOWN, 30, 3);
                Fx.vfx(w, pos, 5, 1.5f, 30, 3, C2);
            });
        }
    }

    private static void thunderstorm(ServerPlayer p, double pw) {
        ServerLevel w = p.serverLevel();
        Vec3 c = p.position();
        Fx.vfx(w, c, 14, 9, 80, 16, C);
        Snd.sk(w, c, "storm", 3, 1.3f, 24);
        // Ten strikes land at delays 10, 17, …, 73 around the cast position c, with radius 9, base
        // damage 7 and splash 2.8.
        for (int t = 0; t < 10; t++)
            Scheduler.later(10 + t * 7, () -> {
                if (!p.isAlive()) return;
                strike(p, c, 9, pw, 7, 2.8);
            });
    }

    /** Một tia sét: đánh vào mục tiêu ngẫu nhiên trong bán kính, không có thì một điểm ngẫu nhiên. */
    private static void strike(ServerPlayer p, Vec3 c, double radius, double pw, double baseDmg, double aoe) {
        ServerLevel w = p.serverLevel();
        RandomSource rnd = p.getRandom();
        List<LivingEntity> tgts = Combat.around(p, c, radius);
        Vec3 pos;
        // A random entity within the radius is preferred, and the bolt lands at its position as
        // read now.
        if (!tgts.isEmpty()) pos = tgts.get(rnd.nextInt(tgts.size())).position();
        else {
            // Angle and distance are both uniform, so fallback points cluster toward the centre.
            double a = rnd.nextDouble() * Math.PI * 2, r = rnd.nextDouble() * radius;
            pos = new Vec3(c.x + Math.cos(a) * r, c.y, c.z + Math.sin(a) * r);
        }
        // The bolt visual starts 20 above the landing point, offset by up to ±1.5 on x and z.
        Fx.vfx(w, pos.add(rnd.nextDouble() * 3 - 1.5, 20, rnd.nextDouble() * 3 - 1.5), 8,
                (float) pos.x, (float) pos.y, (float) pos.z, C2);
        Fx.vfx(w, pos.add(0, 0.3, 0), 31, 2.6f, 10, 0, C);
        Fx.vfx(w, pos, 5, 2.5f, 40, 3, C2);
        Snd.play(w, pos, "thunder_crack", 0.9f, 1.0f + rnd.nextFloat() * 0.35f);
        // The splash hits everything within aoe of the landing point, not just the chosen target.
        List<LivingEntity> hit = Combat.around(p, pos, aoe);
        SkillUtil.hitAll(p, hit, (float) (baseDmg * pw), 0.4, 0.35, C2);
        for (LivingEntity e : hit) SkillUtil.effect(e, MobEffects.MOVEMENT_SLOWDOWN, 25, 2);
    }

    /* ---- ULT ---- */
    private static void ultimate(ServerPlayer p, PlayerRpgData d, double pw) {
        // The finale below uses a literal 95 that matches L, so the two must change together.
        int L = 95; SkillUtil.lock(p, d, L); Fx.cinematic(p, ClassType.STORM, L);
        ServerLevel w = p.serverLevel();
        Vec3 c = p.position(), dir = SkillUtil.flatLook(p);
        Fx.vfx(w, c, 14, 20, 90, 26, C);
        Fx.vfx(w, c, 25, 16, 90, ClassType.STORM.ordinal(), C2);
        Fx.vfx(w, c.add(0, 3, 0), 31, 7, 60, 0, C);
        Snd.ult(w, c, "storm", 1, 1.7f);
        Scheduler.later(20, () -> Snd.ult(w, c, "storm", 2, 1.8f));
        Scheduler.later(44, () -> Snd.ult(w, c, "storm", 3, 1.6f));
        /* f20-60: sét đánh ngẫu nhiên trong bán kính 14 */
        for (int t = 20; t <= 60; t += 4)
            Scheduler.later(t, () -> {
                if (!p.isAlive()) return;
                strike(p, c, 14, pw, 8, 3.2);
                Fx.screenNear(w, c, 40, 0, 0.5f, 5, 0);
            });
        /* f64: nhắm mục tiêu gần nhất phía trước, không có thì điểm trước mặt */
        Scheduler.later(64, () -> {
            if (!p.isAlive()) return;
            // The target is chosen when this step runs, not at cast. Without one, the bolt falls
            // back to 9 ahead of c along the cast-time flat look.
            LivingEntity near = SkillUtil.nearestInFront(p, 20, 70);
            Vec3 t = near != null ? near.position() : c.add(dir.scale(9));
            Fx.vfx(w, t.add(0, 45, 0), 8, (float) t.x, (float) t.y, (float) t.z, C2);
            Fx.vfx(w, t, 2, 4, 18, 75, C2);
            Fx.vfx(w, t.add(0, 1, 0), 31, 12, 36, 0, C);
            Fx.vfx(w, t, 3, 8, 60, 0.6f, C);
            Fx.vfx(w, t, 5, 9, 240, 3, C2);
            Terrain.impact(w, t, 9.5, 4, 0, 8, 15, C2);
            Fx.screenNear(w, t, 60, 1, 1.0f, 8, C);
            Fx.screenNear(w, c, 60, 1, 1.0f, 8, C);
            Fx.screenNear(w, c, 60, 2, 1.0f, 30, 0xFFFFFF);
            Fx.screenNear(w, t, 60, 0, 1.7f, 30, 0);
            Snd.ult(w, t, "storm", 4, 2.4f);
            List<LivingEntity> hit = Combat.around(p, t, 12);
            // Deals 35 × pw to everything within 12 of t, then applies slowness at amplifier 5 for
            // 60 to each of them.
            SkillUtil.hitAll(p, hit, (float) (35 * pw), 1.2, 1.0, C2);
            for (LivingEntity e : hit) SkillUtil.effect(e, MobEffects.MOVEMENT_SLOWDOWN, 60, 5);
        });
        /* finale: buff bản thân */
        Scheduler.later(95, () -> {
            if (!p.isAlive()) return;
            SkillUtil.selfEffect(p, MobEffects.MOVEMENT_SPEED, 200, 2);
            SkillUtil.selfEffect(p, MobEffects.DAMAGE_BOOST, 200, 1);
        });
    }
}
