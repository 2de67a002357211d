/*
 * Client-side world effects, each a Vfx subclass that draws layered beams, spikes, rings, blobs
 * and quads around a center position. Constructors clamp their size and count arguments. Vines,
 * BladeRain, Meteors and WorldTree also fill per-element arrays from a Random seeded by
 * seedOf(pos), so the same center and arguments give the same layout. tick calls super.tick and
 * then spawns particles through style.spark or level.addParticle using level.random, so particle
 * placement is not reproducible. render reads the same arrays with progress(d.partial) and returns
 * early once the fade alpha reaches zero. Gravity also overrides renderDark to draw its black
 * core.
 */
package com.evbenia.mod.client.vfx;

import com.evbenia.mod.client.render.Draw;

import java.util.Random;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** Kit de efeitos extra de "mundo"; as formas sao semeadas pela posicao do centro. */
public final class ExtraVfx {
    /**
     * The private constructor blocks instances; the class only groups the nested effects and
     * seedOf.
     */
    private ExtraVfx() {}

    /**
     * Takes a weighted sum of the coordinates and reuses its raw double bits as a long seed. For
     * example, (1, 0, 0) gives the bits of 31.7. Any two centers whose weighted sums are equal get
     * identical layouts.
     */
    private static long seedOf(Vec3 p) {
        return Double.doubleToLongBits(p.x * 31.7 + p.y * 17.3 + p.z * 5.1);
    }

    /**
     * Vinhas / raizes que brotam do chao e se enrolam. Cada vinha e uma fita 3D de
     * feixes translucidos que arqueia para o lado e termina em ponta brilhante (nao disco).
     */
    public static final class Vines extends Vfx {
        /**
         * Radius is held at 1 or more and height at 1.5 or more, so a vine never collapses to a
         * point.
         */
        private final float radius, height;
        private final int n;
        /**
         * These are per-vine values: base angle around the center, distance from the center, sway
         * phase, and a sideways bend factor.
         */
        private final double[] ang, dist, phase, lean;

        public Vines(Vec3 pos, float radius, int life, float height, int color) {
            super(pos, color, life);
            this.radius = Math.max(1f, radius);
            this.height = Math.max(1.5f, height);
            // The count uses the raw radius argument, not the clamped field. Radius 5 gives 6 + 8
            // = 14 vines, and radius 20 gives 38, which is capped at 26.
            n = Math.min(26, 6 + (int) (radius * 1.6f));
            Random r = new Random(seedOf(pos));
            ang = new double[n]; dist = new double[n]; phase = new double[n]; lean = new double[n];
            for (int i = 0; i < n; i++) {
                // The first three vines sit close in at 0.15 × radius and the rest between 0.35
                // and 1.0 × radius. Lean falls in [-0.8, 0.8).
                ang[i] = r.nextDouble() * Math.PI * 2; dist[i] = (i < 3 ? 0.15 : 0.35 + r.nextDouble() * 0.65) * this.radius;
                phase[i] = r.nextDouble() * 6.28; lean[i] = (r.nextDouble() - 0.5) * 1.6;
            }
        }

        /**
         * Each tick during the first 70% of life spawns three sparks on random vines, at a random
         * height below the current grown height.
         */
        @Override
        public void tick(ClientLevel level) {
            super.tick(level);
            RandomSource r = level.random;
            float t = progress(0);
            if (t < 0.7f) for (int k = 0; k < 3; k++) {
                // Spark height uses a faster growth curve (t × 1.6), which is full by t = 0.625.
                int i = r.nextInt(n); double h = height * easeOut(Math.min(1f, t * 1.6f)) * r.nextDouble();
                double x = pos.x + Math.cos(ang[i]) * dist[i], z = pos.z + Math.sin(ang[i]) * dist[i];
                style.spark(level, color, x, pos.y + h, z, 0, 0.03, 0);
            }
        }

        /** Ponto ao longo da vinha i: sai do chao, ondula e arqueia (curva u^2). */
        private Vec3 pt(int i, double u, float grow, float time) {
            // u runs from 0 at the root to 1 at the tip. Sway and bend are both multiplied by u,
            // so at u = 0 the point is exactly the fixed root at ground level.
            double h = u * height * grow;
            double sway = Math.sin(phase[i] + time * 0.25 + u * 4) * 0.35 * u;
            // The bend grows with u², so at u = 0.5 it is a quarter of the tip's offset, giving an
            // arch rather than a straight slant.
            double bend = lean[i] * u * u * (height * 0.35);
            double bx = Math.cos(ang[i]) * dist[i], bz = Math.sin(ang[i]) * dist[i];
            // The bend is applied along ang + 1.57 (about 90°), sideways to the root's radial
            // direction, while the sway wobbles x and z on separate phases.
            double px = bx + sway + bend * Math.cos(ang[i] + 1.57);
            double pz = bz + Math.cos(phase[i] + time * 0.21 + u * 3) * 0.35 * u + bend * Math.sin(ang[i] + 1.57);
            return new Vec3(pos.x + px, pos.y + h, pos.z + pz);
        }

