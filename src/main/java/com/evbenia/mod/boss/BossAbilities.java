/*
 * Runs boss combat. Final bosses are handed to FinalBoss at most public entries, and the others
 * switch on bossId to a per-boss ladder of melee and special moves. A ladder draws a move id
 * through Pick, whose rungs are gated by level, target distance and a ban on repeating the
 * previous id. It stores that id in lastMelee or lastSpecial before the move runs. Each move is a
 * timeline: telegraphs and warning lines are drawn at once, and at or later schedule the damage
 * some ticks afterwards. aoe, cone, lineHit and the expanding rings all route damage through hit,
 * so the rage bonus applies in one place.
 */
package com.evbenia.mod.boss;

import com.evbenia.mod.dungeon.DungeonManager;
import com.evbenia.mod.dungeon.DungeonTheme;
import com.evbenia.mod.rpg.PlayerRpgData;
import com.evbenia.mod.rpg.RpgManager;
import com.evbenia.mod.skill.SkillUtil;
import com.evbenia.mod.util.Fx;
import com.evbenia.mod.util.Terrain;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** The telegraph-and-answer toolkit, plus each boss's combat ladder in one class. */
public final class BossAbilities {
	/**
	 * Accent value for sun-themed light attacks, passed as the last argument of vfx2. MOON is its
	 * counterpart, and eclipseZone, lightWheel and the guardian moves choose between the two.
	 */
	private static final int SUN = 16765803;
	private static final int MOON = 10335487;

	/**
	 * Only static helpers; the private constructor keeps the class from being instantiated.
	 */
	private BossAbilities() {}

	/** Melee reach in blocks, per boss. */
	public static double reach(DungeonBoss boss) {
		// bossId 4 has no case here or in the two timing tables below, so it takes the default.
		// melee and special likewise send it to the ent ladder through their defaults.
		if (boss.isFinal()) return FinalBoss.reach(boss);
		return switch (boss.bossId()) {
			case 0 -> 5.5;
			case 1 -> 7.5;
			case 2 -> 6.5;
			case 3 -> 8.0;
			case 5 -> 8.0;
			case 6 -> 6.0;
			case 7 -> 7.0;
			default -> 7.5;
		};
	}

	/**
	 * Ticks until the next ability. Shrinks with each phase down to a floor, gets a random jitter,
	 * and rage trims it by a further third.
	 */
	public static int cooldown(DungeonBoss boss) {
		// Final bosses use their own timing. For the rest, the base shrinks by 18 ticks per phase
		// above 1 and is floored at 36, and then a jitter of 0 to 19 ticks is added.
		if (boss.isFinal()) return FinalBoss.cooldown(boss);
		int base = switch (boss.bossId()) {
			case 0 -> 90;
			case 1 -> 100;
			case 2 -> 80;
			case 3 -> 90;
			case 5 -> 85;
			case 6 -> 78;
			case 7 -> 88;
			default -> 95;
		};
		// Example: bossId 2 in phase 3 gives 80 - 36 = 44, which is above the floor, so the
		// cooldown lands between 44 and 63 ticks. The floor is applied before the jitter and the
		// rage cut, so a raged boss can go below 36.
		int cd = Math.max(36, base - 18 * (boss.phase() - 1)) + boss.rnd().nextInt(20);
		// Rage keeps 65% and the int cast truncates, so 44 becomes 28 and 63 becomes 40.
		return rage(boss) ? (int)(cd * 0.65) : cd;
	}

	/**
	 * Ticks between swings inside melee range. Each boss has its own rhythm offset; later phases,
	 * rage and a dual fight all swing faster.
	 */
	public static int meleeCooldown(DungeonBoss boss) {
		if (boss.isFinal()) return FinalBoss.meleeCooldown(boss);
		int rhythm = switch (boss.bossId()) {
			case 0 -> -6;
			case 1 -> 14;
			case 2 -> -4;
			case 3 -> 0;
			case 5 -> 8;
			case 6 -> -6;
			case 7 -> 2;
			default -> 6;
		};
		// Each phase subtracts 4 ticks, rage 8 and a dual fight 7, on top of the per-boss rhythm.
		// Example: bossId 1 in phase 2, neither raged nor dual, gives 36 - 8 + 14 = 42. bossId 0
		// in phase 3, raged and dual, gives 36 - 12 - 6 - 8 - 7 = 3, which the floor lifts to 12.
		return Math.max(12, 36 - boss.phase() * 4 + rhythm - (rage(boss) ? 8 : 0) - (boss.dual() ? 7 : 0));
	}

	/** The last stand: below 15% health. */
	public static boolean rage(DungeonBoss boss) {
		// Health is read on every call, so healing back above 15% turns rage off for damage,
		// cooldowns and Pick levels, while the raged flag set by announceRage stays set. Example:
		// with 400 max health, rage starts below 60.
		return boss.getHealth() < boss.getMaxHealth() * 0.15F;
	}

	/**
	 * The level seen by Pick's minLvl gates: normally the phase, but 4 while raged. Rungs added
	 * with minLvl 4 therefore become eligible in rage whatever the phase.
	 */
	static int lvl(DungeonBoss boss) { return rage(boss) ? 4 : boss.phase(); }

	// --- targeting positions ---------------------------------------------

	/** Uniformly random floor point within r of the room centre. */
	static Vec3 spot(DungeonBoss boss, double r) {
		// Taking the square root of the uniform sample spreads points evenly over the disc's area;
		// a plain uniform distance would crowd them toward the centre. Example: r = 10 and a
		// sample of 0.25 give d = 5.
		double a = boss.rnd().nextDouble() * Math.PI * 2, d = Math.sqrt(boss.rnd().nextDouble()) * r;
		// The height is home.y, so every spot lies on the arena floor level.
		return new Vec3(boss.home.x + Math.cos(a) * d, boss.home.y, boss.home.z + Math.sin(a) * d);
	}

	/**
	 * Keeps x and z but drops the point to the arena floor, so ground markers under players or the
	 * boss sit on the floor even while those are airborne.
	 */
	static Vec3 floorOf(DungeonBoss boss, Vec3 p) { return new Vec3(p.x, boss.home.y, p.z); }

	/** Clamp a horizontal point to the arena, for charges and blinks that want to aim at the player. */
	static Vec3 inRoom(DungeonBoss boss, Vec3 p) {
		// Only the horizontal offset from home is measured; p's own y passes through untouched.
		Vec3 off = new Vec3(p.x - boss.home.x, 0, p.z - boss.home.z);
		// The limit stays 1.5 blocks inside roomRadius. Example: with roomRadius 20, a point 25
		// blocks from home is pulled back along the same bearing to 18.5 blocks.
		double max = boss.roomRadius - 1.5;
		if (off.length() > max) {
			off = off.normalize().scale(max);
			return new Vec3(boss.home.x + off.x, p.y, boss.home.z + off.z);
		}
		// A point already inside the limit is returned as it is.
		return p;
	}

	/** Horizontal unit vector, defined even when both points coincide. */
	static Vec3 dirTo(Vec3 from, Vec3 to) {
		Vec3 d = new Vec3(to.x - from.x, 0, to.z - from.z);
		// Below a squared length of 1e-6 the two points count as coincident and +z is returned, so
		// callers never normalize a zero vector.
		return d.lengthSqr() < 1.0E-6 ? new Vec3(0, 0, 1) : d.normalize();
	}

	/**
	 * Yaw in degrees from a horizontal direction, using atan2(-x, z): +z gives 0 and +x gives -90.
	 * It is the inverse of the (-sin, cos) direction built from a yaw in colossusSpecial's radial
	 * lines.
	 */
	static float yawOf(Vec3 d) { return (float)(Mth.atan2(-d.x, d.z) * Mth.RAD_TO_DEG); }

	static Vec3 rot(Vec3 d, double deg) {
		// Turns d about the vertical axis by deg degrees, keeping y, then renormalizes; with this
		// formula +90 carries +x onto +z. Fans in this class spread their lanes by calling it with
		// symmetric offsets.
		double a = Math.toRadians(deg);
		return new Vec3(d.x * Math.cos(a) - d.z * Math.sin(a), d.y, d.x * Math.sin(a) + d.z * Math.cos(a)).normalize();
	}

	/**
	 * Value handed to burst effects as their last argument: 2 for bossId 2, 1 for 6, 3 for 5, and
	 * 0 otherwise. zoneStrike overrides it with 1 for bossId 4.
	 */
	static int burstMode(DungeonBoss boss) {
		return switch (boss.bossId()) {
			case 2 -> 2; case 6 -> 1; case 5 -> 3; default -> 0;
		};
	}

	// --- telegraphing primitives -----------------------------------------

	static void telegraph(DungeonBoss boss, Vec3 p, float r, int dur) {
		// Draws only: the marker is lifted 0.05 above p and tinted with the boss's MOTIF entry.
		// Callers schedule their own damage, mostly at the same delay, so the marker ends as the
		// hit lands.
		boss.vfx(25, p.add(0, 0.05, 0), r, dur, DungeonBoss.MOTIF[boss.bossId()]);
	}

	/**
	 * A zero or negative delay runs straight away instead of being queued. strike depends on this
	 * when its delay is 6 or less, and loops pass their first index of 0 through it.
	 */
	static void at(DungeonBoss boss, int t, Runnable r) { if (t <= 0) r.run(); else boss.later(t, r); }
	/** Turn to face the target, if it is still alive. */
	static void track(DungeonBoss boss) {
		// A missing or dead target leaves the facing unchanged, so the boss doesn't turn toward a
		// stale body.
		LivingEntity tg = boss.getTarget();
		if (tg != null && tg.isAlive()) boss.face(tg);
	}

	/** The universal "answer me" moment: lean, wait, then hit. */
	static void strike(DungeonBoss boss, int delay, Runnable r) {
		// The boss re-aims 6 ticks before impact, so the blow goes where the target stands then
		// rather than where it stood at cast. Those last ticks are still left for the target to
		// get out of the arc.
		at(boss, delay - 6, () -> track(boss));
		at(boss, delay, r);
	}

	/** A spiralling wind-up, so a long telegraph is a timed channel rather than a freeze. */
	static void wind(DungeonBoss boss, int ticks) {
		// Effect only. Callers pass the same tick count as their telegraph, so the spiral ends as
		// the attack resolves.
		boss.vfx(6, boss.position(), 2.8F, ticks, 3.0F);
	}

	// --- hit geometry -----------------------------------------------------

	/** One place for damage; rage adds 15%. */
	static void hit(DungeonBoss boss, ServerPlayer p, double mult, double knock, double up) {
		// hurtPlayer is called only from here, so every hit in this class gets the rage bonus in
		// one place. Example: mult 1.2 while raged reaches hurtPlayer as 1.38.
		boss.hurtPlayer(p, rage(boss) ? mult * 1.15 : mult, knock, up);
	}

	static int aoe(DungeonBoss boss, Vec3 c, double r, double mult, double knock, double up) {
		// The same circle test, without a per-player extra.
		return aoe(boss, c, r, mult, knock, up, null);
	}

	/** Returns how many players were hit. */
	static int aoe(DungeonBoss boss, Vec3 c, double r, double mult, double knock, double up, Consumer<ServerPlayer> fx) {
		int n = 0;
		// foes is asked for r + 4 as a coarse gather; the exact circle and height test below
		// decides who is hit.
		for (ServerPlayer p : boss.foes(r + 4)) {
			double dx = p.getX() - c.x, dz = p.getZ() - c.z;
			// A horizontal circle plus a vertical band under 5 blocks, so players far above or
			// below the centre are spared. Example: with r = 3, a player at dx 2, dz 2 gives 8 <=
			// 9, which is a hit.
			if (dx * dx + dz * dz <= r * r && Math.abs(p.getY() - c.y) < 5) {
				hit(boss, p, mult, knock, up);
				// fx runs only for players who were actually hit, after the damage, so extras such
				// as fire or slowness follow the hit.
				if (fx != null) fx.accept(p);
				n++;
			}
		}
		return n;
	}

	/** Horizontal cone in front of the boss, by dot product against facing. */
	static int cone(DungeonBoss boss, Vec3 o, Vec3 d, double range, double minDot, double mult, double knock,
			double up, Consumer<ServerPlayer> fx) {
		int n = 0;
		for (ServerPlayer p : boss.foes(range + 2)) {
			// The offset is flattened, so a height difference doesn't narrow the angle.
			Vec3 to = p.position().subtract(o).multiply(1, 0, 1);
			double len = to.length();
			// Range is measured on the flat plane, and anyone more than 4.5 blocks above or below
			// the origin is skipped.
			if (len > range || Math.abs(p.getY() - o.y) > 4.5) continue;
			// minDot is a cosine threshold. 0.35 accepts about 69.5 degrees each side of facing, 0
			// accepts the whole front half, and negative values such as -0.35 reach round behind
			// to about 110 degrees. A player within 0.5 blocks is hit whatever the angle, since
			// the direction there means nothing.
			if (len < 0.5 || to.normalize().dot(d) > minDot) {
				hit(boss, p, mult, knock, up);
				if (fx != null) fx.accept(p);
				n++;
			}
		}
		return n;
	}

	/** The basic cleave, with its honesty preserved: what you see is what connects. */
	static void swing(DungeonBoss boss, float incl, float size, double sy, double range, double minDot,
			double mult, double knock, double up, Consumer<ServerPlayer> fx) {
		// Position and facing are read once and shared by the effect and the cone, so the arc
		// drawn 1.6 blocks ahead at height sy matches the area that deals damage. incl and size
		// only shape the effect.
		Vec3 o = boss.position();
		Vec3 d = boss.dir();
		boss.vfx(0, o.add(0, sy, 0).add(d.scale(1.6)), boss.getYRot(), incl, size);
		cone(boss, o, d, range, minDot, mult, knock, up, fx);
	}

	/**
	 * Distance from p to the nearest point of segment ab. t is p's projection onto ab, clamped to
	 * [0, 1] so points past either end measure to that end, and the 1e-6 floor keeps a zero-length
	 * segment from dividing by zero. Example: a at the origin, b at (10, 0, 0), p at (12, 0, 3): t
	 * clamps to 1 and the distance is sqrt(4 + 9), about 3.6.
	 */
	static double segDist(Vec3 p, Vec3 a, Vec3 b) {
		Vec3 ab = b.subtract(a);
		double t = Mth.clamp(p.subtract(a).dot(ab) / Math.max(1.0E-6, ab.lengthSqr()), 0, 1);
		return p.distanceTo(a.add(ab.scale(t)));
	}

	/** Hits every foe within `width` of the segment, each at most once if `once` is given. */
	static int lineHit(DungeonBoss boss, Vec3 a, Vec3 b, double width, double mult, double knock, double up,
			Set<ServerPlayer> once) {
		int n = 0;
		for (ServerPlayer p : boss.foes(60)) {
			// A shared once set lets a fan of lines, or a hitbox moving over many ticks, hit each
			// player a single time across many calls. With null, every call may hit again.
			if (once != null && once.contains(p)) continue;
			// Measured from a point 1 block above the feet, which is why callers usually raise
			// both ends of their lines to match.
			if (segDist(p.position().add(0, 1, 0), a, b) <= width) {
				hit(boss, p, mult, knock, up);
				if (once != null) once.add(p);
				n++;
			}
		}
		return n;
	}

	static void lineWarn(DungeonBoss boss, Vec3 from, Vec3 to, int dur) {
		// Redraws the warning every 6 ticks from now until dur, so a 16-tick warning is drawn at
		// 0, 6 and 12. Both ends of the line are raised 0.3.
		for (int i = 0; i < dur; i += 6) {
			at(boss, i, () -> boss.vfx(9, from.add(0, 0.3, 0), (float) to.x, (float)(to.y + 0.3), (float) to.z));
		}
	}

	/** Applies fx to foes standing within r of c, every few ticks for a while. */
	static void lingering(DungeonBoss boss, Vec3 c, double r, int start, int dur, int every, Consumer<ServerPlayer> fx) {
		// The end is inclusive: start 0, dur 80 and every 10 give 9 pulses, at 0, 10 and so on up
		// to 80.
		for (int k = start; k <= start + dur; k += every) {
			at(boss, k, () -> {
				for (ServerPlayer p : boss.foes(r + 4)) {
					// Only fx is applied, so any damage must come from fx itself. Nothing records
					// who was affected, so a player who stays inside is affected on every pulse.
					if (Math.hypot(p.getX() - c.x, p.getZ() - c.z) <= r && Math.abs(p.getY() - c.y) < 4)
						fx.accept(p);
				}
			});
		}
	}

	private static void lingeringLine(DungeonBoss boss, Vec3 a, Vec3 b, double w, int start, int dur, int every,
			Consumer<ServerPlayer> fx) {
		// Segment counterpart of lingering, with the same inclusive pulse count, measured from 1
		// block above each player's feet.
		for (int k = start; k <= start + dur; k += every) {
			at(boss, k, () -> {
				for (ServerPlayer p : boss.foes(60)) {
					if (segDist(p.position().add(0, 1, 0), a, b) <= w) fx.accept(p);
				}
			});
		}
	}

	/** A shockwave that actually progresses: an outward ring that hits each grounded player once. */
	static void expandingRing(DungeonBoss boss, Vec3 c, double maxR, int steps, int startDelay, int every,
			double mult, double knock, double up) {
		// Shared by every step, so each player is struck by the wave at most once.
		Set<ServerPlayer> done = new HashSet<>();
		for (int i = 0; i < steps; i++) {
			// The radius grows linearly from 0 at the first step to maxR at the last. Example:
			// maxR 17 with 14 steps adds about 1.31 blocks per step; with every set to 2, the edge
			// reaches 17 after 26 ticks.
			final double r = maxR * i / (steps - 1.0);
			at(boss, startDelay + i * every, () -> {
				for (ServerPlayer p : boss.foes(maxR + 4)) {
					double d = Math.hypot(p.getX() - c.x, p.getZ() - c.z);
					// A player is struck when within 2 blocks of the current radius. That band is
					// 4 wide, wider than one step, so standing still can't fall between steps;
					// being off the ground at that moment avoids the wave. done.add comes last so
					// only real hits are recorded.
					if (Math.abs(d - r) < 2.0 && p.onGround() && Math.abs(p.getY() - c.y) < 3 && done.add(p))
						hit(boss, p, mult, knock, up);
				}
			});
		}
	}

	// --- consequences ------------------------------------------------------

	/** Push a player horizontally, toward `to`. Additive, so stacking grabs pulls you in. */
	static void pull(ServerPlayer p, Vec3 to, double s) {
		// The direction is horizontal only.
		Vec3 d = new Vec3(to.x - p.getX(), 0, to.z - p.getZ());
		// Under 0.01 squared (0.1 blocks) there is no usable direction, so the player is left
		// alone.
		if (d.lengthSqr() < 1.0E-4) return;
		d = d.normalize().scale(s);
		// Added to the existing velocity with a small 0.05 upward nudge, so several pulls in a row
		// build up speed toward the point.
		p.setDeltaMovement(p.getDeltaMovement().add(d.x, 0.05, d.z));
		// hurtMarked makes the server send the new velocity to the player's client, which
		// otherwise owns player movement.
		p.hurtMarked = true;
	}

	static void lift(ServerPlayer p, double up) {
		// Horizontal speed is cut to 20% and vertical speed is replaced outright, so the player
		// rises almost straight up.
		p.setDeltaMovement(p.getDeltaMovement().x * 0.2, up, p.getDeltaMovement().z * 0.2);
		p.hurtMarked = true;
	}

