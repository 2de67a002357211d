/*
 * Runs scripted boss intro cinematics on the server, one tick at a time. prepare places the boss
 * and records its origin before it enters the world, and launch roots nearby players and sends
 * them the intro payload. After that, tick is called with the intro tick: it slides walking bosses
 * toward their mark and dispatches to one per-boss script that fires effects, sounds and screen
 * cues at fixed ticks. finish releases the players and picks a target. FROZEN is static state
 * shared by all intros: launch fills it, isFrozen reads it and lets entries expire, and finish
 * clears it.
 */
package com.evbenia.mod.boss;

import com.evbenia.mod.network.IntroPayload;
import com.evbenia.mod.registry.ModEntities;
import com.evbenia.mod.util.Fx;
import com.evbenia.mod.util.Scheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Boss intro cinematics, scripted one tick at a time. While an intro runs,
 * nearby players are held in place and receive the intro trigger; when it
 * ends they are released and the boss picks a target.
 */
public final class BossIntro {

    private BossIntro() {}

    /** Intro length per boss, in ticks. */
    public static final int[] DUR = {150, 130, 150, 150, 150, 160, 150, 150, 160};

    /** Horizontal meters the boss walks in before its entrance. */
    public static final float[] WALK = {0, 0, 0, 0, 0, 14, 0, 12, 16};

    /** Tick window (start, end) of the walk toward the spot. */
    private static final int[][] WALK_T = {
            {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1},
            {66, 126}, {0, 1}, {60, 120}, {40, 130}};

    /** Players rooted during the cinematic: UUID → release tick. */
    private static final Map<UUID, Integer> FROZEN = new HashMap<>();

    /** Walk-in progress 0..1 at this tick (smoothstep on the Guardian). */
    public static float walkFrac(int id, float t) {
        // Out-of-range ids are clamped into the table instead of throwing.
        id = Mth.clamp(id, 0, DUR.length - 1);
        if (WALK[id] <= 0) return 1f;
        // Linear progress through the tick window. For the Titan (id 5, window 66 to 126), t = 96
        // gives (96 - 66) / 60 = 0.5; any t before 66 gives 0, and any t after 126 gives 1.
        float u = Mth.clamp((t - WALK_T[id][0]) / (WALK_T[id][1] - WALK_T[id][0]), 0f, 1f);
        // Smoothstep for id 7: u = 0.25 becomes 0.0625 × 2.5 = 0.156, and u = 0.5 stays 0.5, so
        // the walk eases in and out.
        if (id == 7) u = u * u * (3f - 2f * u);
        return u;
    }

    /** The Coloso emerges from the ground: 20 blocks sunk until tick 14,
     *  fully risen by 44. */
    public static float colossusDy(float t) {
        // u runs from 0 at tick 14 to 1 at tick 44. The 20 × (1 - u²) curve sinks slowly at first
        // and rises faster near the end: t = 29 gives u = 0.5 and a depth of 15.
        float u = Mth.clamp((t - 14f) / 30f, 0f, 1f);
        return 20f * (1f - u * u);
    }

    /**
     * Only server players can be frozen. The check doubles as cleanup: an entry whose release tick
     * has passed is removed here, so a player is freed even if finish never cleared them.
     */
    public static boolean isFrozen(Player p) {
        if (!(p instanceof ServerPlayer sp)) return false;
        Integer until = FROZEN.get(sp.getUUID());
        if (until == null) return false;
        // The release tick itself still counts as frozen; only ticks strictly after it release the
        // player.
        if (sp.server.getTickCount() > until) {
            FROZEN.remove(sp.getUUID());
            return false;
        }
        return true;
    }

    /** Stands the boss in its spot and sets the origin (before addFreshEntity). */
    public static void prepare(DungeonBoss b) {
        // Must run before the boss is added to the level, while its position is still the intended
        // mark and the origin can be taken from it.
        int id = b.bossId();
        Vec3 pos = b.position();
        // For flyers the origin is dropped by the model's hover height, so introOrigin sits at
        // ground level under the boss.
        float hover = b.flying() ? BossDefs.BOSSES[b.modelIdx()].hover() : 0f;
        // The origin is taken before any walk-back move, so it stays on the mark; tick later
        // slides the boss from the walk start toward this point.
        b.introOrigin = new Vec3(pos.x, pos.y - hover, pos.z);
        b.beginIntro(DUR[id]);
        if (WALK[id] > 0) {
            // starts WALK[id] meters behind its mark
            Vec3 st = pos.subtract(b.dir().scale(WALK[id]));
            // Only x and z matter for the walk: tick recomputes the horizontal position from the
            // origin every tick and keeps the current Y.
            b.moveTo(st.x, st.y, st.z, b.getYRot(), 0f);
        }
    }

    /** Freezes the watchers and sends the trigger (after spawning). */
    public static void launch(DungeonBoss b) {
        // Does nothing unless prepare has set an origin and the boss is in a server level.
        if (b.introOrigin == null || !(b.level() instanceof ServerLevel)) return;
        int id = b.bossId();
        Vec3 o = b.introOrigin;
        for (ServerPlayer p : watchers(b)) {
            // The freeze lasts the intro length plus 30 ticks; if finish does not clear it,
            // isFrozen lets it lapse then.
            FROZEN.put(p.getUUID(), p.server.getTickCount() + DUR[id] + 30);
            // The payload carries the boss id, intro length, origin, yaw and entity id to each
            // watcher.
            PacketDistributor.sendToPlayer(p, new IntroPayload(
                    id, DUR[id], o.x, o.y, o.z, b.getYRot(), b.getId()));
        }
    }