        @Override
        public void render(Draw d) {
            // When the faded alpha is not positive, nothing is drawn.
            float t = progress(d.partial), a = fade(t, 0.6f);
            if (a <= 0) return;
            // Growth uses t × 2.2, so the vines are fully grown by about t = 0.45.
            float grow = easeOut(Math.min(1f, t * 2.2f));
            float time = age + d.partial;
            int seg = 12;
            // brilho basal
            d.ring(pos.x, pos.y + 0.1, pos.z, radius * 0.6 * grow, radius * 1.0f * grow, color, 0, Draw.a(0.45f * a), 40);
            for (int i = 0; i < n; i++) {
                // cada vinha cresce com um pequeno atraso (chega ao topo de forma nao uniforme)
                float local = Math.min(1f, Math.max(0f, grow * 1.3f - 0.3f * (i % 5) / 5f));
                // Vines that have barely started are skipped, which also avoids zero-length
                // segments.
                if (local <= 0.01f) continue;
                Vec3 prev = pt(i, 0, local, time);
                for (int s = 1; s <= seg; s++) {
                    double u = (double) s / seg;
                    Vec3 cur = pt(i, u, local, time);
                    // The width tapers from 0.34 at the root to 0.085 at the tip, and alpha drops
                    // from 0.9a to 0.585a.
                    float w = (float) (0.34 * (1.0 - u * 0.75));
                    int al = Draw.a((float) (0.9 * a * (1.0 - u * 0.35)));
                    d.beam(prev, cur, w, w * 0.9f, color, al, al);
                    // A thinner white core drawn at half the alpha (integer division) runs inside
                    // the colored beam.
                    d.beam(prev, cur, w * 0.35f, w * 0.3f, 0xFFFFFF, al / 2, al / 2);
                    // espinhos em forma de garra (em vez de placas quadradas)
                    if (s % 3 == 0 && s < seg) {
                        // The spike direction depends only on the vine phase and segment index, so
                        // it stays fixed from frame to frame. The y component of 0.35 tilts it
                        // upward.
                        Vec3 axis = new Vec3(Math.cos(phase[i] + s), 0.35, Math.sin(phase[i] + s));
                        d.spike(cur, axis, 0.7 * local, 0.11, 4, s, 0xC8FF9A, al, al / 3);
                    }
                    // Carrying the end point forward chains the 12 beams into one continuous
                    // strand.
                    prev = cur;
                }
                // ponta brilhante (e nao um disco)
                Vec3 tip = pt(i, 1, local, time);
                d.blob(tip, 0.55f * local, 0xC8FF9A, Draw.a(0.75f * a), 10);
            }
        }
    }

    /**
     * Chuva de laminas: lamina (piramide numa direcao) cai do ceu e crava no chao.
     * Muitas, com posicoes/atrasos semeados pela posicao do centro.
     */
    public static final class BladeRain extends Vfx {
        /**
         * Radius is held at 2 or more.
         */
        private final float radius;
        private final int n;
        private final double[] x, z, delay, tilt;
        private static final float FALL = 22f; // altura de queda
        /**
         * Delays stay below 0.55, so every blade has landed before t = 0.77, ahead of the 0.78
         * fade start.
         */
        private static final float FALL_T = 0.22f; // fracao do tempo que a lamina leva p/ cair

        public BladeRain(Vec3 pos, float radius, int life, int count, int color) {
            super(pos, color, life);
            this.radius = Math.max(2f, radius);
            // The blade count is clamped to 6..90.
            n = Math.min(90, Math.max(6, count));
            Random r = new Random(seedOf(pos));
            x = new double[n]; z = new double[n]; delay = new double[n]; tilt = new double[n];
            for (int i = 0; i < n; i++) {
                // Taking the square root of a uniform value spreads the points evenly over the
                // disk's area instead of bunching them at the center.
                double a = r.nextDouble() * Math.PI * 2, d = Math.sqrt(r.nextDouble()) * this.radius;
                x[i] = Math.cos(a) * d; z[i] = Math.sin(a) * d;
                // Delays fall in [0, 0.55) of life and tilt in [-0.2, 0.2).
                delay[i] = r.nextDouble() * 0.55; tilt[i] = (r.nextDouble() - 0.5) * 0.4;
            }
        }