	/** Movement denial by heavy slowness. */
	static void stun(ServerPlayer p, int ticks) {
		// The 6 given here matches the strongest slowness used anywhere in this class; frost,
		// shock and bleed pass 0 to 2.
		SkillUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, ticks, 6);
	}

	// --- grabs, movement and area attacks ---------------------------------

	/** A short-reach frontal grab that stuns and pulls players in. Returns who it caught. */
	static List<ServerPlayer> grab(DungeonBoss boss, double range, int stunTicks) {
		List<ServerPlayer> got = new ArrayList<>();
		Vec3 o = boss.position(), d = boss.dir();
		for (ServerPlayer p : boss.foes(range + 2)) {
			Vec3 to = p.position().subtract(o).multiply(1, 0, 1);
			double len = to.length();
			// The same test as cone with a 0.2 threshold, about 78 degrees each side, plus a
			// vertical limit below 4.5.
			if (len > range || Math.abs(p.getY() - o.y) >= 4.5 || !(len < 0.5 || to.normalize().dot(d) > 0.2)) continue;
			got.add(p);
			stun(p, stunTicks);
			// The pull aims 2.2 blocks in front of the boss, not at the boss itself, so caught
			// players end up ahead of it for the follow-up.
			pull(p, o.add(d.scale(2.2)), 0.6);
			boss.vfx(18, floorOf(boss, p.position()), 1.6F, 20, 2.5F);
		}
		// Callers keep this list across later ticks and check isAlive before each follow-up.
		return got;
	}

	/** Move a fixed distance over time rather than jumping, so the player can see it and dodge. */
	static void dash(DungeonBoss boss, Vec3 d, double speed, int ticks, Runnable perTick) {
		// Schedules one step per tick for ticks ticks; each step forces horizontal speed to d
		// times speed and keeps the vertical part, so gravity still acts. Distance is roughly
		// speed times ticks, e.g. 0.8 for 5 ticks is about 4 blocks. The last velocity is left in
		// place; charge zeroes it itself.
		for (int i = 1; i <= ticks; i++) {
			boss.later(i, () -> {
				Vec3 v = boss.getDeltaMovement();
				boss.setDeltaMovement(d.x * speed, v.y, d.z * speed);
				if (perTick != null) perTick.run();
			});
		}
	}

	/** Telegraph the whole line, pause, then commit. The line stays dangerous for the whole charge. */
	static void charge(DungeonBoss boss, int windup, int ticks, double speed, double mult, Runnable done) {
		track(boss); // charges are aimed at the target
		Vec3 from = boss.position();
		LivingEntity t = boss.getTarget();
		// The direction is fixed now, at the start of the wind-up, so a target that moves during
		// the wind-up is not followed.
		Vec3 d = t != null ? dirTo(from, t.position()) : boss.dir();
		// The warning covers the dash length plus 3, the reach of the hitbox ahead of the boss.
		// Example: speed 1.3 over 6 ticks warns 10.8 blocks.
		lineWarn(boss, from, from.add(d.scale(speed * ticks + 3)), windup);
		boss.vfx(6, from, 3.0F, windup, 3.0F);
		at(boss, windup, () -> {
			// Created per charge, so lineHit can run on every dash tick and still hit each player
			// once per charge.
			Set<ServerPlayer> once = new HashSet<>();
			dash(boss, d, speed, ticks, () -> {
				Vec3 a = boss.position().add(0, 1, 0);
				// Each tick, the hitbox is a segment 2.2 wide from chest height at the boss to 3
				// blocks ahead.
				lineHit(boss, a, a.add(d.scale(3)), 2.2, mult, 1.1, 0.5, once);
				boss.vfx(5, a.add(0, -0.6, 0), 2.0F, 6, 0.0F);
			});
			// One tick after the last dash step, horizontal speed is zeroed and then done runs, so
			// a finishing aoe lands where the boss stopped.
			boss.later(ticks + 1, () -> {
				boss.setDeltaMovement(0, boss.getDeltaMovement().y, 0);
				if (done != null) done.run();
			});
		});
	}

	static void leap(DungeonBoss boss, Vec3 dest, int ticks, Runnable land) {
		final Vec3 from = boss.position();
		final Vec3 d = dirTo(from, dest);
		// Horizontal speed covers the flat distance in exactly ticks ticks.
		final double sp = Math.hypot(dest.x - from.x, dest.z - from.z) / ticks;
		// The first vertical speed is 0.035 times half the duration.
		boss.setDeltaMovement(d.x * sp, 0.035 * ticks / 2.0, d.z * sp);
		for (int i = 1; i < ticks; i++) {
			// Each tick overrides the velocity, with a vertical part that drops by 0.035 per tick,
			// giving a symmetric arc. Example: ticks 28 starts at 0.49, crosses 0 at tick 14 and
			// reaches -0.455 at tick 27.
			final double vy = 0.035 * (ticks / 2.0 - i); // analytic ballistic, not damped physics
			boss.later(i, () -> boss.setDeltaMovement(d.x * sp, vy, d.z * sp));
		}
		boss.later(ticks, () -> {
			// The landing snaps to dest at floor height whatever the motion achieved, so a blocked
			// or drifted leap still lands on the telegraph before land runs.
			boss.moveTo(dest.x, boss.home.y, dest.z, boss.getYRot(), 0);
			boss.setDeltaMovement(Vec3.ZERO);
			boss.shake(0.7F, 9);
			land.run();
		});
	}

	static void blink(DungeonBoss boss, Vec3 to) {
		// Clamped into the room; the boss keeps its current height.
		Vec3 p = inRoom(boss, to);
		boss.vfx(5, boss.position().add(0, 2, 0), 4, 60, burstMode(boss));
		// A teleport in one step. The effects before and after it read position() separately, so
		// one marks the exit and the other the arrival.
		boss.moveTo(p.x, boss.getY(), p.z, boss.getYRot(), 0);
		boss.setDeltaMovement(Vec3.ZERO);
		track(boss); // a boss blinking to you should be facing you when it lands
		boss.vfx(5, boss.position().add(0, 2, 0), 4, 60, burstMode(boss));
		boss.vfx(12, floorOf(boss, boss.position()), 3, 8, 0);
	}

	/** Telegraphed circle that detonates in place. The everyday AoE attack. */
	static void zoneStrike(DungeonBoss boss, Vec3 m, double r, int delay, double mult, double knock, double up,
			Consumer<ServerPlayer> fx) {
		// Marker and detonation share the delay, so the circle disappears as it goes off.
		telegraph(boss, m, (float) r, delay);
		at(boss, delay, () -> {
			// The switch picks only the per-boss flourish; the damage below is the same for every
			// boss. bossId 4 falls to the default.
			switch (boss.bossId()) {
				case 0 -> { boss.vfx(26, m, (float) r, 26, 6); boss.vfx(2, m, (float)(r*0.45), 18, 10); }
				case 1 -> { boss.vfx(2, m, (float)(r*0.5), 22, 16); boss.vfx(3, m, (float) r, 26, 0.5F); }
				case 2 -> { boss.vfx(26, m, (float) r, 20, 5); boss.vfx(12, m, (float) r, 10, 0); }
				case 3 -> { boss.vfx(12, m, (float) r, 10, 0); boss.vfx(2, m, (float)(r*0.5), 16, 12); }
				case 5 -> { boss.vfx(8, m.add(0, 30, 0), (float) m.x, (float) m.y, (float) m.z); boss.vfx(2, m, (float)(r*0.4), 14, 20); boss.vfx(1, m, (float)(r*1.3), 10, 0.4F); }
				case 6 -> { boss.vfx(12, m, (float) r, 12, 0); boss.vfx(2, m, (float)(r*0.4), 16, 9); }
				case 7 -> { boss.vfx(26, m, (float) r, 22, 5); boss.vfx(2, m, (float)(r*0.5), 14, 24); }
				default -> { boss.vfx(18, m, (float) r, 22, 3.6F); boss.vfx(12, m, (float)(r*0.8), 6, 0); }
			}
			boss.vfx(5, m.add(0, 0.8, 0), (float) r, 50, boss.bossId() == 4 ? 1 : burstMode(boss));
			// Uses m and r as given, so the hit area matches the marker drawn delay ticks earlier.
			aoe(boss, m, r, mult, knock, up, fx);
		});
	}

	/** Floor marks under up to `cap` players, plus `extra` random spots in the room. */
	static List<Vec3> marks(DungeonBoss boss, int cap, int extra, double roomMargin) {
		List<Vec3> marks = new ArrayList<>();
		// Marks are placed under players at call time, so moving after the marker appears is the
		// way out.
		for (ServerPlayer p : boss.foes(40)) {
			// The first cap players in foes order get a mark, and the rest get none.
			if (marks.size() < cap) marks.add(floorOf(boss, p.position()));
		}
		// Extra marks are random spots at least roomMargin inside the wall. Example: cap 6 and
		// extra 3 with two players give 5 marks.
		for (int i = 0; i < extra; i++) marks.add(spot(boss, boss.roomRadius - roomMargin));
		return marks;
	}

	/** Room-wide nova with safe pockets: anyone outside every pocket is hit. */
	static void safeNova(DungeonBoss boss, int pockets, double pr, double mult, int delay, Consumer<ServerPlayer> fx) {
		List<Vec3> safe = new ArrayList<>();
		for (int i = 0; i < pockets; i++) {
			// Pockets lie at least 6 blocks inside the wall.
			Vec3 pocket = spot(boss, boss.roomRadius - 6);
			safe.add(pocket);
			// Pocket markers last delay + 6, a little past the blast, so they stay visible as it
			// goes off.
			boss.vfx2(25, pocket.add(0, 0.05, 0), (float) pr, delay + 6, DungeonBoss.MOTIF[boss.bossId()], 0xFFFFFF);
			boss.vfx2(2, pocket, (float)(pr * 0.35), delay, 8, 0xFFFFFF);
		}
		// The blast centre is taken now. It only places the effects, since the damage test below
		// depends on the pockets.
		final Vec3 c = floorOf(boss, boss.position());
		at(boss, delay, () -> {
			boss.vfx(1, c, (float) boss.roomRadius, 26, 2.5F);
			boss.vfx(5, c.add(0, 1.5, 0), 14, 260, burstMode(boss));
			// Every foe within roomRadius + 6 is hit unless a pocket covers them. A single pocket
			// within pr horizontally is enough, and height isn't checked.
			for (ServerPlayer p : boss.foes(boss.roomRadius + 6)) {
				boolean covered = false;
				for (Vec3 pocket : safe)
					if (Math.hypot(p.getX() - pocket.x, p.getZ() - pocket.z) <= pr) { covered = true; break; }
				if (!covered) {
					// Knockback 1.2 and lift 0.7 are fixed; only mult varies between callers.
					hit(boss, p, mult, 1.2, 0.7);
					if (fx != null) fx.accept(p);
				}
			}
			boss.shake(1.2F, 16);
		});
	}

	private static void meteors(DungeonBoss boss, int count, int first, int every) {
		// Example: count 10, first 10 and every 5 drop meteors at ticks 10 to 55. Each lands 24
		// ticks after its telegraph, so impacts run from 34 to 79.
		for (int i = 0; i < count; i++) {
			final int k = i;
			at(boss, first + i * every, () -> {
				List<ServerPlayer> f = boss.foes(40);
				// Even-numbered meteors aim at a random player's feet when any players are
				// present. Odd ones, or all of them when nobody is near, strike random spots 3
				// blocks inside the wall.
				Vec3 m = (k % 2 == 0 && !f.isEmpty())
					? floorOf(boss, f.get(boss.rnd().nextInt(f.size())).position())
					: spot(boss, boss.roomRadius - 3);
				telegraph(boss, m, 3.8F, 24);
				boss.vfx(28, m.add(boss.rnd().nextGaussian() * 3, 34, boss.rnd().nextGaussian() * 3),
					(float) m.x, (float) m.y, (float) m.z);
				// The target spot is fixed when its telegraph appears, so the 24 ticks are the
				// window to leave it.
				boss.later(24, () -> {
					boss.vfx(2, m, 2.0F, 18, 14); boss.vfx(5, m.add(0, 1, 0), 4.0F, 70, 0.0F);
					Terrain.impact(boss.sl(), m, 4.0, 2, 0.0, 0, 0.0, boss.color());
					aoe(boss, m, 3.8, 1.1, 0.6, 0.6, p -> p.setRemainingFireTicks(60));
					boss.shake(0.5F, 6);
				});
			});
		}
	}

	/** Spawns n adds drawn from the boss's own dungeon mob table. */
	static void spawnAdds(DungeonBoss boss, int n) {
		// The theme is looked up by bossId and the mob type is drawn uniformly from its mob table;
		// the Math.min keeps the index inside the array.
		DungeonTheme th = DungeonTheme.BY_BOSS[boss.bossId()];
		for (int i = 0; i < n; i++) {
			Vec3 p = spot(boss, boss.roomRadius - 4);
			EntityType<?> type = th.mobs[Math.min(th.mobs.length - 1, boss.rnd().nextInt(th.mobs.length))];
			// The value after the position grows with phase, 0.7 in phase 1 and 1.1 in phase 3.
			// The damage factor is 60% of the boss's dmgMult, and the boss's current target is
			// handed on.
			DungeonManager.spawnMob(boss.sl(), type, p, 0.5 + 0.2 * boss.phase(),
				boss.dmgMult * 0.6, boss.getTarget());
			boss.vfx(2, p, 0.7F, 14, 5);
		}
	}

	/** Counts dungeon mobs in and around the boss room. */
	static int minions(DungeonBoss boss) {
		// Counts Mob entities tagged evbenia_dungeon in the boss's box, grown by roomRadius + 6
		// sideways and 20 up and down. Ladders use it to cap add spawns; e.g. lichSpecial's summon
		// gets weight 0 at six or more.
		return boss.sl().getEntitiesOfClass(Mob.class,
			boss.getBoundingBox().inflate(boss.roomRadius + 6, 20, boss.roomRadius + 6),
			m -> m.getTags().contains("evbenia_dungeon")).size();
	}

	/** Weighted lottery across ladder rungs, so no boss has a fixed rotation to walk. */
	static final class Pick {
		private final DungeonBoss boss;
		private final double dist;
		private final int last;
		/**
		 * Parallel arrays of candidate ids and weights with room for 24; n counts the candidates
		 * and total sums their weights.
		 */
		private final int[] ids = new int[24];
		private final int[] ws = new int[24];
		private int n = 0, total = 0;

		Pick(DungeonBoss boss, double dist, int last) { this.boss = boss; this.dist = dist; this.last = last; }

		/**
		 * Chainable. The arguments are the id, its weight, a minimum level, and the distance range
		 * [minD, maxD].
		 */
		Pick add(int id, int w, int minLvl, double minD, double maxD) {
			// A rung is dropped when its weight isn't positive, it repeats last, the level is
			// below minLvl, the distance is outside the range, or the arrays are full. A zero
			// weight is how callers switch a rung off by condition.
			if (w <= 0 || id == last || lvl(boss) < minLvl || dist < minD || dist > maxD || n >= ids.length) return this;
			ids[n] = id; ws[n] = w; total += w; n++;
			return this;
		}

		int roll(int fallback) {
			// With no eligible rung the fallback is returned, and every ladder here passes 0.
			if (n == 0) return fallback;
			// Weighted pick: a draw in [0, total) walks through the weights. Example: weights 10,
			// 9 and 7 sum to 26; a draw of 15 passes the first (15 - 10 = 5) and lands on the
			// second.
			int r = boss.rnd().nextInt(total);
			for (int i = 0; i < n; i++) { if (r < ws[i]) return ids[i]; r -= ws[i]; }
			return ids[0];
		}
	}



	/**
	 * Takes the turn once. As soon as health first reads under 15%, raged is set and true is
	 * returned, so melee or special do nothing else that turn.
	 */
	private static boolean announceRage(DungeonBoss b) {
		if (b.raged || !rage(b)) return false;
		b.raged = true;
		b.busy(5, 46);
		b.playAnim(31, 20, 14, 14, false, 46);
		b.snd("enrage", 1f, 1f);
		Vec3 p = b.position();
		b.vfx(25, floorOf(b, p), 12f, 44f, DungeonBoss.MOTIF[b.bossId()]);
		b.vfx(6, p, 6f, 40f, 5f);
		Fx.screenNear(b.sl(), p, 60, 2, 0.4f, 14, b.color());
		// The payoff pulse fires 32 ticks later around where the boss stood when rage began: a
		// 9-radius aoe with heavy knockback.
		b.later(1 + 31, () -> {
			b.vfx(1, floorOf(b, p), 14f, 20f, 1.5f);
			b.vfx(5, p.add(0, 2, 0), 8f, 160f, burstMode(b));
			aoe(b, floorOf(b, p), 9, 0.6, 1.6, 0.5);
			b.shake(1f, 14);
		});
		return true;
	}

	public static void melee(DungeonBoss b, LivingEntity t) {
		// Order matters. Final bosses leave first, then a pending rage announcement consumes the
		// turn, then BossMoves may handle it; the per-boss ladder runs only when tryMelee returns
		// false.
		if (b.isFinal()) {
			FinalBoss.melee(b, t);
			return;
		}
		if (announceRage(b)) return;
		if (BossMoves.tryMelee(b, t)) {
			b.moveSound(false);
			return;
		}
		switch (b.bossId()) {
			case 0 -> lichMelee(b, t);
			case 1 -> colossusMelee(b, t);
			case 2 -> queenMelee(b, t);
			case 3 -> devourerMelee(b, t);
			case 5 -> titanMelee(b, t);
			case 6 -> matriarchMelee(b, t);
			case 7 -> guardianMelee(b, t);
			default -> entMelee(b, t);
		}
		// Called after the ladder has stored its move id in lastMelee, so applyRow sees the move
		// that just started.
		BossMoves.applyRow(b, false, b.lastMelee);
		b.moveSound(false);
	}

	public static void special(DungeonBoss b, LivingEntity t) {
		if (b.isFinal()) {
			FinalBoss.special(b, t);
			return;
		}
		if (announceRage(b)) return;
		// Specials face the target first, so moves that read dir() at cast aim at it.
		b.face(t);
		// In rage, an extra wind-up effect marks every special.
		if (rage(b)) b.vfx(6, b.position(), 5f, 24f, 4f);
		if (BossMoves.trySpecial(b, t)) {
			b.moveSound(true);
			return;
		}
		switch (b.bossId()) {
			case 0 -> lichSpecial(b, t);
			case 1 -> colossusSpecial(b, t);
			case 2 -> queenSpecial(b, t);
			case 3 -> devourerSpecial(b, t);
			case 5 -> titanSpecial(b, t);
			case 6 -> matriarchSpecial(b, t);
			case 7 -> guardianSpecial(b, t);
			default -> entSpecial(b, t);
		}
		// Receives the id the ladder just stored in lastSpecial.
		BossMoves.applyRow(b, true, b.lastSpecial);
		b.moveSound(true);
	}

	private static void lichMelee(DungeonBoss b, LivingEntity t) {
		// Distance is measured once, at cast. Rungs 3 and 4, the grab and the double spin, need
		// phase 2 and a target within 4.8 and 5.2 blocks respectively; rung 2, the charge, needs
		// more than 2.5.
		int id = new Pick(b, b.distanceTo(t), b.lastMelee)
				.add(0, 10, 1, 0, 99)
				.add(1, 9, 1, 0, 99)
				.add(2, 7, 1, 2.5, 99)
				.add(3, 7, 2, 0, 4.8)
				.add(4, 7, 2, 0, 5.2)
				.add(5, 6, 2, 0, 99)
				.roll(0);
		// Stored before the move runs, so the next draw excludes it and applyRow reads it.
		b.lastMelee = id;
		// c is the start position; moves that use it strike where the boss stood, not where it
		// later moves.
		Vec3 c = b.position();
		switch (id) {
			case 1 -> { // два взмаха, затем рывок и конус
				b.busy(2, 62);
				b.snd("attack", 1.6f, 1.0f);
				// Two swings land at 10 and 24, each re-aimed 6 ticks earlier, then a 5-tick dash
				// starts at 32 and a wider cone hits hardest at 46.
				strike(b, 10, () -> swing(b, 65f, 5.2f, 1.6, 7.0, 0.35, 0.8, 0.5, 0.2, null));
				strike(b, 24, () -> {
					b.snd("attack", 1.4f, 1.2f);
					swing(b, 115f, 5.2f, 1.6, 7.0, 0.35, 0.8, 0.5, 0.2, null);
				});
				at(b, 32, () -> {
					track(b);
					wind(b, 12);
					b.snd("attack", 1.6f, 0.8f);
					// Facing is read right after track, so the dash heads toward the target as of
					// tick 32.
					dash(b, b.dir(), 0.8, 5, null);
				});
				at(b, 46, () -> {
					b.vfx(17, b.position().add(0, 1.5, 0).add(b.dir().scale(3)), 3.4f, b.getYRot(), 0);
					cone(b, b.position(), b.dir(), 7.5, 0.3, 1.3, 1.3, 0.35, null);
					b.shake(0.5f, 8);
				});
			}
			case 2 -> { // рывок к цели с ударом в конце
				b.busy(2, 44);
				b.snd("attack", 1.7f, 0.9f);
				// A 16-tick wind-up, then 6 dash ticks at 1.3, about 7.8 blocks. The damage comes
				// from the dash hitbox; done only adds an effect.
				charge(b, 16, 6, 1.3, 1.2,
						() -> b.vfx(17, b.position().add(0, 1.5, 0).add(b.dir().scale(2.5)), 3f, b.getYRot(), 0));
			}
			case 3 -> { // захват, подброс и добивание с лечением
				b.busy(2, 62);
				b.snd("attack", 1.8f, 0.7f);
				// The marker sits 2.5 blocks ahead on the facing at cast, inside the grab's reach
				// of 4.8.
				telegraph(b, floorOf(b, c.add(b.dir().scale(2.5))), 3.4f, 20);
				wind(b, 20);
				at(b, 20, () -> {
					// Caught players are stunned for 36 ticks, which spans the lift at 16 and the
					// finisher at 28 below.
					List<ServerPlayer> got = grab(b, 4.8, 36);
					b.vfx(0, b.position().add(0, 1.4, 0).add(b.dir().scale(1.8)), b.getYRot(), 0, 4f);
					for (ServerPlayer p : got)
						hit(b, p, 0.4, 0, 0);
					// If nobody was caught, the lift and the finisher aren't scheduled at all.
					if (got.isEmpty())
						return;
					// These delays count from the grab, so the lift lands at tick 36 and the
					// finisher at 48 overall.
					at(b, 16, () -> {
						for (ServerPlayer p : got) if (p.isAlive()) lift(p, 0.9);
					});
					at(b, 28, () -> {
						for (ServerPlayer p : got)
							if (p.isAlive()) {
								hit(b, p, 1.9, 0.5, 0.2);
								// Heals 1.2% of max health for each caught player still alive at
								// the finisher.
								b.heal(b.getMaxHealth() * 0.012f);
								b.vfx(17, p.position().add(0, 1.2, 0), 3.5f, b.getYRot(), 0);
							}
						b.shake(0.8f, 10);
					});
				});
			}
			case 4 -> { // два круговых удара вокруг себя
				b.busy(3, 46);
				b.snd("attack", 1.8f, 0.8f);
				// Both spins strike around c, the start position, with radius 7, inside the 7.5
				// marker.
				telegraph(b, floorOf(b, c), 7.5f, 18);
				wind(b, 18);
				at(b, 18, () -> {
					b.vfx(0, c.add(0, 1.5, 0), b.getYRot(), 0, 8f);
					b.vfx(1, floorOf(b, c), 9f, 14f, 0.8f);
					aoe(b, c, 7.0, 1.1, 1.3, 0.4);
					b.shake(0.6f, 8);
				});
				at(b, 32, () -> {
					// The second spin's effect is turned 180 degrees; its damage is slightly
					// lower, with less knockback.
					b.vfx(0, c.add(0, 1.5, 0), b.getYRot() + 180f, 0, 8f);
					b.snd("attack", 1.6f, 1.1f);
					aoe(b, c, 7.0, 0.9, 1.0, 0.4);
				});
			}
			case 5 -> { // заряд, затем два взмаха
				b.busy(2, 58);
				b.snd("attack", 1.5f, 1.3f);
				// A glow at tick 6 is the only warning before the two swings at 28 and 42.
				at(b, 6, () -> b.vfx(5, b.position().add(0, 1.8, 0).add(b.dir().scale(1.5)), 1.5f, 20f, 0));
				strike(b, 28, () -> {
					b.snd("attack", 1.7f, 0.9f);
					swing(b, 75f, 5.5f, 1.6, 7.0, 0.3, 0.9, 0.6, 0.2, null);
				});
				strike(b, 42, () -> {
					b.snd("attack", 1.8f, 1.1f);
					// The second swing differs from the first in effect tilt, damage 1.0 and
					// knockback 1.1; its cone is the same.
					swing(b, 20f, 5.5f, 1.6, 7.0, 0.3, 1.0, 1.1, 0.3, null);
				});
			}
			default -> { // одиночный взмах
				b.busy(2, 24);
				b.snd("attack", 1.6f, 1.0f);
				// A single swing, re-aimed at 6 and hitting at 12.
				strike(b, 12, () -> {
					b.vfx(17, b.position().add(0, 1.5, 0).add(b.dir().scale(3)), 3.2f, b.getYRot(), 0);
					swing(b, 65f, 5.2f, 1.6, 7.0, 0.35, 1.0, 1.0, 0.25, null);
					b.shake(0.4f, 6);
				});
			}
		}
	}

	private static void lanceWave(DungeonBoss b, int extra) {
		// One 3.4-radius strike under each of up to six players, plus extra random spots 4 blocks
		// inside the wall; all go off 34 ticks later.
		for (Vec3 m : marks(b, 6, extra, 4.0)) zoneStrike(b, m, 3.4, 34, 1.4, 0.6, 0.5, null);
		b.shake(0.4f, 6);
	}

	private static void lichSpecial(DungeonBoss b, LivingEntity t) {
		int ph = b.phase();
		// Distance gates: rung 4, the charge, needs 8 blocks or more; rung 5, the drain, 18 or
		// less; rung 7, the blink, 5 or more.
		int id = new Pick(b, b.distanceTo(t), b.lastSpecial)
				.add(0, 10, 1, 0, 99)
				.add(1, 8, 2, 0, 99)
				.add(2, minions(b) < 6 ? 7 : 0, 2, 0, 99)
				.add(3, 8, 3, 0, 99)
				.add(4, 10, 1, 8.0, 99)
				.add(5, 8, 1, 0, 18)
				.add(6, 8, 2, 0, 99)
				.add(7, 8, 2, 5, 99)
				.add(8, 22, 4, 0, 99)
				.roll(0);
		b.lastSpecial = id;
		Vec3 c = b.position();
		switch (id) {
			case 1 -> { // расширяющееся кольцо от центра
				b.busy(3, 46);
				b.snd("special", 1.8f, 0.9f);
				Vec3 f = floorOf(b, c);
				// A 16-radius marker shows for 24 ticks, then the wave grows from the start
				// position out to 17.
				telegraph(b, f, 16f, 24);
				b.later(24, () -> {
					b.vfx(1, f, 17f, 26f, 1.6f);
					b.vfx(3, f, 8f, 40f, 0.4f);
					// 14 steps, one every 2 ticks, from 0 to 17 blocks; only grounded players are
					// struck, once each.
					expandingRing(b, f, 17, 14, 0, 2, 1.3, 0.6, 0.55);
					b.shake(0.7f, 12);
				});
			}
			case 2 -> { // вызов свиты
				b.busy(5, 56);
				b.snd("roar", 1.6f, 1.1f);
				b.vfx(25, floorOf(b, c), 10f, 50f, DungeonBoss.MOTIF[0]);
				// ph is read at cast, so the adds number 3 plus the phase as it was then.
				b.later(30, () -> spawnAdds(b, 3 + ph));
			}
			case 3 -> { // четыре серпа кругом + удар по площади
				b.busy(3, 40);
				b.snd("attack", 2.0f, 0.7f);
				telegraph(b, floorOf(b, c), 9f, 22);
				wind(b, 22);
				// Fires 2 ticks after the 22-tick marker ends.
				b.later(24, () -> {
					// Four slash effects sit 3 blocks out at roughly quarter turns (1.57 radians);
					// the damage is a single 9-radius aoe at the start position.
					for (int i = 0; i < 4; i++)
						b.vfx(17, c.add(0, 1.6, 0).add(Math.cos(i * 1.57) * 3, 0, Math.sin(i * 1.57) * 3),
								4.2f, i * 90f, 0);
					b.vfx(1, floorOf(b, c), 11f, 18f, 1.2f);
					aoe(b, c, 9, 1.7, 1.4, 0.5);
					b.shake(1f, 12);
				});
			}
			case 4 -> { // рывок к цели, длина зависит от дистанции
				// Dash ticks scale with distance and are clamped to 6..15. Example: at 8 blocks,
				// ceil((8 + 4) / 1.5) = 8 ticks, which is 12 blocks at 1.5 per tick and reaches 4
				// past the target.
				int n = (int) Mth.clamp(Math.ceil((b.distanceTo(t) + 4) / 1.5), 6, 15);
				// busy's second argument is built from the same n, so it grows with the dash.
				b.busy(2, 28 + n + 18);
				b.snd("special", 1.7f, 1.3f);
				charge(b, 26, n, 1.5, 1.3, () -> {
					b.vfx(17, b.position().add(0, 1.5, 0).add(b.dir().scale(2.5)), 4f, b.getYRot(), 0);
					b.vfx(1, floorOf(b, b.position()), 7f, 12f, 0.8f);
					aoe(b, b.position(), 4.5, 0.8, 0.9, 0.4);
				});
			}
			case 5 -> { // множественный дрейн (исцеляется)
				b.busy(4, 72);
				b.snd("special", 1.6f, 0.8f);
				b.vfx(25, floorOf(b, c), 18f, 60f, DungeonBoss.MOTIF[0]);
				// Eight pulses, one every 6 ticks from 14 to 56.
				for (int i = 0; i < 8; i++)
					b.later(14 + i * 6, () -> {
						Vec3 src = b.position().add(0, 2.2, 0);
						// foes(22) is the gather; anyone further than 18 from the boss is skipped.
						for (ServerPlayer p : b.foes(22))
							if (p.distanceTo(b) > 18f)
								continue;
							else {
								b.vfx(8, src, (float) p.getX(), (float) (p.getY() + 1), (float) p.getZ());
								hit(b, p, 0.28, 0, 0);
								SkillUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, 14, 1);
								// Each pulse heals 0.15% of max health per player hit; two players
								// over all eight pulses give 2.4%.
								b.heal(b.getMaxHealth() * 0.0015f);
							}
					});
			}
			case 6 -> { // три волны меток
				b.busy(4, 90);
				b.snd("special", 1.6f, 1.1f);
				// Three waves at 8, 32 and 56. Each wave reads marks again, so the circles follow
				// players as they move.
				for (int w = 0; w < 3; w++)
					b.later(8 + w * 24, () -> {
						for (Vec3 m : marks(b, 5, 1, 4.0)) {
							b.vfx(19, m, 4f, 24f, 12f);
							telegraph(b, m, 3.4f, 22);
							// Each circle strikes 22 ticks after its own wave.
							b.later(22, () -> {
								b.vfx(5, m.add(0, 0.6, 0), 3f, 40f, 0);
								aoe(b, m, 3.4, 1.1, 0.5, 0.5);
							});
						}
						b.shake(0.3f, 4);
					});
			}
			case 7 -> { // телепорт в тыл + мощный конус
				b.busy(2, 52);
				b.snd("special", 1.5f, 1.4f);
				// 3 blocks behind the target's horizontal look direction, clamped into the room
				// and computed now; the target turning afterwards doesn't move it.
				Vec3 behind = inRoom(b, t.position().subtract(t.getLookAngle().multiply(1, 0, 1).normalize().scale(3)));
				telegraph(b, floorOf(b, behind), 3.4f, 16);
				b.vfx(30, c.add(0, 1.2, 0), 3f, 16f, 0);
				// Blinks at 14, 2 ticks before the 16-tick marker expires.
				b.later(14, () -> {
					blink(b, behind);
					wind(b, 12);
				});
				// The cone at 28, re-aimed at 22, uses -0.2, about 101 degrees each side, so it
				// also covers much of the boss's flanks.
				strike(b, 28, () -> {
					b.vfx(17, b.position().add(0, 1.5, 0).add(b.dir().scale(2.5)), 4f, b.getYRot(), 0);
					cone(b, b.position(), b.dir(), 6.5, -.2, 1.5, 1.3, 0.4, null);
					b.shake(0.6f, 8);
				});
			}
			case 8 -> { // кольцо, затем волны копий и свита
				b.busy(5, 120);
				b.snd("roar", 2.0f, 0.7f);
				Vec3 f = floorOf(b, c);
				telegraph(b, f, 19f, 36);
				b.vfx(21, c.add(0, 1.5, 0), 6f, 60f, 10f);
				// The ring lands at 36 and lance waves at 56 and 84; adds come at 84 only while
				// fewer than 8 dungeon mobs remain.
				b.later(36, () -> {
					b.vfx(1, f, 20f, 26f, 1.8f);
					expandingRing(b, f, 19, 14, 0, 2, 1.3, 0.7, 0.6);
					b.shake(0.9f, 12);
				});
				b.later(56, () -> lanceWave(b, 3));
				b.later(84, () -> {
					if (minions(b) < 8) spawnAdds(b, 2);
					lanceWave(b, 2);
				});
			}
			default -> { // волны кружков
				// From phase 3 a second wave follows 36 ticks later, hence the longer busy value.
				b.busy(4, ph >= 3 ? 90 : 52);
				b.snd("special", 1.6f, 1.0f);
				lanceWave(b, ph);
				if (ph >= 3) b.later(36, () -> lanceWave(b, 2));
			}
		}
	}

	private static void colossusMelee(DungeonBoss b, LivingEntity t) {
		// Rung 3, the grab, needs phase 2 and 5.5 blocks or less; rung 4, the fire burst, needs
		// 5.2 or less from phase 1.
		int id = new Pick(b, b.distanceTo(t), b.lastMelee)
				.add(0, 10, 1, 0, 99)
				.add(1, 9, 1, 0, 99)
				.add(2, 8, 2, 0, 99)
				.add(3, 6, 2, 0, 5.5)
				.add(4, 7, 1, 0, 5.2)
				.roll(0);
		b.lastMelee = id;
		Vec3 c = b.position();
		switch (id) {
			case 1 -> { // огненный взмах по широкой дуге
				b.busy(3, 44);
				b.snd("attack", 1.9f, 0.8f);
				wind(b, 26);
				strike(b, 26, () -> {
					// -0.35 reaches about 110 degrees each side across 9.5 blocks, taking in the
					// whole front and the flanks; each player hit burns for 40 ticks.
					swing(b, 0, 8.5f, 1.8, 9.5, -0.35, 1.1, 1.6, 0.5, p -> p.setRemainingFireTicks(40));
					b.vfx(4, floorOf(b, b.position()), b.getYRot(), 9f, 30f);
					b.shake(0.8f, 10);
				});
			}
			case 2 -> { // два удара один за другим
				b.busy(3, 66);
				b.snd("attack", 1.8f, 0.9f);
				// Both centres are fixed at cast, 3.5 and 4.5 blocks ahead, so the second and
				// larger strike doesn't follow the target.
				Vec3 c1 = floorOf(b, c.add(b.dir().scale(3.5)));
				Vec3 c2 = floorOf(b, c.add(b.dir().scale(4.5)));
				telegraph(b, c1, 5f, 22);
				// The first strike lands at 22; the second marker goes up at 30 and its slam lands
				// at 50.
				strike(b, 22, () -> {
					b.vfx(3, c1, 5f, 30f, 0.4f);
					b.vfx(1, c1, 7f, 14f, 1f);
					aoe(b, c1, 5, 1.0, 0.8, 0.5);
					b.shake(0.7f, 8);
				});
				b.later(22 + 8, () -> {
					telegraph(b, c2, 6.8f, 20);
					wind(b, 20);
				});
				b.later(22 + 28, () -> {
					b.snd("attack", 2.0f, 0.7f);
					b.vfx(3, c2, 7f, 44f, 0.45f);
					b.vfx(1, c2, 10f, 16f, 1.4f);
					Terrain.impact(b.sl(), c2, 6.5, 2, 0, 3, 8f, b.color());
					aoe(b, c2, 6.8, 1.5, 1.2, 0.8, p -> p.setRemainingFireTicks(50));
					b.shake(1f, 12);
				});
			}
			case 3 -> { // хватает
				b.busy(3, 70);
				b.snd("attack", 1.9f, 0.7f);
				telegraph(b, floorOf(b, c.add(b.dir().scale(3))), 4.5f, 22);
				wind(b, 22);
				at(b, 22, () -> {
					// Caught players are stunned for 40 ticks, through the lift at 16 and the
					// throw at 30.
					List<ServerPlayer> got = grab(b, 5.8, 40);
					b.vfx(0, b.position().add(0, 2, 0).add(b.dir().scale(2.5)), b.getYRot(), 70f, 6f);
					for (ServerPlayer p : got) // цепляет и бьёт
						hit(b, p, 0.4, 0, 0);
					if (got.isEmpty())
						return;
					at(b, 16, () -> { // бросок в воздух
						for (ServerPlayer p : got) if (p.isAlive()) lift(p, 1.0);
					});
					at(b, 30, () -> { // швыряет вниз с поджогом
						Vec3 f = floorOf(b, b.position().add(b.dir().scale(3)));
						b.vfx(3, f, 6f, 40f, 0.45f);
						b.vfx(1, f, 9f, 14f, 1f);
						for (ServerPlayer p : got)
							if (p.isAlive()) {
								hit(b, p, 1.9, 0.4, 0);
								p.setRemainingFireTicks(100);
								// The velocity is replaced with a strong downward push, overriding
								// the lift given at 16.
								p.setDeltaMovement(0, -1.4, 0);
								p.hurtMarked = true;
							}
						b.shake(1f, 12);
					});
				});
			}
			case 4 -> { // взрыв вокруг себя с поджогом
				b.busy(3, 40);
				b.snd("attack", 1.9f, 0.8f);
				// Centred on the start position; the burst lands at 20 with a 6.5 radius and 60
				// ticks of fire.
				Vec3 f = floorOf(b, c);
				telegraph(b, f, 6.5f, 20);
				wind(b, 20);
				b.later(20, () -> {
					b.vfx(1, f, 8f, 16f, 1.4f);
					b.vfx(3, f, 6f, 36f, 0.45f);
					b.vfx(5, f.add(0, 0.5, 0), 5f, 70f, 0);
					aoe(b, f, 6.5, 1.1, 1.3, 0.7, p -> p.setRemainingFireTicks(60));
					b.shake(0.9f, 10);
				});
			}
			default -> { // удар по земле перед собой
				b.busy(3, 34);
				b.snd("attack", 1.8f, 0.9f);
				wind(b, 22);
				strike(b, 22, () -> {
					// Computed at impact, after strike's re-aim, so the slam lands 3.5 blocks
					// ahead of the boss's facing at that moment.
					Vec3 f = floorOf(b, b.position().add(b.dir().scale(3.5)));
					b.vfx(3, f, 6f, 34f, 0.4f);
					b.vfx(1, f, 9f, 16f, 1f);
					b.vfx(5, f.add(0, 0.5, 0), 4f, 60f, 0);
					Terrain.impact(b.sl(), f, 6.0, 2, 0, 3, 8f, b.color());
					aoe(b, f, 6.0, 1.2, 0.9, 0.6);
					b.shake(0.9f, 12);
				});
			}
		}
	}



    // ===================================================================
    //  COLOSSUS
    // ===================================================================

    private static void colossusSpecial(DungeonBoss b, LivingEntity t) {
        int ph = b.phase();
        // Distance gates: rung 4, the charge, needs 7 blocks or more; rung 5, the leap, 5 or more;
        // rung 7, the volley, 9 or more.
        int id = new Pick(b, b.distanceTo(t), b.lastSpecial)
                .add(0, 9, 1, 0, 99)
                .add(1, 8, 1, 0, 99)
                .add(2, 8, 2, 0, 99)
                .add(3, 8, 3, 0, 99)
                .add(4, 11, 1, 7, 99)
                .add(5, 8, 2, 5, 99)
                .add(6, 8, 2, 0, 99)
                .add(7, 8, 1, 9, 99)
                .add(8, 22, 4, 0, 99)
                .roll(0);
        b.lastSpecial = id;
        Vec3 pos = b.position();

        switch (id) {
            case 1 -> { // ground slam, hits grounded players only
                b.busy(5, 44);
                b.snd("special", 1.8f, 0.8f);
                Vec3 c = floorOf(b, pos);
                telegraph(b, c, 13f, 26);
                wind(b, 26);
                b.later(26, () -> {
                    b.vfx(1, c, 14f, 24f, 1.8f);
                    b.vfx(3, c, 9f, 50f, 0.45f);
                    Terrain.impact(b.sl(), c, 9, 2, 0, 4, 10, b.color());
                    for (ServerPlayer p : b.foes(16)) {
                        // Only grounded players within 13 blocks horizontally are hit, with no
                        // height limit; being in the air at tick 26 dodges the slam.
                        if (p.onGround() && Math.hypot(p.getX() - c.x, p.getZ() - c.z) <= 13)
                            hit(b, p, 1.20, 1.0, 0.7);
                    }
                    b.shake(1.1f, 14);
                });
            }
            case 2 -> { // radial burning lines
                b.busy(3, 44);
                b.snd("special", 1.8f, 1.0f);
                // 8 spokes, or 12 from phase 3, spaced evenly from a random start angle.
                int n = ph >= 3 ? 12 : 8;
                float off = b.rnd().nextFloat() * 360f;
                // Telegraph dots 6 blocks out on each spoke.
                for (int i = 0; i < n; i++)
                    telegraph(b, floorOf(b, pos.add(
                            Math.cos(Math.toRadians(off + i * 360.0 / n)) * 6,
                            0, Math.sin(Math.toRadians(off + i * 360.0 / n)) * 6)), 1.4f, 24);
                b.later(24, () -> {
                    Set<ServerPlayer> once = new HashSet<>();
                    for (int i = 0; i < n; i++) {
                        float yaw = off + i * 360f / n;
                        // The direction is built from a yaw as (-sin, cos), the inverse of yawOf.
                        Vec3 d = new Vec3(-Mth.sin(yaw * Mth.DEG_TO_RAD), 0, Mth.cos(yaw * Mth.DEG_TO_RAD));
                        b.vfx(4, floorOf(b, pos), yaw, 24f, 34f);
                        b.vfx(28, pos.add(0, 1.2, 0), (float) (pos.x + d.x * 22), (float) (pos.y + 1.0), (float) (pos.z + d.z * 22));
                        // Each spoke runs 24 blocks from the cast position at 0.5 height and is
                        // 1.9 wide. once is shared across spokes, so a player near the centre,
                        // where the spokes crowd together, is hit once.
                        lineHit(b, pos.add(0, 0.5, 0), pos.add(d.scale(24)).add(0, 0.5, 0), 1.9, 1.20, 0.7, 0.5, once);
                    }
                    // Fire is applied after all spokes: 60 ticks to each player hit.
                    for (ServerPlayer p : once) p.setRemainingFireTicks(3 * 20);
                    b.shake(0.8f, 12);
                });
            }
            case 3 -> { // meteors
                b.busy(5, 70);
                b.snd("roar", 1.8f, 0.9f);
                // Ten meteors from tick 10, one every 5 ticks, each landing 24 ticks after it
                // appears.
                meteors(b, 10, 10, 5);
            }
            case 4 -> { // charge, repeated from phase 3
                // From phase 3 a second charge starts at 56; the first ends at 28 + 18 + 1 = 47,
                // so the two don't overlap.
                b.busy(2, ph >= 3 ? 112 : 66);
                b.snd("roar", 1.8f, 0.8f);
                // A 28-tick wind-up, then 18 ticks at 0.75, about 13.5 blocks; done adds a
                // 5-radius slam where the boss stops.
                charge(b, 28, 18, 0.75, 1.70, () -> {
                    Vec3 c2 = floorOf(b, b.position());
                    b.vfx(1, c2, 9f, 16f, 1.2f);
                    b.vfx(3, c2, 6f, 30f, 0.4f);
                    aoe(b, c2, 5, 0.90, 1.1, 0.6);
                    b.shake(0.9f, 10);
                });
                if (ph >= 3)
                    b.later(56, () -> charge(b, 20, 16, 0.80, 1.70, () -> {
                        b.vfx(1, floorOf(b, b.position()), 9f, 16f, 1.2f);
                        aoe(b, b.position(), 5, 0.90, 1.1, 0.6);
                        b.shake(0.9f, 10);
                    }));
            }
            case 5 -> { // leap onto the target's position
                b.busy(3, 72);
                b.snd("attack", 2.0f, 0.7f);
                // Fixed to the target's feet at cast. The 42-tick marker covers the 14-tick
                // wind-up plus the 28-tick leap and ends on landing.
                Vec3 m = floorOf(b, t.position());
                telegraph(b, m, 7.5f, 42);
                wind(b, 14);
                b.later(14, () -> leap(b, m, 28, () -> {
                    b.snd("special", 2.0f, 0.7f);
                    b.vfx(3, m, 8f, 56f, 0.45f);
                    b.vfx(1, m, 11f, 18f, 1.4f);
                    Terrain.impact(b.sl(), m, 7.5, 2, 0, 4, 9, b.color());
                    aoe(b, m, 7.5, 1.50, 1.3, 0.8, p -> p.setRemainingFireTicks(3*20+10));
                    b.shake(1.1f, 14);
                }));
            }
            case 6 -> { // fan of lingering burning lines
                b.busy(3, 74);
                b.snd("special", 1.8f, 0.9f);
                // The lines fan out from the direction to the target at cast.
                Vec3 base = dirTo(pos, t.position());
                int lines = ph >= 3 ? 5 : 3;
                for (int i = 0; i < lines; i++) {
                    // 24 degrees between lines, centred on the target: 3 lines give -24, 0 and 24,
                    // and 5 lines run from -48 to 48.
                    Vec3 d = rot(base, (i - (lines - 1) / 2.0) * 24.0);
                    Vec3 a = floorOf(b, pos.add(d.scale(2.5))),
                            e = floorOf(b, pos.add(d.scale(24)));
                    lineWarn(b, a, e, 28);
                    b.later(28, () -> {
                        b.vfx(4, a, yawOf(d), 22f, 90f);
                        // Six bursts 3.6 blocks apart, 3 ticks after each other, run outward from
                        // the near end up to 18 blocks along the line.
                        for (int k = 0; k < 6; k++) {
                            Vec3 q = a.add(d.scale(3.6 * k));
                            b.later(k * 3, () -> {
                                b.vfx(2, q, 1.5f, 18f, 8f);
                                b.vfx(5, q.add(0, 0.8, 0), 2.5f, 30f, 0f);
                            });
                        }
                    });
                    // The hazard pulses from tick 28 to 118 every 12 ticks, eight times in all,
                    // each pulse dealing 0.3 and 50 fire ticks to players on the line.
                    lingeringLine(b, a.add(0, 0.5, 0), e.add(0, 0.5, 0), 2.0, 28, 90, 12, p -> {
                        hit(b, p, 0.30, 0.1, 0.2);
                        p.setRemainingFireTicks(2 * 20 + 10);
                    });
                }
                b.shake(0.6f, 20);
            }
            case 7 -> { // volley, alternating a random foe and the target
                b.busy(4, 72);
                b.snd("special", 1.8f, 0.9f);
                // 2 + phase shots, 9 ticks apart from tick 14.
                int n = 2 + ph;
                for (int i = 0; i < n; i++) {
                    int k = i;
                    b.later(14 + i * 9, () -> {
                        List<ServerPlayer> f = b.foes(45);
                        Vec3 m;
                        // Even-numbered shots pick a random player. Odd ones, and all shots when
                        // nobody is near, go to the original target t's position at that time.
                        if (k % 2 == 0 && !f.isEmpty())
                            m = floorOf(b, f.get(b.rnd().nextInt(f.size())).position());
                        else
                            m = floorOf(b, t.position());
                        // Each spot lands 24 ticks after its telegraph.
                        telegraph(b, m, 3.6f, 24);
                        b.vfx(28, b.position().add(0, 5.5, 0), (float) m.x, (float) m.y, (float) m.z);
                        b.later(24, () -> {
                            b.vfx(2, m, 2f, 16f, 12f);
                            b.vfx(5, m.add(0, 1, 0), 4f, 70f, 0f);
                            Terrain.impact(b.sl(), m, 3.6, 2, 0, 0, 0, b.color());
                            aoe(b, m, 3.8, 1.20, 0.8, 0.7, p -> p.setRemainingFireTicks(3 * 20));
                            b.shake(0.5f, 6);
                        });
                    });
                }
            }
            case 8 -> { // large slam followed by meteors
                b.busy(5, 130);
                b.snd("roar", 2.2f, 0.7f);
                Vec3 c = floorOf(b, pos);
                // The slam marker lasts 40 ticks, and the meteors start at 50.
                telegraph(b, c, 15f, 40);
                wind(b, 40);
                b.later(40, () -> {
                    b.vfx(1, c, 16f, 26f, 2.0f);
                    b.vfx(3, c, 10f, 60f, 0.45f);
                    Terrain.impact(b.sl(), c, 10, 2, 0, 5, 11, b.color());
                    // Only grounded players within 15 blocks horizontally are hit.
                    for (ServerPlayer p : b.foes(18))
                        if (p.onGround() && Math.hypot(p.getX() - c.x, p.getZ() - c.z) <= 15)
                            hit(b, p, 1.50, 1.2, 0.8);
                    b.shake(1.3f, 16);
                });
                // 14 meteors from tick 50, one every 4, with impacts between 74 and 126.
                meteors(b, 14, 50, 4);
            }
            default -> { // burning zone strikes on marked spots
                b.busy(4, 54);
                b.snd("special", 1.6f, 1.0f);
                // Marks go under up to six players, plus 2 + phase random spots. Each strike adds
                // a terrain impact when it goes off at 32.
                for (Vec3 m : marks(b, 6, 2 + ph, 4)) {
                    zoneStrike(b, m, 3.6, 32, 1.30, 0.4, 0.9, p -> p.setRemainingFireTicks(4 * 20));
                    b.later(32, () -> Terrain.impact(b.sl(), m, 3.5, 2, 0, 0, 0, b.color()));
                }
                b.shake(0.5f, 8);
            }
        }
    }

    // ===================================================================
    //  SWORD QUEEN (ice moveset)
    // ===================================================================

    static void frost(ServerPlayer p, int frozenTicks, int slowTicks) {
        // The frozen counter is set past the freezing threshold by frozenTicks, so the player
        // counts as fully frozen until it thaws back below it; the slowness is a moderate 2.
        p.setTicksFrozen(p.getTicksRequiredToFreeze() + frozenTicks);
        SkillUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, slowTicks, 2);
    }

    /** Fan of frost shards around the direction to the target. */
    private static void iceFan(DungeonBoss b, int lanes, double mult) {
        // Turns to the target first; the aim is its chest, or a point 10 blocks ahead when no
        // target exists.
        track(b);
        LivingEntity tg = b.getTarget();
        // Lanes start 2.6 blocks high, so toward a player on the floor they slope down.
        Vec3 src = b.position().add(0, 2.6, 0);
        Vec3 aim = (tg != null ? tg.position() : b.position().add(b.dir().scale(10)))
                .add(0, 1.0, 0);
        Vec3 base = aim.subtract(src).normalize();
        Set<ServerPlayer> once = new HashSet<>();
        for (int i = 0; i < lanes; i++) {
            // Lanes are 11 degrees apart about the vertical and keep the slope: 3 lanes give -11,
            // 0 and 11.
            double ang = Math.toRadians((i - (lanes - 1) / 2.0) * 11.0);
            Vec3 d = new Vec3(base.x * Math.cos(ang) - base.z * Math.sin(ang), base.y,
                    base.x * Math.sin(ang) + base.z * Math.cos(ang)).normalize();
            Vec3 e = src.add(d.scale(28));
            b.vfx(9, src, (float) e.x, (float) e.y, (float) e.z);
            b.vfx(12, floorOf(b, e), 2f, 8f, 0f);
            // Each lane is 28 long and 1.7 wide; once is shared, so overlapping lanes hit a player
            // once.
            lineHit(b, src, e, 1.7, mult, 0.5, 0.2, once);
        }
        // Frost is applied once per player, after all lanes.
        for (ServerPlayer p : once) frost(p, 4 * 20, 2 * 20 + 10); // frozen + slow
        b.shake(0.4f, 6);
    }

    private static void queenMelee(DungeonBoss b, LivingEntity t) {
        // Rung 2, the charge, needs more than 2.5 blocks; rung 3, the burst, needs phase 2 and 5
        // blocks or less.
        int id = new Pick(b, b.distanceTo(t), b.lastMelee)
                .add(0, 10, 1, 0, 99)
                .add(1, 9, 1, 0, 99)
                .add(2, 7, 1, 2.5, 99)
                .add(3, 7, 2, 0, 5)
                .add(4, 6, 2, 0, 99)
                .roll(0);
        b.lastMelee = id;
        Vec3 pos = b.position();

        switch (id) {
            case 1 -> { // two swings, dash, then a frost cone
                b.busy(2, 54);
                b.snd("attack", 1.5f, 1.3f);
                // Two swings at 9 and 19, a 4-tick dash from 28, and a frost cone at 36 that
                // freezes longest.
                strike(b, 9, () -> swing(b, 20f, 5.5f, 2.4, 8.0, 0.20, 0.70, 0.40, 0.2,
                        p -> frost(p, 2 * 20, 30)));
                strike(b, 19, () -> {
                    b.snd("attack", 1.5f, 1.5f);
                    swing(b, 160f, 5.5f, 2.4, 8.0, 0.20, 0.70, 0.40, 0.2,
                            p -> frost(p, 2 * 20, 30));
                });
                at(b, 28, () -> {
                    track(b);
                    wind(b, 8);
                    dash(b, b.dir(), 1.1, 4, null);
                });
                at(b, 36, () -> {
                    b.vfx(17, b.position().add(0, 2.2, 0).add(b.dir().scale(2)), 4.5f, b.getYRot(), 0f);
                    cone(b, b.position(), b.dir(), 8.0, 0.10, 1.20, 1.0, 0.4,
                            p -> frost(p, 5 * 20, 3 * 20));
                    b.shake(0.5f, 8);
                });
            }
            case 2 -> { // short charge
                b.busy(2, 36);
                b.snd("attack", 1.6f, 1.2f);
                // A 12-tick wind-up, then 6 ticks at 1.4, about 8.4 blocks.
                charge(b, 12, 6, 1.4, 1.1, () -> {
                    b.vfx(12, floorOf(b, b.position()), 4f, 10f, 0f);
                    b.vfx(5, b.position().add(0, 2.0, 0).add(b.dir().scale(2)), 3f, 50f, 2f);
                });
            }
            case 3 -> { // frost burst around the boss
                b.busy(3, 38);
                b.snd("attack", 1.6f, 1.4f);
                telegraph(b, floorOf(b, pos), 6.5f, 14);
                wind(b, 14);
                // The burst is centred on the start position with radius 6.5, matching the marker.
                b.later(14, () -> {
                    b.vfx(0, pos.add(0, 2.2, 0), b.getYRot(), 0f, 7f);
                    b.vfx(1, floorOf(b, pos), 8f, 14f, 1f);
                    b.vfx(5, pos.add(0, 2.0, 0), 6f, 100f, 2f);
                    aoe(b, pos, 6.5, 1.0, 1.1, 0.5, p -> frost(p, 5 * 20, 2 * 20 + 10));
                    b.shake(0.5f, 8);
                });
            }
            case 4 -> { // swing, blink away, then an ice fan
                b.busy(2, 62);
                b.snd("attack", 1.5f, 1.3f);
                strike(b, 10, () -> swing(b, 20f, 5.5f, 2.4, 8.0, 0.20, 0.80, 0.60, 0.2,
                        p -> frost(p, 3 * 20, 2 * 20)));
                // 11 blocks straight away from the target, measured from the start position; blink
                // clamps it into the room.
                Vec3 away = pos.subtract(dirTo(pos, t.position()).scale(11));
                b.later(18, () -> blink(b, away));
                b.later(26, () -> b.vfx(32, b.position().add(0, 3, 0), 3f, 16f, 3f));
                // The fan at 40 tracks the target again from wherever the blink ended.
                b.later(40, () -> iceFan(b, 3, 0.80));
            }
            default -> { // single frost swing
                b.busy(2, 24);
                b.snd("attack", 1.5f, 1.2f);
                strike(b, 10, () -> {
                    b.vfx(5, b.position().add(0, 2.0, 0).add(b.dir().scale(3)), 3f, 40f, 2f);
                    swing(b, 20f, 5.5f, 2.4, 8.0, 0.20, 0.90, 0.60, 0.2,
                            p -> frost(p, 4 * 20 + 10, 2 * 20 + 10));
                });
            }
        }
    }


	/* =============================  THE QUEEN  ============================= */


	private static void queenSpecial(DungeonBoss b, LivingEntity t) {
		int ph = b.phase();
		// Only rung 3, the teleport, has a distance gate: 3 blocks or more.
		int id = new Pick(b, b.distanceTo(t), b.lastSpecial)
				.add(0, 9, 1, 0, 99)
				.add(1, 7, 1, 0, 99)
				.add(2, 7, 2, 0, 99)
				.add(3, 8, 1, 3, 99)
				.add(4, 8, 3, 0, 99)
				.add(5, 8, 2, 0, 99)
				.add(6, 8, 2, 0, 99)
				.add(7, 9, 1, 0, 99)
				.add(8, 7, 1, 0, 99)
				.add(9, 22, 4, 0, 99) // heavily weighted once level 4 is reached
				.roll(0);
		b.lastSpecial = id;
		Vec3 p = b.position();

		switch (id) {
			case 1: { // marked zones that leave a lingering frost field
				b.busy(4, 52);
				b.snd("special", 1.6f, 0.9f);
				// The number of extra random marks equals the phase, placed 5 blocks inside the
				// wall.
				for (Vec3 m : marks(b, 5, ph, 5.0)) {
					telegraph(b, m, 5f, 22);
					b.later(22, () -> {
						b.vfx(29, m, 4.2f, 90, 10);
						b.vfx(32, m, 5f, 90, 6);
						// remaining field chips and slows
						lingering(b, m, 5.0, 0, 80, 10, pp -> {
							hit(b, pp, 0.35, 0, 0);
							frost(pp, 40, 30);
						});
					});
				}
				break;
			}

			case 2: { // ring burst: safe close to her centre and outside the ring
				b.busy(4, 62);
				b.snd("special", 1.8f, 1.0f);
				Vec3 c = floorOf(b, p);
				telegraph(b, c, 14f, 42);
				b.vfx(32, p.add(0, 3, 0), 9f, 44, 8);
				b.later(42, () -> {
					b.vfx(12, c, 13f, 28, 0);
					b.vfx(1, c, 15f, 22, 2);
					b.vfx(5, c.add(0, 1, 0), 12f, 200, 2);
					for (ServerPlayer pp : b.foes(20)) {
						double d = Math.hypot(pp.getX() - c.x, pp.getZ() - c.z);
						// Safe inside 4.5 blocks and at 15 or more horizontally; the 14-radius
						// marker shows the outer edge.
						if (d > 4.5 && d < 15) {
							hit(b, pp, 1.6, 1.0, 0.6);
							frost(pp, 140, 60);
						}
					}
					b.shake(0.9f, 12);
				});
				break;
			}

			case 3: { // teleport behind the target, then a frost cone
				b.busy(2, 34);
				b.snd("attack", 1.5f, 1.4f);
				b.vfx(5, p.add(0, 2, 0), 4f, 80, 2);
				// 3.2 blocks behind the target's look direction, clamped into the room and fixed
				// at cast.
				Vec3 behind = inRoom(b, t.position()
						.subtract(t.getLookAngle().multiply(1, 0, 1).normalize().scale(3.2)));
				telegraph(b, floorOf(b, behind), 3.6f, 14);
				b.later(8, () -> {
					// Moved with moveTo rather than blink, to home.y + 1.2 at tick 8.
					b.moveTo(behind.x, b.home.y + 1.2, behind.z, b.getYRot(), 0);
					b.face(t);
					b.vfx(5, b.position().add(0, 2, 0), 4f, 80, 2);
					b.vfx(12, floorOf(b, b.position()), 4f, 12, 0);
				});
				// The cone at 20 has a threshold of 0 and covers the whole front half.
				strike(b, 20, () -> {
					b.vfx(17,
							b.position().add(0, 2.2, 0).add(b.dir().scale(2)), 4.5f, b.getYRot(), 0);
					cone(b, b.position(), b.dir(), 8, 0, 1.3, 1, 0.4,
							pp -> frost(pp, 100, 60));
				});
				break;
			}

			case 4: { // freeze everyone, then a series of zone strikes
				b.busy(5, 74);
				b.snd("roar", 1.7f, 1.0f);
				// At cast, everyone within 40 gets 70 ticks of the strongest slowness in this
				// class and 120 frozen ticks past the threshold.
				for (ServerPlayer pp : b.foes(40)) {
					SkillUtil.effect(pp, MobEffects.MOVEMENT_SLOWDOWN, 70, 6);
					pp.setTicksFrozen(pp.getTicksRequiredToFreeze() + 120);
					b.vfx(12, floorOf(b, pp.position()), 2.2f, 10, 0);
				}
				// Eight strikes from tick 26, 4 ticks apart, each with a 16-tick marker, so
				// impacts fall between 42 and 70, alternating a random player and a random spot.
				for (int i = 0; i < 8; ++i) {
					final int k = i;
					b.later(26 + i * 4, () -> {
						List<ServerPlayer> f = b.foes(40);
						Vec3 m = (k % 2 == 0 && !f.isEmpty())
								? floorOf(b, f.get(b.rnd().nextInt(f.size())).position())
								: spot(b, b.roomRadius - 3);
						zoneStrike(b, m, 2.8, 16, 1.1, 0.5, 0.4, null);
					});
				}
				break;
			}

			case 5: { // points around the target each fire a line at it in turn
				b.busy(4, 90);
				b.snd("special", 1.6f, 1.3f);
				int n = ph >= 3 ? 4 : 3;
				Vec3 tc = floorOf(b, t.position());
				double off = b.rnd().nextDouble() * 360;
				for (int i = 0; i < n; ++i) {
					final int k = i;
					// Points 9 blocks around the target's cast position, at even angles from a
					// random offset, clamped into the room.
					Vec3 cp = inRoom(b, tc.add(
							Math.cos(Math.toRadians(off + k * 360.0 / n)) * 9, 0,
							Math.sin(Math.toRadians(off + k * 360.0 / n)) * 9));
					telegraph(b, cp, 2.2f, 26);
					b.vfx(32, cp.add(0, 2.5, 0), 2.5f, 40, 3);
					b.vfx(5, cp.add(0, 1.5, 0), 2f, 40, 2);
					b.later(16 + k * 10, () -> b.vfx(6, cp, 2.2f, 12, 3));
					// Shots fire 10 ticks apart from 28, each reading the current target again so
					// later shots follow it; the line runs from the point to the target's chest
					// height.
					b.later(28 + k * 10, () -> {
						LivingEntity tg = b.getTarget();
						Vec3 tp = floorOf(b, tg != null ? tg.position() : tc);
						Vec3 from = cp.add(0, 1.8, 0);
						Vec3 to = tp.add(0, 1.2, 0);
						b.vfx(7, from, (float) to.x, (float) to.y, (float) to.z);
						b.vfx(17, tp.add(0, 1.4, 0), 3.5f, yawOf(dirTo(cp, tp)), 0);
						b.vfx(12, tp, 2.5f, 8, 0);
						java.util.Set<ServerPlayer> once = new java.util.HashSet<>();
						lineHit(b, from, to, 1.5, 0.85, 0.5, 0.3, once);
						for (ServerPlayer pp : once) frost(pp, 80, 50);
						b.shake(0.3f, 4);
					});
				}
				break;
			}

			case 6: { // repeated blinks, each followed by an ice fan
				int n = ph >= 3 ? 4 : 3;
				// Each blink-and-fan cycle takes 22 ticks, so busy grows with n.
				b.busy(4, 32 + 22 * n);
				b.snd("special", 1.6f, 1.5f);
				for (int i = 0; i < n; ++i) {
					b.later(8 + i * 22, () -> {
						// Blinks to a random spot 5 blocks inside the wall; a fan follows from
						// there 12 ticks later.
						blink(b, spot(b, b.roomRadius - 5));
						b.vfx(32, b.position().add(0, 3, 0), 3f, 12, 3);
					});
					b.later(20 + i * 22, () -> iceFan(b, 3, 0.8));
				}
				break;
			}

			case 7: { // zone strikes following the target, every third on a random player
				b.busy(4, 90);
				b.snd("special", 1.6f, 1.2f);
				// Seven strikes 9 ticks apart. Indices 2 and 5 go to a random player; the rest go
				// to the current target or, without one, to t.
				for (int i = 0; i < 7; ++i) {
					final int k = i;
					b.later(10 + i * 9, () -> {
						List<ServerPlayer> f = b.foes(40);
						LivingEntity tg = b.getTarget();
						Vec3 base = (k % 3 == 2 && !f.isEmpty())
								? f.get(b.rnd().nextInt(f.size())).position()
								: (tg != null ? tg.position() : t.position());
						zoneStrike(b, floorOf(b, base), 2.8, 18, 1.0, 0.5, 0.5,
								pp -> frost(pp, 60, 40));
					});
				}
				break;
			}

			case 8: { // marked zone strikes that linger afterwards
				b.busy(4, 72);
				b.snd("special", 1.6f, 1.0f);
				// Up to four player marks plus three random ones; each lingers from tick 40 to 130
				// every 14 ticks, seven pulses.
				for (Vec3 m : marks(b, 4, 3, 5.0)) {
					zoneStrike(b, m, 3f, 26, 0.8, 0.4, 0.6,
							pp -> frost(pp, 60, 40));
					b.later(26, () -> b.vfx(32, m.add(0, 3, 0), 3f, 100, 3));
					lingering(b, m, 3.0, 40, 90, 14, pp -> {
						hit(b, pp, 0.2, 0, 0);
						frost(pp, 40, 30);
					});
				}
				break;
			}

			case 9: { // room-wide nova with a few safe pockets
				b.busy(5, 112);
				b.snd("roar", 2f, 0.9f);
				b.vfx(32, p.add(0, 5, 0), 12f, 64, 10);
				// Pockets number 2 plus the nearby players, at most 5, so two players give 4
				// pockets. The nova lands at 64.
				safeNova(b, 2 + Math.min(3, b.foes(40).size()), 4.5, 2.2, 64,
						pp -> frost(pp, 160, 80));
				break;
			}

			default: { // ice fan, a second one from phase 3
				b.busy(4, 48);
				b.snd("special", 1.5f, 1.2f);
				b.vfx(32, p.add(0, 3, 0), 4f, 24, 4);
				wind(b, 24);
				// 3 + 2 × phase lanes, so 5 in phase 1 and 9 in phase 3; from phase 3 a 5-lane fan
				// follows at 40.
				b.later(24, () -> iceFan(b, 3 + ph * 2, 1.0));
				if (ph >= 3) b.later(40, () -> iceFan(b, 5, 0.8));
				break;
			}
		}
	}

	/* ===================================================================== */
	/*  ATTACK LIBRARY (shared parts)                                        */
	/* ===================================================================== */

	/** Void bolt — a delayed pinpoint strike with blind on mark. */
	private static void voidBolt(DungeonBoss b, Vec3 m) {
		// The marker and the strike share the 2.6 radius; the impact comes after 16 ticks and
		// blinds for 30.
		telegraph(b, m, 2.6f, 16);
		b.later(16, () -> {
			b.vfx(8, m.add(0, 30, 0), (float) m.x, (float) m.y, (float) m.z);
			b.vfx(5, m.add(0, 0.6, 0), 3.0f, 50, 3);
			aoe(b, m, 2.6, 1.0, 0.4, 0.7, p -> SkillUtil.effect(p, MobEffects.BLINDNESS, 30, 0));
		});
	}

	/** Aimed long volley — one line toward every player in range. */
	private static void aimedVolley(DungeonBoss b, int warn, double mult) {
		Vec3 src = b.position().add(0, 2.4, 0);
		List<Vec3> ends = new ArrayList<>();
		for (ServerPlayer p : b.foes(45)) {
			// Aimed at each player's chest as of now and stretched to 45 blocks; the warn ticks
			// are the time to step off the line.
			Vec3 e = src.add(p.position().add(0, 1, 0).subtract(src).normalize().scale(45));
			ends.add(e);
			lineWarn(b, src, e, warn);
		}
		at(b, warn, () -> {
			// Shared across lines, so a player crossed by two of them, such as one standing behind
			// another, is hit once.
			java.util.Set<ServerPlayer> once = new java.util.HashSet<>();
			for (Vec3 e : ends) {
				b.vfx(9, src, (float) e.x, (float) e.y, (float) e.z);
				lineHit(b, src, e, 1.4, mult, 0.4, 0.2, once);
			}
			b.shake(0.4f, 6);
		});
	}

	/* =============================  DEVOURER  ============================= */

	private static void devourerMelee(DungeonBoss b, LivingEntity t) {
		// Only rung 4 has a distance cap, 5.5 blocks.
		int id = new Pick(b, b.distanceTo(t), b.lastMelee)
				.add(0, 9, 1, 0, 99)
				.add(1, 9, 1, 0, 99)
				.add(2, 8, 2, 0, 99)
				.add(3, 8, 1, 0, 99)
				.add(4, 6, 2, 0, 5.5) // close range only
				.roll(0);
		b.lastMelee = id;
		Vec3 p = b.position();

		switch (id) {
			case 1: { // swing, forward cone, then a slam around her
				b.busy(3, 60);
				b.snd("attack", 1.8f, 0.9f);
				// A swing at 14 reaching about 96 degrees each side, a narrow 13-block cone at 28
				// (0.8 is about 37 degrees), then a slam around wherever she is at 48.
				strike(b, 14, () -> swing(b, 0, 7f, 2.4, 9.5, -0.1, 0.8, 0.9, 0.4, null));
				strike(b, 28, () -> {
					Vec3 o = b.position().add(0, 2.4, 0);
					Vec3 e = o.add(b.dir().scale(13));
					b.vfx(7, o, (float) e.x, (float) e.y, (float) e.z);
					b.vfx(0, o.add(b.dir().scale(3)), b.getYRot(), 80, 6);
					cone(b, b.position(), b.dir(), 13, 0.8, 0.9, 0.9, 0.3, null);
				});
				at(b, 40, () -> {
					telegraph(b, floorOf(b, b.position()), 6.5f, 8);
					wind(b, 8);
				});
				at(b, 48, () -> {
					Vec3 cc = floorOf(b, b.position());
					b.vfx(3, cc, 6f, 28, 0.4f);
					b.vfx(1, cc, 8f, 14, 1);
					aoe(b, cc, 6.5, 1.1, 1.1, 0.7);
					b.shake(0.7f, 8);
				});
				break;
			}

			case 2: { // pulls players in, then detonates
				b.busy(4, 54);
				b.snd("special", 1.8f, 0.8f);
				Vec3 c = floorOf(b, p);
				telegraph(b, c, 5.5f, 30);
				b.vfx(22, p.add(0, 1, 0), 11f, 28, 0);
				// Fourteen pulls every 2 ticks toward the cast position, on players within 13
				// blocks and beyond 1.8; the blast comes at 30.
				for (int i = 0; i < 14; ++i)
					b.later(i * 2, () -> {
						for (ServerPlayer pp : b.foes(13))
							if (pp.distanceTo(b) > 1.8) pull(pp, p, 0.16);
					});
				b.later(30, () -> {
					b.vfx(15, p.add(0, 1, 0), 6f, 12, 0);
					b.vfx(1, c, 8f, 14, 1);
					aoe(b, c, 5.5, 1.5, 0.5, 0.8, pp -> SkillUtil.effect(pp, MobEffects.BLINDNESS, 30, 0));
					b.shake(0.8f, 10);
				});
				break;
			}

			case 3: { // two slams, the second one wider
				b.busy(3, 50);
				b.snd("attack", 1.8f, 0.8f);
				// Both slams use c, the start position: radius 6.2 at 16, then radius 9 at 34
				// after an 8-tick marker.
				Vec3 c = floorOf(b, p);
				telegraph(b, c, 6.2f, 16);
				wind(b, 16);
				b.later(16, () -> {
					b.vfx(3, c, 6f, 30, 0.45f);
					b.vfx(30, p.add(0, 0.5, 0), 5f, 22, 0);
					aoe(b, c, 6.2, 1.0, 0.9, 0.7);
					b.shake(0.7f, 8);
				});
				b.later(26, () -> telegraph(b, c, 9f, 8));
				b.later(34, () -> {
					b.vfx(1, c, 10f, 16, 1.2f);
					b.vfx(3, c, 9f, 40, 0.45f);
					aoe(b, c, 9.0, 1.1, 1.3, 0.7);
					b.shake(0.9f, 10);
				});
				break;
			}

			case 4: { // heavy telegraphed smash with strong knockback
				b.busy(3, 38);
				b.snd("attack", 1.8f, 0.7f);
				Vec3 c = floorOf(b, p);
				// A short 14-tick warning for the strongest knockback in her melee set.
				telegraph(b, c, 5.5f, 14);
				wind(b, 14);
				b.later(14, () -> {
					b.vfx(15, p.add(0, 1.5, 0), 5f, 10, 0);
					b.vfx(1, c, 7f, 12, 1.4f);
					aoe(b, c, 5.5, 1.3, 1.6, 0.6);
					b.shake(0.8f, 8);
				});
				break;
			}

			default: { // plain slam
				b.busy(3, 30);
				b.snd("attack", 1.8f, 0.8f);
				wind(b, 18);
				b.later(18, () -> {
					// The slam and its effects both use the start position p.
					Vec3 c = floorOf(b, p);
					b.vfx(3, c, 7f, 30, 0.45f);
					b.vfx(30, p.add(0, 0.5, 0), 5f, 22, 0);
					b.vfx(1, c, 9f, 14, 1);
					aoe(b, c, 7.0, 1.0, 0.9, 0.7);
					b.shake(0.8f, 10);
				});
				break;
			}
		}
	}



    // =========================================================== 1: VOID DEVOURER — 10 specials

    /** Rolls and runs one of the Void Devourer's specials. */
    private static void devourerSpecial(DungeonBoss b, LivingEntity t) {
        int ph = b.phase();
        // Every rung is open at any distance; only level gates filter this draw.
        int id = new Pick(b, b.distanceTo(t), b.lastSpecial)
            .add(0, 8, 1,  0, 99)              // sweeping beam
            .add(1, 8, 1,  0, 99)              // gravity well
            .add(2, 8, 1,  0, 99)              // meteor strikes
            .add(3, 9, 3,  0, 99)              // the void sings
            .add(4, 9, 1,  0, 99)              // sealed grid
            .add(5, 8, 2,  0, 99)              // event horizon
            .add(6, 7, 2,  0, 99)              // supernova
            .add(7, 8, 2,  0, 99)              // void bolts
            .add(8, 7, 3,  0, 99)              // gravity lift
            .add(9, 22, 4, 0, 99)              // SINGULARITY COLLAPSE (the unique one)
            .roll(0);
        b.lastSpecial = id;
        Vec3 pos = b.position();
        switch (id) {
            case 1 -> { // GRAVITY WELL — pull everyone in, then a blast knocks them out again
                b.busy(4, 64); b.snd("special", 1.8f, 1f);
                Vec3 c = pos.add(0, 1, 0);
                b.vfx(22, c, 14, 54, 0);
                telegraph(b, floorOf(b, pos), 6.2f, 54);
                // 24 pulls every 2 ticks (0 to 46), each adding 0.13 toward a point 1 block above
                // the start position. Players within 2 blocks aren't pushed but are still marked.
                for (int i = 0; i < 24; i++) b.later(i * 2, () -> { for (ServerPlayer p : b.foes(18)) {
                    Vec3 d = c.subtract(p.position()); if (d.length() > 2) p.setDeltaMovement(p.getDeltaMovement().add(d.normalize().scale(0.13)));
                    p.hurtMarked = true;
                }});
                b.later(50, () -> {
                    b.vfx(15, c, 9, 14, 0); b.vfx(1, floorOf(b, pos), 12, 16, 1.5f); b.vfx(5, c, 9, 160, 0);
                    // The blast at 50 hits within 6.2 blocks horizontally of the start position,
                    // with no height limit.
                    for (ServerPlayer p : b.foes(14)) { double d = Math.hypot(p.getX() - pos.x, p.getZ() - pos.z);
                        if (d <= 6.2) hit(b, p, 1.8, 1.4, 0.8); }
                    b.shake(1, 14);
                });
            }
            case 2 -> { // METEOR STRIKES — marked zones strike after a delay and blind whoever they hit
                b.busy(4, 54); b.snd("special", 1.6f, 1.2f);
                // Marks go under up to six players, plus 3 + phase random spots 3 blocks inside
                // the wall.
                List<Vec3> m = marks(b, 6, 3 + ph, 3);
                for (Vec3 mk : m) {
                    b.vfx(30, mk.add(0, 1.5, 0), 3.2f, 32, 0);
                    zoneStrike(b, mk, 3.2, 32, 1.0, 0.4, 0.7, p -> SkillUtil.effect(p, MobEffects.BLINDNESS, 50, 0));
                }
            }
            case 3 -> { // THE VOID SINGS — a long roar that hurts, blinds and slows everyone near
                b.busy(5, 100); b.snd("roar", 2f, 0.8f);
                b.vfx(15, pos.add(0, 1.5, 0), 12, 96, 0);
                b.vfx(25, floorOf(b, pos), 12, 96, DungeonBoss.MOTIF[3]);
                // Nine pulses every 10 ticks from 10 to 90, within 12 blocks of the start
                // position.
                for (int i = 0; i < 9; i++) b.later(10 + i * 10, () -> { for (ServerPlayer p : b.foes(16)) {
                    if (Math.hypot(p.getX() - pos.x, p.getZ() - pos.z) <= 12) {
                        hit(b, p, 0.4, 0, 0); SkillUtil.effect(p, MobEffects.BLINDNESS, 40, 0); SkillUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, 30, 1); }
                }});
                b.later(60, () -> spawnAdds(b, 3));   // and screams new things into existence
            }
            case 4 -> { // SEALED GRID — waves of zone strikes across the floor
                b.busy(4, 86); b.snd("special", 1.7f, 0.9f);
                // The first and last waves read player positions when they fire, 10 and 62 ticks
                // in, as does the ring wave at 36.
                b.later(10, () -> { for (Vec3 c : marks(b, 5, 0, 3)) zoneStrike(b, c, 2.4, 20, 0.9, 0.3, 1.0, null); });
                b.later(36, () -> { // then a ring of five around each of up to four players
                    // At most four players get a ring; k counts them.
                    int k = 0; for (ServerPlayer p : b.foes(40)) { if (k++ >= 4) break;
                        Vec3 c = floorOf(b, p.position());
                        // Five strikes at 72-degree steps, offset 0.3 radians, 4.6 blocks out.
                        // With radius 2.0 their inner edges stay 2.6 blocks away, so the player's
                        // own spot is left clear.
                        for (int i = 0; i < 5; i++) { double a = i * Math.PI * 2 / 5 + 0.3;
                            Vec3 at = inRoom(b, c.add(Math.cos(a) * 4.6, 0, Math.sin(a) * 4.6));
                            zoneStrike(b, at, 2.0, 22, 0.9, 0.5, 0.9, null); }
                    }});
                b.later(62, () -> { for (Vec3 c : marks(b, 5, 0, 3)) zoneStrike(b, c, 2.6, 18, 1.0, 0.3, 1.0, null); });
            }
            case 5 -> { // EVENT HORIZON — a fan of lingering lines toward the target
                b.busy(4, 90); b.snd("special", 1.8f, 0.8f);
                Vec3 base = dirTo(pos, t.position());
                // 3 lanes, or 5 from phase 3, 28 degrees apart.
                int lanes = ph >= 3 ? 5 : 3;
                for (int i = 0; i < lanes; i++) {
                    Vec3 d = rot(base, (i - (lanes - 1) / 2.0) * 28);
                    Vec3 a = floorOf(b, pos.add(d.scale(2))), e = floorOf(b, pos.add(d.scale(26)));
                    lineWarn(b, a, e, 30);
                    b.later(30, () -> { b.vfx(4, a, yawOf(d), 24, 60);
                        b.vfx(30, a.add(d.scale(9)).add(0, 1.5, 0), 4, 50, 0);
                        b.vfx(30, a.add(d.scale(18)).add(0, 1.5, 0), 4, 50, 0); });
                    // Pulses at 30, 48, 66 and 84, each dealing 0.6 and 40 ticks of blindness.
                    lingeringLine(b, a.add(0, 1, 0), e.add(0, 1, 0), 1.8, 30, 54, 18, p -> { hit(b, p, 0.6, 0.2, 0.4); SkillUtil.effect(p, MobEffects.BLINDNESS, 40, 0); });
                }
                b.shake(0.5f, 24);
            }
            case 6 -> { // SUPERNOVA
                b.busy(4, 84); b.snd("special", 1.8f, 0.7f);
                // The target's feet at cast: the boss blinks onto this point at 14, pulls players
                // toward it, and detonates there at 48.
                Vec3 c = floorOf(b, t.position());
                telegraph(b, c, 7.5f, 48);
                b.vfx(30, pos.add(0, 1.5, 0), 4, 14, 0);
                b.later(14, () -> { blink(b, c);
                    b.vfx(22, c.add(0, 1, 0), 11, 34, 0);
                    for (int i = 0; i < 12; i++) b.later(i * 2, () -> { for (ServerPlayer p : b.foes(15))
                        if (Math.hypot(p.getX() - c.x, p.getZ() - c.z) <= 13) pull(p, c, 0.14); });
                });
                b.later(48, () -> {
                    b.vfx(15, c.add(0, 1, 0), 8, 14, 0); b.vfx(1, c, 11, 16, 1.4f);
                    aoe(b, c, 7.5, 1.8, 1.4, 0.8, p -> SkillUtil.effect(p, MobEffects.BLINDNESS, 40, 0));
                    b.shake(1, 14);
                });
            }
            case 7 -> { // VOID BOLTS — bolts aimed at random players
                b.busy(4, 90); b.snd("special", 1.7f, 1.1f);
                for (int i = 0; i < 8; i++) b.later(12 + i * 8, () -> {
                    List<ServerPlayer> f = b.foes(40); if (f.isEmpty()) return;
                    // one bolt where the player stands and, if far enough apart, one where they're heading
                    ServerPlayer p = f.get(b.rnd().nextInt(f.size()));
                    Vec3 a = floorOf(b, p.position());
                    // The lead point is where the player would be after 14 ticks at its current
                    // velocity, clamped into the room. The second bolt fires only if that point is
                    // over 2.8 blocks from the first, so a player standing still draws one bolt.
                    Vec3 lead = inRoom(b, floorOf(b, p.position().add(p.getDeltaMovement().scale(14))));
                    voidBolt(b, a);
                    if (lead.distanceTo(a) > 2.8) voidBolt(b, lead);
                });
            }
            case 8 -> { // GRAVITY LIFT — lift the arena, drop it
                b.busy(5, 100); b.snd("roar", 1.9f, 0.8f);
                b.vfx(25, floorOf(b, pos), 18, 60, DungeonBoss.MOTIF[3]);
                for (ServerPlayer p : b.foes(40)) b.vfx(22, p.position().add(0, 1, 0), 3.5f, 28, 0);
                b.later(20, () -> { for (ServerPlayer p : b.foes(40)) {
                    // Levitation lasts 30 ticks from tick 20, while slow falling runs 100 so the
                    // descent is gentle.
                    SkillUtil.effect(p, MobEffects.LEVITATION, 30, 0); SkillUtil.effect(p, MobEffects.SLOW_FALLING, 100, 0); }});
                // Volleys at 34, 58 and 80, each warned 14 ticks ahead, the last hitting harder.
                b.later(34, () -> aimedVolley(b, 14, 0.9));    // crush the raised
                b.later(58, () -> aimedVolley(b, 14, 0.9));
                b.later(80, () -> aimedVolley(b, 14, 1.0));
            }
            case 9 -> { // SINGULARITY COLLAPSE — the room folds dead centre
                b.busy(5, 140); b.snd("roar", 2.4f, 0.6f);
                Vec3 c = pos.add(0, 1.5, 0);
                b.vfx(22, c, 22, 76, 0); b.vfx(15, c, 6, 76, 0);
                telegraph(b, floorOf(b, pos), 9, 76);
                // 36 pulls every 2 ticks from 6 to 76 at 0.16, stronger and longer than the
                // gravity well.
                for (int i = 0; i < 36; i++) b.later(6 + i * 2, () -> { for (ServerPlayer p : b.foes(26)) {
                    Vec3 d = c.subtract(p.position()); if (d.length() > 2) p.setDeltaMovement(p.getDeltaMovement().add(d.normalize().scale(0.16)));
                    p.hurtMarked = true;
                }});
                b.later(76, () -> {
                    b.vfx(15, c, 14, 16, 0); b.vfx(1, floorOf(b, pos), 16, 18, 2f); b.vfx(5, c, 12, 220, 0);
                    aoe(b, floorOf(b, pos), 9, 2.0, 1.8, 0.9, p -> SkillUtil.effect(p, MobEffects.BLINDNESS, 60, 0));
                    // The ring starts 2 ticks after the core blast and grows to 20.
                    expandingRing(b, floorOf(b, pos), 20, 14, 2, 2, 1.1, 0.8, 0.6);
                    b.shake(1.3f, 16);
                });
                b.later(90, () -> spawnAdds(b, 2));
            }
            default -> { // 0: SWEEPING BEAM — track the target, then fire a fan of beams across its last position
                b.busy(4, 78); b.snd("special", 1.8f, 1f);
                Vec3 eye = pos.add(0, 2.4, 0);
                // A one-element array so the scheduled lambdas can update the aim; the last
                // tracking step, at 32, sets the direction the sweep uses.
                Vec3[] aim = { t.position().add(0, 1, 0) };
                for (int i = 0; i < 9; i++) b.later(i * 4, () -> {
                    LivingEntity tg = b.getTarget();
                    if (tg != null) aim[0] = tg.position().add(0, 1, 0);
                    Vec3 d = aim[0].subtract(eye).normalize();
                    b.face(tg);
                    b.vfx2(9, eye, (float) (eye.x + d.x * 40), (float) (eye.y + d.y * 40), (float) (eye.z + d.z * 40), -2130756912);
                });
                b.later(40, () -> {
                    Vec3 d0 = aim[0].subtract(eye).normalize();
                    // Eight beams 6.3 degrees apart, from -22 to about 22 degrees around that aim,
                    // one every 3 ticks from 40.
                    for (int s = 0; s < 8; s++) { double off = Math.toRadians(-22 + s * 6.3);
                        b.later(s * 3, () -> {
                            // rotate the aim around the vertical axis
                            Vec3 d = new Vec3(d0.x * Math.cos(off) - d0.z * Math.sin(off), d0.y,
                                d0.x * Math.sin(off) + d0.z * Math.cos(off)).normalize();
                            Vec3 e = eye.add(d.scale(40));
                            b.vfx(9, eye, (float) e.x, (float) e.y, (float) e.z);
                            b.vfx(5, floorOf(b, e), 2, 20, 0);
                            // No once set, so a player the sweep passes over can be hit by several
                            // beams.
                            lineHit(b, eye, e, 1.5, 0.55, 0.3, 0.2, null);
                        });
                    }
                    b.shake(0.6f, 24);
                });
            }
        }
    }

    /** Shared finish for stomps: a damaging ring with knockback at the boss's feet,
     *  floor effects and a camera shake. */
    private static void stampEnd(DungeonBoss b) {
        // Centred on the boss where it stands when called, e.g. at the end of a charge.
        Vec3 c = floorOf(b, b.position());
        b.vfx(18, c, 5, 22, 3.6f);
        b.vfx(1, c, 7, 14, 1.0f);
        aoe(b, c, 4.5, 0.9, 1.0, 0.6);
        b.shake(0.7f, 8);
    }

    // =========================================================== 3: THE ENT — 6 melee

    private static void entMelee(DungeonBoss b, LivingEntity t) {
        // Rung 3 needs 6.5 blocks or less, and rung 5, the grapple, needs 5.0 or less from phase
        // 2.
        int id = new Pick(b, b.distanceTo(t), b.lastMelee)
            .add(0, 9, 1,  0, 99)              // rooted swing
            .add(1, 8, 1,  0, 99)              // split the earth
            .add(2, 8, 1,  0, 99)              // thorn wall
            .add(3, 7, 1,  0, 6.5)             // ring shockwave
            .add(4, 8, 2,  0, 99)              // fortress stance
            .add(5, 5, 2,  0, 5.0)             // grapple
            .roll(0);
        b.lastMelee = id;
        Vec3 pos = b.position();
        switch (id) {
            case 1 -> { // THE EARTH SPLITS — a crack races toward you, erupting under your feet
                b.busy(2, 48); b.snd("attack", 1.7f, 1.1f);
                track(b);
                // The warning lasts 16 ticks; the strike at 22 reads position and facing again
                // after strike's re-aim.
                lineWarn(b, floorOf(b, pos), floorOf(b, pos.add(b.dir().scale(12.5))), 16);
                strike(b, 22, () -> {
                    Vec3 o = b.position();
                    Vec3 e = floorOf(b, o.add(b.dir().scale(12.5)));
                    b.vfx(9, o.add(0, 4, 0), (float) e.x, (float) (e.y + 0.5), (float) e.z);
                    b.vfx(0, o.add(0, 3, 0).add(b.dir().scale(3)), b.getYRot(), 10, 7);
                    // 0.8 is about 37 degrees each side across 12.5 blocks, with no knockback;
                    // players hit are pulled toward the boss and slowed.
                    cone(b, o, b.dir(), 12.5, 0.8, 0.9, 0, 0.2, p -> {
                        pull(p, o, 1.0);                   // roots clamp down on anything in its path
                        SkillUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, 30, 2);
                        b.vfx(18, floorOf(b, p.position()), 2, 22, 3);
                    });
                    b.shake(0.5f, 8);
                });
            }
            case 2 -> { // THORN WALL — two bursts to the sides, then a bigger one ahead
                b.busy(3, 58); b.snd("attack", 1.9f, 0.8f);
                Vec3 d = b.dir();
                // The facing turned 90 degrees on the flat plane. The side bursts sit 3.8 ahead
                // and 3 to each side; the big one sits 4.2 ahead.
                Vec3 perp = new Vec3(-d.z, 0, d.x);
                Vec3 c1 = floorOf(b, pos.add(d.scale(3.8)).add(perp.scale(3))),
                     c2 = floorOf(b, pos.add(d.scale(3.8)).subtract(perp.scale(3))),
                     c3 = floorOf(b, pos.add(d.scale(4.2)));
                telegraph(b, c1, 3.4f, 24); telegraph(b, c2, 3.4f, 24);
                wind(b, 24);
                b.later(24, () -> {
                    for (Vec3 c : new Vec3[]{c1, c2}) {
                        b.vfx(3, c, 4, 30, 0.4f); b.vfx(1, c, 5, 12, 0.8f);
                        aoe(b, c, 3.4, 1.2, 0.8, 0.6);
                    }
                    b.shake(0.7f, 8);
                });
                // The big burst's marker appears at 30 and the burst lands at 44.
                b.later(30, () -> telegraph(b, c3, 5.5f, 14));
                b.later(44, () -> {
                    b.snd("attack", 2f, 0.7f);
                    b.vfx(3, c3, 6, 40, 0.45f); b.vfx(1, c3, 8, 14, 1f);
                    Terrain.impact(b.sl(), c3, 5.5, 2, 0, 3, 7, b.color());
                    aoe(b, c3, 5.5, 1.5, 1.2, 0.8);
                    b.shake(1f, 12);
                });
            }
            case 3 -> { // RING SHOCKWAVE — earth bursts outward from around it
                b.busy(3, 44); b.snd("attack", 1.8f, 0.9f);
                Vec3 c = floorOf(b, pos);
                telegraph(b, c, 7.5f, 20);
                wind(b, 20);
                b.later(20, () -> {
                    b.vfx(18, c, 7.5f, 30, 3.2f);
                    b.vfx(1, c, 9, 14, 0.8f);
                    aoe(b, c, 7.5, 1.0, 1.2, 0.5, p -> SkillUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, 40, 3));
                    b.shake(0.6f, 8);
                });
            }
            case 4 -> { // FORTRESS — two sweeps, a short dash and a slam
                b.busy(2, 68); b.snd("attack", 1.8f, 0.9f);
                // Sweeps at 14 and 30, a 6-tick dash from 40, and a slam 3 blocks ahead at 52.
                strike(b, 14, () -> swing(b, 80, 6.5f, 3, 9.0, 0.25, 0.8, 1.0, 0.3, null));   // sweep
                strike(b, 30, () -> { b.snd("attack", 1.7f, 1.0f);
                    swing(b, 100, 6.5f, 3, 9.0, 0.25, 0.9, 1.0, 0.3, null); });               // back
                at(b, 40, () -> { track(b);                                          // turns toward the target
                    wind(b, 10); dash(b, b.dir(), 0.8, 6, null); });
                at(b, 52, () -> {
                    Vec3 c = floorOf(b, b.position().add(b.dir().scale(3)));
                    b.snd("attack", 2f, 0.7f);
                    b.vfx(3, c, 6, 40, 0.45f); b.vfx(1, c, 8, 14, 1f);
                    aoe(b, c, 5.5, 1.4, 1.2, 0.8);
                    b.shake(0.9f, 10);
                });
            }
            case 5 -> { // GRAPPLE
                b.busy(3, 68); b.snd("attack", 1.8f, 0.7f);
                telegraph(b, floorOf(b, pos.add(b.dir().scale(2.8))), 4.2f, 20);
                wind(b, 20);
                at(b, 20, () -> {
                    // A 36-tick hold; the finisher lands 28 ticks after the grab on those still
                    // alive.
                    List<ServerPlayer> got = grab(b, 5.2, 36);
                    for (ServerPlayer g : got) hit(b, g, 0.4, 0, 0);   // the tree hand itself hurts
                    if (got.isEmpty()) return;
                    at(b, 28, () -> { for (ServerPlayer g : got) { if (!g.isAlive()) continue;
                        hit(b, g, 1.7, 0.5, 0.5);
                        b.vfx(18, floorOf(b, g.position()), 2.4f, 24, 3.5f); }
                        b.shake(0.8f, 10); });
                });
            }
            default -> { // 0: ROOTED SWING — quick, low, wide, close
                b.busy(2, 32); b.snd("attack", 1.8f, 0.9f);
                wind(b, 18);
                // A single swing reaching about 75 degrees each side (0.25) over 9 blocks.
                strike(b, 18, () -> swing(b, 80, 6.5f, 3, 9.0, 0.25, 1.2, 1.3, 0.4,
                    p -> b.vfx(18, floorOf(b, p.position()), 2.2f, 22, 3)));
            }
        }
    }


    // =====================================================================
    // ENT


    private static void entSpecial(DungeonBoss b, LivingEntity t) {
        int ph = b.phase();
        // id, weight, min level, min distance, max distance
        int id = new Pick(b, b.distanceTo(t), b.lastSpecial)
                .add(0, 8, 1, 0, 99)
                .add(1, 7, 1, 0, 99)
                .add(2, minions(b) < 8 ? 5 : 0, 2, 0, 99)  // only while fewer than 8 adds
                .add(3, 7, 2, 4, 99)
                .add(4, 8, 3, 0, 99)
                .add(5, 9, 2, 5, 99)
                .add(6, 9, 1, 0, 99)
                .add(7, 6, 2, 0, 99)
                .add(8, 8, 1, 6, 99)
                .add(9, 22, 4, 0, 99)
                .roll(0);
        b.lastSpecial = id;
        Vec3 pos = b.position();
        switch (id) {
            case 1 -> { // Planted Seeds — telegraphed hazards + poison over time
                b.busy(5, 54); b.snd("special", 1.6f, 1.1f);
                // Each field pulses 11 times over the 100 ticks after its marker, chipping 0.2 and
                // refreshing poison.
                for (Vec3 m : marks(b, 5, 1 + ph, 5.0)) {
                    telegraph(b, m, 4.6f, 20);
                    b.later(20, () -> {
                        b.vfx(25, m, 4.6f, 110, DungeonBoss.MOTIF[4]);
                        b.vfx(5, m.add(0, 1.0, 0), 4.0f, 60, 1.0f);
                        for (int k = 0; k < 11; k++)
                            b.later(k * 10, () -> b.vfx(5, m.add(0, 0.8, 0), 4.0f, 16, 1.0f));
                        lingering(b, m, 4.6, 0, 100, 10, p -> {
                            hit(b, p, 0.20, 0, 0);
                            SkillUtil.effect(p, MobEffects.POISON, 60, 0);
                        });
                    });
                }
            }
            case 2 -> { // Prolific Roots: small heal, then spawn adds
                b.busy(5, 64); b.snd("roar", 1.7f, 1.0f);
                b.vfx(25, floorOf(b, pos), 10, 60, DungeonBoss.MOTIF[4]);
                b.vfx(18, floorOf(b, pos), 8, 50, 4.0f);
                b.later(30, () -> {
                    // Heals 3% of max health at 30, then adds 3 + phase mobs.
                    b.heal(b.getMaxHealth() * 0.03f);
                    b.vfx(5, pos.add(0, 3, 0), 5, 90, 0);
                    spawnAdds(b, 3 + ph);
                });
            }
            case 3 -> { // leap onto the target's spot and smash
                b.busy(3, 66); b.snd("attack", 2.0f, 0.7f);
                Vec3 m = floorOf(b, t.position());
                // The 44-tick marker covers the 14-tick wind-up and the 28-tick leap, with 2 ticks
                // to spare.
                telegraph(b, m, 7.0f, 44);
                wind(b, 14);
                b.later(14, () -> leap(b, m, 28, () -> {
                    b.vfx(3, m, 7.0f, 50, 0.45f);
                    b.vfx(1, m, 10, 16, 1.2f);
                    Terrain.impact(b.sl(), m, 7.0, 2, 0.0, 4, 9.0, b.color());
                    aoe(b, m, 7, 1.4, 1.2, 0.8);
                    b.shake(1.0f, 12);
                }));
            }
            case 4 -> { // three telegraphed slams in front of the boss, re-aimed each time
                b.busy(3, 80); b.snd("roar", 2.0f, 0.9f);
                for (int i = 0; i < 3; i++) {
                    final int k = i;
                    // Markers at 2, 22 and 42 after re-aiming; each slam lands 14 ticks after its
                    // marker, with the impact position recomputed from the facing at that moment.
                    at(b, 2 + k * 20, () -> {
                        track(b);
                        telegraph(b, floorOf(b, b.position()
                                .add(b.dir().scale(3.8))), 6.0f, 14);
                    });
                    at(b, 16 + k * 20, () -> {
                        Vec3 c = floorOf(b, b.position().add(b.dir().scale(3.8)));
                        b.vfx(3, c, 6.0f, 40, 0.45f);
                        b.vfx(18, c, 5, 24, 4.0f);
                        b.vfx(1, c, 8, 14, 1.0f);
                        // Damage rises with each slam: 1.0, 1.1, then 1.2.
                        aoe(b, c, 6, 1.0 + 0.1 * k, 1.1, 0.6);
                        b.snd("attack", 1.6f, 0.9f + 0.1f * k);
                        b.shake(0.8f, 10);
                    });
                }
            }
            case 5 -> { // repeated charges, one more in later phases
                int n = ph >= 3 ? 3 : 2;
                // Charges start 46 ticks apart; the first ends at 24 + 14 + 1 = 39, so each
                // finishes before the next begins.
                b.busy(2, 44 + (n - 1) * 46); b.snd("roar", 1.9f, 0.8f);
                charge(b, 24, 14, 0.85, 1.4, () -> stampEnd(b));
                for (int i = 1; i < n; i++)
                    b.later(i * 46, () -> charge(b, 16, 14, 0.9, 1.4, () -> stampEnd(b)));
            }
            case 6 -> { // zone strikes that root in place; a second wave from phase 2
                b.busy(4, ph >= 2 ? 84 : 58); b.snd("special", 1.7f, 1.0f);
                // Only player marks before phase 3, then two extra random ones as well; the
                // rooting slowness lasts 40 ticks.
                for (Vec3 m : marks(b, 5, ph >= 3 ? 2 : 0, 4.0))
                    zoneStrike(b, m, 2.6, 30, 1.0, 0.3, 0.9,
                            p -> SkillUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, 40, 5));
                if (ph >= 2) {
                    // From phase 2, a second wave reads player positions again 30 ticks later.
                    b.later(30, () -> {
                        for (Vec3 m1 : marks(b, 5, 0, 4.0))
                            zoneStrike(b, m1, 2.8, 22, 1.1, 0.3, 0.9,
                                    p -> SkillUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, 40, 5));
                    });
                }
            }
            case 7 -> { // Timber Guard: plant lifeleech trees that players must stand at to cut
                b.busy(5, 116); b.snd("roar", 1.7f, 1.0f);
                b.vfx(25, floorOf(b, pos), 10, 50, DungeonBoss.MOTIF[4]);
                int trees = 3;
                // The spot and alive arrays are shared by all checks, so a tree cut once stays
                // cut.
                Vec3[] spot = new Vec3[trees];
                boolean[] alive = new boolean[trees]; java.util.Arrays.fill(alive, true);
                for (int i = 0; i < trees; i++) {
                    Vec3 tr = spot(b, b.roomRadius - 6);
                    spot[i] = tr;
                    telegraph(b, tr, 3.4f, 30);
                    final int k = i;
                    b.later(26, () -> b.vfx(23, spot[k], 1.0f, 100, 0));
                }
                // each living tree heals the boss unless a player stands next to it
                for (int j = 1; j <= 8; j++) {
                    // Eight checks every 10 ticks, from 40 to 110. Each uncut tree heals 0.35% per
                    // check, so three untouched trees heal 8.4%.
                    b.later(30 + j * 10, () -> {
                        for (int i = 0; i < trees; i++) {
                            if (!alive[i]) continue;
                            Vec3 tr = spot[i];
                            boolean cut = false;
                            // A tree is cut when any player stands within 3.4 blocks horizontally
                            // of it at a check; height isn't compared.
                            for (ServerPlayer p : b.foes(50))
                                if (Math.hypot(p.getX() - tr.x, p.getZ() - tr.z) < 3.4) { cut = true; break; }
                            if (cut) {
                                alive[i] = false;
                                b.vfx(5, tr.add(0, 2, 0), 4, 80, 0);
                                b.vfx(2, tr, 1.5f, 14, 10);
                            } else {
                                b.heal(b.getMaxHealth() * 0.0035f);
                                b.vfx(9, tr.add(0, 4, 0), (float) b.getX(), (float) (b.getY() + 3), (float) b.getZ());
                            }
                        }
                    });
                }
            }
            case 8 -> { // Sporefield: damaging + poisoning fields that linger
                b.busy(4, 84); b.snd("special", 1.6f, 1.0f);
                // 4 + phase fields, one every 7 ticks from tick 12.
                int fields = 4 + ph;
                for (int i = 0; i < fields; i++) {
                    final int k = i;
                    // Even-numbered fields land on a random player, odd ones on random spots.
                    b.later(12 + i * 7, () -> {
                        List<ServerPlayer> f = b.foes(45);
                        Vec3 m = k % 2 == 0 && !f.isEmpty()
                                ? floorOf(b, f.get(b.rnd().nextInt(f.size())).position())
                                : spot(b, b.roomRadius - 3);
                        telegraph(b, m, 3.2f, 24);
                        b.vfx(28, b.position().add(0, 5, 0), (float) m.x, (float) m.y, (float) m.z);
                        // the field lingers, poisoning and chipping everyone in it
                        b.later(24, () -> {
                            b.vfx(2, m, 1.6f, 14, 8);
                            b.vfx(5, m.add(0, 0.8, 0), 3.5f, 60, 1.0f);
                            // An initial 0.8 hit at impact, then the field pulses every 14 ticks
                            // from 10 to 80 ticks after landing, six pulses.
                            aoe(b, m, 3.2, 0.8, 0.5, 0.7);
                            lingering(b, m, 3.2, 10, 70, 14, p -> {
                                hit(b, p, 0.20, 0, 0);
                                SkillUtil.effect(p, MobEffects.POISON, 60, 0);
                            });
                        });
                    });
                }
            }
            case 9 -> { // Trunk Burst: big nova, only the safe pockets avoid it
                b.busy(5, 120); b.snd("roar", 2.2f, 0.7f);
                b.vfx(23, floorOf(b, pos), 2, 70, 0);
                b.vfx(25, floorOf(b, pos), 16, 66, DungeonBoss.MOTIF[4]);
                // Pockets number 2 plus the nearby players, at most 5. The nova lands at 66, and
                // poison and slowness follow for anyone outside.
                safeNova(b, 2 + Math.min(3, b.foes(40).size()), 4.5, 2.2, 66, p -> {
                    SkillUtil.effect(p, MobEffects.POISON, 80, 1);
                    SkillUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, 50, 2);
                });
                b.later(66, () -> b.vfx(18, floorOf(b, pos), (float) (b.roomRadius * 0.8), 40, 4.0f));
                b.later(90, () -> { if (minions(b) < 8) spawnAdds(b, 2); });
            }
            default -> { // Whip Roller: telegraphed line sweep — step aside
                b.busy(3, 46); b.snd("special", 1.7f, 1.0f);
                // Yaw and direction are fixed at cast.
                float yaw = b.getYRot();
                Vec3 d = b.dir();
                b.vfx(4, floorOf(b, pos), yaw, 24, 40);
                for (int i = 0; i < 12; i++) {
                    final int k = i;
                    // Twelve points 1.8 apart run from 3 to 22.8 blocks ahead, every third one
                    // telegraphed; each erupts 2 ticks after the previous, starting at 20.
                    Vec3 m = floorOf(b, pos.add(d.scale(3.0 + k * 1.8)));
                    if (k % 3 == 0) telegraph(b, m, 2.2f, 22);
                    b.later(20 + k * 2, () -> {
                        b.vfx(18, m, 2.2f, 22, 3.6f);
                        b.vfx(12, m, 1.8f, 5, 0);
                        for (ServerPlayer p : b.foes(40)) {
                            // hurtTime == 0 skips a player still in the hurt window from a
                            // neighbouring point. Points 1.8 apart with radius 2.2 overlap, so
                            // this limits repeat hits as the roller passes.
                            if (Math.hypot(p.getX() - m.x, p.getZ() - m.z) <= 2.2 && p.hurtTime == 0) {
                                hit(b, p, 0.8, 0.2, 0.7);
                                SkillUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, 40, 3);
                            }
                        }
                    });
                }
                b.shake(0.5f, 20);
            }
        }
    }

    private static void shock(ServerPlayer p, int ticks) {
        // Slowness and weakness for the same duration.
        SkillUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, ticks, 1);
        SkillUtil.effect(p, MobEffects.WEAKNESS, ticks, 0);
    }

    private static void spawnVexes(DungeonBoss b, int n) {
        for (int i = 0; i < n; i++) {
            // Vexes appear 2.5 blocks above random floor spots 4 blocks inside the wall; no cap is
            // checked here.
            Vec3 p = spot(b, b.roomRadius - 4.0).add(0, 2.5, 0);
            DungeonManager.spawnMob(b.sl(), EntityType.VEX, p, 1.6, b.dmgMult * 0.5, b.getTarget());
            b.vfx(31, p, 2.5f, 20, 0);
        }
    }

    private static void chain(DungeonBoss b, Vec3 start, int hops, double mult) {
        // Players hit so far; the first pass skips them.
        Set<ServerPlayer> used = new HashSet<>();
        // A one-element array holding the last hop's point, so each scheduled hop can read and
        // advance it.
        Vec3[] cur = {start};
        for (int i = 0; i < hops; i++) {
            // Hops are 11 ticks apart, and each target is chosen when its hop fires, not at cast.
            b.later(i * 11, () -> {
                List<ServerPlayer> f = b.foes(34.0);
                if (f.isEmpty()) return;
                ServerPlayer pick = null;
                double bd = Double.MAX_VALUE;
                // first pass prefers players not hit yet; if all were hit, start over
                for (int pass = 0; pass < 2 && pick == null; pass++) {
                    for (ServerPlayer q : f) {
                        if (pass == 0 && used.contains(q)) continue;
                        double d = q.position().distanceToSqr(cur[0]);
                        if (d < bd) { bd = d; pick = q; }
                    }
                    // If every player has already been hit, the set is cleared and the second pass
                    // takes the nearest player overall.
                    if (pick == null) used.clear();
                }
                if (pick == null) return;
                used.add(pick);
                Vec3 m = floorOf(b, pick.position());
                Vec3 from = cur[0];
                // The next hop starts from 1.2 blocks above this player's feet.
                cur[0] = m.add(0, 1.2, 0);
                // Each hop strikes 9 ticks after its marker, with the bolt drawn from the previous
                // point.
                telegraph(b, m, 2.4f, 9);
                b.later(9, () -> {
                    b.vfx(8, from, (float) m.x, (float) (m.y + 1.2), (float) m.z);
                    b.vfx(5, m.add(0, 1.0, 0), 2.5f, 40, 3.0f);
                    aoe(b, m, 2.4, mult, 0.4, 0.4, p -> shock(p, 30));
                });
            });
        }
    }

    // =====================================================================
    // TITAN

    private static void titanMelee(DungeonBoss b, LivingEntity t) {
        // Rungs 2 and 3 need phase 2 and close range, 5.5 and 5.0 blocks; rung 5 needs 3 blocks or
        // more.
        int id = new Pick(b, b.distanceTo(t), b.lastMelee)
                .add(0, 10, 1, 0, 99).add(1, 9, 1, 0, 99)
                .add(2, 7, 2, 0, 5.5)                       // close
                .add(3, 6, 2, 0, 5.0)                       // close
                .add(4, 7, 1, 0, 99)
                .add(5, 6, 2, 3, 99)                        // gap close
                .roll(0);
        b.lastMelee = id;
        Vec3 pos = b.position();
        switch (id) {
            case 1 -> { // two swings, the second wider and heavier
                b.busy(2, 54); b.snd("attack", 1.8f, 1.0f);
                // Swings at 12 and 28. The second reaches further (8.5) and wider (about 78
                // degrees each side) and shocks longer.
                strike(b, 12, () -> swing(b, 60, 6.0f, 2.4, 8.0, 0.3, 0.8, 0.7, 0.3,
                        p -> shock(p, 25)));
                strike(b, 28, () -> {
                    b.snd("attack", 1.8f, 0.8f);
                    Vec3 f = b.position().add(b.dir().scale(3.5));
                    b.vfx(8, f.add(0, 9, 0), (float) f.x, (float) f.y, (float) f.z);
                    b.vfx(1, floorOf(b, f), 7.0f, 12, 0.8f);
                    swing(b, 100, 6.5f, 2.4, 8.5, 0.2, 1.1, 1.2, 0.4,
                            p -> shock(p, 40));
                    b.shake(0.7f, 8);
                });
            }
            case 2 -> { // Ground Pound: telegraphed slam around the boss
                b.busy(3, 40); b.snd("attack", 1.9f, 0.8f);
                Vec3 c = floorOf(b, pos);
                telegraph(b, c, 5.8f, 16);
                wind(b, 16);
                b.later(16, () -> {
                    b.vfx(1, c, 9.0f, 14, 1.0f);
                    b.vfx(5, pos.add(0, 2, 0), 6, 120, 3.0f);
                    b.vfx(8, pos.add(0, 12, 0), (float) pos.x, (float) pos.y, (float) pos.z);
                    aoe(b, c, 5.8, 1.3, 1.3, 0.6,
                            p -> shock(p, 50));
                    b.shake(0.8f, 10);
                });
            }
            default -> { // Hammer Swing
                b.busy(2, 30); b.snd("attack", 1.8f, 0.9f);
                strike(b, 14, () -> {
                    b.vfx(17, b.position().add(0, 2.4, 0).add(b.dir().scale(3.2)), 4.2f,
                            b.getYRot(), 0);
                    Vec3 f = b.position().add(b.dir().scale(3.0));
                    b.vfx(8, f.add(0, 8, 0), (float) f.x, (float) f.y, (float) f.z);
                    swing(b, 65, 6.0f, 2.4, 8.0, 0.3, 1.0, 1.1, 0.4,
                            p -> shock(p, 30));
                    b.shake(0.6f, 8);
                });
            }
            case 3 -> { // Grapple (close): grab targets, lift them, then slam
                b.busy(2, 66); b.snd("attack", 1.9f, 0.7f);
                telegraph(b, floorOf(b, pos.add(b.dir().scale(2.8))), 3.6f, 20);
                wind(b, 20);
                at(b, 20, () -> {
                    // A 38-tick hold covers the lift at 16 and the slam at 30 after the grab.
                    List<ServerPlayer> got = grab(b, 5.0, 38);
                    for (ServerPlayer p : got) hit(b, p, 0.4, 0, 0); // small grab tick
                    if (got.isEmpty()) return;
                    at(b, 16, () -> { for (ServerPlayer p : got) if (p.isAlive()) lift(p, 0.9); });
                    at(b, 30, () -> {
                        for (ServerPlayer p : got) {
                            if (!p.isAlive()) continue;
                            hit(b, p, 2.0, 0.6, 0.3);
                            shock(p, 70);
                            b.vfx(8, p.position().add(0, 12, 0), (float) p.getX(), (float) p.getY(), (float) p.getZ());
                        }
                        b.shake(0.9f, 10);
                    });
                });
            }
            case 4 -> { // Seismic Slash: wide forward sweep + far shock wave
                b.busy(2, 48); b.snd("attack", 1.9f, 0.9f);
                strike(b, 16, () -> {
                    // Tilt 0 and threshold -0.1 give about 96 degrees each side over 10.5 blocks,
                    // plus a separate 15-block line at 1 block height.
                    swing(b, 0, 8.0f, 1.6, 10.5, -0.1, 1.0, 1.0, 0.4,
                            p -> shock(p, 30));
                    Vec3 o = b.position().add(0, 1, 0);
                    Vec3 e = o.add(b.dir().scale(15.0));
                    b.vfx(9, o, (float) e.x, (float) e.y, (float) e.z);
                    // No once set, so a player caught by both the swing and the line takes both
                    // hits.
                    lineHit(b, o, e, 1.6, 0.7, 0.4, 0.2, null);
                    b.shake(0.6f, 8);
                });
            }
            case 5 -> { // Titan Charge: run that lands a ground smash
                b.busy(2, 40); b.snd("attack", 1.9f, 1.0f);
                // A 12-tick wind-up and 6 ticks at 1.3, then a 4.2-radius shock where the boss
                // stops.
                charge(b, 12, 6, 1.3, 1.1, () -> {
                    Vec3 c = floorOf(b, b.position());
                    b.vfx(1, c, 8.0f, 12, 0.8f);
                    b.vfx(5, b.position().add(0, 2, 0), 4, 60, 3.0f);
                    aoe(b, c, 4.2, 0.8, 1.0, 0.5,
                            p -> shock(p, 30));
                });
            }
        }
    }




    // ══════════════════════════════════════════════════════════════════
    // TITAN — specials mixing marked strikes, chains, a drifting cloud,
    // leaps, a vortex, charges, vexes, line lattices and (Lv4+) doomfall.
    // ══════════════════════════════════════════════════════════════════
    private static void titanSpecial(DungeonBoss b, LivingEntity t) {
        int ph = b.phase();
        double d = b.distanceTo(t);
        // Distance gates: rung 3, the leap, needs 4 blocks or more; rung 5, the charge, 6 or more.
        // Rung 6 is switched off at six or more dungeon mobs.
        int id = new Pick(b, d, b.lastSpecial)
            .add(0, 10, 1, 0, 99)   // marked strikes
            .add(1,  8, 1, 0, 99)   // ground chain
            .add(2,  8, 2, 0, 99)   // toxin cloud
            .add(3,  8, 1, 4, 99)   // avalanche great-leap
            .add(4,  8, 2, 0, 99)   // maelstrom vortex
            .add(5,  9, 1, 6, 99)   // charge
            .add(6, minions(b) < 6 ? 6 : 0, 2, 0, 99)   // rift vexes
            .add(7,  8, 3, 0, 99)   // lightning lattice
            .add(8, 22, 4, 0, 99)   // doomfall
            .roll(0);
        b.lastSpecial = id;

        Vec3 pos = b.position();
        switch (id) {
            case 1: { // ── GROUND CHAIN ───────────────────────────────
                // busy grows with the hop count, 11 ticks per hop.
                b.busy(4, 40 + 11 * (3 + ph));
                b.snd("special", 1.7F, 1.2F);
                b.vfx(31, pos.add(0, 3, 0), 5f, 30f, 0);
                // 3 + phase hops starting 4 blocks above the boss; in phase 3 a 4-hop chain
                // follows at 52.
                b.later(12, () -> chain(b, b.position().add(0, 4, 0), 3 + ph, 0.95));
                if (ph >= 3) b.later(52, () -> chain(b, b.position().add(0, 4, 0), 4, 0.8));
                break;
            }
            case 2: { // ── TOXIN CLOUD ────────────────────────────────
                b.busy(4, 108);
                b.snd("special", 1.7F, 0.9F);
                b.vfx(25, floorOf(b, pos), 12f, 40f, DungeonBoss.MOTIF[5]);
                // A one-element array so the drift steps can move the cloud; it starts at the
                // target's feet.
                final Vec3[] cloud = { floorOf(b, t.position()) };
                for (int i = 0; i < 6; i++) {
                    b.later(16 + i * 14, () -> {
                        LivingEntity tg = b.getTarget();
                        if (tg != null) {
                            // cloud drifts toward the target
                            Vec3 to = floorOf(b, tg.position());
                            // The cloud moves 70% of the way to the target each step. Example: 10
                            // blocks behind becomes 3 after one step and 0.9 after two.
                            cloud[0] = cloud[0].add(to.subtract(cloud[0]).scale(0.7));
                        }
                        Vec3 c = inRoom(b, cloud[0]);
                        b.vfx(14, c, 5f, 24f, 9f);
                        zoneStrike(b, c, 2.6, 16, 1.1, 0.5, 0.5, p -> shock(p, 40));
                        // a couple of stray bursts nearby
                        for (int h = 0; h < 2; h++) {
                            // Stray bursts are scattered with a 3.5 standard deviation around the
                            // cloud and clamped into the room.
                            Vec3 o = inRoom(b, c.add(b.rnd().nextGaussian() * 3.5, 0, b.rnd().nextGaussian() * 3.5));
                            zoneStrike(b, o, 1.8, 14 + h * 4, 0.7, 0.3, 0.3, null);
                        }
                    });
                }
                break;
            }
            case 3: { // ── AVALANCHE (great leap) ──────────────────────
                b.busy(2, 66);
                b.snd("attack", 1.9F, 0.8F);
                // Clamped into the room at cast; the 30-tick marker covers the 10-tick wind-up and
                // the 20-tick leap.
                Vec3 dest = inRoom(b, floorOf(b, t.position()));
                telegraph(b, dest, 7.5f, 30);
                wind(b, 10);
                b.later(10, () -> leap(b, dest, 20, () -> {
                    b.vfx(1, dest, 16f, 22f, 1.4f);
                    b.vfx(2, dest, 2.5f, 16f, 22f);
                    b.vfx(5, dest.add(0, 1, 0), 7f, 150f, 3f);
                    aoe(b, dest, 7.0, 1.6, 1.4, 0.7, p -> shock(p, 50));
                    // After the 7-radius landing, a wave grows to 16 over 10 steps, hitting
                    // grounded players once.
                    expandingRing(b, dest, 16, 10, 2, 2, 0.9, 0.7, 0.55);
                    b.shake(1.0f, 12);
                }));
                break;
            }
            case 4: { // ── MAELSTROM (pulling vortex) ──────────────────
                b.busy(4, 80);
                b.snd("special", 1.8F, 0.7F);
                Vec3 c = floorOf(b, pos);
                b.vfx(31, pos.add(0, 2.5, 0), 9f, 56f, 0);
                b.vfx(22, pos.add(0, 1.5, 0), 13f, 50f, 0);
                telegraph(b, c, 6.0f, 56);
                // 24 pulls every 2 ticks from 4 to 50, toward the cast position, on players beyond
                // 2 blocks; the blast lands at 56.
                for (int i = 0; i < 24; i++) {
                    b.later(4 + i * 2, () -> {
                        for (ServerPlayer pl : b.foes(18)) if (pl.distanceTo(b) > 2.0) pull(pl, pos, 0.14);
                    });
                }
                b.later(56, () -> {
                    b.vfx(1, c, 12f, 16f, 1.5f);
                    b.vfx(5, pos.add(0, 2.0, 0), 8f, 200f, 3f);
                    aoe(b, c, 6.0, 1.9, 1.3, 0.8, p -> shock(p, 60));
                    b.shake(1.0f, 12);
                });
                break;
            }
            case 5: { // ── THUNDER CHARGE ─────────────────────────────
                // One charge, or two from phase 3, 44 ticks apart; each takes 16 + 8 + 1 = 25
                // ticks.
                int n = ph >= 3 ? 2 : 1;
                b.busy(2, 36 + 44 * (n - 1));
                b.snd("attack", 1.9F, 1.1F);
                for (int i = 0; i < n; i++) {
                    at(b, i * 44, () -> charge(b, 16, 8, 1.6, 1.3, () -> {
                        Vec3 ib = floorOf(b, b.position());
                        b.vfx(8, ib.add(0, 30, 0), (float) ib.x, (float) ib.y, (float) ib.z);
                        b.vfx(1, ib, 9f, 14f, 1.0f);
                        aoe(b, ib, 5.0, 1.0, 1.0, 0.6, p -> shock(p, 40));
                        b.shake(0.6f, 8);
                    }));
                }
                break;
            }
            case 6: { // ── RIFT HUNT (vexes) ──────────────────────────
                b.busy(5, 60);
                b.snd("roar", 1.7F, 1.2F);
                b.vfx(25, floorOf(b, pos), 12f, 50f, DungeonBoss.MOTIF[5]);
                b.vfx(31, pos.add(0, 2.5, 0), 6f, 40f, 0);
                // The mob count is checked again at spawn time, so the vexes are skipped if the
                // room has filled up since the draw.
                b.later(30, () -> { if (minions(b) < 8) spawnVexes(b, 2 + ph); });
                break;
            }
            case 7: { // ── LIGHTNING LATTICE (parallel bars across the room) ──
                b.busy(4, 96);
                b.snd("special", 1.7F, 1.0F);
                Vec3 base = dirTo(pos, t.position());
                // Perpendicular to the boss-to-target direction; the bars are offset along it, 7
                // blocks apart and centred on home.
                Vec3 side = new Vec3(-base.z, 0, base.x);
                int bars = ph >= 3 ? 5 : 4;
                double span = b.roomRadius - 2.0;
                for (int i = 0; i < bars; i++) {
                    // Example: 4 bars sit at -10.5, -3.5, 3.5 and 10.5. Each runs span blocks
                    // either side of home along the target direction.
                    double off = (i - (bars - 1) / 2.0) * 7.0;
                    Vec3 start = floorOf(b, b.home).add(side.scale(off)).add(base.scale(-span));
                    Vec3 end = start.add(base.scale(span * 2.0));
                    lineWarn(b, start.add(0, 0.3, 0), end.add(0, 0.3, 0), 34);
                    // little lightning dancing on the line
                    for (int k = 0; k < 6; k++) at(b, 34 + k * 10, () ->
                        b.vfx(9, start.add(0, 1, 0), (float) end.x, (float) (end.y + 1), (float) end.z));
                    // The hazard pulses every 10 ticks from 34 to 84, six times, each pulse
                    // dealing 0.45 plus shock.
                    lingeringLine(b, start.add(0, 1, 0), end.add(0, 1, 0), 1.8, 34, 50, 10, p -> {
                        hit(b, p, 0.45, 0.2, 0.3);
                        shock(p, 25);
                    });
                }
                b.shake(0.4f, 20);
                break;
            }
            case 8: { // ── DOOMFALL (Lv4+) ─────────────────────────────
                b.busy(5, 150);
                b.snd("roar", 2.2F, 0.7F);
                b.vfx(14, floorOf(b, pos), (float) (b.roomRadius * 0.7), 120f, 11f);
                b.vfx(31, pos.add(0, 2.5, 0), 8f, 80f, 0);
                // first a nova with safe pockets
                int nova = 2 + Math.min(3, b.foes(40).size());
                // Pockets number 2 plus the nearby players, at most 5; the nova lands at 70.
                safeNova(b, nova, 4.5, 2.3, 70, p -> shock(p, 80));
                // then strikes under random foes
                for (int i = 0; i < 9; i++) b.later(84 + i * 8, () -> {
                    // Nine strikes from tick 84, one every 8, each under a random player when any
                    // are present.
                    List<ServerPlayer> fs = b.foes(40);
                    Vec3 m = !fs.isEmpty() ? floorOf(b, fs.get(b.rnd().nextInt(fs.size())).position())
                        : spot(b, b.roomRadius - 3);
                    zoneStrike(b, m, 2.8, 16, 1.1, 0.5, 0.5, p -> shock(p, 40));
                });
                break;
            }
            default: { // ── MARKED STRIKES ─────────────────────────────
                b.busy(4, ph >= 3 ? 84 : 56);
                b.snd("special", 1.7F, 1.0F);
                b.vfx(31, pos.add(0, 2.5, 0), 4f, 20f, 0);
                // Marks go under up to six players, plus 1 + phase random spots; from phase 3 a
                // second set follows at 34.
                for (Vec3 m : marks(b, 6, 1 + ph, 3.0)) {
                    zoneStrike(b, m, 3.0, 26, 1.2, 0.5, 0.5, p -> shock(p, 40));
                }
                if (ph >= 3) b.later(34, () -> {
                    for (Vec3 m : marks(b, 6, 2, 3.0))
                        zoneStrike(b, m, 3.0, 22, 1.2, 0.5, 0.5, p -> shock(p, 40));
                });
                break;
            }
        }
    }

    // ══════════════════════════════════════════════════════════════════
    // BLOOD QUEEN — bleed, life drain, blood lances and bat fans.
    // ══════════════════════════════════════════════════════════════════
    /** Bleed: lingering DoT + slow. */
    static void bleed(ServerPlayer p, int ticks) {
        // Poison supplies the damage over time; the slowness is capped at 40 ticks however long
        // the poison runs.
        SkillUtil.effect(p, MobEffects.POISON, ticks, 0);
        SkillUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, Math.min(ticks, 40), 0);
    }

    /** Lifesteal single target. */
    static void siphon(DungeonBoss b, ServerPlayer p, double mult) {
        // Each call also heals the boss 0.4% of max health.
        hit(b, p, mult, 0, 0);
        b.heal(b.getMaxHealth() * 0.004F);
        b.vfx(7, p.position().add(0, 1.2, 0), (float) b.getX(), (float) (b.getY() + 2), (float) b.getZ());
    }

    private static void bloodLances(DungeonBoss b, int n) {
        // Marks under up to six players plus n random ones; each strike goes off after 26 ticks
        // and bleeds for 50.
        for (Vec3 m : marks(b, 6, n, 4.0)) {
            zoneStrike(b, m, 2.8, 26, 1.2, 0.5, 0.6, p -> bleed(p, 50));
        }
        b.shake(0.3f, 4);
    }

    private static void batFan(DungeonBoss b, int n, double fan, int warn, double mult) {
        track(b);
        LivingEntity t = b.getTarget();
        Vec3 origin = b.position().add(0, 2.0, 0);
        // Aims at the target's chest, or 10 blocks ahead without a target.
        Vec3 aim = (t != null ? t.position() : b.position().add(b.dir().scale(10))).add(0, 1, 0);
        Vec3 base = aim.subtract(origin).normalize();
        List<Vec3> ends = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Lines fan symmetrically, fan degrees apart: 5 lines at 10 give -20 to 20.
            double off = (i - (n - 1) / 2.0) * fan;
            Vec3 dir = rot(base, off);
            // Each line is 26 blocks long.
            Vec3 e = origin.add(dir.scale(26));
            ends.add(e);
            lineWarn(b, origin, e, warn);
        }
        at(b, warn, () -> {
            // Shared across lines, so a player hit by several takes one hit and one bleed.
            Set<ServerPlayer> once = new HashSet<>();
            for (Vec3 e : ends) {
                b.vfx(7, origin, (float) e.x, (float) e.y, (float) e.z);
                b.vfx(5, origin.add(e.subtract(origin).scale(0.5)), 5f, 36f, 1f);
                b.vfx(5, floorOf(b, e), 2.5f, 20f, 1f);
                lineHit(b, origin, e, 1.4, mult, 0.4, 0.2, once);
            }
            for (ServerPlayer p : once) bleed(p, 60);
            b.shake(0.4f, 6);
        });
    }

    // ══════════════════════════════════════════════════════════════════
    // MATRIARCH — melee set
    // ══════════════════════════════════════════════════════════════════

    private static void matriarchMelee(DungeonBoss b, LivingEntity t) {
        double d = b.distanceTo(t);
        // Rung 2, the charge, needs more than 2.5 blocks; rungs 3 and 5 need phase 2 and 5.2 and
        // 5.0 blocks or less.
        int id = new Pick(b, d, b.lastMelee)
            .add(0, 10, 1, 0, 99)   // hemorrhage
            .add(1,  9, 1, 0, 99)   // reaping curve
            .add(2,  7, 1, 2.5, 99) // blood scythe
            .add(3,  7, 2, 0, 5.2)  // poised shard
            .add(4,  6, 2, 0, 99)   // vampiric lunge
            .add(5,  7, 2, 0, 5.0)  // reaver cleave
            .roll(0);
        b.lastMelee = id;
        Vec3 pos = b.position();
        switch (id) {
            case 1: { // ── REAPING CURVE (two slashes, then a dash and cone) ──
                b.busy(2, 54);
                b.snd("attack", 1.5F, 1.3F);
                // Slashes at 8 and 18, a 4-tick dash from 28, and a cone at 36 that bleeds
                // longest.
                strike(b, 8,  () -> swing(b, 40, 4.8f, 1.8, 6.5, 0.3, 0.7, 0.5, 0.2, p -> bleed(p, 30)));
                strike(b, 18, () -> { b.snd("attack", 1.5F, 1.5F);
                    swing(b, 140, 4.8f, 1.8, 6.5, 0.3, 0.7, 0.5, 0.2, p -> bleed(p, 30)); });
                at(b, 28, () -> { track(b); wind(b, 8); dash(b, b.dir(), 1.0, 4, null); });
                at(b, 36, () -> { b.vfx(17, b.position().add(0,1.8,0).add(b.dir().scale(2.2)), 4.2f, b.getYRot(), 0);
                    cone(b, b.position(), b.dir(), 7.0, 0.1, 1.1, 0.9, 0.3, p -> bleed(p, 60));
                    b.shake(0.5f, 8); });
                break;
            }
            case 2: { // ── BLOOD SCYTHE (charge + life leech) ───────────
                b.busy(2, 44);
                b.snd("attack", 1.6F, 1.1F);
                // A 12-tick wind-up and 6 ticks at 1.5, about 9 blocks. Each player in the
                // 4-radius finish bleeds and heals her 0.6%.
                charge(b, 12, 6, 1.5, 1.0, () -> {
                    b.vfx(5, b.position().add(0,1.8,0).add(b.dir().scale(1.5)), 3f, 60f, 1f);
                    aoe(b, b.position(), 4.0, 0.8, 0.5, 0.3, p -> { bleed(p, 60);
                        b.heal(b.getMaxHealth() * 0.006F); });
                });
                break;
            }
            case 3: { // ── POISED SHARD (telegraphed crush around the boss) ──
                b.busy(3, 46);
                b.snd("attack", 1.7F, 1.0F);
                Vec3 c = floorOf(b, pos);
                telegraph(b, c, 6.2f, 18);
                wind(b, 18);
                b.later(18, () -> {
                    b.vfx(24, pos.add(0, 1.2, 0), 5f, 18f, 5f);
                    b.vfx(0, pos.add(0, 1.6, 0), b.getYRot(), 0, 7.0f);
                    b.vfx(1, c, 8f, 14f, 0.8f);
                    aoe(b, c, 6.2, 1.1, 1.2, 0.4, p -> bleed(p, 60));
                    b.shake(0.6f, 8);
                });
                break;
            }
            case 4: { // ── VAMPIRIC LUNGE (slash, blink back, bat fan) ──
                b.busy(2, 66);
                b.snd("attack", 1.5F, 1.3F);
                strike(b, 10, () -> swing(b, 25, 4.8f, 1.8, 6.5, 0.3, 0.8, 0.6, 0.2, p -> bleed(p, 40)));
                // 10 blocks directly away from the target, measured from the start position; blink
                // clamps it into the room.
                Vec3 away = pos.subtract(dirTo(pos, t.position()).scale(10));
                b.later(18, () -> blink(b, away));
                b.later(26, () -> b.vfx(5, b.position().add(0,2.5,0), 4f, 80f, 1f));
                b.later(34, () -> batFan(b, 3, 12, 16, 0.8));
                break;
            }
            case 5: { // ── REAVER CLEAVE (draining cone) ───────────────
                b.busy(2, 50);
                b.snd("attack", 1.5F, 0.8F);
                telegraph(b, floorOf(b, pos.add(b.dir().scale(2.5))), 3.8f, 20);
                wind(b, 20);
                at(b, 20, () -> { track(b);
                    // For each player hit: bleed, a 0.4 siphon, and 0.8% more healing, 1.2% of max
                    // health in all.
                    cone(b, b.position(), b.dir(), 5.2, 0.2, 1.0, 0.3, 0.2, p -> {
                        bleed(p, 80); siphon(b, p, 0.4); b.heal(b.getMaxHealth() * 0.008F); });
                    b.vfx(5, b.position().add(0,1.8,0).add(b.dir().scale(2.2)), 3f, 70f, 1f); });
                break;
            }
            default: { // ── HEMORRHAGE (fast jab) ───────────────────────
                b.busy(2, 24);
                b.snd("attack", 1.5F, 1.2F);
                strike(b, 10, () -> {
                    b.vfx(17, b.position().add(0,1.8,0).add(b.dir().scale(2.4)), 3.4f, b.getYRot(), 0);
                    swing(b, 30, 4.8f, 1.8, 6.5, 0.3, 1.0, 0.9, 0.3, p -> bleed(p, 30));
                    b.shake(0.3f, 5); });
                break;
            }
        }
    }



    private static void matriarchSpecial(DungeonBoss b, LivingEntity t) {
        int ph = b.phase();
        // Rung 1 needs 14 blocks or less, rung 3 five or more, and rung 4 9.5 or less. Rung 5's
        // weight is 9 below 92% health and 3 otherwise.
        int id = new Pick(b, b.distanceTo(t), b.lastSpecial)
                .add(0, 10, 1, 0, 99)   // blood lances
                .add(1, 8, 1, 0, 14)    // hemorrhage
                .add(2, 9, 1, 0, 99)    // bat dive
                .add(3, 8, 1, 5, 99)    // reaping chains
                .add(4, 7, 2, 0, 9.5)   // grab and drain
                .add(5, b.getHealth() < b.getMaxHealth() * 0.92f ? 9 : 3, 2, 0, 99) // fledgling call (likelier once damaged)
                .add(6, 8, 2, 0, 99)    // veil of echoes
                .add(7, 8, 1, 0, 99)    // blood rain
                .add(8, 8, 3, 0, 99)    // blink attack
                .add(9, 22, 4, 0, 99)   // bloodnova
                .roll(0);
        b.lastSpecial = id;
        Vec3 pos = b.position();
        switch (id) {
            case 1 -> { // HEMORRHAGE
                b.busy(4, 80);
                b.snd("special", 1.6f, 0.8f);
                b.vfx(25, floorOf(b, pos), 13, 70, DungeonBoss.MOTIF[6]);
                b.vfx(6, pos, 6, 70, 4);
                // Nine drains every 7 ticks from 16, on players within 12.5 blocks of the boss.
                for (int i = 0; i < 9; i++) {
                    b.later(16 + i * 7, () -> {
                        for (ServerPlayer p : b.foes(16)) {
                            if (p.distanceTo(b) <= 12.5) {
                                siphon(b, p, 0.30);
                                SkillUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, 14, 1);
                            }
                        }
                    });
                }
            }
            case 2 -> { // BAT DIVE
                b.busy(4, ph >= 3 ? 96 : 74);
                b.snd("special", 1.6f, 1.4f);
                b.vfx(5, pos.add(0, 2.5, 0), 4, 90, 1);
                // Fans at 0 and 30; from phase 3 a third, 7-line fan follows at 56.
                batFan(b, 5, 10, 22, 0.80);
                b.later(30, () -> batFan(b, 5, 14, 20, 0.80));
                if (ph >= 3) {
                    b.later(56, () -> batFan(b, 7, 9, 18, 0.80));
                }
            }
            case 3 -> { // REAPING CHAINS
                b.busy(2, 72);
                b.snd("attack", 1.6f, 1.2f);
                for (int w = 0; w < 2; w++) {
                    final int k = w;
                    // Two chains 34 ticks apart; the second is turned 30 degrees from the facing
                    // after re-aiming.
                    at(b, k * 34, () -> {
                        track(b);
                        Vec3 o = b.position().add(0, 1.4, 0);
                        Vec3 d = k == 0 ? b.dir() : rot(b.dir(), -30);
                        Vec3 e = o.add(d.scale(17));
                        lineWarn(b, o, e, 18);
                        b.later(18, () -> {
                            b.vfx(7, o, (float) e.x, (float) e.y, (float) e.z);
                            b.vfx(0, o.add(d.scale(5)), yawOf(d), 0, 7);
                            Set<ServerPlayer> once = new HashSet<>();
                            lineHit(b, o, e, 1.7, 0.90, 0.2, 0.3, once);
                            for (ServerPlayer p : once) {
                                // Players hit are pulled toward the boss's position at the moment
                                // the chain lands.
                                pull(p, b.position(), 0.95);
                                bleed(p, 40);
                            }
                            b.shake(0.4f, 6);
                        });
                    });
                }
            }
            case 4 -> { // GRAB AND DRAIN
                b.busy(2, 78);
                b.snd("attack", 1.7f, 0.8f);
                telegraph(b, floorOf(b, pos.add(b.dir().scale(4))), 5.5f, 22);
                wind(b, 22);
                at(b, 22, () -> {
                    // Reach 9 with a 46-tick hold. Four siphons follow at 8, 18, 28 and 38 after
                    // the grab, then a finisher at 52 on those still alive.
                    List<ServerPlayer> got = grab(b, 9.0, 46);
                    if (got.isEmpty()) {
                        return;
                    }
                    b.vfx(0, b.position().add(0, 1.6, 0).add(b.dir().scale(2)), b.getYRot(), 0, 5);
                    for (int i = 0; i < 4; i++) {
                        at(b, 8 + i * 10, () -> {
                            for (ServerPlayer p : got) {
                                if (p.isAlive()) {
                                    siphon(b, p, 0.55);
                                }
                            }
                        });
                    }
                    at(b, 52, () -> {
                        for (ServerPlayer p : got) {
                            if (!p.isAlive()) continue;
                            hit(b, p, 1.2, 1.1, 0.5);
                            bleed(p, 80);
                        }
                        b.shake(0.6f, 8);
                    });
                });
            }
            case 5 -> { // FLEDGLING CALL
                b.busy(5, 84);
                b.snd("roar", 1.7f, 0.9f);
                final int pools = ph >= 3 ? 4 : 3;
                // Pool state is shared by every check, so a pool stepped on stays gone.
                boolean[] alive = new boolean[pools];
                Vec3[] spots = new Vec3[pools];
                for (int i = 0; i < pools; i++) {
                    alive[i] = true;
                    spots[i] = spot(b, b.roomRadius - 5);
                    telegraph(b, spots[i], 3.4f, 30);
                    b.vfx(2, spots[i], 1f, 70, 14);
                }
                // Twelve checks every 6 ticks, from 12 to 78.
                for (int tk = 12; tk <= 78; tk += 6) {
                    final int ft = tk;
                    at(b, ft, () -> {
                        int up = 0;
                        for (int j = 0; j < spots.length; j++) {
                            if (!alive[j]) continue;
                            Vec3 sp = spots[j];
                            // Stepping into a pool destroys it; surviving pools heal the boss
                            boolean stomped = false;
                            for (ServerPlayer p : b.foes(48)) {
                                if (Math.hypot(p.getX() - sp.x, p.getZ() - sp.z) <= 3.4 && Math.abs(p.getY() - sp.y) < 3) {
                                    alive[j] = false;
                                    stomped = true;
                                    b.vfx(5, sp.add(0, 1, 0), 3, 60, 1);
                                    // The first player found in a pool destroys it and takes a
                                    // small hit; the loop then moves on to the next pool.
                                    hit(b, p, 0.5, 0.3, 0.3);
                                    break;
                                }
                            }
                            if (!stomped) {
                                up++;
                                b.vfx(5, sp.add(0, 1, 0), 1.5f, 8, 1);
                                b.vfx(7, sp.add(0, 1, 0), (float) b.getX(), (float) (b.getY() + 2), (float) b.getZ());
                            }
                        }
                        if (up > 0) {
                            // Heals 0.3% of max health per surviving pool per check; four pools
                            // left alone for all twelve checks heal 14.4%.
                            b.heal(b.getMaxHealth() * 0.003f * up);
                        }
                    });
                }
            }
            case 6 -> { // VEIL OF ECHOES — blood copies
                b.busy(4, 96);
                b.snd("special", 1.6f, 1.3f);
                int n = ph >= 3 ? 4 : 3;
                Vec3 tc = floorOf(b, t.position());
                double off = b.rnd().nextDouble() * 360;
                for (int i = 0; i < n; i++) {
                    final int k = i;
                    // The copies stand 10 blocks around the target's cast position, at even angles
                    // from a random offset, clamped into the room.
                    Vec3 cp = inRoom(b, tc.add(Math.cos(Math.toRadians(off + k * 360.0 / n)) * 10, 0,
                            Math.sin(Math.toRadians(off + k * 360.0 / n)) * 10));
                    telegraph(b, cp, 2.2f, 24);
                    b.vfx(2, cp, 0.9f, 60, 8);
                    b.vfx(5, cp.add(0, 1.5, 0), 2, 50, 1);
                    // Each copy fires at 26 + 8k toward the target's current position, then marks
                    // itself and bursts 22 ticks later.
                    b.later(26 + k * 8, () -> {
                        LivingEntity tg = b.getTarget();
                        Vec3 tp = floorOf(b, tg != null ? tg.position() : tc);
                        // The line runs 24 blocks along the direction to the target's chest
                        // height.
                        Vec3 from = cp.add(0, 1.6, 0), to = from.add(tp.add(0, 1.2, 0).subtract(from).normalize().scale(24));
                        b.vfx(7, from, (float) to.x, (float) to.y, (float) to.z);
                        Set<ServerPlayer> once = new HashSet<>();
                        lineHit(b, from, to, 1.4, 0.85, 0.4, 0.3, once);
                        for (ServerPlayer p : once) {
                            bleed(p, 60);
                        }
                        telegraph(b, cp, 3.4f, 22);
                    });
                    b.later(48 + k * 8, () -> {
                        b.vfx(5, cp.add(0, 1, 0), 3.4f, 80, 1);
                        b.vfx(1, cp, 5, 10, 0.6f);
                        aoe(b, cp, 3.4, 1.0, 0.8, 0.6, p -> bleed(p, 50));
                    });
                }
            }
            case 7 -> { // BLOOD RAIN
                b.busy(4, 100);
                b.snd("special", 1.7f, 0.9f);
                b.vfx(14, floorOf(b, pos), (float) (b.roomRadius * 0.8), 90, 9);
                // 12 + 2 × phase strikes every 6 ticks; two of every three land under a random
                // player.
                for (int i = 0; i < 12 + ph * 2; i++) {
                    final int k = i;
                    b.later(14 + i * 6, () -> {
                        List<ServerPlayer> f = b.foes(40);
                        Vec3 m = k % 3 != 2 && !f.isEmpty()
                                ? floorOf(b, f.get(b.rnd().nextInt(f.size())).position())
                                : spot(b, b.roomRadius - 3);
                        zoneStrike(b, m, 2.4, 16, 0.9, 0.3, 0.4, p -> bleed(p, 40));
                    });
                }
            }
            case 8 -> { // BLINK ATTACK
                b.busy(2, 84);
                b.snd("attack", 1.8f, 0.8f);
                Vec3 mark = floorOf(b, t.position());
                telegraph(b, mark, 3.8f, 46);
                b.vfx(30, pos.add(0, 1.2, 0), 3, 16, 0);
                // Lands 3 blocks from the mark, on the side toward the boss's position at tick 14.
                b.later(14, () -> blink(b, mark.add(dirTo(mark, b.position()).scale(3))));
                b.later(46, () -> {
                    track(b);
                    b.vfx(17, mark.add(0, 1.4, 0), 5.5f, b.getYRot(), 0);
                    b.vfx(5, mark.add(0, 1, 0), 4, 100, 1);
                    // Both strikes hit the mark, not the boss: 2.2 at 46 with 1% healing per
                    // player hit, then a weaker strike at 60.
                    aoe(b, mark, 3.8, 2.2, 0.9, 0.7, p -> {
                        bleed(p, 80);
                        b.heal(b.getMaxHealth() * 0.010f);
                    });
                    b.shake(0.8f, 10);
                });
                b.later(60, () -> {
                    b.vfx(17, mark.add(0, 1.4, 0), 5.5f, b.getYRot() + 90, 0);
                    aoe(b, mark, 3.8, 1.0, 0.6, 0.4, p -> bleed(p, 60));
                });
            }
            case 9 -> { // BLOODNOVA
                b.busy(5, 150);
                b.snd("roar", 2.2f, 0.7f);
                b.vfx(14, floorOf(b, pos), (float) b.roomRadius, 120, 10);
                b.vfx(24, pos.add(0, 1.5, 0), 7, 90, 6);
                // Pockets number 2 plus the nearby players, at most 5. The nova lands at 76,
                // followed by a 9-line fan at 80 and lances at 100.
                safeNova(b, 2 + Math.min(3, b.foes(40f).size()), 4.5, 2.3, 76, p -> bleed(p, 120));
                b.later(80, () -> batFan(b, 9, 8, 18, 0.90));
                b.later(100, () -> bloodLances(b, 4));
            }
            default -> { // BLOOD LANCES
                // Lances in up to three waves: phase + 1 extra spots at once, phase more at 30
                // from phase 2, and 3 more at 52 from phase 3.
                b.busy(4, ph >= 3 ? 80 : 52);
                b.snd("special", 1.6f, 1.0f);
                b.vfx(25, floorOf(b, pos), 8, 24, DungeonBoss.MOTIF[6]);
                bloodLances(b, ph + 1);
                if (ph >= 2) {
                    b.later(30, () -> bloodLances(b, ph));
                }
                if (ph >= 3) {
                    b.later(52, () -> bloodLances(b, 3));
                }
            }
        }
    }

    // --- shared light-based attack pieces ----------------------------------

    /** Eclipse zone: solar zones set players on fire, lunar ones slow and weaken. */
    static void eclipseZone(DungeonBoss b, Vec3 m, double r, int delay, boolean solar, double mult) {
        // The marker is drawn with vfx2 rather than telegraph, so its colour follows the solar
        // flag; the damage lands after delay, with the extra effect chosen by the same flag.
        int col = solar ? SUN : MOON;
        b.vfx2(25, m.add(0, 0.05, 0), (float) r, delay, solar ? 0 : 8, col);
        at(b, delay, () -> {
            if (solar) {
                b.vfx2(26, m, (float) r, 24, 6, col); // burst
                b.vfx2(2, m, (float) (r * 0.5), 16, 22, col);
            } else {
                b.vfx2(2, m, (float) (r * 0.6), 20, 26, col);
                b.vfx2(12, m, (float) r, 10, 0, col);
            }
            b.vfx2(5, m.add(0, 0.8, 0), (float) r, 50, 0, col);
            aoe(b, m, r, mult, 0.5, 0.6, p -> {
                if (solar) {
                    p.setRemainingFireTicks(50);
                } else {
                    SkillUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, 50, 1);
                    SkillUtil.effect(p, MobEffects.WEAKNESS, 50, 0);
                }
            });
        });
    }

    private static void lightWheel(DungeonBoss b, Vec3 c, int spokes, double startDeg, double stepDeg, int rounds, int warn, double mult) {
        for (int i = 0; i < spokes; i++) {
            // The warnings show the spokes at their round-0 angles, evenly spaced from startDeg.
            Vec3 d = rot(new Vec3(1, 0, 0), startDeg + i * 360.0 / spokes);
            lineWarn(b, c.add(0, 0.3, 0), c.add(d.scale(b.roomRadius)).add(0, 0.3, 0), warn);
        }
        for (int r = 0; r < rounds; r++) {
            final int k = r;
            // Round k fires at warn + 8k with every spoke turned by k × stepDeg. Example: 6 spokes
            // with start 0 and step 14 give round 0 at 0, 60 and so on, and round 1 at 14, 74 and
            // so on.
            at(b, warn + r * 8, () -> {
                // A fresh set for each round, so a player can be hit once in every round.
                Set<ServerPlayer> once = new HashSet<>();
                for (int i = 0; i < spokes; i++) {
                    Vec3 d = rot(new Vec3(1, 0, 0), startDeg + k * stepDeg + i * 360.0 / spokes);
                    Vec3 o = c.add(0, 1, 0);
                    Vec3 e = o.add(d.scale(b.roomRadius));
                    b.vfx2(9, o, (float) e.x, (float) e.y, (float) e.z,
                            (i + k) % 2 == 0 ? SUN : MOON);
                    lineHit(b, o, e, 1.3, mult, 0.4, 0.3, once);
                }
                b.shake(0.3f, 4);
            });
        }
    }

    private static void lightDash(DungeonBoss b, int col) {
        track(b);
        LivingEntity tg = b.getTarget();
        Vec3 from = floorOf(b, b.position());
        // Direction to the target at cast; the end point is 26 blocks ahead, clamped into the
        // room.
        Vec3 d = tg != null ? dirTo(from, tg.position()) : b.dir();
        Vec3 e = inRoom(b, from.add(d.scale(26)));
        lineWarn(b, from.add(0, 0.3, 0), e.add(0, 0.3, 0), 16);
        b.vfx2(6, b.position(), 3f, 16, 3, col);
        at(b, 16, () -> {
            b.vfx2(7, from.add(0, 1.5, 0), (float) e.x, (float) (e.y + 1.5), (float) e.z, col);
            b.vfx2(9, from.add(0, 1, 0), (float) e.x, (float) (e.y + 1), (float) e.z, col);
            // The line is hit first and the boss then blinks to its end, so the damage traces the
            // path just travelled.
            lineHit(b, from.add(0, 1, 0), e.add(0, 1, 0), 1.9, 1.30, 0.8, 0.4, null);
            blink(b, e);
            b.vfx2(1, floorOf(b, b.position()), 7f, 12, 0.8f, col);
            b.shake(0.4f, 6);
        });
    }

    private static void guardianMelee(DungeonBoss b, LivingEntity t) {
        // Rung 2 needs more than 2.5 blocks; rung 3 needs phase 2 and 5.2 blocks or less.
        int id = new Pick(b, b.distanceTo(t), b.lastMelee)
                .add(0, 10, 1, 0, 99)   // sunforged steel
                .add(1, 9, 1, 0, 99)    // pyre wheel
                .add(2, 7, 1, 2.5, 99)  // sunbeam line
                .add(3, 7, 2, 0, 5.2)   // crucible
                .add(4, 7, 2, 0, 99)    // sunfall
                .add(5, 6, 2, 0, 99)    // judgment dash
                .roll(0);
        b.lastMelee = id;
        Vec3 pos = b.position();
        switch (id) {
            case 1 -> { // PYRE WHEEL — two sweeps
                b.busy(2, 58);
                b.snd("attack", 1.6f, 1.2f);
                // Sweeps at 10 and 24, a re-aim at 34, and a cone at 46.
                strike(b, 10, () -> {
                    b.vfx2(17, b.position().add(0, 1.8, 0).add(b.dir().scale(2.6)), 3.6f, b.getYRot(), 0, MOON);
                    swing(b, 70, 5.2f, 1.8, 7.5, 0.3, 0.80, 0.5, 0.2,
                            p -> SkillUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, 30, 1));
                });
                strike(b, 24, () -> {
                    b.snd("attack", 1.6f, 1.4f);
                    b.vfx2(17, b.position().add(0, 1.8, 0).add(b.dir().scale(2.6)), 3.6f, b.getYRot(), 0, SUN);
                    swing(b, 120, 5.2f, 1.8, 7.5, 0.3, 0.90, 0.6, 0.2, p -> p.setRemainingFireTicks(40));
                });
                at(b, 34, () -> {
                    track(b);
                    wind(b, 10);
                });
                at(b, 46, () -> {
                    b.vfx2(17, b.position().add(0, 1.8, 0).add(b.dir().scale(3)), 5f, b.getYRot(), 0, 0xFFFFFF);
                    cone(b, b.position(), b.dir(), 8, 0.2, 1.30, 1.20, 0.4, p -> p.setRemainingFireTicks(50));
                    b.shake(0.6f, 8);
                });
            }
            case 2 -> { // SUNBEAM LINE
                b.busy(2, 44);
                b.snd("attack", 1.7f, 1.3f);
                track(b);
                // Fixed at cast after the turn: the line starts 1 block above the floor and runs
                // 13 blocks along the facing.
                Vec3 o = floorOf(b, pos).add(0, 1, 0);
                Vec3 e = o.add(b.dir().scale(13));
                lineWarn(b, o, e, 16);
                wind(b, 16);
                b.later(16, () -> {
                    b.vfx2(9, o, (float) e.x, (float) e.y, (float) e.z, SUN);
                    b.vfx2(5, e, 3, 60, 0, SUN);
                    lineHit(b, o, e, 1.7, 1.30, 0.9, 0.4, null);
                    b.shake(0.5f, 6);
                });
            }
            case 3 -> { // CRUCIBLE
                b.busy(3, 40);
                b.snd("attack", 1.8f, 0.9f);
                Vec3 c = floorOf(b, pos);
                telegraph(b, c, 5.6f, 16);
                wind(b, 16);
                b.later(16, () -> {
                    b.vfx2(13, pos, 8, 16, 0, SUN);
                    b.vfx2(1, c, 9, 14, 1, SUN);
                    aoe(b, c, 5.6, 1.20, 1.3, 0.6, p -> p.setRemainingFireTicks(50));
                    b.shake(0.7f, 8);
                });
            }
            case 4 -> { // SUNFALL — alternating light cones
                b.busy(2, 52);
                b.snd("attack", 1.7f, 1.0f);
                // Three cones, each re-aimed: sun at 12, moon at 24, and a harder one at 36.
                strike(b, 12, () -> {
                    b.vfx2(0, b.position().add(0, 1.8, 0).add(b.dir().scale(2)), b.getYRot(), 20, 6, SUN);
                    cone(b, b.position(), b.dir(), 7.5, 0.3, 0.90, 0.6, 0.2, p -> p.setRemainingFireTicks(30));
                });
                strike(b, 24, () -> {
                    b.vfx2(0, b.position().add(0, 1.8, 0).add(b.dir().scale(2)), b.getYRot(), 160, 6, MOON);
                    cone(b, b.position(), b.dir(), 7.5, 0.3, 0.90, 0.6, 0.2,
                            p -> SkillUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
                });
                strike(b, 36, () -> {
                    b.vfx2(17, b.position().add(0, 1.8, 0).add(b.dir().scale(3)), 5f, b.getYRot(), 0, 0xFFFFFF);
                    cone(b, b.position(), b.dir(), 8, 0.2, 1.30, 1.10, 0.4, null);
                    b.shake(0.6f, 8);
                });
            }
            case 5 -> { // JUDGMENT DASH
                b.busy(2, 58);
                b.snd("attack", 1.6f, 1.3f);
                strike(b, 10, () -> swing(b, 40, 5.2f, 1.8, 7.5, 0.3, 0.80, 0.5, 0.2,
                        p -> p.setRemainingFireTicks(30)));
                // 3.4 blocks behind the target's look direction, clamped into the room and fixed
                // at cast.
                Vec3 behind = inRoom(b, t.position().subtract(t.getLookAngle().multiply(1, 0, 1).normalize().scale(3.4)));
                telegraph(b, floorOf(b, behind), 3.4f, 18);
                b.later(16, () -> {
                    blink(b, behind);
                    wind(b, 10);
                });
                strike(b, 32, () -> {
                    b.vfx2(17, b.position().add(0, 1.8, 0).add(b.dir().scale(2.6)), 4.4f, b.getYRot(), 0, MOON);
                    // -0.2 covers about 101 degrees each side.
                    cone(b, b.position(), b.dir(), 7.5, -0.2, 1.40, 1.20, 0.4,
                            p -> SkillUtil.effect(p, MobEffects.WEAKNESS, 60, 0));
                    b.shake(0.5f, 8);
                });
            }
            default -> { // SUNFORGED STEEL
                b.busy(2, 26);
                b.snd("attack", 1.6f, 1.1f);
                strike(b, 12, () -> {
                    b.vfx2(17, b.position().add(0, 1.8, 0).add(b.dir().scale(2.6)), 3.6f, b.getYRot(), 0, SUN);
                    swing(b, 60, 5.4f, 1.8, 7.5, 0.3, 1.00, 0.9, 0.3, p -> p.setRemainingFireTicks(40));
                    b.shake(0.4f, 6);
                });
            }
        }
    }



    /**
     * Picks one of ten weighted specials (never the one used last) and runs it.
     */
    private static void guardianSpecial(DungeonBoss b, LivingEntity t) {
        int ph = b.phase();
        // No distance gates; only level filters the rungs.
        int id = new Pick(b, b.distanceTo(t), b.lastSpecial)
                .add(0, 10, 1, 0, 99).add(1, 8, 2, 0, 99).add(2, 9, 1, 0, 99).add(3, 8, 1, 0, 99)
                .add(4, 8, 2, 0, 99).add(5, 7, 2, 0, 99).add(6, 8, 3, 0, 99).add(7, 8, 1, 0, 99)
                .add(8, 9, 2, 0, 99).add(9, 22, 4, 0, 99)
                .roll(0);
        b.lastSpecial = id;
        Vec3 pos = b.position();
        switch (id) {
            case 1 -> { // Eclipse Shroud — blinding void pool + light wheel
                b.busy(4, 112);
                b.snd("special", 1.8f, 0.8f);
                Vec3 c = floorOf(b, pos);
                double start = b.rnd().nextDouble() * 360;
                b.vfx2(15, pos, 5f, 80f, 0f, 0x202030);
                b.vfx2(25, c, 14f, 60f, 0f, SUN);
                // At 14, everyone within 48 is blinded and darkened while the wheel's warning is
                // already showing.
                at(b, 14, () -> {
                    for (ServerPlayer p : b.foes(48)) { // blinding void pool: near-total blackout
                        SkillUtil.effect(p, MobEffects.BLINDNESS, 36, 0);
                        SkillUtil.effect(p, MobEffects.DARKNESS, 60, 0);
                    }
                    Fx.screenNear(b.sl(), b.position(), 60, 3, 1f, 60, 0);
                });
                // 6 spokes from a random angle, turning 14 degrees per round, 5 rounds every 8
                // ticks after a 30-tick warning.
                lightWheel(b, c, 6, start, 14, 5, 30, 0.9);
            }
            case 2 -> { // Lunge — a chain of light dashes
                int n = (ph >= 3) ? 3 : 2;
                // Each dash resolves 16 ticks after it starts; dashes begin 34 ticks apart and
                // alternate sun and moon, sun first.
                b.busy(2, 24 + 34 * n);
                b.snd("attack", 1.8f, 1.4f);
                for (int i = 0; i < n; i++) {
                    int k = i;
                    at(b, k * 34, () -> lightDash(b, k % 2 == 0 ? SUN : MOON));
                }
            }
            case 3 -> { // Solar Cyclone — ring pulses + a star-blade wheel at a random angle
                b.busy(4, 104);
                b.snd("special", 1.7f, 1.1f);
                b.vfx2(21, pos, 5.5f, 70f, 9f, SUN);
                b.vfx2(21, pos, 7.5f, 70f, 7f, MOON);
                for (int i = 0; i < 7; i++) {
                    at(b, 14 + i * 8, () -> {
                        // Seven pulses every 8 ticks from 14, hitting players between 3.5 and 8.5
                        // blocks horizontally from the start position.
                        for (ServerPlayer p : b.foes(11)) {
                            double dd = Math.hypot(p.getX() - pos.x, p.getZ() - pos.z);
                            if (dd > 3.5 && dd < 8.5) {
                                hit(b, p, 0.55, 0.5, 0.3);
                            }
                        }
                    });
                }
                int blades = ph >= 3 ? 8 : 6;
                double a0 = b.rnd().nextDouble() * 360;
                Vec3 fl = floorOf(b, pos);
                // The blade spokes are warned at 70 and fire together at 86.
                at(b, 70, () -> { // telegraph every spoke
                    for (int i = 0; i < blades; i++) {
                        Vec3 d = rot(new Vec3(1, 0, 0), a0 + i * 360.0 / blades);
                        lineWarn(b, fl.add(0, 0.3, 0), fl.add(d.scale(b.roomRadius)).add(0, 0.3, 0), 16);
                    }
                });
                at(b, 86, () -> { // resolve: all at once
                    Set<ServerPlayer> once = new HashSet<>();
                    for (int i = 0; i < blades; i++) {
                        Vec3 d = rot(new Vec3(1, 0, 0), a0 + i * 360.0 / blades);
                        Vec3 o = fl.add(0, 1, 0);
                        Vec3 e = o.add(d.scale(b.roomRadius));
                        b.vfx2(9, o, (float) e.x, (float) e.y, (float) e.z, i % 2 == 0 ? SUN : MOON);
                        lineHit(b, o, e, 1.4, 1.1, 0.5, 0.4, once);
                    }
                    b.shake(0.6f, 8);
                });
            }
            case 4 -> { // Celestial Rift — teleports to three marks with a volley
                b.busy(4, 100);
                b.snd("special", 1.6f, 1.2f);
                Vec3[] gates = new Vec3[3];
                for (int i = 0; i < 3; i++) {
                    gates[i] = spot(b, b.roomRadius - 5);
                    b.vfx2(30, gates[i].add(0, 2, 0), 4f, 90f, 0f, i % 2 == 0 ? SUN : MOON);
                    // Each gate's marker lasts until its blink: 28, 52 and 76 ticks.
                    telegraph(b, gates[i], 4.5f, 28 + i * 24);
                }
                b.vfx2(30, pos, 4f, 18f, 0f, SUN); // exit flash
                for (int i = 0; i < 3; i++) {
                    int k = i;
                    b.later(28 + i * 24, () -> {
                        blink(b, gates[k]);
                        b.vfx2(1, floorOf(b, gates[k]), 8f, 12f, 0.8f, k % 2 == 0 ? SUN : MOON);
                        aoe(b, floorOf(b, gates[k]), 4.5, 1.2, 1.0, 0.6, p -> {
                            if (k % 2 == 0) {
                                p.setRemainingFireTicks(40);
                            } else {
                                SkillUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, 40, 1);
                            }
                        });
                        // A volley 8 ticks after each blink, aimed from the new position.
                        b.later(8, () -> aimedVolley(b, 12, 0.8));
                    });
                }
            }
            case 5 -> { // Starfall Graveyard — lingering zones that end in eclipse zones
                b.busy(4, 96);
                b.snd("special", 1.6f, 0.7f);
                for (Vec3 m : marks(b, ph >= 3 ? 3 : 2, 1, 5)) {
                    telegraph(b, m, 5.5f, 24);
                    b.later(24, () -> {
                        b.vfx2(15, m.add(0, 1.5, 0), 3.5f, 60f, 0f, 0x6A6A96);
                        b.vfx2(25, m.add(0, 0.05, 0), 5.5f, 60f, 1f, MOON);
                    });
                    // drains all energy from anyone standing inside
                    lingering(b, m, 5.5, 24, 60, 10, p -> {
                        // Energy is emptied and synced on every pulse, seven pulses every 10 ticks
                        // from 24 to 84.
                        PlayerRpgData d = RpgManager.data(p);
                        d.energy = 0;
                        RpgManager.sync(p);
                        hit(b, p, 0.25, 0, 0);
                        SkillUtil.effect(p, MobEffects.WEAKNESS, 30, 1);
                    });
                    // Each field then goes off at 86 (70 + 16) as a solar eclipse zone.
                    b.later(70, () -> eclipseZone(b, m, 5.5, 16, true, 1.4)); // each ends in a solar eclipse zone
                }
            }
            case 6 -> { // Gravity Collapse — inward pull, then a delayed implosion
                b.busy(5, 104);
                b.snd("roar", 1.9f, 0.8f);
                Vec3 c = floorOf(b, pos);
                b.vfx2(25, c, 9f, 66f, 0f, SUN);
                b.vfx2(22, pos, 12f, 60f, 0f, MOON);
                telegraph(b, c, 8.5f, 66);
                // 20 pulls every 3 ticks from 6 to 63, toward the start position, on players
                // beyond 2.5 blocks.
                for (int i = 0; i < 20; i++) {
                    at(b, 6 + i * 3, () -> { // an inward pull
                        for (ServerPlayer p : b.foes(16)) {
                            if (p.distanceTo(b) > 2.5) {
                                pull(p, pos, 0.1);
                            }
                        }
                    });
                }
                at(b, 66, () -> { // collapse
                    b.vfx2(13, pos, 16f, 30f, 0f, SUN);
                    b.vfx2(1, c, 18f, 20f, 2f, SUN);
                    b.vfx2(5, pos, 12f, 260f, 0f, 0xFFFFFF);
                    Fx.screenNear(b.sl(), pos, 50, 2, 0.8f, 16, 0xFFF0C0);
                    aoe(b, c, 8.5, 2.1, 1.7, 0.9, p -> p.setRemainingFireTicks(60));
                    // A ring starts 2 ticks after the core blast and grows to 20.
                    expandingRing(b, c, 20, 14, 2, 2, 1.0, 0.8, 0.6);
                    b.shake(1.3f, 16);
                });
            }
            case 7 -> { // Meteor Barrage — staggered meteors + lunar eclipse zones
                b.busy(4, 104);
                b.snd("special", 1.7f, 1.0f);
                // 6 + 2 × phase meteors from tick 12, one every 8, alongside lunar zones under up
                // to three players plus one random spot, going off at 40.
                meteors(b, 6 + ph * 2, 12, 8);
                for (Vec3 m : marks(b, 3, 1, 4)) {
                    eclipseZone(b, m, 3, 40, false, 1.0);
                }
            }
            case 8 -> { // Eclipsing Chop — an X of two star-beam blades
                b.busy(2, 90);
                b.snd("attack", 1.9f, 0.8f);
                Vec3 mark = floorOf(b, t.position());
                Vec3 base = dirTo(pos, t.position());
                // Two 28-block blades at ±45 degrees from the boss-to-target direction, crossing
                // at the target's feet.
                Vec3 d1 = rot(base, 45);
                Vec3 d2 = rot(base, -45);
                Vec3[][] cut = {
                        {mark.add(d1.scale(-14)), mark.add(d1.scale(14))},
                        {mark.add(d2.scale(-14)), mark.add(d2.scale(14))},
                };
                telegraph(b, mark, 3f, 46);
                for (int i = 0; i < 2; i++) {
                    lineWarn(b, cut[i][0].add(0, 0.3, 0), cut[i][1].add(0, 0.3, 0), 46);
                }
                at(b, 46, () -> {
                    // Shared by both blades, so the crossing point hits a player once.
                    Set<ServerPlayer> once = new HashSet<>();
                    for (int i = 0; i < 2; i++) {
                        Vec3 a = cut[i][0].add(0, 1, 0);
                        Vec3 e = cut[i][1].add(0, 1, 0);
                        b.vfx2(9, a, (float) e.x, (float) e.y, (float) e.z, i == 0 ? SUN : MOON);
                        lineHit(b, a, e, 1.5, 1.8, 0.7, 0.5, once);
                    }
                    b.vfx2(17, mark.add(0, 1.4, 0), 5.5f, yawOf(d1), 0f, SUN);
                    b.vfx2(17, mark.add(0, 1.4, 0), 5.5f, yawOf(d2), 0f, MOON);
                    b.vfx2(5, mark.add(0, 1, 0), 5f, 160f, 0f, 0xFFFFFF);
                    b.shake(0.9f, 10);
                });
            }
            case 9 -> { // Solar Apocalypse — two light wheels and a safe-pocket nova
                b.busy(5, 150);
                b.snd("roar", 2.2f, 0.7f);
                Vec3 c = floorOf(b, pos);
                b.vfx2(13, pos, 14f, 40f, 0f, SUN);
                b.vfx2(15, pos, 7f, 120f, 0f, 0x202030);
                for (ServerPlayer q : b.foes(48)) {
                    SkillUtil.effect(q, MobEffects.BLINDNESS, 50, 0);
                }
                Fx.screenNear(b.sl(), pos, 60, 3, 1f, 70, 0);
                lightWheel(b, c, 8, 0, 11, 6, 30, 1.0); // sun wheel
                // The first wheel fires from 30 to 70. The second starts at 76 with a 26-tick
                // warning, a 22.5-degree offset and a reversed step, and fires from 102 to 142;
                // the nova lands at 128, during it.
                b.later(76, () -> lightWheel(b, c, 8, 22.5, -11, 6, 26, 1.0)); // moon wheel, opposite spin
                // Pockets number 2 plus the nearby players, at most 5.
                safeNova(b, 2 + Math.min(3, b.foes(40).size()), 4.5, 2.4, 128, p -> p.setRemainingFireTicks(80));
            }
            default -> { // Eclipse Jump — rapid shifting eclipse fields
                b.busy(4, 72);
                b.snd("special", 1.7f, 1.0f);
                // 4 + phase zones, one every 8 ticks from 8; even ones chase a random player.
                int n = 4 + ph;
                boolean sunFirst = b.rnd().nextBoolean();
                for (int i = 0; i < n; i++) {
                    int k = i;
                    at(b, 8 + i * 8, () -> {
                        List<ServerPlayer> f = b.foes(40);
                        Vec3 m = (k % 2 == 0 && !f.isEmpty())
                                ? floorOf(b, f.get(b.rnd().nextInt(f.size())).position())
                                : spot(b, b.roomRadius - 3); // alternate: chase the player / surprise spots
                        // Even zones are solar when sunFirst is true and odd ones lunar, the other
                        // way round when it is false.
                        eclipseZone(b, m, 3, 22, (k % 2 == 0) == sunFirst, 1.1);
                    });
                }
            }
        }
    }

    // =====================================================================
    // ======================== PHASES / DEATH =============================
    // =====================================================================
    public static void transitionStart(DungeonBoss b, int newPhase) {
        if (b.isFinal()) {
            FinalBoss.transitionStart(b, newPhase);
            return;
        }
        Vec3 pos = b.position();
        b.snd("phase", 1f, 1f);
        b.vfx(25, floorOf(b, pos), 16f, 70f, DungeonBoss.MOTIF[b.bossId()]); // signature storm
        b.vfx(1, floorOf(b, pos), 20f, 30f, 2.5f);
        b.vfx(5, pos.add(0, 2, 0), 10f, 220f, burstMode(b)); // themed burst
        b.vfx(2, floorOf(b, pos), 2.4f, 40f, 40f);
        Fx.screenNear(b.sl(), pos, 60, 2, 0.6f, 20, b.color()); // themed screen wash
        b.shake(1.2f, 30);
        // Bosses 0, 2, 6 and 7 entering phase 2 use weaponBreak; every other case plays the
        // generic animation.
        if (newPhase == 2 && (b.bossId() == 0 || b.bossId() == 2 || b.bossId() == 6 || b.bossId() == 7)) {
            BossMoves.weaponBreak(b);
        } else {
            b.playAnim(31, 24, 14, 14, false, 66);
        }
        // Players within 12 are flung outward, their velocity replaced with 1.6 horizontal and 0.6
        // upward.
        for (ServerPlayer p : b.foes(12)) { // knockback shockwave
            Vec3 d = p.position().subtract(pos).multiply(1, 0, 1);
            // A player on top of the boss has no outward direction and is pushed along its facing
            // instead.
            d = d.lengthSqr() < 1e-3 ? b.dir() : d.normalize();
            p.setDeltaMovement(d.x * 1.6, 0.6, d.z * 1.6);
            p.hurtMarked = true;
        }
        b.later(40, () -> { // mid-transition reinforcements, per kit
            // Reinforcements 40 ticks in: bosses 0 and 4 get 3 + newPhase adds, 3 gets 2, 6 gets 2
            // + newPhase, and 5 gets vexes; other ids get none.
            switch (b.bossId()) {
                case 0, 4 -> spawnAdds(b, 3 + newPhase);
                case 3 -> spawnAdds(b, 2);
                case 6 -> spawnAdds(b, 2 + newPhase);
                case 5 -> spawnVexes(b, 2 + newPhase);
            }
        });
    }

    public static void transitionTick(DungeonBoss b, int remaining) {
        if (b.isFinal()) {
            FinalBoss.transitionTick(b, remaining);
            return;
        }
        // A burst every 8 ticks of the countdown.
        if (remaining % 8 == 0) {
            b.vfx(5, b.position().add(0, 2, 0), 4f, 40f, burstMode(b));
        }
        if (remaining == 0) {
            // Heals 4% of max health at the end of the transition.
            b.heal(b.getMaxHealth() * 0.04f); // brief breather between phases
        }
    }

    public static void onDeathStart(DungeonBoss b) {
        if (b.isFinal()) {
            FinalBoss.onDeathStart(b);
            return;
        }
        // Effects only: no damage or spawns.
        Vec3 pos = b.position();
        b.vfx(1, floorOf(b, pos), 16f, 30f, 2f);
        b.vfx(5, pos.add(0, 2, 0), 8f, 200f, burstMode(b));
        b.shake(1.0f, 24);
    }

    public static void deathTick(DungeonBoss b, int tick) {
        if (b.isFinal()) {
            FinalBoss.deathTick(b, tick);
            return;
        }
        Vec3 pos = b.position();
        // Bursts every 6 ticks until 100, scattered with a 1.2 spread around the body; the heavier
        // effects come at 90 and 100.
        if (tick % 6 == 0 && tick < 100) {
            Vec3 p = pos.add(b.rnd().nextGaussian() * 1.2, 1 + b.rnd().nextDouble() * 3,
                    b.rnd().nextGaussian() * 1.2);
            b.vfx(5, p, 3f, 50f, burstMode(b)); // themed unravel
        }
        if (tick == 90) {
            b.vfx(13, pos.add(0, 1, 0), 14f, 40f, 0f);
            b.vfx(3, floorOf(b, pos), 7f, 50f, 0.5f);
            b.shake(1.3f, 22);
            b.sndGlobal("boss_step", 2.4f, 0.45f);
        }
        if (tick == 100) { // collapse → burst → fade
            b.vfx(2, floorOf(b, pos), 3f, 40f, 60f);
            b.vfx(1, floorOf(b, pos), 24f, 36f, 3f);
            b.vfx(5, pos.add(0, 2, 0), 14f, 320f, burstMode(b));
            Fx.screenNear(b.sl(), pos, 70, 2, 1f, 30, 0xFFFFFF);
            b.shake(1.4f, 30);
        }
    }
}
