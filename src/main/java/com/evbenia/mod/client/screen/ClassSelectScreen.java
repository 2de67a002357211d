/*
 * Lets the player pick one ClassType and send that choice to the server. init splits the screen
 * into a scrollable tab column on the left and a detail panel on the right, and stores the
 * geometry in fields that hit-testing and drawing both read. tabAt mirrors drawTab's row
 * arithmetic, and skillAt mirrors drawDetail's, so any layout change must be made in both. Each
 * frame renderBackground first recomputes which tab and skill row are under the mouse, then eases
 * the accent colour and draws. A tab click only sets selected; tick copies that into the confirm
 * button, which sends the index and closes.
 */
package com.evbenia.mod.client.screen;

import com.evbenia.mod.client.gui.DsGui;
import com.evbenia.mod.client.screen.ui.GlowButton;
import com.evbenia.mod.client.screen.ui.SkillBackdrop;
import com.evbenia.mod.client.screen.ui.UiKit;
import com.evbenia.mod.network.ChooseClassPayload;
import com.evbenia.mod.registry.ModItems;
import com.evbenia.mod.rpg.ClassType;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class ClassSelectScreen extends Screen {

    /**
     * Labels for the four skill rows, indexed 0 to 3; the last row is the ultimate.
     */
    private static final String[] ROMAN = {"I", "II", "III", "ULT"};

    /**
     * An index of -1 means no tab or skill row; the hover values are recomputed every frame in
     * renderBackground.
     */
    private int selected = -1, hoverTab = -1, hoverSkill = -1;
    private float openAt;
    /**
     * Channels are on a 0 to 255 scale, so the starting 0.5 is almost black and the accent fades
     * in toward the first focused class.
     */
    private float colorR = 0.5f, colorG = 0.5f, colorB = 0.5f;
    /**
     * Time of the previous frame, used to size each colour-easing step.
     */
    private float lastTime;
    private float scroll = 0;

    private GlowButton confirm;

    /**
     * These are set in init, which runs again whenever the screen is resized.
     */
    private int tabX, tabW, tabH, top, detX, detY, detW, detH, bottom, previewSize;

    public ClassSelectScreen() {
        super(Component.translatable("gui.evbenia.select_title"));
    }

    @Override
    protected void init() {
        openAt = UiKit.time();
        int m = 8;
        top = 34;
        // For example, a height of 240 gives bottom 206, leaving 26 pixels below the panels for
        // the guide text and the confirm button.
        bottom = this.height - m - 26;

        tabW = Mth.clamp((int) (this.width * 0.26f), 96, 132);
        tabX = m;
        // Aims for five tabs in view, clamped to 30 to 40 pixels; for example, (206 - 34 - 12) / 5
        // = 32.
        tabH = Math.max(30, Math.min(40, (bottom - top - 12) / 5));

        detX = tabX + tabW + 8;
        detY = top;
        detW = this.width - m - detX;
        detH = bottom - top;
        // The preview is capped by 40% of the panel height, 32% of its width and 96 pixels; for
        // example, detH 172 and detW 272 give min(68, 87, 96) = 68.
        previewSize = Math.min(Math.min((int) (detH * 0.40f), (int) (detW * 0.32f)), 96);

        // The button sits right-aligned under the detail panel; the 140-pixel width is also
        // reserved by the guide text in drawDetail.
        confirm = this.addRenderableWidget(new GlowButton(detX + detW - 140, bottom + 5, 140, 20,
                Component.translatable("gui.evbenia.confirm"), b -> {
            if (selected >= 0) {
                // The payload carries the selected position in ClassType.values(), not the enum
                // itself.
                PacketDistributor.sendToServer(new ChooseClassPayload(selected));
                onClose();
            }
        }, 0xFFD25A));
        // init runs again on resize, so this keeps the button's state after the rebuild.
        confirm.active = selected >= 0;
    }

    @Override public boolean isPauseScreen() { return false; }

    @Override
    public void tick() {
        // tick can run before init has created the button, hence the null check.
        if (confirm != null) {
            confirm.active = selected >= 0;
            confirm.pulse = selected >= 0;
            if (selected >= 0) confirm.color = ClassType.values()[selected].color;
        }
    }

    /**
     * Total tab stack height minus the visible column height, never negative; for example, six
     * classes at tabH 32 would give 6 * 35 - 172 = 38.
     */
    private float maxScroll() {
        return Math.max(0, ClassType.values().length * (tabH + 3) - (bottom - top));
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // The extra 10 pixels cover the scrollbar track beside the tabs.
        if (mx >= tabX && mx <= tabX + tabW + 10) {
            // Scrolling down (negative sy) moves the list 24 pixels per notch, clamped to the
            // scroll range.
            scroll = Mth.clamp(scroll - (float) sy * 24f, 0, maxScroll());
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    private int tabAt(double mx, double my) {
        // Tabs outside the top-to-bottom band are clipped by the scissor, so they must not be
        // clickable.
        if (my < top || my > bottom) return -1;
        for (int i = 0; i < ClassType.values().length; i++) {
            // Rows are tabH apart plus a 3-pixel gap, so a point in a gap hits nothing.
            int y = top + i * (tabH + 3) - (int) scroll;
            if (mx >= tabX && mx <= tabX + tabW && my >= y && my <= y + tabH) return i;
        }
        return -1;
    }

    private int skillRowH() {
        // The upper part holds the preview plus its margin, at least 62 pixels; the rest, minus 8,
        // is split into four rows. For example, detH 172 with preview 68 gives (172 - 82 - 8) / 4
        // = 20.
        int upper = Math.max(previewSize + 14, 62);
        return (detH - upper - 8) / 4;
    }

    private int skillAt(double mx, double my) {
        int upper = Math.max(previewSize + 14, 62);
        int sh = skillRowH();
        int y0 = detY + upper;
        for (int i = 0; i < 4; i++) {
            int y = y0 + i * sh;
            // The half-open range means a boundary pixel belongs to the lower row.
            if (mx >= detX + 6 && mx <= detX + detW - 6 && my >= y && my < y + sh) return i;
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        int i = tabAt(mx, my);
        // A tab click is consumed; other clicks go to the widgets, including the confirm button.
        if (i >= 0) { selected = i; return true; }
        return super.mouseClicked(mx, my, button);
    }

    private ClassType focus() {
        // Hover wins over the selection, so hovering a tab previews it; with neither set, the
        // first class is shown.
        int idx = hoverTab >= 0 ? hoverTab : (selected >= 0 ? selected : 0);
        return ClassType.values()[idx];
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        float time = UiKit.time();
        // Capping dt at 3 stops a long frame gap from snapping the colour straight to its target.
        float dt = Math.min(3f, time - lastTime);
        lastTime = time;
        float open = UiKit.smooth((time - openAt) / 14f);

        hoverTab = tabAt(mx, my);
        hoverSkill = skillAt(mx, my);
        ClassType f = focus();

        // ease the accent colour toward the focused class, frame-rate independent
        float k = 1f - (float) Math.pow(0.82, dt);
        colorR += ((f.color >> 16 & 0xFF) - colorR) * k;
        colorG += ((f.color >> 8 & 0xFF) - colorG) * k;
        colorB += ((f.color & 0xFF) - colorB) * k;
        int accent = ((int) colorR << 16) | ((int) colorG << 8) | (int) colorB;

        g.fill(0, 0, this.width, this.height, 0xFF050404);
        DsGui.backdrop(g, this.width, this.height, 1f, accent);

        // Sixty points at fixed positions from seeded rnd values, each twinkling on its own sine
        // phase and fading in with open.
        for (int i = 0; i < 60; i++) {
            float x = UiKit.rnd(i * 3 + 1) * this.width;
            float y = UiKit.rnd(i * 3 + 2) * this.height;
            float tw = 0.5f + 0.5f * (float) Math.sin(time * 0.07 + i);
            g.fill((int) x, (int) y, (int) x + 1, (int) y + 1, UiKit.argb((0.10f + 0.35f * tw) * open, 0xC8641E));
        }

        UiKit.big(g, font, title, this.width / 2f, 8 - (1f - open) * 10, 1.7f, 0xFFD8BC74, true);
        int titleW = (int) (font.width(title) * 1.7f);
        DsGui.divider(g, this.width / 2, 24, Math.max(96, titleW + 40));

        ClassType[] types = ClassType.values();
        g.enableScissor(0, top, tabX + tabW + 8, bottom);
        for (int i = 0; i < types.length; i++) drawTab(g, types[i], i, time, open);
        g.disableScissor();

        float ms = maxScroll();
        if (ms > 0) {
            int trackX = tabX + tabW + 3;
            int trackH = bottom - top;
            g.fill(trackX, top, trackX + 2, bottom, UiKit.argb(0.5f, 0x0A0908));
            // The thumb size is track² / (track + maxScroll), at least 14; for example, 172·172 /
            // 210 gives 140.
            int thumbH = Math.max(14, (int) (trackH * trackH / (trackH + ms)));
            int thumbY = top + (int) ((trackH - thumbH) * (scroll / ms));
            g.fill(trackX - 1, thumbY, trackX + 3, thumbY + thumbH, UiKit.argb(0.9f, DsGui.tone(accent)));
        }

        UiKit.panel(g, detX, detY, detW, detH, accent, open, time);
        // Shows the hovered skill's backdrop, or otherwise cycles through the four skills every 70
        // time units.
        SkillBackdrop.render(g, f, hoverSkill >= 0 ? hoverSkill : (int) (time / 70) % 4,
                detX + 6, detY + 6, detW - 12, detH - 12, time, 0.35f * open);
        // The dark gradient dims the backdrop so the detail text stays readable.
        g.fillGradient(detX + 6, detY + 6, detX + detW - 6, detY + detH - 6,
                UiKit.argb(0.55f, 0x050404), UiKit.argb(0.82f, 0x050404));

        drawDetail(g, f, accent, time, open);
    }

    private void drawTab(GuiGraphics g, ClassType t, int i, float time, float open) {
        // Each tab starts 3 time units after the one above it and slides in from 30 pixels left.
        float appear = UiKit.smooth((time - openAt - i * 3f) / 10f);
        int x = tabX - (int) ((1f - appear) * 30);
        int y = top + i * (tabH + 3) - (int) scroll;
        boolean sel = i == selected, hov = i == hoverTab;
        float lift = sel ? 1f : (hov ? 0.6f : 0f);
        // Selected tabs widen by 6 pixels and hovered tabs by int(3.6) = 3.
        int w = tabW + (int) (lift * 6);
        int col = t.color;

        DsGui.row(g, x, y, w, tabH, col, appear, sel || hov);

        if (sel) {
            float pulse = 0.5f + 0.5f * (float) Math.sin(time * 0.16f);
            g.fill(x + 4, y + 2, x + w - 4, y + 3, UiKit.argb((0.35f + 0.40f * pulse) * appear, DsGui.tone(col)));
        }

        int ib = Math.min(tabH - 8, 26);
        // Index 3 draws the ultimate skill's backdrop as the tab's class icon.
        SkillBackdrop.render(g, t, 3, x + 8, y + (tabH - ib) / 2, ib, ib, time, appear);
        if (appear > 0.4f) DsGui.iconFrame(g, x + 8, y + (tabH - ib) / 2, ib);

        int tx = x + 14 + ib;
        Component name = Component.translatable("class.evbenia." + t.key);
        // Text is cut to the width left after the icon, so long names never spill past the tab.
        g.drawString(font, font.plainSubstrByWidth(name.getString(), w - (tx - x) - 4), tx, y + tabH / 2 - 9,
                UiKit.argb(1, (sel || hov) ? 0xF0E4C0 : 0xB4AE9C) | 0xFF000000, true);
        g.drawString(font, font.plainSubstrByWidth(
                        Component.translatable("class.evbenia." + t.key + ".role").getString(), w - (tx - x) - 4),
                tx, y + tabH / 2 + 2, 0xFF000000 | DsGui.tone(col), false);
    }

    private void drawDetail(GuiGraphics g, ClassType t, int accent, float time, float open) {
        int pad = 8;
        int px = detX + pad, py = detY + pad, ps = previewSize;

        g.fillGradient(px, py, px + ps, py + ps, UiKit.argb(1f, UiKit.shade(DsGui.tone(t.color), 0.22f)), 0xFF050404);
        // The scissor keeps the orb, sparks and spinning item inside the preview square.
        g.enableScissor(px, py, px + ps, py + ps);
        float pulse = 1f + 0.08f * (float) Math.sin(time * 0.12f);
        UiKit.glowOrb(g, px + ps / 2f, py + ps / 2f, ps * 0.26f * pulse, t.color, 0.55f);
        for (int i = 0; i < 12; i++) {
            // Each spark rises bottom to top at its own speed; alpha sin(π·ph) fades it in at the
            // bottom and out at the top.
            float ph = UiKit.frac(time * 0.012f * (0.5f + UiKit.rnd(i)) + UiKit.rnd(i + 30));
            float sx = px + UiKit.rnd(i + 60) * ps;
            g.fill((int) sx, (int) (py + ps - ph * ps), (int) sx + 1, (int) (py + ps - ph * ps) + 1,
                    UiKit.argb((float) Math.sin(Math.PI * ph), t.color2));
        }
        ItemStack stack = new ItemStack(ModItems.weaponOf(t));
        float bob = (float) Math.sin(time * 0.08f) * 2.5f;
        // The item bobs ±2.5 pixels and turns with time.
        UiKit.item3d(g, stack, px + ps / 2f, py + ps / 2f + bob, ps * 1.15f, time * 2.2f);
        g.disableScissor();
        DsGui.iconFrame(g, px, py, ps);

        int tx = px + ps + 12;
        int tw = detX + detW - pad - tx;
        UiKit.big(g, font, Component.translatable("class.evbenia." + t.key), tx, py, 1.5f,
                DsGui.tone(t.color) | 0xFF000000, false);
        g.drawString(font, Component.translatable("class.evbenia." + t.key + ".role"), tx, py + 16, 0xFF8F8878, false);
        g.fill(tx, py + 27, tx + Math.min(tw, 60), py + 28, UiKit.argb(0.8f, DsGui.tone(t.color)));

        // Only as many description lines as fit beside the preview; for example, ps 68 gives (68 -
        // 34) / 10 = 3.
        int maxLines = Math.max(1, (ps - 34) / 10);
        UiKit.wrapped(g, font, Component.translatable("class.evbenia." + t.key + ".desc"),
                tx, py + 32, tw, maxLines, 0xFFC4BEAC, 10);

        // Must match skillAt and skillRowH so hover lines up with the drawn rows.
        int upper = Math.max(ps + 14, 62);
        int sh = skillRowH();
        int y0 = detY + upper;
        for (int i = 0; i < 4; i++) {
            int y = y0 + i * sh;
            boolean hov = i == hoverSkill;
            // The ultimate row uses a fixed gold tone instead of the class colour.
            int col = i == 3 ? 0xD8B45C : t.color;
            // Rows appear after 10 time units, then one every 4.
            float appear = UiKit.smooth((time - openAt - 10f - i * 4f) / 10f);
            int x = detX + 6 + (int) ((1f - appear) * 14);
            int w = detW - 12;

            DsGui.row(g, x, y + 1, w, sh - 2, col, appear, hov);
            int ib = Math.min(sh - 6, 24);
            int ix = x + 6, iy = y + (sh - ib) / 2;
            SkillBackdrop.render(g, t, i, ix, iy, ib, ib, time, appear);
            if (appear > 0.4f) DsGui.iconFrame(g, ix, iy, ib);

            int nx = ix + ib + 8;
            g.drawString(font, ROMAN[i], nx, y + 4, 0xFF6E695E, false);
            g.drawString(font, Component.translatable("skill.evbenia." + t.key + "." + (i + 1)),
                    nx + font.width(ROMAN[i]) + 6, y + 4, 0xFF000000 | DsGui.tone(col), true);
            // Rows at least 30 pixels tall get a second description line.
            int dlines = sh >= 30 ? 2 : 1;
            UiKit.wrapped(g, font, Component.translatable("skill.evbenia." + t.key + "." + (i + 1) + ".desc"),
                    nx, y + 15, x + w - nx - 6, dlines, hov ? 0xFFE6DFCC : 0xFF9A9482, 9);
        }

        int gx = tabX;
        // Width runs from the tab column to 150 pixels short of the panel's right edge, clearing
        // the 140-pixel button, with a floor of 80.
        int gw = Math.max(80, detX + detW - 150 - gx);
        UiKit.wrapped(g, font,
                Component.translatable(selected < 0 ? "gui.evbenia.start_guide_pick" : "gui.evbenia.start_guide"),
                gx, bottom + 2, gw, 3, selected < 0 ? 0xFF8F8878 : 0xFFB8A878, 9);
    }
}
