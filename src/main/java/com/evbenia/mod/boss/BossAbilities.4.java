package com.evbenia.mod.boss;

import com.evbenia.mod.skill.SkillUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class BossAbilities {

	/* =============================  THE QUEEN  ============================= */

	/** Weighted random pick among eligible attacks; the attack used last time is never eligible. */
	static final class Pick {
		private final DungeonBoss b;
		private final double dist;
		private final int last;
		private final int[] ids = new int[24];
		private final int[] ws = new int[24];
		private int n = 0;
		private int total = 0;
		Pick(DungeonBoss b, double dist, int last) {
			this.b = b;
			this.dist = dist;
			this.last = last;
		}
		Pick add(int id, int w, int minLvl, double minD, double maxD) {
			if (w <= 0 || id == last || lvl(b) < minLvl || dist < minD || dist > maxD || n >= ids.length) return this;
			ids[n++] = id;
			ws[n - 1] = w;
			total += w;
			return this;
		}
		int roll(int fallback) {
			if (n == 0) return fallback;
			int r = b.rnd().nextInt(total);
			for (int i = 0; i < n; ++i) {
				if (r < ws[i]) return ids[i];
				r -= ws[i];
			}
			return ids[0];
		}
	}

	private static void queenSpecial(DungeonBoss b, LivingEntity t) {
		int ph = b.phase();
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
				Vec3 behind = inRoom(b, t.position()
						.subtract(t.getLookAngle().multiply(1, 0, 1).normalize().scale(3.2)));
				telegraph(b, floorOf(b, behind), 3.6f, 14);
				b.later(8, () -> {
					b.moveTo(behind.x, b.home.y + 1.2, behind.z, b.getYRot(), 0);
					b.face(t);
					b.vfx(5, b.position().add(0, 2, 0), 4f, 80, 2);
					b.vfx(12, floorOf(b, b.position()), 4f, 12, 0);
				});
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
				for (ServerPlayer pp : b.foes(40)) {
					SkillUtil.effect(pp, MobEffects.MOVEMENT_SLOWDOWN, 70, 6);
					pp.setTicksFrozen(pp.getTicksRequiredToFreeze() + 120);
					b.vfx(12, floorOf(b, pp.position()), 2.2f, 10, 0);
				}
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
					Vec3 cp = inRoom(b, tc.add(
							Math.cos(Math.toRadians(off + k * 360.0 / n)) * 9, 0,
							Math.sin(Math.toRadians(off + k * 360.0 / n)) * 9));
					telegraph(b, cp, 2.2f, 26);
					b.vfx(32, cp.add(0, 2.5, 0), 2.5f, 40, 3);
					b.vfx(5, cp.add(0, 1.5, 0), 2f, 40, 2);
					b.later(16 + k * 10, () -> b.vfx(6, cp, 2.2f, 12, 3));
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
				b.busy(4, 32 + 22 * n);
				b.snd("special", 1.6f, 1.5f);
				for (int i = 0; i < n; ++i) {
					b.later(8 + i * 22, () -> {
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
				safeNova(b, 2 + Math.min(3, b.foes(40).size()), 4.5, 2.2, 64,
						pp -> frost(pp, 160, 80));
				break;
			}

			default: { // ice fan, a second one from phase 3
				b.busy(4, 48);
				b.snd("special", 1.5f, 1.2f);
				b.vfx(32, p.add(0, 3, 0), 4f, 24, 4);
				wind(b, 24);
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
			Vec3 e = src.add(p.position().add(0, 1, 0).subtract(src).normalize().scale(45));
			ends.add(e);
			lineWarn(b, src, e, warn);
		}
		at(b, warn, () -> {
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
}
