package com.evbenia.mod.boss;

import com.evbenia.mod.skill.SkillUtil;
import com.evbenia.mod.util.Terrain;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class BossAbilities {

    /** Weighted random pick of the next move. A move only enters the pool with a weight above
     *  zero, when it isn't the previous pick, once the boss's level reaches its unlock level and
     *  while the target distance lies within its range. An empty pool rolls the fallback. */
    static final class Pick {
        private final DungeonBoss b; private final double dist; private final int last;
        private final int[] ids = new int[24]; private final int[] ws = new int[24]; private int n = 0; private int total = 0;
        Pick(DungeonBoss b, double dist, int last) { this.b = b; this.dist = dist; this.last = last; }
        Pick add(int id, int w, int minLvl, double minD, double maxD) {
            if (w <= 0 || id == last || lvl(b) < minLvl || dist < minD || dist > maxD || n >= ids.length) return this;
            ids[n] = id; ws[n] = w; total += w; n++;
            return this;
        }
        int roll(int fallback) {
            if (n == 0) return fallback;
            int r = b.rnd().nextInt(total);
            for (int i = 0; i < n; i++) { if (r < ws[i]) return ids[i]; r -= ws[i]; }
            return ids[0];
        }
    }

    // =========================================================== 1: VOID DEVOURER — 10 specials

    /** Rolls and runs one of the Void Devourer's specials. */
    private static void devourerSpecial(DungeonBoss b, LivingEntity t) {
        int ph = b.phase();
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
                for (int i = 0; i < 24; i++) b.later(i * 2, () -> { for (ServerPlayer p : b.foes(18)) {
                    Vec3 d = c.subtract(p.position()); if (d.length() > 2) p.setDeltaMovement(p.getDeltaMovement().add(d.normalize().scale(0.13)));
                    p.hurtMarked = true;
                }});
                b.later(50, () -> {
                    b.vfx(15, c, 9, 14, 0); b.vfx(1, floorOf(b, pos), 12, 16, 1.5f); b.vfx(5, c, 9, 160, 0);
                    for (ServerPlayer p : b.foes(14)) { double d = Math.hypot(p.getX() - pos.x, p.getZ() - pos.z);
                        if (d <= 6.2) hit(b, p, 1.8, 1.4, 0.8); }
                    b.shake(1, 14);
                });
            }
            case 2 -> { // METEOR STRIKES — marked zones strike after a delay and blind whoever they hit
                b.busy(4, 54); b.snd("special", 1.6f, 1.2f);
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
                for (int i = 0; i < 9; i++) b.later(10 + i * 10, () -> { for (ServerPlayer p : b.foes(16)) {
                    if (Math.hypot(p.getX() - pos.x, p.getZ() - pos.z) <= 12) {
                        hit(b, p, 0.4, 0, 0); SkillUtil.effect(p, MobEffects.BLINDNESS, 40, 0); SkillUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, 30, 1); }
                }});
                b.later(60, () -> spawnAdds(b, 3));   // and screams new things into existence
            }
            case 4 -> { // SEALED GRID — waves of zone strikes across the floor
                b.busy(4, 86); b.snd("special", 1.7f, 0.9f);
                b.later(10, () -> { for (Vec3 c : marks(b, 5, 0, 3)) zoneStrike(b, c, 2.4, 20, 0.9, 0.3, 1.0, null); });
                b.later(36, () -> { // then a ring of five around each of up to four players
                    int k = 0; for (ServerPlayer p : b.foes(40)) { if (k++ >= 4) break;
                        Vec3 c = floorOf(b, p.position());
                        for (int i = 0; i < 5; i++) { double a = i * Math.PI * 2 / 5 + 0.3;
                            Vec3 at = inRoom(b, c.add(Math.cos(a) * 4.6, 0, Math.sin(a) * 4.6));
                            zoneStrike(b, at, 2.0, 22, 0.9, 0.5, 0.9, null); }
                    }});
                b.later(62, () -> { for (Vec3 c : marks(b, 5, 0, 3)) zoneStrike(b, c, 2.6, 18, 1.0, 0.3, 1.0, null); });
            }
            case 5 -> { // EVENT HORIZON — a fan of lingering lines toward the target
                b.busy(4, 90); b.snd("special", 1.8f, 0.8f);
                Vec3 base = dirTo(pos, t.position());
                int lanes = ph >= 3 ? 5 : 3;
                for (int i = 0; i < lanes; i++) {
                    Vec3 d = rot(base, (i - (lanes - 1) / 2.0) * 28);
                    Vec3 a = floorOf(b, pos.add(d.scale(2))), e = floorOf(b, pos.add(d.scale(26)));
                    lineWarn(b, a, e, 30);
                    b.later(30, () -> { b.vfx(4, a, yawOf(d), 24, 60);
                        b.vfx(30, a.add(d.scale(9)).add(0, 1.5, 0), 4, 50, 0);
                        b.vfx(30, a.add(d.scale(18)).add(0, 1.5, 0), 4, 50, 0); });
                    lingeringLine(b, a.add(0, 1, 0), e.add(0, 1, 0), 1.8, 30, 54, 18, p -> { hit(b, p, 0.6, 0.2, 0.4); SkillUtil.effect(p, MobEffects.BLINDNESS, 40, 0); });
                }
                b.shake(0.5f, 24);
            }
            case 6 -> { // SUPERNOVA
                b.busy(4, 84); b.snd("special", 1.8f, 0.7f);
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
                    SkillUtil.effect(p, MobEffects.LEVITATION, 30, 0); SkillUtil.effect(p, MobEffects.SLOW_FALLING, 100, 0); }});
                b.later(34, () -> aimedVolley(b, 14, 0.9));    // crush the raised
                b.later(58, () -> aimedVolley(b, 14, 0.9));
                b.later(80, () -> aimedVolley(b, 14, 1.0));
            }
            case 9 -> { // SINGULARITY COLLAPSE — the room folds dead centre
                b.busy(5, 140); b.snd("roar", 2.4f, 0.6f);
                Vec3 c = pos.add(0, 1.5, 0);
                b.vfx(22, c, 22, 76, 0); b.vfx(15, c, 6, 76, 0);
                telegraph(b, floorOf(b, pos), 9, 76);
                for (int i = 0; i < 36; i++) b.later(6 + i * 2, () -> { for (ServerPlayer p : b.foes(26)) {
                    Vec3 d = c.subtract(p.position()); if (d.length() > 2) p.setDeltaMovement(p.getDeltaMovement().add(d.normalize().scale(0.16)));
                    p.hurtMarked = true;
                }});
                b.later(76, () -> {
                    b.vfx(15, c, 14, 16, 0); b.vfx(1, floorOf(b, pos), 16, 18, 2f); b.vfx(5, c, 12, 220, 0);
                    aoe(b, floorOf(b, pos), 9, 2.0, 1.8, 0.9, p -> SkillUtil.effect(p, MobEffects.BLINDNESS, 60, 0));
                    expandingRing(b, floorOf(b, pos), 20, 14, 2, 2, 1.1, 0.8, 0.6);
                    b.shake(1.3f, 16);
                });
                b.later(90, () -> spawnAdds(b, 2));
            }
            default -> { // 0: SWEEPING BEAM — track the target, then fire a fan of beams across its last position
                b.busy(4, 78); b.snd("special", 1.8f, 1f);
                Vec3 eye = pos.add(0, 2.4, 0);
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
                    for (int s = 0; s < 8; s++) { double off = Math.toRadians(-22 + s * 6.3);
                        b.later(s * 3, () -> {
                            // rotate the aim around the vertical axis
                            Vec3 d = new Vec3(d0.x * Math.cos(off) - d0.z * Math.sin(off), d0.y,
                                d0.x * Math.sin(off) + d0.z * Math.cos(off)).normalize();
                            Vec3 e = eye.add(d.scale(40));
                            b.vfx(9, eye, (float) e.x, (float) e.y, (float) e.z);
                            b.vfx(5, floorOf(b, e), 2, 20, 0);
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
        Vec3 c = floorOf(b, b.position());
        b.vfx(18, c, 5, 22, 3.6f);
        b.vfx(1, c, 7, 14, 1.0f);
        aoe(b, c, 4.5, 0.9, 1.0, 0.6);
        b.shake(0.7f, 8);
    }

    // =========================================================== 3: THE ENT — 6 melee

    private static void entMelee(DungeonBoss b, LivingEntity t) {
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
                lineWarn(b, floorOf(b, pos), floorOf(b, pos.add(b.dir().scale(12.5))), 16);
                strike(b, 22, () -> {
                    Vec3 o = b.position();
                    Vec3 e = floorOf(b, o.add(b.dir().scale(12.5)));
                    b.vfx(9, o.add(0, 4, 0), (float) e.x, (float) (e.y + 0.5), (float) e.z);
                    b.vfx(0, o.add(0, 3, 0).add(b.dir().scale(3)), b.getYRot(), 10, 7);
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
                strike(b, 18, () -> swing(b, 80, 6.5f, 3, 9.0, 0.25, 1.2, 1.3, 0.4,
                    p -> b.vfx(18, floorOf(b, p.position()), 2.2f, 22, 3)));
            }
        }
    }

}
