/*
 * Turns a ranged weapon use into one or three travelling shots and returns the cooldown in ticks.
 * launch works out the damage from the player's level, weapon progress and stats, picks an aim
 * direction and a trail particle, then passes each shot to fire, which sets the start point and a
 * fresh hit set. step moves the shot one segment per tick through Scheduler.later, clipping
 * against blocks and then mobs; the first stop goes to impact, which may splash. Every damaged mob
 * goes through strike, which rolls crits, grants energy and applies the class type's on-hit
 * effect.
 */
package com.evbenia.mod.item;

import com.evbenia.mod.rpg.ClassType;
import com.evbenia.mod.rpg.PlayerRpgData;
import com.evbenia.mod.rpg.RpgManager;
import com.evbenia.mod.rpg.RpgStat;
import com.evbenia.mod.rpg.WeaponProgress;
import com.evbenia.mod.skill.SkillUtil;
import com.evbenia.mod.target.TargetManager;
import com.evbenia.mod.util.Combat;
import com.evbenia.mod.util.Fx;
import com.evbenia.mod.util.Scheduler;
import com.evbenia.mod.util.Snd;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side ranged shots for bows, staves and shurikens. Each shot flies as
 * a stepped particle trail: each tick it clips against blocks, hits mobs along
 * the travelled segment, then advances by the shot's speed.
 */
public final class Shots {

    private Shots() {}

    /**
     * Per-shot tuning: speed is the distance moved per tick and range is the total travel before
     * the shot fades. width is the band passed to Combat.line, splash is a radius used only when
     * above zero, and splashMult scales damage inside it.
     */
    private record Spec(float damage, double speed, double range, double width,
                        double splash, float splashMult, boolean pierce, ParticleOptions particle) {}

    /** Fires the weapon's shot(s); returns cooldown in ticks. */
    public static int launch(ServerPlayer p, ClassWeaponItem w) {
        PlayerRpgData d = RpgManager.data(p);
        ClassType type = w.classType;
        // Adds 3% per level above 1, then multiplies by the weapon progress factor: level 11 with
        // a factor of 1 gives 1 + 10 * 0.03 = 1.3.
        double lvl = (1 + (d.level - 1) * 0.03) * WeaponProgress.damageMul(d, w);
        double luk = d.stats[RpgStat.LUK.ordinal()];
        double str = d.stats[RpgStat.STR.ordinal()];
        double spi = d.stats[RpgStat.SPI.ordinal()];
        double agi = d.stats[RpgStat.AGI.ordinal()];
        Vec3 dir = aim(p);
        ParticleOptions part = particleOf(type);

        switch (w.kind) {
            case BOW -> {
                // Example: shotDamage 6, LUK 10 and STR 4 at lvl 1.3 give (6 + 3 + 0.6) * 1.3 =
                // 12.48. A range of 56 at 3.2 per tick takes 18 steps, and the last step is only
                // 1.6 blocks.
                float dmg = (float) ((w.shotDamage + luk * 0.3 + str * 0.15) * lvl);
                fire(p, type, dir, new Spec(dmg, 3.2, 56, 0.35, 0, 0, false, part));
                Snd.play(p.level(), p.position(), "wk_bow_shot", 0.9f, 0.95f + p.getRandom().nextFloat() * 0.1f);
                return 12;
            }
            case STAFF -> {
                float dmg = (float) ((w.shotDamage + spi * 0.35) * lvl);
                // Slower, shorter and wider than the bow; its 2.4-block splash deals 60% of the
                // damage to other mobs near the impact point.
                fire(p, type, dir, new Spec(dmg, 1.5, 38, 0.45, 2.4, 0.6f, false, part));
                Snd.play(p.level(), p.position(), "wk_staff_shot", 0.9f, 0.95f + p.getRandom().nextFloat() * 0.1f);
                return 16;
            }
            case SHURIKEN -> {
                float dmg = (float) ((w.shotDamage + agi * 0.12 + luk * 0.1) * lvl);
                Spec s = new Spec(dmg, 2.4, 24, 0.4, 0, 0, false, part);
                // Three blades at -9, 0 and +9 degrees of yaw share one Spec, but each fire call
                // makes its own hit set, so one mob can be struck by more than one blade.
                for (int i = -1; i <= 1; i++) fire(p, type, rotateYaw(dir, i * 9.0), s);
                Snd.play(p.level(), p.position(), "wk_shuriken_shot", 0.8f, 0.95f + p.getRandom().nextFloat() * 0.1f);
                return 10;
            }
            default -> {}
        }
        // Kinds without a case here fire nothing and still get a 10-tick cooldown.
        return 10;
    }

