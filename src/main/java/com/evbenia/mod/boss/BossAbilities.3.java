package com.evbenia.mod.boss;
import com.evbenia.mod.skill.SkillUtil;
import com.evbenia.mod.util.Terrain;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class BossAbilities {

    /** Weighted random pick among abilities allowed by level, distance and the last choice. */
    static final class Pick {
        private final DungeonBoss b;
        private final double dist;
        private final int last;
        private final int[] ids = new int[24];
        private final int[] ws = new int[24];
        private int n = 0, total = 0;
        Pick(DungeonBoss b, double dist, int last) { this.b = b; this.dist = dist; this.last = last; }
        Pick add(int id, int w, int minLvl, double minD, double maxD) {
            if (w <= 0 || id == last || lvl(b) < minLvl || dist < minD || dist > maxD
                    || n >= ids.length) return this;
            ids[n] = id; ws[n] = w; total += w; n++;
            return this;
        }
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

    // ===================================================================
    //  COLOSSUS
    // ===================================================================

    private static void colossusSpecial(DungeonBoss b, LivingEntity t) {
        int ph = b.phase();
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
                        if (p.onGround() && Math.hypot(p.getX() - c.x, p.getZ() - c.z) <= 13)
                            hit(b, p, 1.20, 1.0, 0.7);
                    }
                    b.shake(1.1f, 14);
                });
            }
            case 2 -> { // radial burning lines
                b.busy(3, 44);
                b.snd("special", 1.8f, 1.0f);
                int n = ph >= 3 ? 12 : 8;
                float off = b.rnd().nextFloat() * 360f;
                for (int i = 0; i < n; i++)
                    telegraph(b, floorOf(b, pos.add(
                            Math.cos(Math.toRadians(off + i * 360.0 / n)) * 6,
                            0, Math.sin(Math.toRadians(off + i * 360.0 / n)) * 6)), 1.4f, 24);
                b.later(24, () -> {
                    Set<ServerPlayer> once = new HashSet<>();
                    for (int i = 0; i < n; i++) {
                        float yaw = off + i * 360f / n;
                        Vec3 d = new Vec3(-Mth.sin(yaw * Mth.DEG_TO_RAD), 0, Mth.cos(yaw * Mth.DEG_TO_RAD));
                        b.vfx(4, floorOf(b, pos), yaw, 24f, 34f);
                        b.vfx(28, pos.add(0, 1.2, 0), (float) (pos.x + d.x * 22), (float) (pos.y + 1.0), (float) (pos.z + d.z * 22));
                        lineHit(b, pos.add(0, 0.5, 0), pos.add(d.scale(24)).add(0, 0.5, 0), 1.9, 1.20, 0.7, 0.5, once);
                    }
                    for (ServerPlayer p : once) p.setRemainingFireTicks(3 * 20);
                    b.shake(0.8f, 12);
                });
            }
            case 3 -> { // meteors
                b.busy(5, 70);
                b.snd("roar", 1.8f, 0.9f);
                meteors(b, 10, 10, 5);
            }
            case 4 -> { // charge, repeated from phase 3
                b.busy(2, ph >= 3 ? 112 : 66);
                b.snd("roar", 1.8f, 0.8f);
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
                Vec3 base = dirTo(pos, t.position());
                int lines = ph >= 3 ? 5 : 3;
                for (int i = 0; i < lines; i++) {
                    Vec3 d = rot(base, (i - (lines - 1) / 2.0) * 24.0);
                    Vec3 a = floorOf(b, pos.add(d.scale(2.5))),
                            e = floorOf(b, pos.add(d.scale(24)));
                    lineWarn(b, a, e, 28);
                    b.later(28, () -> {
                        b.vfx(4, a, yawOf(d), 22f, 90f);
                        for (int k = 0; k < 6; k++) {
                            Vec3 q = a.add(d.scale(3.6 * k));
                            b.later(k * 3, () -> {
                                b.vfx(2, q, 1.5f, 18f, 8f);
                                b.vfx(5, q.add(0, 0.8, 0), 2.5f, 30f, 0f);
                            });
                        }
                    });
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
                int n = 2 + ph;
                for (int i = 0; i < n; i++) {
                    int k = i;
                    b.later(14 + i * 9, () -> {
                        List<ServerPlayer> f = b.foes(45);
                        Vec3 m;
                        if (k % 2 == 0 && !f.isEmpty())
                            m = floorOf(b, f.get(b.rnd().nextInt(f.size())).position());
                        else
                            m = floorOf(b, t.position());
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
                telegraph(b, c, 15f, 40);
                wind(b, 40);
                b.later(40, () -> {
                    b.vfx(1, c, 16f, 26f, 2.0f);
                    b.vfx(3, c, 10f, 60f, 0.45f);
                    Terrain.impact(b.sl(), c, 10, 2, 0, 5, 11, b.color());
                    for (ServerPlayer p : b.foes(18))
                        if (p.onGround() && Math.hypot(p.getX() - c.x, p.getZ() - c.z) <= 15)
                            hit(b, p, 1.50, 1.2, 0.8);
                    b.shake(1.3f, 16);
                });
                meteors(b, 14, 50, 4);
            }
            default -> { // burning zone strikes on marked spots
                b.busy(4, 54);
                b.snd("special", 1.6f, 1.0f);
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
        p.setTicksFrozen(p.getTicksRequiredToFreeze() + frozenTicks);
        SkillUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, slowTicks, 2);
    }

    /** Fan of frost shards around the direction to the target. */
    private static void iceFan(DungeonBoss b, int lanes, double mult) {
        track(b);
        LivingEntity tg = b.getTarget();
        Vec3 src = b.position().add(0, 2.6, 0);
        Vec3 aim = (tg != null ? tg.position() : b.position().add(b.dir().scale(10)))
                .add(0, 1.0, 0);
        Vec3 base = aim.subtract(src).normalize();
        Set<ServerPlayer> once = new HashSet<>();
        for (int i = 0; i < lanes; i++) {
            double ang = Math.toRadians((i - (lanes - 1) / 2.0) * 11.0);
            Vec3 d = new Vec3(base.x * Math.cos(ang) - base.z * Math.sin(ang), base.y,
                    base.x * Math.sin(ang) + base.z * Math.cos(ang)).normalize();
            Vec3 e = src.add(d.scale(28));
            b.vfx(9, src, (float) e.x, (float) e.y, (float) e.z);
            b.vfx(12, floorOf(b, e), 2f, 8f, 0f);
            lineHit(b, src, e, 1.7, mult, 0.5, 0.2, once);
        }
        for (ServerPlayer p : once) frost(p, 4 * 20, 2 * 20 + 10); // frozen + slow
        b.shake(0.4f, 6);
    }

    private static void queenMelee(DungeonBoss b, LivingEntity t) {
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
                Vec3 away = pos.subtract(dirTo(pos, t.position()).scale(11));
                b.later(18, () -> blink(b, away));
                b.later(26, () -> b.vfx(32, b.position().add(0, 3, 0), 3f, 16f, 3f));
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

}
