package com.evbenia.mod.boss;
import com.evbenia.mod.skill.SkillUtil;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class BossAbilities {

    /** Weighted pick helper for special moves. Moves with weight 0, below the minimum
     *  level, outside the distance range, or equal to the last pick are skipped. */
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
            if (w <= 0 || id == last || BossAbilities.lvl(b) < minLvl) {
                return this;
            }
            if (dist < minD || dist > maxD || n >= ids.length) {
                return this;
            }
            ids[n] = id;
            ws[n] = w;
            total += w;
            n++;
            return this;
        }

        int roll(int fallback) {
            if (n == 0) {
                return fallback;
            }
            int r = b.rnd().nextInt(total);
            for (int i = 0; i < n; i++) {
                if (r < ws[i]) {
                    return ids[i];
                }
                r -= ws[i];
            }
            return ids[0];
        }
    }

    private static void matriarchSpecial(DungeonBoss b, LivingEntity t) {
        int ph = b.phase();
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
                boolean[] alive = new boolean[pools];
                Vec3[] spots = new Vec3[pools];
                for (int i = 0; i < pools; i++) {
                    alive[i] = true;
                    spots[i] = spot(b, b.roomRadius - 5);
                    telegraph(b, spots[i], 3.4f, 30);
                    b.vfx(2, spots[i], 1f, 70, 14);
                }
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
                    Vec3 cp = inRoom(b, tc.add(Math.cos(Math.toRadians(off + k * 360.0 / n)) * 10, 0,
                            Math.sin(Math.toRadians(off + k * 360.0 / n)) * 10));
                    telegraph(b, cp, 2.2f, 24);
                    b.vfx(2, cp, 0.9f, 60, 8);
                    b.vfx(5, cp.add(0, 1.5, 0), 2, 50, 1);
                    b.later(26 + k * 8, () -> {
                        LivingEntity tg = b.getTarget();
                        Vec3 tp = floorOf(b, tg != null ? tg.position() : tc);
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
                b.later(14, () -> blink(b, mark.add(dirTo(mark, b.position()).scale(3))));
                b.later(46, () -> {
                    track(b);
                    b.vfx(17, mark.add(0, 1.4, 0), 5.5f, b.getYRot(), 0);
                    b.vfx(5, mark.add(0, 1, 0), 4, 100, 1);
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
                safeNova(b, 2 + Math.min(3, b.foes(40f).size()), 4.5, 2.3, 76, p -> bleed(p, 120));
                b.later(80, () -> batFan(b, 9, 8, 18, 0.90));
                b.later(100, () -> bloodLances(b, 4));
            }
            default -> { // BLOOD LANCES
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
        int col = solar ? 0xFFD36B : 0x9DB4FF;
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
            Vec3 d = rot(new Vec3(1, 0, 0), startDeg + i * 360.0 / spokes);
            lineWarn(b, c.add(0, 0.3, 0), c.add(d.scale(b.roomRadius)).add(0, 0.3, 0), warn);
        }
        for (int r = 0; r < rounds; r++) {
            final int k = r;
            at(b, warn + r * 8, () -> {
                Set<ServerPlayer> once = new HashSet<>();
                for (int i = 0; i < spokes; i++) {
                    Vec3 d = rot(new Vec3(1, 0, 0), startDeg + k * stepDeg + i * 360.0 / spokes);
                    Vec3 o = c.add(0, 1, 0);
                    Vec3 e = o.add(d.scale(b.roomRadius));
                    b.vfx2(9, o, (float) e.x, (float) e.y, (float) e.z,
                            (i + k) % 2 == 0 ? 0xFFD36B : 0x9DB4FF);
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
        Vec3 d = tg != null ? dirTo(from, tg.position()) : b.dir();
        Vec3 e = inRoom(b, from.add(d.scale(26)));
        lineWarn(b, from.add(0, 0.3, 0), e.add(0, 0.3, 0), 16);
        b.vfx2(6, b.position(), 3f, 16, 3, col);
        at(b, 16, () -> {
            b.vfx2(7, from.add(0, 1.5, 0), (float) e.x, (float) (e.y + 1.5), (float) e.z, col);
            b.vfx2(9, from.add(0, 1, 0), (float) e.x, (float) (e.y + 1), (float) e.z, col);
            lineHit(b, from.add(0, 1, 0), e.add(0, 1, 0), 1.9, 1.30, 0.8, 0.4, null);
            blink(b, e);
            b.vfx2(1, floorOf(b, b.position()), 7f, 12, 0.8f, col);
            b.shake(0.4f, 6);
        });
    }

    private static void guardianMelee(DungeonBoss b, LivingEntity t) {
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
                strike(b, 10, () -> {
                    b.vfx2(17, b.position().add(0, 1.8, 0).add(b.dir().scale(2.6)), 3.6f, b.getYRot(), 0, 0x9DB4FF);
                    swing(b, 70, 5.2f, 1.8, 7.5, 0.3, 0.80, 0.5, 0.2,
                            p -> SkillUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, 30, 1));
                });
                strike(b, 24, () -> {
                    b.snd("attack", 1.6f, 1.4f);
                    b.vfx2(17, b.position().add(0, 1.8, 0).add(b.dir().scale(2.6)), 3.6f, b.getYRot(), 0, 0xFFD36B);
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
                Vec3 o = floorOf(b, pos).add(0, 1, 0);
                Vec3 e = o.add(b.dir().scale(13));
                lineWarn(b, o, e, 16);
                wind(b, 16);
                b.later(16, () -> {
                    b.vfx2(9, o, (float) e.x, (float) e.y, (float) e.z, 0xFFD36B);
                    b.vfx2(5, e, 3, 60, 0, 0xFFD36B);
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
                    b.vfx2(13, pos, 8, 16, 0, 0xFFD36B);
                    b.vfx2(1, c, 9, 14, 1, 0xFFD36B);
                    aoe(b, c, 5.6, 1.20, 1.3, 0.6, p -> p.setRemainingFireTicks(50));
                    b.shake(0.7f, 8);
                });
            }
            case 4 -> { // SUNFALL — alternating light cones
                b.busy(2, 52);
                b.snd("attack", 1.7f, 1.0f);
                strike(b, 12, () -> {
                    b.vfx2(0, b.position().add(0, 1.8, 0).add(b.dir().scale(2)), b.getYRot(), 20, 6, 0xFFD36B);
                    cone(b, b.position(), b.dir(), 7.5, 0.3, 0.90, 0.6, 0.2, p -> p.setRemainingFireTicks(30));
                });
                strike(b, 24, () -> {
                    b.vfx2(0, b.position().add(0, 1.8, 0).add(b.dir().scale(2)), b.getYRot(), 160, 6, 0x9DB4FF);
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
                Vec3 behind = inRoom(b, t.position().subtract(t.getLookAngle().multiply(1, 0, 1).normalize().scale(3.4)));
                telegraph(b, floorOf(b, behind), 3.4f, 18);
                b.later(16, () -> {
                    blink(b, behind);
                    wind(b, 10);
                });
                strike(b, 32, () -> {
                    b.vfx2(17, b.position().add(0, 1.8, 0).add(b.dir().scale(2.6)), 4.4f, b.getYRot(), 0, 0x9DB4FF);
                    cone(b, b.position(), b.dir(), 7.5, -0.2, 1.40, 1.20, 0.4,
                            p -> SkillUtil.effect(p, MobEffects.WEAKNESS, 60, 0));
                    b.shake(0.5f, 8);
                });
            }
            default -> { // SUNFORGED STEEL
                b.busy(2, 26);
                b.snd("attack", 1.6f, 1.1f);
                strike(b, 12, () -> {
                    b.vfx2(17, b.position().add(0, 1.8, 0).add(b.dir().scale(2.6)), 3.6f, b.getYRot(), 0, 0xFFD36B);
                    swing(b, 60, 5.4f, 1.8, 7.5, 0.3, 1.00, 0.9, 0.3, p -> p.setRemainingFireTicks(40));
                    b.shake(0.4f, 6);
                });
            }
        }
    }

}
