package com.evbenia.mod.client.vfx;

import com.evbenia.mod.client.render.Draw;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;

/**
 * Creature and weather actors: the dragon (serpentine glowing body) and the storm cloud
 * (dark overcast disc with lightning flashes).
 */
public final class CreatureVfx {

    private CreatureVfx() {
    }

    // ── dragon ───────────────────────────────────────────────────────────────

    /**
     * A long serpentine ember body flying forward from the origin along {@code yaw}. The head
     * travels {@code length} blocks over {@code flight} ticks; the {@link #N} segments follow
     * 0.9 blocks apart along the same path with a lateral weave and vertical undulation.
     * Afterwards the whole body fades out over {@link #TAIL} ticks.
     */
    public static final class Dragon extends Vfx {
        private static final int N = 28;
        private static final int GOLD = 0xFFC040;
        private final Vec3 f;
        private final Vec3 right;
        private final float length;
        /** Ticks the head takes to reach the far end; the body then fades out over {@link #TAIL}
         *  more. */
        private final int flight;

        public Dragon(Vec3 pos, float yaw, float length, int flight, int color) {
            // Flight is raised to at least 5 ticks, in both the life and the field, so the head
            // never jumps straight to the end.
            super(pos, color, Math.max(5, flight) + TAIL);
            this.f = GlowVfx.fwd(yaw);
            this.right = GlowVfx.right(yaw);
            this.length = length;
            this.flight = Math.max(5, flight);
        }

        /** Distance of the head from the origin, partial-aware, linear out to the far end. */
        private double headDist(float pt) {
            // Linear, then held at length: length 30 with flight 20 puts the head 15 blocks out at
            // age 10.
            return length * Math.min(1f, (age + pt) / flight);
        }

        /** World position {@code s} blocks along the flight path, with weave and undulation at {@code time}. */
        private Vec3 point(double s, float time) {
            // Weave of ±1.5 blocks and undulation of ±0.9 vary with both distance and time, so
            // segments at different distances sway out of phase. The climb adds 0.05 per block,
            // capped at 2 (reached at 40 blocks).
            double lat = Math.sin(s * 0.32 + time * 0.15) * 1.5;
            double vert = 0.9 * Math.sin(s * 0.22 - time * 0.1) + Math.min(s * 0.05, 2.0);
            return pos.add(f.scale(s)).add(right.scale(lat)).add(0, vert, 0);
        }

        /** World position of segment {@code i}, {@code pt} partial-ticks along the head path:
         *  segments trail 0.9 blocks behind their predecessor and hold at the origin until the head
         *  has gone far enough. */
        private Vec3 seg(int i, float pt) {
            // Clamped at 0, so segment 10 stays at the origin until the head is 9 blocks out.
            double s = Math.max(0.0, headDist(pt) - i * 0.9);
            return point(s, age + pt);
        }

        /** 1 while the head is still flying out, ramping to 0 across the fade window afterwards. */
        private float globalFade() {
            // With TAIL 12, six ticks after the flight ends this gives 0.5.
            return age > flight ? Math.max(0f, 1f - (age - flight) / (float) TAIL) : 1f;
        }

        private static final int TAIL = 12;

        @Override
        public void tick(ClientLevel level) {
            super.tick(level);
            var r = level.random;
            if (age > flight) {
                return; // fading: no new embers
            }
            // Embers on every second segment, with the scatter radius shrinking from 1.2 toward
            // about 0.4 near the tail.
            for (int i = 0; i < N; i += 2) {
                Vec3 p = seg(i, 0f);
                double rad = i == 0 ? 1.5 : 1.2 * (1.0 - (i / (double) N) * 0.7);
                style.spark(level, color,
                        p.x + (r.nextDouble() - 0.5) * rad,
                        p.y + (r.nextDouble() - 0.5) * rad,
                        p.z + (r.nextDouble() - 0.5) * rad,
                        (r.nextDouble() - 0.5) * 0.06,
                        0.02 + r.nextDouble() * 0.05,
                        (r.nextDouble() - 0.5) * 0.06);
            }
            Vec3 head = seg(0, 0f);
            Vec3 h = head.subtract(seg(1, 0f)).normalize(); // local forward
            for (int i = 0; i < 8; i++) {
                level.addParticle(ParticleTypes.FLAME,
                        head.x + h.x * 1.4, head.y + h.y * 1.4, head.z + h.z * 1.4,
                        h.x * (0.5 + r.nextDouble() * 0.5) + (r.nextDouble() - 0.5) * 0.15,
                        h.y * 0.5 + (r.nextDouble() - 0.5) * 0.15,
                        h.z * (0.5 + r.nextDouble() * 0.5) + (r.nextDouble() - 0.5) * 0.15);
            }
            level.addParticle(ParticleTypes.LARGE_SMOKE, head.x, head.y + 0.5, head.z, 0, 0.05, 0);
            level.addParticle(ParticleTypes.LAVA, head.x, head.y, head.z, 0, 0, 0);
        }

