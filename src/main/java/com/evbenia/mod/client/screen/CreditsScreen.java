/*
 * Shows an end credits roll that rises at a fixed rate of UiKit time over a red glow and drifting
 * embers. render places every line from a running y that starts below the screen and moves up as
 * scroll() grows. The same pass records totalH, the content height that canClose and the final
 * fade read. Escape closes the screen only after 60 ticks or once the text has passed; otherwise
 * the screen fades to black and closes itself.
 */
package com.evbenia.mod.client.screen;

import com.evbenia.mod.client.screen.ui.UiKit;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class CreditsScreen extends Screen {

    /**
     * One credits line is drawn per value, using the key credits.evbenia.boss.<n>.
     */
    private static final int[] DEFEATED = {0, 1, 2, 3, 4, 5, 6, 7};
    private static final float SPEED = 0.55f;

    /**
     * Set when the screen object is built, so the scroll starts at that moment.
     */
    private final float start = UiKit.time();
    private int ticks;
    /**
     * Stays 0 until the first render measures the content.
     */
    private float totalH;

    public CreditsScreen() {
        super(Component.translatable("credits.evbenia.title"));
    }

    @Override public boolean shouldCloseOnEsc() { return false; }
    @Override public boolean isPauseScreen() { return false; }

    @Override
    public void tick() { ticks++; }

    /**
     * Either 60 ticks have passed, or every line, plus one screen height, has scrolled by.
     */
    private boolean canClose() { return ticks > 60 || scroll() > totalH + height; }

    /**
     * Scroll distance in pixels grows by 0.55 per unit of UiKit time.
     */
    private float scroll() { return (UiKit.time() - start) * SPEED; }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Key 256 is GLFW's Escape; because shouldCloseOnEsc is false, an early press goes to
        // super and does nothing.
        if (key == 256 && canClose()) { onClose(); return true; }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        float t = UiKit.time();
        g.fill(0, 0, this.width, this.height, 0xFF050102);
        float cx = this.width * 0.5f, cy = this.height * 0.28f;
        UiKit.glowOrb(g, cx, cy, Math.min(this.width, this.height) * 0.45f, 0x8A0A14, 0.28f + 0.04f * Mth.sin(t * 0.05f));
        UiKit.circle(g, cx, cy, Math.min(this.width, this.height) * 0.09f, UiKit.argb(0.5f, 0x7A0C16));
        for (int i = 0; i < 70; i++) {
            float sp = 0.15f + UiKit.rnd(i * 7) * 0.5f;
            float x = UiKit.rnd(i * 13 + 1) * this.width + Mth.sin(t * 0.03f + i) * 8;
            // frac wraps each ember back to the bottom after it rises one full screen height.
            float y = this.height - UiKit.frac(UiKit.rnd(i * 31 + 2) + (t * 0.002f * sp)) * this.height;
            g.fill((int) x, (int) y, (int) x + 1, (int) y + 1, UiKit.argb(0.25f + 0.4f * UiKit.rnd(i * 5), 0xB01824));
        }
        // darken the top and bottom edges
        for (int i = 0; i < 6; i++) {
            // Six 8-pixel black bands with alpha 60, 50, down to 10 shade 48 pixels at each edge;
            // a << 24 puts the alpha over black.
            int a = 60 - i * 10;
            g.fill(0, i * 8, this.width, i * 8 + 8, a << 24);
            g.fill(0, this.height - i * 8 - 8, this.width, this.height - i * 8, a << 24);
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        renderBackground(g, mx, my, pt);

        Font font = this.font;
        // The first line starts 20 pixels below the bottom edge and rises as scroll grows.
        float y = this.height - scroll() + 20f;
        float cx = this.width / 2f;
        int line = 14;

        UiKit.big(g, font, Component.literal("SwordmanMagic"), cx, y, 3.2f, 0xD01830, true);
        y += 44;
        g.drawCenteredString(font, Component.translatable("credits.evbenia.subtitle"), (int) cx, (int) y, 0x8A6A6A);
        y += 50;

        g.drawCenteredString(font, Component.translatable("credits.evbenia.by"), (int) cx, (int) y, 0xE8D8D8);
        y += line + 2;
        UiKit.big(g, font, Component.literal("Kestrel Vance"), cx, y, 1.6f, 0xFFFFFF, true);
        y += 24;
        g.drawCenteredString(font, Component.translatable("credits.evbenia.team"), (int) cx, (int) y, 0xE8D8D8);
        y += 60;

        UiKit.big(g, font, Component.translatable("credits.evbenia.defeated"), cx, y, 1.8f, 0xC8142E, true);
        y += 30;
        for (int b : DEFEATED) {
            g.drawCenteredString(font, Component.translatable("credits.evbenia.boss." + b), (int) cx, (int) y, 0xCFC0C0);
            y += line + 4;
        }
        y += 8;
        g.drawCenteredString(font, Component.translatable("credits.evbenia.boss.final"), (int) cx, (int) y, 0xFF3048);
        y += 70;

        for (int i = 0; i < 3; i++) {
            g.drawCenteredString(font, Component.translatable("credits.evbenia.quote." + i), (int) cx, (int) y, 0x9A8A8A);
            y += line + 2;
        }
        y += 70;

        UiKit.big(g, font, Component.translatable("credits.evbenia.thanks"), cx, y, 2.2f, 0xD01830, true);
        y += 40;
        g.drawCenteredString(font, Component.translatable("credits.evbenia.thanks_sub"), (int) cx, (int) y, 0xE8D8D8);
        y += 30;

        // Subtracting the starting y leaves only the content height, whatever the current scroll
        // is.
        this.totalH = y - (this.height - scroll() + 20f);
        this.totalH = Math.max(this.totalH, 0);

        if (canClose()) {
            float a = 0.5f + 0.4f * Mth.sin(UiKit.time() * 0.15f);
            g.drawCenteredString(font, Component.translatable("credits.evbenia.close"), (int) cx, this.height - 14,
                    UiKit.argb(a, 0xB0A0A0));
        }

        // fade to black once the credits have scrolled past, then close
        if (scroll() > totalH + this.height * 0.5f) {
            // The fade reaches full black over 80 scroll pixels, and the screen closes on the
            // frame it becomes opaque.
            float f = Mth.clamp((scroll() - totalH - this.height * 0.5f) / 80f, 0, 1);
            g.fill(0, 0, this.width, this.height, UiKit.argb(f, 0x000000));
            if (f >= 1f) onClose();
        }
    }
}
