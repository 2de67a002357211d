/*
 * Client-side impact effects built on Vfx: a spark burst, a cracked ground scar, an expanding
 * dome, a charge-up swirl and lingering area particles. Each class clamps its inputs in the
 * constructor. Where it overrides tick, it spawns world particles before calling super.tick. Where
 * it overrides render or renderDark, it derives its shapes from progress(partial) and draws them
 * through Draw. The shared tooClose check suppresses ticked particles near a first-person camera,
 * but it never suppresses any of the drawn geometry.
 */
package com.evbenia.mod.client.vfx;

import com.evbenia.mod.client.Cinematics;
import com.evbenia.mod.client.render.Draw;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Impact effects: hit sparks, ground scars, shock domes, charge-ins and aftermath
 * moods. Tick-spawned particles are skipped when the spot is within ~2.2 blocks of a
 * first-person camera.
 */
public final class ImpactVfx {
    private ImpactVfx() {
    }

    /** True when the point is within 2.2 blocks of a first-person camera outside cinematics. */
    private static boolean tooClose(double x, double y, double z) {
        Minecraft mc = Minecraft.getInstance();
        // Returns false, allowing particles, during cinematics, in any non-first-person view, or
        // before the main camera is initialized. Only the first-person gameplay camera suppresses
        // them.
        if (Cinematics.active() || mc.gameRenderer == null || !mc.options.getCameraType().isFirstPerson()
                || !mc.gameRenderer.getMainCamera().isInitialized()) {
            return false;
        }
        // Compares squared distances against 2.2 squared (4.84) to avoid a square root.
        return mc.gameRenderer.getMainCamera().getPosition().distanceToSqr(x, y, z) < 2.2 * 2.2;
    }

    /**
     * Hit sparks: a mostly forward cone of spark particles, plus radiating beams and
     * a flash at the point of impact.
     */
    public static final class HitSparks extends Vfx {
        /**
         * scale is clamped to 0.4..3.0 in the constructor. It sets the particle count and speed as
         * well as the beam length, width and blob size.
         */
        private final float scale;
        private final Vec3 dir;
        /**
         * Per-ray jitter: jx is a sideways offset and jy a vertical offset, one of each for every
         * one of the 10 rays.
         */
        private final double[] jx = new double[10];
        private final double[] jy = new double[10];

        public HitSparks(Vec3 pos, float scale, float yaw, int color) {
            super(pos, color, 8);
            this.scale = Math.max(0.4f, Math.min(3.0f, scale));
            this.dir = GlowVfx.fwd(yaw);
            // The seed comes from position and yaw, so the same hit at the same spot and facing
            // yields the same ray pattern on every frame of the effect.
            java.util.Random pr = new java.util.Random((long) (pos.x * 31 + pos.z * 17 + yaw));
            for (int i = 0; i < jx.length; i++) {
                // jx falls in [-0.75, 0.75) and jy in [-0.455, 0.845), so rays lean slightly
                // upward on average.
                jx[i] = (pr.nextDouble() - 0.5) * 1.5;
                jy[i] = (pr.nextDouble() - 0.35) * 1.3;
            }
        }