    /** Aim at the shot target if any (and within range), else along the look direction. */
    private static Vec3 aim(ServerPlayer p) {
        Vec3 look = p.getLookAngle();
        LivingEntity t = TargetManager.shotTarget(p);
        if (t != null && t.isAlive()) {
            Vec3 to = SkillUtil.chest(t).subtract(p.getEyePosition());
            double dist = to.length();
            // Only a living target between 1 and 64 blocks from the eyes steers the shot; dividing
            // by dist turns the vector to its chest into a unit vector.
            if (dist > 1 && dist < 64) return to.scale(1 / dist);
        }
        return look;
    }

    /**
     * Rotates in the XZ plane around the vertical axis and keeps y; the result is normalized, so a
     * tilted input also comes out at unit length.
     */
    private static Vec3 rotateYaw(Vec3 v, double deg) {
        double a = Math.toRadians(deg);
        double c = Math.cos(a), s = Math.sin(a);
        return new Vec3(v.x * c - v.z * s, v.y, v.x * s + v.z * c).normalize();
    }

    /**
     * Maps each ClassType to its trail particle; EARTH and STEEL share CRIT.
     */
    private static ParticleOptions particleOf(ClassType type) {
        return switch (type) {
            case FLAME -> ParticleTypes.FLAME;
            case STORM -> ParticleTypes.ELECTRIC_SPARK;
            case FROST -> ParticleTypes.SNOWFLAKE;
            case VERDANT -> ParticleTypes.HAPPY_VILLAGER;
            case BLOOD -> ParticleTypes.CRIMSON_SPORE;
            case EARTH -> ParticleTypes.CRIT;
            case ASTRAL -> ParticleTypes.WITCH;
            case SHADOW -> ParticleTypes.SMOKE;
            case PALADIN -> ParticleTypes.END_ROD;
            case STEEL -> ParticleTypes.CRIT;
        };
    }

    // ================= slug flight =================

    private static void fire(ServerPlayer p, ClassType type, Vec3 dir, Spec s) {
        ServerLevel level = p.serverLevel();
        // Starts 0.7 blocks ahead of the eyes and 0.18 lower. The one hit set is passed through
        // every step and into impact, so a mob takes damage at most once per shot.
        Vec3 start = p.getEyePosition().add(dir.scale(0.7)).add(0, -0.18, 0);
        step(p, level, type, start, dir.normalize(), s, s.range(), new HashSet<>());
    }

