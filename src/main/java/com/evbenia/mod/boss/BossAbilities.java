package com.evbenia.mod.boss;

import com.evbenia.mod.dungeon.DungeonManager;
import com.evbenia.mod.dungeon.DungeonTheme;
import com.evbenia.mod.skill.SkillUtil;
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
	private static final int SUN = 16765803;
	private static final int MOON = 10335487;

	private BossAbilities() {}

	/** Melee reach in blocks, per boss. */
	public static double reach(DungeonBoss boss) {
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
		int cd = Math.max(36, base - 18 * (boss.phase() - 1)) + boss.rnd().nextInt(20);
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
		return Math.max(12, 36 - boss.phase() * 4 + rhythm - (rage(boss) ? 8 : 0) - (boss.dual() ? 7 : 0));
	}

	/** The last stand: below 15% health. */
	public static boolean rage(DungeonBoss boss) {
		return boss.getHealth() < boss.getMaxHealth() * 0.15F;
	}

	static int lvl(DungeonBoss boss) { return rage(boss) ? 4 : boss.phase(); }

	// --- targeting positions ---------------------------------------------

	/** Uniformly random floor point within r of the room centre. */
	static Vec3 spot(DungeonBoss boss, double r) {
		double a = boss.rnd().nextDouble() * Math.PI * 2, d = Math.sqrt(boss.rnd().nextDouble()) * r;
		return new Vec3(boss.home.x + Math.cos(a) * d, boss.home.y, boss.home.z + Math.sin(a) * d);
	}

	static Vec3 floorOf(DungeonBoss boss, Vec3 p) { return new Vec3(p.x, boss.home.y, p.z); }

	/** Clamp a horizontal point to the arena, for charges and blinks that want to aim at the player. */
	static Vec3 inRoom(DungeonBoss boss, Vec3 p) {
		Vec3 off = new Vec3(p.x - boss.home.x, 0, p.z - boss.home.z);
		double max = boss.roomRadius - 1.5;
		if (off.length() > max) {
			off = off.normalize().scale(max);
			return new Vec3(boss.home.x + off.x, p.y, boss.home.z + off.z);
		}
		return p;
	}

	/** Horizontal unit vector, defined even when both points coincide. */
	static Vec3 dirTo(Vec3 from, Vec3 to) {
		Vec3 d = new Vec3(to.x - from.x, 0, to.z - from.z);
		return d.lengthSqr() < 1.0E-6 ? new Vec3(0, 0, 1) : d.normalize();
	}

	static float yawOf(Vec3 d) { return (float)(Mth.atan2(-d.x, d.z) * 57.2957763671875); }

	static Vec3 rot(Vec3 d, double deg) {
		double a = Math.toRadians(deg);
		return new Vec3(d.x * Math.cos(a) - d.z * Math.sin(a), d.y, d.x * Math.sin(a) + d.z * Math.cos(a)).normalize();
	}

	static int burstMode(DungeonBoss boss) {
		return switch (boss.bossId()) {
			case 2 -> 2; case 6 -> 1; case 5 -> 3; default -> 0;
		};
	}

	// --- telegraphing primitives -----------------------------------------

	static void telegraph(DungeonBoss boss, Vec3 p, float r, int dur) {
		boss.vfx(25, p.add(0, 0.05, 0), r, dur, DungeonBoss.MOTIF[boss.bossId()]);
	}

	static void at(DungeonBoss boss, int t, Runnable r) { if (t <= 0) r.run(); else boss.later(t, r); }
	/** Turn to face the target, if it is still alive. */
	static void track(DungeonBoss boss) {
		LivingEntity tg = boss.getTarget();
		if (tg != null && tg.isAlive()) boss.face(tg);
	}

	/** The universal "answer me" moment: lean, wait, then hit. */
	static void strike(DungeonBoss boss, int delay, Runnable r) {
		at(boss, delay - 6, () -> track(boss));
		at(boss, delay, r);
	}

	/** A spiralling wind-up, so a long telegraph is a timed channel rather than a freeze. */
	static void wind(DungeonBoss boss, int ticks) {
		boss.vfx(6, boss.position(), 2.8F, ticks, 3.0F);
	}

	// --- hit geometry -----------------------------------------------------

	/** One place for damage; rage adds 15%. */
	static void hit(DungeonBoss boss, ServerPlayer p, double mult, double knock, double up) {
		boss.hurtPlayer(p, rage(boss) ? mult * 1.15 : mult, knock, up);
	}

	static int aoe(DungeonBoss boss, Vec3 c, double r, double mult, double knock, double up) {
		return aoe(boss, c, r, mult, knock, up, null);
	}

	/** Returns how many players were hit. */
	static int aoe(DungeonBoss boss, Vec3 c, double r, double mult, double knock, double up, Consumer<ServerPlayer> fx) {
		int n = 0;
		for (ServerPlayer p : boss.foes(r + 4)) {
			double dx = p.getX() - c.x, dz = p.getZ() - c.z;
			if (dx * dx + dz * dz <= r * r && Math.abs(p.getY() - c.y) < 5) {
				hit(boss, p, mult, knock, up);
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
			Vec3 to = p.position().subtract(o).multiply(1, 0, 1);
			double len = to.length();
			if (len > range || Math.abs(p.getY() - o.y) > 4.5) continue;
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
		Vec3 o = boss.position();
		Vec3 d = boss.dir();
		boss.vfx(0, o.add(0, sy, 0).add(d.scale(1.6)), boss.getYRot(), incl, size);
		cone(boss, o, d, range, minDot, mult, knock, up, fx);
	}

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
			if (once != null && once.contains(p)) continue;
			if (segDist(p.position().add(0, 1, 0), a, b) <= width) {
				hit(boss, p, mult, knock, up);
				if (once != null) once.add(p);
				n++;
			}
		}
		return n;
	}

	static void lineWarn(DungeonBoss boss, Vec3 from, Vec3 to, int dur) {
		for (int i = 0; i < dur; i += 6) {
			at(boss, i, () -> boss.vfx(9, from.add(0, 0.3, 0), (float) to.x, (float)(to.y + 0.3), (float) to.z));
		}
	}

	/** Applies fx to foes standing within r of c, every few ticks for a while. */
	static void lingering(DungeonBoss boss, Vec3 c, double r, int start, int dur, int every, Consumer<ServerPlayer> fx) {
		for (int k = start; k <= start + dur; k += every) {
			at(boss, k, () -> {
				for (ServerPlayer p : boss.foes(r + 4)) {
					if (Math.hypot(p.getX() - c.x, p.getZ() - c.z) <= r && Math.abs(p.getY() - c.y) < 4)
						fx.accept(p);
				}
			});
		}
	}

	private static void lingeringLine(DungeonBoss boss, Vec3 a, Vec3 b, double w, int start, int dur, int every,
			Consumer<ServerPlayer> fx) {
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
		Set<ServerPlayer> done = new HashSet<>();
		for (int i = 0; i < steps; i++) {
			final double r = maxR * i / (steps - 1.0);
			at(boss, startDelay + i * every, () -> {
				for (ServerPlayer p : boss.foes(maxR + 4)) {
					double d = Math.hypot(p.getX() - c.x, p.getZ() - c.z);
					if (Math.abs(d - r) < 2.0 && p.onGround() && Math.abs(p.getY() - c.y) < 3 && done.add(p))
						hit(boss, p, mult, knock, up);
				}
			});
		}
	}

	// --- consequences ------------------------------------------------------

	/** Push a player horizontally, toward `to`. Additive, so stacking grabs pulls you in. */
	static void pull(ServerPlayer p, Vec3 to, double s) {
		Vec3 d = new Vec3(to.x - p.getX(), 0, to.z - p.getZ());
		if (d.lengthSqr() < 1.0E-4) return;
		d = d.normalize().scale(s);
		p.setDeltaMovement(p.getDeltaMovement().add(d.x, 0.05, d.z));
		p.hurtMarked = true;
	}

	static void lift(ServerPlayer p, double up) {
		p.setDeltaMovement(p.getDeltaMovement().x * 0.2, up, p.getDeltaMovement().z * 0.2);
		p.hurtMarked = true;
	}

	/** Movement denial by heavy slowness. */
	static void stun(ServerPlayer p, int ticks) {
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
			if (len > range || Math.abs(p.getY() - o.y) >= 4.5 || !(len < 0.5 || to.normalize().dot(d) > 0.2)) continue;
			got.add(p);
			stun(p, stunTicks);
			pull(p, o.add(d.scale(2.2)), 0.6);
			boss.vfx(18, floorOf(boss, p.position()), 1.6F, 20, 2.5F);
		}
		return got;
	}

	/** Move a fixed distance over time rather than jumping, so the player can see it and dodge. */
	static void dash(DungeonBoss boss, Vec3 d, double speed, int ticks, Runnable perTick) {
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
		Vec3 d = t != null ? dirTo(from, t.position()) : boss.dir();
		lineWarn(boss, from, from.add(d.scale(speed * ticks + 3)), windup);
		boss.vfx(6, from, 3.0F, windup, 3.0F);
		at(boss, windup, () -> {
			Set<ServerPlayer> once = new HashSet<>();
			dash(boss, d, speed, ticks, () -> {
				Vec3 a = boss.position().add(0, 1, 0);
				lineHit(boss, a, a.add(d.scale(3)), 2.2, mult, 1.1, 0.5, once);
				boss.vfx(5, a.add(0, -0.6, 0), 2.0F, 6, 0.0F);
			});
			boss.later(ticks + 1, () -> {
				boss.setDeltaMovement(0, boss.getDeltaMovement().y, 0);
				if (done != null) done.run();
			});
		});
	}

	static void leap(DungeonBoss boss, Vec3 dest, int ticks, Runnable land) {
		final Vec3 from = boss.position();
		final Vec3 d = dirTo(from, dest);
		final double sp = Math.hypot(dest.x - from.x, dest.z - from.z) / ticks;
		boss.setDeltaMovement(d.x * sp, 0.035 * ticks / 2.0, d.z * sp);
		for (int i = 1; i < ticks; i++) {
			final double vy = 0.035 * (ticks / 2.0 - i); // analytic ballistic, not damped physics
			boss.later(i, () -> boss.setDeltaMovement(d.x * sp, vy, d.z * sp));
		}
		boss.later(ticks, () -> {
			boss.moveTo(dest.x, boss.home.y, dest.z, boss.getYRot(), 0);
			boss.setDeltaMovement(Vec3.ZERO);
			boss.shake(0.7F, 9);
			land.run();
		});
	}

	static void blink(DungeonBoss boss, Vec3 to) {
		Vec3 p = inRoom(boss, to);
		boss.vfx(5, boss.position().add(0, 2, 0), 4, 60, burstMode(boss));
		boss.moveTo(p.x, boss.getY(), p.z, boss.getYRot(), 0);
		boss.setDeltaMovement(Vec3.ZERO);
		track(boss); // a boss blinking to you should be facing you when it lands
		boss.vfx(5, boss.position().add(0, 2, 0), 4, 60, burstMode(boss));
		boss.vfx(12, floorOf(boss, boss.position()), 3, 8, 0);
	}

	/** Telegraphed circle that detonates in place. The everyday AoE attack. */
	static void zoneStrike(DungeonBoss boss, Vec3 m, double r, int delay, double mult, double knock, double up,
			Consumer<ServerPlayer> fx) {
		telegraph(boss, m, (float) r, delay);
		at(boss, delay, () -> {
			switch (boss.bossId()) {
				case 0 -> { boss.vfx(26, m, (float) r, 26, 6); boss.vfx(2, m, (float)(r*0.45), 18, 10); }
				case 1 -> { boss.vfx(2, m, (float)(r*0.5), 22, 16); boss.vfx(3, m, (float) r, 26, 0.5F); }
				case 2 -> { boss.vfx(26, m, (float) r, 20, 5); boss.vfx(12, m, (float) r * 1F, 10, 0); }
				case 3 -> { boss.vfx(12, m, (float) r, 10, 0); boss.vfx(2, m, (float)(r*0.5), 16, 12); }
				case 5 -> { boss.vfx(8, m.add(0, 30, 0), (float) m.x, (float) m.y, (float) m.z); boss.vfx(2, m, (float)(r*0.4), 14, 20); boss.vfx(1, m, (float)(r*1.3), 10, 0.4F); }
				case 6 -> { boss.vfx(12, m, (float) r, 12, 0); boss.vfx(2, m, (float)(r*0.4), 16, 9); }
				case 7 -> { boss.vfx(26, m, (float) r, 22, 5); boss.vfx(2, m, (float)(r*0.5), 14, 24); }
				default -> { boss.vfx(18, m, (float) r, 22, 3.6F); boss.vfx(12, m, (float)(r*0.8), 6, 0); }
			}
			boss.vfx(5, m.add(0, 0.8, 0), (float) r, 50, boss.bossId() == 4 ? 1 : burstMode(boss));
			aoe(boss, m, r, mult, knock, up, fx);
		});
	}

	/** Floor marks under up to `cap` players, plus `extra` random spots in the room. */
	static List<Vec3> marks(DungeonBoss boss, int cap, int extra, double roomMargin) {
		List<Vec3> marks = new ArrayList<>();
		for (ServerPlayer p : boss.foes(40)) {
			if (marks.size() < cap) marks.add(floorOf(boss, p.position()));
		}
		for (int i = 0; i < extra; i++) marks.add(spot(boss, boss.roomRadius - roomMargin));
		return marks;
	}

	/** Room-wide nova with safe pockets: anyone outside every pocket is hit. */
	static void safeNova(DungeonBoss boss, int pockets, double pr, double mult, int delay, Consumer<ServerPlayer> fx) {
		List<Vec3> safe = new ArrayList<>();
		for (int i = 0; i < pockets; i++) {
			Vec3 pocket = spot(boss, boss.roomRadius - 6);
			safe.add(pocket);
			boss.vfx2(25, pocket.add(0, 0.05, 0), (float) pr, delay + 6, DungeonBoss.MOTIF[boss.bossId()], 0xFFFFFF);
			boss.vfx2(2, pocket, (float)(pr * 0.35), delay, 8, 0xFFFFFF);
		}
		final Vec3 c = floorOf(boss, boss.position());
		at(boss, delay, () -> {
			boss.vfx(1, c, (float) boss.roomRadius, 26, 2.5F);
			boss.vfx(5, c.add(0, 1.5, 0), 14, 260, burstMode(boss));
			for (ServerPlayer p : boss.foes(boss.roomRadius + 6)) {
				boolean covered = false;
				for (Vec3 pocket : safe)
					if (Math.hypot(p.getX() - pocket.x, p.getZ() - pocket.z) <= pr) { covered = true; break; }
				if (!covered) {
					hit(boss, p, mult, 1.2, 0.7);
					if (fx != null) fx.accept(p);
				}
			}
			boss.shake(1.2F, 16);
		});
	}

	private static void meteors(DungeonBoss boss, int count, int first, int every) {
		for (int i = 0; i < count; i++) {
			final int k = i;
			at(boss, first + i * every, () -> {
				List<ServerPlayer> f = boss.foes(40);
				Vec3 m = (k % 2 == 0 && !f.isEmpty())
					? floorOf(boss, f.get(boss.rnd().nextInt(f.size())).position())
					: spot(boss, boss.roomRadius - 3);
				telegraph(boss, m, 3.8F, 24);
				boss.vfx(28, m.add(boss.rnd().nextGaussian() * 3, 34, boss.rnd().nextGaussian() * 3),
					(float) m.x, (float) m.y, (float) m.z);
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
		DungeonTheme th = DungeonTheme.BY_BOSS[boss.bossId()];
		for (int i = 0; i < n; i++) {
			Vec3 p = spot(boss, boss.roomRadius - 4);
			EntityType<?> type = th.mobs[Math.min(th.mobs.length - 1, boss.rnd().nextInt(th.mobs.length))];
			DungeonManager.spawnMob(boss.sl(), type, p, 0.5 + 0.2 * boss.phase(),
				boss.dmgMult * 0.6, boss.getTarget());
			boss.vfx(2, p, 0.7F, 14, 5);
		}
	}

	/** Counts dungeon mobs in and around the boss room. */
	static int minions(DungeonBoss boss) {
		return boss.sl().getEntitiesOfClass(Mob.class,
			boss.getBoundingBox().inflate(boss.roomRadius + 6, 20, boss.roomRadius + 6),
			m -> m.getTags().contains("evbenia_dungeon")).size();
	}

	/** Weighted lottery across ladder rungs, so no boss has a fixed rotation to walk. */
	static final class Pick {
		private final DungeonBoss boss;
		private final double dist;
		private final int last;
		private final int[] ids = new int[24];
		private final int[] ws = new int[24];
		private int n = 0, total = 0;

		Pick(DungeonBoss boss, double dist, int last) { this.boss = boss; this.dist = dist; this.last = last; }

		Pick add(int id, int w, int minLvl, double minD, double maxD) {
			if (w <= 0 || id == last || lvl(boss) < minLvl || dist < minD || dist > maxD || n >= ids.length) return this;
			ids[n] = id; ws[n] = w; total += w; n++;
			return this;
		}

		int roll(int fallback) {
			if (n == 0) return fallback;
			int r = boss.rnd().nextInt(total);
			for (int i = 0; i < n; i++) { if (r < ws[i]) return ids[i]; r -= ws[i]; }
			return ids[0];
		}
	}
}