        @Override
        public void tick(ClientLevel level) {
            super.tick(level);
            // prev is (age − 1) / life. A blade's impact burst spawns in the tick whose [prev, t)
            // window first reaches its landing time.
            float t = progress(0), prev = (age - 1f) / life;
            RandomSource r = level.random;
            for (int i = 0; i < n; i++) {
                // For example, delay 0.3 gives landT 0.52.
                float landT = (float) delay[i] + FALL_T;
                if (prev < landT && t >= landT) {
                    for (int k = 0; k < 6; k++)
                        style.spark(level, color, pos.x + x[i], pos.y + 0.2, pos.z + z[i], (r.nextDouble() - 0.5) * 0.3, 0.1 + r.nextDouble() * 0.2, (r.nextDouble() - 0.5) * 0.3);
                    // Each landing also adds one CRIT particle above the impact point, on top of
                    // the six sparks.
                    level.addParticle(net.minecraft.core.particles.ParticleTypes.CRIT, pos.x + x[i], pos.y + 0.3, pos.z + z[i], 0, 0.2, 0);
                }
            }
        }

        @Override
        public void render(Draw d) {
            // Blades that have not started falling (lt ≤ 0) are skipped below.
            float t = progress(d.partial), a = fade(t, 0.78f);
            if (a <= 0) return;
            for (int i = 0; i < n; i++) {
                // For example, delay 0.2 at t = 0.31 gives lt = 0.5, halfway through the fall.
                float lt = (t - (float) delay[i]) / FALL_T; // 0 = comeca a cair, 1 = crava
                if (lt <= 0) continue;
                Vec3 ground = new Vec3(pos.x + x[i], pos.y, pos.z + z[i]);
                // The axis points mostly downward, leaning by tilt, so the spike's point leads the
                // fall.
                Vec3 axis = new Vec3(tilt[i], -1.0, tilt[i] * 0.6).normalize(); // aponta para baixo
                if (lt < 1f) {
                    // em queda: ponta vem do ceu com aceleracao
                    float f = lt * lt;
                    Vec3 tip = ground.add(0, FALL * (1f - f) + 0.6, 0);
                    // Because the axis points down, subtracting it places the base 3.4 above the
                    // tip.
                    Vec3 base = tip.subtract(axis.scale(3.4));
                    d.spike(base, axis, 3.4, 0.2, 4, 0.7, color, Draw.a(0.9f * a), Draw.a(0.9f * a));
                    // The trail rises 6 blocks from the base and fades to zero alpha at its top.
                    d.beam(base, base.add(0, 6, 0), 0.5f, 0.05f, 0xFFFFFF, Draw.a(0.5f * a), 0); // estela
                } else {
                    // cravada no chao: anel que se expande
                    float settle = Math.min(1f, (lt - 1f) * 4f);
                    Vec3 tip = ground.add(0, 0.2, 0);
                    Vec3 base = tip.subtract(axis.scale(3.0));
                    d.spike(base, axis, 3.0, 0.2, 4, 0.7, color, Draw.a(0.85f * a), Draw.a(0.85f * a));
                    // A thinner white spike, raised 0.2, sits inside the colored blade.
                    d.spike(base.add(0, 0.2, 0), axis, 2.8, 0.1, 4, 0.7, 0xFFFFFF, Draw.a(0.7f * a), Draw.a(0.6f * a));
                    d.ring(ground.x, ground.y + 0.1, ground.z, 0.2, 0.2 + 1.5 * settle, color, Draw.a(0.7f * a * (1f - settle)), 0, 14);
                }
            }
        }
    }

    /** Chuva de meteoros INCLINADOS: riscam o ceu, rastro de fumaca e cravam em cratera. */
    public static final class Meteors extends Vfx {
        /**
         * Radius is held at 3 or more.
         */
        private final float radius;
        private final int n;
        private final double[] x, z, delay;
        private static final float FALL_T = 0.26f;
        /**
         * H is the fall height and SLANT the sideways drift in x. The drift in z is 0.4 × SLANT.
         */
        private static final double H = 34, SLANT = 14; // queda e deriva lateral

        public Meteors(Vec3 pos, float radius, int life, int count, int color) {
            super(pos, color, life);
            this.radius = Math.max(3f, radius);
            // The meteor count is clamped to 3..40.
            n = Math.min(40, Math.max(3, count));
            Random r = new Random(seedOf(pos));
            x = new double[n]; z = new double[n]; delay = new double[n];
            for (int i = 0; i < n; i++) {
                double a = r.nextDouble() * Math.PI * 2, d = Math.sqrt(r.nextDouble()) * this.radius;
                x[i] = Math.cos(a) * d; z[i] = Math.sin(a) * d;
                // The delay grows with the index (i / n × 0.6) plus up to 0.08 of jitter, so
                // meteors launch roughly in order. Every delay is below 0.68, so each lands before
                // t = 0.94.
                delay[i] = (double) i / n * 0.6 + r.nextDouble() * 0.08;
            }
        }

