/*
 * Stateless static helpers shared by the menus. time() is the common animation clock. Color
 * helpers work on packed 0xRRGGBB ints, and argb adds an alpha byte. The drawing helpers build on
 * each other: line draws a rotated fill, glowLine and arc stack several lines, and glowOrb stacks
 * circles. Every helper that changes the pose stack pops it again, so the caller's transform is
 * unchanged.
 */
package com.evbenia.mod.client.screen.ui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.evbenia.mod.client.gui.DsGui;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/** Shared UI primitives for the evbenia menus: panels, glow lines, shapes, 3D items, text. */
public final class UiKit {

    private UiKit() {}

    public static float time() {
        // The time is in 50ms units and wraps every 10,000,000 ms, keeping values under 200000 so
        // float precision stays fine.
        return (Util.getMillis() % 10_000_000L) / 50f;
    }

    public static int argb(float a, int rgb) {
        // The alpha is clamped, so argb(1.2f, c) still gives 255.
        int ia = Mth.clamp((int) (a * 255f), 0, 255);
        return (ia << 24) | (rgb & 0xFFFFFF);
    }

    public static int shade(int rgb, float k) {
        // Each channel is scaled by k and clamped; k = 0.5 halves the brightness.
        int r = Mth.clamp((int) (((rgb >> 16) & 255) * k), 0, 255);
        int g = Mth.clamp((int) (((rgb >> 8) & 255) * k), 0, 255);
        int b = Mth.clamp((int) ((rgb & 255) * k), 0, 255);
        return (r << 16) | (g << 8) | b;
    }

    public static int mix(int c1, int c2, float t) {
        // Linear blend per channel with t clamped to 0..1. The result has a zero alpha byte.
        t = Mth.clamp(t, 0f, 1f);
        int r = (int) (((c1 >> 16) & 255) * (1 - t) + ((c2 >> 16) & 255) * t);
        int g = (int) (((c1 >> 8) & 255) * (1 - t) + ((c2 >> 8) & 255) * t);
        int b = (int) ((c1 & 255) * (1 - t) + (c2 & 255) * t);
        return (r << 16) | (g << 8) | b;
    }

    public static float smooth(float x) {
        x = Mth.clamp(x, 0f, 1f);
        // Smoothstep curve: 0.25 maps to 0.15625 and 0.5 to 0.5.
        return x * x * (3f - 2f * x);
    }

    public static float frac(float x) {
        // Works for negatives too: -1.25 gives 0.75.
        return x - (float) Math.floor(x);
    }

    public static float rnd(int seed) {
        // Deterministic integer hash of the seed; the low 24 bits give a value in [0,1).
        int h = seed * 0x9E3779B1;
        h ^= h >>> 15;
        h *= 0x85EBCA6B;
        h ^= h >>> 13;
        h *= 0xC2B2AE35;
        h ^= h >>> 16;
        return (h & 0xFFFFFF) / 16777216f;
    }

    /** Thick line drawn as a rotated rect fill. */
    public static void line(GuiGraphics g, float x1, float y1, float x2, float y2, float th, int argb) {
        float dx = x2 - x1, dy = y2 - y1;
        float len = (float) Math.hypot(dx, dy);
        // Segments shorter than half a pixel are skipped.
        if (len < 0.5f) return;
        int t = Math.max(1, Math.round(th));
        PoseStack ps = g.pose();
        ps.pushPose();
        ps.translate(x1, y1, 0);
        ps.mulPose(Axis.ZP.rotation((float) Math.atan2(dy, dx)));
        // In the rotated local space the rect runs along +x, centered on the axis (t=3 spans
        // -1..2). One extra pixel of length closes gaps between chained segments.
        g.fill(0, -t / 2, (int) Math.ceil(len) + 1, -t / 2 + t, argb);
        ps.popPose();
    }

    /** Layered glow line: wide faint halo, soft mid, sharp bright core. */
    public static void glowLine(GuiGraphics g, float x1, float y1, float x2, float y2,
            float th, int rgb, float a) {
        // Layers are drawn widest and faintest first, so the whitened core stays on top.
        line(g, x1, y1, x2, y2, th * 3f, argb(a * 0.18f, rgb));
        line(g, x1, y1, x2, y2, th * 1.6f, argb(a * 0.45f, rgb));
        line(g, x1, y1, x2, y2, th, argb(a, mix(rgb, 0xFFFFFF, 0.55f)));
    }

