package com.evbenia.mod.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Primitives de géométrie (quads, anneaux, tubes, sphères) émises en sommets relatifs à la caméra.
 */
public final class Draw {

    public final VertexConsumer vc;
    public final Matrix4f m;
    public final Vec3 cam;

    /** Vecteur gauche de l'écran. */
    public final Vector3f left;

    /** Vers le haut écran. */
    public final Vector3f up;

    /** Portion écoulée de la tranche courante. */
    public final float partial;

    public Draw(VertexConsumer vc, Matrix4f m, Vec3 cam, Vector3f left, Vector3f up, float partial) {
        this.vc = vc;
        this.m = m;
        this.cam = cam;
        this.left = left;
        this.up = up;
        this.partial = partial;
    }

    /** Fraction opaque, de 0 à 1, ramenée au multiplicateur d'alpha des sommets. */
    public static int a(float opacity) {
        // Truncates before clamping. Opacity 0.5 gives 127, and 1.2 gives 306, clamped to 255.
        // Negative opacity gives 0.
        return Mth.clamp((int) (opacity * 255f), 0, 255);
    }

    /** Sommet à la position monde donnée, converti dans l'espace caméra. */
    private void vertex(Vec3 p, int color, int alpha) {
        // The camera is subtracted in double before the float cast. Casting absolute world
        // coordinates would lose precision far from the origin.
        vc.addVertex(m, (float) (p.x - cam.x), (float) (p.y - cam.y), (float) (p.z - cam.z))
                .setColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, alpha);
    }

    /** Sommet aux coordonnées monde déballées. */
    private void vertex(double x, double y, double z, int color, int alpha) {
        vc.addVertex(m, (float) (x - cam.x), (float) (y - cam.y), (float) (z - cam.z))
                .setColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, alpha);
    }

    /** Quadrilatère coplanaire, une couleur partagée et alpha par sommet. */
    public void quad(int color, Vec3 v0, int a0, Vec3 v1, int a1, Vec3 v2, int a2, Vec3 v3, int a3) {
        vertex(v0, color, a0);
        vertex(v1, color, a1);
        vertex(v2, color, a2);
        vertex(v3, color, a3);
    }

    /**
     * Triangle émis comme quad dégénéré (dernier sommet répété).
     */
    public void tri(int color, Vec3 v0, int a0, Vec3 v1, int a1, Vec3 v2, int a2) {
        vertex(v0, color, a0);
        vertex(v1, color, a1);
        vertex(v2, color, a2);
        // Repeating v2 keeps four vertices per primitive, as the QUADS render types expect.
        // Without it, every later quad in the buffer would be off by one vertex.
        vertex(v2, color, a2);
    }

    /**
     * Disque annulaire à plat (axe Y) entre {@code rInner} et {@code rOuter}, alpha distinct pour chaque bord.
     *
     * @param seg segments angulaires
     */
    public void ring(double cx, double cy, double cz, double rInner, double rOuter, int color, int aInner, int aOuter,
            int seg) {
        // Equal or inverted radii emit nothing.
        if (rOuter <= rInner) {
            return;
        }
        // Segment i spans i/seg to (i+1)/seg of a full turn, so seg 4 gives quarter turns. If seg
        // is 0 or less, nothing is emitted.
        for (int i = 0; i < seg; i++) {
            double a0 = (double) i / seg * Math.PI * 2;
            double a1 = (double) (i + 1) / seg * Math.PI * 2;
            double c0 = Math.cos(a0), s0 = Math.sin(a0);
            double c1 = Math.cos(a1), s1 = Math.sin(a1);
            this.vertex(cx + c0 * rInner, cy, cz + s0 * rInner, color, aInner);
            this.vertex(cx + c0 * rOuter, cy, cz + s0 * rOuter, color, aOuter);
            this.vertex(cx + c1 * rOuter, cy, cz + s1 * rOuter, color, aOuter);
            this.vertex(cx + c1 * rInner, cy, cz + s1 * rInner, color, aInner);
        }
    }

    /** Disque plein à plat (axe Y) au rayon donné, un centre et un bord colorés. */
    public void disc(double cx, double cy, double cz, double r, int color, int aCenter, int aEdge, int seg) {
        for (int i = 0; i < seg; i++) {
            double a0 = (double) i / seg * Math.PI * 2;
            double a1 = (double) (i + 1) / seg * Math.PI * 2;
            // The centre is emitted twice, so each wedge is a quad collapsed to a triangle.
            this.vertex(cx, cy, cz, color, aCenter);
            this.vertex(cx + Math.cos(a0) * r, cy, cz + Math.sin(a0) * r, color, aEdge);
            this.vertex(cx + Math.cos(a1) * r, cy, cz + Math.sin(a1) * r, color, aEdge);
            this.vertex(cx, cy, cz, color, aCenter);
        }
    }

    /** Tube vertical de {@code (cx,cy,cz)} à {@code cy + h}, rayon de pied et de sommet distincts. */
    public void tube(double cx, double cy, double cz, double rBase, double rTop, double h, int color, int aBase,
            int aTop, int seg, double rot) {
        for (int i = 0; i < seg; i++) {
            // rot turns the whole tube around its axis without changing the facet count.
            double a0 = rot + (double) i / seg * Math.PI * 2;
            double a1 = rot + (double) (i + 1) / seg * Math.PI * 2;
            double ca0 = Math.cos(a0), sa0 = Math.sin(a0);
            double ca1 = Math.cos(a1), sa1 = Math.sin(a1);
            this.vertex(cx + ca0 * rBase, cy, cz + sa0 * rBase, color, aBase);
            this.vertex(cx + ca0 * rTop, cy + h, cz + sa0 * rTop, color, aTop);
            this.vertex(cx + ca1 * rTop, cy + h, cz + sa1 * rTop, color, aTop);
            this.vertex(cx + ca1 * rBase, cy, cz + sa1 * rBase, color, aBase);
        }
    }

    /**
     * Ruban en hélice verticale à rayon constant, bande de hauteur {@code bandH}, alpha interpolé du bas vers le haut.
     */
    public void spiralRibbon(double cx, double cy, double cz, double r, double height, double startRad,
            double revolutions, double bandH, int color, int aBase, int aTop, int seg) {
        for (int i = 0; i < seg; i++) {
            double f0 = (double) i / seg, f1 = (double) (i + 1) / seg;
            double a0 = startRad + f0 * revolutions * Math.PI * 2;
            double a1 = startRad + f1 * revolutions * Math.PI * 2;
            double y0 = cy + f0 * height, y1 = cy + f1 * height;
            // Alpha is interpolated linearly, then truncated. With aBase 0, aTop 255 and seg 4, it
            // steps 0, 63, 127, 191, 255.
            int al0 = (int) (aBase + (aTop - aBase) * f0);
            int al1 = (int) (aBase + (aTop - aBase) * f1);
            this.vertex(cx + Math.cos(a0) * r, y0, cz + Math.sin(a0) * r, color, al0);
            // bandH is added on top of the helix height, so the ribbon's top edge sits above the
            // path, not centred on it.
            this.vertex(cx + Math.cos(a0) * r, y0 + bandH, cz + Math.sin(a0) * r, color, al0);
            this.vertex(cx + Math.cos(a1) * r, y1 + bandH, cz + Math.sin(a1) * r, color, al1);
            this.vertex(cx + Math.cos(a1) * r, y1, cz + Math.sin(a1) * r, color, al1);
        }
    }

    /** Carte face caméra de demi-côtés données autour de {@code c}. */
    public void billboard(Vec3 c, float halfW, float halfH, int color, int alpha) {
        Vec3 l = new Vec3(left.x * halfW, left.y * halfW, left.z * halfW);
        Vec3 u = new Vec3(up.x * halfH, up.y * halfH, up.z * halfH);
        quad(color, c.add(l).add(u), alpha, c.subtract(l).add(u), alpha, c.subtract(l).subtract(u), alpha, c.add(l)
                .subtract(u), alpha);
    }

    /** Disque face caméra en éventail, centre à {@code aCenter} et bord transparent. */
    public void blob(Vec3 c, float radius, int color, int aCenter, int seg) {
        for (int i = 0; i < seg; i++) {
            double a0 = (double) i / seg * Math.PI * 2;
            double a1 = (double) (i + 1) / seg * Math.PI * 2;
            Vec3 p0 = c.add(dir(a0, radius)), p1 = c.add(dir(a1, radius));
            // The centre is repeated as the fourth vertex. The edge alpha is 0, so the blob fades
            // out at its rim.
            quad(color, c, aCenter, p0, 0, p1, 0, c, aCenter);
        }
    }

    private Vec3 dir(double a, float r) {
        double cs = Math.cos(a) * r, sn = Math.sin(a) * r;
        // The circle lies in the plane spanned by left and up, not in world axes.
        return new Vec3(left.x * cs + up.x * sn, left.y * cs + up.y * sn, left.z * cs + up.z * sn);
    }

    /**
     * Poutre plate de {@code from} à {@code to}, orientée vers la caméra.
     *
     * @param wFrom largeur près de la source
     * @param wTo largeur vers la cible
     * @param aFrom alpha à la source
     * @param aTo alpha à la cible
     */
    public void beam(Vec3 from, Vec3 to, float wFrom, float wTo, int color, int aFrom, int aTo) {
        Vec3 d = to.subtract(from);
        // Nothing is emitted for beams shorter than 1e-4, since the direction would be undefined.
        if (d.lengthSqr() < 1e-8) {
            return;
        }
        Vec3 mid = from.add(to).scale(0.5);
        Vec3 toCam = this.cam.subtract(mid);
        // The width direction is perpendicular to both the beam and the line to the camera, so the
        // flat side faces the viewer.
        Vec3 p = d.cross(toCam);
        if (p.lengthSqr() < 1e-8) {
            // Used when the camera lies on the beam's line. World up is tried first, then X if the
            // beam is itself vertical.
            p = d.cross(new Vec3(0, 1, 0));
        }
        if (p.lengthSqr() < 1e-8) {
            p = new Vec3(1, 0, 0);
        }
        p = p.normalize();
        Vec3 pf = p.scale(wFrom * 0.5), pt = p.scale(wTo * 0.5);
        quad(color, from.add(pf), aFrom, from.subtract(pf), aFrom, to.subtract(pt), aTo, to.add(pt), aTo);
    }

    /**
     * Pyramide à {@code sides} faces le long de {@code axis}, une face sur deux plus sombre.
     */
    public void spike(Vec3 base, Vec3 axis, double height, double radius, int sides, double rot, int color, int aBase,
            int aTip) {
        Vec3 ax = axis.normalize();
        // The helper must not be near-parallel to the axis, or the cross product vanishes. Above
        // 0.95 in Y, X is used instead.
        Vec3 helper = Math.abs(ax.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 uu = ax.cross(helper).normalize();
        Vec3 vv = ax.cross(uu).normalize();
        Vec3 tip = base.add(ax.scale(height));
        for (int i = 0; i < sides; i++) {
            double a0 = rot + (double) i / sides * Math.PI * 2;
            double a1 = rot + (double) (i + 1) / sides * Math.PI * 2;
            Vec3 p0 = base.add(uu.scale(Math.cos(a0) * radius)).add(vv.scale(Math.sin(a0) * radius));
            Vec3 p1 = base.add(uu.scale(Math.cos(a1) * radius)).add(vv.scale(Math.sin(a1) * radius));
            // Even faces get the full aBase (0.65 + 0.35 = 1.0), and odd faces 0.8525 of it. With
            // aBase 200 that gives 200 and 170.
            int shade = (int) (aBase * (0.65 + 0.35 * (i % 2 == 0 ? 1.0 : 0.55)));
            tri(color, p0, shade, p1, shade, tip, aTip);
        }
    }

    /** Sphère en latitudes/longitudes, alpha uniforme. */
    public void sphere(Vec3 ctr, double r, int color, int alpha, int lat, int lon) {
        for (int i = 0; i < lat; i++) {
            // Latitude runs from -π/2 to π/2, so lat 2 gives the bands -90°..0° and 0°..90°. At
            // the poles the ring radius is 0, so the outer rows close to a point.
            double t0 = Math.PI * ((double) i / lat - 0.5), t1 = Math.PI * ((double) (i + 1) / lat - 0.5);
            double y0 = Math.sin(t0) * r, y1 = Math.sin(t1) * r;
            double rr0 = Math.cos(t0) * r, rr1 = Math.cos(t1) * r;
            for (int j = 0; j < lon; j++) {
                double p0 = (double) j / lon * Math.PI * 2, p1 = (double) (j + 1) / lon * Math.PI * 2;
                this.vertex(ctr.x + Math.cos(p0) * rr0, ctr.y + y0, ctr.z + Math.sin(p0) * rr0, color, alpha);
                this.vertex(ctr.x + Math.cos(p0) * rr1, ctr.y + y1, ctr.z + Math.sin(p0) * rr1, color, alpha);
                this.vertex(ctr.x + Math.cos(p1) * rr1, ctr.y + y1, ctr.z + Math.sin(p1) * rr1, color, alpha);
                this.vertex(ctr.x + Math.cos(p1) * rr0, ctr.y + y0, ctr.z + Math.sin(p1) * rr0, color, alpha);
            }
        }
    }
}