        @Override
        public void tick(ClientLevel level) {
            // The burst is emitted once. The age == 0 check runs before super.tick. If the camera
            // is too close on that first tick, no sparks are ever spawned.
            if (age == 0 && !tooClose(pos.x, pos.y, pos.z)) {
                RandomSource r = level.random;
                // The count is 14 + 16·scale. Scale 1 gives 30 particles and scale 3 gives 62.
                int n = (int) (14 + 16 * scale);
                for (int i = 0; i < n; i++) {
                    double sp = (0.18 + r.nextDouble() * 0.5) * (0.7 + 0.5 * scale);
                    double vx, vy, vz;
                    // Indices divisible by 5 scatter in a random horizontal direction at 60%
                    // speed. The rest follow dir with Gaussian spread and a small upward bias.
                    if (i % 5 != 0) { // mostly a forward cone; every 5th a full burst
                        vx = dir.x * sp + r.nextGaussian() * 0.08;
                        vy = r.nextDouble() * 0.16 + r.nextGaussian() * 0.05;
                        vz = dir.z * sp + r.nextGaussian() * 0.08;
                    } else {
                        double a = r.nextDouble() * Math.PI * 2;
                        vx = Math.cos(a) * sp * 0.6;
                        vy = r.nextDouble() * 0.3;
                        vz = Math.sin(a) * sp * 0.6;
                    }
                    // The type is chosen by i % 4 independently of the i % 5 direction choice, so
                    // every particle type appears in both the cone and the burst.
                    switch (i % 4) { // the whole sparkle family, each 1-in-4
                        case 0 -> level.addParticle(ParticleTypes.CRIT, pos.x, pos.y, pos.z, vx, vy, vz);
                        case 1 -> level.addParticle(ParticleTypes.ENCHANTED_HIT, pos.x, pos.y, pos.z, vx, vy, vz);
                        case 2 -> level.addParticle(ParticleTypes.ELECTRIC_SPARK, pos.x, pos.y, pos.z,
                                vx * 0.8, vy, vz * 0.8);
                        default -> style.spark(level, color, pos.x, pos.y, pos.z, vx, vy, vz);
                    }
                }
            }
            super.tick(level);
        }

        @Override
        public void render(Draw draw) {
            float p = progress(draw.partial);
            // Rendering stops entirely once fade drops to 0 or below.
            float fade = fade(p, 0.15f);
            if (fade <= 0f) {
                return;
            }
            float e = easeOut(p);
            // This is dir turned 90° in the horizontal plane, used to fan the rays sideways.
            Vec3 side = new Vec3(-dir.z, 0.0, dir.x);
            for (int i = 0; i < jx.length; i++) {
                Vec3 d = dir.add(side.scale(jx[i])).add(0.0, jy[i], 0.0).normalize();
                // (i·37) % 10 gives each ray a fixed length factor between 0.6 and 0.96. For i = 1
                // it gives 7, so the factor is 0.88. All rays grow from 0.8·scale toward 4·scale
                // as e rises.
                double len = scale * (0.8 + 3.2 * e) * (0.6 + 0.4 * ((i * 37) % 10) / 10.0);
                // Beams start 12% of the way out, leaving a gap at the core where the flash blobs
                // sit.
                Vec3 a = pos.add(d.scale(len * 0.12));
                // The coloured beam thins to zero width as p reaches 1. A thinner white core beam
                // covering 60% of the length keeps a constant width.
                draw.beam(a, pos.add(d.scale(len)), 0.12f * scale * (1f - p),
                        0f, color, Draw.a(0.9f * fade), 0);
                draw.beam(a, pos.add(d.scale(len * 0.6)), 0.04f * scale, 0f,
                        0xFFFFFF, Draw.a(fade), 0);
            }
            // The coloured flash shrinks to 40% of its size over the effect, while the white core
            // shrinks all the way to zero.
            draw.blob(pos, scale * 0.85f * (1f - p * 0.6f), color, Draw.a(0.85f * fade), 10);
            draw.blob(pos, scale * 0.45f * (1f - p), 0xFFFFFF, Draw.a(fade), 8);
        }
    }

    /**
     * Ground scar: a dark disc, glowing jagged cracks radiating from the centre, a
     * travelling shock ring and block debris with sparks.
     */
    public static final class GroundScar extends Vfx {
        private final float radius;
        /**
         * Each crack is 6 points, from the centre (0,0) outward, relative to pos in the x–z plane.
         */
        private final double[][][] cracks; // per crack: jagged [x,z] offsets from the centre outward

