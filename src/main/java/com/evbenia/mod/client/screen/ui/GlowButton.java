/*
 * Draws a Button with a state frame, a tinted line along the bottom edge and a centered label.
 * color and pulse are public fields read on every frame, so changes show on the next draw;
 * RecipesScreen sets pulse on the selected tab. The glow level chosen from active, hover and pulse
 * drives the line's alpha.
 */
package com.evbenia.mod.client.screen.ui;

import com.evbenia.mod.client.gui.DsGui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Button with a glowing, color-tinted line along its bottom edge. */
public class GlowButton extends Button {

    public int color;
    public boolean pulse;

    public GlowButton(int x, int y, int w, int h, Component msg, OnPress onPress, int color) {
        super(x, y, w, h, msg, onPress, DEFAULT_NARRATION);
        this.color = color;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        float t = UiKit.time();
        boolean hov = isHoveredOrFocused() && active;
        // Hover or focus gives full glow. Idle gives 0.55, swinging ±0.35 with a period of about
        // 35 time units (1.75s) when pulse is set. The line alpha 0.30+0.5*glow is therefore 0.8
        // on hover and 0.4 to 0.75 while pulsing.
        float glow = !active ? 0.15f
                : hov ? 1f : 0.55f + (pulse ? 0.35f * (float) Math.sin(t * 0.18f) : 0f);
        // Frame variant: 2 when inactive, 1 when hovered, 0 otherwise.
        DsGui.button(g, x, y, w, h, !active ? 2 : hov ? 1 : 0);
        if (active) {
            g.fill(x + 2, y + h - 3, x + w - 2, y + h - 2,
                    UiKit.argb(0.30f + 0.5f * glow, DsGui.tone(color)));
        }
        Minecraft mc = Minecraft.getInstance();
        // Centers the label vertically, assuming 8px text.
        g.drawCenteredString(mc.font, getMessage(), x + w / 2, y + (h - 8) / 2,
                active ? (hov ? 0xFFF0DCA8 : 0xFFD2CBB8) : 0xFF6A665C);
    }
}