        /**
         * Moves linearly from lt = 0, at +14 x, +34 y and +5.6 z from the impact point, to lt = 1,
         * at 0.3 above ground. The speed is constant, unlike BladeRain's accelerating fall. For
         * example, lt = 0.5 gives +7, +17.3 and +2.8.
         */
        private Vec3 at(int i, float lt) {
            double f = lt; // 0 = alto/atras, 1 = no alvo
            return new Vec3(pos.x + x[i] + SLANT * (1 - f), pos.y + 0.3 + H * (1 - f), pos.z + z[i] + SLANT * 0.4 * (1 - f));
        }

        @Override
        public void tick(ClientLevel level) {
            super.tick(level);
            float t = progress(0), prev = (age - 1f) / life;
            RandomSource r = level.random;
            for (int i = 0; i < n; i++) {
                float lt = (t - (float) delay[i]) / FALL_T;
                // Only meteors still in flight leave sparks and smoke at their current position
                // each tick.
                if (lt > 0 && lt < 1f) {
                    Vec3 p = at(i, lt);
                    for (int k = 0; k < 3; k++)
                        style.spark(level, color, p.x, p.y, p.z, (r.nextDouble() - 0.5) * 0.1, (r.nextDouble() - 0.5) * 0.1, (r.nextDouble() - 0.5) * 0.1);
                    level.addParticle(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE, p.x, p.y, p.z, 0, 0, 0);
                }
                float landT = (float) delay[i] + FALL_T;
                // The crossing test fires the impact burst of 14 sparks and one EXPLOSION particle
                // in the tick that reaches landT.
                if (prev < landT && t >= landT) {
                    for (int k = 0; k < 14; k++)
                        style.spark(level, color, pos.x + x[i], pos.y + 0.4, pos.z + z[i], (r.nextDouble() - 0.5) * 0.7, 0.25 + r.nextDouble() * 0.5, (r.nextDouble() - 0.5) * 0.7);
                    level.addParticle(net.minecraft.core.particles.ParticleTypes.EXPLOSION, pos.x + x[i], pos.y + 0.8, pos.z + z[i], 0, 0, 0);
                }
            }
        }

        @Override
        public void render(Draw d) {
            float t = progress(d.partial), a = fade(t, 0.85f);
            if (a <= 0) return;
            for (int i = 0; i < n; i++) {
                float lt = (t - (float) delay[i]) / FALL_T;
                if (lt <= 0) continue;
                if (lt < 1f) {
                    Vec3 p = at(i, lt);
                    // rastro de fumaca atras (pedaco inclinado do caminho)
                    Vec3 back = at(i, Math.max(0f, lt - 0.25f));
                    // Alpha runs from 0 at the back to full at the head, tapering the smoke streak
                    // toward its tail.
                    d.beam(back, p, 2.4f, 1.1f, color, 0, Draw.a(0.8f * a));
                    d.beam(back, p, 0.9f, 0.5f, 0xFFFFFF, 0, Draw.a(0.7f * a));
                    d.blob(p, 1.5f, color, Draw.a(0.9f * a), 12);
                    d.blob(p, 0.8f, 0xFFFFFF, Draw.a(0.9f * a), 10);
                } else {
                    // e reaches 1 at lt ≈ 1.29 (1 / 3.5 past landing) and drives the crater
                    // animation.
                    float e = Math.min(1f, (lt - 1f) * 3.5f);
                    Vec3 g = new Vec3(pos.x + x[i], pos.y + 0.2, pos.z + z[i]);
                    // Both ring edges grow with e (inner 1.4e, outer 2.8e), while alpha drops to
                    // 30% of its start.
                    d.ring(g.x, g.y, g.z, e * 1.4, e * 2.8, color, 0, Draw.a(0.85f * a * (1f - e * 0.7f)), 24);
                    // The fiery blob shrinks to half size and fades fully out by e = 1.
                    d.blob(g.add(0, 0.8, 0), 2.6f * (1f - e * 0.5f), 0xFFC040, Draw.a(0.7f * a * (1f - e)), 12); // cratera em chamas
                    // The tube's first size argument, its height argument and its last argument
                    // are all driven by e. Its start alpha reaches zero at e = 1.
                    d.tube(g.x, g.y, g.z, 0.9 * e + 0.2, 0.4 * e, 4.5 * (1f - e * 0.4), color, Draw.a(0.5f * a * (1f - e)), 0, 8, e);
                }
            }
        }
    }

    /**
     * Anel-tempestade de laminas: laminas em cunha que giram rapido em volta
     * do centro, em alturas variadas.
     */
    public static final class BladeRing extends Vfx {
        private final float radius;
        /**
         * There is no seeded layout: every blade's position comes from its index and the current
         * time.
         */
        private final int n;

        public BladeRing(Vec3 pos, float radius, int life, int count, int color) {
            super(pos, color, life);
            this.radius = Math.max(1f, radius);
            // The blade count is clamped to 3..40.
            n = Math.min(40, Math.max(3, count));
        }

