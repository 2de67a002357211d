/*
 * Shared helpers for class skills: horizontal aiming, picking a target in a cone, hitting and
 * knocking back groups, pulling, ray clipping, a self-lock, healing and energy. lock and
 * giveEnergy write into the player's PlayerRpgData, and whenLanded reschedules itself one tick at
 * a time.
 */
package com.evbenia.mod.skill;

import com.evbenia.mod.rpg.PlayerRpgData;
import com.evbenia.mod.rpg.RpgManager;
import com.evbenia.mod.target.TargetManager;
import com.evbenia.mod.util.Combat;
import com.evbenia.mod.util.Fx;
import com.evbenia.mod.util.Scheduler;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Общие примитивы для движений классовых скиллов. */
public final class SkillUtil {
    private SkillUtil() {}

    /** Горизонтальное направление взгляда. */
    public static Vec3 flatLook(ServerPlayer p) {
        // The vertical part is dropped; looking straight up or down leaves a near-zero vector, so
        // it falls back to +Z before normalising.
        Vec3 look = p.getLookAngle().multiply(1, 0, 1);
        if (look.lengthSqr() < 0.0001) look = new Vec3(0, 0, 1);
        return look.normalize();
    }

    public static Vec3 chest(LivingEntity e) {
        // A point at 55% of the bounding-box height.
        return e.position().add(0, e.getBbHeight() * 0.55, 0);
    }

    /** Эффект на цель, с видимыми частицами. */
    public static void effect(LivingEntity e, Holder<MobEffect> eff, int ticks, int amp) {
        // The effect is not ambient and shows particles and an icon; selfEffect hides the
        // particles.
        e.addEffect(new MobEffectInstance(eff, ticks, amp, false, true, true));
    }

    public static void selfEffect(ServerPlayer p, Holder<MobEffect> eff, int ticks, int amp) {
        p.addEffect(new MobEffectInstance(eff, ticks, amp, false, false, true));
    }

    /** Бьёт всех целей; возвращает сколько попало. */
    public static int hitAll(ServerPlayer p, Collection<LivingEntity> targets, float dmg,
                             double knock, double up, int color) {
        // Counts only hits where Combat.hit succeeds; dead targets are skipped.
        int n = 0;
        for (LivingEntity t : targets) {
            if (!t.isAlive()) continue;
            if (Combat.hit(p, t, dmg)) {
                n++;
                // Positive knockback is boosted 1.25× and lift 1.1×: knock 0.8 with up 0.3 becomes
                // 1.0 and 0.33. Non-positive knock passes through unscaled.
                if (knock > 0 || up > 0) Combat.knock(t, p.position(), knock > 0 ? knock * 1.25 : knock, up * 1.1);
                Fx.vfx(p.level(), chest(t), 10, 1.0F, 0.0F, 0.0F, color);
                Impact.onHit(p, t, dmg, knock, color);
            }
        }
        return n;
    }

    /** Визуал удара; yawOffset — поворот относительно взгляда игрока (в градусах). */
    public static void slash(ServerPlayer p, float yawOffset, float tilt, float radius, int color) {
        // Yaw is relative to the player's current facing, and the effect sits 0.9 blocks above the
        // feet.
        Fx.vfx(p.level(), p.getX(), p.getY() + 0.9, p.getZ(), 0, p.getYRot() + yawOffset, tilt, radius, color);
    }

    public static void lock(ServerPlayer p, PlayerRpgData d, int ticks) {
        // Slowness outlasts the lock by 2 ticks and resistance by 10.
        d.lockTicks = ticks;
        selfEffect(p, MobEffects.MOVEMENT_SLOWDOWN, ticks + 2, 9);
        selfEffect(p, MobEffects.DAMAGE_RESISTANCE, ticks + 10, 4);
        // Horizontal speed is zeroed and upward speed cut, but falling continues; hurtMarked makes
        // the server send the new velocity.
        p.setDeltaMovement(0, Math.min(0, p.getDeltaMovement().y), 0);
        p.hurtMarked = true;
    }

    /** Выбор цели: таргет, если он в конусе, иначе ближайший в нём. */
    @Nullable
    public static LivingEntity nearestInFront(ServerPlayer p, double range, double halfAngleDeg) {
        List<LivingEntity> list = Combat.cone(p, range, halfAngleDeg);
        LivingEntity locked = TargetManager.get(p);
        // The locked target wins only if it is inside the cone; otherwise the nearest by squared
        // distance is chosen, or null if the cone is empty.
        if (locked != null && list.contains(locked)) return locked;
        return list.stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(p))).orElse(null);
    }

    /** Ждёт приземления (до tries попыток, каждый тик), затем выполняет action. */
    public static void whenLanded(ServerPlayer p, int tries, Runnable action) {
        Scheduler.later(1, () -> {
            if (!p.isAlive()) return;
            // tries counts the remaining retries: with 3, the action runs after at most 4 ticks,
            // even if still airborne. It never runs if the player dies first.
            if (!p.onGround() && tries > 0) whenLanded(p, tries - 1, action);
            else action.run();
        });
    }

    /** Тянет цель к точке по горизонтали. */
    public static void pull(LivingEntity t, Vec3 center, double strength, double up) {
        Vec3 to = center.subtract(t.position()).multiply(1, 0, 1);
        double len = to.length();
        // Targets under 0.4 blocks from the centre are left alone.
        if (len < 0.4) return;
        to = to.scale(1.0 / len);
        // Resistance is clamped to 1, so a fully resistant target loses its horizontal pull, but
        // up is still applied.
        double res = 1.0 - Math.min(1.0, t.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        // Capped at half the distance: at 6 blocks with strength 5, the speed is 3.
        double s = Math.min(strength, len * 0.5);   // не перелетать центр
        t.setDeltaMovement(to.x * s * res, up, to.z * s * res);
        t.hurtMarked = true;
    }

    /** Линия: конечная точка по лучу, упёршись в блок (до len). */
    public static Vec3 rayEnd(ServerPlayer p, Vec3 from, Vec3 dir, double len) {
        // dir is normalised so len is in blocks; the ray stops at block colliders, ignores fluids,
        // and returns the end point when nothing is hit.
        Vec3 end = from.add(dir.normalize().scale(len));
        return p.serverLevel().clip(new ClipContext(from, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p)).getLocation();
    }

    public static void healPlayers(ServerPlayer p, Vec3 c, double r, float amount) {
        for (ServerPlayer o : p.serverLevel().players()) {
            // The caster is healed whatever its distance; other players are healed within r of c,
            // boundary included.
            if (o == p || (o.position().distanceToSqr(c) <= r * r)) o.heal(amount);
        }
    }

    public static void giveEnergy(ServerPlayer p, float amount) {
        PlayerRpgData d = RpgManager.data(p);
        // Energy is capped at maxEnergy.
        d.energy = Math.min(d.maxEnergy(), d.energy + amount);
    }
}
