/*
 * Implements the four astral skills. cast sends slots 0, 1 and 2 to the shooting star, gravity
 * well and cosmic step, and any other slot to the ultimate. Each skill reads the caster's position
 * and aim once, then plays effects and sound. Damage goes through Combat and SkillUtil either
 * right away or in callbacks queued on Scheduler. Queued callbacks capture the level and center
 * from cast time and return early once the caster is dead, so later stages of a dead caster's
 * skill do nothing. All damage scales linearly with pw.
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

/** The cosmic arsenal: long-range magic, pulls, and a meteor. */
final class AstralSkills {

    /**
     * Primary and secondary class colors, alternated across layered effects.
     */
    private static final int C = ClassType.ASTRAL.color;
    private static final int C2 = ClassType.ASTRAL.color2;

    private AstralSkills() {}

    /**
     * Any slot other than 0 to 2, including negative values, falls through to the ultimate; d is
     * only used there, for the cast lock.
     */
    static void cast(ServerPlayer p, PlayerRpgData d, int slot, double pw) {
        switch (slot) {
            case 0 -> shootingStar(p, pw);
            case 1 -> gravityWell(p, pw);
            case 2 -> cosmicStep(p, pw);
            default -> ultimate(p, d, pw);
        }
    }

    // ---- shooting star: a star shot along the aim that bursts where it ends ---------------------
    private static void shootingStar(ServerPlayer p, double pw) {
        ServerLevel l = p.serverLevel();
        Vec3 origin = p.getEyePosition().add(0, -0.25, 0);
        Vec3 dir = p.getLookAngle();
        // The ray starts slightly below the eyes and ends at most 18 along the aim; the hit line
        // below reuses this length, so hits stop where the visual trail stops.
        Vec3 dest = SkillUtil.rayEnd(p, origin, dir, 18.0);
        Snd.sk(l, p.position(), "astral", 1, 1.1f, 4);
        // The star flies from the caster's hand to the impact point.
        Fx.vfx(l, origin, 9, (float) dest.x, (float) dest.y, (float) dest.z, C);
        Fx.vfx(l, origin.add(0, 0.05, 0), 9, (float) dest.x, (float) dest.y, (float) dest.z, C2);
        Fx.vfx(l, dest, 5, 2.5f, 50f, 0f, C2);
        Fx.vfx(l, dest, 1, 4f, 10f, 0.4f, C);
        double len = dest.subtract(origin).length();
        // Every living target within 1.4 of the segment takes 12 * pw, e.g. 18 at pw 1.5; glowing
        // and the chest burst apply only when Combat.hit reports the hit landed.
        for (LivingEntity e : Combat.line(p, origin, dir, len, 1.4)) {
            if (Combat.hit(p, e, (float) (12.0 * pw))) {
                SkillUtil.effect(e, MobEffects.GLOWING, 100, 0);
                Fx.vfx(l, SkillUtil.chest(e), 10, 1.2f, 0, 0, C2);
            }
        }
        // Energy is granted whether or not anything was hit.
        SkillUtil.giveEnergy(p, 4f);
    }

    // ---- gravity well: a singularity opens at a chosen spot and crushes it ----------------------
    private static void gravityWell(ServerPlayer p, double pw) {
        ServerLevel l = p.serverLevel();
        Vec3 ground = SkillUtil.rayEnd(p, p.getEyePosition(), p.getLookAngle(), 11.0);
        // The well is planted at the caster's height under the aimed point, whatever the aiming angle.
        Vec3 c = new Vec3(ground.x, p.getY(), ground.z);
        Snd.sk(l, c, "astral", 2, 1.2f);
        Fx.vfx(l, c, 22, 7f, 76f, 0f, C); // the seal opens
        // Twelve pulses run at delays 6, 11, ... 61. Each pulse draws from within 8 of the fixed
        // center c, so a target caught throughout takes 12 * 2.2 * pw = 26.4 * pw before the
        // collapse.
        for (int i = 0; i < 12; i++) {
            Scheduler.later(6 + i * 5, () -> {
                if (!p.isAlive()) return;
                for (LivingEntity e : Combat.around(p, c, 8.0)) {
                    SkillUtil.pull(e, c, 0.55, 0.03);
                    // Each entity is hit on its own, right after its own pull, rather than in one
                    // batch.
                    SkillUtil.hitAll(p, List.of(e), (float) (2.2 * pw), 0, 0, C);
                }
            });
        }
        // The collapse at 70 comes after the last pulse at 61; its radius of 7.5 is slightly
        // smaller than the 8 the pulses draw from.
        Scheduler.later(70, () -> {
            if (!p.isAlive()) return;
            Fx.vfx(l, c, 1, 9f, 14f, 1.2f, C2); // flash
            Fx.vfx(l, c, 5, 6f, 120f, 0f, C);
            Fx.screenNear(l, c, 25, 0, 0.8f, 10, 0);
            Snd.skHit(l, c, "astral", 2, 1.2f);
            SkillUtil.hitAll(p, Combat.around(p, c, 7.5), (float) (10.0 * pw), 1.3, 0.8, C);
        });
    }