        public GroundScar(Vec3 pos, float radius, int life, int color) {
            // Life is at least 20 ticks and radius at least 1.2 blocks.
            super(pos, color, Math.max(20, life));
            this.radius = Math.max(1.2f, radius);
            // The seed uses only x and z, so scars at the same column get identical crack
            // patterns.
            java.util.Random pr = new java.util.Random((long) (pos.x * 73 + pos.z * 29));
            int n = 9;
            cracks = new double[n][][];
            for (int i = 0; i < n; i++) {
                // Nine cracks are spread evenly around the circle. Each start angle is pushed
                // forward by up to 70% of its 40° slot, so neighbouring cracks never swap order.
                double a = (i + pr.nextDouble() * 0.7) * Math.PI * 2 / n;
                // Crack length is 55% to 100% of the radius, split into 5 equal steps.
                double len = this.radius * (0.55 + pr.nextDouble() * 0.45);
                int segs = 5;
                double[][] pts = new double[segs + 1][2];
                double x = 0, z = 0, ang = a;
                for (int s = 0; s <= segs; s++) {
                    pts[s][0] = x;
                    pts[s][1] = z;
                    // The heading wobbles by up to ±0.35 rad per step. The point is recorded
                    // before stepping, so pts[0] is always the centre.
                    ang += (pr.nextDouble() - 0.5) * 0.7;
                    x += Math.cos(ang) * len / segs;
                    z += Math.sin(ang) * len / segs;
                }
                cracks[i] = pts;
            }
        }

