package com.evbenia.mod.boss;
import com.evbenia.mod.rpg.PlayerRpgData;
import com.evbenia.mod.rpg.RpgManager;
import com.evbenia.mod.skill.SkillUtil;
import com.evbenia.mod.util.Fx;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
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
            if (w > 0 && id != last && lvl(b) >= minLvl && !(dist < minD) && !(dist > maxD) && n < ids.length) {
                ids[n] = id;
                ws[n] = w;
                total += w;
                n++;
            }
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

    /**
     * Picks one of ten weighted specials (never the one used last) and runs it.
     */
    private static void guardianSpecial(DungeonBoss b, LivingEntity t) {
        int ph = b.phase();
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
                b.vfx2(25, c, 14f, 60f, 0f, 0xFFD36B);
                at(b, 14, () -> {
                    for (ServerPlayer p : b.foes(48)) { // blinding void pool: near-total blackout
                        SkillUtil.effect(p, MobEffects.BLINDNESS, 36, 0);
                        SkillUtil.effect(p, MobEffects.DARKNESS, 60, 0);
                    }
                    Fx.screenNear(b.sl(), b.position(), 60, 3, 1f, 60, 0);
                });
                lightWheel(b, c, 6, start, 14, 5, 30, 0.9);
            }
            case 2 -> { // Lunge — a chain of light dashes
                int n = (ph >= 3) ? 3 : 2;
                b.busy(2, 24 + 34 * n);
                b.snd("attack", 1.8f, 1.4f);
                for (int i = 0; i < n; i++) {
                    int k = i;
                    at(b, k * 34, () -> lightDash(b, k % 2 == 0 ? 0xFFD36B : 0x9DB4FF));
                }
            }
            case 3 -> { // Solar Cyclone — ring pulses + a star-blade wheel at a random angle
                b.busy(4, 104);
                b.snd("special", 1.7f, 1.1f);
                b.vfx2(21, pos, 5.5f, 70f, 9f, 0xFFD36B);
                b.vfx2(21, pos, 7.5f, 70f, 7f, 0x9DB4FF);
                for (int i = 0; i < 7; i++) {
                    at(b, 14 + i * 8, () -> {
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
                        b.vfx2(9, o, (float) e.x, (float) e.y, (float) e.z, i % 2 == 0 ? 0xFFD36B : 0x9DB4FF);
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
                    b.vfx2(30, gates[i].add(0, 2, 0), 4f, 90f, 0f, i % 2 == 0 ? 0xFFD36B : 0x9DB4FF);
                    telegraph(b, gates[i], 4.5f, 28 + i * 24);
                }
                b.vfx2(30, pos, 4f, 18f, 0f, 0xFFD36B); // exit flash
                for (int i = 0; i < 3; i++) {
                    int k = i;
                    b.later(28 + i * 24, () -> {
                        blink(b, gates[k]);
                        b.vfx2(1, floorOf(b, gates[k]), 8f, 12f, 0.8f, k % 2 == 0 ? 0xFFD36B : 0x9DB4FF);
                        aoe(b, floorOf(b, gates[k]), 4.5, 1.2, 1.0, 0.6, p -> {
                            if (k % 2 == 0) {
                                p.setRemainingFireTicks(40);
                            } else {
                                SkillUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, 40, 1);
                            }
                        });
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
                        b.vfx2(25, m.add(0, 0.05, 0), 5.5f, 60f, 1f, 0x9DB4FF);
                    });
                    // drains all energy from anyone standing inside
                    lingering(b, m, 5.5, 24, 60, 10, p -> {
                        PlayerRpgData d = RpgManager.data(p);
                        d.energy = 0;
                        RpgManager.sync(p);
                        hit(b, p, 0.25, 0, 0);
                        SkillUtil.effect(p, MobEffects.WEAKNESS, 30, 1);
                    });
                    b.later(70, () -> eclipseZone(b, m, 5.5, 16, true, 1.4)); // each ends in a solar eclipse zone
                }
            }
            case 6 -> { // Gravity Collapse — inward pull, then a delayed implosion
                b.busy(5, 104);
                b.snd("roar", 1.9f, 0.8f);
                Vec3 c = floorOf(b, pos);
                b.vfx2(25, c, 9f, 66f, 0f, 0xFFD36B);
                b.vfx2(22, pos, 12f, 60f, 0f, 0x9DB4FF);
                telegraph(b, c, 8.5f, 66);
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
                    b.vfx2(13, pos, 16f, 30f, 0f, 0xFFD36B);
                    b.vfx2(1, c, 18f, 20f, 2f, 0xFFD36B);
                    b.vfx2(5, pos, 12f, 260f, 0f, 0xFFFFFF);
                    Fx.screenNear(b.sl(), pos, 50, 2, 0.8f, 16, 0xFFF0C0);
                    aoe(b, c, 8.5, 2.1, 1.7, 0.9, p -> p.setRemainingFireTicks(60));
                    expandingRing(b, c, 20, 14, 2, 2, 1.0, 0.8, 0.6);
                    b.shake(1.3f, 16);
                });
            }
            case 7 -> { // Meteor Barrage — staggered meteors + lunar eclipse zones
                b.busy(4, 104);
                b.snd("special", 1.7f, 1.0f);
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
                    Set<ServerPlayer> once = new HashSet<>();
                    for (int i = 0; i < 2; i++) {
                        Vec3 a = cut[i][0].add(0, 1, 0);
                        Vec3 e = cut[i][1].add(0, 1, 0);
                        b.vfx2(9, a, (float) e.x, (float) e.y, (float) e.z, i == 0 ? 0xFFD36B : 0x9DB4FF);
                        lineHit(b, a, e, 1.5, 1.8, 0.7, 0.5, once);
                    }
                    b.vfx2(17, mark.add(0, 1.4, 0), 5.5f, yawOf(d1), 0f, 0xFFD36B);
                    b.vfx2(17, mark.add(0, 1.4, 0), 5.5f, yawOf(d2), 0f, 0x9DB4FF);
                    b.vfx2(5, mark.add(0, 1, 0), 5f, 160f, 0f, 0xFFFFFF);
                    b.shake(0.9f, 10);
                });
            }
            case 9 -> { // Solar Apocalypse — two light wheels and a safe-pocket nova
                b.busy(5, 150);
                b.snd("roar", 2.2f, 0.7f);
                Vec3 c = floorOf(b, pos);
                b.vfx2(13, pos, 14f, 40f, 0f, 0xFFD36B);
                b.vfx2(15, pos, 7f, 120f, 0f, 0x202030);
                for (ServerPlayer q : b.foes(48)) {
                    SkillUtil.effect(q, MobEffects.BLINDNESS, 50, 0);
                }
                Fx.screenNear(b.sl(), pos, 60, 3, 1f, 70, 0);
                lightWheel(b, c, 8, 0, 11, 6, 30, 1.0); // sun wheel
                b.later(76, () -> lightWheel(b, c, 8, 22.5, -11, 6, 26, 1.0)); // moon wheel, opposite spin
                safeNova(b, 2 + Math.min(3, b.foes(40).size()), 4.5, 2.4, 128, p -> p.setRemainingFireTicks(80));
            }
            default -> { // Eclipse Jump — rapid shifting eclipse fields
                b.busy(4, 72);
                b.snd("special", 1.7f, 1.0f);
                int n = 4 + ph;
                boolean sunFirst = b.rnd().nextBoolean();
                for (int i = 0; i < n; i++) {
                    int k = i;
                    at(b, 8 + i * 8, () -> {
                        List<ServerPlayer> f = b.foes(40);
                        Vec3 m = (k % 2 == 0 && !f.isEmpty())
                                ? floorOf(b, f.get(b.rnd().nextInt(f.size())).position())
                                : spot(b, b.roomRadius - 3); // alternate: chase the player / surprise spots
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
        if (newPhase == 2 && (b.bossId() == 0 || b.bossId() == 2 || b.bossId() == 6 || b.bossId() == 7)) {
            BossMoves.weaponBreak(b);
        } else {
            b.playAnim(31, 24, 14, 14, false, 66);
        }
        for (ServerPlayer p : b.foes(12)) { // knockback shockwave
            Vec3 d = p.position().subtract(pos).multiply(1, 0, 1);
            d = d.lengthSqr() < 1e-3 ? b.dir() : d.normalize();
            p.setDeltaMovement(d.x * 1.6, 0.6, d.z * 1.6);
            p.hurtMarked = true;
        }
        b.later(40, () -> { // mid-transition reinforcements, per kit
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
        if (remaining % 8 == 0) {
            b.vfx(5, b.position().add(0, 2, 0), 4f, 40f, burstMode(b));
        }
        if (remaining == 0) {
            b.heal(b.getMaxHealth() * 0.04f); // brief breather between phases
        }
    }

    public static void onDeathStart(DungeonBoss b) {
        if (b.isFinal()) {
            FinalBoss.onDeathStart(b);
            return;
        }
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
