/*
 * Builds ground-destruction effects that pull real block states from the terrain and fling them as
 * spinning debris, which falls under gravity and bursts into block particles when it lands. Each
 * debris piece is a Chunk. makeChunk samples the ground, tickChunks moves the pieces and
 * renderChunks draws them with the game's block renderer. GroundBurst and CrackLine build their
 * debris on their first tick, because sampling needs a ClientLevel. They then step the debris
 * before super.tick raises age, and draw the same list from renderBlocks. Spikes draws only
 * generated ice geometry and ground particles.
 */
package com.evbenia.mod.client.vfx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.evbenia.mod.client.render.Draw;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Terrain-destruction visuals.
 *
 * <p>Draws real <em>block models</em> sampled from the ground as airborne
 * debris that flies up, tumbles and shatters on landing, plus crack lines
 * and spikes drawn on the ground.
 */
public final class TerrainVfx {

    private TerrainVfx() { }

    /** One piece of airborne terrain debris: a real block mesh with physics. */
    static final class Chunk {
        /**
         * Sampled ground state, used both for the drawn block model and for the trail and shatter
         * particles.
         */
        BlockState state;
        /**
         * World position of the piece's centre; it starts 0.1 above groundY.
         */
        double x, y, z;
        /**
         * Velocity in blocks per tick, set by the owning effect after makeChunk returns.
         */
        double vx, vy, vz;
        float rx, ry, rz;       // current rotation (degrees)
        float srx, sry, srz;    // spin per tick
        /**
         * Set by the owning effect and left at zero by makeChunk; half of it is the drop below the
         * centre used for the landing test.
         */
        float scale;
        int delay;              // ticks before this chunk releases (ripple out)
        /**
         * Packed light value read once at sampling time and reused for every frame.
         */
        int light;
        /**
         * Top face of the sampled block, the height at which the piece counts as landed.
         */
        double groundY;
        /**
         * Once set, the piece is never moved, drawn or trailed again.
         */
        boolean landed;
    }

    /** Sample the real ground block under a point, or {@code null} if air/odd. */
    static Chunk makeChunk(ClientLevel level, double x, double y, double z, Random r) {
        // Scans from three blocks above down to five below the floored y, so the highest suitable
        // block in that nine-block window wins; y = 64.7 checks 67 down to 59.
        for (int dy = 3; dy >= -5; dy--) {
            BlockPos bp = BlockPos.containing(x, Math.floor(y) + dy, z);
            BlockState st = level.getBlockState(bp);
            // Keeps only MODEL render shapes, because the piece is later drawn through the block
            // model renderer.
            if (st.isAir() || st.getRenderShape() != RenderShape.MODEL) continue;
            // Passes over blocks with no collision shape so that the debris comes from solid
            // ground.
            if (st.getCollisionShape(level, bp).isEmpty()) continue;
            Chunk c = new Chunk();
            c.state = st;
            c.groundY = bp.getY() + 1.0;
            c.x = x;
            c.y = c.groundY + 0.1;   // born near the ground: the block is about
            c.z = z;                 // to be "plucked up"
            // Light comes from the space above the block rather than from inside it, so the debris
            // is lit like the exposed surface.
            c.light = LevelRenderer.getLightColor(level, bp.above());
            c.rx = r.nextFloat() * 360f; c.ry = r.nextFloat() * 360f; c.rz = r.nextFloat() * 360f;
            // Each spin rate is uniform in [-11, 11) degrees per tick.
            c.srx = (r.nextFloat() - 0.5f) * 22f;
            c.sry = (r.nextFloat() - 0.5f) * 22f;
            c.srz = (r.nextFloat() - 0.5f) * 22f;
            return c;
        }
        // Returned when all nine positions are rejected; callers skip it, so an effect can end up
        // with fewer pieces than it asked for.
        return null;
    }