        @Override
        public void render(Draw d) {
            float g = globalFade();
            if (g <= 0f) {
                return;
            }
            float time = age + d.partial;
            Vec3[] p = new Vec3[N];
            for (int i = 0; i < N; i++) {
                p[i] = seg(i, d.partial);
            }

            // ── flapping wings anchored near the front segments ──
            Vec3 h = p[0].subtract(p[1]);
            // Falls back to the flight direction while the first two segments still coincide at
            // the origin.
            h = h.lengthSqr() < 1e-6 ? f : h.normalize();
            Vec3 side = h.cross(new Vec3(0, 1, 0)).normalize(); // local horizontal right
            double flap = Math.sin(time * 0.45);
            for (int sgn = -1; sgn <= 1; sgn += 2) {
                // Outer wing tip sits 6.5 blocks out and flaps between 0.5 below and 3.5 above
                // p[3]. The inner gold wing is smaller at 4 blocks.
                Vec3 tip = p[3].add(side.scale(sgn * 6.5)).add(0, 1.5 + flap * 2.0, 0)
                        .subtract(h.scale(2.5));
                Vec3 tip2 = p[3].add(side.scale(sgn * 4.0)).add(0, 0.8 + flap * 1.2, 0)
                        .subtract(h.scale(1.5));
                d.tri(color, p[2], Draw.a(0.60f * g), p[7], Draw.a(0.60f * g), tip, Draw.a(0.05f * g));
                d.tri(GOLD, p[2], Draw.a(0.70f * g), p[5], Draw.a(0.70f * g), tip2, Draw.a(0.10f * g));
            }

            // ── body: tail-first taper so thick segments paint over thin ones; additive layers ──
            for (int i = N - 1; i >= 0; i--) {
                Vec3 a = p[i];
                // Head radius 1.7; the body tapers down to a quarter of 1.35 at the tail.
                double rad = i == 0 ? 1.7 : 1.35 * (1.0 - (i / (double) N) * 0.75);
                // Tail segments dim to 60% of the head's alpha.
                float fade = 1f - (i / (float) N) * 0.40f; // tail dims
                d.blob(a, (float) (rad * 2.2), color, Draw.a(0.40f * g * fade), 10);   // haze
                d.blob(a, (float) (rad * 1.3), GOLD, Draw.a(0.75f * g * fade), 10);    // hot body
                d.blob(a, (float) (rad * 0.6), 0xFFFFFF, Draw.a(0.90f * g * fade), 8); // core
            }

            // ── head detail: horns, eyes and breath beams ──
            Vec3 head = p[0];
            for (int sgn = -1; sgn <= 1; sgn += 2) {
                Vec3 base = head.add(0, 0.9, 0).add(side.scale(sgn * 0.7));
                // horn swept back and outward
                Vec3 axis = h.scale(-0.8).add(0, 1.0, 0).add(side.scale(sgn * 0.5));
                d.spike(base, axis, 2.0, 0.3, 4, 0.0, GOLD,
                        Draw.a(0.90f * g), Draw.a(0.30f * g));
                d.blob(head.add(h.scale(0.9)).add(0, 0.45, 0).add(side.scale(sgn * 0.55)),
                        0.3f, 0xFFFFFF, Draw.a(g), 8);
            }
            // A wide colored breath beam 6 blocks long, with a narrow white core 4 blocks long
            // inside it.
            d.beam(head.add(h.scale(1.0)), head.add(h.scale(7.0)), 2.6f, 0.2f,
                    color, Draw.a(0.55f * g), 0);
            d.beam(head.add(h.scale(1.0)), head.add(h.scale(5.0)), 1.1f, 0.1f,
                    0xFFFFFF, Draw.a(0.80f * g), 0);
        }
    }

