package com.evbenia.mod.client.gui;

import com.evbenia.mod.EvbeniaMod;
import com.evbenia.mod.client.screen.ui.UiKit;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Shared dark-fantasy palette plus sprite helpers over the {@code ds_*} GUI
 * textures, so screens and HUD elements draw with the same look.
 */
public final class DsGui {
    private DsGui() {}

    // ── palette ────────────────────────────────────────────────────────────
    /** Gold. */
    public static final int GOLD = 0xC9A55A;
    /** Darker gold. */
    public static final int GOLD_DIM = 0x8A733E;
    /** Dried-blood red. */
    public static final int BLOOD = 0x8E1E1E;
    /** Brighter blood red. */
    public static final int BLOOD_LIGHT = 0xB8412F;
    /** Parchment white. */
    public static final int ASH = 0xBDB6A4;
    /** Muted parchment. */
    public static final int ASH_DIM = 0x8F8878;
    /** Faint parchment. */
    public static final int ASH_FAINT = 0x6E695E;
    /** Ember orange. */
    public static final int EMBER = 0xC8641E;

    // ── sprites ────────────────────────────────────────────────────────────
    private static final ResourceLocation PANEL = EvbeniaMod.id("ds_panel");
    private static final ResourceLocation INSET = EvbeniaMod.id("ds_inset");
    private static final ResourceLocation SLOT = EvbeniaMod.id("ds_slot");
    private static final ResourceLocation SLOT_LIT = EvbeniaMod.id("ds_slot_lit");
    private static final ResourceLocation BTN = EvbeniaMod.id("ds_button");
    private static final ResourceLocation BTN_HOVER = EvbeniaMod.id("ds_button_hover");
    private static final ResourceLocation BTN_OFF = EvbeniaMod.id("ds_button_off");
    private static final ResourceLocation ICON_FRAME = EvbeniaMod.id("ds_icon_frame");
    private static final ResourceLocation BAR_FRAME = EvbeniaMod.id("ds_bar_frame");
    /**
     * These three are full texture paths because they are drawn with plain blit. The ids above are
     * sprite names passed to blitSprite.
     */
    private static final ResourceLocation BAR_FILL = EvbeniaMod.id("textures/gui/ds_bar_fill.png");
    private static final ResourceLocation DIVIDER = EvbeniaMod.id("textures/gui/ds_divider.png");
    private static final ResourceLocation VIGNETTE = EvbeniaMod.id("textures/gui/ds_vignette.png");

    /**
     * Darkened, desaturated variant of a class color.
     */
    public static int tone(int rgb) {
        // Darken, then blend 38% toward a muted neutral.
        return UiKit.mix(UiKit.shade(rgb, 0.82f), 0x8A8474, 0.38f);
    }

    /** Blit a GUI sprite at a flat {@code alpha} (1 = opaque). */
    private static void sprite(GuiGraphics g, ResourceLocation sp, int x, int y, int w, int h, float alpha) {
        // Near-opaque alpha skips the color change entirely. Otherwise the shader color is set and
        // then put back to opaque white, so later draws are not left tinted or translucent.
        boolean a = alpha < 0.999f;
        if (a) g.setColor(1f, 1f, 1f, Mth.clamp(alpha, 0f, 1f));
        g.blitSprite(sp, x, y, w, h);
        if (a) g.setColor(1f, 1f, 1f, 1f);
    }

    // ── helpers ────────────────────────────────────────────────────────────

    /** Framed panel. */
    public static void panel(GuiGraphics g, int x, int y, int w, int h, float alpha) {
        sprite(g, PANEL, x, y, w, h, alpha);
    }

    /** Darker recessed well. */
    public static void inset(GuiGraphics g, int x, int y, int w, int h) {
        sprite(g, INSET, x, y, w, h, 1f);
    }

    /** Slot socket; {@code lit} uses the lit variant. */
    public static void slot(GuiGraphics g, int x, int y, int w, int h, boolean lit) {
        sprite(g, lit ? SLOT_LIT : SLOT, x, y, w, h, 1f);
    }

    /**
     * Button plate. {@code state}: 0 idle, 1 hover, 2 disabled.
     */
    public static void button(GuiGraphics g, int x, int y, int w, int h, int state) {
        sprite(g, state == 1 ? BTN_HOVER : state == 2 ? BTN_OFF : BTN, x, y, w, h, 1f);
    }