    /** Step debris physics; chunks shatter into particles on landing. */
    static void tickChunks(ClientLevel level, List<Chunk> chunks, int age, RandomSource rnd) {
        for (Chunk c : chunks) {
            // A piece waiting out its delay stays frozen at its birth point, and a landed piece
            // stays inert.
            if (c.landed || age < c.delay) continue;
            // With 0.05 gravity, a piece launched at vy 0.5 rises for 10 ticks before it falls.
            c.vy -= 0.05;                  // gravity
            c.vx *= 0.99; c.vz *= 0.99;    // light air drag
            // Velocity is updated before position, so the first step already includes one tick of
            // gravity.
            c.y += c.vy; c.x += c.vx; c.z += c.vz;
            c.rx += c.srx; c.ry += c.sry; c.rz += c.srz;
            // Landing needs downward motion as well as the lower half-extent reaching groundY; a
            // piece of scale 0.4 lands once its centre is within 0.2 of the surface.
            if (c.vy < 0 && c.y - c.scale * 0.5 <= c.groundY) {
                c.landed = true;
                // Four block particles burst from the ground point where the piece landed.
                for (int i = 0; i < 4; i++) {
                    level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, c.state),
                            c.x, c.groundY + 0.1, c.z,
                            (rnd.nextDouble() - 0.5) * 0.3, 0.1 + rnd.nextDouble() * 0.2,
                            (rnd.nextDouble() - 0.5) * 0.3);
                }
            } else if (age % 2 == 0) {
                level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, c.state),
                        c.x, c.y, c.z, 0, 0, 0);
            }
        }
    }

    /** Render in-flight chunks as real block models. */
    static void renderChunks(List<Chunk> chunks, int age, PoseStack ps,
                             MultiBufferSource buffers, Vec3 cam, float partial) {
        for (Chunk c : chunks) {
            // Same gate as tickChunks, so only the pieces being simulated are drawn.
            if (c.landed || age < c.delay) continue;
            ps.pushPose();
            // Position is extrapolated by velocity times the partial tick, and the result is made
            // camera-relative.
            ps.translate(c.x + c.vx * partial - cam.x,
                         c.y + c.vy * partial - cam.y,
                         c.z + c.vz * partial - cam.z);
            // The transforms apply to the mesh in reverse order: centre it, rotate it, scale it,
            // then place it. Rotation therefore happens about the block's middle.
            ps.scale(c.scale, c.scale, c.scale);
            // Angles are extrapolated with the spin rate in the same way as the position.
            ps.mulPose(Axis.XP.rotationDegrees(c.rx + c.srx * partial));
            ps.mulPose(Axis.YP.rotationDegrees(c.ry + c.sry * partial));
            ps.mulPose(Axis.ZP.rotationDegrees(c.rz + c.srz * partial));
            ps.translate(-0.5, -0.5, -0.5);   // centre the unit block mesh on the origin
            Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
                    c.state, ps, buffers, c.light, OverlayTexture.NO_OVERLAY);
            // Popping after each piece keeps the transforms from stacking from one piece to the
            // next.
            ps.popPose();
        }
    }

    /**
     * True when every piece has landed or is empty, and always true from age 60 on whatever the
     * pieces are doing.
     */
    static boolean allLanded(List<Chunk> chunks, int age) {
        for (Chunk c : chunks) if (!c.landed && age < 60) return false;
        return true;
    }

    /** Radial upheaval: ground heaved outward then rained back. */
    public static final class GroundBurst extends Vfx {
        private final float radius;
        private final List<Chunk> chunks = new ArrayList<>();
        private boolean built = false;
        private final int count;
        private final float speed;

        public GroundBurst(Vec3 pos, float radius, int count, float speed, int color) {
            super(pos, color, 48);
            // A floor of 1 also keeps the dist / radius ratios in build finite.
            this.radius = Math.max(1f, radius);
            // Only the upper bound is clamped; zero or a negative count gives no pieces.
            this.count = Math.min(count, 140);
            this.speed = Math.max(0.15f, speed);
        }

        private void build(ClientLevel level) {
            Random r = new Random();
            for (int i = 0; i < count; i++) {
                double ang = r.nextDouble() * Math.PI * 2;
                // sqrt spreads the chunks evenly over the disc's area.
                double dist = Math.sqrt(r.nextDouble()) * radius;
                Chunk c = makeChunk(level, pos.x + Math.cos(ang) * dist, pos.y,
                        pos.z + Math.sin(ang) * dist, r);
                if (c == null) continue;
                // near is 1 at the centre and falls to 0 at the rim.
                double near = 1.0 - dist / radius;          // inner slabs are bigger
                // Central pieces get a scale of 0.57 to 0.95, and pieces at the rim get 0.22 to
                // 0.60.
                c.scale = (float) (0.22 + r.nextDouble() * 0.38 + near * 0.35);
                // With speed 0.5, a central piece launches at 0.36 to 0.94 upward, and the
                // multiplier drops from 1.3 at the centre to 0.7 at the rim.
                c.vy = speed * (0.55 + r.nextDouble() * 0.9) * (0.7 + 0.6 * near);
                // Horizontal drift points outward along the sample's own angle.
                c.vx = Math.cos(ang) * (0.02 + r.nextDouble() * 0.07);
                c.vz = Math.sin(ang) * (0.02 + r.nextDouble() * 0.07);
                // Delay runs from 0 at the centre to at most 4 near the rim, since dist/radius
                // never reaches 1.
                c.delay = (int) ((dist / radius) * 5);      // outward wave
                chunks.add(c);
            }
            built = true;
        }

        @Override
        public void tick(ClientLevel level) {
            // Building happens at age 0, so pieces with delay 0 start moving in this same tick.
            if (!built) { build(level); RandomSource rnd = level.random;
                // dust billows out across the disc
                for (int i = 0; i < 40; i++) {
                    double ang = rnd.nextDouble() * Math.PI * 2;
                    double dist = rnd.nextDouble() * radius;
                    level.addParticle(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                            pos.x + Math.cos(ang) * dist, pos.y + 0.2,
                            pos.z + Math.sin(ang) * dist,
                            Math.cos(ang) * 0.05, 0.1 + rnd.nextDouble() * 0.15,
                            Math.sin(ang) * 0.05);
                } }
            RandomSource rnd = level.random;
            // Sparks appear only during the first 8 ticks.
            if (age < 8) for (int i = 0; i < 6; i++) { // detonation sparks
                double ang = rnd.nextDouble() * Math.PI * 2;
                double dist = rnd.nextDouble() * radius;
                style.spark(level, color, pos.x + Math.cos(ang) * dist, pos.y + 0.3,
                        pos.z + Math.sin(ang) * dist, 0, 0.2 + rnd.nextDouble() * 0.3, 0);
            }
            // Runs before super.tick, so the delays are compared with the age from before the
            // increment.
            tickChunks(level, chunks, age, rnd);
            super.tick(level);
        }

        @Override
        public void render(Draw d) {
            float t = progress(d.partial);
            float a = fade(t, 0.3f);
            // The disc grows to the full radius over the first 8 ticks on an ease-out curve.
            double r = radius * easeOut(Math.min(1f, (age + d.partial) / 8f));
            d.disc(pos.x, pos.y + 0.1, pos.z, r, color,
                    Draw.a(0.35f * a), Draw.a(0.05f * a), 32);
        }

        @Override
        public void renderBlocks(PoseStack ps, MultiBufferSource buffers, Vec3 cam, float partial) {
            renderChunks(chunks, age, ps, buffers, cam, partial);
        }

        @Override public boolean done() {
            // The life is 48, below the age-60 override in allLanded, so an early finish means
            // every piece really landed. An empty list, for example over open air, ends the effect
            // at age 13.
            return age >= life || (built && age > 12 && allLanded(chunks, age));
        }
    }

    /** Long branching fissure with tumbling rock chunks. */
    public static final class CrackLine extends Vfx {
        /**
         * Main fissure polyline of n + 1 points at a fixed height of pos.y.
         */
        private final List<Vec3> pts = new ArrayList<>();
        /**
         * Each fork holds three points: start, a jittered middle and the end.
         */
        private final List<Vec3[]> branches = new ArrayList<>();
        private final List<Chunk> chunks = new ArrayList<>();
        private boolean built = false;
        private final float length;

        public CrackLine(Vec3 pos, float yaw, float length, int life, int color) {
            // The lifetime is raised to at least 10 ticks.
            super(pos, color, Math.max(10, life));
            this.length = Math.max(2f, length);
            // Random walk along the facing direction: a jagged crack.
            Random r = new Random();
            // f gives the step direction along the crack and side gives the lateral offset; only
            // their x and z are used.
            Vec3 f = GlowVfx.fwd(yaw);
            Vec3 side = GlowVfx.right(yaw);
            // About one segment per 1.1 blocks, with at least 3; a length of 11 gives 10 segments.
            int n = Math.max(3, (int) (length / 1.1));
            double lateral = 0;
            for (int i = 0; i <= n; i++) {
                // Each step shifts the offset by up to ±0.35, clamped to ±0.9, which makes the
                // line jagged but keeps it near the axis.
                lateral += (r.nextDouble() - 0.5) * 0.7;
                lateral = Math.max(-0.9, Math.min(0.9, lateral));
                double dist = (double) i / n * length;
                pts.add(new Vec3(pos.x + f.x * dist + side.x * lateral,
                        pos.y, pos.z + f.z * dist + side.z * lateral));
            }
            // Side forks off random interior points.
            for (int b = 0; b < 3 + (int) (length / 6); b++) {
                // Picks an interior point, never the first or last. With 11 points the index is 1
                // to 9.
                int idx = 1 + r.nextInt(Math.max(1, pts.size() - 2));
                Vec3 s = pts.get(idx);
                // The fork angle is 30 to 69 degrees to either side of yaw.
                double ang = Math.toRadians(yaw + (r.nextBoolean() ? 1 : -1)
                        * (30 + r.nextInt(40)));
                Vec3 dir = new Vec3(-Math.sin(ang), 0, Math.cos(ang));
                // The fork is 1 to 3 blocks long, and its middle point is jittered to bend it.
                double bl = 1.0 + r.nextDouble() * 2.0;
                branches.add(new Vec3[]{s, s.add(dir.scale(bl * 0.5))
                        .add(r.nextGaussian() * 0.2, 0, r.nextGaussian() * 0.2),
                        s.add(dir.scale(bl))});
            }
        }

        private void build(ClientLevel level) {
            Random r = new Random();
            // About 3.5 pieces per block of crack, capped at 80; a length of 10 asks for 35.
            int count = Math.min(80, (int) (length * 3.5));
            for (int i = 0; i < count; i++) {
                // f sets both the point along the crack and the delay, so pieces near the start
                // erupt first.
                double f = r.nextDouble();                          // growth order
                int idx = Math.min(pts.size() - 1, (int) (f * (pts.size() - 1)));
                Vec3 p = pts.get(idx);
                // Each sample is jittered up to ±0.8 on x and z around its crack point.
                Chunk c = makeChunk(level, p.x + (r.nextDouble() - 0.5) * 1.6, p.y,
                        p.z + (r.nextDouble() - 0.5) * 1.6, r);
                if (c == null) continue;
                c.scale = (float) (0.2 + r.nextDouble() * 0.4);
                c.vy = 0.25 + r.nextDouble() * 0.35;                // tumble up out of the ground
                c.vx = (r.nextDouble() - 0.5) * 0.06;
                c.vz = (r.nextDouble() - 0.5) * 0.06;
                // The delay spans the first 30% of life, the same window over which growth opens
                // the crack. With a life of 40, f = 0.5 gives a delay of 6 ticks.
                c.delay = (int) (f * this.life * 0.3);              // erupt as the crack opens
                chunks.add(c);
            }
            built = true;
        }

        private float growth(float pt) {
            // Eased progress from 0 to 1 over the first 30% of the lifetime.
            return easeOut(Math.min(1f, (age + pt) / (life * 0.3f)));
        }

        @Override
        public void tick(ClientLevel level) {
            if (!built) build(level);
            RandomSource rnd = level.random;
            // Live crack edge while it is still advancing.
            float g = growth(0);
            // Index of the crack head; the crack reveals one more segment as growth advances.
            int visible = (int) (g * (pts.size() - 1));
            // The head emits sparks and smoke only during the first half of the life.
            if (age < life * 0.5) {
                Vec3 head = pts.get(Math.max(0, Math.min(pts.size() - 1, visible)));
                for (int i = 0; i < 4; i++) {
                    style.spark(level, color, head.x + (rnd.nextDouble() - 0.5),
                            head.y + 0.1, head.z + (rnd.nextDouble() - 0.5), 0,
                            0.12 + rnd.nextDouble() * 0.15, 0);
                }
                level.addParticle(ParticleTypes.CAMPFIRE_COSY_SMOKE, head.x, head.y + 0.2,
                        head.z, 0, 0.08, 0);
            }
            tickChunks(level, chunks, age, rnd);
            super.tick(level);
        }

        @Override
        public void render(Draw d) {
            float t = progress(d.partial);
            float a = fade(t, 0.5f);
            if (a <= 0) return;
            float g = growth(d.partial);
            // At least one segment is drawn, and visible never exceeds size - 1, so i + 1 stays in
            // range.
            int visible = Math.max(1, (int) (g * (pts.size() - 1)));
            double y = pos.y + 0.09;
            for (int i = 0; i < visible; i++) {
                Vec3 a0 = new Vec3(pts.get(i).x, y, pts.get(i).z);
                Vec3 b0 = new Vec3(pts.get(i + 1).x, y, pts.get(i + 1).z);
                // Width narrows toward the far end. With 11 points, segment 0 is at full width and
                // segment 9 is at about 0.59.
                float taper = 1f - i / (float) pts.size() * 0.5f;
                // A wide coloured pass runs under a narrow white core.
                flatRibbon(d, a0, b0, 0.7f * taper, color, Draw.a(0.8f * a));
                flatRibbon(d, a0, b0, 0.16f * taper, 0xFFFFFF, Draw.a(1.0f * a));
            }
            for (Vec3[] br : branches) {
                for (int i = 0; i < 2; i++) {
                    Vec3 a0 = new Vec3(br[i].x, y, br[i].z);
                    Vec3 b0 = new Vec3(br[i + 1].x, y, br[i + 1].z);
                    // Forks are drawn in full from the start but fade in with growth.
                    flatRibbon(d, a0, b0, 0.35f, color, Draw.a(0.6f * a * g));
                    flatRibbon(d, a0, b0, 0.09f, 0xFFFFFF, Draw.a(0.8f * a * g));
                }
            }
        }

        /**
         * Draws a flat quad in the horizontal plane along segment a to b, with y taken from the
         * endpoints.
         */
        private static void flatRibbon(Draw d, Vec3 a, Vec3 b, float width, int c, int alpha) {
            Vec3 dir = b.subtract(a);
            // Skips zero-length segments, whose side vector could not be normalised.
            if (dir.lengthSqr() < 1e-8) return;
            // (-dz, 0, dx) is the segment direction turned 90 degrees in the horizontal plane,
            // scaled to half the width.
            Vec3 side = new Vec3(-dir.z, 0, dir.x).normalize().scale(width * 0.5);
            d.quad(c, a.add(side), alpha, a.subtract(side), alpha,
                    b.subtract(side), alpha, b.add(side), alpha);
        }

        @Override
        public void renderBlocks(PoseStack ps, MultiBufferSource buffers, Vec3 cam, float partial) {
            renderChunks(chunks, age, ps, buffers, cam, partial);
        }
    }

    /** Ice spikes thrusting up: a ring of them, or a few scattered spikes
     *  around a central one. */
    public static final class Spikes extends Vfx {
        private record Spike(Vec3 base, Vec3 axis, double height, double radius,
                             double rot, int delay) {}

        private final List<Spike> spikes = new ArrayList<>();
        private final float radius;

        public Spikes(Vec3 pos, float radius, int count, int mode, int color) {
            // The lifetime is fixed at 26 ticks.
            super(pos, color, 26);
            this.radius = radius;
            Random r = new Random();
            // The spike count is clamped to 1 to 40.
            int n = Math.max(1, Math.min(count, 40));
            for (int i = 0; i < n; i++) {
                // Six or more spikes form a ring of evenly spaced angles with up to 0.3 rad of
                // jitter; fewer are scattered at random angles.
                double ang = n >= 6
                        ? (i / (double) n) * Math.PI * 2 + r.nextDouble() * 0.3
                        : r.nextDouble() * Math.PI * 2;
                // Ring spikes sit at 75 to 100% of the radius. Scattered spikes use sqrt to spread
                // evenly over the disc.
                double dist = n >= 6
                        ? radius * (0.75 + r.nextDouble() * 0.25)
                        : Math.sqrt(r.nextDouble()) * radius;
                Vec3 out = new Vec3(Math.cos(ang), 0, Math.sin(ang));
                // With radius 4, the height is 3.0 to 4.6.
                double h = 1.6 + radius * 0.35 + r.nextDouble() * 1.6;
                // Tilt slightly outward.
                Vec3 axis = new Vec3(0, 1, 0).add(out.scale(0.18 + r.nextDouble() * 0.25))
                        .add((r.nextDouble() - 0.5) * 0.2, 0, (r.nextDouble() - 0.5) * 0.2);
                // Base radius is 15% of the height, and each spike starts after a delay of 0 to 4
                // ticks.
                spikes.add(new Spike(new Vec3(pos.x + out.x * dist, pos.y,
                        pos.z + out.z * dist), axis, h, h * 0.15, r.nextDouble() * 3,
                        r.nextInt(5)));
            }
            // A central spike is added only in scattered mode.
            if (n < 6) spikes.add(new Spike(pos, new Vec3(0, 1, 0),
                    2.2 + radius * 0.4, 0.4, 0.4, 0)); // the central spike
        }

        private float grow(Spike s, float pt) {
            // u ramps from 0 to 1 over 5 ticks after the spike's delay.
            float u = Math.min(1f, Math.max(0, (age + pt - s.delay) / 5f));
            // A back ease-out curve: 0 at u = 0 and 1 at u = 1, overshooting to about 1.1 near u =
            // 0.58 so the spike punches up and settles.
            return 1f + 2.70158f * (float) Math.pow(u - 1, 3)
                    + 1.70158f * (float) Math.pow(u - 1, 2);
        }

        @Override
        public void tick(ClientLevel level) {
            RandomSource rnd = level.random;
            // Frost bursts once from every base on the first tick.
            if (age == 0) for (Spike s : spikes) {
                for (int i = 0; i < 3; i++) // frost kicked up at each base
                    level.addParticle(ParticleTypes.SNOWFLAKE, s.base.x, s.base.y + 0.2,
                            s.base.z, (rnd.nextDouble() - 0.5) * 0.2,
                            0.1 + rnd.nextDouble() * 0.2, (rnd.nextDouble() - 0.5) * 0.2);
            }
            // At age 24, just before removal, each spike breaks apart into particles at its
            // middle.
            if (age == life - 2)
                for (Spike s : spikes) {
                    // The middle point lies half the height along the normalised tilt axis.
                    Vec3 mid = s.base.add(s.axis.normalize().scale(s.height * 0.5));
                    for (int i = 0; i < 6; i++) // collapse: ice shards + motes
                        level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK,
                                        Blocks.ICE.defaultBlockState()), mid.x, mid.y,
                                mid.z, (rnd.nextDouble() - 0.5) * 0.4, rnd.nextDouble() * 0.3,
                                (rnd.nextDouble() - 0.5) * 0.4);
                    level.addParticle(ParticleTypes.END_ROD, mid.x, mid.y, mid.z,
                            (rnd.nextDouble() - 0.5) * 0.3, 0.1, (rnd.nextDouble() - 0.5) * 0.3);
                    level.addParticle(ParticleTypes.SNOWFLAKE, mid.x, mid.y, mid.z,
                            (rnd.nextDouble() - 0.5) * 0.3, 0.1, (rnd.nextDouble() - 0.5) * 0.3);
                }
            super.tick(level);
        }

        @Override
        public void render(Draw d) {
            float t = progress(d.partial);
            float a = fade(t, 0.8f);
            for (Spike s : spikes) {
                float g = grow(s, d.partial);
                // Spikes still waiting out their delay have g = 0 and are not drawn.
                if (g <= 0.01f) continue;
                double h = s.height * g;
                d.spike(s.base, s.axis, h, s.radius, 5, s.rot, color,
                        Draw.a(0.55f * a), Draw.a(0.9f * a));
                // A thinner, slightly shorter white core with its rotation offset is drawn inside
                // each spike.
                d.spike(s.base, s.axis, h * 0.96, s.radius * 0.45, 5, s.rot + 0.5,
                        0xFFFFFF, Draw.a(0.6f * a), Draw.a(0.85f * a));
            }
            // Glow disc on the ground under the field.
            d.disc(pos.x, pos.y + 0.08, pos.z, radius * 1.1 + 0.6, color,
                    Draw.a(0.22f * a), Draw.a(0.04f * a), 24);
        }
    }
}
