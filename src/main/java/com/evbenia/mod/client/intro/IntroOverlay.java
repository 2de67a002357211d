/*
 * Draws a cinematic letterbox and a boss title card over the screen, each shown only while
 * IntroCamera reports it on. render adds the frame's partial tick to IntroCamera's tick ages, so
 * every animation moves smoothly between ticks. The title card first measures the boss name
 * without drawing it to choose a scale. It then draws the name twice (a faint enlarged glow, then
 * the body), a growing accent line and a fading subtitle, all eased with the same smoothstep
 * curve.
 */
package com.evbenia.mod.client.intro;

import com.evbenia.mod.boss.DungeonBoss;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** Screen overlay for the Boss Intro: cinematic bars + boss title card. */
public final class IntroOverlay {

    private IntroOverlay() {}

    public static void render(GuiGraphics g, DeltaTracker dt) {
        float pt = dt.getGameTimeDeltaPartialTick(true);
        if (IntroCamera.active()) bars(g, pt);
        if (IntroCamera.titleOn()) title(g, pt);
    }

    // ---- cinematic bars with eased in/out ----
    private static void bars(GuiGraphics g, float pt) {
        int w = g.guiWidth(), h = g.guiHeight();
        // Bars ease in over the first 10 ticks and out over the last 10; at age 5 with pt 0, inP
        // is 0.5, smoothstep keeps 0.5, and on a 240-high screen each bar is 15 pixels.
        float inP = Math.min(1f, (IntroCamera.age() + pt) / 10f);
        float outP = Math.min(1f, (IntroCamera.total() - IntroCamera.age() - pt) / 10f);
        // Near the end outP can go negative, so the clamp keeps k in range before easing.
        float k = Mth.clamp(Math.min(inP, outP), 0f, 1f);
        k = k * k * (3 - 2 * k);
        int bar = (int) (h * 0.125f * k);
        g.fill(0, 0, w, bar, 0xFF000000);
        g.fill(0, h - bar, w, h, 0xFF000000);
    }

    // ---- title card ----
    private static float ease(float x) { x = Mth.clamp(x, 0f, 1f); return x * x * (3 - 2 * x); }

    private static int tint(int rgb) {
        int r = (rgb >> 16) & 0xFF, gn = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        // Moves each channel 55% of the way to white: a red of 100 becomes 100 + 155*55/100 = 185.
        r += (255 - r) * 55 / 100; gn += (255 - gn) * 55 / 100; b += (255 - b) * 55 / 100;
        return (r << 16) | (gn << 8) | b;
    }

    private static int argb(int rgb, float a) {
        return (Mth.clamp((int) (a * 255), 0, 255) << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * With draw false this only measures, which title uses to size the name before drawing it.
     */
    private static float tracked(GuiGraphics g, Font font, String s, float x, float y, int color, float track, boolean draw) {
        float cx = x;
        for (int i = 0; i < s.length(); i++) {
            String ch = String.valueOf(s.charAt(i));
            if (draw) g.drawString(font, ch, Math.round(cx), Math.round(y), color, false);
            cx += font.width(ch) + track;
        }
        // The gap after the last character is removed, so the width covers the glyphs only.
        return cx - x - track;
    }

    private static void title(GuiGraphics g, float pt) {
        Minecraft mc = Minecraft.getInstance();
        int w = g.guiWidth(), h = g.guiHeight();
        int id = Mth.clamp(IntroCamera.titleBoss(), 0, DungeonBoss.KEYS.length - 1);
        // Normalized progress through the card, from 0 to 1.
        float t = Mth.clamp((IntroCamera.titleAge() + pt) / IntroCamera.TITLE_TICKS, 0f, 1f);
        // Fades in over the first 16% of the card and out over the last 24%; at t = 0.08 the fade
        // is ease(0.5) = 0.5.
        float fade = Math.min(ease(t / 0.16f), ease((1f - t) / 0.24f));
        if (fade <= 0.02f) return;

        int rgb = DungeonBoss.COLORS[id];
        String key = DungeonBoss.KEYS[id];
        String name = Component.translatable("intro.evbenia." + key + ".name").getString();
        String sub = Component.translatable("intro.evbenia." + key + ".sub").getString();
        Font font = mc.font;

        // Letter spacing tightens from 9 to 1.5 over the first 80% of the card.
        float track = Mth.lerp(ease(t / 0.8f), 9f, 1.5f);
        float raw = tracked(g, font, name, 0, 0, 0, track, false);
        // Fits the name to 84% of the screen width, capped at 4.2; Math.max avoids dividing by
        // zero on an empty name.
        float scale = Math.min(4.2f, w * 0.84f / Math.max(1f, raw));
        float cy = h * 0.40f;

        int y0 = (int) (cy - 46), y1 = (int) (cy + 74), ym = (int) (cy + 14);
        // Band alpha peaks at 170 and fades with the card.
        int band = Mth.clamp((int) (170 * fade), 0, 255) << 24;
        g.fillGradient(0, y0, w, ym, 0, band);
        g.fillGradient(0, ym, w, y1, band, 0);

        // A slow zoom that grows the name by 5% over the card.
        float slow = 1f + 0.05f * t;
        float sc = scale * slow;
        float tw = raw * sc;

        // glow
        g.pose().pushPose();
        // The glow copy is 6% larger and centred on the same point as the body.
        g.pose().translate(w / 2f - tw / 2f * 1.06f, cy - 4f * sc * 1.06f, 0);
        g.pose().scale(sc * 1.06f, sc * 1.06f, 1f);
        if (fade * 0.28f > 0.04f) tracked(g, font, name, 0, 0, argb(rgb, fade * 0.28f), track, true);
        g.pose().popPose();
        // body
        g.pose().pushPose();
        g.pose().translate(w / 2f - tw / 2f, cy - 4f * sc, 0);
        g.pose().scale(sc, sc, 1f);
        tracked(g, font, name, 0, 0, argb(tint(rgb), fade), track, true);
        g.pose().popPose();

        // accent line
        float lineK = ease((t - 0.08f) / 0.30f);
        // The accent line grows from t = 0.08 to t = 0.38, up to 90% of the name's width.
        int lw = (int) (tw * 0.90f * lineK);
        int ly = (int) (cy + 4f * sc + 12f);
        if (lw > 2) g.fill(w / 2 - lw / 2, ly, w / 2 + lw / 2, ly + 1, argb(rgb, fade * 0.8f));

        // subtitle
        float subFade = Math.min(ease((t - 0.14f) / 0.20f), ease((1f - t) / 0.24f));
        if (subFade > 0.04f) {
            // Subtitle scale fits 80% of the screen width, capped at 1.7.
            float ss = Math.min(1.7f, w * 0.80f / Math.max(1f, font.width(sub)));
            g.pose().pushPose();
            g.pose().translate(w / 2f, ly + 10, 0);
            g.pose().scale(ss, ss, 1f);
            g.drawCenteredString(font, sub, 0, 0, argb(0x00D8D0C8, subFade));
            g.pose().popPose();
        }
    }
}
