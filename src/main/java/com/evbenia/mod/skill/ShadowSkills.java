/*
 * Runs the four Shadow class skills on the server. cast picks a routine by slot, and each routine
 * teleports or dashes the player, applies effects, then spreads its hits over later ticks through
 * Scheduler.later. Every scheduled callback captures the player, level and targets and rechecks
 * that they are alive before acting, since entities can die between scheduling and firing. All
 * damage is scaled by the pw value the caller passes in. The ultimate also shares a one-element
 * array across its scheduled steps, so each trail effect starts where the previous real hit
 * landed.
 */
package com.evbenia.mod.skill;

import com.evbenia.mod.rpg.ClassType;
import com.evbenia.mod.rpg.PlayerRpgData;
import com.evbenia.mod.util.Combat;
import com.evbenia.mod.util.Fx;
import com.evbenia.mod.util.Scheduler;
import com.evbenia.mod.util.Snd;

import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** 影刃 — 瞬移刺杀流 */
final class ShadowSkills {
    private ShadowSkills() {}

    /**
     * Class colour used for smoke, trails and rings; the accent colour below marks slashes and
     * damage.
     */
    private static final int SHADOW_COLOR = ClassType.SHADOW.color;
    private static final int ACCENT_COLOR = 0xFF3050;

    /**
     * Slots 0 to 2 select the basic skills; any other value, including 3, falls through to the
     * ultimate, which is the only routine that needs the RPG data.
     */
    static void cast(ServerPlayer p, PlayerRpgData data, int slot, double pw) {
        switch (slot) {
            case 0 -> shadowStep(p, pw);
            case 1 -> phantomBlade(p, pw);
            case 2 -> bladeDance(p, pw);
            default -> ultimate(p, data, pw);
        }
    }

    /** 影步：向前瞬移到敌人背后，对其造成暴击伤害 */
    private static void shadowStep(ServerPlayer p, double pw) {
        ServerLevel level = p.serverLevel();
        // Raised 0.9 so the trail effect starts at torso height rather than at the feet.
        Vec3 realStart = p.position().add(0, 0.9, 0);
        // A null result selects the plain forward blink branch below; otherwise the player
        // teleports behind this target.
        LivingEntity target = SkillUtil.nearestInFront(p, 14, 65);
        Snd.sk(level, p.position(), "shadow", 1, 1.1f); // 瞬步声
        // Invisibility is applied before the branch, so both the missed and the targeted step
        // grant it.
        SkillUtil.selfEffect(p, MobEffects.INVISIBILITY, 30, 0);
        if (target == null) {
            // With no target, the destination is 6.5 blocks along the horizontal look direction.
            Vec3 dest = p.position().add(SkillUtil.flatLook(p).scale(6.5));
            Combat.blink(p, dest);
            // Read after the blink so the trail ends at the player's position after the move.
            Vec3 realEnd = p.position().add(0, 0.9, 0);
            Fx.vfx(level, realStart, 7, (float) realEnd.x, (float) realEnd.y, (float) realEnd.z, SHADOW_COLOR); // VFX:影步(黑烟尘)
            Fx.vfx(level, realEnd, 5, 2f, 40f, 1, SHADOW_COLOR); // 落点暗影圈
            return;
        }
        // 瞬到目标背后，面向目标
        Vec3 behind = Combat.behind(target, 1.7);
        // Uses the X and Z from behind() with the target's own Y, so the player lands at the
        // target's foot level while facing its chest.
        Combat.blinkFacing(p, new Vec3(behind.x, target.getY(), behind.z), SkillUtil.chest(target));
        Vec3 realEnd = p.position().add(0, 0.9, 0);
        Fx.vfx(level, realStart, 7, (float) realEnd.x, (float) realEnd.y, (float) realEnd.z, SHADOW_COLOR); // VFX:影步(到背后)
        Fx.vfx(level, realEnd, 5, 2.5f, 50f, 1, SHADOW_COLOR); // 落点暗影圈
        // The stab lands 2 ticks later and is skipped if either side died in between.
        Scheduler.later(2, () -> {
            if (!p.isAlive() || !target.isAlive()) return;
            Fx.vfx(level, SkillUtil.chest(target), 17, 2.4f, p.getYRot(), 0, ACCENT_COLOR); // VFX:处决斩
            Snd.skHit(level, target.position(), "shadow", 1, 1.1f); // 处决
            // 背刺暴击：×1.5
            SkillUtil.hitAll(p, List.of(target), (float) (12 * pw * 1.5), 0.3, 0.1, ACCENT_COLOR);
        });
    }

