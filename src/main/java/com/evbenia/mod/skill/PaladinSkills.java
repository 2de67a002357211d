/*
 * Runs the paladin class's four skills: cast picks one by slot, and each skill applies immediate
 * effects, then queues later stages with Scheduler.later. The basic skills mix damage on others
 * (lance, field) with self protection (aegis), while the ultimate chains a heal, a strike, a
 * larger burst and closing buffs over a locked window. Every queued stage except aegis's sound
 * checks that the caster is alive, so a caster's death cancels pending damage and buffs. Field and
 * ultimate centres are captured at cast time and do not follow anyone.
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

/** Paladin kit — holy light skills. */
final class PaladinSkills {

    private static final int C = ClassType.PALADIN.color;
    private static final int C2 = ClassType.PALADIN.color2;

    private PaladinSkills() {
    }

    /**
     * Slots 0 to 2 map to the basic skills, and any other value, negative ones included, runs the
     * ultimate.
     */
    static void cast(ServerPlayer p, PlayerRpgData d, int slot, double pw) {
        switch (slot) {
            case 0 -> solarLance(p, pw);
            case 1 -> aegis(p, pw);
            case 2 -> judgment(p, pw);
            default -> ultimate(p, d, pw);
        }
    }

    /* Solar Lance: thrust a column of light forward. */
    private static void solarLance(ServerPlayer p, double pw) {
        ServerLevel level = p.serverLevel();
        Vec3 look = p.getLookAngle();
        Vec3 flat = SkillUtil.flatLook(p);
        Combat.dash(p, flat, 0.7, 0.05);
        // The beam starts slightly below eye level and 0.6 along the look direction, then rayEnd
        // caps it at 16.
        Vec3 from = p.getEyePosition().add(0, -0.35, 0).add(look.scale(0.6));
        Vec3 end = SkillUtil.rayEnd(p, from, look, 16);
        Snd.sk(level, p.position(), "paladin", 1, 1.2f);
        Fx.vfx(level, p.position(), 25, 3.4f, 24f, ClassType.PALADIN.ordinal(), C);
        Scheduler.later(4, () -> {
            if (!p.isAlive()) return;
            Fx.vfx(level, from, 9, (float) end.x, (float) end.y, (float) end.z, C2); // column
            Fx.vfx(level, end, 26, 2.4f, 24f, 5f, C);                                 // impact dome
            Snd.skHit(level, end, "paladin", 1, 1.0f);
            // The hit line is only as long as the ray actually reached, so targets past the point
            // where the ray stopped are not hit.
            List<LivingEntity> hit = Combat.line(p, from, look, from.distanceTo(end), 1.7);
            SkillUtil.hitAll(p, hit, (float) (12 * pw), 0.3, 0.55, C);
            // Everyone struck by the lance also gets Glowing.
            for (LivingEntity e : hit) SkillUtil.effect(e, MobEffects.GLOWING, 120, 0); // "Judged"
        });
    }

    /* Aegis: holy barrier — absorption shield + damage resistance + heal + reprisal aura. */
    private static void aegis(ServerPlayer p, double pw) {
        // Takes the larger of the current absorption and 6 + 4 * pw, so recasting does not stack:
        // with pw = 1 the shield is 10, and a caster already holding 12 keeps 12.
        p.setAbsorptionAmount(Math.max(p.getAbsorptionAmount(), (float) (6 + 4 * pw)));
        p.heal(4);
        SkillUtil.selfEffect(p, MobEffects.DAMAGE_RESISTANCE, 120, 0);
        Vec3 pos = p.position();
        // The reprisal hits everyone within 4.8 right away; this skill has no delayed damage.
        SkillUtil.hitAll(p, Combat.around(p, pos, 4.8), (float) (6 * pw), 1.5, 0.4, C); // reprisal
        Snd.sk(p.level(), pos, "paladin", 2, 1.2f);
        Scheduler.later(8, () -> Snd.skHit(p.level(), pos, "paladin", 2, 1.0f));
        Fx.vfx(p.level(), pos, 27, 1f, 56f, p.getYRot(), C2);          // slow sun ring
        Fx.vfx(p.level(), pos, 25, 4.8f, 56f, ClassType.PALADIN.ordinal(), C);
    }