        @Override
        public void tick(ClientLevel level) {
            super.tick(level);
            RandomSource r = level.random;
            float time = age;
            // Only even indices spawn a spark, so n = 7 gives four sparks per tick (i = 0, 2, 4,
            // 6).
            for (int i = 0; i < n; i += 2) {
                double a = time * 0.35 + i * (Math.PI * 2 / n);
                double rr = radius * (0.6 + 0.4 * Math.sin(time * 0.1 + i));
                style.spark(level, color, pos.x + Math.cos(a) * rr, pos.y + 1 + (i % 5) * 0.35, pos.z + Math.sin(a) * rr, 0, 0.01, 0);
            }
        }

        @Override
        public void render(Draw d) {
            // Alpha ramps in over the first eighth of life, then the fade takes over.
            float t = progress(d.partial), a = Math.min(1f, t * 8f) * fade(t, 0.75f);
            if (a <= 0) return;
            float time = age + d.partial;
            // The orbit opens to full radius by t = 1/3.
            float open = easeOut(Math.min(1f, t * 3f));
            for (int i = 0; i < n; i++) {
                // Angular speed varies with i % 3 (0.32, 0.34 or 0.36 rad per tick), so blades
                // slowly drift out of even spacing.
                double ang = time * (0.32 + 0.02 * (i % 3)) + i * (Math.PI * 2 / n);
                double rr = radius * open * (0.75 + 0.25 * Math.sin(time * 0.12 + i * 1.7));
                // (i × 37 % 17) / 17 scatters the heights. i = 1 gives 3/17 × 2.8 ≈ 0.49 and i = 2
                // gives 6/17 × 2.8 ≈ 0.99, on top of 0.8 plus a ±0.3 wobble.
                double y = pos.y + 0.8 + (i * 37 % 17) / 17.0 * 2.8 + Math.sin(time * 0.1 + i) * 0.3;
                Vec3 c = new Vec3(pos.x + Math.cos(ang) * rr, y, pos.z + Math.sin(ang) * rr);
                // (−sin, cos) is the derivative of (cos, sin), so it points the way the angle
                // increases, which is the direction the blades travel.
                Vec3 tang = new Vec3(-Math.sin(ang), 0, Math.cos(ang)); // direciona as laminas ao longo da orbita
                // laminas em cunha, alongadas tangencialmente
                d.spike(c.subtract(tang.scale(0.9)), tang, 1.9, 0.13, 4, ang, color, Draw.a(0.9f * a), Draw.a(0.9f * a));
                d.spike(c.subtract(tang.scale(0.9)), tang, 1.9, 0.06, 4, ang, 0xFFFFFF, Draw.a(0.8f * a), Draw.a(0.6f * a));
                // The trail runs from 0.9 to 4.2 behind the orbit point and fades to zero at its
                // far end.
                d.beam(c.subtract(tang.scale(0.9)), c.subtract(tang.scale(4.2)), 0.35f, 0.02f, color, Draw.a(0.5f * a), 0); // rastro
            }
            // anel no chao
            d.ring(pos.x, pos.y + 0.12, pos.z, radius * open * 0.85, radius * open, color, 0, Draw.a(0.45f * a), 40);
        }
    }

    /**
     * Ceifada em arco: laminas curvas que giram na horizontal em volta do usuario
     * (nao um anel). Cada lamina e um setor de arco estreito que afina para tras.
     */
    public static final class ReaperRing extends Vfx {
        private final float radius;
        private final int blades;

        public ReaperRing(Vec3 pos, float radius, int life, int blades, int color) {
            super(pos, color, life);
            this.radius = Math.max(1.5f, radius);
            // The blade count is clamped to 2..8.
            this.blades = Math.max(2, Math.min(8, blades));
        }

        @Override
        public void tick(ClientLevel level) {
            super.tick(level);
            RandomSource r = level.random;
            float time = age;
            for (int i = 0; i < blades; i++) {
                // Sparks use the same 0.5 rad per tick as the render head angle, so they sit on
                // the blade fronts at the outer radius.
                double a = time * 0.5 + i * (Math.PI * 2 / blades);
                style.spark(level, color, pos.x + Math.cos(a) * radius, pos.y + 1.1, pos.z + Math.sin(a) * radius,
                        (r.nextDouble() - 0.5) * 0.06, 0.02, (r.nextDouble() - 0.5) * 0.06);
            }
        }