    /** Ends the intro: releases the watchers and gives the boss a target. */
    static void finish(DungeonBoss b) {
        // Watchers are computed now, around the origin, so only players still within 100 blocks
        // are unfrozen here; anyone who left keeps an entry until it expires in isFrozen.
        b.endIntro();
        for (ServerPlayer p : watchers(b)) {
            FROZEN.remove(p.getUUID());
            // Undoes the Darkness effect that the Guardian's script gives every watcher at tick 0.
            if (b.bossId() == 7) p.removeEffect(MobEffects.DARKNESS);
        }
        // An existing target is kept. Otherwise the nearest player within 64 blocks is chosen, but
        // only if it is not a spectator; there is no fallback to a second-nearest player.
        if (b.getTarget() == null) {
            Player near = b.level().getNearestPlayer(b, 64.0);
            if (near != null && !near.isSpectator()) b.setTarget(near);
        }
        // The closing impact and flash are played at the origin, or at the boss's current position
        // if no origin was ever set.
        Vec3 o = b.introOrigin != null ? b.introOrigin : b.position();
        Fx.modSound(b.level(), o, "impact_heavy", 1.4f, 0.6f);
        screen(b, 2, 0.25f, 10, b.color());
    }

    // ---------- test spawn ----------

    /**
     * Spawns the boss sixteen blocks ahead of where the player looks, on the
     * ground under that spot, and plays its full intro. Without fight the
     * boss is removed shortly after the intro ends.
     */
    public static boolean spawnTest(ServerPlayer p, int id, boolean fight) {
        // The id is clamped to the KEYS range, so any integer picks some boss.
        id = Mth.clamp(id, 0, DungeonBoss.KEYS.length - 1);
        ServerLevel lv = p.serverLevel();
        DungeonBoss b = ModEntities.BOSS.get().create(lv);
        if (b == null) return false;
        // The look vector is flattened to the horizontal plane. Looking almost straight up or down
        // leaves a near-zero vector, so +Z is used instead of normalizing it.
        Vec3 look = p.getLookAngle().multiply(1, 0, 1);
        look = look.lengthSqr() < 1e-4 ? new Vec3(0, 0, 1) : look.normalize();
        Vec3 pos = p.position().add(look.scale(16));
        // Height of the first motion-blocking, non-leaf block at the column sixteen blocks ahead.
        int gy = lv.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BlockPos.containing(pos)).getY();
        // Example: player at y 64, heightmap 90: the difference of 26 exceeds 12, so the player's
        // own y is used.
        double gyy = Math.abs(gy - p.getY()) > 12 ? p.getY() : gy; // ground too far off: use the player's height
        // Yaw faces back toward the player: looking along +Z gives atan2(0, -1) = 180°, which
        // points the boss toward -Z.
        float yaw = (float) (Mth.atan2(look.x, -look.z) * Mth.RAD_TO_DEG);
        b.setup(id, 1, 1);
        // Home and a 60-block room radius are set directly because a test spawn has no dungeon
        // room.
        b.home = new Vec3(pos.x, gyy, pos.z);
        b.roomRadius = 60;
        // flyers hover above the ground, on the same spot
        float hover = b.flying() ? BossDefs.BOSSES[b.modelIdx()].hover() : 0f;
        // The boss must be at its mark and facing the player before prepare, which reads position,
        // hover and dir() to set the origin and the walk-back start.
        b.moveTo(pos.x, gyy + hover, pos.z, yaw, 0);
        // Order matters: prepare before addFreshEntity, then launch after, once the boss is in the
        // level and has an entity id for the payload.
        prepare(b);
        lv.addFreshEntity(b);
        b.setTarget(p);
        launch(b);
        if (!fight) // preview only: remove the boss after the intro
            Scheduler.later(DUR[id] + 130, () -> {
                if (!b.isRemoved()) b.discard();
            });
        return true;
    }

    // ---------- per-tick scripting ----------

    private static List<ServerPlayer> watchers(DungeonBoss b) {
        // Players count as watchers if they are alive, not spectators and within 100 blocks of the
        // origin (squared distance under 10000). The list is recomputed on every call, so who is
        // frozen or sees a cue can change during the intro.
        List<ServerPlayer> out = new ArrayList<>();
        if (!(b.level() instanceof ServerLevel sl)) return out;
        Vec3 o = b.introOrigin != null ? b.introOrigin : b.position();
        for (ServerPlayer p : sl.players())
            if (p.isAlive() && !p.isSpectator() && p.position().distanceToSqr(o) < 10000)
                out.add(p);
        return out;
    }

    /** Point offset from o: fwd along the facing f, side across it, y up. */
    private static Vec3 at(Vec3 o, Vec3 f, double side, double y, double fwd) {
        // Side uses the facing turned a quarter turn, (f.z, -f.x). With f = (0, 0, 1), side 7
        // moves x by +7 and fwd moves z; with f = (1, 0, 0), fwd moves x and side 7 moves z by -7.
        return new Vec3(o.x + f.z * side + f.x * fwd,
                o.y + y, o.z - f.x * side + f.z * fwd);
    }

    private static void v(DungeonBoss b, int kind, Vec3 p, float size, float length, float offset, int col) {
        // Thin wrapper so the scripts can pass only the boss; the meaning of the three float
        // arguments depends on the kind.
        Fx.vfx(b.level(), p, kind, size, length, offset, col);
    }

    private static void snd(DungeonBoss b, Vec3 p, String name, float vol, float pitch) {
        Fx.modSound(b.level(), p, name, vol, pitch);
    }

    private static void screen(DungeonBoss b, int kind, float intensity, int dur, int col) {
        // Screen cues go to each current watcher, not to every player in the level.
        for (ServerPlayer p : watchers(b)) Fx.screen(p, kind, intensity, dur, col);
    }

    private static void shake(DungeonBoss b, float amp, int ticks) {
        // A shake is screen kind 0 with no colour; amp is passed as the intensity.
        screen(b, 0, amp, ticks, 0);
    }

    private static void parts(DungeonBoss b, ParticleOptions o, Vec3 p, int n, double dx, double dy, double dz, double speed) {
        // With a count of 0, vanilla treats dx, dy and dz as a direction and speed as its scale
        // instead of a spread. hunter relies on this to stream ash along the facing.
        if (b.level() instanceof ServerLevel sl) sl.sendParticles(o, p.x, p.y, p.z, n, dx, dy, dz, speed);
    }

    private static void blocks(DungeonBoss b, BlockState st, Vec3 p, int n, double dx, double dy, double dz, double speed) {
        parts(b, new BlockParticleOption(ParticleTypes.BLOCK, st), p, n, dx, dy, dz, speed);
    }

    private static ParticleOptions dust(int rgb, float size) {
        // Splits a 0xRRGGBB int into 0..1 channels: 0xFF8000 gives red 1.0, green 128/255 ≈ 0.5
        // and blue 0.
        return new DustParticleOptions(new Vector3f((rgb >> 16 & 255) / 255f, (rgb >> 8 & 255) / 255f, (rgb & 255) / 255f), size);
    }

    private static Vec3 around(DungeonBoss b, Vec3 c, double r, double y) {
        // Random point in a disc of radius r around c, lifted by y. The square root keeps points
        // evenly spread over the area instead of bunched at the centre: a draw of 0.25 lands at
        // half the radius.
        double a = b.rnd().nextDouble() * Math.PI * 2;
        double d = Math.sqrt(b.rnd().nextDouble()) * r;
        return new Vec3(c.x + Math.cos(a) * d, c.y + y, c.z + Math.sin(a) * d);
    }

    private static void roar(DungeonBoss b, float pitch) {
        // The sound name is built from the boss's KEYS entry with a "_3" suffix, after the "_1"
        // and "_2" cues each script plays itself.
        b.playAnim(23, 22, 60);
        snd(b, b.introOrigin != null ? b.introOrigin : b.position(),
                "intro_" + DungeonBoss.KEYS[b.bossId()] + "_3", 1f, 1f);
    }

    /** A lightning bolt: fork from the sky, scorch on the ground. */
    private static void bolt(DungeonBoss b, Vec3 ground, int col, float vol) {
        // For this kind the three float slots carry the ground point's coordinates, while the
        // position given is 28 blocks above it.
        v(b, 8, ground.add(0, 28, 0), (float) ground.x, (float) ground.y, (float) ground.z, col);
        v(b, 5, ground.add(0, .4, 0), 3f, 30f, 3f, col);
        // Pitch varies between 0.75 and 1.15 so repeated bolts do not sound identical.
        snd(b, ground, "thunder_crack", vol, .75f + b.rnd().nextFloat() * .4f);
        screen(b, 2, .3f, 5, 0xFFFFFF);
        shake(b, .28f, 8);
        // Debris uses whatever block is under the strike point, so it matches the local floor.
        blocks(b, BossFx.floorBlock(b, ground), ground.add(0, .3, 0), 18, .5, .2, .5, .3);
    }

    /**
     * t is the intro tick, starting at 0. A boss that reaches here without an origin adopts its
     * current position, so the scripts and the walk always have an anchor.
     */
    static void tick(DungeonBoss b, int t) {
        if (b.introOrigin == null) b.introOrigin = b.position();
        int id = b.bossId();
        Vec3 o = b.introOrigin;
        Vec3 f = b.dir();
        // the entrance walk: slides the boss to its mark
        if (WALK[id] > 0) {
            // The position is rebuilt from the origin each tick rather than stepped, so skipped or
            // repeated ticks cannot make the boss drift.
            Vec3 st = o.subtract(f.scale(WALK[id]));
            // Example for id 8 (16 m, window 40 to 130): at t = 84, walkFrac gets 85 and returns
            // 0.5, putting the boss 8 m behind its mark.
            float w = walkFrac(id, t + 1); // one tick ahead
            b.setPos(st.x + (o.x - st.x) * w, b.getY(), st.z + (o.z - st.z) * w);
        }
        switch (id) {
            case 0 -> rey(b, t, o, f);
            case 1 -> colossus(b, t, o, f);
            case 2 -> queen(b, t, o, f);
            case 3 -> devourer(b, t, o, f);
            case 4 -> ent(b, t, o, f);
            case 5 -> titan(b, t, o, f);
            case 6 -> matriarch(b, t, o, f);
            case 7 -> guardian(b, t, o, f);
            // id 8 and any id not listed above fall through to the Hunter script.
            default -> hunter(b, t, o, f);
        }
    }

    // ---------- 1. Rey Exanime ----------

    private static void rey(DungeonBoss b, int t, Vec3 o, Vec3 f) {
        int col = 0x5CFF9A, bone = 0xE6E0C8;
        BlockState fl = BossFx.floorBlock(b, o);
        if (t == 0) {
            snd(b, o, "intro_rey_exanime_1", 1f, 1f);
            screen(b, 3, .5f, 120, 0x061A10);
        }
        if (t < 44) {
            // Floor debris and a growing shake before the reveal; the shake amplitude climbs from
            // 0.1 at t 0 to 0.26 at t 40.
            if (t % 4 == 0) blocks(b, fl, around(b, o, 3.4, .15), 6, .35, .1, .35, .08);
            if (t % 6 == 0) shake(b, .1f + t * .004f, 6);
            // Four pulses eight ticks apart; the size argument grows with t, 130 at t 10 and 394
            // at t 34.
            if (t == 10 || t == 18 || t == 26 || t == 34) {
                v(b, 4, o.add(0, .05, 0), 20 + t * 11f, 8, 34, col);
            }
            if (t == 28) v(b, 12, o, 9f, 16, 0, bone);
            if (t == 38) v(b, 12, o, 6f, 12, 0, bone);
            if (t >= 20 && t % 3 == 0)
                parts(b, ParticleTypes.SOUL, around(b, o, 3.5, .2), 2, .2, .3, .2, .03);
        }
        // The first climax, matching the "_2" cue, then a quieter stretch of soul fire until the
        // reveal at tick 92.
        if (t == 44) {
            shake(b, 1.2f, 24);
            screen(b, 2, .5f, 14, col);
            v(b, 1, o, 12, 22, 1.2f, col);
            v(b, 3, o, 5, 30, .7f, col);
            v(b, 2, o, 1.6f, 40, 30, col);
            blocks(b, fl, o.add(0, .2, 0), 80, 1.4, .2, 1.4, .35);
            parts(b, ParticleTypes.SOUL_FIRE_FLAME, o.add(0, .6, 0), 40, 1.2, .4, 1.2, .12);
            snd(b, o, "intro_rey_exanime_2", 1f, 1f);
        }
        if (t > 44 && t < 92 && t % 4 == 0) {
            blocks(b, fl, around(b, o, 3.0, .1), 5, .3, .2, .3, .12);
            parts(b, ParticleTypes.SOUL_FIRE_FLAME, around(b, o, 1.6, .8), 3, .2, .5, .2, .04);
        }
        if (t == 60) shake(b, .5f, 10);
        if (t == 92) { // the reveal
            roar(b, .9f);
            v(b, 1, o, 16, 26, 1.5f, col);
            v(b, 5, o.add(0, 2, 0), 7, 140, 0, col);
            v(b, 25, o.add(0, .05, 0), 11, 70, DungeonBoss.MOTIF[0], col);
            screen(b, 2, .45f, 12, col);
            shake(b, 1.4f, 28);
        }
        // Ticks 100 to 130, every ten ticks, which is four pulses after the reveal.
        if (t >= 100 && t < 140 && t % 10 == 0)
            v(b, 5, o.add(0, 1, 0), 3, 24, 1, col);
    }

    // ---------- 2. Coloso Magma ----------

    private static void colossus(DungeonBoss b, int t, Vec3 o, Vec3 f) {
        int col = 0xFF7A1A;
        BlockState fl = BossFx.floorBlock(b, o);
        if (t == 0) {
            snd(b, o, "intro_coloso_magma_1", 1f, 1f);
            screen(b, 3, .45f, 60, 0x300800);
        }
        // Effects start 20 blocks above the origin, the same depth colossusDy starts from.
        if (t == 8) {
            Vec3 top = o.add(0, 20, 0);
            screen(b, 2, .4f, 8, col);
            v(b, 5, top, 5, 60, 0, col);
        }
        if (t >= 10 && t < 44) { // he rises from below the ground
            // Follows the rising body: 2.5 above colossusDy(t), so the fire climbs with him. At t
            // 29 the point is 17.5 above the origin.
            Vec3 p = o.add(0, colossusDy(t) + 2.5, 0);
            parts(b, ParticleTypes.FLAME, p, 6, .8, 1.8, .8, .02);
            if (t % 2 == 0) parts(b, ParticleTypes.LARGE_SMOKE, p, 3, .8, 1.6, .8, .02);
            if (t % 6 == 0) v(b, 5, p, 2f, 20, 0, col);
            // Shake grows as he rises, from 0.25 at t 10 to 0.73 at t 42.
            if (t % 4 == 0) shake(b, .25f + (t - 10) * .015f, 4);
        }
        // colossusDy reaches 0 at tick 44, so the large burst lands the moment he is fully risen.
        if (t == 44) {
            v(b, 1, o, 26, 30, 2.5f, col);
            v(b, 37, o, 18, 26, 0, col);
            v(b, 3, o, 10, 60, 1f, col);
            v(b, 35, o, 7, 140, 0, col);
            v(b, 2, o, 3.2f, 40, 26, col);
            v(b, 36, o, 9f, 140, 0, col);
            v(b, 5, o.add(0, .5, 0), 9, 160, 0, col);
            v(b, 25, o.add(0, .05, 0), 13, 80, DungeonBoss.MOTIF[1], col);
            // Eight pulses, with the first float stepping by 45 per pulse.
            for (int i = 0; i < 8; i++) v(b, 4, o.add(0, .05, 0), i * 45f + 10, 10, 40, col);
            screen(b, 2, .9f, 16, 0xFFB060);
            screen(b, 0, 2f, 36, 0);
            screen(b, 11, 5f, 14, 0);
            snd(b, o, "intro_coloso_magma_2", 1f, 1f);
            blocks(b, Blocks.MAGMA_BLOCK.defaultBlockState(), o.add(0, .3, 0), 120, 2.5, .3, 2.5, .6);
            blocks(b, fl, o.add(0, .3, 0), 80, 2.5, .3, 2.5, .5);
            parts(b, ParticleTypes.LAVA, o.add(0, .4, 0), 60, 3, .2, 3, 0);
            parts(b, ParticleTypes.FLAME, o.add(0, .4, 0), 60, 2.5, .3, 2.5, .12);
        }
        if (t > 44 && t < 100) {
            if (t % 3 == 0) parts(b, ParticleTypes.LAVA, around(b, o, 4.5, .2), 2, .1, .1, .1, 0);
            if (t % 8 == 0) parts(b, ParticleTypes.LARGE_SMOKE, around(b, o, 3.5, .5), 3, .3, .5, .3, .03);
            if (t % 14 == 0) v(b, 5, around(b, o, 3, .4), 3, 30, 0, col);
        }
        if (t == 84) {
            roar(b, .9f);
            v(b, 1, o, 20, 26, 1.5f, col);
            v(b, 5, o.add(0, 2, 0), 8, 140, 0, col);
            screen(b, 2, .4f, 10, col);
            shake(b, 1.3f, 26);
        }
    }

    // ---------- 3. Reina Escarcha ----------

    private static void queen(DungeonBoss b, int t, Vec3 o, Vec3 f) {
        int col = 0x7AF0FF, snow = 0xBFEFFF;
        Vec3 mid = o.add(0, 2.6, 0);
        if (t == 0) {
            snd(b, o, "intro_reina_escarcha_1", 1f, 1f);
            screen(b, 3, .4f, 140, 0x103848);
            v(b, 29, o, 5, 50, 8, snow);
        }
        if (t == 22) v(b, 29, o, 7, 40, 10, snow);
        if (t < 45) { // snow falls in spirals, tightening onto her
            // The spiral radius shrinks from 9.6 at t 0 to 3.6 at t 30 and 0.8 at t 44, while the
            // height climbs from 0.5 toward 4.
            double r = 9.0 * (1 - t / 45.0) + .6;
            for (int i = 0; i < 3; i++) {
                // Three arms offset by 2.094 rad, about a third of a turn each, rotating by 0.5
                // rad per tick.
                double a = t * .5 + i * 2.094;
                parts(b, ParticleTypes.SNOWFLAKE,
                        o.add(Math.cos(a) * r, .5 + t / 45.0 * 3.5, Math.sin(a) * r),
                        2, .1, .1, .1, .01);
            }
            if (t % 10 == 0) v(b, 5, o.add(0, 1.5, 0), 8, 90, 2, col);
            if (t == 28) v(b, 38, mid, 7, 18, 5, col);
        }
        if (t == 45) {
            snd(b, o, "intro_reina_escarcha_2", 1f, 1f);
            v(b, 1, o, 9, 16, .5f, col);
            v(b, 32, o.add(0, 6, 0), 5, 60, 3, col);
            screen(b, 2, .6f, 10, 0xCFF6FF);
            blocks(b, Blocks.ICE.defaultBlockState(), mid, 60, 1.4, 2.4, 1.4, .15);
            shake(b, .5f, 10);
        }
        if (t > 48 && t < 96) {
            // Every ninth tick from 54 to 90 the ice cracks, and the climax comes at 96.
            if (t % 9 == 0) {
                snd(b, mid, "ice_shatter", .6f, 1.5f);
                parts(b, ParticleTypes.SNOWFLAKE, mid, 12, 1.3, 2.4, 1.3, .05);
                shake(b, .18f, 4);
            }
            if (t == 70 || t == 82 || t == 90) v(b, 5, mid, 3, 30, 2, col);
        }
        if (t == 96) { // the ice breaks
            snd(b, mid, "ice_shatter", 2.5f, .8f);
            snd(b, mid, "ice_shatter", 1.8f, 1f);
            v(b, 1, o, 20, 26, 1.5f, col);
            v(b, 37, o, 14, 22, 0, col);
            v(b, 5, mid, 9, 180, 2, col);
            v(b, 12, o, 7, 18, 0, col);
            blocks(b, Blocks.ICE.defaultBlockState(), mid, 120, 1.6, 2.6, 1.6, .5);
            blocks(b, Blocks.PACKED_ICE.defaultBlockState(), mid, 60, 1.6, 2.6, 1.6, .4);
            screen(b, 2, .85f, 14, 0xE8FBFF);
            shake(b, 1.4f, 28);
            screen(b, 11, 4f, 12, 0);
        }
        if (t == 104) {
            roar(b, 1f);
            v(b, 25, o.add(0, .05, 0), 11, 70, DungeonBoss.MOTIF[2], col);
            v(b, 5, o.add(0, 2, 0), 6, 100, 2, col);
        }
        if (t > 104 && t % 12 == 0)
            parts(b, ParticleTypes.SNOWFLAKE, around(b, o, 5, 2), 8, .5, 1, .5, .02);
    }

    // ---------- 4. Devorador del Vacío ----------

    private static void devourer(DungeonBoss b, int t, Vec3 o, Vec3 f) {
        int col = 0xB04CFF;
        // Every effect in this script is centred 3.4 blocks above the origin.
        Vec3 c = o.add(0, 3.4, 0);
        if (t == 0) {
            snd(b, o, "intro_devorador_vacio_1", 1f, 1f);
            screen(b, 3, .5f, 150, 0x200840);
            screen(b, 6, .5f, 110, 0);
        }
        if (t == 8) {
            v(b, 30, c, 6, 70, 0, col);
            snd(b, c, "rift_tear", 1.8f, .8f);
            shake(b, .3f, 20);
        }
        if (t == 20) {
            v(b, 22, c, 8, 100, 0, col);
            snd(b, c, "gravity_pull", 1.2f, .6f);
        }
        // Reverse-portal particles every even tick until 110, past the roar at 100.
        if (t < 110 && t % 2 == 0)
            parts(b, ParticleTypes.REVERSE_PORTAL, c, 6, 1.2, 1.5, 1.2, .06);
        if (t == 30) {
            v(b, 30, c, 10, 90, 0, col);
            snd(b, c, "intro_devorador_vacio_2", 1f, 1f);
            shake(b, .6f, 20);
            screen(b, 2, .35f, 8, col);
        }
        if (t == 38) {
            v(b, 15, c, 3, 30, 0, col);
            v(b, 5, c, 5, 60, 0, col);
        }
        if (t > 38 && t < 100) {
            if (t % 10 == 0) shake(b, .25f, 6);
            // Uses the boss's own hurt sound, pitched down, as a cue during the struggle.
            if (t == 48 || t == 72) b.snd("hurt", 1.2f, .5f);
            if (t % 4 == 0) parts(b, ParticleTypes.SQUID_INK, c, 6, .8, .8, .8, .05);
        }
        if (t == 60) {
            v(b, 30, c, 13, 60, 0, col);
            v(b, 1, o, 10, 18, .4f, col);
            screen(b, 2, .3f, 8, col);
            snd(b, c, "rift_tear", 2.2f, .6f);
        }
        if (t == 100) {
            roar(b, .8f);
            v(b, 37, c, 16, 24, 0, col);
            v(b, 15, c, 7, 28, 0, col);
            v(b, 5, c, 10, 160, 0, col);
            v(b, 1, o, 22, 26, 2, col);
            screen(b, 2, .7f, 14, col);
            shake(b, 1.5f, 30);
        }
    }

    // ---------- 5. Ent Ancestral ----------

    private static void ent(DungeonBoss b, int t, Vec3 o, Vec3 f) {
        int col = 0xFFC24A, green = 0x4FD96A;
        BlockState log = Blocks.DARK_OAK_LOG.defaultBlockState();
        BlockState leaves = Blocks.OAK_LEAVES.defaultBlockState();
        Vec3 mid = o.add(0, 2.8, 0);
        if (t == 0) {
            snd(b, o, "intro_ent_ancestral_1", 1f, 1f);
            screen(b, 3, .35f, 150, 0x102008);
        }
        if (t == 2) {
            v(b, 18, o, 9, 70, 5, green);
        }
        if (t == 26) v(b, 18, o, 6, 60, 7, green);
        // Leaves fall in a 3-block disc, five blocks up, every fourth tick until the burst at 104.
        if (t < 104 && t % 4 == 0)
            blocks(b, leaves, around(b, o, 3, 5), 4, .5, .5, .5, .02);
        // Four creaks with log debris from the trunk's middle, 2.8 blocks up.
        if (t == 30 || t == 52 || t == 70 || t == 88) {
            b.snd("hurt", 1.6f, .4f);
            shake(b, .3f, 8);
            blocks(b, log, mid, 12, 1, 2, 1, .06);
        }
        if (t > 46 && t < 104) {
            if (t % 12 == 0) { shake(b, .35f, 8); blocks(b, log, mid, 14, 1.3, 2.6, 1.3, .08); }
            if (t == 60 || t == 84) snd(b, o, "crack_rumble", 1.3f, 1f);
        }
        if (t == 104) {
            snd(b, o, "intro_ent_ancestral_2", 1f, 1f);
            v(b, 1, o, 18, 26, 1.5f, col);
            v(b, 3, o, 7, 40, .7f, col);
            v(b, 2, o, 2, 36, 24, green);
            v(b, 5, o.add(0, 2, 0), 9, 180, 0, green);
            v(b, 18, o, 10, 40, 6, green);
            for (int i = 0; i < 10; i++) { // logs flung outward around the boss
                // Ten spokes 0.628 rad (about 36°) apart cover a full circle, each jittered by up
                // to 0.5 rad.
                double a = i * 0.628 + b.rnd().nextDouble() * .5;
                // Each log lands 5 to 10 blocks out and falls from 2 to 5 blocks up, with a travel
                // time of 20 to 29.
                double d = 5 + b.rnd().nextDouble() * 5;
                Vec3 from = o.add(0, 2 + b.rnd().nextDouble() * 3, 0);
                Vec3 to = new Vec3(o.x + Math.cos(a) * d, o.y, o.z + Math.sin(a) * d);
                BossFx.debris(b, from, to, log, 20 + b.rnd().nextInt(10), 2, BossFx.D_ARC);
            }
            blocks(b, log, o.add(0, 3, 0), 120, 1.2, 2.8, 1.2, .5);
            blocks(b, leaves, o.add(0, 4, 0), 80, 1.8, 2, 1.8, .3);
            screen(b, 2, .5f, 12, green);
            shake(b, 1.6f, 30);
            screen(b, 11, 4f, 12, 0);
        }
        if (t == 120) {
            roar(b, .8f);
            v(b, 1, o, 14, 24, 1.2f, col);
            v(b, 5, o.add(0, 2, 0), 7, 120, 0, green);
            shake(b, 1.2f, 24);
        }
    }

    // ---------- 6. Titán de Tormenta ----------

    private static void titan(DungeonBoss b, int t, Vec3 o, Vec3 f) {
        int col = 0x4FA8FF, white = 0xCFE6FF;
        // Same walk start that tick and prepare compute from WALK[5].
        Vec3 start = o.subtract(f.scale(WALK[5])); // where the walk-in begins
        if (t == 0) {
            snd(b, o, "intro_titan_tormenta_1", 1f, 1f);
            screen(b, 3, .65f, 160, 0x000008);
            v(b, 14, o, 22, 150, 18, col);
        }
        // Eight bolts before the walk, each at a random angle and 6 to 16 blocks from the origin.
        if (t == 6 || t == 14 || t == 22 || t == 28 || t == 36 || t == 42 || t == 50 || t == 56) {
            double a = b.rnd().nextDouble() * Math.PI * 2;
            double d = 6 + b.rnd().nextDouble() * 10;
            bolt(b, new Vec3(o.x + Math.cos(a) * d, o.y, o.z + Math.sin(a) * d), white, 1.6f);
        }
        // The strike at the walk start lands four ticks before the walk window opens at 66.
        if (t == 62) {
            v(b, 8, start.add(0, 40, 0), (float) start.x, (float) start.y, (float) start.z, white);
            v(b, 2, start, 1.4f, 22, 40, white);
            v(b, 31, start.add(0, 2, 0), 3.5f, 40, 0, col);
            v(b, 1, start, 12, 22, 1f, col);
            screen(b, 2, 1f, 14, 0xFFFFFF);
            screen(b, 0, 1.6f, 26, 0);
            snd(b, start, "intro_titan_tormenta_2", 1f, 1f);
            blocks(b, BossFx.floorBlock(b, start), start.add(0, .3, 0), 60, 1.2, .2, 1.2, .4);
        }
        // Multiples of 11 in range: 77, 88, 99, 110 and 121. The ring is drawn under the boss's
        // current x and z at the origin's height.
        if (t > 66 && t <= 126 && t % 11 == 0) { // footsteps during the walk-in
            shake(b, .38f, 6);
            b.snd("step", 1f, 1f);
            v(b, 1, new Vec3(b.getX(), o.y, b.getZ()), 5, 10, .3f, col);
        }
        if (t == 76 || t == 90 || t == 104 || t == 116) { // bolts beside the walking boss
            // Recomputes where the boss is on its walk at this tick, then places the bolt seven
            // blocks across the facing from there.
            Vec3 p = start.add(o.subtract(start).scale(walkFrac(5, t)));
            bolt(b, at(p, f, t % 2 == 0 ? 7 : -7, 0, 0), white, 1.8f);
        }
        if (t == 128) {
            roar(b, .8f);
            // i × 1.57 steps a quarter turn, giving points 7 blocks ahead, to the side, behind and
            // to the other side of the mark.
            for (int i = 0; i < 4; i++) bolt(b, at(o, f, Math.cos(i * 1.57) * 7, 0,
                    Math.sin(i * 1.57) * 7), white, 2f);
            v(b, 2, o, 2.4f, 30, 40, white);
            v(b, 31, o.add(0, 3, 0), 5, 40, 0, col);
            v(b, 1, o, 18, 24, 2, col);
            screen(b, 2, .7f, 12, 0xFFFFFF);
            shake(b, 1.5f, 30);
        }
    }

    // ---------- 7. Matriarca Sangre ----------

    private static void matriarch(DungeonBoss b, int t, Vec3 o, Vec3 f) {
        int col = 0xD0203A;
        BlockState red = Blocks.REDSTONE_BLOCK.defaultBlockState();
        if (t == 0) {
            snd(b, o, "intro_matriarca_sangre_1", 1f, 1f);
            screen(b, 3, .5f, 150, 0x300008);
        }
        if (t == 2) {
            v(b, 35, o, 5, 120, 0, col);
            v(b, 36, o, 5, 100, 1, col);
        }
        if (t == 8) v(b, 2, o, 1, 70, 5, col);
        if (t == 30) v(b, 2, o, 1.5f, 60, 9, col);
        if (t == 52) v(b, 2, o, 2f, 50, 13, col);
        if (t == 10 || t == 34) snd(b, o, "blood_slash", 1f, .6f);
        if (t < 75 && t % 2 == 0) { // a rising column of blood
            // The column top climbs linearly from 0 to almost 7 blocks (6.9 at t 74); the block
            // debris rises at 0.4 of that height.
            double y = t / 75.0 * 7;
            blocks(b, red, around(b, o, 1.6, .2 + y * .4), 4, .5, 1, .5, .05);
            parts(b, dust(col, 1.6f), o.add(0, y, 0), 8, .7, 2.2, .7, 0);
        }
        if (t == 75) {
            snd(b, o, "intro_matriarca_sangre_2", 1f, 1f);
            v(b, 1, o, 14, 24, 1.2f, col);
            v(b, 5, o.add(0, 2, 0), 10, 200, 1, col);
            v(b, 5, o.add(0, 2, 0), 6, 100, 0, col);
            blocks(b, red, o.add(0, 2, 0), 100, 1.2, 2.5, 1.2, .5);
            parts(b, ParticleTypes.SQUID_INK, o.add(0, 3, 0), 60, 2.5, 2.5, 2.5, .25);
            screen(b, 2, .6f, 12, col);
            shake(b, 1.2f, 24);
        }
        if (t > 75 && t < 112 && t % 3 == 0)
            blocks(b, red, around(b, o, 2.5, 2.5), 4, .5, .6, .5, .03);
        if (t == 112) {
            roar(b, 1f);
            v(b, 1, o, 18, 26, 1.5f, col);
            // The boss's yaw is passed in the length slot here.
            v(b, 17, o.add(0, 3.2, 0), 5, b.getYRot(), 0, col);
            v(b, 25, o.add(0, .05, 0), 11, 70, DungeonBoss.MOTIF[6], col);
            v(b, 5, o.add(0, 2, 0), 8, 150, 1, col);
            screen(b, 2, .45f, 12, col);
            shake(b, 1f, 24);
        }
    }

    // ---------- 8. Guardián del Eclipse ----------

    private static void guardian(DungeonBoss b, int t, Vec3 o, Vec3 f) {
        int col = 0xF2E6B8, gold = 0xFFF2C0;
        // Walk start derived from WALK[7], 12 blocks behind the mark.
        Vec3 start = o.subtract(f.scale(WALK[7])); // where the walk-in begins
        Vec3 sun = o.add(0, 24, 0);
        if (t == 0) {
            snd(b, o, "intro_guardian_eclipse_1", 1f, 1f);
            screen(b, 3, .7f, 120, 0x000000);
            // 130 ticks of Darkness, no ambient, particles or icon; finish removes it early for
            // the watchers it still finds.
            for (ServerPlayer p : watchers(b))
                p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 130, 0, false, false, false));
        }
        if (t == 2) v(b, 15, sun, 15, 140, 0, col);
        if (t == 4) v(b, 13, sun, 26, 110, 0, gold);
        if (t == 44) {
            shake(b, .4f, 20);
            v(b, 5, start.add(0, 4, 0), 3, 20, 0, gold);
        }
        if (t == 52) {
            snd(b, start, "intro_guardian_eclipse_2", 1f, 1f);
            v(b, 2, start, 3.4f, 70, 16, gold);
            v(b, 13, start.add(0, 4, 0), 12, 80, 0, gold);
            v(b, 1, start, 16, 24, 1.2f, gold);
            v(b, 5, start.add(0, 3, 0), 6, 100, 0, gold);
            screen(b, 2, 1f, 18, 0xFFF6D8);
            shake(b, 1.5f, 30);
            screen(b, 11, 4f, 12, 0);
        }
        // End-rod particles in a band five blocks wide and six tall, standing at the walk start.
        if (t >= 56 && t < 120 && t % 3 == 0) {
            parts(b, ParticleTypes.END_ROD,
                    at(start, f, (b.rnd().nextDouble() - .5) * 5, b.rnd().nextDouble() * 6, 0),
                    4, .3, .3, .3, .05);
        }
        if (t == 100) {
            v(b, 13, sun, 22, 50, 0, gold);
            screen(b, 2, .3f, 10, gold);
        }
        if (t == 124) {
            roar(b, .9f);
            v(b, 25, o.add(0, .05, 0), 13, 70, DungeonBoss.MOTIF[7], col);
            v(b, 1, o, 20, 26, 1.5f, gold);
            v(b, 13, o.add(0, 6, 0), 14, 50, 0, gold);
            v(b, 5, o.add(0, 3, 0), 8, 140, 0, gold);
            screen(b, 2, .6f, 14, gold);
            shake(b, 1.3f, 28);
        }
    }

    // ---------- 9. Cazador Final ----------

    private static void hunter(DungeonBoss b, int t, Vec3 o, Vec3 f) {
        int col = 0xC8142E, moon = 0xFF8A8A;
        Vec3 start = o.subtract(f.scale(WALK[8])); // where the walk-in begins
        if (t == 0) {
            snd(b, o, "intro_cazador_final_1", 1f, 1f);
            screen(b, 3, .55f, 160, 0x2A0008);
            v(b, 2, o, 3.4f, 160, 60, moon);
            v(b, 36, o, 16, 140, 1, col);
        }
        // Ash and spores drift in a 12-block disc around the mark until tick 150.
        if (t < 150 && t % 6 == 0) {
            parts(b, ParticleTypes.ASH, around(b, o, 12, .5), 10, 3, .6, 3, .01);
            parts(b, ParticleTypes.CRIMSON_SPORE, around(b, o, 12, .8), 6, 3, .6, 3, .01);
        }
        if (t == 30) {
            snd(b, start, "intro_cazador_final_2", 1f, 1f);
            v(b, 1, start, 18, 24, 1.2f, col);
            screen(b, 2, .5f, 10, 0xFF2020);
            shake(b, 1.6f, 30);
            screen(b, 11, 4f, 12, 0);
        }
        if (t >= 30 && t < 90) { // ash streaming forward along the facing
            // Six streams a tick until t 70, then three until the stream stops at 90.
            int n = t < 70 ? 6 : 3;
            for (int i = 0; i < n; i++) {
                Vec3 p = at(start, f, (b.rnd().nextDouble() - .5) * 6,
                        1 + b.rnd().nextDouble() * 4, 0);
                // Count 0 makes vanilla fire one particle along (f.x, 0.05, f.z) at speed 0.9, so
                // the ash flies forward along the facing.
                parts(b, ParticleTypes.ASH, p, 0, f.x, .05, f.z, .9);
            }
            if (t % 3 == 0)
                parts(b, ParticleTypes.CRIMSON_SPORE,
                        at(start, f, (b.rnd().nextDouble() - .5) * 6, 1.5, 0), 0, f.x, .04, f.z, .7);
        }
        // Light shakes at the multiples of 16 from 48 to 128.
        if (t > 40 && t <= 130 && t % 16 == 0) shake(b, .14f, 5);
        if (t == 120) v(b, 2, o, 3.2f, 40, 60, moon);
        // The reveal at 132 comes after the walk window ends at 130, so the boss is already on its
        // mark.
        if (t == 132) {
            roar(b, 1f);
            v(b, 1, o, 18, 26, 1.5f, col);
            v(b, 25, o.add(0, .05, 0), 12, 70, DungeonBoss.MOTIF[8], col);
            v(b, 5, o.add(0, 2, 0), 8, 150, 1, col);
            screen(b, 2, .45f, 12, 0xFFD0D0);
            shake(b, 1.2f, 26);
        }
    }
}
