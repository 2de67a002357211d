package com.evbenia.mod.util;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Shared PvE/PvP targeting, area damage, knockback and movement helpers for all class skills. */
public final class Combat {

	private Combat() {
	}

	/** True while a class skill is applying its own damage. */
	public static boolean inSkill = false;

	/**
	 * Whether {@code p} may hit {@code e}: a living entity other than {@code p}, not an armor stand, players only
	 * when PvP is allowed, not allied and not a pet owned by {@code p}.
	 */
	public static boolean valid(ServerPlayer p, Entity e) {
		// Dead entities and armor stands are never valid, so area skills skip corpses and
		// decorations.
		if (!(e instanceof LivingEntity le) || le == p || !le.isAlive() || e instanceof ArmorStand) {
			return false;
		}
		if (le instanceof Player && !p.serverLevel().getServer().isPvpAllowed()) {
			return false;
		}
		if (p.isAlliedTo(le)) {
			return false;
		}
		if (e instanceof TamableAnimal t && t.isOwnedBy(p)) {
			return false;
		}
		return true;
	}

	/**
	 * Box query first, then a sphere test. The +1.0 on r² admits entities just past the radius: r
	 * = 3 accepts distance² up to 10.
	 */
	public static List<LivingEntity> around(ServerPlayer p, Vec3 c, double r) {
		AABB box = new AABB(c.x - r, c.y - r, c.z - r, c.x + r, c.y + r, c.z + r);
		return p.serverLevel().getEntitiesOfClass(LivingEntity.class, box,
				e -> valid(p, e) && e.position().distanceToSqr(c) <= r * r + 1.0);
	}

	/** Forward cone (horizontal) of half-angle {@code halfAngleDeg} out to {@code range}. */
	public static List<LivingEntity> cone(ServerPlayer p, double range, double halfAngleDeg) {
		// Look direction is flattened to the horizontal. Looking straight up or down leaves a
		// near-zero vector, so +Z is used instead.
		Vec3 look = p.getLookAngle().multiply(1, 0, 1);
		if (look.lengthSqr() < 1.0E-4) {
			look = new Vec3(0, 0, 1);
		}
		final Vec3 dir = look.normalize();
		// Targets pass when the dot product is at least cos(halfAngle): 60° gives 0.5.
		final double cos = Math.cos(Math.toRadians(halfAngleDeg));
		final Vec3 origin = p.position();
		return around(p, origin, range).stream().filter(e -> {
			Vec3 to = e.position().subtract(origin).multiply(1, 0, 1);
			// Within 0.2 blocks horizontally (0.04 = 0.2²) there is no usable direction, so such
			// entities always count as inside the cone.
			if (to.lengthSqr() < 0.04) {
				return true;
			}
			return to.normalize().dot(dir) >= cos;
		}).toList();
	}

	/** Entities within {@code width} of the segment from {@code from} along {@code dir} for {@code length}. */
	public static List<LivingEntity> line(ServerPlayer p, Vec3 from, Vec3 dir, double length, double width) {
		final Vec3 d = dir.normalize();
		final Vec3 end = from.add(d.scale(length));
		// Broad phase over the segment, padded by width + 1 so targets near the ends are not cut
		// off before the exact test.
		AABB box = new AABB(from, end).inflate(width + 1.0);
		return p.serverLevel().getEntitiesOfClass(LivingEntity.class, box, e -> {
			if (!valid(p, e)) {
				return false;
			}
			Vec3 c = e.position().add(0, e.getBbHeight() * 0.5, 0);
			Vec3 rel = c.subtract(from);
			// Projects the body centre onto the segment, clamped to [0, length], so points past
			// either end measure to the nearest endpoint.
			double t = Math.max(0, Math.min(length, rel.dot(d)));
			Vec3 closest = from.add(d.scale(t));
			// Adding half the target's width lets wide mobs be hit when their edge is in range.
			return closest.distanceTo(c) <= width + e.getBbWidth() * 0.5;
		});
	}