        @Override
        public void tick(ClientLevel level) {
            if (age == 0 && !tooClose(pos.x, pos.y, pos.z)) {
                // The block 0.4 below the impact point supplies the debris texture. Over air, only
                // sparks are emitted.
                BlockPos bp = BlockPos.containing(pos.x, pos.y - 0.4, pos.z);
                BlockState state = level.getBlockState(bp);
                RandomSource r = level.random;
                // The count is 10 + 3·radius, capped at 40. Radius 4 gives 22 and radius 10
                // reaches the cap.
                int n = (int) Math.min(40, 10 + radius * 3);
                for (int i = 0; i < n; i++) {
                    double a = r.nextDouble() * Math.PI * 2;
                    double rr = r.nextDouble() * radius * 0.8;
                    double vx = Math.cos(a) * (0.05 + r.nextDouble() * 0.2);
                    double vz = Math.sin(a) * (0.05 + r.nextDouble() * 0.2);
                    if (!state.isAir()) {
                        level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, state),
                                pos.x + Math.cos(a) * rr, pos.y + 0.1, pos.z + Math.sin(a) * rr,
                                vx, 0.15 + r.nextDouble() * 0.3, vz);
                    }
                    // Every third particle also emits a spark at half the debris's horizontal
                    // speed.
                    if (i % 3 == 0) {
                        style.spark(level, color, pos.x + Math.cos(a) * rr, pos.y + 0.1,
                                pos.z + Math.sin(a) * rr, vx * 0.5, 0.1 + r.nextDouble() * 0.2,
                                vz * 0.5);
                    }
                }
            }
            super.tick(level);
        }

        @Override
        public void renderDark(Draw draw) {
            float p = progress(draw.partial);
            // The dark disc is held to at most 55% of the fade value.
            float fade = fade(p, 0.35f) * 0.55f;
            if (fade <= 0f) {
                return;
            }
            // The disc reaches full size when p is 1/6 and then stays at 85% of the radius.
            float grow = easeOut(Math.min(1f, p * 6f));
            draw.disc(pos.x, pos.y + 0.03, pos.z, radius * 0.85 * grow, 0, Draw.a(fade),
                    0, 28);
        }

        @Override
        public void render(Draw draw) {
            float p = progress(draw.partial);
            // The crack glow reaches zero once p passes about 0.455. After that only the shock
            // ring can still draw, and it has already finished by then.
            float hot = Math.max(0f, 1f - p * 2.2f);
            double y = pos.y + 0.05;
            // The ring covers the full radius by p = 0.2, fading as it spreads. Its band is 0.35
            // blocks wide.
            float ring = Math.min(1f, p * 5f); // a shock ring rolls out and dies
            if (ring < 1f) {
                double wr = radius * easeOut(ring);
                draw.ring(pos.x, y + 0.02, pos.z, Math.max(0.0, wr - 0.35), wr, color, 0,
                        Draw.a(0.8f * (1f - ring)), 40);
            }
            if (hot <= 0f) {
                return;
            }
            // Cracks extend to full length by p = 0.125.
            float grow = easeOut(Math.min(1f, p * 8f));
            for (double[][] crack : cracks) {
                for (int s = 0; s < crack.length - 1; s++) {
                    // Width tapers along the crack from 0.28 at the first segment to (1 −
                    // 4/6)·0.28 ≈ 0.093 at the last. crack.length is 6.
                    float wf = (1f - (float) s / crack.length) * 0.28f;
                    int c0 = Draw.a(0.9f * hot), c1 = Draw.a(0.9f * hot * 0.6f);
                    ClassVfx.flat(draw, pos.x + crack[s][0] * grow, pos.z + crack[s][1] * grow,
                            pos.x + crack[s + 1][0] * grow, pos.z + crack[s + 1][1] * grow,
                            y, wf, color, c0, c1);
                    // A narrower white core, lifted 0.01 above the coloured crack, is drawn over
                    // it.
                    ClassVfx.flat(draw, pos.x + crack[s][0] * grow, pos.z + crack[s][1] * grow,
                            pos.x + crack[s + 1][0] * grow, pos.z + crack[s + 1][1] * grow,
                            y + 0.01, wf * 0.35f, 0xFFFFFF, Draw.a(0.7f * hot),
                            Draw.a(0.4f * hot));
                }
            }
            draw.disc(pos.x, y, pos.z, radius * 0.35 * grow, color, Draw.a(0.45f * hot),
                    0, 20); // ember core
        }
    }

    /**
     * Shock dome: an expanding sphere with a faint white inner shell and a white
     * ground ring, fading as it grows.
     */
    public static final class ShockDome extends Vfx {
        private final float maxR;

        public ShockDome(Vec3 pos, float maxR, int life, int color) {
            // Life is at least 6 ticks and the maximum radius at least 2 blocks.
            super(pos, color, Math.max(6, life));
            this.maxR = Math.max(2.0f, maxR);
        }

        @Override
        public void render(Draw draw) {
            float p = progress(draw.partial);
            float e = easeOut(p);
            // Fade falls off quadratically: p = 0.5 gives 0.25. Nothing is drawn once p is past
            // 0.9.
            float fade = (1f - p) * (1f - p);
            if (fade <= 0.01f) {
                return;
            }
            Vec3 c = pos.add(0.0, 0.6, 0.0); // centred a little above the ground
            draw.sphere(c, maxR * e, color, Draw.a(0.24f * fade), 10, 20);
            // The inner white shell uses 93% of the outer radius and fainter alpha, giving a
            // two-layer look.
            draw.sphere(c, maxR * e * 0.93, 0xFFFFFF, Draw.a(0.1f * fade), 8, 16);
            double r = maxR * e;
            // The ground ring shares the dome's radius and is 0.9 blocks wide, clamped at the
            // centre while the radius is still below 0.9.
            draw.ring(pos.x, pos.y + 0.1, pos.z, Math.max(0.0, r - 0.9), r, 0xFFFFFF, 0,
                    Draw.a(0.75f * fade), 48);
        }
    }

    /**
     * Charge-in: sparks curving inward to a core, converging ground rings, a rising
     * column and a growing core bloom.
     */
    public static final class ChargeIn extends Vfx {
        private final float radius;
        private final float height;

        public ChargeIn(Vec3 pos, float radius, int life, float height, int color) {
            // Life is at least 10 ticks, radius at least 2 and column height at least 1.
            super(pos, color, Math.max(10, life));
            this.radius = Math.max(2.0f, radius);
            this.height = Math.max(1.0f, height);
        }

        @Override
        public void tick(ClientLevel level) {
            // Spawning uses progress without a partial tick, since it runs once per game tick.
            float p = progress(0f);
            RandomSource r = level.random;
            // The count is 3 at the start and rises to 12 as p approaches 1. The int cast floors
            // the 9·p part.
            int n = 3 + (int) (9 * p); // builds as it charges
            Vec3 core = pos.add(0.0, 1.1, 0.0); // the gather point
            for (int i = 0; i < n; i++) {
                double a = r.nextDouble() * Math.PI * 2;
                // Elevation runs from -0.42 to 0.98 rad, so most sparks spawn above the core.
                // Vertical reach is also squashed to 80%.
                double elev = (r.nextDouble() - 0.3) * 1.4;
                // Spawn distance is 55% to 100% of the radius, shrinking to 65% of that by the
                // end, so the cloud tightens as it charges.
                double rr = radius * (0.55 + 0.45 * r.nextDouble()) * (1.0 - 0.35 * p);
                double px = core.x + Math.cos(a) * Math.cos(elev) * rr;
                double py = core.y + Math.sin(elev) * rr * 0.8;
                double pz = core.z + Math.sin(a) * Math.cos(elev) * rr;
                if (tooClose(px, py, pz)) {
                    continue;
                }
                double toward = 0.085 + 0.05 * p; // faster as it tightens
                // Each velocity pulls the spark toward the core by a fraction of its offset. A
                // tangential term along (-sin a, cos a) makes the sparks swirl as they converge.
                double vx = (core.x - px) * toward + -Math.sin(a) * 0.05;
                double vy = (core.y - py) * toward;
                double vz = (core.z - pz) * toward + Math.cos(a) * 0.05;
                style.spark(level, color, px, py, pz, vx, vy, vz);
            }
            super.tick(level);
        }

        @Override
        public void render(Draw draw) {
            float p = progress(draw.partial);
            // Fades in over the first sixth of the effect.
            float fadeIn = Math.min(1f, p * 6f);
            // This multiplies the fade-in by the shared fade-out with its 0.92 parameter.
            float fade = fadeIn * fade(p, 0.92f);
            if (fade <= 0f) {
                return;
            }
            for (int k = 0; k < 3; k++) { // converging rings, outer → inner
                // Each ring's phase f wraps from 0 to 1 about 2.4 times over the life. The three
                // rings are offset by a third of a cycle. For example, at p = 0.25 and k = 0, f =
                // 0.6, giving a radius of 0.4·radius + 0.4.
                float f = (p * 2.4f + k / 3f) % 1f;
                // As f goes from 0 to 1, the ring shrinks from radius + 0.4 to 0.4 while its alpha
                // rises with f, so rings brighten as they close in.
                double wr = radius * (1f - f) + 0.4;
                draw.ring(pos.x, pos.y + 0.08, pos.z, Math.max(0.0, wr - 0.22), wr, color, 0,
                        Draw.a(0.5f * fade * f), 40);
            }
            float rise = p * p; // the column climbs as it builds
            // Height grows from 40% to 130% of the height value as rise goes from 0 to 1. The last
            // argument advances with age.
            draw.tube(pos.x, pos.y, pos.z, 0.9 - 0.45 * p, 0.12, height * (0.4 + 0.9 * rise),
                    color, Draw.a(0.28f * fade * (0.3f + 0.7f * p)), 0, 14,
                    draw.partial * 0.2 + age * 0.2);
            // This core offset must match the gather point used in tick, or the sparks would
            // converge away from the bloom.
            Vec3 core = pos.add(0.0, 1.1, 0.0);
            draw.blob(core, 0.35f + 1.4f * rise, color, Draw.a(0.55f * fade), 12);
            // The white inner bloom is scaled by p as well, so it is invisible at the start and
            // brightest at the end.
            draw.blob(core, 0.18f + 0.55f * rise, 0xFFFFFF, Draw.a(0.8f * fade * p), 10);
        }
    }

    /**
     * Aftermath mood: lingering particles scattered over the area, thinning out over
     * the effect's life. The mode picks the look (1 smoke, 2 frost, 3 nature, 4 glow,
     * anything else fire).
     */
    public static final class Aftermath extends Vfx {
        private final float radius;
        private final int mode;

        public Aftermath(Vec3 pos, float radius, int life, int mode, int color) {
            // Life is at least 10 ticks and radius at least 1.5 blocks. mode is stored unchecked,
            // and any value other than 1 to 4 falls through to fire.
            super(pos, color, Math.max(10, life));
            this.radius = Math.max(1.5f, radius);
            this.mode = mode;
        }

        @Override
        public void tick(ClientLevel level) {
            float p = progress(0f);
            RandomSource r = level.random;
            // The count thins with progress but is never below 1. Radius 5 gives 3 per tick at the
            // start (3.5 floored), and 1 per tick by the end.
            int n = (int) Math.max(1, radius * 0.7 * (1f - p)); // the mood fades out
            for (int i = 0; i < n; i++) {
                double a = r.nextDouble() * Math.PI * 2;
                // Taking the square root of the uniform draw spreads points evenly over the disc's
                // area instead of clustering them at the centre.
                double rr = Math.sqrt(r.nextDouble()) * radius;
                double x = pos.x + Math.cos(a) * rr;
                double z = pos.z + Math.sin(a) * rr;
                // Particles spawn 0.1 to 0.6 blocks above pos.y. Each mode then adds its own extra
                // height.
                double y = pos.y + 0.1 + r.nextDouble() * 0.5;
                if (tooClose(x, y, z)) {
                    continue;
                }
                switch (mode) {
                    case 1 -> { // smoke + the odd ash
                        // Every third particle is cosy campfire smoke and the rest are large
                        // smoke. Ash is added on every fourth.
                        level.addParticle(i % 3 == 0 ? ParticleTypes.CAMPFIRE_COSY_SMOKE
                                : ParticleTypes.LARGE_SMOKE, x, y, z, 0, 0.04 + r.nextDouble() * 0.05, 0);
                        if (i % 4 == 0) {
                            level.addParticle(ParticleTypes.ASH, x, y + 0.5, z, 0, 0, 0);
                        }
                    }
                    case 2 -> { // frost: drifting snow + mist + a cold glint
                        level.addParticle(i % 2 == 0 ? ParticleTypes.SNOWFLAKE : ParticleTypes.CLOUD,
                                x, y + 0.6, z, 0, -0.01, 0);
                        if (i % 5 == 0) {
                            level.addParticle(ParticleTypes.END_ROD, x, y + 0.4, z, 0, 0.01, 0);
                        }
                    }
                    case 3 -> { // nature: blossoms drifting down + green wisps
                        // Leaves and villager sparkles spawn a block higher and drift down slowly.
                        level.addParticle(i % 2 == 0 ? ParticleTypes.CHERRY_LEAVES : ParticleTypes.HAPPY_VILLAGER,
                                x, y + 1.0, z, 0, -0.02, 0);
                        if (i % 4 == 0) {
                            level.addParticle(ParticleTypes.SPORE_BLOSSOM_AIR, x, y + 0.6, z, 0, -0.005, 0);
                        }
                    }
                    case 4 -> { // glowing motes rising + sparks
                        level.addParticle(i % 2 == 0 ? ParticleTypes.END_ROD : ParticleTypes.GLOW,
                                x, y + 0.8, z, 0, 0.015, 0);
                        if (i % 5 == 0) {
                            style.spark(level, color, x, y + 0.5, z, 0, 0.02, 0);
                        }
                    }
                    default -> { // fire: lava pops, flames and smoke
                        // Every third particle is lava and the rest are small flames. Every other
                        // one adds smoke 0.3 above.
                        level.addParticle(i % 3 == 0 ? ParticleTypes.LAVA : ParticleTypes.SMALL_FLAME,
                                x, y, z, 0, 0.03 + r.nextDouble() * 0.05, 0);
                        if (i % 2 == 0) {
                            level.addParticle(ParticleTypes.SMOKE, x, y + 0.3, z, 0, 0.05, 0);
                        }
                    }
                }
            }
            super.tick(level);
        }
    }
}
