package com.evbenia.mod.dungeon;

import com.evbenia.mod.boss.DungeonBoss;
import com.evbenia.mod.registry.ModBlocks;
import com.evbenia.mod.registry.ModSounds;
import com.evbenia.mod.util.Fx;
import com.evbenia.mod.util.Snd;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Boss-room atmosphere:
 *
 * 1. The intro lighting: braziers catching one after another, a drone and
 *    a screen shake.
 * 2. The boss fight's pressure cycle, timed by fight ticks. The lit brazier
 *    count follows the boss's HP; a phase change cracks the floor, flashes
 *    the screen and dims the braziers. From phase 2 on there are tremors
 *    and flash-darks, from phase 3 on pillars collapse one by one. The Storm
 *    hall gets lightning strikes, and every hall plays its themed sound on
 *    a rotating beat.
 * 3. The victory: {@link #victory} relights every brazier and lifts the
 *    darkness effect.
 */
public final class DungeonAtmosphere {
    /**
     * Count of braziers and of pillars. collapsedMask keeps one bit per pillar.
     */
    private static final int N = 12;

    private DungeonAtmosphere() {}

    /**
     * Holds one fight's progress. A fresh instance starts with started false and no pillar fallen
     * or falling.
     */
    public static final class State {
        int phase = 0;           // last boss phase number seen
        boolean started;         // first boss-room tick seen
        int collapsedMask;       // which boss-room pillars have fallen
        /**
         * -1 means no pillar is falling. Otherwise this is the index of the falling pillar.
         */
        int collapsing = -1;
        /**
         * Ticks elapsed in the current fall.
         */
        int collapseT;
    }

    /**
     * Brazier order: a deterministic scatter, so the braziers change in
     * different places around the room rather than in one direction.
     */
    private static final int[] OUT_ORDER = {0, 6, 3, 9, 1, 7, 4, 10, 2, 8, 5, 11};
    private static final int[] RANK = new int[N];

    static {
        // RANK is the inverse of OUT_ORDER: RANK[i] is the position of brazier i in that order,
        // e.g. OUT_ORDER[1] = 6 gives RANK[6] = 1.
        for (int k = 0; k < N; k++) RANK[OUT_ORDER[k]] = k;
    }

    // ---- sound lookups (see ModSounds) ----

    private static void snd(ServerLevel dim, double x, double y, double z,
                            String name, float vol, float pitch) {
        // An unregistered sound name is skipped silently.
        var h = ModSounds.get(name);
        if (h != null) dim.playSound(null, x, y, z, h.get(),
                net.minecraft.sounds.SoundSource.AMBIENT, vol, pitch);
    }

    // ---- ceiling geometry ----

    /** Height of the vaulted ceiling at (x,z). */
    private static double ceilingY(DungeonBuilder.Room room, double x, double z) {
        BlockPos c = room.center();
        // Distance is measured from the middle of the center block, hence the 0.5 offsets.
        double d = Math.hypot(x - c.getX() - 0.5, z - c.getZ() - 0.5);
        // The ceiling profile is elliptical, t = sqrt(1 - (d/r)^2), and is clamped to 0 at and
        // beyond the radius.
        double t = Math.sqrt(Math.max(0.0, 1.0 - (d / room.radius())
                * (d / room.radius())));
        // With center y 64 and height 20 the ceiling is at 83.5 over the center and 74.5 at the
        // wall.
        return c.getY() + room.height() - 9 + 9.0 * t - 0.5;
    }

    // ---- brazier lighting ----

    /** Light or douse one brazier; returns whether its state changed. */
    private static boolean setBrazier(ServerLevel dim, BlockPos pos, boolean lit, boolean fx) {
        BlockState st = dim.getBlockState(pos);
        // Non-brazier blocks and braziers already in the wanted state report no change.
        // syncBraziers relies on this to count only real changes.
        if (!st.is(ModBlocks.IRON_BRAZIER.get()) || st.getValue(DungeonDeco.Brazier.LIT) == lit) return false;
        // Flag 3 notifies neighbours and sends the change to clients.
        dim.setBlock(pos, st.setValue(DungeonDeco.Brazier.LIT, lit), 3);
        if (fx) {
            double x = pos.getX() + 0.5, y = pos.getY() + 0.9, z = pos.getZ() + 0.5;
            if (lit) {
                Snd.play(dim, pos, "brazier_lit", 0.8f, 1.0f,
                        net.minecraft.sounds.SoundSource.BLOCKS);
                dim.sendParticles(ParticleTypes.FLAME, x, y, z, 14, 0.2, 0.2, 0.2, 0.04);
            } else {
                Snd.play(dim, pos, "brazier_out", 0.9f, 1.0f,
                        net.minecraft.sounds.SoundSource.BLOCKS);
                dim.sendParticles(ParticleTypes.LARGE_SMOKE, x, y + 0.2, z, 16, 0.2, 0.3, 0.2, 0.03);
            }
        }
        return true;
    }

    private static void syncBraziers(ServerLevel dim, DungeonBuilder.Room room, int target, boolean all) {
        for (int i = 0; i < N; i++) {
            // Worked example: with target 8 the test is RANK[i] >= 4, so braziers 1, 7, 4, 10, 2,
            // 8, 5 and 11 are lit and 0, 6, 3 and 9 are doused.
            boolean want = RANK[i] >= N - target; // the last `target` positions in OUT_ORDER
            // With all false the loop stops after the first brazier that actually changed, so each
            // call moves the room one brazier toward the target. Scanning stops at the lowest
            // index that differs, not in OUT_ORDER order.
            if (setBrazier(dim, DungeonBuilder.brazierPos(room, i), want, true) && !all) return;
        }
    }

    // ================= intro lighting =================

    /**
     * Intro countdown: one brazier catches every 4 ticks (timer 120..76 =
     * indices 0..N-1); a drone and a shake at timer 124; ambient motes
     * while the timer is above 72.
     */
    public static void intro(ServerPlayer p, ServerLevel dim, DungeonTheme th,
                             DungeonBuilder.Room room, int timer) {
        if (timer <= 120 && timer > 72 && timer % 4 == 0) {
            // Timer 120 maps to brazier 0 and timer 76 to brazier 11. Timer 72 is excluded, so
            // exactly 12 braziers catch.
            int i = (120 - timer) / 4;
            if (i >= 0 && i < N) {
                setBrazier(dim, DungeonBuilder.brazierPos(room, i), true, true);
            }
        }
        if (timer == 124) {
            snd(dim, p.getX(), p.getY(), p.getZ(), "dark_drone", 1.0f, 0.6f);
            Fx.screen(p, 0, 0.25f, 40, 0);
        }
        // The intro reuses the fight's ambient at phase 1, with the countdown timer as the tick
        // clock.
        if (timer > 72 && timer % 3 == 0) ambient(p, dim, th, room, 1, timer);
    }

    // ================= victory =================

    /** Boss death: every brazier lit again, darkness lifted. */
    public static void victory(ServerPlayer p, ServerLevel dim, DungeonBuilder.Room room) {
        syncBraziers(dim, room, N, true);
        p.removeEffect(MobEffects.DARKNESS);
    }

    // ================= boss fight cycle =================

    /**
     * Per-tick boss-fight atmosphere. ticks = the fight clock; the lit
     * brazier count follows the boss's HP.
     */
    public static void tickBoss(ServerPlayer p, ServerLevel dim, DungeonTheme th,
                                DungeonBuilder.Room room, State st, DungeonBoss boss, int ticks) {
        // Phase 0 is treated as phase 1. Max health is floored at 1 so the ratio never divides by
        // zero.
        int ph = Math.max(1, boss.phase());
        float hp = Math.max(0f, boss.getHealth() / Math.max(1f, boss.getMaxHealth()));

        // On the first tick the starting phase is recorded without calling onPhase. Otherwise
        // st.phase = 0 would make the opening phase count as a transition.
        if (!st.started) {
            st.started = true;
            st.phase = ph;
            syncBraziers(dim, room, N, true);
        }

        // ---- phase transition ----
        if (ph > st.phase) {
            // Only a rise in phase fires onPhase. A jump from 1 to 3 fires once with ph = 3, and a
            // lower phase number never updates st.phase.
            st.phase = ph;
            onPhase(p, dim, th, room, ph);
        }

        // ---- brazier count tracks boss HP, one brazier per second ----
        if (ticks % 20 == 7) {
            // Lit count is ceil(12 * hp) clamped to 1..12: hp 0.5 gives 6, hp 0.01 gives 1, and
            // even hp 0 keeps one brazier lit until victory relights all twelve.
            syncBraziers(dim, room, Math.max(1, Math.min(N, (int) Math.ceil(N * hp))), false);
        }

        // ---- steady pressure ----
        ambient(p, dim, th, room, ph, ticks);

        // floor rumble: more often in phase 3
        if (ph >= 2 && ticks % (ph >= 3 ? 130 : 210) == 90) {
            // Tremors come every 210 ticks in phase 2 and every 130 in phase 3, both at offset 90.
            tremor(p, dim, th, room, ph);
        }

        // intermittent flash-dark from phase 2 on, more often in phase 3
        if (ph >= 2 && ticks % (ph >= 3 ? 170 : 260) == 60) {
            // Darkness lasts 50 ticks at amplifier 0, with no ambient flag, particles or icon.
            p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 50, 0, false, false, false));
            snd(dim, p.getX(), p.getY(), p.getZ(), "dark_drone", 0.7f, 0.5f);
            Fx.screen(p, 3, 0.35f + 0.1f * ph, 70,
                    ph >= 3 ? 0x601010 : 0x30104A); // pressure tint
        }

        // ph3: pillars collapse one at a time
        if (ph >= 3) {
            // A new collapse starts only when none is running. stepCollapse takes 37 ticks, which
            // is less than the 110-tick slot, so falls never overlap.
            if (st.collapsing < 0 && ticks % 110 == 50) startCollapse(p, dim, th, room, st);
            if (st.collapsing >= 0) stepCollapse(dim, th, room, st);

        }

        // Storm hall: lightning from the ceiling down onto the floor
        if (th == DungeonTheme.STORM && ph >= 2 && ticks % 70 == 20) {
            RandomSource r = dim.random;
            BlockPos c = room.center();
            // The strike distance lies in [6, radius - 4). With radius 20 it lands 6 to 16 blocks
            // from the center.
            double a = r.nextDouble() * Math.PI * 2, d = 6 + r.nextDouble() * (room.radius() - 10);
            double x = c.getX() + .5 + Math.cos(a) * d, z = c.getZ() + .5 + Math.sin(a) * d;
            Fx.vfx(dim, new Vec3(x, ceilingY(room, x, z), z), 8, (float) x, c.getY() + 1,
                    (float) z, th.color);
            snd(dim, x, c.getY() + 4, z, "thunder_crack", 0.6f, 0.9f);
        }

        // rotating ambient beats
        if (ticks % 360 == 100) {   // distant wind
            snd(dim, p.getX(), p.getY(), p.getZ(), "tornado_wind", 0.3f, 0.55f);
        }
        if (ticks % 420 == 250) {   // themed room signature
            snd(dim, p.getX(), p.getY(), p.getZ(), themeSound(th), 0.45f, 0.8f);
        }
    }

    /** Themed hall signature sound. */
    private static String themeSound(DungeonTheme th) {
        // A switch expression over the enum with no default must cover every constant, so a new
        // DungeonTheme will not compile until it gets a sound here.
        return switch (th) {
            case CATACOMBS, BLOOD, HUNTER -> "dark_drone";
            case FORGE -> "fire_whoosh";
            case FROST -> "frost_chime";
            case VOID -> "gravity_pull";
            case FOREST -> "leaf_rustle";
            case STORM -> "thunder_rumble";
            case ECLIPSE -> "holy_swell";
        };
    }

    /**
     * Phase threshold: shake, flash, bursts, rumble, floor cracks and
     * dimmed braziers; intensities climb with `ph`.
     */
    private static void onPhase(ServerPlayer p, ServerLevel dim, DungeonTheme th,
                                DungeonBuilder.Room room, int ph) {
        BlockPos cc = room.center();
        Vec3 c = new Vec3(cc.getX() + .5, cc.getY() + 1.05, cc.getZ() + .5);
        int tint = ph >= 3 ? 0xFF3A1A : 0x8A2CC8;
        Fx.screenNear(dim, c, 64.0, 0, 1.0f, 50, 0);
        Fx.screen(p, 2, 0.45f, 20, tint);
        Fx.screen(p, 3, ph >= 3 ? 0.8f : 0.55f, 160, tint); // held dark tint
        // eight spokes radiating from the room's center
        RandomSource r = dim.random;
        for (int k = 0; k < 8; k++) {
            Fx.vfx(dim, c.x, c.y, c.z, 4, k * 45f + r.nextFloat() * 20f,
                    22 + r.nextInt(6), 60f, th.color);
        }
        // a column above the center
        Fx.vfx(dim, c.x, c.y + 4.0, c.z, 30, 7f, 70f, 0f, tint);
        snd(dim, c.x, c.y, c.z, "crack_rumble", 1.5f, 0.7f);
        snd(dim, c.x, c.y, c.z, "boss_phase", 1f, 0.9f);
        dim.sendParticles(ParticleTypes.LARGE_SMOKE, p.getX(), p.getY() + 1, p.getZ(),
                30, 6, 2, 6, 0.02);
        crackFloor(dim, th, room, ph >= 3 ? 15 : 9);
        // The braziers dim in one step to 8, or 4 from phase 3. HP syncing then moves one brazier
        // per second from there.
        syncBraziers(dim, room, ph >= 3 ? 4 : 8, true);
    }

    /** Queue a radial wave of floor cracks outward from center. */
    private static void crackFloor(ServerLevel dim, DungeonTheme th, DungeonBuilder.Room room, int rad) {
        DungeonPalette pal = DungeonPalette.of(th);
        BlockPos cc = room.center();
        List<int[]> cells = new ArrayList<>();
        for (int x = -rad; x <= rad; x++) for (int z = -rad; z <= rad; z++) {
            int d2 = x * x + z * z;
            if (d2 <= rad * rad) cells.add(new int[]{x, z, d2});
        }
        // Cells are queued nearest-first, so the cracks spread outward from the center.
        cells.sort((c1, c2) -> Integer.compare(c1[2], c2[2])); // wavefront order
        RandomSource r = dim.random;
        for (int[] cell : cells) {
            BlockPos pos = cc.offset(cell[0], 0, cell[1]);
            Block b = dim.getBlockState(pos).getBlock();
            Block to = pal.crackedOf(b);
            // Blocks whose cracked form is the same block are left alone.
            if (to == b) continue;
            // ring blocks always crack, the rest with a 70% chance
            if (b == pal.ring || r.nextInt(100) < 70) {
                DungeonBuilder.queueEdit(dim, pos, b, to.defaultBlockState());
            }
        }
    }

    // ================= tremor =================

    /** Floor rumble: a shake, a low rumble, dust falling from the ceiling
     *  around the player and a cloud of ash. */
    private static void tremor(ServerPlayer p, ServerLevel dim, DungeonTheme th,
                               DungeonBuilder.Room room, int ph) {
        Fx.screen(p, 0, 0.22f + 0.1f * ph, 40, 0);
        snd(dim, p.getX(), p.getY(), p.getZ(), "crack_rumble", 0.8f, 0.6f);
        BlockState dust = DungeonPalette.of(th).wall.defaultBlockState();
        RandomSource r = dim.random;
        // dust falls from the ceiling at scattered points near the player
        for (int i = 0; i < 4; i++) {
            // Dust points scatter around the player with a standard deviation of 6 blocks.
            double x = p.getX() + r.nextGaussian() * 6;
            double z = p.getZ() + r.nextGaussian() * 6;
            // Dust starts 0.6 below the vault at that point, so it spawns inside the room.
            double y = ceilingY(room, x, z) - 0.6;
            dim.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST, dust),
                    x, y, z, 6, 1.5, 0.2, 1.5, 0.0);
        }
        dim.sendParticles(ParticleTypes.ASH, p.getX(), p.getY() + 3, p.getZ(),
                40, 8, 3, 8, 0.0);
    }

    // ================= ph3: pillar collapse =================

    private static void startCollapse(ServerPlayer p, ServerLevel dim, DungeonTheme th,
                                      DungeonBuilder.Room room, State st) {
        // pick an uncollapsed pillar at random
        int free = 0;
        // Only the low N bits of collapsedMask are used, one per pillar.
        for (int i = 0; i < N; i++) if ((st.collapsedMask & (1 << i)) == 0) free++;
        if (free == 0) return;
        int pick = dim.random.nextInt(free), idx = -1;
        for (int i = 0; i < N; i++) {
            // Short-circuit && means pick is decremented only on free pillars. Pick k therefore
            // selects the k-th uncollapsed pillar, chosen uniformly.
            if ((st.collapsedMask & (1 << i)) == 0 && pick-- == 0) { idx = i; break; }
        }
        if (idx < 0) return;
        // The pillar is marked fallen before any edits, so it can never be picked again in this
        // fight. Once all 12 bits are set, startCollapse does nothing.
        st.collapsedMask |= 1 << idx;
        st.collapsing = idx;
        st.collapseT = 0;

        DungeonPalette pal = DungeonPalette.of(th);
        BlockPos base = DungeonBuilder.pillarPos(room, idx);
        // Only the upper shaft cracks, at offsets 13 through height - 6 above the base. For height
        // 24 that is offsets 13..18.
        for (int k = 14; k <= room.height() - 5; k++) {
            DungeonBuilder.queueEdit(dim, base.above(k - 1), pal.pillar,
                    ModBlocks.CRACKED_ANCIENT_BRICK.get().defaultBlockState());
        }
        snd(dim, base.getX() + .5, base.getY() + 6, base.getZ() + .5, "crack_rumble", 1.3f, 0.8f);
        Fx.screen(p, 0, 0.4f, 50, 0);
    }

    private static void stepCollapse(ServerLevel dim, DungeonTheme th,
                                     DungeonBuilder.Room room, State st) {
        final int FALL = 36; // debris fall time in ticks
        DungeonPalette pal = DungeonPalette.of(th);
        BlockPos base = DungeonBuilder.pillarPos(room, st.collapsing);
        double top = room.center().getY() + room.height() - 3;
        double bottom = room.center().getY() + 2;
        // Debris height is interpolated linearly from top to bottom. With center y 64 and height
        // 20 it goes from 81 to 66 and is at 73.5 at tick 18.
        double y = top - (top - bottom) * (st.collapseT / (double) FALL);
        double x = base.getX() + .5, z = base.getZ() + .5;
        dim.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, pal.pillar.defaultBlockState()),
                x, y, z, 14, 0.7, 0.4, 0.7, 0.12);
        if (st.collapseT % 3 == 0) {
            dim.sendParticles(ParticleTypes.SMOKE, x, y, z, 6, 0.6, 0.5, 0.6, 0.02);
        }
        // Impact effects fire exactly once, on the tick the debris reaches the bottom.
        if (st.collapseT == FALL) {
            // impact: floor debris, dust, sound and shock
            BlockState floor = pal.floorA.defaultBlockState();
            dim.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, floor),
                    x, base.getY() + 0.3, z, 60, 1.6, 0.3, 1.6, 0.25);
            dim.sendParticles(ParticleTypes.LARGE_SMOKE, x, base.getY() + 0.5, z, 24, 1.4, 0.4, 1.4, 0.04);
            snd(dim, x, base.getY(), z, "explosion", 0.8f, 0.55f);
            Fx.screenNear(dim, new Vec3(x, base.getY(), z), 40.0, 0, 0.45f, 26, 0);
        }
        // collapseT runs 0..36, 37 steps, before the pillar index is cleared and the next collapse
        // may start.
        if (++st.collapseT > FALL) st.collapsing = -1;
    }

    // ================= ambient motes =================

    /** Steady air + theme motes around the player. */
    private static void ambient(ServerPlayer p, ServerLevel dim, DungeonTheme th,
                                DungeonBuilder.Room room, int ph, int ticks) {
        double px = p.getX(), pz = p.getZ();
        // Floor level is one block above the room center.
        double fy = room.center().getY() + 1.0; // floor level
        // Mist runs on every 8th tick and theme motes on ticks divisible by 4. The phase-2 ash
        // uses ticks % 4 == 2, so the bursts land on alternate even ticks.
        if (ticks % 8 == 0) { // low mist over the floor
            dim.sendParticles(ParticleTypes.CLOUD, px, fy + 0.15, pz,
                    4 + ph, 9, 0.1, 9, 0.002);
        }
        if (ticks % 4 == 0) {
            double py = p.getY() + 1.5;
            // This switch statement has no default, so a theme without a case gets no theme motes.
            switch (th) {
                case CATACOMBS -> {
                    dim.sendParticles(ParticleTypes.SOUL, px, py, pz, 1, 9, 2, 9, 0.01);
                    dim.sendParticles(ParticleTypes.ASH, px, py + 2, pz, 6, 10, 4, 10, 0.0);
                }
                case BLOOD -> {
                    dim.sendParticles(ParticleTypes.CRIMSON_SPORE, px, py, pz, 5, 10, 3, 10, 0.0);
                    dim.sendParticles(ParticleTypes.ASH, px, py + 2, pz, 5, 10, 4, 10, 0.0);
                }
                case HUNTER -> {
                    // blood mist + rare dread tint
                    dim.sendParticles(new DustParticleOptions(
                            new Vector3f(0.62f, 0.04f, 0.09f), 3.2f),
                            px, fy + 0.8, pz, 7, 11, 0.8, 11, 0.0);
                    dim.sendParticles(ParticleTypes.CRIMSON_SPORE, px, py, pz, 6, 10, 3, 10, 0.0);
                    dim.sendParticles(ParticleTypes.ASH, px, py + 2, pz, 6, 10, 4, 10, 0.0);
                    // The dread tint comes every 80 ticks. It can only fire inside this block
                    // because 80 is a multiple of 4.
                    if (ticks % 80 == 0) Fx.screen(p, 3, 0.28f, 100, 0x4A0610);
                }
                case FORGE -> {
                    dim.sendParticles(ParticleTypes.SMALL_FLAME, px, fy + 1, pz, 2, 9, 1.5, 9, 0.03);
                    dim.sendParticles(ParticleTypes.ASH, px, py + 2, pz, 8, 10, 4, 10, 0.0);
                }
                case FROST -> dim.sendParticles(ParticleTypes.SNOWFLAKE, px, py + 3, pz, 10, 10, 4, 10, 0.01);
                case VOID -> {
                    dim.sendParticles(ParticleTypes.END_ROD, px, py + 1, pz, 2, 10, 4, 10, 0.01);
                    dim.sendParticles(ParticleTypes.REVERSE_PORTAL, px, py, pz, 3, 8, 3, 8, 0.02);
                }
                case FOREST -> {
                    dim.sendParticles(ParticleTypes.FALLING_SPORE_BLOSSOM, px, py + 4, pz, 3, 10, 3, 10, 0.0);
                    dim.sendParticles(ParticleTypes.CHERRY_LEAVES, px, py + 4, pz, 2, 10, 3, 10, 0.0);
                }
                case STORM -> {
                    // static sparks in the air under the ash
                    dim.sendParticles(ParticleTypes.ELECTRIC_SPARK, px, py, pz, 2, 9, 3, 9, 0.05);
                    dim.sendParticles(ParticleTypes.ASH, px, py + 2, pz, 4, 10, 4, 10, 0.0);
                }
                case ECLIPSE -> {
                    // glowing motes in the ash
                    dim.sendParticles(ParticleTypes.GLOW, px, py, pz, 2, 10, 3, 10, 0.01);
                    dim.sendParticles(ParticleTypes.ASH, px, py + 2, pz, 4, 10, 4, 10, 0.0);
                }
            }
        }
        if (ph >= 2 && ticks % 4 == 2) { // heavier ash from phase 2 on
            dim.sendParticles(ParticleTypes.ASH, px, p.getY() + 3, pz,
                    ph >= 3 ? 36 : 14, 11, 5, 11, 0.0);
            dim.sendParticles(ParticleTypes.SMOKE, px, fy + 1, pz, 4, 9, 1, 9, 0.01); // crawling floor smoke
        }
        if (ph >= 3 && ticks % 3 == 0) { // phase 3: flames and lava drips
            dim.sendParticles(ParticleTypes.FLAME, px, fy + .5, pz, 4, 10, 2.5, 10, 0.04);
            dim.sendParticles(ParticleTypes.LAVA, px, fy + 3, pz, 1, 9, 3, 9, 0.0);
        }
    }
}