	public static boolean hit(ServerPlayer p, LivingEntity target, float amount) {
		boolean prev = inSkill;
		// inSkill is static and unsynchronized, so it holds only on the server thread. The
		// previous value is restored in finally so nested or throwing calls keep the outer state.
		inSkill = true;
		try {
			// Clearing invulnerability frames lets skill hits land on consecutive ticks.
			target.invulnerableTime = 0;
			return target.hurt(p.serverLevel().damageSources().playerAttack(p), amount);
		} finally {
			inSkill = prev;
		}
	}

	/** Horizontal knockback away from {@code from}, honouring the target's knockback resistance. */
	public static void knock(LivingEntity t, Vec3 from, double strength, double up) {
		Vec3 away = t.position().subtract(from).multiply(1, 0, 1);
		if (away.lengthSqr() < 1.0E-4) {
			away = new Vec3(0, 0, 1);
		}
		away = away.normalize();
		// Resistance 0 keeps the full push. At 1 or more there is no horizontal push and 40% of
		// the lift remains.
		double res = 1.0 - Math.min(1.0, t.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
		t.setDeltaMovement(away.x * strength * res, up * (0.4 + 0.6 * res), away.z * strength * res);
		// Marks the velocity to be sent to the client, otherwise player targets would not move.
		t.hurtMarked = true;
	}

	/** Launch a target upward, damping its horizontal motion. */
	public static void launch(LivingEntity t, double up) {
		Vec3 m = t.getDeltaMovement();
		t.setDeltaMovement(m.x * 0.3, up, m.z * 0.3);
		t.hurtMarked = true;
	}

	/** Velocity-based dash. */
	public static void dash(ServerPlayer p, Vec3 dir, double speed, double up) {
		Vec3 d = dir.normalize().scale(speed);
		p.setDeltaMovement(d.x, up, d.z);
		p.hurtMarked = true;
		// Resetting fall distance keeps the dash landing from counting as a fall.
		p.fallDistance = 0;
	}

	/** Last open point along {@code target-from} before walls/ceilings — blocks are never passed through. */
	private static Vec3 safePoint(ServerPlayer p, Vec3 target) {
		ServerLevel level = p.serverLevel();
		Vec3 start = p.position();
		Vec3 delta = target.subtract(start);
		// Half-block steps: a 5-block move tests 10 positions. The first blocked step ends the
		// search.
		int steps = Math.max(1, (int) Math.ceil(delta.length() * 2.0));
		Vec3 best = start;
		for (int i = 1; i <= steps; i++) {
			Vec3 pos = start.add(delta.scale(i / (double) steps));
			AABB box = p.getBoundingBox().move(pos.subtract(start));
			if (level.noCollision(p, box)) {
				best = pos;
			} else {
				break;
			}
		}
		return best;
	}

	/** Teleport to the last open point toward {@code target}. */
	public static void blink(ServerPlayer p, Vec3 target) {
		Vec3 best = safePoint(p, target);
		p.teleportTo(best.x, best.y, best.z);
		p.fallDistance = 0;
	}

	/** Teleport to the last open point toward {@code target}, turned to face {@code lookAt}. */
	public static void blinkFacing(ServerPlayer p, Vec3 target, Vec3 lookAt) {
		Vec3 best = safePoint(p, target);
		double dx = lookAt.x - best.x;
		double dz = lookAt.z - best.z;
		double dy = lookAt.y - (best.y + p.getEyeHeight());
		// Yaw 0 faces +Z, so the atan2 angle measured from +X is shifted by 90°. Pitch is negative
		// when looking up.
		float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
		float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
		p.connection.teleport(best.x, best.y, best.z, yaw, pitch);
		p.fallDistance = 0;
	}

	/** A point {@code dist} blocks behind the target. */
	public static Vec3 behind(LivingEntity e, double dist) {
		// Uses yaw only, with pitch 0, so the point stays at the target's height.
		Vec3 look = Vec3.directionFromRotation(0, e.getYRot());
		return e.position().subtract(look.scale(dist));
	}
}