    private static void step(ServerPlayer p, ServerLevel level, ClassType type, Vec3 pos, Vec3 dir, Spec s,
                             double left, Set<UUID> hit) {
        // Ends the chain with no impact once the shooter is removed, has changed level, or has
        // used up the range.
        if (p.isRemoved() || p.serverLevel() != level || left <= 0) return;
        // Shortens the final step to whatever range is left.
        double len = Math.min(s.speed(), left);
        Vec3 end = pos.add(dir.scale(len));

        Vec3 stop = end;
        boolean ended = false;
        BlockHitResult br = level.clip(new ClipContext(pos, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        // A block hit cuts the segment at the hit point, so the mob search below only covers the
        // space in front of the wall.
        if (br.getType() != HitResult.Type.MISS) {
            stop = br.getLocation();
            ended = true;
        }

        // Mobs along the travelled segment.
        double seg = pos.distanceTo(stop);
        if (seg > 1e-4) {
            List<LivingEntity> found = new ArrayList<>(Combat.line(p, pos, dir, seg, s.width()));
            // Skips mobs this shot has already struck.
            found.removeIf(e -> hit.contains(e.getUUID()));
            // Sorted by distance from the segment start, so without pierce the nearest mob takes
            // the hit and the shot stops at its chest.
            found.sort(Comparator.comparingDouble(e -> e.distanceToSqr(pos)));
            for (LivingEntity t : found) {
                hit.add(t.getUUID());
                strike(p, type, t, s.damage());
                if (!s.pierce()) {
                    stop = SkillUtil.chest(t);
                    ended = true;
                    break;
                }
            }
        }

        // Draws the trail from this step's start to where it stopped, then marks the stop point
        // with particles.
        Fx.vfx(level, pos.x, pos.y, pos.z, 7, (float) stop.x, (float) stop.y, (float) stop.z, type.color);
        level.sendParticles(s.particle(), stop.x, stop.y, stop.z, 2, 0.04, 0.04, 0.04, 0.0);

        if (ended) {
            impact(p, level, type, stop, s, hit);
            return;
        }
        // When nothing ended the shot, stop equals end, so the next tick carries on from end with
        // the range reduced by this step's length, passing along the same hit set.
        Vec3 next = end;
        double remaining = left - len;
        Scheduler.later(1, () -> step(p, level, type, next, dir, s, remaining, hit));
    }

    private static void impact(ServerPlayer p, ServerLevel level, ClassType type, Vec3 at, Spec s,
                               Set<UUID> hit) {
        // Runs on both block hits and mob hits; the visual is larger when the shot splashes.
        Fx.vfx(level, at, 10, s.splash() > 0 ? 1.4f : 0.7f, 0, 0, type.color);
        Snd.play(level, at, "wc_" + type.key + "_hit", 0.55f, 1.0f);
        if (s.splash() > 0) {
            Fx.vfx(level, at, 5, (float) s.splash(), 16, 0, type.color2);
            Snd.play(level, at, "wk_staff_burst", 1.0f, 0.95f + p.getRandom().nextFloat() * 0.1f);
            for (LivingEntity e : Combat.around(p, at, s.splash())) {
                // The hit-set check keeps the directly struck mob from also taking splash damage.
                // For example, a staff shot doing 10 damage deals 6 to each other mob within 2.4
                // blocks.
                if (hit.contains(e.getUUID())) continue;
                hit.add(e.getUUID());
                strike(p, type, e, s.damage() * s.splashMult());
            }
        } else {
            Snd.play(level, at, "wk_bow_hit", 0.8f, 0.95f + p.getRandom().nextFloat() * 0.1f);
        }
    }

    private static void strike(ServerPlayer p, ClassType type, LivingEntity t, float dmg) {
        PlayerRpgData d = RpgManager.data(p);
        float amount = dmg;
        // Crit chance and multiplier come from RpgManager for this player's data; a crit also
        // enlarges the hit visual.
        boolean crit = p.getRandom().nextFloat() < RpgManager.critChance(d);
        if (crit) amount *= RpgManager.critMultiplier(d);
        // FLAME targets are set on fire before Combat.hit is checked, so they start burning even
        // when the hit reports false.
        if (type == ClassType.FLAME) t.igniteForSeconds(2);
        // Everything below, including the energy gain and the heals, needs Combat.hit to report
        // success.
        if (!Combat.hit(p, t, amount)) return;
        Fx.vfx(p.level(), SkillUtil.chest(t), 10, crit ? 1.4f : 0.9f, 0, 0, type.color);
        // Each landed hit adds 2.5 energy, capped at maxEnergy.
        d.energy = Math.min(d.maxEnergy(), d.energy + 2.5f);
        switch (type) {
            case PALADIN -> p.heal(0.3f);
            case FLAME -> t.igniteForSeconds(2);
            // 30 ticks of Slowness at amplifier 1, which is level II.
            case FROST -> t.addEffect(new MobEffectInstance(
                    MobEffects.MOVEMENT_SLOWDOWN, 30, 1, false, true, true));
            case VERDANT -> p.heal(0.25f);
            // Heals 8% of the final damage, at least 0.3: a 10-damage crit heals 0.8, and a
            // 2-damage hit heals 0.3.
            case BLOOD -> p.heal(Math.max(0.3f, amount * 0.08f));
            default -> {}
        }
    }
}
