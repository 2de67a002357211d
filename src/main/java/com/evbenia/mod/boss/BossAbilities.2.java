package com.evbenia.mod.boss;
import com.evbenia.mod.skill.SkillUtil;
import com.evbenia.mod.util.Fx;
import com.evbenia.mod.util.Terrain;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class BossAbilities {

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
			if (w <= 0 || id == last || BossAbilities.lvl(b) < minLvl) return this;
			if (dist < minD || dist > maxD) return this;
			if (n < ids.length) {
				ids[n] = id;
				ws[n] = w;
				total += w;
				n++;
			}
			return this;
		}

		/** взвешенный случайный выбор id; если вариантов нет — fallback. */
		int roll(int fallback) {
			if (n == 0) return fallback;
			int r = b.rnd().nextInt(total);
			for (int i = 0; i < n; i++) {
				if (r < ws[i]) return ids[i];
				r -= ws[i];
			}
			return ids[0];
		}
	}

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
		b.later(1 + 31, () -> {
			b.vfx(1, floorOf(b, p), 14f, 20f, 1.5f);
			b.vfx(5, p.add(0, 2, 0), 8f, 160f, burstMode(b));
			aoe(b, floorOf(b, p), 9, 0.6, 1.6, 0.5);
			b.shake(1f, 14);
		});
		return true;
	}

	public static void melee(DungeonBoss b, LivingEntity t) {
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
		BossMoves.applyRow(b, false, b.lastMelee);
		b.moveSound(false);
	}

	public static void special(DungeonBoss b, LivingEntity t) {
		if (b.isFinal()) {
			FinalBoss.special(b, t);
			return;
		}
		if (announceRage(b)) return;
		b.face(t);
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
		BossMoves.applyRow(b, true, b.lastSpecial);
		b.moveSound(true);
	}

	private static void lichMelee(DungeonBoss b, LivingEntity t) {
		int id = new Pick(b, b.distanceTo(t), b.lastMelee)
				.add(0, 10, 1, 0, 99)
				.add(1, 9, 1, 0, 99)
				.add(2, 7, 1, 2.5, 99)
				.add(3, 7, 2, 0, 4.8)
				.add(4, 7, 2, 0, 5.2)
				.add(5, 6, 2, 0, 99)
				.roll(0);
		b.lastMelee = id;
		Vec3 c = b.position();
		switch (id) {
			case 1 -> { // два взмаха, затем рывок и конус
				b.busy(2, 62);
				b.snd("attack", 1.6f, 1.0f);
				strike(b, 10, () -> swing(b, 65f, 5.2f, 1.6, 7.0, 0.35, 0.8, 0.5, 0.2, null));
				strike(b, 24, () -> {
					b.snd("attack", 1.4f, 1.2f);
					swing(b, 115f, 5.2f, 1.6, 7.0, 0.35, 0.8, 0.5, 0.2, null);
				});
				at(b, 32, () -> {
					track(b);
					wind(b, 12);
					b.snd("attack", 1.6f, 0.8f);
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
				charge(b, 16, 6, 1.3, 1.2,
						() -> b.vfx(17, b.position().add(0, 1.5, 0).add(b.dir().scale(2.5)), 3f, b.getYRot(), 0));
			}
			case 3 -> { // захват, подброс и добивание с лечением
				b.busy(2, 62);
				b.snd("attack", 1.8f, 0.7f);
				telegraph(b, floorOf(b, c.add(b.dir().scale(2.5))), 3.4f, 20);
				wind(b, 20);
				at(b, 20, () -> {
					List<ServerPlayer> got = grab(b, 4.8, 36);
					b.vfx(0, b.position().add(0, 1.4, 0).add(b.dir().scale(1.8)), b.getYRot(), 0, 4f);
					for (ServerPlayer p : got)
						hit(b, p, 0.4, 0, 0);
					if (got.isEmpty())
						return;
					at(b, 16, () -> {
						for (ServerPlayer p : got) if (p.isAlive()) lift(p, 0.9);
					});
					at(b, 28, () -> {
						for (ServerPlayer p : got)
							if (p.isAlive()) {
								hit(b, p, 1.9, 0.5, 0.2);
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
				telegraph(b, floorOf(b, c), 7.5f, 18);
				wind(b, 18);
				at(b, 18, () -> {
					b.vfx(0, c.add(0, 1.5, 0), b.getYRot(), 0, 8f);
					b.vfx(1, floorOf(b, c), 9f, 14f, 0.8f);
					aoe(b, c, 7.0, 1.1, 1.3, 0.4);
					b.shake(0.6f, 8);
				});
				at(b, 32, () -> {
					b.vfx(0, c.add(0, 1.5, 0), b.getYRot() + 180f, 0, 8f);
					b.snd("attack", 1.6f, 1.1f);
					aoe(b, c, 7.0, 0.9, 1.0, 0.4);
				});
			}
			case 5 -> { // заряд, затем два взмаха
				b.busy(2, 58);
				b.snd("attack", 1.5f, 1.3f);
				at(b, 6, () -> b.vfx(5, b.position().add(0, 1.8, 0).add(b.dir().scale(1.5)), 1.5f, 20f, 0));
				strike(b, 28, () -> {
					b.snd("attack", 1.7f, 0.9f);
					swing(b, 75f, 5.5f, 1.6, 7.0, 0.3, 0.9, 0.6, 0.2, null);
				});
				strike(b, 42, () -> {
					b.snd("attack", 1.8f, 1.1f);
					swing(b, 20f, 5.5f, 1.6, 7.0, 0.3, 1.0, 1.1, 0.3, null);
				});
			}
			default -> { // одиночный взмах
				b.busy(2, 24);
				b.snd("attack", 1.6f, 1.0f);
				strike(b, 12, () -> {
					b.vfx(17, b.position().add(0, 1.5, 0).add(b.dir().scale(3)), 3.2f, b.getYRot(), 0);
					swing(b, 65f, 5.2f, 1.6, 7.0, 0.35, 1.0, 1.0, 0.25, null);
					b.shake(0.4f, 6);
				});
			}
		}
	}

	private static void lanceWave(DungeonBoss b, int extra) {
		for (Vec3 m : marks(b, 6, extra, 4.0)) zoneStrike(b, m, 3.4, 34, 1.4, 0.6, 0.5, null);
		b.shake(0.4f, 6);
	}

	private static void lichSpecial(DungeonBoss b, LivingEntity t) {
		int ph = b.phase();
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
				telegraph(b, f, 16f, 24);
				b.later(24, () -> {
					b.vfx(1, f, 17f, 26f, 1.6f);
					b.vfx(3, f, 8f, 40f, 0.4f);
					expandingRing(b, f, 17, 14, 0, 2, 1.3, 0.6, 0.55);
					b.shake(0.7f, 12);
				});
			}
			case 2 -> { // вызов свиты
				b.busy(5, 56);
				b.snd("roar", 1.6f, 1.1f);
				b.vfx(25, floorOf(b, c), 10f, 50f, DungeonBoss.MOTIF[0]);
				b.later(30, () -> spawnAdds(b, 3 + ph));
			}
			case 3 -> { // четыре серпа кругом + удар по площади
				b.busy(3, 40);
				b.snd("attack", 2.0f, 0.7f);
				telegraph(b, floorOf(b, c), 9f, 22);
				wind(b, 22);
				b.later(24, () -> {
					for (int i = 0; i < 4; i++)
						b.vfx(17, c.add(0, 1.6, 0).add(Math.cos(i * 1.57) * 3, 0, Math.sin(i * 1.57) * 3),
								4.2f, i * 90f, 0);
					b.vfx(1, floorOf(b, c), 11f, 18f, 1.2f);
					aoe(b, c, 9, 1.7, 1.4, 0.5);
					b.shake(1f, 12);
				});
			}
			case 4 -> { // рывок к цели, длина зависит от дистанции
				int n = (int) Mth.clamp(Math.ceil((b.distanceTo(t) + 4) / 1.5), 6, 15);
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
				for (int i = 0; i < 8; i++)
					b.later(14 + i * 6, () -> {
						Vec3 src = b.position().add(0, 2.2, 0);
						for (ServerPlayer p : b.foes(22))
							if (p.distanceTo(b) > 18f)
								continue;
							else {
								b.vfx(8, src, (float) p.getX(), (float) (p.getY() + 1), (float) p.getZ());
								hit(b, p, 0.28, 0, 0);
								SkillUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, 14, 1);
								b.heal(b.getMaxHealth() * 0.0015f);
							}
					});
			}
			case 6 -> { // три волны меток
				b.busy(4, 90);
				b.snd("special", 1.6f, 1.1f);
				for (int w = 0; w < 3; w++)
					b.later(8 + w * 24, () -> {
						for (Vec3 m : marks(b, 5, 1, 4.0)) {
							b.vfx(19, m, 4f, 24f, 12f);
							telegraph(b, m, 3.4f, 22);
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
				Vec3 behind = inRoom(b, t.position().subtract(t.getLookAngle().multiply(1, 0, 1).normalize().scale(3)));
				telegraph(b, floorOf(b, behind), 3.4f, 16);
				b.vfx(30, c.add(0, 1.2, 0), 3f, 16f, 0);
				b.later(14, () -> {
					blink(b, behind);
					wind(b, 12);
				});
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
				b.busy(4, ph >= 3 ? 90 : 52);
				b.snd("special", 1.6f, 1.0f);
				lanceWave(b, ph);
				if (ph >= 3) b.later(36, () -> lanceWave(b, 2));
			}
		}
	}

	private static void colossusMelee(DungeonBoss b, LivingEntity t) {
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
					swing(b, 0, 8.5f, 1.8, 9.5, -0.35, 1.1, 1.6, 0.5, p -> p.setRemainingFireTicks(40));
					b.vfx(4, floorOf(b, b.position()), b.getYRot(), 9f, 30f);
					b.shake(0.8f, 10);
				});
			}
			case 2 -> { // два удара один за другим
				b.busy(3, 66);
				b.snd("attack", 1.8f, 0.9f);
				Vec3 c1 = floorOf(b, c.add(b.dir().scale(3.5)));
				Vec3 c2 = floorOf(b, c.add(b.dir().scale(4.5)));
				telegraph(b, c1, 5f, 22);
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

}
