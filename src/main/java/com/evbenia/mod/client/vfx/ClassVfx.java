/*
 * Client-side spell visuals, each a subclass of Vfx that splits its work between tick and render.
 * tick spawns world particles through the level or the inherited style helper. render draws
 * alpha-faded geometry through Draw, using age plus the partial tick so motion is smooth between
 * ticks. The package helpers flat, arc and poly build floor ribbons from Draw.quad; arc and poly
 * reduce to repeated flat calls, so every floor pattern here is a set of flat strips. Lances, Rift
 * and the node chain in Sigil seed java.util.Random from seedOf of a position, so the same spot
 * yields the same layout; Rift alone also draws in renderDark, and Arcs alone rebuilds its
 * geometry during ticks.
 */
package com.evbenia.mod.client.vfx;

import com.evbenia.mod.client.render.Draw;

import java.util.Random;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public final class ClassVfx {
    /**
     * Holds only static helpers and nested effect classes, so it is never instantiated.
     */
    private ClassVfx() {}

    /**
     * Mixes the three coordinates into one weighted sum and takes its raw double bits, so equal
     * positions always give equal seeds.
     */
    private static long seedOf(Vec3 p) {
        return Double.doubleToLongBits(p.x * 13.1 + p.y * 7.7 + p.z * 3.3);
    }

    /** Лента-отрезок на полу (для символов). */
    static void flat(Draw draw, double x0, double z0, double x1, double z1, double y,
                     float w, int color, int a0, int a1) {
        double dx = x1 - x0, dz = z1 - z0;
        double len = Math.sqrt(dx * dx + dz * dz);
        // Zero-length strips are skipped because the perpendicular below divides by len.
        if (len < 1.0e-4) return;
        // (px, pz) is the unit perpendicular (-dz, dx)/len scaled to half the width; e.g. (0,0) to
        // (2,0) with w 0.4 gives px 0 and pz 0.2, so the corners sit at z ±0.2.
        double px = -dz / len * w * 0.5, pz = dx / len * w * 0.5;
        // Corners run start+, start-, end-, end+ so the quad goes around its edge; start corners
        // take alpha a0 and end corners a1, giving a fade along the strip.
        draw.quad(color, new Vec3(x0 + px, y, z0 + pz), a0, new Vec3(x0 - px, y, z0 - pz), a0,
                new Vec3(x1 - px, y, z1 - pz), a1, new Vec3(x1 + px, y, z1 + pz), a1);
    }

    /** Дуга-лента на полу. */
    static void arc(Draw draw, double cx, double cz, double y, double r, double a0, double a1,
                    float w, int color, int al, int seg) {
        // Starts at the a0 point and walks seg chords to a1, each chord reusing the previous end
        // so neighbouring strips meet exactly; a full circle passes 0 and 2π and closes on its
        // start.
        double px = cx + Math.cos(a0) * r, pz = cz + Math.sin(a0) * r;
        for (int i = 1; i <= seg; i++) {
            double a = a0 + (a1 - a0) * i / seg;
            double x = cx + Math.cos(a) * r, z = cz + Math.sin(a) * r;
            flat(draw, px, pz, x, z, y, w, color, al, al);
            px = x;
            pz = z;
        }
    }

    /** n-угольник на полу (звезда/полигон). */
    static void poly(Draw draw, double cx, double cz, double y, int n, double r, double rot,
                     int step, float w, int color, int al) {
        // Joins vertex k to vertex k+step for each of the n vertices: step 1 traces the outline, n
        // 5 with step 2 a pentagram, n 6 with step 2 two overlapping triangles, n 8 with step 3 an
        // eight-point star. Indices past n need no wrap because cosine and sine repeat every 2π.
        for (int k = 0; k < n; k++) {
            double a0 = rot + k * Math.PI * 2 / n;
            double a1 = rot + (k + step) * Math.PI * 2 / n;
            flat(draw, cx + Math.cos(a0) * r, cz + Math.sin(a0) * r,
                    cx + Math.cos(a1) * r, cz + Math.sin(a1) * r, y, w, color, al, al);
        }
    }

    /**
     * Символ на полу: разные МОТИВЫ — круг/руны на полу, вверх поднимаются искры.
     * Анимация: светящиеся ленты медленно вращаются.
     */
    public static final class Sigil extends Vfx {
        private final float radius;
        private final int motif;

        public Sigil(Vec3 pos, float radius, int life, int motif, int color) {
            super(pos, color, life);
            // With this floor the fully grown rr is at least 1.5, so the 0.28-wide outer ring band
            // stays under a fifth of it.
            this.radius = Math.max(1.5f, radius);
            // After clamping, 0 through 8 select a named case in render and 9 falls to the default
            // pattern; values outside 0..9 become 0 or 9.
            this.motif = Mth.clamp(motif, 0, 9);
        }

        @Override
        public void tick(ClientLevel level) {
            super.tick(level);
            float t = progress(0f);
            // Sparks come only on even ages and stop once progress passes 0.9.
            if (t > 0.9f || age % 2 != 0) return;
            // Искры поднимаются вверх; скорость подъёма зависит от мотива.
            RandomSource r = level.random;
            double a = r.nextDouble() * Math.PI * 2;
            // Spawn radius is a quarter to the whole radius, scaled by age/6, so over the first
            // six ticks the sparks spread out from the centre.
            double rr = radius * (0.25 + r.nextDouble() * 0.75) * Math.min(1f, age / 6f);
            // Only vertical speed differs by motif: 2 and 6 get 0.09, 3 and 8 get 0.03, all others
            // 0.06.
            double rise = switch (motif) {
                case 2, 6 -> 0.09;
                case 3, 8 -> 0.03;
                default -> 0.06;
            };
            style.spark(level, color, pos.x + Math.cos(a) * rr, pos.y + 0.1,
                    pos.z + Math.sin(a) * rr, 0, rise, 0);
        }

        @Override
        public void render(Draw draw) {
            float t = progress(draw.partial);
            // grow eases from 0 to 1 over the first fifth of life (t*5 reaches 1 at t 0.2) and
            // scales both radius and alpha, so the sigil widens and brightens together.
            float grow = easeOut(Math.min(1f, t * 5f));
            float alpha = fade(t, 0.72f) * grow;
            if (alpha <= 0.01f) return;
            double rr = radius * grow;
            double y = pos.y + 0.07;
            // Adding the partial tick keeps rotation smooth between ticks; rot grows 0.035 rad per
            // tick.
            double time = age + draw.partial;
            double rot = time * 0.035; // медленное вращение
            double cx = pos.x, cz = pos.z;
            // Three alpha tiers shared by all motifs: al1 for main strokes, al2 for secondary
            // ones, al3 for faint edges and fills.
            int al1 = Draw.a(0.85f * alpha);
            int al2 = Draw.a(0.55f * alpha);
            int al3 = Draw.a(0.30f * alpha);

            // Внешние кольца + 24 штриха-засечки по окружности.
            draw.ring(cx, y, cz, rr - 0.28, rr, color, al3, al1, 56);
            // The second ring is a thinner band at 0.8 of the radius with a weaker outer alpha.
            draw.ring(cx, y, cz, rr * 0.8 - 0.14, rr * 0.8, color, al3, al2, 48);
            for (int i = 0; i < 24; i++) {
                // The 24 marks sit π/12 apart and turn against the motif at 1.4 times rot.
                double a = -rot * 1.4 + i * Math.PI / 12;
                double r0 = rr * 0.86;
                // Every third mark (i 0, 3, 6, ...) reaches 0.98 of the radius instead of 0.93,
                // giving eight long marks among sixteen short ones.
                double r1 = rr * (i % 3 == 0 ? 0.98 : 0.93);
                flat(draw, cx + Math.cos(a) * r0, cz + Math.sin(a) * r0,
                        cx + Math.cos(a) * r1, cz + Math.sin(a) * r1, y, 0.16f, 0xFFFFFF, al2, al2);
            }

            // --- МОТИВ на полу ---
            switch (motif) {
                case 1 -> { // ===== три кольца-дуги вокруг центра + треугольник =====
                    for (int i = 0; i < 3; i++) {
                        // Three circles of radius 0.42rr centred 0.30rr out and 120° apart, so
                        // each covers the centre; they orbit with -rot while the triangle turns
                        // with 0.7 rot.
                        double a = -rot + i * Math.PI * 2 / 3;
                        arc(draw, cx + Math.cos(a) * rr * 0.30, cz + Math.sin(a) * rr * 0.30,
                                y, rr * 0.42, 0, Math.PI * 2, 0.18f, color, al1, 28);
                    }
                    poly(draw, cx, cz, y, 3, rr * 0.78, rot * 0.7 + Math.PI / 2, 1, 0.16f, 0xFF3050, al2);
                    draw.disc(cx, y, cz, rr * 0.09, 0x000000, al1, al2, 14); // тёмный центр
                }
                case 5 -> { // ===== восемь лепестков с прожилками + зерно в центре =====
                    for (int i = 0; i < 8; i++) {
                        double a = rot * 0.4 + i * Math.PI / 4;
                        double r1 = rr * 0.78, r2 = rr * 0.46;
                        // Лепесток — два треугольника и прожилка.
                        Vec3 p0 = new Vec3(cx + Math.cos(a) * rr * 0.16, y, cz + Math.sin(a) * rr * 0.16);
                        Vec3 p1 = new Vec3(cx + Math.cos(a) * r1, y, cz + Math.sin(a) * r1);
                        Vec3 pl = new Vec3(cx + Math.cos(a - 0.38) * r2, y, cz + Math.sin(a - 0.38) * r2);
                        Vec3 pr = new Vec3(cx + Math.cos(a + 0.38) * r2, y, cz + Math.sin(a + 0.38) * r2);
                        draw.tri(color, p0, al2, pl, al1, p1, al3);
                        draw.tri(color, p0, al2, pr, al1, p1, al3);
                        flat(draw, p0.x, p0.z, p1.x, p1.z, y, 0.10f, 0xFFFFFF, al2, al3); // прожилка
                    }
                    draw.disc(cx, y, cz, rr * 0.12, 0xFF5FA8, al1, al2, 16);            // зерно
                }
                case 2 -> { // ===== шестиугольная звезда + 12 языков пламени (трепещут) =====
                    // Six vertices joined two apart draw two interlaced triangles turning with
                    // rot.
                    poly(draw, cx, cz, y, 6, rr * 0.74, rot, 2, 0.22f, color, al1);
                    for (int k = 0; k < 12; k++) {
                        double a = -rot * 0.8 + k * Math.PI / 6;
                        double da = 0.11;
                        // Tip radius swings between 0.78rr and 1.06rr with a per-flame phase
                        // k*1.7, and even flames reach 0.09rr further; e.g. k 0 at time 0 gives
                        // 0.92 + 0.09 = 1.01rr.
                        double tip = rr * (0.92 + 0.14 * Math.sin(time * 0.35 + k * 1.7))
                                + (k % 2 == 0 ? 0.09 * rr : 0);
                        // Tip alpha 0 against base alpha al2 fades each flame to its point; the
                        // base corners sit at 0.8rr, 0.11 rad either side.
                        draw.tri(color, new Vec3(cx + Math.cos(a) * tip, y, cz + Math.sin(a) * tip), 0,
                                new Vec3(cx + Math.cos(a - da) * rr * 0.8, y, cz + Math.sin(a - da) * rr * 0.8), al2,
                                new Vec3(cx + Math.cos(a + da) * rr * 0.8, y, cz + Math.sin(a + da) * rr * 0.8), al2);
                    }
                    draw.disc(cx, y, cz, rr * 0.20, 0xFFC040, al1, 0x000000, 24); // ядро
                }
                case 3 -> { // ===== шесть лучей с парными ветками + шестигранная втулка =====
                    for (int i = 0; i < 6; i++) {
                        double a = rot * 0.5 + i * Math.PI / 3;
                        // главный луч
                        flat(draw, cx, cz, cx + Math.cos(a) * rr * 0.78, cz + Math.sin(a) * rr * 0.78,
                                y, 0.20f, color, al1, al2);
                        // боковые ветки
                        for (double f : new double[]{0.35, 0.55, 0.72}) {
                            double bx = cx + Math.cos(a) * rr * f, bz = cz + Math.sin(a) * rr * f;
                            // Branch length shrinks outward: f 0.35 gives 0.223rr, 0.55 gives
                            // 0.179rr, 0.72 gives 0.142rr; each pair leaves the ray at ±60°.
                            double L = rr * (0.30 - f * 0.22);
                            for (int s2 = -1; s2 <= 1; s2 += 2) {
                                double ba = a + s2 * Math.PI / 3;
                                flat(draw, bx, bz, bx + Math.cos(ba) * L, bz + Math.sin(ba) * L,
                                        y, 0.14f, 0xFFFFFF, al2, al3);
                            }
                        }
                    }
                    // With only six segments this ring draws as a hexagon.
                    draw.ring(cx, y, cz, rr * 0.20, rr * 0.24, 0xFFFFFF, al2, al2, 6); // втулка
                }
                case 4 -> { // ===== четыре зигзаг-луча + 8 штрихов между ними =====
                    for (int k = 0; k < 4; k++) {
                        double a = rot * 1.5 + k * Math.PI / 2;
                        double px = cx, pz = cz;
                        for (int s2 = 1; s2 <= 6; s2++) {
                            // Each ray steps outward in six equal parts to 0.78rr.
                            double r1 = rr * 0.78 * s2 / 6;
                            // Offsets alternate -0.07rr on odd steps and +0.07rr on even ones, and
                            // step 6 has none, so every ray ends on its axis; 1.5708 below is
                            // about π/2, the sideways direction.
                            double side = (s2 % 2 == 0 ? 1 : -1) * (s2 < 6 ? rr * 0.07 : 0);
                            double px2 = cx + Math.cos(a) * r1 + Math.cos(a + 1.5708) * side;
                            double pz2 = cz + Math.sin(a) * r1 + Math.sin(a + 1.5708) * side;
                            // Colour alternates by step, and px/pz carry each end into the next
                            // segment so the zigzag runs unbroken from the centre.
                            flat(draw, px, pz, px2, pz2, y, 0.24f,
                                    s2 % 2 == 0 ? 0xFFFFFF : color, al1, al1);
                            px = px2;
                            pz = pz2;
                        }
                    }
                    for (int k = 0; k < 8; k++) {
                        // Eight short dashes from 0.5rr to 0.62rr, offset π/8 from the quarter
                        // angles, turning with -rot while the rays turn with 1.5 rot.
                        double a = -rot + k * Math.PI / 4 + Math.PI / 8;
                        flat(draw, cx + Math.cos(a) * rr * 0.5, cz + Math.sin(a) * rr * 0.5,
                                cx + Math.cos(a) * rr * 0.62, cz + Math.sin(a) * rr * 0.62, y, 0.30f, color, al2, al2);
                    }
                }
                case 6 -> { // ===== пентаграмма в круге, на вершинах — угли =====
                    // The -π/2 offset here matches the vertex loop below, so the ember discs stay
                    // on the star points as both turn with 0.6 rot.
                    poly(draw, cx, cz, y, 5, rr * 0.78, rot * 0.6 - Math.PI / 2, 2, 0.24f, color, al1);
                    // внешний круг
                    arc(draw, cx, cz, y, rr * 0.78, 0, Math.PI * 2, 0.16f, color, al2, 40);
                    for (int k = 0; k < 5; k++) { // угли вершин
                        double a = rot * 0.6 - Math.PI / 2 + k * Math.PI * 2 / 5;
                        double vx = cx + Math.cos(a) * rr * 0.78, vz = cz + Math.sin(a) * rr * 0.78;
                        draw.disc(vx, y, vz, rr * 0.07, 0xFF6A7C, al1, al2, 10);
                    }
                    draw.disc(cx, y, cz, rr * 0.10, color, al1, al3, 14); // ядро
                }
                case 7 -> { // ===== три квадрата, вращаются в разные стороны =====
                    // The two outer squares share size and speed but differ by π/4, together
                    // giving an eight-point outline; the inner square turns the opposite way.
                    poly(draw, cx, cz, y, 4, rr * 0.84, rot * 0.5 + Math.PI / 4, 1, 0.30f, color, al1);
                    poly(draw, cx, cz, y, 4, rr * 0.84, rot * 0.5, 1, 0.18f, 0xFFFFFF, al2);
                    poly(draw, cx, cz, y, 4, rr * 0.50, -rot * 0.5 + Math.PI / 4, 1, 0.22f, color, al1);
                    // Диски на углах внешнего квадрата.
                    for (int i = 0; i < 4; i++) {
                        // Corner angles equal the first square's rotation plus i*π/2, so each disc
                        // sits on one of its corners at 0.84rr.
                        double a = rot * 0.5 + Math.PI / 4 + i * Math.PI / 2;
                        double r1 = rr * 0.84;
                        double vx = cx + Math.cos(a) * r1 * 1.0, vz = cz + Math.sin(a) * r1;
                        draw.disc(vx, y, vz, rr * 0.09, color, al1, al2, 4);
                    }
                    draw.disc(cx, y, cz, rr * 0.12, 0xFFD27A, al1, al2, 4);    // центр
                }
                case 8 -> { // ===== ломаная из узлов (узор зависит от позиции) + кольцо + бутоны =====
                    // 8 узлов, соединённых лентами
                    Random ir = new Random(seedOf(this.pos));
                    Vec3 prev = null;
                    for (int i = 0; i < 8; i++) {
                        // Angles advance 0.9 rad per node plus up to 0.5 of jitter, so the chain's
                        // ends lie roughly 5.8 to 6.8 rad apart, near one full turn; radii fall
                        // between 0.28rr and 0.78rr.
                        double a = i * 0.9 + ir.nextDouble() * 0.5 + rot * 0.15;
                        double r1 = rr * (0.28 + ir.nextDouble() * 0.5);
                        Vec3 p = new Vec3(cx + Math.cos(a) * r1, y, cz + Math.sin(a) * r1);
                        // prev is null only for the first node, so eight nodes give seven strips.
                        if (prev != null) flat(draw, prev.x, prev.z, p.x, p.z, y, 0.10f, 0xFFFFFF, al2, al2);
                        // Node size pulses between 0.6 and 1.4 times 0.05rr, each node on its own
                        // phase i.
                        draw.disc(p.x, y, p.z, rr * 0.05 * (1 + 0.4 * Math.sin(time * 0.3 + i)), 0xFFFFFF, al1, 0x000000, 8);
                        prev = p;
                    }
                    arc(draw, cx, cz, y, rr * 0.55, 0, Math.PI * 2, 0.10f, color, al2, 36);
                    for (int k = 0; k < 3; k++) { // пыльца — кружащие бутоны
                        // Three buds orbit at 0.35rr, 0.52rr and 0.69rr at 0.05, 0.08 and 0.11 rad
                        // per tick, starting 2.1 rad apart.
                        double a = time * (0.05 + k * 0.03) + k * 2.1;
                        double r1 = rr * (0.35 + k * 0.17);
                        draw.disc(cx + Math.cos(a) * r1, y, cz + Math.sin(a) * r1, rr * 0.06,
                                0x8A6CFF, al1, al2, 10);
                    }
                    draw.disc(cx, y, cz, rr * 0.10, color, al1, 0x000000, 12); // зреющее семя
                }
                case 0 -> { // ===== восьмиконечная звезда + 8 треугольных лучей =====
                    // Two eight-point stars (step 3) turn opposite ways at rot and -0.6 rot, the
                    // second thinner.
                    poly(draw, cx, cz, y, 8, rr * 0.72, rot, 3, 0.20f, color, al1);
                    poly(draw, cx, cz, y, 8, rr * 0.72, -rot * 0.6, 3, 0.12f, 0xFFFFFF, al2);
                    for (int k = 0; k < 8; k++) {
                        double a = rot * 0.5 + k * Math.PI / 4;
                        // Rays alternate 0.56rr and 0.40rr tips over a 0.14rr base, with tip alpha
                        // 0.
                        double tip = rr * (k % 2 == 0 ? 0.56 : 0.40);
                        draw.tri(color,
                                new Vec3(cx + Math.cos(a) * tip, y, cz + Math.sin(a) * tip), 0,
                                new Vec3(cx + Math.cos(a + 0.22) * rr * 0.14, y, cz + Math.sin(a + 0.22) * rr * 0.14), al1,
                                new Vec3(cx + Math.cos(a - 0.22) * rr * 0.14, y, cz + Math.sin(a - 0.22) * rr * 0.14), al1);
                    }
                    draw.disc(cx, y, cz, rr * 0.14, 0xFFFFFF, al1, al3, 20); // центр
                }
                // Reached only by motif 9, since the constructor clamps to 0..9 and cases 0 to 8
                // are all handled above.
                default -> { // ===== кольцо + 12 зубцов + 4 луча к центру =====
                    draw.ring(cx, y, cz, rr * 0.62, rr * 0.70, color, al2, al1, 40);
                    for (int k = 0; k < 12; k++) {
                        double a = rot * 0.7 + k * Math.PI / 6;
                        double c = Math.cos(a), sn = Math.sin(a);
                        flat(draw, cx + c * rr * 0.70, cz + sn * rr * 0.70,
                                cx + c * rr * 0.84, cz + sn * rr * 0.84, y, 0.50f, color, al1, al2);
                    }
                    for (int k = 0; k < 4; k++) {
                        double a = -rot * 0.5 + k * Math.PI / 2;
                        double c = Math.cos(a), sn = Math.sin(a);
                        flat(draw, cx, cz, cx + c * rr * 0.62, cz + sn * rr * 0.62,
                                y, 0.34f, 0xFF9A3C, al2, al1);
                    }
                    draw.disc(cx, y, cz, rr * 0.13, 0xFFFFFF, al1, al2, 12);
                }
            }
        }
    }

    /**
     * Дождь копий: копья падают сверху и вонзаются в землю по площади. Анимация: копья
     * падают с разной задержкой, втыкаются с искрами, стоят, потом гаснут.
     */
    public static final class Lances extends Vfx {
        private final float radius;
        private final int n;
        private final double[] x, z, delay, tilt;
        private static final float FALL = 26f;     // высота, с которой падает копьё
        /**
         * Each lance lands at progress delay + FALL_T.
         */
        private static final float FALL_T = 0.20f; // доля жизни эффекта на падение

        public Lances(Vec3 pos, float radius, int life, int count, int color) {
            super(pos, color, life);
            this.radius = Math.max(2f, radius);
            // The clamped count sets the length of all four arrays.
            this.n = Mth.clamp(count, 4, 70);
            // Seeded by position, so a given spot always gets the same lance layout.
            Random r = new Random(seedOf(this.pos));
            x = new double[n]; z = new double[n]; delay = new double[n]; tilt = new double[n];
            for (int i = 0; i < n; i++) {
                double a = r.nextDouble() * Math.PI * 2;
                // The square root of a uniform value spreads lances evenly over the disc's area
                // rather than bunching them at the centre.
                double rr = Math.sqrt(r.nextDouble()) * this.radius;
                x[i] = Math.cos(a) * rr;
                z[i] = Math.sin(a) * rr;
                // Delays span 0 to 0.5, so impacts land between progress 0.2 and 0.7.
                delay[i] = r.nextDouble() * 0.5;   // миг падения
                tilt[i] = (r.nextDouble() - 0.5) * 0.12; // слабый наклон (не стеной)
            }
        }

        @Override
        public void tick(ClientLevel level) {
            super.tick(level);
            float t = progress(0f);
            // The test below treats prev, (age-1)/life, as the previous tick's progress, so a
            // lance bursts on the one tick where progress first reaches its impact; e.g. delay 0.1
            // gives impact 0.3.
            float prev = (age - 1f) / life;
            RandomSource r = level.random;
            for (int i = 0; i < n; i++) {
                float impact = (float) delay[i] + FALL_T;
                if (prev < impact && t >= impact) {
                    for (int k = 0; k < 8; k++) {
                        style.spark(level, color, pos.x + x[i], pos.y + 0.2, pos.z + z[i],
                                (r.nextDouble() - 0.5) * 0.35, 0.12 + r.nextDouble() * 0.3, (r.nextDouble() - 0.5) * 0.35);
                    }
                    level.addParticle(ParticleTypes.END_ROD, pos.x + x[i], pos.y + 0.4, pos.z + z[i], 0, 0.25, 0);
                }
            }
        }

        @Override
        public void render(Draw draw) {
            float t = progress(draw.partial);
            float alpha = fade(t, 0.75f);
            if (alpha <= 0.01f) return;
            for (int i = 0; i < n; i++) {
                // lt is the lance's own fall phase: at or below 0 it is not shown, 0 to 1 it
                // falls, 1 and above it stands planted; e.g. delay 0.2 at t 0.3 gives lt 0.5.
                float lt = (t - (float) delay[i]) / FALL_T;
                if (lt <= 0f) continue;

                Vec3 tip = new Vec3(pos.x + x[i], pos.y, pos.z + z[i]); // точка удара на земле
                // Mostly downward with a slight lean from tilt; stepping back against dir below
                // moves up the shaft.
                Vec3 dir = new Vec3(tilt[i], -1.0, tilt[i] * 0.5).normalize(); // направление древка (вниз)

                if (lt < 1f) {
                    // ПАДЕНИЕ: копьё падает сверху, ускоряясь к концу (lt²).
                    float k = lt * lt;
                    Vec3 spearPos = tip.add(0, FALL * (1f - k) + 0.3, 0);
                    // The shaft top is 4.2 back along dir from the head, so shaft and head fall
                    // together.
                    Vec3 shaft = spearPos.subtract(dir.scale(4.2));
                    // Тонкий луч вверх над древком.
                    draw.beam(shaft, shaft.add(0, 9, 0), 0.70f, 0.05f, 0xFFFFFF, Draw.a(0.55f * alpha), 0);
                    draw.beam(shaft, spearPos, 0.34f, 0.20f, color, Draw.a(0.90f * alpha), Draw.a(0.90f * alpha));
                    draw.spike(spearPos.subtract(dir.scale(1.6)), dir, 1.6, 0.20, 4, 0.4,
                            0xFFFFFF, Draw.a(0.95f * alpha), Draw.a(0.95f * alpha));
                } else {
                    // ВОНЗИЛОСЬ: копьё стоит в земле, столб света и рябь по земле гаснут.
                    float u = Math.min(1f, (lt - 1f) * 3f);
                    Vec3 foot = tip.add(0, 0.1, 0);             // острие — у самой земли
                    Vec3 shaft = foot.subtract(dir.scale(3.4)); // верх древка

                    draw.beam(shaft, foot, 0.34f, 0.20f, color, Draw.a(0.85f * alpha), Draw.a(0.85f * alpha));
                    draw.spike(foot.subtract(dir.scale(1.5)), dir, 1.5, 0.20, 4, 0.4,
                            0xFFFFFF, Draw.a(0.90f * alpha), Draw.a(0.90f * alpha));
                    // Столб света над местом удара — сужается и гаснет.
                    draw.tube(tip.x, tip.y, tip.z, 0.5f * (1f - u) + 0.10, 0.12, 9.0 * (0.4 + 0.6 * (1f - u)),
                            color, Draw.a(0.5f * alpha * (1f - u)), 0, 8, 0);
                    // ударная рябь по земле
                    draw.ring(tip.x, tip.y + 0.08, tip.z, 0.15, 0.20 + 2.0 * u, color,
                            Draw.a(0.7f * alpha * (1f - u)), 0, 20);
                }
            }
        }
    }

    /**
     * Крылья: веерные перья за спиной. Каждое перо — брендовый треугольник,
     * гаснущий к кончику, с белой сердцевиной. Медленно взмахивают, раскрываются при появлении.
     */
    public static final class Wings extends Vfx {
        private final float scale;
        private final float yaw;

        public Wings(Vec3 pos, float scale, int life, float yaw, int color) {
            super(pos, color, life);
            // Scales below 0.6 are raised to 0.6.
            this.scale = Math.max(0.6f, scale);
            this.yaw = yaw;
        }

        @Override
        public void tick(ClientLevel level) {
            super.tick(level);
            if (age % 2 != 0 || progress(0f) > 0.9f) return;
            RandomSource r = level.random;
            Vec3 rt = GlowVfx.right(yaw);
            // One spark per even tick on a random wing side, 1.2 to 1.2+3.4*scale out along the
            // right vector and 1.4 to 1.4+2*scale up.
            double side = r.nextBoolean() ? 1 : -1;
            double d = 1.2 + r.nextDouble() * 3.4 * scale;
            // Блеск пера — искра в стороне от спины, на случайной высоте.
            style.spark(level, color, pos.x + rt.x * side * d, pos.y + 1.4 + r.nextDouble() * 2.0 * scale,
                    pos.z + rt.z * side * d, 0, 0.04, 0);
        }

        @Override
        public void render(Draw draw) {
            float t = progress(draw.partial);
            float alpha = fade(t, 0.78f);
            if (alpha <= 0.01f) return;
            float time = age + draw.partial;
            // open eases over the first 12 ticks of age, not progress; it blends each feather
            // between folded and spread and also scales its length.
            float open = easeOut(Math.min(1f, time / 12f)); // распахиваются при появлении
            Vec3 fwd = GlowVfx.fwd(yaw);
            Vec3 rt = GlowVfx.right(yaw);
            Vec3 back = fwd.scale(-1);
            // The root sits 1.5 above pos and 0.28 behind it along the facing.
            Vec3 root = pos.add(0, 1.5, 0).add(back.scale(0.28));

            // Свечение за крыльями.
            draw.blob(root, 1.5f * scale, color, Draw.a(0.4f * alpha), 14);

            // The same ±0.10 rad sway is added to every feather, so the whole fan moves as one.
            float flap = (float) Math.sin(time * 0.22) * 0.10f; // медленный взмах
            int feathers = 11;
            for (int side = -1; side <= 1; side += 2) {
                for (int i = 0; i < feathers; i++) {
                    // Eleven feathers put u in steps of 0.1.
                    double u = (double) i / (feathers - 1); // 0 = нижнее перо, 1 = верхнее
                    // Углы веера от -22° до 78°; до раскрытия перья сложены почти вертикально (88°).
                    double ang = Math.toRadians(-22 + 100 * u) * open + Math.toRadians(88) * (1 - open) + flap;
                    // Length peaks mid-fan: u 0 gives 3.63*scale, u 0.5 gives 5.33, u 1 gives 3.2;
                    // feathers above u 0.6 get an extra 0.6.
                    double len = scale * (2.6 + 2.8 * Math.sin(Math.PI * Math.min(1, u * 0.9 + 0.12))
                            + (u > 0.6 ? 0.6 : 0)); // средние — длиннее всех
                    // Sideways part side*cos(ang), upward part sin(ang) and a fixed 0.32 backward
                    // lean, normalised; side -1 mirrors the fan for the other wing.
                    Vec3 dir = rt.scale(side * Math.cos(ang)).add(0, Math.sin(ang), 0)
                            .add(back.scale(0.32)).normalize();
                    // left is perpendicular to both the back axis and the feather, giving the
                    // width direction; if dir lines up with back the cross product vanishes and
                    // the right vector is used.
                    Vec3 left = back.cross(dir);
                    if (left.lengthSqr() < 1.0e-6) left = rt;
                    left = left.normalize();
                    // Width tapers from 0.30*scale on the lowest feather to 0.195*scale on the top
                    // one.
                    double w = 0.30 * scale * (1.0 - 0.35 * u); // сужение к кончику
                    // The base starts 0.45 out from the root; the core triangle reaches only 0.8
                    // of the length, so the coloured edge shows past it.
                    Vec3 b0 = root.add(dir.scale(0.45));
                    Vec3 tip = root.add(dir.scale(len * open));
                    // Перо: брендовый треугольник, гаснущий к кончику, + белая сердцевина.
                    draw.tri(color, b0.add(left.scale(w)), Draw.a(0.7f * alpha),
                            b0.subtract(left.scale(w)), Draw.a(0.7f * alpha), tip, 0);
                    draw.tri(0xFFFFFF, b0.add(left.scale(w * 0.4)), Draw.a(0.9f * alpha),
                            b0.subtract(left.scale(w * 0.4)), Draw.a(0.9f * alpha),
                            root.add(dir.scale(len * 0.8 * open)), 0);
                }
            }
            // Костяк.
            draw.blob(root, 0.7f * scale, 0xFFFFFF, Draw.a(0.8f * alpha), 12);
        }
    }

    /**
     * Огненный шар: летит по дуге, оставляет дымно-пламенный хвост, на ударе —
     * вспышка с кольцом по земле и искрами.
     */
    public static final class Fireball extends Vfx {
        private final Vec3 start, end;
        private final int flight;
        private final double dist;

        public Fireball(Vec3 start, Vec3 end, int color) {
            // Flight lasts 0.8 ticks per block of distance clamped to 6..36, and life adds 14
            // ticks for the impact; e.g. a 20-block throw flies 16 ticks and lives 30.
            super(start, color, Mth.clamp((int) (start.distanceTo(end) * 0.8), 6, 36) + 14);
            this.start = start;
            this.end = end;
            this.dist = start.distanceTo(end);
            // Same formula as the life computed in the super call, so flight and life stay
            // consistent.
            this.flight = Mth.clamp((int) (dist * 0.8), 6, 36);
        }

        private Vec3 at(double f) {
            // Clamping lets trail lookups behind the launch point stay at start.
            f = Mth.clamp(f, 0, 1);
            Vec3 p = start.add(end.subtract(start).scale(f));
            // Straight line from start to end plus a sine bump peaking at f 0.5, capped at 2.5;
            // e.g. distance 20 gives a 1.6 peak.
            return p.add(0, Math.sin(Math.PI * f) * Math.min(2.5, dist * 0.08), 0); // дуга
        }

        @Override
        public void tick(ClientLevel level) {
            super.tick(level);
            RandomSource r = level.random;
            // The trail runs while age is at most flight; the impact burst runs on exactly the
            // next tick.
            if (age <= flight) {
                Vec3 c = at((double) age / flight);
                // Пламенный хвост + дымок.
                for (int i = 0; i < 3; i++) {
                    level.addParticle(i == 0 ? ParticleTypes.FLAME : ParticleTypes.SMALL_FLAME,
                            c.x + (r.nextDouble() - 0.5) * 0.5, c.y + (r.nextDouble() - 0.5) * 0.5,
                            c.z + (r.nextDouble() - 0.5) * 0.5, 0, 0.02, 0);
                }
                // Smoke comes on even ages only.
                if (age % 2 == 0) level.addParticle(ParticleTypes.SMOKE, c.x, c.y, c.z, 0, 0.03, 0);
            } else if (age == flight + 1) {
                // УДАР: искры во все стороны + лава.
                for (int i = 0; i < 40; i++) {
                    style.spark(level, color, end.x, end.y + 0.4, end.z,
                            (r.nextDouble() - 0.5) * 0.9, r.nextDouble() * 0.7, (r.nextDouble() - 0.5) * 0.9);
                }
                for (int i = 0; i < 6; i++) level.addParticle(ParticleTypes.LAVA, end.x, end.y + 0.5, end.z, 0, 0, 0);
            }
        }

        @Override
        public void render(Draw draw) {
            float time = age + draw.partial;
            if (time <= flight) {
                double f = time / flight;
                Vec3 c = at(f);
                // Хвост: гаснущие огненные бусины позади.
                for (int j = 10; j >= 1; j--) {
                    Vec3 p = at(Math.max(0, f - j * 0.025));
                    float fall = 1f - j / 11f;
                    draw.blob(p, 0.9f * fall + 0.15f, color, Draw.a(0.5f * fall), 10);
                }
                draw.blob(c, 1.9f, 0xFF5A1A, Draw.a(0.35f), 14); // наружный ореол
                draw.blob(c, 1.15f, 0xFFC040, Draw.a(0.8f), 14);
                draw.blob(c, 0.55f, 0xFFFFFF, Draw.a(1.0f), 12); // белое ядро
            } else {
                // УДАР: умеренная вспышка → быстрый распад.
                float k = (time - flight) / 13f; // 0..1 распад
                if (k >= 1f) return;
                float alpha = 1f - k;
                // Flash radius grows from 1.0 to 5.4 while alpha drops from 1 to 0.
                float rr = 1.0f + 4.4f * easeOut(k); // первый кадр ≈ 1 (как оболочка шара)
                draw.blob(end.add(0, 0.8, 0), rr, 0xFF5A1A, Draw.a(0.6f * alpha), 18);
                draw.blob(end.add(0, 0.8, 0), rr * 0.6f, 0xFFC040, Draw.a(0.85f * alpha), 16);
                draw.blob(end.add(0, 0.8, 0), rr * 0.25f, 0xFFFFFF, Draw.a(alpha), 12); // ядро
                draw.ring(end.x, end.y + 0.1, end.z, rr * 0.8, rr * 1.3, 0xFFC040, Draw.a(0.7f * alpha), 0, 28);
            }
        }
    }

    /**
     * Воздушный смерч: спиральные вихревые ленты столбом от земли вверх.
     * Ленты вращаются; внутри — белые завихрения.
     */
    public static final class Tornado extends Vfx {
        private final float radius, height;

        public Tornado(Vec3 pos, float radius, int life, float height, int color) {
            super(pos, color, life);
            // Radius is raised to at least 1 and height to at least 2.
            this.radius = Math.max(1f, radius);
            this.height = Math.max(2f, height);
        }

        @Override
        public void tick(ClientLevel level) {
            super.tick(level);
            float t = progress(0f);
            // No sparks in the last 8% of life.
            if (t > 0.92f) return;
            RandomSource r = level.random;
            // Искры по спирали вокруг оси, скорость — по касательной и немного вверх.
            float time = age;
            for (int i = 0; i < 4; i++) {
                double f = r.nextDouble();
                // Spark radius runs 0.3 to 1.0 of the radius, ramping in over 8 ticks; height uses
                // the same f, so higher sparks sit farther out.
                double rad = radius * (0.3 + 0.7 * f) * Math.min(1f, age / 8f);
                double a = time * 0.5 + f * 9 + i * 1.57;
                // Velocity (-sin a, cos a) is tangent to the circle, scaled 0.25, plus 0.10
                // upward, so sparks swirl around the axis.
                style.spark(level, color, pos.x + Math.cos(a) * rad, pos.y + f * height,
                        pos.z + Math.sin(a) * rad, -Math.sin(a) * 0.25, 0.10, Math.cos(a) * 0.25);
            }
        }

        @Override
        public void render(Draw draw) {
            float t = progress(draw.partial);
            // Alpha ramps in over the first sixth of life and is multiplied by fade; grow below
            // reaches 1 after the first quarter.
            float alpha = Math.min(1f, t * 6f) * fade(t, 0.72f);
            if (alpha <= 0.01f) return;
            float grow = easeOut(Math.min(1f, t * 4f));
            double H = height * grow;
            double time = age + draw.partial;
            double base = time * 0.42;

            // Воронка-спираль: 5 витков, каждый — лента + белый стержень внутри.
            for (int k = 0; k < 5; k++) {
                // prev is null on s 0, so 19 points give 18 segments per band.
                Vec3 prev = null;
                for (int s = 0; s <= 18; s++) {
                    double f = s / 18.0;
                    // Конус вихря: узко у земли, шире к верху.
                    double rad = radius * (0.28 + 0.72 * f * f * 0.5 + 0.44 * f) * grow;
                    // Each band twists 7.5 rad from bottom to top and the five bands sit 72°
                    // apart; the (1 - 0.3f) factor turns the top 30% slower than the base.
                    double a = base * (1 - 0.3 * f) + k * Math.PI * 2 / 5 + f * 7.5;
                    Vec3 p = new Vec3(pos.x + Math.cos(a) * rad, pos.y + f * H,
                            pos.z + Math.sin(a) * rad);
                    if (prev != null) {
                        // Alpha thins toward the top, to 45% at f 1; the core strip gets half of
                        // it.
                        int al = Draw.a((float) (0.8 * alpha * (1 - f * 0.55)));
                        draw.beam(prev, p, 0.55f, 0.55f, color, al, al);            // вихрь
                        draw.beam(prev, p, 0.20f, 0.20f, 0xFFFFFF, al / 2, al / 2); // белое завихрение
                    }
                    // Белые клочья вдоль ленты.
                    if (s % 6 == 3) draw.blob(p, 0.45f, 0xFFFFFF, Draw.a(0.5f * alpha), 8);
                    prev = p;
                }
            }
            // Широкий конус под спиралью — объём воронки.
            draw.tube(pos.x, pos.y, pos.z, radius * 0.30 * grow, radius * 0.95 * grow, H,
                    color, Draw.a(0.22f * alpha), 0, 20, base);
            // Кольцо пыли у основания.
            draw.ring(pos.x, pos.y + 0.1, pos.z, radius * 0.4 * grow, radius * 1.2 * grow,
                    color, Draw.a(0.5f * alpha), 0, 36);
        }
    }

    /**
     * Портал-разлом: набор искрящихся ТРЕЩИН в пространстве. Каждая
     * — ломаная из дрожащих сегментов (белый стержень + брендовое свечение);
     * dark-pass прорезает чёрную «пустоту».
     */
    public static final class Rift extends Vfx {
        private final int n;
        private final Vec3[][] pts;
        private final double[] delay;
        private final float size;

        public Rift(Vec3 pos, float size, int life, int color) {
            super(pos, color, life);
            this.size = Math.max(1f, size);
            // Four cracks plus 0.8 per unit of the given size, kept in 4..12; e.g. size 5 gives 8.
            this.n = Mth.clamp(4 + (int) (size * 0.8f), 4, 12);
            Random r = new Random(seedOf(this.pos));
            pts = new Vec3[n][];
            delay = new double[n];
            for (int i = 0; i < n; i++) {
                // Centres scatter in a size-wide square around pos, 0.6 to 0.6+0.55*size above it.
                Vec3 c = pos.add((r.nextDouble() - 0.5) * size, 0.6 + r.nextDouble() * size * 0.55,
                        (r.nextDouble() - 0.5) * size);
                // Ось трещины (случайное направление) + джиттер промежуточных точек.
                double ang = r.nextDouble() * Math.PI, tilt = (r.nextDouble() - 0.5) * 1.6;
                // ang picks a heading over half a turn and tilt a lean within ±0.8 rad, giving a
                // unit axis.
                Vec3 ax = new Vec3(Math.cos(ang) * Math.cos(tilt), Math.sin(tilt),
                        Math.sin(ang) * Math.cos(tilt)).normalize();
                // Half-length runs 0.45 to 1.05 times the size.
                double half = size * (0.45 + r.nextDouble() * 0.6);
                int seg = 7;
                pts[i] = new Vec3[seg + 1];
                for (int s = 0; s <= seg; s++) {
                    // f runs -1 to 1 over eight points so the crack is centred on c; only the six
                    // interior points get up to ±0.225 jitter per axis, leaving the ends on the
                    // axis.
                    double f = (double) s / seg * 2 - 1;
                    Vec3 p = c.add(ax.scale(f * half));
                    if (s != 0 && s != seg) {
                        p = p.add((r.nextDouble() - 0.5) * 0.45, (r.nextDouble() - 0.5) * 0.45,
                                (r.nextDouble() - 0.5) * 0.45);
                    }
                    pts[i][s] = p;
                }
                // Delays span 0 to 0.35 of life.
                delay[i] = r.nextDouble() * 0.35; // разлом появляется не все разом
            }
        }

        // Трещина раскрывается за 0.18 жизни после своей задержки и затягивается после 0.8.
        private float open(int i, float t) {
            // Example: delay 0.1 at t 0.19 gives u 0.5 and easeOut(0.5); at t 0.9 the close factor
            // below halves that.
            float u = (t - (float) delay[i]) / 0.18f;
            if (u <= 0) return 0;
            float o = easeOut(Math.min(1f, u));
            // Closing is linear and reaches 0 at t 1.0 for every crack, whatever its delay.
            if (t > 0.8f) o *= Math.max(0, 1f - (t - 0.8f) / 0.2f);
            return o;
        }

        @Override
        public void tick(ClientLevel level) {
            super.tick(level);
            RandomSource r = level.random;
            float t = progress(0f);
            for (int i = 0; i < n; i++) {
                // Only cracks more than half open emit, each with a one-in-three chance per tick
                // at one random point.
                if (open(i, t) <= 0.5f) continue;
                if (r.nextInt(3) != 0) continue;
                Vec3 p = pts[i][r.nextInt(pts[i].length)];
                level.addParticle(r.nextBoolean() ? ParticleTypes.REVERSE_PORTAL : ParticleTypes.PORTAL,
                        p.x, p.y, p.z, (r.nextDouble() - 0.5) * 0.2, (r.nextDouble() - 0.5) * 0.2, (r.nextDouble() - 0.5) * 0.2);
            }
        }

        @Override
        public void renderDark(Draw draw) {
            float t = progress(draw.partial);
            for (int i = 0; i < n; i++) {
                float o = open(i, t);
                if (o <= 0.02f) continue;
                for (int s = 0; s < pts[i].length - 1; s++) {
                    // sin(π(s+0.5)/7) over the seven segments is largest mid-crack and smallest at
                    // the ends; this void layer scales its width with o but keeps constant alpha.
                    float w = 0.9f * o * (float) Math.sin(Math.PI * (s + 0.5) / (pts[i].length - 1)); // тоньше к концам
                    draw.beam(pts[i][s], pts[i][s + 1], w, w, 0x05000A, Draw.a(0.85f), Draw.a(0.85f));
                }
            }
        }

        @Override
        public void render(Draw draw) {
            float t = progress(draw.partial);
            for (int i = 0; i < n; i++) {
                float o = open(i, t);
                if (o <= 0.02f) continue;
                for (int s = 0; s < pts[i].length - 1; s++) {
                    float k = (float) Math.sin(Math.PI * (s + 0.5) / (pts[i].length - 1));
                    // Брендовое свечение + узкий белый стержень.
                    draw.beam(pts[i][s], pts[i][s + 1], 1.5f * o * k + 0.1f, 1.5f * o * k + 0.1f, color, Draw.a(0.4f * o), Draw.a(0.4f * o));
                    draw.beam(pts[i][s], pts[i][s + 1], 0.22f * o + 0.04f, 0.22f * o + 0.04f, 0xFFFFFF, Draw.a(o), Draw.a(o));
                }
            }
        }
    }

    /**
     * Электрические дуги вокруг цели: ломаные разряды, перестраиваются каждые 2 тика.
     * Каждый сегмент — брендовое свечение + белый раскалённый сердечник.
     */
    public static final class Arcs extends Vfx {
        private final float radius;
        /**
         * regen replaces the whole array; render walks whichever array is current.
         */
        private Vec3[][] arcs = new Vec3[0][];
        /**
         * Its own unseeded generator, separate from level.random, drives all arc geometry.
         */
        private final Random rnd = new Random();

        public Arcs(Vec3 pos, float radius, int life, int color) {
            super(pos, color, life);
            this.radius = Math.max(0.8f, radius);
            // Building arcs here gives render geometry before the first tick.
            regen();
        }

        private Vec3 onSphere(double r) {
            // Uniform point on a sphere of radius r: u is the height drawn evenly in -1..1 and s
            // the matching ring radius sqrt(1-u²).
            double u = rnd.nextDouble() * 2 - 1, a = rnd.nextDouble() * Math.PI * 2;
            double s = Math.sqrt(1 - u * u);
            return new Vec3(s * Math.cos(a), u, s * Math.sin(a)).scale(r);
        }

        private void regen() {
            // Six arcs plus the whole part of the radius; e.g. radius 2.5 gives 8.
            int k = 6 + (int) radius;
            arcs = new Vec3[k][];
            Vec3 c = pos.add(0, 1.0, 0);
            for (int i = 0; i < k; i++) {
                // Both ends lie around a point 1.0 above pos: the start at 0.4 to 1.0 of the
                // radius, the end at 0.6 to 1.1.
                Vec3 a = c.add(onSphere(radius * (0.4 + rnd.nextDouble() * 0.6)));
                Vec3 b = c.add(onSphere(radius * (0.6 + rnd.nextDouble() * 0.5)));
                Vec3[] line = new Vec3[5];
                for (int s = 0; s < 5; s++) {
                    double f = s / 4.0;
                    Vec3 p = a.add(b.subtract(a).scale(f));
                    // Five points per arc; the three inner ones shift by up to ±0.35 on each axis
                    // while both ends stay put.
                    if (s != 0 && s != 4) p = p.add((rnd.nextDouble() - 0.5) * 0.7, (rnd.nextDouble() - 0.5) * 0.7,
                            (rnd.nextDouble() - 0.5) * 0.7);
                    line[s] = p;
                }
                arcs[i] = line;
            }
        }

        @Override
        public void tick(ClientLevel level) {
            super.tick(level);
            // Rebuilding on even ages makes the bolts jump every second tick; every third tick a
            // spark marks a random point on the sphere.
            if (age % 2 == 0) regen();
            if (age % 3 == 0) {
                Vec3 p = pos.add(0, 1.0, 0).add(onSphere(radius));
                level.addParticle(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z, 0, 0, 0);
            }
        }

        @Override
        public void render(Draw draw) {
            float t = progress(draw.partial);
            // Alpha ramps in over the first eighth of life.
            float alpha = Math.min(1f, t * 8f) * fade(t, 0.7f);
            if (alpha <= 0.01f) return;
            draw.blob(pos.add(0, 1.0, 0), radius * 0.9f, color, Draw.a(0.16f * alpha), 16); // тонкое свечение цели
            for (Vec3[] line : arcs) {
                for (int s = 0; s < line.length - 1; s++) {
                    draw.beam(line[s], line[s + 1], 0.32f, 0.32f, color, Draw.a(0.45f * alpha), Draw.a(0.45f * alpha));
                    draw.beam(line[s], line[s + 1], 0.10f, 0.10f, 0xFFFFFF, Draw.a(alpha), Draw.a(alpha));
                }
            }
        }
    }

    /**
     * Ледяная звезда: шестиконечная розетка на высоте height — радиальные
     * кристаллические лучи с ветвями и шипами. Медленно вращается, сверху сыплются снежинки.
     */
    public static final class Frostflake extends Vfx {
        private final float radius;
        private final float height;

        public Frostflake(Vec3 pos, float radius, int life, float height, int color) {
            super(pos, color, life);
            this.radius = Math.max(1.5f, radius);
            // Height has no floor; it is the star's offset above pos.
            this.height = height;
        }

        @Override
        public void tick(ClientLevel level) {
            super.tick(level);
            if (age % 2 != 0 || progress(0f) > 0.9f) return;
            RandomSource r = level.random;
            double a = r.nextDouble() * Math.PI * 2;
            double rr = r.nextDouble() * radius;
            // Snowflakes appear within the star's radius, 0.3 below its plane, drifting down.
            level.addParticle(ParticleTypes.SNOWFLAKE, pos.x + Math.cos(a) * rr, pos.y + height - 0.3,
                    pos.z + Math.sin(a) * rr, 0, -0.05, 0);
        }

        @Override
        public void render(Draw draw) {
            float t = progress(draw.partial);
            float grow = easeOut(Math.min(1f, t * 4f));
            float alpha = fade(t, 0.75f) * grow;
            if (alpha <= 0.01f) return;
            double rr = radius * grow;
            double y = pos.y + height;
            double rot = (age + draw.partial) * 0.02; // медленное вращение звезды
            int al1 = Draw.a(0.9f * alpha);
            int al2 = Draw.a(0.55f * alpha);

            for (int k = 0; k < 6; k++) {
                // Six rays 60° apart; odd rays hang longer end spikes, 2.8 against 1.6.
                double a = rot + k * Math.PI / 3;
                double cx = Math.cos(a), cz = Math.sin(a);
                double ex = pos.x + cx * rr, ez = pos.z + cz * rr;
                // Брендовая лента луча + белая сердцевина поверх.
                flat(draw, pos.x, pos.z, ex, ez, y, 0.30f, color, al1, al2);
                // The core strip sits 0.02 above the coloured one.
                flat(draw, pos.x, pos.z, ex, ez, y + 0.02, 0.10f, 0xFFFFFF, al1, al2);
                // Белый шип-кристалл вниз на конце луча.
                draw.spike(new Vec3(ex, y, ez), new Vec3(0, -1, 0), 1.6 + 1.2 * (k % 2),
                        0.20, 4, k, 0xFFFFFF, al1, 0);
                // Парные ветки с шипами.
                for (double f : new double[]{0.38, 0.62, 0.84}) {
                    double bx = pos.x + cx * rr * f, bz = pos.z + cz * rr * f;
                    // Branches shrink outward: f 0.38 gives 0.236rr, 0.62 gives 0.184rr, 0.84
                    // gives 0.135rr; each pair leaves at ±60° and ends in a small downward spike.
                    double L = rr * (0.32 - f * 0.22);
                    for (int s = -1; s <= 1; s += 2) {
                        double ba = a + s * Math.PI / 3;
                        double nx = bx + Math.cos(ba) * L, nz = bz + Math.sin(ba) * L;
                        flat(draw, bx, bz, nx, nz, y, 0.18f, color, al2, al2);
                        draw.spike(new Vec3(nx, y, nz), new Vec3(0, -1, 0), 0.9, 0.12, 4, s, 0xFFFFFF, al2, 0);
                    }
                }
            }
            draw.ring(pos.x, y, pos.z, rr * 0.12, rr * 0.17, 0xFFFFFF, al2, al2, 6); // кристаллическое ядро
            draw.blob(new Vec3(pos.x, y, pos.z), (float) (rr * 0.25), color, Draw.a(0.45f * alpha), 12);
        }
    }
}
