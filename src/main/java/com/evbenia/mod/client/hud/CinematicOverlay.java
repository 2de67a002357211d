package com.evbenia.mod.client.hud;

import com.evbenia.mod.client.Cinematics;
import com.evbenia.mod.rpg.ClassType;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Cinematic black bars with an eased in/out, plus a class-colored title card
 * naming the class's 4th skill.
 */
public final class CinematicOverlay {
    private CinematicOverlay() {}

    public static void render(GuiGraphics g, DeltaTracker dt) {
        if (!Cinematics.active()) return;
        ClassType t = Cinematics.type();
        if (t == null) return;

        Minecraft mc = Minecraft.getInstance();
        float pt = dt.getGameTimeDeltaPartialTick(true);
        int w = g.guiWidth(), h = g.guiHeight();
        int age = Cinematics.age(), total = Cinematics.total();

        // Bars ease in over the first 8 ticks and back out over the last 8.
        float in = Math.min(1f, (age + pt) / 8f);
        // out reaches 0 when age + pt equals total. Past that it goes negative and the clamp below
        // holds it at 0.
        float out = Math.min(1f, (total - age - pt) / 8f);
        float k = Mth.clamp(Math.min(in, out), 0f, 1f);
        // Smoothstep has zero slope at 0 and 1, so the bars start and stop moving gently.
        k = k * k * (3f - 2f * k);              // smoothstep
        // At full size each bar is 12% of the screen height. For example, h 240 gives 28px.
        int bar = (int) (h * 0.12f * k);
        g.fill(0, 0, w, bar, 0xFF000000);
        g.fill(0, h - bar, w, h, 0xFF000000);

        float tp = (age + pt) / total;
        if (tp > 0.04f && tp < 0.72f) {
            // The text fades in over 8% of the run starting at 4%. It fades out over the 10%
            // ending at 72%.
            float fin = Mth.clamp((tp - 0.04f) / 0.08f, 0f, 1f);
            float fout = Mth.clamp((0.72f - tp) / 0.10f, 0f, 1f);
            // The font renderer treats alpha below 4 as fully opaque. The floor of 8 keeps the
            // faded ends see-through.
            int a = Mth.clamp((int) (255f * Math.min(fin, fout)), 8, 255) << 24;

            Component title = Component.translatable("skill.evbenia." + t.key + ".4");
            Component sub = Component.translatable("class.evbenia." + t.key);

            // Anchored just above the bottom bar, so it moves with the bar.
            // Start slightly right so it drifts to center.
            float slide = (1f - fin) * 30f;
            g.pose().pushPose();
            g.pose().translate(w / 2f + slide, h - bar - 44, 0);
            g.pose().scale(3f, 3f, 1f);
            g.drawCenteredString(mc.font, title, 0, 0, a | (t.color & 0xFFFFFF));
            g.pose().popPose();

            g.pose().pushPose();
            g.pose().translate(w / 2f + slide, h - bar - 18, 0);
            g.pose().scale(1.4f, 1.4f, 1f);
            g.drawCenteredString(mc.font, sub, 0, 0, a | (t.color2 & 0xFFFFFF));
            g.pose().popPose();
        }
    }
}
