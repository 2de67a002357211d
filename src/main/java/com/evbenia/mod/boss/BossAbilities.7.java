package com.evbenia.mod.boss;
import com.evbenia.mod.skill.SkillUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class BossAbilities {


    /**
     * Weighted random pick among attack ids. A candidate is skipped when its weight
     * is not positive, it was the last id used, the boss level is below its minimum
     * or the distance is outside its range. Returns {@code fallback} if nothing is eligible.
     */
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
            if (w <= 0 || id == last) return this;
            if (lvl(b) < minLvl) return this;
            if (dist < minD || dist > maxD) return this;
            if (n < ids.length) {
                ids[n] = id;
                ws[n] = w;
                total += w;
                n++;
            }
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

    // ══════════════════════════════════════════════════════════════════
    // TITAN — specials mixing marked strikes, chains, a drifting cloud,
    // leaps, a vortex, charges, vexes, line lattices and (Lv4+) doomfall.
    // ══════════════════════════════════════════════════════════════════
    private static void titanSpecial(DungeonBoss b, LivingEntity t) {
        int ph = b.phase();
        double d = b.distanceTo(t);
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
                b.busy(4, 40 + 11 * (3 + ph));
                b.snd("special", 1.7F, 1.2F);
                b.vfx(31, pos.add(0, 3, 0), 5f, 30f, 0);
                b.later(12, () -> chain(b, b.position().add(0, 4, 0), 3 + ph, 0.95));
                if (ph >= 3) b.later(52, () -> chain(b, b.position().add(0, 4, 0), 4, 0.8));
                break;
            }
            case 2: { // ── TOXIN CLOUD ────────────────────────────────
                b.busy(4, 108);
                b.snd("special", 1.7F, 0.9F);
                b.vfx(25, floorOf(b, pos), 12f, 40f, DungeonBoss.MOTIF[5]);
                final Vec3[] cloud = { floorOf(b, t.position()) };
                for (int i = 0; i < 6; i++) {
                    b.later(16 + i * 14, () -> {
                        LivingEntity tg = b.getTarget();
                        if (tg != null) {
                            // cloud drifts toward the target
                            Vec3 to = floorOf(b, tg.position());
                            cloud[0] = cloud[0].add(to.subtract(cloud[0]).scale(0.7));
                        }
                        Vec3 c = inRoom(b, cloud[0]);
                        b.vfx(14, c, 5f, 24f, 9f);
                        zoneStrike(b, c, 2.6, 16, 1.1, 0.5, 0.5, p -> shock(p, 40));
                        // a couple of stray bursts nearby
                        for (int h = 0; h < 2; h++) {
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
                Vec3 dest = inRoom(b, floorOf(b, t.position()));
                telegraph(b, dest, 7.5f, 30);
                wind(b, 10);
                b.later(10, () -> leap(b, dest, 20, () -> {
                    b.vfx(1, dest, 16f, 22f, 1.4f);
                    b.vfx(2, dest, 2.5f, 16f, 22f);
                    b.vfx(5, dest.add(0, 1, 0), 7f, 150f, 3f);
                    aoe(b, dest, 7.0, 1.6, 1.4, 0.7, p -> shock(p, 50));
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
                b.later(30, () -> { if (minions(b) < 8) spawnVexes(b, 2 + ph); });
                break;
            }
            case 7: { // ── LIGHTNING LATTICE (parallel bars across the room) ──
                b.busy(4, 96);
                b.snd("special", 1.7F, 1.0F);
                Vec3 base = dirTo(pos, t.position());
                Vec3 side = new Vec3(-base.z, 0, base.x);
                int bars = ph >= 3 ? 5 : 4;
                double span = b.roomRadius - 2.0;
                for (int i = 0; i < bars; i++) {
                    double off = (i - (bars - 1) / 2.0) * 7.0;
                    Vec3 start = floorOf(b, b.home).add(side.scale(off)).add(base.scale(-span));
                    Vec3 end = start.add(base.scale(span * 2.0));
                    lineWarn(b, start.add(0, 0.3, 0), end.add(0, 0.3, 0), 34);
                    // little lightning dancing on the line
                    for (int k = 0; k < 6; k++) at(b, 34 + k * 10, () ->
                        b.vfx(9, start.add(0, 1, 0), (float) end.x, (float) (end.y + 1), (float) end.z));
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
                safeNova(b, nova, 4.5, 2.3, 70, p -> shock(p, 80));
                // then strikes under random foes
                for (int i = 0; i < 9; i++) b.later(84 + i * 8, () -> {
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
        SkillUtil.effect(p, MobEffects.POISON, ticks, 0);
        SkillUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, Math.min(ticks, 40), 0);
    }

    /** Lifesteal single target. */
    static void siphon(DungeonBoss b, ServerPlayer p, double mult) {
        hit(b, p, mult, 0, 0);
        b.heal(b.getMaxHealth() * 0.004F);
        b.vfx(7, p.position().add(0, 1.2, 0), (float) b.getX(), (float) (b.getY() + 2), (float) b.getZ());
    }

    private static void bloodLances(DungeonBoss b, int n) {
        for (Vec3 m : marks(b, 6, n, 4.0)) {
            zoneStrike(b, m, 2.8, 26, 1.2, 0.5, 0.6, p -> bleed(p, 50));
        }
        b.shake(0.3f, 4);
    }

    private static void batFan(DungeonBoss b, int n, double fan, int warn, double mult) {
        track(b);
        LivingEntity t = b.getTarget();
        Vec3 origin = b.position().add(0, 2.0, 0);
        Vec3 aim = (t != null ? t.position() : b.position().add(b.dir().scale(10))).add(0, 1, 0);
        Vec3 base = aim.subtract(origin).normalize();
        List<Vec3> ends = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            double off = (i - (n - 1) / 2.0) * fan;
            Vec3 dir = rot(base, off);
            Vec3 e = origin.add(dir.scale(26));
            ends.add(e);
            lineWarn(b, origin, e, warn);
        }
        at(b, warn, () -> {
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

}