    /** Square icon frame; {@code (x,y)} is the top-left of the {@code size} icon. */
    public static void iconFrame(GuiGraphics g, int x, int y, int size) {
        // The frame reaches 3px past the icon on every side. A 16px icon at (10,10) gets a 22px
        // frame at (7,7).
        sprite(g, ICON_FRAME, x - 3, y - 3, size + 6, size + 6, 1f);
    }

    /** Non-square variant of {@link #iconFrame}. */
    public static void iconFrame(GuiGraphics g, int x, int y, int w, int h) {
        sprite(g, ICON_FRAME, x - 3, y - 3, w + 6, h + 6, 1f);
    }

    /** Stat bar at {@code x,y,w,h}, filled to {@code frac} in {@code rgb}. */
    public static void bar(GuiGraphics g, int x, int y, int w, int h, float frac, int rgb) {
        frac = Mth.clamp(frac, 0f, 1f);
        int ix = x, iy = y, iw = w, ih = h;
        // Below 7px there is no room for the 2px frame edges plus a visible fill, since 7 - 4
        // leaves 3px. Such bars get flat fills instead.
        if (h >= 7) {
            g.blitSprite(BAR_FRAME, x, y, w, h);
            // Frame insets: a 2px edge on every side.
            ix = x + 2;
            iy = y + 2;
            iw = w - 4;
            ih = h - 4;
        } else {
            // This border sits 1px outside the requested box, so the bar covers w+2 by h+2.
            g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF0A0908);
            g.fill(x, y, x + w, y + h, 0xFF171512);
        }
        // The filled width comes from the inner width. An inner width of 116 at frac 0.5 gives
        // 58px. A frac near 0 can round to 0, and then no fill is drawn.
        int fw = Math.round(iw * frac);
        if (fw > 0 && ih > 0) {
            // Tint the fill texture with rgb and clip it to the filled width.
            g.setColor((rgb >> 16 & 255) / 255f, (rgb >> 8 & 255) / 255f, (rgb & 255) / 255f, 1f);
            // The texture is always stretched over the full inner width and then clipped. Its look
            // stays fixed as frac changes instead of squashing.
            g.enableScissor(ix, iy, ix + fw, iy + ih);
            g.blit(BAR_FILL, ix, iy, iw, ih, 0, 0, 256, 16, 256, 16);
            g.disableScissor();
            // Tint and scissor are undone before returning so later draws are unaffected.
            g.setColor(1f, 1f, 1f, 1f);
        }
    }

    /** Horizontal rule, centered on {@code cx}. */
    public static void divider(GuiGraphics g, int cx, int y, int width) {
        // Integer halving puts an odd extra pixel on the right. Width 97 spans cx-48 to cx+49.
        g.blit(DIVIDER, cx - width / 2, y, width, 9, 0, 0, 96, 9, 96, 9);
    }

    /** Full-screen backdrop: a dark gradient tinted toward {@code accent},
     *  with a drawn vignette, both faded by {@code open}. */
    public static void backdrop(GuiGraphics g, int w, int h, float open, int accent) {
        // The gradient's lower color is the toned accent at 14% brightness.
        int ah = DsGui.tone(accent);
        g.fillGradient(0, 0, w, h, UiKit.argb(0.86f * open, 0x040303),
                UiKit.argb(0.92f * open, UiKit.shade(ah, 0.14f)));
        // Only the vignette is faded by this color. The gradient gets its fade through the argb
        // alphas above.
        g.setColor(1f, 1f, 1f, Mth.clamp(open, 0f, 1f));
        g.blit(VIGNETTE, 0, 0, w, h, 0, 0, 256, 256, 256, 256);
        g.setColor(1f, 1f, 1f, 1f);
    }

    /**
     * A selectable menu row: a recessed {@link #INSET} panel at {@code alpha}
     * with an accent-colored spine at its left edge; {@code hot} adds a tint
     * and brightens the spine.
     */
    public static void row(GuiGraphics g, int x, int y, int w, int h, int accent, float alpha, boolean hot) {
        // Rows this faint are skipped, which also skips the three draws below.
        if (alpha <= 0.02f) return;
        sprite(g, INSET, x, y, w, h, alpha);
        if (hot) g.fill(x + 2, y + 2, x + w - 2, y + h - 2, UiKit.argb(0.16f * alpha, tone(accent)));
        // The spine is 2px wide, 1px in from the left edge, and stops 2px short of top and bottom.
        // It draws at 70% of alpha unless hot.
        g.fill(x + 1, y + 2, x + 3, y + h - 2, UiKit.argb(alpha * (hot ? 1f : 0.7f), tone(accent)));
    }
}