    public static void arc(GuiGraphics g, float cx, float cy, float rx, float ry,
            float a0, float sweep, float th, int rgb, float a, boolean taper) {
        // Uses about 12 segments per radian, with at least 6; a sweep of π gives 37.
        int segs = Math.max(6, (int) (Math.abs(sweep) * 12f));
        float px = cx + (float) Math.cos(a0) * rx;
        float py = cy + (float) Math.sin(a0) * ry;
        for (int k = 1; k <= segs; k++) {
            float ang = a0 + sweep * k / segs;
            float x = cx + (float) Math.cos(ang) * rx;
            float y = cy + (float) Math.sin(ang) * ry;
            // With taper, the width follows a sine from 0 at both ends to th at the middle;
            // segments under 0.5px are skipped.
            float w = taper ? th * (float) Math.sin(Math.PI * k / segs) : th;
            if (w >= 0.5f) {
                line(g, px, py, x, y, w * 2.6f, argb(a * 0.16f, rgb));
                line(g, px, py, x, y, w, argb(a, mix(rgb, 0xFFFFFF, 0.4f)));
            }
            px = x;
            py = y;
        }
    }

    /** Uniform-color filled circle built from horizontal spans. */
    public static void circle(GuiGraphics g, float cx, float cy, float r, int argb) {
        int ir = (int) r;
        for (int dy = -ir; dy <= ir; dy++) {
            // Each row's half-width comes from the circle equation: r=3, dy=2 gives (int)√5 = 2.
            int half = (int) Math.sqrt(Math.max(0, r * r - dy * dy));
            g.fill((int) cx - half, (int) cy + dy, (int) cx + half, (int) cy + dy + 1, argb);
        }
    }

    /** Glowing orb: soft halo rings around a bright near-white core. */
    public static void glowOrb(GuiGraphics g, float cx, float cy, float r, int rgb, float a) {
        // Circles are drawn from outer to inner, so brighter layers cover the fainter ones.
        circle(g, cx, cy, r * 1.8f, argb(a * 0.10f, rgb));
        circle(g, cx, cy, r * 1.3f, argb(a * 0.18f, rgb));
        circle(g, cx, cy, r, argb(a * 0.45f, rgb));
        circle(g, cx, cy, r * 0.55f, argb(a * 0.85f, mix(rgb, 0xFFFFFF, 0.6f)));
    }

    /** Fill-based rect helper with float coords. */
    public static void rect(GuiGraphics g, float x, float y, float w, float h, int argb) {
        g.fill(Math.round(x), Math.round(y), Math.round(x + w), Math.round(y + h), argb);
    }

    /** Framed panel with a faint tinted gradient along its top. */
    public static void panel(GuiGraphics g, int x, int y, int w, int h, int rgb, float alpha, float time) {
        DsGui.panel(g, x, y, w, h, alpha);
        // The gradient is at most 30px tall and never reaches past h-12.
        int gh = Math.min(h - 12, 30);
        g.fillGradient(x + 6, y + 6, x + w - 6, y + gh,
                argb(0.16f * alpha, DsGui.tone(rgb)), 0x00000000);
    }

    /** 3D item at a screen position, scaled to size and spun around the Y axis. */
    public static void item3d(GuiGraphics g, ItemStack stack, float cx, float cy, float size, float spinDeg) {
        PoseStack ps = g.pose();
        ps.pushPose();
        // Raised in z, then scaled so the 16px item becomes size pixels; drawing at (-8,-8)
        // centers it on (cx, cy).
        ps.translate(cx, cy, 400f);
        float s = size / 16f;
        ps.scale(s, s, s);
        ps.mulPose(Axis.YP.rotationDegrees(spinDeg));
        ps.translate(0, 0, -150f);
        g.renderItem(stack, -8, -8);
        ps.popPose();
    }

    /** Wrapped text block; returns number of lines rendered. */
    public static int wrapped(GuiGraphics g, Font font, Component text, int x, int y, int w,
            int maxLines, int color, int lineH) {
        // The wrap width is at least 10.
        List<FormattedCharSequence> lines = font.split(text, Math.max(10, w));
        // Extra lines are dropped; the caller receives the count actually drawn.
        int n = Math.min(maxLines, lines.size());
        for (int i = 0; i < n; i++) {
            g.drawString(font, lines.get(i), x, y + i * lineH, color, false);
        }
        return n;
    }

    /** Text scaled from (x, y). */
    public static void big(GuiGraphics g, Font font, Component text, float x, float y, float scale,
            int color, boolean center) {
        PoseStack ps = g.pose();
        ps.pushPose();
        // Scaling happens about (x, y), so that point stays fixed.
        ps.translate(x, y, 0);
        ps.scale(scale, scale, 1);
        if (center) g.drawCenteredString(font, text, 0, 0, color);
        else g.drawString(font, text, 0, 0, color, true);
        ps.popPose();
    }
}