    /** 幻影刺：幻影突刺，5 段连斩（阴影剑气）*/
    private static void phantomBlade(ServerPlayer p, double pw) {
        // Captured once, so the final effect is placed along the starting direction even if the
        // player turns mid-combo.
        Vec3 dir = SkillUtil.flatLook(p);
        Combat.dash(p, dir, 0.45, 0.05);
        // One tilt per segment; the loop below reads exactly five entries.
        float[] tilts = {-35, 35, -60, 60, 90};
        for (int i = 0; i < 5; i++) {
            final int idx = i;
            // Segments fire at 0, 2, 4, 6 and 8 ticks.
            Scheduler.later(i * 2, () -> {
                if (!p.isAlive()) return;
                // 每段交替颜色
                SkillUtil.slash(p, 0, tilts[idx], 4.8f, idx % 2 == 0 ? SHADOW_COLOR : ACCENT_COLOR);
                // Sounds play only on the first and last segments.
                if (idx == 0) Snd.sk(p.level(), p.position(), "shadow", 2, 1.1f);
                else if (idx == 4) Snd.skHit(p.level(), p.position(), "shadow", 2, 1.1f);
                // The last segment hits harder, with larger extra values; at pw 1 a target in the
                // cone for every segment takes 4 × 5 + 8 = 28.
                boolean last = idx == 4;
                // The cone is recomputed on each segment, so mobs that enter or leave it between
                // ticks are handled per hit.
                SkillUtil.hitAll(p, Combat.cone(p, 4.8, 80),
                    (float) (last ? 8 * pw : 5 * pw), last ? 1.1 : 0.2, last ? 0.5 : 0.05, ACCENT_COLOR);
                if (last) {
                    // Placed 3 blocks ahead along the original dash direction and 1.2 blocks up.
                    Vec3 fxPos = p.position().add(dir.scale(3.0)).add(0, 1.2, 0);
                    Fx.vfx(p.level(), fxPos, 17, 3.4f, p.getYRot(), 0, ACCENT_COLOR); // VFX:幻影突刺
                    Fx.screen(p, 0, 0.5f, 6, 0); // 命中顿帧
                }
            });
        }
    }

    /** 剑之风暴：隐身加速，周身快速斩击 */
    private static void bladeDance(ServerPlayer p, double pw) {
        ServerLevel level = p.serverLevel();
        // Invisibility lasts 50 ticks and speed (amplifier 1) lasts 60 ticks, which covers the 8
        // slashes and the finisher at tick 17.
        SkillUtil.selfEffect(p, MobEffects.INVISIBILITY, 50, 0);
        SkillUtil.selfEffect(p, MobEffects.MOVEMENT_SPEED, 60, 1);
        Fx.vfx(level, p.position(), 15, 5f, 26f, 0, SHADOW_COLOR); // 隐身起手
        Snd.sk(level, p.position(), "shadow", 3, 1.1f);
        // 周身快斩（8 段）
        for (int i = 0; i < 8; i++) {
            final int idx = i;
            // The 8 segments run at ticks 0 to 14, two apart.
            Scheduler.later(i * 2, () -> {
                if (!p.isAlive()) return;
                // Yaw advances 45° per segment, so the 8 slashes sweep a full 360°; odd segments
                // are tilted by 25.
                Fx.vfx(level, p.getX(), p.getY() + 0.9, p.getZ(), 0, p.getYRot() + idx * 45f,
                    idx % 2 == 0 ? 0f : 25f, 4.4f, idx % 2 == 0 ? SHADOW_COLOR : ACCENT_COLOR); // VFX:剑之风暴(双斩转)
                // Each segment hits everything within 4.2 blocks for 4 × pw.
                SkillUtil.hitAll(p, Combat.around(p, p.position(), 4.2), (float) (4.0 * pw), 0.35, 0.15, ACCENT_COLOR);
                // Plays on even segments only, with pitch rising 0.04 per index: 1.0, 1.08, 1.16,
                // 1.24.
                if (idx % 2 == 0) Snd.play(level, p.position(), "wk_dual_second", 0.8f, 1f + 0.04f * idx);
            });
        }
        // 末段散气环
        Scheduler.later(17, () -> {
            if (!p.isAlive()) return;
            Fx.vfx(level, p.position().add(0, 1.2, 0), 30, 4.5f, 20f, 0, ACCENT_COLOR); // VFX:散气环
            Fx.vfx(level, p.position(), 5, 4f, 80f, 1, SHADOW_COLOR); // 暗影收束
            SkillUtil.hitAll(p, Combat.around(p, p.position(), 4.6), (float) (6 * pw), 1.0, 0.5, ACCENT_COLOR);
            Snd.skHit(level, p.position(), "shadow", 3, 1.2f);
        });
    }

