package com.evbenia.mod.boss;

import com.evbenia.mod.dungeon.DungeonManager;
import com.evbenia.mod.skill.SkillUtil;
import com.evbenia.mod.util.Terrain;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Move sets, attack patterns and combat AI for every boss. */
public final class BossAbilities {

    // =====================================================================
    // ENT

    /**
     * Weighted move pick. Skips the move used last and any move whose level or
     * distance gate is not met.
     */
    static final class Pick {
        private final DungeonBoss b;
        private final double dist;
        private final int last;
        private final int[] ids = new int[24];
        private final int[] ws = new int[24];
        private int n = 0, total = 0;

        Pick(DungeonBoss b, double dist, int last) {
            this.b = b; this.dist = dist; this.last = last;
        }

        Pick add(int id, int w, int minLvl, double minD, double maxD) {
            if (w > 0 && id != last && lvl(b) >= minLvl
                    && !(dist < minD) && !(dist > maxD) && n < ids.length) {
                ids[n] = id; ws[n] = w; total += w; n++;
            }
            return this;
        }

        /** Returns the fallback when nothing qualifies. */
        int roll(int fallback) {
            if (n == 0) return fallback;
            int r = b.rnd().nextInt(total);
            for (int i = 0; i < n; i++) { if (r < ws[i]) return ids[i]; r -= ws[i]; }
            return ids[0];
        }
    }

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
                    b.heal(b.getMaxHealth() * 0.03f);
                    b.vfx(5, pos.add(0, 3, 0), 5, 90, 0);
                    spawnAdds(b, 3 + ph);
                });
            }
            case 3 -> { // leap onto the target's spot and smash
                b.busy(3, 66); b.snd("attack", 2.0f, 0.7f);
                Vec3 m = floorOf(b, t.position());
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
                        aoe(b, c, 6, 1.0 + 0.1 * k, 1.1, 0.6);
                        b.snd("attack", 1.6f, 0.9f + 0.1f * k);
                        b.shake(0.8f, 10);
                    });
                }
            }
            case 5 -> { // repeated charges, one more in later phases
                int n = ph >= 3 ? 3 : 2;
                b.busy(2, 44 + (n - 1) * 46); b.snd("roar", 1.9f, 0.8f);
                charge(b, 24, 14, 0.85, 1.4, () -> stampEnd(b));
                for (int i = 1; i < n; i++)
                    b.later(i * 46, () -> charge(b, 16, 14, 0.9, 1.4, () -> stampEnd(b)));
            }
            case 6 -> { // zone strikes that root in place; a second wave from phase 2
                b.busy(4, ph >= 2 ? 84 : 58); b.snd("special", 1.7f, 1.0f);
                for (Vec3 m : marks(b, 5, ph >= 3 ? 2 : 0, 4.0))
                    zoneStrike(b, m, 2.6, 30, 1.0, 0.3, 0.9,
                            p -> SkillUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, 40, 5));
                if (ph >= 2) {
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
                    b.later(30 + j * 10, () -> {
                        for (int i = 0; i < trees; i++) {
                            if (!alive[i]) continue;
                            Vec3 tr = spot[i];
                            boolean cut = false;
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
                int fields = 4 + ph;
                for (int i = 0; i < fields; i++) {
                    final int k = i;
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
                safeNova(b, 2 + Math.min(3, b.foes(40).size()), 4.5, 2.2, 66, p -> {
                    SkillUtil.effect(p, MobEffects.POISON, 80, 1);
                    SkillUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, 50, 2);
                });
                b.later(66, () -> b.vfx(18, floorOf(b, pos), (float) (b.roomRadius * 0.8), 40, 4.0f));
                b.later(90, () -> { if (minions(b) < 8) spawnAdds(b, 2); });
            }
            default -> { // Whip Roller: telegraphed line sweep — step aside
                b.busy(3, 46); b.snd("special", 1.7f, 1.0f);
                float yaw = b.getYRot();
                Vec3 d = b.dir();
                b.vfx(4, floorOf(b, pos), yaw, 24, 40);
                for (int i = 0; i < 12; i++) {
                    final int k = i;
                    Vec3 m = floorOf(b, pos.add(d.scale(3.0 + k * 1.8)));
                    if (k % 3 == 0) telegraph(b, m, 2.2f, 22);
                    b.later(20 + k * 2, () -> {
                        b.vfx(18, m, 2.2f, 22, 3.6f);
                        b.vfx(12, m, 1.8f, 5, 0);
                        for (ServerPlayer p : b.foes(40)) {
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
        SkillUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, ticks, 1);
        SkillUtil.effect(p, MobEffects.WEAKNESS, ticks, 0);
    }

    private static void spawnVexes(DungeonBoss b, int n) {
        for (int i = 0; i < n; i++) {
            Vec3 p = spot(b, b.roomRadius - 4.0).add(0, 2.5, 0);
            DungeonManager.spawnMob(b.sl(), EntityType.VEX, p, 1.6, b.dmgMult * 0.5, b.getTarget());
            b.vfx(31, p, 2.5f, 20, 0);
        }
    }

    private static void chain(DungeonBoss b, Vec3 start, int hops, double mult) {
        Set<ServerPlayer> used = new HashSet<>();
        Vec3[] cur = {start};
        for (int i = 0; i < hops; i++) {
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
                    if (pick == null) used.clear();
                }
                if (pick == null) return;
                used.add(pick);
                Vec3 m = floorOf(b, pick.position());
                Vec3 from = cur[0];
                cur[0] = m.add(0, 1.2, 0);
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
                    swing(b, 0, 8.0f, 1.6, 10.5, -0.1, 1.0, 1.0, 0.4,
                            p -> shock(p, 30));
                    Vec3 o = b.position().add(0, 1, 0);
                    Vec3 e = o.add(b.dir().scale(15.0));
                    b.vfx(9, o, (float) e.x, (float) e.y, (float) e.z);
                    lineHit(b, o, e, 1.6, 0.7, 0.4, 0.2, null);
                    b.shake(0.6f, 8);
                });
            }
            case 5 -> { // Titan Charge: run that lands a ground smash
                b.busy(2, 40); b.snd("attack", 1.9f, 1.0f);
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
}
