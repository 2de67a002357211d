/*
 * Eleven client-side effects are defined here, each a nested subclass of Vfx that keeps its shape
 * parameters in fields set once by its constructor. The superclass supplies pos, color, age, life
 * and style, plus the progress, fade and easeOut helpers. Each effect's tick(ClientLevel) spawns
 * particles through level.addParticle or style.spark and calls super.tick. Its render(Draw) then
 * draws alpha-blended geometry from values evaluated at d.partial, so motion is smooth between
 * ticks. Effects that emit a one-time burst test age == 0 before calling super.tick. Bolt and
 * Impact draw random shapes from their own java.util.Random, while particle jitter uses
 * level.random.
 */
package com.evbenia.mod.client.vfx;

import com.evbenia.mod.client.render.Draw;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Набор светящихся эффектов на базе {@link Vfx}: дуга взмаха, ударная волна,
 * столб, аура, след, молния, вспышка попадания, крестовый разрез, солнечные
 * лучи, тёмная сфера и всплеск частиц. Общие помощники направлений —
 * {@link #fwd}/{@link #right}.
 */
public final class GlowVfx {

    /**
     * Holds only static helpers and nested effect types, so it is never constructed.
     */
    private GlowVfx() {}

    /** Горизонтальный единичный вектор «вперёд» для yaw (в градусах). */
    static Vec3 fwd(float yawDeg) {
        // yaw 0 gives (0, 0, 1) and yaw 90 gives (−1, 0, 0); y is always 0, so the vector stays
        // horizontal with length 1.
        double y = Math.toRadians(yawDeg);
        return new Vec3(-Math.sin(y), 0, Math.cos(y));
    }

    /** Горизонтальный единичный вектор «вправо» для того же yaw. */
    static Vec3 right(float yawDeg) {
        double y = Math.toRadians(yawDeg);
        // yaw 0 gives (−1, 0, 0) and yaw 90 gives (0, 0, −1); its dot product with fwd of the same
        // yaw is sin·cos − cos·sin = 0, so the two form a perpendicular horizontal pair.
        return new Vec3(-Math.cos(y), 0, -Math.sin(y));
    }

    /**
     * Дуга взмаха в плоскости, наклонённой на {@code tilt}°: голова дуги
     * разворачивается и тянет за собой затухающий след, у головы спавнятся искры.
     */
    public static final class Slash extends Vfx {
        private final float radius;
        private final Vec3 f;   // вперёд (горизонталь)
        private final Vec3 w;   // поперёк дуги (с наклоном в Y)
        private final int sign; // +1 или −1 по знаку наклона

        public Slash(Vec3 pos, float yaw, float tilt, float radius, int color) {
            super(pos, color, 12);
            // Radii below 1 are raised to 1, so the arc and the widths derived from it never
            // collapse.
            this.radius = Math.max(1f, radius);
            this.f = fwd(yaw);
            double t = Math.toRadians(tilt);
            Vec3 r = right(yaw);
            // right is horizontal and unit length, so cos²+sin² keeps w unit length. Tilt 0 gives
            // a flat horizontal arc, and tilt 90 turns w straight up for a vertical one.
            this.w = r.scale(Math.cos(t)).add(0, Math.sin(t), 0);
            // A tilt of exactly 0 counts as positive, so an untilted slash sweeps the same way as
            // an upward one.
            this.sign = tilt >= 0 ? 1 : -1;
        }

        /** Точка на дуге под углом {@code theta} от «вперёд»: cos·f + sin·w. */
        private Vec3 arc(double theta, double rad) {
            // theta 0 lands rad ahead of pos along f, and theta π/2 lands rad along w, so f and w
            // together span the arc's plane.
            return pos.add(f.scale(Math.cos(theta) * rad)).add(w.scale(Math.sin(theta) * rad));
        }

        /**
         * Угол головы взмаха: дуга разворачивается за первую половину жизни
         * (easeOut) и стоит, пока гаснет.
         */
        private double headAngle(float pt) {
            // The ratio is clamped at 1 once age + pt reaches half of life. With the 12 passed to
            // super, that happens at age 6, after which the head stops moving.
            float e = easeOut(Math.min(1f, (age + pt) / (life * 0.5f)));
            double A = Math.toRadians(80); // полу-ширина дуги
            // e = 0 puts the head at sign·80°, and e = 1 puts it at −sign·80°. For a positive tilt
            // the head therefore swings 160°, from +80° to −80°.
            return sign * (A - 2 * A * e);
        }

        @Override
        public void tick(ClientLevel level) {
            super.tick(level);
            // Partial tick 0 is passed because ticks work on whole ages, unlike render.
            double th = headAngle(0);
            RandomSource r = level.random;
            // немного искр у головы дуги
            for (int i = 0; i < 4; i++) {
                // Offsets are added on the +sign side of the head, which is where render lays the
                // trailing arc. The radius is jittered between 80% and 100% so sparks sit on the
                // inner band.
                Vec3 p = arc(th + sign * (r.nextDouble() * 0.5), radius * (0.8 + r.nextDouble() * 0.2));
                style.spark(level, color, p.x, p.y, p.z, (r.nextDouble() - 0.5) * 0.08, (r.nextDouble() - 0.3) * 0.08, (r.nextDouble() - 0.5) * 0.08);
            }
        }

        @Override
        public void render(Draw d) {
            float t = progress(d.partial);
            // Once fade reports no alpha left, the whole arc is skipped and no quads are emitted.
            float alphaMul = fade(t, 0.5f);
            if (alphaMul <= 0f) return;

            double head = headAngle(d.partial);
            double span = Math.toRadians(150); // дуга позади головы
            // The 150° trail is cut into 32 segments of about 4.7° each. More segments would
            // smooth the curve at the cost of three quads apiece.
            int seg = 32;
            for (int i = 0; i < seg; i++) {
                float u0 = (float) i / seg;
                float u1 = (float) (i + 1) / seg;
                // u runs from 0 at the head to 1 at the tail, and adding sign·span lays the trail
                // on the side the head has already passed.
                double th0 = head + sign * span * u0;
                double th1 = head + sign * span * u1;
                // The band width tapers to zero at the tail. With radius 4, the head is 4·0.36 =
                // 1.44 wide and the midpoint (u = 0.5) is 1.44·0.5^0.8 ≈ 0.83.
                double wd0 = radius * 0.36 * Math.pow(1 - u0, 0.8);
                double wd1 = radius * 0.36 * Math.pow(1 - u1, 0.8);
                // Alpha falls faster than width (power 1.2 versus 0.8), so the tail fades before
                // it thins out.
                int aO0 = Draw.a((float) (0.95 * alphaMul * Math.pow(1 - u0, 1.2)));
                int aO1 = Draw.a((float) (0.95 * alphaMul * Math.pow(1 - u1, 1.2)));
                // внутреннее свечение: от кромки внутрь
                d.quad(color, arc(th0, radius - wd0), 0, arc(th0, radius), aO0,
                        arc(th1, radius), aO1, arc(th1, radius - wd1), 0);
                // белый клинок по кромке, ярче у головы
                int aC0 = Draw.a((float) (alphaMul * Math.pow(1 - u0, 1.6)));
                int aC1 = Draw.a((float) (alphaMul * Math.pow(1 - u1, 1.6)));
                // Integer halving of aC0/aC1 makes the inner edge of the white band, between 0.955
                // and 1.01 of the radius, half as opaque as its outer edge.
                d.quad(0xFFFFFF, arc(th0, radius * 0.955), aC0 / 2, arc(th0, radius * 1.01), aC0,
                        arc(th1, radius * 1.01), aC1, arc(th1, radius * 0.955), aC1 / 2);
                // внешняя кайма
                d.quad(color, arc(th0, radius), aO0 / 3, arc(th0, radius + wd0 * 0.8), 0,
                        arc(th1, radius + wd1 * 0.8), 0, arc(th1, radius), aO1 / 3);
            }
        }
    }

    /**
     * Расширяющееся кольцо на земле и, при {@code wallH > 0.1}, вертикальная
     * стена по фронту; искры по кромке.
     */
    public static final class Shockwave extends Vfx {
        private final float maxR;
        private final float wallH;

        public Shockwave(Vec3 pos, float maxR, int life, float wallH, int color) {
            super(pos, color, life);
            // A floor of 1 keeps the ring and the spark count from degenerating for tiny or
            // negative radii.
            this.maxR = Math.max(1f, maxR);
            this.wallH = wallH;
        }

        @Override
        public void tick(ClientLevel level) {
            super.tick(level);
            float t = progress(0);
            // The front radius is eased by progress at partial 0, matching the ring render draws
            // at the same age.
            double r = maxR * easeOut(t);
            // искры по кромке расширяющегося фронта
            int n = Math.min(40, (int) (r * 3) + 3);
            RandomSource rnd = level.random;
            for (int i = 0; i < n; i++) {
                double ang = rnd.nextDouble() * Math.PI * 2;
                double px = pos.x + Math.cos(ang) * r, pz = pos.z + Math.sin(ang) * r;
                // Sparks start 0.15 above the centre height. They drift outward at 0.05
                // horizontally and rise at 0.08–0.20.
                style.spark(level, color, px, pos.y + 0.15, pz, Math.cos(ang) * 0.05, 0.08 + rnd.nextDouble() * 0.12, Math.sin(ang) * 0.05);
            }
        }

        @Override
        public void render(Draw d) {
            float t = progress(d.partial);
            float alphaMul = fade(t, 0.35f);
            if (alphaMul <= 0f) return;
            double r = maxR * easeOut(t);
            // The ring is widest at the start and narrows to 0.7. For maxR 10, width goes from 0.7
            // + 1.4 = 2.1 at t = 0 to 0.7 at t = 1.
            double width = 0.7 + maxR * 0.14 * (1f - t);

            double y = pos.y + 0.12;
            // Inner radii are clamped at 0 because early on r is smaller than width and would
            // otherwise go negative.
            d.ring(pos.x, y, pos.z, Math.max(0, r - width), r, color,
                    0, Draw.a(0.9f * alphaMul), 48);
            // A thin white band sits 0.02 higher than the colour ring, just past the front at r +
            // 0.05.
            d.ring(pos.x, y + 0.02, pos.z, Math.max(0, r - 0.18), r + 0.05,
                    0xFFFFFF, Draw.a(0.4f * alphaMul), Draw.a(0.95f * alphaMul), 48);
            // вторичное кольцо позади фронта
            d.ring(pos.x, y, pos.z, Math.max(0, r * 0.8 - width * 0.6), r * 0.8,
                    color, 0, Draw.a(0.45f * alphaMul), 40);
            // The wall is drawn only for a height above 0.1. That height drops linearly to half by
            // the end of life.
            if (wallH > 0.1f) {
                d.tube(pos.x, pos.y, pos.z, r, r * 1.03, wallH * (1.0 - 0.5 * t),
                        color, Draw.a(0.7f * alphaMul), 0, 40, 0);
            }
        }
    }

    /**
     * Столб, быстро вырастающий вверх, с белым ядром, спиральными лентами и
     * цветным диском у основания.
     */
    public static final class Pillar extends Vfx {
        private final float radius;
        private final float height;

        public Pillar(Vec3 pos, float radius, int life, float height, int color) {
            super(pos, color, life);
            this.radius = radius;
            this.height = height;
        }

        /** Вытягивается вверх за ~5 тиков, затем держится, пока гаснет. */
        private double currentHeight(float pt) {
            // The column reaches full height after 5 ticks, whatever the life. After that the
            // clamp holds the eased factor fixed.
            return height * easeOut(Math.min(1f, (age + pt) / 5f));
        }

        @Override
        public void tick(ClientLevel level) {
            super.tick(level);
            RandomSource r = level.random;
            double h = currentHeight(0);
            // искры вихрем у края столба
            for (int i = 0; i < 5; i++) {
                // 1.26 is close to 2π/5, so the five sparks sit evenly round the column, and
                // age·0.5 turns the pattern 0.5 rad per tick.
                double ang = age * 0.5 + i * 1.26;
                double rad = radius * (1.2 + r.nextDouble() * 0.5);
                // Spawn height is capped at 14 above the base, so very tall pillars only get
                // sparks on their lower part.
                double y = pos.y + r.nextDouble() * Math.min(h, 14);
                style.spark(level, color, pos.x + Math.cos(ang) * rad, y, pos.z + Math.sin(ang) * rad, 0, 0.15 + r.nextDouble() * 0.3, 0);
            }
        }

        @Override
        public void render(Draw d) {
            float t = progress(d.partial);
            float alphaMul = fade(t, 0.6f);
            if (alphaMul <= 0f) return;

            double h = currentHeight(d.partial);
            // сужение ближе к концу
            double rad = radius * (t < 0.7f ? 1.0 : Math.max(0.05, 1.0 - (t - 0.7) / 0.3));
            // The shell radius swings ±6% with a period of 2π/1.7 ≈ 3.7 ticks.
            double pulse = 1 + 0.06 * Math.sin((age + d.partial) * 1.7);

            // внешняя пульсирующая оболочка цвета столба
            d.tube(pos.x, pos.y, pos.z, rad * 1.2 * pulse, rad * 0.85, h,
                    color, Draw.a(0.60f * alphaMul), Draw.a(0.12f * alphaMul), 18, 0);
            // белое ядро
            d.tube(pos.x, pos.y, pos.z, rad * 0.5, rad * 0.35, h,
                    0xFFFFFF, Draw.a(0.90f * alphaMul), Draw.a(0.25f * alphaMul), 12, 0.3);
            // три спиральные ленты вокруг столба
            double base = (age + d.partial) * 0.25;
            // The three ribbons are spaced 2π/3 apart and share base, which advances 0.25 rad per
            // tick, so they turn together.
            for (int k = 0; k < 3; k++) {
                d.spiralRibbon(pos.x, pos.y, pos.z, rad * 1.3, h,
                        base + k * Math.PI * 2 / 3, 1.2, 0.5,
                        color, Draw.a(0.7f * alphaMul), 0, 14);
            }
            // цветной диск у основания
            d.disc(pos.x, pos.y + 0.1, pos.z, rad * 2.4, color, Draw.a(0.5f * alphaMul), 0, 24);
        }
    }

    /**
     * Аура вокруг точки: кольца, поднимающиеся вверх и сужающиеся, плюс
     * полупрозрачная оболочка; плавно появляется за ~3 тика.
     */
    public static final class AuraPulse extends Vfx {
        private final float radius;
        private final float height;

        public AuraPulse(Vec3 pos, float radius, int life, float height, int color) {
            super(pos, color, life);
            this.radius = radius;
            this.height = height;
        }

        @Override
        public void tick(ClientLevel level) {
            super.tick(level);
            RandomSource r = level.random;
            // искры по окружности, летящие внутрь и вверх
            for (int i = 0; i < 4; i++) {
                // Spawn points lie on the full radius at random angles. Negated cos/sin velocities
                // pull the sparks toward the centre while they rise.
                double ang = r.nextDouble() * Math.PI * 2;
                double px = pos.x + Math.cos(ang) * radius, pz = pos.z + Math.sin(ang) * radius;
                style.spark(level, color, px, pos.y + r.nextDouble() * 0.5, pz,
                        -Math.cos(ang) * 0.05, 0.12 + r.nextDouble() * 0.15, -Math.sin(ang) * 0.05);
            }
        }

        @Override
        public void render(Draw d) {
            float t = progress(d.partial);
            // On top of fade, alpha ramps in over the first 3 ticks. Unlike most effects, there is
            // no early return here, so zero-alpha geometry is still submitted.
            float alphaMul = fade(t, 0.5f) * Math.min(1f, (age + d.partial) / 3f);

            // три кольца по кругу поднимаются, сужаются и гаснут
            for (int k = 0; k < 3; k++) {
                // Each ring's phase is offset by a third, and the set cycles 1.7 times over the
                // life. At t = 0.5 the phases are 0.85, 0.183 and 0.517.
                float ph = (float) (((t * 1.7f) + k / 3.0) % 1.0);
                double y = pos.y + 0.1 + height * ph;
                // As phase goes from 0 to 1, a ring climbs the full height, shrinks to 70% of the
                // radius and its alpha falls to 0.
                double rr = radius * (1.0 - 0.3 * ph);
                float al = (1f - ph) * alphaMul;
                // The colour ring brightens toward its outer edge at rr. The white rim just
                // outside starts bright at rr and fades outward.
                d.ring(pos.x, y, pos.z, rr - 0.3, rr, color, 0, Draw.a(0.9f * al), 32);
                d.ring(pos.x, y, pos.z, rr, rr + 0.12, 0xFFFFFF, Draw.a(0.8f * al), 0, 32);
            }
            // полупрозрачная оболочка
            d.tube(pos.x, pos.y, pos.z, radius, radius * 0.7, height,
                    color, Draw.a(0.20f * alphaMul), 0, 24, 0);
        }
    }

    /**
     * След от {@code pos} (старт) до {@code end}: искры вдоль отрезка в первый
     * тик и сужающийся луч.
     */
    public static final class Trail extends Vfx {
        private final Vec3 end;

        public Trail(Vec3 start, Vec3 end, int color) {
            // The trail's life is fixed at 16 ticks, whatever its length.
            super(start, color, 16);
            this.end = end;
        }

        @Override
        public void tick(ClientLevel level) {
            // The age check comes before super.tick, so the sparks spawn exactly once, on the
            // first tick.
            if (age == 0) {
                Vec3 d = end.subtract(pos);
                // Count is five per block of length, truncated. A 10-block trail gives 50,
                // anything from 24 blocks gives 120, and under 0.2 blocks gives none.
                int n = (int) Math.min(120, d.length() * 5);  // число искр растёт с длиной,
                RandomSource r = level.random;                       // но не больше 120
                for (int i = 0; i < n; i++) {
                    Vec3 p = pos.add(d.scale(r.nextDouble()));
                    // Positions are spread ±0.25 horizontally and ±0.35 vertically around a random
                    // point on the segment, with tiny random drift.
                    style.spark(level, color, p.x + (r.nextDouble() - 0.5) * 0.5, p.y + (r.nextDouble() - 0.5) * 0.7,
                            p.z + (r.nextDouble() - 0.5) * 0.5, (r.nextDouble() - 0.5) * 0.04,
                            (r.nextDouble() - 0.5) * 0.04, (r.nextDouble() - 0.5) * 0.04);
                }
            }
            super.tick(level);
        }

        @Override
        public void render(Draw d) {
            float t = progress(d.partial);
            float alphaMul = fade(t, 0.25f);
            // Width shrinks quadratically. t = 0.5 gives 1.2·0.75 = 0.9, and t = 1 gives 0.
            float w = 1.2f * (1f - t * t);
            // цветной луч, сужающийся к концу
            d.beam(pos, end, w, w * 0.2f, color, Draw.a(0.8f * alphaMul), Draw.a(0.2f * alphaMul));
            // белое ядро
            d.beam(pos, end, w * 0.35f, w * 0.05f, 0xFFFFFF, Draw.a(0.9f * alphaMul), Draw.a(0.3f * alphaMul));
        }
    }

    /**
     * Зигзагообразная молния от {@code pos} до {@code end} с двумя
     * ответвлениями; при заметном {@code jag} форма перестраивается каждые два тика.
     */
    public static final class Bolt extends Vfx {
        private final Vec3 end;
        private final double jag;
        private final float width;
        /**
         * Shape randomness uses its own generator because regen already runs in the constructor,
         * before any level is available.
         */
        private final Random rnd = new Random();
        /**
         * regen replaces this list with a new one rather than editing it, so render always
         * iterates one complete shape.
         */
        private List<Vec3[]> lines = new ArrayList<>();

        public Bolt(Vec3 start, Vec3 end, int color, double jag, float width, int life) {
            super(start, color, life);
            this.end = end;
            this.jag = jag;
            this.width = width;
            // Building the shape here means render has lines to draw even before the first tick.
            regen();
        }

        /** Строит основную ломаную и, при {@code jag > 0.05}, две ветви. */
        private void regen() {
            // The main line is always first in the list; render identifies it by index 0 to draw
            // it thicker.
            lines = new ArrayList<>();
            lines.add(buildLine(pos, end, jag, 1.0));
            if (jag > 0.05) {
                Vec3[] main = lines.get(0);
                for (int b = 0; b < 2; b++) {
                    // idx picks an interior vertex, never an endpoint. With 5 points (n = 4),
                    // nextInt(3) gives idx 1 to 3.
                    int idx = 1 + rnd.nextInt(Math.max(1, main.length - 2));
                    Vec3 from = main[idx];
                    Vec3 dir = end.subtract(pos);
                    // Halving the vertical Gaussian before normalising tilts branches toward the
                    // horizontal. The offset length is then a quarter of the bolt's length.
                    Vec3 off = new Vec3(rnd.nextGaussian(), rnd.nextGaussian() * 0.5, rnd.nextGaussian())
                            .normalize().scale(dir.length() * 0.25);
                    // Each branch runs a quarter of the main direction plus the offset, with 70%
                    // of the jag.
                    lines.add(buildLine(from, from.add(dir.scale(0.25)).add(off), jag * 0.7, 0.6));
                }
            }
        }

        private Vec3[] buildLine(Vec3 a, Vec3 b, double jagAmt, double thickness) {
            Vec3 dir = b.subtract(a);
            double len = dir.length();
            // About one segment per 1.3 blocks, with at least 4. A 13-block line gets 10 segments,
            // and a 2-block line gets 4.
            int n = Math.max(4, (int) (len / 1.3));
            Vec3 axis = dir.normalize();
            // The helper axis switches to X when the line is nearly vertical, so the cross product
            // below never comes from two almost parallel vectors.
            Vec3 t1 = Math.abs(axis.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            // u and v are unit vectors perpendicular to the line and to each other, so jitter only
            // moves points sideways off the line.
            Vec3 u = axis.cross(t1).normalize();
            Vec3 v = axis.cross(u).normalize();
            Vec3[] pts = new Vec3[n + 1];
            for (int i = 0; i <= n; i++) {
                double f = (double) i / n;
                Vec3 p = a.add(dir.scale(f));
                // концы остаются на месте, отклонение максимально в середине
                if (i != 0 && i != n) {
                    // sin(πf) is 0 at the ends and 1 at the middle. The random factor of 0.6–1.4
                    // varies the amplitude per vertex.
                    double amp = jagAmt * Math.sin(Math.PI * f) * (0.6 + rnd.nextDouble() * 0.8);
                    p = p.add(u.scale((rnd.nextDouble() - 0.5) * 2 * amp))
                            .add(v.scale((rnd.nextDouble() - 0.5) * 2 * amp));
                }
                pts[i] = p;
            }
            return pts;
        }

        @Override
        public void tick(ClientLevel level) {
            // The strike burst is emitted once, at the end point, before super.tick runs.
            if (age == 0) {
                RandomSource r = level.random;
                for (int i = 0; i < 16; i++) {
                    level.addParticle(ParticleTypes.ELECTRIC_SPARK, end.x, end.y + 0.2, end.z,
                            (r.nextDouble() - 0.5) * 0.7, r.nextDouble() * 0.5, (r.nextDouble() - 0.5) * 0.7);
                }
                for (int i = 0; i < 8; i++) {
                    style.spark(level, color, end.x, end.y + 0.3, end.z,
                            (r.nextDouble() - 0.5) * 0.4, r.nextDouble() * 0.4, (r.nextDouble() - 0.5) * 0.4);
                }
            }
            // Reshaping comes after super.tick, so the even-age check uses the age the superclass
            // leaves. With jag of 0.05 or less, the shape built by the constructor is kept and has
            // no branches.
            super.tick(level);
            // перестраиваем зигзаг каждые 2 тика
            if (jag > 0.05 && age % 2 == 0) regen();
        }

        @Override
        public void render(Draw d) {
            float t = progress(d.partial);
            float alphaMul = fade(t, 0.45f);
            if (alphaMul <= 0f) return;
            for (int li = 0; li < lines.size(); li++) {
                Vec3[] pts = lines.get(li);
                float k = (li == 0) ? 1.0f : 0.55f;  // ветви тоньше основной линии
                for (int i = 0; i < pts.length - 1; i++) {
                    // A wide, faint glow beam of 1.6·width at 35% alpha is drawn under each
                    // segment.
                    d.beam(pts[i], pts[i + 1], width * 1.6f * k, width * 1.6f * k,
                            color, Draw.a(0.35f * alphaMul), Draw.a(0.35f * alphaMul));
                    // A narrow white core of 0.5·width is drawn on top at full alpha.
                    d.beam(pts[i], pts[i + 1], width * 0.5f * k, width * 0.5f * k,
                            0xFFFFFF, Draw.a(1f * alphaMul), Draw.a(1f * alphaMul));
                }
            }
            // свечение в точке удара и у начала
            d.blob(end, width * 4f, color, Draw.a(0.7f * alphaMul), 10);
            // The start glow is smaller and dimmer than the strike glow at end.
            d.blob(pos, width * 2.5f, color, Draw.a(0.5f * alphaMul), 10);
        }
    }

    /**
     * Вспышка попадания: девять лучей случайной ориентации в плоскости экрана
     * и яркое ядро; частицы в первый тик.
     */
    public static final class Impact extends Vfx {
        private final float scale;
        private final double[] angles;

        public Impact(Vec3 pos, float scale, int color) {
            super(pos, color, 6);
            // Scale below 0.4 is raised to 0.4, which also sets the fewest particles.
            this.scale = Math.max(0.4f, scale);
            this.angles = new double[9];
            Random r = new Random();
            // Ray angles are drawn once, so the rays keep their directions from frame to frame.
            for (int i = 0; i < angles.length; i++) angles[i] = r.nextDouble() * Math.PI * 2;
        }

        @Override
        public void tick(ClientLevel level) {
            if (age == 0) {
                RandomSource r = level.random;
                // Particle count truncates 12·scale. Scale 0.4 gives 4, and scale 1 gives 12.
                int n = (int) (12 * scale);
                for (int i = 0; i < n; i++) {
                    double vx = r.nextGaussian(), vy = r.nextGaussian(), vz = r.nextGaussian();
                    // A normalised Gaussian vector points in a uniformly random direction. The
                    // 1e-3 floor guards against dividing by a near-zero length.
                    double len = Math.max(1e-3, Math.sqrt(vx * vx + vy * vy + vz * vz));
                    double sp = 0.2 + r.nextDouble() * 0.35;
                    // Every third particle is CRIT and the rest are ENCHANTED_HIT. For 12
                    // particles, that is 4 and 8.
                    level.addParticle((i % 3 == 0) ? ParticleTypes.CRIT : ParticleTypes.ENCHANTED_HIT,
                            pos.x, pos.y, pos.z, vx / len * sp, vy / len * sp, vz / len * sp);
                    // Even indices also add a style spark at 60% of the same velocity, which is 6
                    // sparks for a count of 12.
                    if (i % 2 == 0) {
                        style.spark(level, color, pos.x, pos.y, pos.z,
                                vx / len * sp * 0.6, vy / len * sp * 0.6, vz / len * sp * 0.6);
                    }
                }
            }
            super.tick(level);
        }

        @Override
        public void render(Draw d) {
            float t = progress(d.partial);
            float alphaMul = fade(t, 0.2f);
            float e = easeOut(t);
            for (double ang : angles) {
                double cs = Math.cos(ang), sn = Math.sin(ang);
                // The direction is a combination of the camera's left and up vectors, so every ray
                // lies in the screen plane.
                Vec3 dir = new Vec3(d.left.x * cs + d.up.x * sn,
                        d.left.y * cs + d.up.y * sn,
                        d.left.z * cs + d.up.z * sn);
                // Ray length grows with the eased progress, from 0.5·scale toward 2·scale.
                double len = scale * (0.5 + 1.5 * e);
                // Colour rays taper to a point and thin out over life. The white inner ray reaches
                // 60% of the length and keeps a fixed width.
                d.beam(pos, pos.add(dir.scale(len)),
                        0.22f * scale * (1f - t), 0f,
                        color, Draw.a(0.95f * alphaMul), 0);
                d.beam(pos, pos.add(dir.scale(len * 0.6)),
                        0.08f * scale, 0f,
                        0xFFFFFF, Draw.a(1f * alphaMul), 0);
            }
            // ядро
            d.blob(pos, scale * 0.9f * (1f - t * 0.5f), color, Draw.a(0.8f * alphaMul), 10);
            // The white core shrinks to zero by the end, while the colour core only halves.
            d.blob(pos, scale * 0.45f * (1f - t), 0xFFFFFF, Draw.a(1f * alphaMul), 8);
        }
    }

    /**
     * Два пересекающихся разреза в плоскости экрана со вспышкой и искрами в
     * первый тик.
     */
    public static final class CrossSlash extends Vfx {
        private final float scale;
        private final double rot;

        public CrossSlash(Vec3 pos, float scale, float seed, int color) {
            super(pos, color, 12);
            this.scale = Math.max(1f, scale);
            // Float remainder keeps the extra angle in [0, 40), so rot falls between 35° and 75°.
            // A seed of 100 gives 55°.
            this.rot = Math.toRadians(35 + Math.abs(seed) % 40);
        }

        @Override
        public void tick(ClientLevel level) {
            if (age == 0) {
                RandomSource r = level.random;
                // The FLASH particle is added once, with zero velocity, at the centre.
                level.addParticle(ParticleTypes.FLASH, pos.x, pos.y, pos.z, 0, 0, 0);
                // scale is at least 1, so there are never fewer than 20 sparks.
                int n = (int) (20 * scale);
                for (int i = 0; i < n; i++) {
                    double vx = r.nextGaussian(), vy = r.nextGaussian(), vz = r.nextGaussian();
                    double len = Math.max(1e-3, Math.sqrt(vx * vx + vy * vy + vz * vz));
                    double sp = 0.15 + r.nextDouble() * 0.4;
                    style.spark(level, color, pos.x, pos.y, pos.z, vx / len * sp, vy / len * sp, vz / len * sp);
                }
            }
            super.tick(level);
        }

        private void line(Draw d, double ang, float alphaMul, double len) {
            double cs = Math.cos(ang), sn = Math.sin(ang);
            Vec3 dir = new Vec3(d.left.x * cs + d.up.x * sn,
                    d.left.y * cs + d.up.y * sn,
                    d.left.z * cs + d.up.z * sn);
            // a and b sit symmetrically on either side of pos along dir.
            Vec3 a = pos.subtract(dir.scale(len)), b = pos.add(dir.scale(len));
            float w = 0.45f * scale;
            // Each stroke is drawn as two halves meeting at pos, widest and most opaque in the
            // middle and fading to zero width and alpha at both ends.
            d.beam(a, pos, 0f, w, color, 0, Draw.a(0.95f * alphaMul));
            d.beam(pos, b, w, 0f, color, Draw.a(0.95f * alphaMul), 0);
            d.beam(a, pos, 0f, w * 0.35f, 0xFFFFFF, 0, Draw.a(1f * alphaMul));
            d.beam(pos, b, w * 0.35f, 0f, 0xFFFFFF, Draw.a(1f * alphaMul), 0);
        }

        @Override
        public void render(Draw d) {
            float t = progress(d.partial);
            float alphaMul = fade(t, 0.4f);
            // The strokes reach full length, 1.7·scale, after 3 ticks.
            double len = scale * 1.7 * easeOut(Math.min(1f, (age + d.partial) / 3f));
            line(d, rot, alphaMul, len);
            // The second stroke is turned 85° from the first and made 8% shorter, so the cross is
            // not quite square.
            line(d, rot + Math.toRadians(85), alphaMul, len * 0.92);
            d.blob(pos, scale * 0.8f * (1f - t), 0xFFFFFF, Draw.a(0.9f * alphaMul), 10);
        }
    }

    /**
     * Медленно вращающиеся лучи на земле, распускающиеся за ~14 тиков, с
     * диском и кольцом в центре.
     */
    public static final class SunRays extends Vfx {
        private final float radius;

        public SunRays(Vec3 pos, float radius, int life, int color) {
            super(pos, color, life);
            this.radius = radius;
        }

        @Override
        public void render(Draw d) {
            float t = progress(d.partial);
            // Alpha fades in over the first 8 ticks, while ray length keeps growing until tick 14.
            float alphaMul = fade(t, 0.7f) * Math.min(1f, (age + d.partial) / 8f);
            float e = easeOut(Math.min(1f, (age + d.partial) / 14f));
            // The whole pattern turns 0.03 rad per tick.
            double rot = (age + d.partial) * 0.03;
            double y = pos.y + 0.15;
            int n = 18;
            for (int layer = 0; layer < 2; layer++) {
                // Layer 1 is white, 60% as long and narrower than layer 0.
                double len = radius * e * (layer == 0 ? 1.0 : 0.6);
                int col = (layer == 0) ? color : 0xFFFFFF;
                for (int i = 0; i < n; i++) {
                    // The half-step offset puts each layer-1 ray between two layer-0 rays. With 18
                    // rays, that is 10° apart.
                    double a0 = rot + (i + layer * 0.5) / n * Math.PI * 2;
                    double wd = 0.05 * (layer == 0 ? 1.0 : 0.6);
                    // Each ray's base is fixed at distance 1 from the centre, spread ±0.05 rad
                    // (±0.03 for layer 1), and it tapers to a tip at len with zero alpha.
                    Vec3 base0 = new Vec3(pos.x + Math.cos(a0 - wd) * 1.0, y, pos.z + Math.sin(a0 - wd) * 1.0);
                    Vec3 base1 = new Vec3(pos.x + Math.cos(a0 + wd) * 1.0, y, pos.z + Math.sin(a0 + wd) * 1.0);
                    Vec3 tip = new Vec3(pos.x + Math.cos(a0) * len, y, pos.z + Math.sin(a0) * len);
                    d.tri(col, base0, Draw.a(0.6f * alphaMul), base1, Draw.a(0.6f * alphaMul), tip, 0);
                }
            }
            d.disc(pos.x, y, pos.z, radius * 0.45f * e, color, Draw.a(0.3f * alphaMul), 0, 32);
            // A ring 0.4 wide sits at the edge of the central disc, which is half the ray radius.
            d.ring(pos.x, y + 0.02, pos.z, radius * 0.5 * e - 0.4, radius * 0.5 * e,
                    0xFFFFFF, 0, Draw.a(0.7f * alphaMul), 40);
        }
    }

    /**
     * Тёмная сфера: затемняющая оболочка в {@link #renderDark} и кольца со
     * спиральными лентами в {@link #render}.
     */
    public static final class DarkSphere extends Vfx {
        private final float radius;

        public DarkSphere(Vec3 pos, float radius, int life, int color) {
            super(pos, color, life);
            this.radius = radius;
        }

        /** Растёт за ~8 тиков, сжимается в последние 12% жизни. */
        private double currentRadius(float pt) {
            float t = progress(pt);
            double grow = easeOut(Math.min(1f, (age + pt) / 8f));
            // The sphere holds full size until t = 0.88, then shrinks linearly to zero. At t =
            // 0.94 it is at half.
            double shrink = t > 0.88f ? Math.max(0, 1.0 - (t - 0.88) / 0.12) : 1.0;
            return radius * grow * shrink;
        }

        @Override
        public void tick(ClientLevel level) {
            super.tick(level);
            RandomSource r = level.random;
            // частицы внутри сферы
            for (int i = 0; i < 6; i++) {
                double ang = r.nextDouble() * Math.PI * 2;
                // The square root spreads points evenly over the disc's area instead of bunching
                // them at the centre.
                double rad = Math.sqrt(r.nextDouble()) * radius * 0.9;
                double px = pos.x + Math.cos(ang) * rad;
                double pz = pos.z + Math.sin(ang) * rad;
                double py = pos.y + r.nextDouble() * radius * 0.6;
                // The index cycles through three particle types, so the six particles per tick are
                // two of each.
                level.addParticle((i % 3 == 0) ? ParticleTypes.REVERSE_PORTAL :
                                (i % 3 == 1) ? ParticleTypes.SMOKE : ParticleTypes.PORTAL,
                        px, py, pz, (r.nextDouble() - 0.5) * 0.06, 0.04, (r.nextDouble() - 0.5) * 0.06);
            }
        }

        @Override
        public void renderDark(Draw d) {
            float t = progress(d.partial);
            double r = currentRadius(d.partial);
            // Both passes skip the sphere below radius 0.1, so nothing is drawn while it starts
            // growing or as it vanishes.
            if (r < 0.1) return;
            float alpha = 0.55f * fade(t, 0.95f);
            // The shell uses a fixed colour rather than the effect colour, at no more than 55%
            // alpha.
            d.sphere(pos, r, 0x0A0014, Draw.a(alpha), 14, 24);
        }

        @Override
        public void render(Draw d) {
            double r = currentRadius(d.partial);
            if (r < 0.1) return;
            float t = progress(d.partial);
            float a = fade(t, 0.9f);
            // кайма и спиральные ленты вокруг сферы
            d.ring(pos.x, pos.y + 0.1, pos.z, r - 0.8, r, color, 0, Draw.a(0.8f * a), 48);
            // A second ring at 55% of the radius uses a fixed accent colour that alternates with
            // the effect colour in the ribbons below.
            d.ring(pos.x, pos.y + 0.1, pos.z, r * 0.55 - 0.5, r * 0.55, 0xFF3050, 0, Draw.a(0.5f * a), 40);
            double base = (age + d.partial) * 0.05;
            // Six ribbons sit π/3 apart and turn 0.05 rad per tick, with even ones in the effect
            // colour and odd ones in the accent.
            for (int k = 0; k < 6; k++) {
                d.spiralRibbon(pos.x, pos.y, pos.z, r * 0.92, r * 0.8,
                        base + k * Math.PI / 3, 0.5, 0.3,
                        (k % 2 == 0) ? color : 0xFF3050, Draw.a(0.6f * a), 0, 12);
            }
        }
    }

    /**
     * Разовый всплеск частиц без геометрии: вид частиц задаёт {@code mode},
     * скорость разлёта растёт с радиусом; число частиц ограничено 400.
     */
    public static final class Burst extends Vfx {
        private final float radius;
        private final int count;
        private final int mode; // 1 = дым, 2 = снег, 3 = электрические искры, иначе искры стиля

        public Burst(Vec3 pos, float radius, int count, int mode, int color) {
            // A life of 2 ticks is enough, because everything is spawned on the first tick.
            super(pos, color, 2);
            this.radius = Math.max(0.5f, radius);
            // Counts above 400 are cut to 400. A zero or negative count spawns nothing but still
            // allows the explosion below.
            this.count = Math.min(count, 400);
            this.mode = mode;
        }

        @Override
        public void tick(ClientLevel level) {
            if (age == 0) {
                RandomSource r = level.random;
                for (int i = 0; i < count; i++) {
                    // случайное направление с небольшим уклоном вверх
                    double vx = r.nextGaussian(), vy = r.nextGaussian() * 0.8 + 0.2, vz = r.nextGaussian();
                    double len = Math.max(1e-3, Math.sqrt(vx * vx + vy * vy + vz * vz));
                    // Speed scales with radius. Radius 5 gives 0.09 to 0.39, and the 0.5 floor
                    // gives at least 0.009.
                    double sp = radius * 0.06 * (0.3 + r.nextDouble()); // скорость ~ радиус
                    double dx = vx / len * sp, dy = vy / len * sp, dz = vz / len * sp;
                    switch (mode) {
                        // Any mode other than 1, 2 or 3, including 0 and negatives, emits only
                        // style sparks.
                        default -> style.spark(level, color, pos.x, pos.y, pos.z, dx, dy, dz);
                        case 1 -> {
                            level.addParticle((i % 4 == 0) ? ParticleTypes.LARGE_SMOKE : ParticleTypes.SMOKE,
                                    pos.x, pos.y, pos.z, dx, dy, dz);
                            // In smoke mode, every fourth particle is large smoke and every third
                            // index also adds a style spark.
                            if (i % 3 == 0) style.spark(level, color, pos.x, pos.y, pos.z, dx, dy, dz);
                        }
                        case 2 -> {
                            // In snow mode, index mod 5 picks a cloud for 0, an end rod for 1 and
                            // a snowflake for the rest.
                            level.addParticle((i % 5 == 0) ? ParticleTypes.CLOUD : (i % 5 == 1) ? ParticleTypes.END_ROD : ParticleTypes.SNOWFLAKE,
                                    pos.x, pos.y, pos.z, dx, dy, dz);
                        }
                        case 3 -> level.addParticle(
                                (i % 3 == 0) ? ParticleTypes.END_ROD : ParticleTypes.ELECTRIC_SPARK,
                                pos.x, pos.y, pos.z, dx, dy, dz);
                    }
                }
                // From radius 8 upward, one explosion emitter is added 1 block above the centre.
                if (radius >= 8f) {
                    level.addParticle(ParticleTypes.EXPLOSION_EMITTER, pos.x, pos.y + 1.0, pos.z, 0, 0, 0);
                }
            }
            super.tick(level);
        }
    }
}
