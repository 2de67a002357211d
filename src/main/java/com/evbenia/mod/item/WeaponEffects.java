/*
 * Adds a follow-up, chosen by weapon kind, to a melee hit that has already landed. Its damage is
 * scaled from the player's current attack damage attribute, not from the damage of that hit. Area
 * and line kinds gather mobs through Combat and strike them for a fraction of that value, skipping
 * the main target, while DUAL schedules a delayed second strike through Scheduler. Kinds with no
 * case here, such as SWORD and the ranged kinds, add nothing.
 */
package com.evbenia.mod.item;

import com.evbenia.mod.rpg.ClassType;
import com.evbenia.mod.util.Combat;
import com.evbenia.mod.util.Fx;
import com.evbenia.mod.util.Scheduler;
import com.evbenia.mod.util.Snd;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Extra melee-hit effects per weapon kind, beyond the base damage.
 */
public final class WeaponEffects {

    private WeaponEffects() {}

    /** Applies the weapon kind's extra effects after a melee hit. */
    public static void onMeleeHit(ServerPlayer p, LivingEntity target, ClassWeaponItem w) {
        ClassType type = w.classType;
        // Read once per call. For example, a base of 8 gives a DUAL follow-up of 5.6, and each
        // extra mob takes 3.2 from HAMMER, 4.4 from SPEAR and 4 from AXE.
        float base = (float) p.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // The centre of the target's bounding box, used for the axe sound and as the end of the
        // whip lash.
        Vec3 tc = target.position().add(0, target.getBbHeight() * 0.5, 0);
        switch (w.kind) {
            case GREATSWORD -> {
                // Pushes the target away from the player's position.
                Combat.knock(target, p.position(), 0.7, 0.18);
                Fx.vfx(p.level(), p.getX(), p.getY() + 1.0, p.getZ(), 0, p.getYRot(), 0, 4, type.color);
            }
            case DUAL -> {
                // side is -1 for an off-hand swing and 1 otherwise, which mirrors the slash
                // offsets to the swinging side.
                int side = p.swingingArm == InteractionHand.OFF_HAND ? -1 : 1;
                double yaw = Math.toRadians(p.getYRot());
                // Derived from the yaw in degrees; the first slash is drawn 0.35 blocks toward the
                // swinging side.
                double rx = -Math.cos(yaw), rz = -Math.sin(yaw); // player's right
                Fx.vfx(p.level(), p.getX() + rx * side * 0.35, p.getY() + 1.0, p.getZ() + rz * side * 0.35,
                        0, p.getYRot(), -25 * side, 3, type.color);
                // The second strike comes 4 ticks later at 70% of base, and only if the player and
                // the target are both still alive by then; its arc is drawn from the opposite
                // side.
                Scheduler.later(4, () -> {
                    if (!p.isAlive() || !target.isAlive()) return;
                    if (Combat.hit(p, target, base * 0.7f)) {
                        Vec3 c = target.position().add(0, target.getBbHeight() * 0.55, 0);
                        Fx.vfx(p.level(), c, 10, 0.9f, 0, 0, type.color);
                        Fx.vfx(p.level(), p.getX() - rx * side * 0.35, p.getY() + 1.0, p.getZ() - rz * side * 0.35,
                                0, p.getYRot(), 30 * side, 3, type.color);
                        // Off-hand follow-ups play at a slightly higher pitch.
                        Snd.play(p.level(), c, "wk_dual_second", 0.8f, side > 0 ? 1.0f : 1.08f);
                    }
                });
            }
            case HAMMER -> {
                Fx.vfx(p.level(), target.position(), 1, 3.0f, 10, 0, type.color);
                Snd.play(p.level(), target.position(), "wk_hammer_slam", 1.0f, 0.95f + p.getRandom().nextFloat() * 0.1f);
                // Other mobs within 3 blocks of the target take 40% and are knocked away from the
                // target, while the target itself is knocked away from the player.
                for (LivingEntity e : Combat.around(p, target.position(), 3.0)) {
                    if (e == target) continue;
                    Combat.hit(p, e, base * 0.4f);
                    Combat.knock(e, target.position(), 0.6, 0.25);
                }
                Combat.knock(target, p.position(), 0.5, 0.2);
            }
            case SPEAR -> {
                // Kept on the horizontal plane; if player and target have almost the same x and z,
                // the length check skips the whole pierce.
                Vec3 dir = target.position().subtract(p.position()).multiply(1, 0, 1);
                if (dir.lengthSqr() > 1e-4) {
                    dir = dir.normalize();
                    // The line starts 0.6 blocks past the target's centre and runs 3.2 blocks with
                    // width 0.5, so it reaches mobs behind the target; those take 55%.
                    Vec3 from = target.position().add(0, target.getBbHeight() * 0.5, 0).add(dir.scale(0.6));
                    Snd.play(p.level(), from, "wk_spear_pierce", 0.8f, 0.95f + p.getRandom().nextFloat() * 0.1f);
                    for (LivingEntity e : Combat.line(p, from, dir, 3.2, 0.5)) {
                        if (e == target) continue;
                        Combat.hit(p, e, base * 0.55f);
                        Fx.vfx(p.level(), e.position().add(0, e.getBbHeight() * 0.5, 0), 10, 0.8f, 0, 0, type.color);
                    }
                    Fx.vfx(p.level(), from.x, from.y, from.z, 7,
                            (float) (from.x + dir.x * 3), (float) from.y, (float) (from.z + dir.z * 3), type.color);
                }
            }
            case AXE -> {
                Fx.vfx(p.level(), p.getX(), p.getY() + 1.0, p.getZ(), 0, p.getYRot(), 20, 4, type.color);
                Snd.play(p.level(), tc, "wk_axe_cleave", 0.8f, 0.95f + p.getRandom().nextFloat() * 0.1f);
                // Cleave: every mob within 2.6 blocks of the target except the target takes 50%,
                // with no knockback.
                for (LivingEntity e : Combat.around(p, target.position(), 2.6)) {
                    if (e == target) continue;
                    Combat.hit(p, e, base * 0.5f);
                }
            }
            case WHIP -> {
                // Slowness II for 30 ticks, on the target only.
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 1, false, true, true));
                // The lash visual runs from 0.4 below the eyes to the target centre.
                Vec3 hand = p.getEyePosition().add(0, -0.4, 0);
                Fx.vfx(p.level(), hand.x, hand.y, hand.z, 7, (float) tc.x, (float) tc.y, (float) tc.z, type.color);
                Snd.play(p.level(), tc, "wk_whip_lash", 0.9f, 0.95f + p.getRandom().nextFloat() * 0.1f);
            }
            default -> {}
        }
    }
}