    /**
     * 终结奥义单挑镜头 · 「群影启示录」。
     * 链式传送 —— 每一步影形近影形 + 屏闪 + 近景巨刃；群俘于原点时唤神裁级量级末击。
     */
    private static void ultimate(ServerPlayer p, PlayerRpgData data, double pw) {
        ServerLevel level = p.serverLevel();
        Vec3 origin = p.position();
        float yaw0 = p.getYRot();
        // Up to 6 entities within 16 blocks of the start point, nearest first by squared distance;
        // the list is fixed at cast time.
        List<LivingEntity> trail = Combat.around(p, origin, 16).stream()
            .sorted(Comparator.<LivingEntity>comparingDouble(e -> e.distanceToSqr(origin)))
            .limit(6).toList();
        // At least 3 steps always run; steps with no matching target become feint blinks instead
        // of being dropped.
        int count = Math.max(trail.size(), 3);
        // Chain steps start at tick 22 and are 9 ticks apart, followed by 30 more ticks. Six
        // targets give 22 + 54 + 30 = 106; one target still gives 22 + 27 + 30 = 79.
        int totalTicks = 22 + count * 9 + 30;
        SkillUtil.lock(p, data, totalTicks);
        Fx.cinematic(p, ClassType.SHADOW, totalTicks);

        // ===== 蓄势：暗影收束 + 星芒凝聚 + 万魂低啸 =====
        Fx.vfx(level, origin, 15, 18f, totalTicks - 6, 0, SHADOW_COLOR);
        Fx.vfx(level, origin.add(0, 1.5, 0), 30, 9f, totalTicks - 8, 0, ACCENT_COLOR);
        Fx.vfx(level, origin, 25, 12f, totalTicks - 10, ClassType.SHADOW.ordinal(), SHADOW_COLOR);
        Snd.ult(level, origin, "shadow", 1, 1.7f);
        // The second cue plays as the chain begins at tick 22.
        Scheduler.later(22, () -> Snd.ult(level, origin, "shadow", 2, 1.8f));
        // The third cue plays halfway through the chain; with count 6 that is 22 + 3 × 9 = 49.
        Scheduler.later(22 + (count / 2) * 9, () -> Snd.ult(level, origin, "shadow", 3, 1.6f));
        Fx.screen(p, 1, 1.0f, 6, SHADOW_COLOR);
        // 全体冻结：减速 + 虚弱 + 发光
        for (LivingEntity e : trail) {
            // Slowness, weakness and glowing last the full sequence, and velocity is zeroed so
            // targets stay near where the chain will look for them.
            SkillUtil.effect(e, MobEffects.MOVEMENT_SLOWDOWN, totalTicks, 10);
            SkillUtil.effect(e, MobEffects.WEAKNESS, totalTicks, 3);
            SkillUtil.effect(e, MobEffects.GLOWING, totalTicks, 0);
            e.setDeltaMovement(0, 0, 0);
        }
        // ===== 噬落：链式现形斩 =====
        final Vec3[] last = {origin.add(0, 0.9, 0)};
        // Step i fires at tick 22 + 9i.
        for (int i = 0; i < count; i++) {
            final int idx = i;
            Scheduler.later(22 + i * 9, () -> {
                if (!p.isAlive()) return;
                // An index past the list or a dead target turns the step into a feint blink with
                // no damage.
                if (idx >= trail.size() || !trail.get(idx).isAlive()) {
                    // 空门：造影幽步（不斩）——影魂仍在演出，非空转
                    Vec3 around = origin.add(Math.cos(idx * 2.1) * 3.0, 0, Math.sin(idx * 2.1) * 3.0);
                    Combat.blink(p, around);
                    Fx.vfx(level, p.position().add(0, 1, 0), 17, 2.4f, yaw0 + idx * 60f, 0, SHADOW_COLOR); // 影步收势斩(空门幻步)
                    return;
                }
                LivingEntity t = trail.get(idx);
                Vec3 behind = Combat.behind(t, 1.8);
                Combat.blinkFacing(p, new Vec3(behind.x, t.getY(), behind.z), SkillUtil.chest(t));
                // last[0] is updated only on real hits, so feint steps do not move the next
                // trail's start point.
                Vec3 now = p.position().add(0, 0.9, 0);
                Fx.vfx(level, last[0], 7, (float) now.x, (float) now.y, (float) now.z, SHADOW_COLOR);
                last[0] = now;
                // 现形一击：斩击 + 暴击声 + 屏闪
                Fx.vfx(level, SkillUtil.chest(t), 17, 2.8f, p.getYRot(), 0, ACCENT_COLOR); // VFX:终结 单段
                Snd.play(level, t.position(), "wc_shadow_crit", 1f, 0.9f + 0.05f * idx); // 暗影暴击
                // Single-target hit of 10 × pw with both extra values at 0.
                SkillUtil.hitAll(p, List.of(t), (float) (10 * pw), 0, 0, ACCENT_COLOR);
                Fx.screenNear(level, p.position(), 20, 1, 0.6f, 3, ACCENT_COLOR);
            });
        }
        // ===== 噬空：因果线绞杀 =====
        Scheduler.later(22 + count * 9 + 4, () -> {
            if (!p.isAlive()) return;
            // 归位原点、面向起手朝向
            Combat.blinkFacing(p, origin, origin.add(Vec3.directionFromRotation(0, yaw0).scale(5)));
            Fx.vfx(level, last[0], 7, (float) origin.x, (float) (origin.y + 0.9), (float) origin.z, SHADOW_COLOR); // VFX:终结 归位
            Fx.screenNear(level, origin, 40, 1, 1.0f, 10, ACCENT_COLOR);
            Fx.screenNear(level, origin, 40, 2, 1.0f, 26, 0xFFFFFF);
            Fx.screenNear(level, origin, 40, 0, 1.5f, 24, 0);
            Snd.ult(level, origin, "shadow", 4, 2.2f);
            // Every trail entity still alive takes 28 × pw, including ones whose chain step was a
            // feint.
            for (LivingEntity t : trail) {
                if (!t.isAlive()) continue;
                Vec3 c = SkillUtil.chest(t);
                Fx.vfx(level, c, 17, 4.5f, yaw0, 0, ACCENT_COLOR);
                Fx.vfx(level, c.add(0, 0.5, 0), 30, 3.5f, 22f, 0, ACCENT_COLOR);
                Fx.vfx(level, c, 5, 3f, 70f, 1, ACCENT_COLOR);
                SkillUtil.hitAll(p, List.of(t), (float) (28 * pw), 0.6, 0.6, ACCENT_COLOR);
            }
            SkillFlourish.climax(p, ClassType.SHADOW, origin);
        });
        // At totalTicks the player gains speed (amplifier 2) and strength (amplifier 1) for 200
        // ticks.
        Scheduler.later(totalTicks, () -> {
            if (!p.isAlive()) return;
            SkillUtil.selfEffect(p, MobEffects.MOVEMENT_SPEED, 200, 2);
            SkillUtil.selfEffect(p, MobEffects.DAMAGE_BOOST, 200, 1);
        });
    }
}