    // ── storm cloud ──────────────────────────────────────────────────────────

    /**
     * A dark overcast disc at {@code height} above the position. It swells open over the first
     * ticks, hangs, and fades out at the end of its life; every 9 ticks a lightning flash fires
     * inside it.
     */
    public static final class StormCloud extends Vfx {
        private final float radius;
        private final float height;

        public StormCloud(Vec3 pos, float radius, int life, float height, int color) {
            super(pos, color, life);
            this.radius = radius;
            this.height = height;
        }

        private float visibility(float pt) {
            // Fades in over the first 10 ticks and out over the last 12: with life 60, age 54
            // gives 0.5.
            float in = Math.min(1f, (age + pt) / 10f);
            float out = Math.min(1f, (life - age - pt) / 12f);
            return Math.max(0f, Math.min(in, out));
        }

        @Override
        public void tick(ClientLevel level) {
            super.tick(level);
            var r = level.random;
            // Particle count scales with radius, capped at 36: radius 10 gives 22.
            int n = (int) Math.min(36, radius * 2.2);
            for (int i = 0; i < n; i++) {
                double ang = r.nextDouble() * Math.PI * 2;
                // The square root spreads points evenly over the disc's area instead of bunching
                // them at the center.
                double rad = Math.sqrt(r.nextDouble()) * radius;
                level.addParticle(i % 2 == 0 ? ParticleTypes.LARGE_SMOKE : ParticleTypes.CLOUD,
                        pos.x + Math.cos(ang) * rad, pos.y + height + r.nextDouble() * 2.0 - 1.0,
                        pos.z + Math.sin(ang) * rad,
                        (r.nextDouble() - 0.5) * 0.04, 0, (r.nextDouble() - 0.5) * 0.04);
            }
            // intra-cloud lightning every 9 ticks: a flash with electric sparks
            if (age % 9 == 3) {
                double ang = r.nextDouble() * Math.PI * 2;
                double rad = Math.sqrt(r.nextDouble()) * radius * 0.8;
                double x = pos.x + Math.cos(ang) * rad, z = pos.z + Math.sin(ang) * rad;
                double y = pos.y + height;
                level.addParticle(ParticleTypes.FLASH, x, y, z, 0, 0, 0);
                for (int i = 0; i < 8; i++) {
                    level.addParticle(ParticleTypes.ELECTRIC_SPARK, x, y, z,
                            (r.nextDouble() - 0.5) * 0.8, (r.nextDouble() - 0.5) * 0.5,
                            (r.nextDouble() - 0.5) * 0.8);
                }
            }
        }

        @Override
        public void renderDark(Draw d) {
            float v = visibility(d.partial);
            if (v <= 0f) {
                return;
            }
            // The disc opens from zero to full radius over the first 10 ticks.
            double r = radius * easeOut(Math.min(1f, (age + d.partial) / 10f));
            // the cloud silhouette: a dark disc fading out toward the rim
            d.disc(pos.x, pos.y + height, pos.z, r, 0x0C1018, Draw.a(0.55f * v), Draw.a(0f), 32);
            // a smaller, slightly lower disc for depth underneath
            d.disc(pos.x, pos.y + height - 0.9, pos.z, r * 0.8, 0x141C28, Draw.a(0.40f * v), 0, 28);
        }

        @Override
        public void render(Draw d) {
            float v = visibility(d.partial);
            if (v <= 0f) {
                return;
            }
            double r = radius * easeOut(Math.min(1f, (age + d.partial) / 10f));
            // Ticks 3 and 4 of each 9-tick cycle, so the glow lasts two ticks after each lightning
            // spark.
            boolean flash = (age % 9) >= 3 && (age % 9) <= 4;
            // colored rim band that grows with the cloud
            d.ring(pos.x, pos.y + height - 0.4, pos.z, r * 0.85, r, color, 0, Draw.a(0.30f * v), 40);
            if (flash) {
                d.disc(pos.x, pos.y + height - 0.5, pos.z, r * 0.9, color, Draw.a(0.28f * v), 0, 28);
            }
        }
    }

}