    // ---- cosmic step: blink forward riding a wave of stars --------------------------------------
    private static void cosmicStep(ServerPlayer p, double pw) {
        ServerLevel l = p.serverLevel();
        Vec3 dir = SkillUtil.flatLook(p);
        Vec3 a = p.position();
        Fx.vfx(l, a.add(0, 1, 0), 5, 3f, 70f, 0f, C2); // recoil flash at the old point
        Fx.vfx(l, a, 6, 2.5f, 12f, 2.0f, C);
        // Aims 10 ahead along the flat look direction.
        Combat.blink(p, a.add(dir.scale(10.0)));
        // b is read back after the blink, so the trails, the sound and the path strike use
        // wherever blink actually placed the caster.
        Vec3 b = p.position();
        Fx.vfx(l, a.add(0, 1, 0), 7, (float) b.x, (float) (b.y + 1), (float) b.z, C);
        Fx.vfx(l, a.add(0, 1.4, 0), 7, (float) b.x, (float) (b.y + 1.4), (float) b.z, C2);
        Snd.sk(l, b, "astral", 3, 1.2f, 4);
        // Both buffs apply at once, before the delayed landing burst.
        SkillUtil.selfEffect(p, MobEffects.DAMAGE_RESISTANCE, 30, 4); // astral form: brief invulnerability
        SkillUtil.selfEffect(p, MobEffects.MOVEMENT_SPEED, 100, 1);
        // A burst where it landed.
        Scheduler.later(2, () -> {
            if (!p.isAlive()) return;
            // The position is read again after the delay, so the burst follows the caster if they
            // moved in the meantime.
            Vec3 q = p.position();
            Fx.vfx(l, q, 1, 6f, 12f, 0.8f, C);
            Fx.vfx(l, q.add(0, 1, 0), 5, 4f, 90f, 0f, C2);
            Fx.vfx(l, q, 12, 3.5f, 10f, 0f, C2);
            SkillUtil.hitAll(p, Combat.around(p, q, 5.0), (float) (11.0 * pw), 1.0, 0.5, C);
        });
        Vec3 path = b.subtract(a);
        double dist = path.length();
        // Skips the path strike when the blink covered 1 or less, e.g. when it was blocked at
        // once. Otherwise targets within 1.6 of the path from a take 6 * pw immediately, ahead of
        // the landing burst.
        if (dist > 1.0) {
            // Along the full path there is a streak of strikes.
            SkillUtil.hitAll(p, Combat.line(p, a, path, dist, 1.6), (float) (6.0 * pw), 0.3, 0.2, C);
        }
    }