        @Override
        public void render(Draw d) {
            // Alpha ramps in over the first tenth of life.
            float t = progress(d.partial), a = Math.min(1f, t * 10f) * fade(t, 0.7f);
            if (a <= 0) return;
            float time = age + d.partial;
            double head = time * 0.5; // angulo da frente das laminas
            int seg = 16;
            // Each blade sweeps 70° behind its front angle.
            double span = Math.toRadians(70); // angulo total de cada lamina
            for (int b = 0; b < blades; b++) {
                double base = head + b * (Math.PI * 2 / blades);
                // The height wobbles per blade between 0.65 and 1.15.
                double lift = 0.9 + Math.sin(time * 0.15 + b) * 0.25; // altura alinhada com o peito
                for (int i = 0; i < seg; i++) {
                    float u0 = (float) i / seg, u1 = (float) (i + 1) / seg;
                    double t0 = base - span * u0, t1 = base - span * u1; // varre pra tras da direcao
                    double w0 = 0.7 * Math.pow(1 - u0, 0.7), w1 = 0.7 * Math.pow(1 - u1, 0.7); // afina
                    // The width follows 0.7 × (1 − u)^0.7: 0.7 at the front, about 0.43 at u =
                    // 0.5, and 0 at the tail. The quads below give their inner edge alpha 0 and
                    // their outer edge these values, so each band fades toward the center.
                    int al0 = Draw.a((float) (0.9 * a * Math.pow(1 - u0, 1.1))), al1 = Draw.a((float) (0.9 * a * Math.pow(1 - u1, 1.1)));
                    // faixa colorida principal
                    d.quad(color,
                            new Vec3(pos.x + Math.cos(t0) * (radius - w0), pos.y + lift, pos.z + Math.sin(t0) * (radius - w0)), 0,
                            new Vec3(pos.x + Math.cos(t0) * radius, pos.y + lift, pos.z + Math.sin(t0) * radius), al0,
                            new Vec3(pos.x + Math.cos(t1) * radius, pos.y + lift, pos.z + Math.sin(t1) * radius), al1,
                            new Vec3(pos.x + Math.cos(t1) * (radius - w1), pos.y + lift, pos.z + Math.sin(t1) * (radius - w1)), 0);
                    // nucleo branco fino na borda externa
                    d.quad(0xFFFFFF,
                            new Vec3(pos.x + Math.cos(t0) * radius * 0.97, pos.y + lift, pos.z + Math.sin(t0) * radius * 0.97), 0,
                            new Vec3(pos.x + Math.cos(t0) * radius * 1.02, pos.y + lift, pos.z + Math.sin(t0) * radius * 1.02), al0,
                            new Vec3(pos.x + Math.cos(t1) * radius * 1.02, pos.y + lift, pos.z + Math.sin(t1) * radius * 1.02), al1,
                            new Vec3(pos.x + Math.cos(t1) * radius * 0.97, pos.y + lift, pos.z + Math.sin(t1) * radius * 0.97), 0);
                }
            }
            // A faint ground ring sits just inside and outside the blade radius.
            d.ring(pos.x, pos.y + 0.1, pos.z, radius * 0.9, radius * 1.05, color, 0, Draw.a(0.4f * a), 40);
        }
    }

    /** Gravidade: buraco-negro de mao — esfera negra solida com aneis de acrecao girando. */
    public static final class Gravity extends Vfx {
        /**
         * Radius is held at 1.5 or more.
         */
        private final float radius;

        public Gravity(Vec3 pos, float radius, int life, int color) {
            super(pos, color, life);
            this.radius = Math.max(1.5f, radius);
        }

        @Override
        public void tick(ClientLevel level) {
            super.tick(level);
            RandomSource r = level.random;
            float t = progress(0);
            // Dust stops in the last 10% of life, matching the collapse.
            if (t > 0.9f) return;
            // poeira sugada para o centro: nasce na bolha e desliza em direcao ao nucleo
            for (int i = 0; i < 6; i++) {
                // Dust spawns between 0.5 and 1.5 radii out, around the core height of 1.2 with
                // ±0.3 radius of vertical spread.
                double a = r.nextDouble() * Math.PI * 2, dd = radius * (0.5 + r.nextDouble());
                double sx = pos.x + Math.cos(a) * dd, sz = pos.z + Math.sin(a) * dd;
                double sy = pos.y + 1.2 + (r.nextDouble() - 0.5) * radius * 0.6;
                double dx = pos.x - sx, dy = (pos.y + 1.2) - sy, dz = pos.z - sz;
                // Adding 0.001 keeps the divisor above zero.
                double len = Math.sqrt(dx * dx + dy * dy + dz * dz) + 0.001;
                // The velocity is 0.35 toward the core plus 0.15 along the horizontal
                // perpendicular (−dz, dx), so the particles spiral inward instead of falling
                // straight in.
                level.addParticle(r.nextBoolean() ? net.minecraft.core.particles.ParticleTypes.END_ROD
                        : net.minecraft.core.particles.ParticleTypes.PORTAL, sx, sy, sz,
                        dx / len * 0.35 - dz / len * 0.15, dy / len * 0.35, dz / len * 0.35 + dx / len * 0.15);
            }
        }

        /**
         * Opens over the first 12% of life, holds at 1, and collapses over the last 12%. For
         * example, t = 0.06 gives easeOut(0.5) and t = 0.94 gives 0.5. Any t of 1 or more gives 0.
         */
        private float grow(float t) {
            if (t < 0.12f) return easeOut(t / 0.12f);   // abre o portal
            if (t > 0.88f) return Math.max(0f, (1f - t) / 0.12f); // colapsa
            return 1f;
        }