    /* Judgment: a field of light at the nearest foe ahead — four ticks, then a final blast. */
    private static void judgment(ServerPlayer p, double pw) {
        ServerLevel level = p.serverLevel();
        LivingEntity target = SkillUtil.nearestInFront(p, 14, 55);
        // Uses the target's position at cast, or a point 7 blocks ahead when none is found; the
        // field stays there even if the target moves.
        Vec3 center = target != null ? target.position() : p.position().add(SkillUtil.flatLook(p).scale(7));
        Snd.sk(level, center, "paladin", 3, 1.3f);
        Fx.vfx(level, center, 25, 7.5f, 50f, ClassType.PALADIN.ordinal(), C);
        Scheduler.later(12, () -> {
            if (!p.isAlive()) return;
            Fx.vfx(level, center, 26, 7f, 34f, 22f, C);                  // descending sun dome
        });
        for (int i = 0; i < 4; i++) {
            // Four ticks of damage at delays 22, 26, 30 and 34, within 7.2 of the centre.
            Scheduler.later(22 + i * 4, () -> {
                if (!p.isAlive()) return;
                SkillUtil.hitAll(p, Combat.around(p, center, 7.2), (float) (4.2 * pw), 0.15, 0.35, C);
            });
        }
        Scheduler.later(40, () -> {
            if (!p.isAlive()) return;
            Fx.vfx(level, center, 2, 2.2f, 18f, 20f, C2);
            Fx.screenNear(level, center, 30, 0, 0.9f, 12, 0);
            Snd.skHit(level, center, "paladin", 3, 1.4f);
            // The final blast reaches slightly further (7.5) than the ticks, so a foe in range the
            // whole time takes 4 * 4.2 + 10 = 26.8 times pw in damage values passed to hitAll.
            SkillUtil.hitAll(p, Combat.around(p, center, 7.5), (float) (10 * pw), 0.6, 0.8, C);
        });
    }

    /* ULT: locks the caster; heal, a first strike, a final sun burst, then strength + regeneration. */
    private static void ultimate(ServerPlayer p, PlayerRpgData d, double pw) {
        // The lock, the cinematic and the final buff stage at 90 share this length.
        final int total = 90;
        SkillUtil.lock(p, d, total);
        Fx.cinematic(p, ClassType.PALADIN, total);
        ServerLevel level = p.serverLevel();
        Vec3 c = p.position();
        Snd.ult(level, c, "paladin", 1, 1.6f);

        Fx.vfx(level, c, 25, 14f, 92f, ClassType.PALADIN.ordinal(), C);
        Fx.vfx(level, c, 27, 2.1f, 84f, p.getYRot(), C2);
        Fx.vfx(level, c, 13, 14f, 80f, 0, C);
        Scheduler.later(25, () -> {
            if (!p.isAlive()) return;
            Fx.vfx(level, c, 26, 12f, 40f, 22f, C);
            Snd.ult(level, c, "paladin", 2, 1.8f);
            // The heal runs only if the caster is still alive at delay 25.
            p.heal(8);
        });
        Scheduler.later(45, () -> {
            if (!p.isAlive()) return;
            Fx.vfx(level, c, 26, 13f, 34f, 40f, C2);
            Snd.ult(level, c, "paladin", 3, 1.6f);
            Fx.screenNear(level, c, 40, 0, 0.7f, 20, 0);
            // The first strike hits everyone within 13 of the cast position for 10 * pw.
            SkillUtil.hitAll(p, Combat.around(p, c, 13), (float) (10 * pw), 0.4, 0.5, C);
        });
        Scheduler.later(62, () -> {
            if (!p.isAlive()) return;
            Fx.screenNear(level, c, 40, 1, 1f, 8, C);
            Fx.screenNear(level, c, 40, 2, 1f, 30, 0xFFFFFF);
            Fx.screenNear(level, c, 40, 0, 1.6f, 30, 0);
            Fx.vfx(level, c, 2, 5.5f, 24f, 70f, C2);
            Fx.vfx(level, c, 1, 17f, 28f, 3.5f, C);
            Fx.vfx(level, c, 5, 11f, 220f, 0, C);
            Terrain.impact(level, c, 11, 4, 1.6, 8, 17, C);
            Snd.ult(level, c, "paladin", 4, 2.2f);
            // The main burst hits everyone within 14 for 45 * pw, then adds 10 absorption on top
            // of whatever the caster already has.
            SkillUtil.hitAll(p, Combat.around(p, c, 14), (float) (45 * pw), 1.6, 1.1, C);
            p.setAbsorptionAmount(p.getAbsorptionAmount() + 10f);
        });
        Scheduler.later(90, () -> {
            if (!p.isAlive()) return;
            // The closing buffs wait until the lock window ends, and Strength is given for twice
            // as long as Regeneration.
            SkillUtil.selfEffect(p, MobEffects.DAMAGE_BOOST, 400, 1);
            SkillUtil.selfEffect(p, MobEffects.REGENERATION, 200, 1);
        });
    }
}