    // ---- cosmic fall: summon a meteor that remakes the zone -------------------------------------
    private static void ultimate(ServerPlayer p, PlayerRpgData d, double pw) {
        // total goes to both the lock and the cinematic, and the final callback is scheduled at
        // the same 96.
        final int total = 96;
        SkillUtil.lock(p, d, total);
        Fx.cinematic(p, ClassType.ASTRAL, total);
        Fx.vfx(p.serverLevel(), p.position(), 25, 15f, 90f,
                ClassType.ASTRAL.ordinal(), ClassType.ASTRAL.color2);
        ServerLevel l = p.serverLevel();
        // The center is fixed at the cast position, and every later stage strikes there even if
        // the caster moves.
        Vec3 c = p.position();
        Snd.ult(l, c, "astral", 1, 1.6f);
        Scheduler.later(14, () -> Snd.ult(l, c, "astral", 2, 1.8f));
        Scheduler.later(40, () -> Snd.ult(l, c, "astral", 3, 1.6f));
        Fx.vfx(l, c, 6, 4.5f, 50f, 5f, C);
        Fx.screen(p, 3, 0.8f, 70, C2);
        // Opening effect at the center.
        Scheduler.later(14, () -> {
            if (!p.isAlive()) return;
            Fx.vfx(l, c, 22, 12f, 54f, 0f, C);
        });
        // Comets fall while the field gets pulled in.
        for (int i = 0; i < 10; i++) {
            final int k = i;
            // Ten comets fall at 18, 23, ... 63. Each one pulls everything within 14 toward the
            // center before striking.
            Scheduler.later(18 + i * 5, () -> {
                if (!p.isAlive()) return;
                for (LivingEntity e : Combat.around(p, c, 14.0)) {
                    SkillUtil.pull(e, c, 0.5, 0.04);
                }
                // A comet strikes a point spiralling around the center.
                double ang = k * 2.4;
                // The angle steps 2.4 radians per comet, and the radius cycles through 3, 6, 9, 12
                // by k % 4. For example, k = 5 gives angle 12.0 and radius 6, so successive
                // strikes scatter around the center instead of tracing one ring.
                double r = 3 + (k % 4) * 3;
                Vec3 pos = c.add(Math.cos(ang) * r, 0, Math.sin(ang) * r);
                // The trail starts offset (14, 34, 6) from the strike point and descends onto it;
                // the color alternates with the parity of k.
                Fx.vfx(l, pos.add(14, 34, 6), 9, (float) pos.x, (float) pos.y, (float) pos.z,
                        k % 2 == 0 ? C : C2);
                Fx.vfx(l, pos, 5, 2.5f, 40f, 0f, C2);
                SkillUtil.hitAll(p, Combat.around(p, pos, 3.2), (float) (4.0 * pw), 0.6, 0.6, C);
            });
        }
        // The meteor lands: a warning, then the impact.
        Scheduler.later(60, () -> {
            if (!p.isAlive()) return;
            Fx.vfx(l, c, 2, 1.2f, 24f, 50f, C2);
            Fx.vfx(l, c, 1, 6f, 12f, 1.5f, C);
        });
        Scheduler.later(66, () -> {
            if (!p.isAlive()) return;
            Fx.screenNear(l, c, 45, 1, 1.0f, 8, C);
            Fx.screenNear(l, c, 45, 2, 1.0f, 36, 0xFFFFFF);
            Fx.screenNear(l, c, 45, 0, 1.7f, 32, 0);
            Fx.vfx(l, c, 2, 6f, 26f, 70f, C2);
            Fx.vfx(l, c, 1, 18f, 30f, 3.5f, C);
            Fx.vfx(l, c, 13, 18f, 50f, 0f, C2);
            Fx.vfx(l, c, 5, 12f, 260f, 0f, C);
            Terrain.impact(l, c, 9.0, 3, 1.8, 8, 17.0, C);
            Snd.ult(l, c, "astral", 4, 2.2f);
            // Everything within 15 takes 36 * pw, and 40 energy is granted regardless of how many
            // were struck.
            SkillUtil.hitAll(p, Combat.around(p, c, 15.0), (float) (36.0 * pw), 1.6, 1.1, C);
            SkillUtil.giveEnergy(p, 40f);
        });
        Scheduler.later(96, () -> {
            if (!p.isAlive()) return;
            // Lingering buffs for the caster.
            SkillUtil.selfEffect(p, MobEffects.MOVEMENT_SPEED, 300, 1);
            SkillUtil.selfEffect(p, MobEffects.DAMAGE_BOOST, 300, 0);
        });
    }
}