        /** Esfera negra solida sobreposta ao mundo. */
        @Override
        public void renderDark(Draw d) {
            float g = grow(progress(d.partial));
            if (g <= 0) return;
            // The black sphere has radius 0.9g with a ±0.05 pulse and is drawn in color 0.
            d.sphere(pos.add(0, 1.2, 0), 0.9 * g + Math.sin((age + d.partial) * 0.4) * 0.05, 0, Draw.a(0.95f), 10, 16);
        }

        @Override
        public void render(Draw d) {
            float t = progress(d.partial), g = grow(t);
            if (g <= 0) return;
            float time = age + d.partial;
            // Shares the 1.2 height used by renderDark and the dust target, so all layers meet at
            // one center.
            Vec3 c = pos.add(0, 1.2, 0); // um pouco acima do chao, na altura do peito
            // corona de energia ao redor da esfera negra
            d.blob(c, 2.4f * g, color, Draw.a(0.5f), 16);
            // discos de acrecao girando em volta da esfera (alternando a cor do efeito e violeta)
            for (int k = 0; k < 3; k++) {
                // The three disks start at 1.2, 2.1 and 3.0 radii, scaled by g. Their 0.55 width
                // is not scaled.
                double r0 = (1.2 + k * 0.9) * g, r1 = r0 + 0.55;
                // Spin slows outward: 0.5, 0.38 and 0.26 rad per tick.
                double spin = time * (0.5 - k * 0.12);
                int seg = 40;
                for (int i = 0; i < seg; i++) {
                    // Each disk has 40 quads. Their points scale y by 0.28 and z by 0.9, which
                    // flattens and tilts the ring.
                    double a0 = spin + (double) i / seg * Math.PI * 2, a1 = spin + (double) (i + 1) / seg * Math.PI * 2;
                    // sin(2 × a0) gives two bright and two dim arcs per disk (0.35 to 0.9), and
                    // each outer disk is 20% dimmer.
                    int al = Draw.a((float) (0.35 + 0.55 * (0.5 + 0.5 * Math.sin(a0 * 2))) * (1f - k * 0.2f));
                    // achatado e inclinado
                    d.quad(k % 2 == 0 ? color : 0x8A6CFF,
                            c.add(Math.cos(a0) * r0, Math.sin(a0) * r0 * 0.28, Math.sin(a0) * r0 * 0.9), 0,
                            c.add(Math.cos(a0) * r1, Math.sin(a0) * r1 * 0.28, Math.sin(a0) * r1 * 0.9), al,
                            c.add(Math.cos(a1) * r1, Math.sin(a1) * r1 * 0.28, Math.sin(a1) * r1 * 0.9), al,
                            c.add(Math.cos(a1) * r0, Math.sin(a1) * r0 * 0.28, Math.sin(a1) * r0 * 0.9), 0);
                }
            }
            // area de efeito + anel do chao
            d.ring(pos.x, pos.y + 0.12, pos.z, radius * 0.9 * g, radius * g, color, 0, Draw.a(0.5f), 48);
            // A violet inner ring at half radius sits over the colored outer ring.
            d.ring(pos.x, pos.y + 0.13, pos.z, radius * 0.45 * g, radius * 0.5 * g, 0x8A6CFF, 0, Draw.a(0.5f), 36);
        }
    }

    /**
     * Arvore do Mundo: tronco titanico + raizes laterais gigantes no chao +
     * ramos e copa frondosa. Cresce a partir do chao.
     */
    public static final class WorldTree extends Vfx {
        /**
         * Scale is held at 0.6 or more.
         */
        private final float scale;
        /**
         * Seven branches, each with an angle, a start-height fraction along the trunk, and a
         * length factor.
         */
        private final double[] bAng = new double[7], bH = new double[7], bLen = new double[7];

        public WorldTree(Vec3 pos, float scale, int life, int color) {
            super(pos, color, life);
            this.scale = Math.max(0.6f, scale);
            Random r = new Random(seedOf(pos));
            for (int i = 0; i < 7; i++) {
                // Angles are evenly spaced every 2π/7, plus up to 0.6 rad of jitter.
                bAng[i] = i * (Math.PI * 2 / 7) + r.nextDouble() * 0.6;
                // Start fractions fall in 0.45..0.85 and length factors in 0.7..1.2.
                bH[i] = 0.45 + r.nextDouble() * 0.4;
                bLen[i] = 0.7 + r.nextDouble() * 0.5;
            }
        }

        @Override
        public void tick(ClientLevel level) {
            super.tick(level);
            RandomSource r = level.random;
            // Uses the same growth curve as render, so the leaves follow the visible tree height.
            float t = progress(0), g = easeOut(Math.min(1f, t * 2.2f));
            double th = 16 * scale * g;
            // folhas/floracao derivando pelo dossel
            for (int i = 0; i < 4; i++) {
                // Leaves spawn within 7 × scale × g horizontally, between 0.7 and 1.2 of the tree
                // height, drifting down at 0.05.
                double a = r.nextDouble() * Math.PI * 2, dd = r.nextDouble() * 7 * scale * g;
                level.addParticle(r.nextFloat() < 0.5f ? net.minecraft.core.particles.ParticleTypes.CHERRY_LEAVES
                        : net.minecraft.core.particles.ParticleTypes.HAPPY_VILLAGER,
                        pos.x + Math.cos(a) * dd, pos.y + th * (0.7 + r.nextDouble() * 0.5), pos.z + Math.sin(a) * dd, 0, -0.05, 0);
            }
        }

        @Override
        public void render(Draw d) {
            float t = progress(d.partial), a = fade(t, 0.75f);
            if (a <= 0) return;
            float g = easeOut(Math.min(1f, t * 2.2f));
            float time = age + d.partial;
            // H is the full tree height. The trunk stops at 0.62 H and the canopy sits above it.
            double H = 16 * scale * g;
            // raizes laterais gigantes espalhadas no chao
            for (int i = 0; i < 6; i++) {
                // 1.0472 is about π/3, so the six roots are 60° apart, offset by 0.3 rad, and each
                // reaches 5 × scale × g.
                double ang = i * 1.0472 + 0.3;
                d.beam(new Vec3(pos.x, pos.y + 0.3, pos.z),
                        new Vec3(pos.x + Math.cos(ang) * 5 * scale * g, pos.y + 0.1, pos.z + Math.sin(ang) * 5 * scale * g),
                        1.1f * scale, 0.1f, 0xA0703A, Draw.a(0.8f * a), 0);
            }
            // clareira de seiva na base
            d.ring(pos.x, pos.y + 0.12, pos.z, 1.0, 6.5 * scale * g, color, Draw.a(0.7f * a), 0, 48);
            // tronco titanico (madeira + nucleo de seiva + fita que sobe girando)
            d.tube(pos.x, pos.y, pos.z, 1.5 * scale, 0.75 * scale, H * 0.62, 0x8A5A2B, Draw.a(0.9f * a), Draw.a(0.85f * a), 10, time * 0.01);
            // A narrower sap tube in the effect color is drawn inside the wood.
            d.tube(pos.x, pos.y, pos.z, 1.1 * scale, 0.55 * scale, H * 0.62, color, Draw.a(0.35f * a), Draw.a(0.6f * a), 10, 0.3);
            d.spiralRibbon(pos.x, pos.y, pos.z, 1.2 * scale, H * 0.62, time * 0.05, 2.2, 0.25, 0xC8FF9A, Draw.a(0.8f * a), Draw.a(0.2f * a), 28);
            // topo do tronco, base da copa
            Vec3 top = new Vec3(pos.x, pos.y + H * 0.62, pos.z);
            // ramos que saem do tronco ate a copa
            for (int i = 0; i < 7; i++) {
                // Branches leave the trunk at bH of its height. bH = 0.45 gives about 0.28 H.
                Vec3 s = new Vec3(pos.x, pos.y + H * 0.62 * bH[i], pos.z);
                // For scale 1, bLen 1 and full growth, a branch reaches 7 blocks out.
                double len = 7 * scale * bLen[i] * g;
                // The end height of 0.7 + 0.25 × bH (0.81 to 0.91 H) always lies above the 0.62 H
                // trunk top, so every branch climbs.
                Vec3 e = new Vec3(pos.x + Math.cos(bAng[i]) * len, pos.y + H * (0.7 + 0.25 * bH[i]), pos.z + Math.sin(bAng[i]) * len);
                d.beam(s, e, 0.6f * scale, 0.15f * scale, 0x8A5A2B, Draw.a(0.85f * a), Draw.a(0.7f * a));
                d.blob(e, 3.3f * scale * g, color, Draw.a(0.5f * a), 14); // tufos de folhagem
                d.blob(e.add(0, 0.8, 0), 2.1f * scale * g, 0xC8FF9A, Draw.a(0.5f * a), 12);
            }
            // The main canopy blob is centered at 0.92 H with radius 7 × scale × g.
            d.blob(top.add(0, H * 0.3, 0), 7 * scale * g, color, Draw.a(0.4f * a), 20);
            // A lighter blossom core sits slightly higher, at 0.96 H.
            d.blob(top.add(0, H * 0.34, 0), 4 * scale * g, 0xC8FF9A, Draw.a(0.55f * a), 16); // nucleo claro de floracao
            // dossel: envelope esferico translucido
            d.sphere(top.add(0, H * 0.30, 0), 6.0 * scale * g, color, Draw.a(0.16f * a), 8, 14);
        }
    }
}
