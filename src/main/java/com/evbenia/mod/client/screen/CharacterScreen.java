/*
 * Builds the non-pausing character screen: init sizes a centred panel from the window and creates
 * buttons whose clicks send SpendPointPayload, ClaimWeaponPayload or FriendlyFirePayload to the
 * server instead of changing local data. Every tick, refreshButtons re-reads ClientRpgState.DATA
 * to enable, pulse, recolour or hide those buttons, so server replies show up while the screen
 * stays open. Each frame, renderBackground works out which skill and stat rows are hovered and
 * draws the header, weapon preview, attributes and abilities. render then adds the stat tooltip
 * from that hover index. The geometry fields set in init are shared by button placement, hit tests
 * and drawing, so all three must change together.
 */
package com.evbenia.mod.client.screen;

import com.evbenia.mod.client.ClientRpgState;
import com.evbenia.mod.client.Keys;
import com.evbenia.mod.client.gui.DsGui;
import com.evbenia.mod.client.screen.ui.GlowButton;
import com.evbenia.mod.client.screen.ui.SkillBackdrop;
import com.evbenia.mod.client.screen.ui.UiKit;
import com.evbenia.mod.network.ClaimWeaponPayload;
import com.evbenia.mod.network.FriendlyFirePayload;
import com.evbenia.mod.network.SpendPointPayload;
import com.evbenia.mod.registry.ModItems;
import com.evbenia.mod.rpg.ClassType;
import com.evbenia.mod.rpg.PlayerRpgData;
import com.evbenia.mod.rpg.RpgStat;
import com.evbenia.mod.rpg.SkillDef;
import com.evbenia.mod.rpg.WeaponProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** The character overview screen. Shows the class header, weapon preview, attribute and
 *  skill point allocation, and buttons leading to recipes and pets. */
public class CharacterScreen extends Screen {

    /**
     * Labels for skill rows 0 to 3, with the last row marked as the ultimate; drawSkills indexes
     * this for i below 4, so it needs at least four entries.
     */
    private static final String[] ROMAN = {"I", "II", "III", "ULT"};

    /**
     * One button per RpgStat, indexed by ordinal, the same index used for d.stats and the payload.
     */
    private final GlowButton[] attrBtn = new GlowButton[RpgStat.values().length];
    /**
     * Fixed at four to match the loops that read t.skills[i] and d.skillLevels[i] for i below 4.
     */
    private final GlowButton[] skillBtn = new GlowButton[4];
    private final GlowButton[] minusBtn = new GlowButton[RpgStat.values().length];
    /** 1 / 5 / max point-grant modes, cycled by the mode button. */
    private int spendMode = 0;
    /**
     * Indexed by spendMode; modeLabel shows the last entry as "max", but the number actually sent
     * is 100.
     */
    private static final int[] SPEND = {1, 5, 100};
    private GlowButton modeBtn;
    private GlowButton ffBtn;

    /**
     * The button only asks the server to toggle, so this label follows the local flag and is
     * re-read every tick.
     */
    private Component ffLabel() {
        return Component.translatable(ClientRpgState.DATA.friendlyFire
                ? "gui.evbenia.ff_on" : "gui.evbenia.ff_off");
    }

    /**
     * Shift only matters in the 1-point mode: mode 0 with Shift sends 5, mode 1 sends 5 either
     * way, and mode 2 always sends 100.
     */
    private int amount() {
        int a = SPEND[spendMode];
        return net.minecraft.client.gui.screens.Screen.hasShiftDown() && a < 5 ? 5 : a;
    }

    /**
     * The last mode uses the "max" key; other modes pass their amount as the argument, for example
     * 5 for mode 1.
     */
    private Component modeLabel() {
        return Component.translatable(spendMode == SPEND.length - 1
                ? "gui.evbenia.spend_max" : "gui.evbenia.spend_n", SPEND[spendMode]);
    }

    /**
     * Rewritten on every background pass; -1 means the pointer is over no row, including the 3-px
     * gaps between skill rows.
     */
    private int hoverSkill = -1, hoverStat = -1;
    /** Skill pinned by clicking its row (-1 = none); featured in the backdrop when nothing is hovered. */
    private int pinnedSkill = -1;
    /**
     * openAt anchors the open and stagger animations; xpShown starts at -1 so the first header
     * draw snaps it to 0, and init does not reset it on resize.
     */
    private float openAt, xpShown = -1f;
    private int px, py, pw, ph;
    private int bodyTop, bodyBottom, leftX, leftW, rightX, rightW;
    private int previewSize, attrTop, attrRow, skillRow;
    /**
     * Reused each frame and cleared at the start of render.
     */
    private final List<Component> tooltip = new ArrayList<>();

    public CharacterScreen() { super(Component.translatable("gui.evbenia.character_title")); }

    @Override
    protected void init() {
        // Timestamp read by every animation that eases in after the screen opens or is re-laid
        // out.
        openAt = UiKit.time();
        // Caps the panel at 450 by 282 with a 6-px margin per side; a 400 by 240 window gives pw
        // 388, ph 228, px 6, py 6.
        pw = Math.min(width - 12, 450);
        ph = Math.min(height - 12, 282);
        px = (width - pw) / 2;
        py = (height - ph) / 2;

        // The body sits below a 50-px header and above a 30-px footer that holds the button bar.
        bodyTop = py + 50;
        bodyBottom = py + ph - 30;
        int bodyH = bodyBottom - bodyTop;
        leftX = px + 10;
        // The left column is 150 px or 36% of the panel, whichever is smaller; a 450-px panel
        // gives min(150, 162) = 150.
        leftW = Math.min(150, (int) (pw * 0.36f));
        rightX = leftX + leftW + 10;
        // The right column takes what is left after a 10-px gutter and a 10-px right margin.
        rightW = px + pw - 10 - rightX;

        // With ph 282, bodyH is 202, so the preview is min(150, 88) = 88, attrTop is bodyTop + 96,
        // attrRow is max(16, 106 / 5) = 21, and skillRow is 193 / 4 = 48.
        previewSize = Math.min(leftW, (int) (bodyH * 0.44f));
        attrTop = bodyTop + previewSize + 8;
        attrRow = Math.max(16, (bodyBottom - attrTop) / 5);
        // Subtracting 9 leaves room for the three 3-px gaps, since skill rows are spaced skillRow
        // + 3 apart: 4 * 48 + 9 = 201 fits in 202.
        skillRow = (bodyH - 9) / 4;

        ClassType t = ClientRpgState.DATA.classType();
        // Grey fallback for a player without a class; refreshButtons recolours once a class
        // appears.
        int col = t != null ? t.color : 0x888888;

        for (int i = 0; i < attrBtn.length; i++) {
            // Copied so each lambda captures its own index rather than the loop variable.
            int idx = i;
            // The "+" sits at the column's right edge, centred in its row, 1 px high: with attrRow
            // 21 it lands 2 px below the row top. The payload's first field is the action code
            // this screen uses: 0 here, 2 for "-", 1 for skills and 3 for reset.
            GlowButton b = new GlowButton(leftX + leftW - 14,
                    attrTop + i * attrRow + (attrRow - 14) / 2 - 1, 14, 14,
                    Component.literal("+"), btn -> PacketDistributor.sendToServer(new SpendPointPayload(0, idx, amount())), col);
            attrBtn[i] = addRenderableWidget(b);
        }
        for (int i = 0; i < minusBtn.length; i++) {
            int idx = i;
            // The "-" sits 16 px left of "+"; both fall inside the 34 px that statAt and
            // drawAttributes leave out of the row.
            GlowButton b = new GlowButton(leftX + leftW - 30,
                    attrTop + i * attrRow + (attrRow - 14) / 2 - 1, 14, 14,
                    Component.literal("-"), btn -> PacketDistributor.sendToServer(new SpendPointPayload(2, idx, amount())), 0xff6070);
            minusBtn[i] = addRenderableWidget(b);
        }
        for (int i = 0; i < skillBtn.length; i++) {
            int idx = i;
            // Uses the same skillRow + 3 stride as skillAt and drawSkills, so the 18-px "+" sits 5
            // px into its row.
            GlowButton b = new GlowButton(rightX + rightW - 24, bodyTop + i * (skillRow + 3) + 5, 18, 18,
                    Component.literal("+"), btn -> PacketDistributor.sendToServer(new SpendPointPayload(1, idx, amount())), col);
            skillBtn[i] = addRenderableWidget(b);
        }

        // Footer buttons sit at fixed offsets from px, while Close is anchored to the panel's
        // right edge.
        addRenderableWidget(new GlowButton(px + 10, py + ph - 24, 120, 18,
                Component.translatable("gui.evbenia.claim_weapon"),
                btn -> PacketDistributor.sendToServer(new ClaimWeaponPayload()), col));
        // Purely client-side: cycles 0, 1, 2, 0 and relabels itself; the chosen amount is read
        // later by amount() on each spend click.
        modeBtn = addRenderableWidget(new GlowButton(px + 134, py + ph - 24, 64, 18,
                modeLabel(), btn -> { spendMode = (spendMode + 1) % SPEND.length; btn.setMessage(modeLabel()); }, col));
        // The reset request is sent with index 0 and amount 1; no confirmation is asked for.
        addRenderableWidget(new GlowButton(px + 202, py + ph - 24, 64, 18,
                Component.translatable("gui.evbenia.reset_attrs"),
                btn -> PacketDistributor.sendToServer(new SpendPointPayload(3, 0, 1)), 0xff6070));
        // Replaces this screen rather than stacking on it.
        addRenderableWidget(new GlowButton(px + 270, py + ph - 24, 52, 18,
                Component.translatable("gui.evbenia.recipes_button"),
                btn -> minecraft.setScreen(new RecipesScreen()), 0x7cc8ff));
        addRenderableWidget(new GlowButton(px + 326, py + ph - 24, 50, 18,
                Component.translatable("gui.evbenia.pet_button"),
                btn -> minecraft.setScreen(new PetScreen()), 0xffd25a));
        ffBtn = addRenderableWidget(new GlowButton(px + pw - 150, py + 7, 140, 14,
                ffLabel(), btn -> PacketDistributor.sendToServer(new FriendlyFirePayload()), 0xff8a5a));
        addRenderableWidget(new GlowButton(px + pw - 70, py + ph - 24, 60, 18,
                Component.translatable("gui.evbenia.close"), btn -> onClose(), 0x9090a8));
        // Run once here so the first frame shows correct button states before the first tick.
        refreshButtons();
    }

    private void refreshButtons() {
        PlayerRpgData d = ClientRpgState.DATA;
        // Guarded because ffBtn is only assigned in init.
        if (ffBtn != null) { ffBtn.setMessage(ffLabel()); ffBtn.visible = d.hasClass(); }
        ClassType t = d.classType();
        for (int i = 0; i < attrBtn.length; i++) {
            // "+" needs a class, unspent attribute points and a stat below 100; 100 is also the
            // scale of the stat bar.
            attrBtn[i].active = d.hasClass() && d.attrPoints > 0 && d.stats[i] < 100;
            attrBtn[i].pulse = attrBtn[i].active;
            if (t != null) attrBtn[i].color = t.color;
            attrBtn[i].visible = d.hasClass();
        }
        for (int i = 0; i < minusBtn.length; i++) {
            // "-" only needs a stat above zero; it does not depend on available points.
            minusBtn[i].active = d.hasClass() && d.stats[i] > 0;
            minusBtn[i].visible = d.hasClass();
        }
        for (int i = 0; i < skillBtn.length; i++) {
            boolean ok = false;
            if (t != null) {
                SkillDef def = t.skills[i];
                // Active only when all three hold, for example level 3 of max 5, unlock level 10
                // reached, and SP at least the cost. If the player is level 8 against an unlock
                // level of 10, the button is shown but disabled.
                ok = d.skillLevels[i] < def.maxLevel()
                        && d.level >= def.unlockLevel()
                        && d.skillPoints >= def.spCost();
                skillBtn[i].color = t.color;
            }
            skillBtn[i].active = ok;
            skillBtn[i].pulse = ok;
            // Hide the "+" once a skill has reached its max level.
            skillBtn[i].visible = d.hasClass() && t != null && d.skillLevels[i] < t.skills[i].maxLevel();
        }
    }

    @Override
    public void tick() { refreshButtons(); }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public boolean keyPressed(int k, int sc, int m) {
        // The menu key closes the screen as well as opening it.
        if (Keys.MENU.matches(k, sc)) { onClose(); return true; }
        return super.keyPressed(k, sc, m);
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // Widgets get the click first, so pressing a skill's "+" does not also toggle the pin on
        // the row beneath it.
        if (super.mouseClicked(x, y, button)) return true;
        int s = skillAt(x, y);
        if (s >= 0) {   // toggle the pinned ability featured in the live backdrop
            // Clicking the pinned row again clears the pin.
            pinnedSkill = pinnedSkill == s ? -1 : s;
            return true;
        }
        return false;
    }

    /**
     * Tests against the rows' final x range, ignoring the slide-in offset drawSkills applies while
     * rows appear; the right edge is inclusive.
     */
    private int skillAt(double mx, double my) {
        for (int i = 0; i < 4; i++) {
            int y = bodyTop + i * (skillRow + 3);
            if (mx >= rightX && mx <= rightX + rightW && my >= y && my < y + skillRow) return i;
        }
        return -1;
    }

    /**
     * Stops 34 px short of the column edge so hovering the +/- buttons shows no stat tooltip.
     */
    private int statAt(double mx, double my) {
        for (int i = 0; i < RpgStat.values().length; i++) {
            int y = attrTop + i * attrRow;
            if (mx >= leftX && mx <= leftX + leftW - 34 && my >= y && my < y + attrRow) return i;
        }
        return -1;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Must run before super.render, which is where hover indices are refreshed.
        tooltip.clear();
        // In this Screen API the base render draws renderBackground first and widgets after, so
        // hoverStat is current for this frame.
        super.render(g, mx, my, pt);
        if (hoverStat >= 0) {
            RpgStat s = RpgStat.values()[hoverStat];
            tooltip.add(Component.translatable("stat.evbenia." + s.key)
                    .withStyle(st -> st.withColor(s.color)));
            tooltip.add(Component.translatable("stat.evbenia." + s.key + ".desc"));
        }
        // Drawn last so it sits above the widgets.
        if (!tooltip.isEmpty()) g.renderComponentTooltip(font, tooltip, mx, my);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        float time = UiKit.time();
        // Opening eases from 0 to 1 over 12 time units.
        float open = UiKit.smooth((time - openAt) / 12f);
        PlayerRpgData d = ClientRpgState.DATA;
        ClassType t = d.classType();
        int col = t != null ? t.color : 0x888888;

        // Hover is computed here because this is the first thing drawn each frame.
        hoverSkill = skillAt(mx, my);
        hoverStat = statAt(mx, my);
        DsGui.backdrop(g, width, height, open, col);
        UiKit.panel(g, px, py, pw, ph, col, open, time);

        // Without a class only the panel and message are drawn; refreshButtons hides the stat,
        // skill and friendly-fire buttons, but the footer buttons stay.
        if (t == null) {
            g.drawCenteredString(font, Component.translatable("gui.evbenia.no_class"),
                    px + pw / 2, py + ph / 2, 0xffbdb6a4);
            return;
        }

        // Focus ability for the live backdrop: hover, then pinned, then auto-cycle.
        int focus = hoverSkill >= 0 ? hoverSkill
                : pinnedSkill >= 0 ? pinnedSkill
                : (int) (time / 80f) % 4;

        // Ambient, class-themed live backdrop behind everything (subtle).
        SkillBackdrop.render(g, t, focus, px + 6, py + 6, pw - 12, ph - 12, time, 0.16f * open);

        // Sections draw after the ambient backdrop so they paint over it.
        drawHeader(g, t, d, time, open);
        // Focus comes from hover, then the pin, then the clock: at time 250 and with nothing
        // hovered or pinned, (int)(250 / 80) % 4 = 3, which is the ultimate.
        drawPreview(g, t, focus, time);
        drawAttributes(g, t, d, time, open);
        drawSkills(g, t, d, time, open);
    }

    // ---------------- header ----------------

    private void drawHeader(GuiGraphics g, ClassType t, PlayerRpgData d, float time, float open) {
        // Forces full alpha on the class tone.
        int ink = 0xff000000 | DsGui.tone(t.color);
        // The title drops 6 px into place as open goes from 0 to 1.
        UiKit.big(g, font, Component.translatable("class.evbenia." + t.key),
                px + 12, py + 9 - (1f - open) * 6, 1.6f, ink, false);
        g.drawString(font, Component.translatable("class.evbenia." + t.key + ".role"),
                px + 12, py + 27, 0xff8f8878, false);

        Component lv = Component.translatable("gui.evbenia.level", d.level);
        // The XP bar starts 20 px left of centre and runs to 12 px from the panel edge.
        int barX = px + pw / 2 - 20;
        int barW = px + pw - 12 - barX;
        int barY = py + 24;
        g.drawString(font, lv, barX, py + 10, 0xffd8bc74, true);
        // At max level the bar is full; otherwise, for example, 30 XP of 120 gives 0.25. The
        // max(1) avoids dividing by zero.
        float frac = d.level >= PlayerRpgData.MAX_LEVEL ? 1f : Math.min(1f, d.xp / (float) Math.max(1, d.xpForNext()));
        if (xpShown < 0) xpShown = 0f;
        // Closes 8% of the remaining gap per frame, so going from 0 toward 0.25 shows 0.02 first;
        // the speed depends on frame rate.
        xpShown += (frac - xpShown) * 0.08f;
        DsGui.bar(g, barX - 1, barY - 2, barW + 2, 14, xpShown, 0xd0a850);
        String xpText = d.level >= PlayerRpgData.MAX_LEVEL ? Component.translatable("gui.evbenia.max").getString()
                : d.xp + " / " + d.xpForNext() + " XP";
        g.drawCenteredString(font, xpText, barX + barW / 2, barY + 1, 0xffffffff);

        boolean ap = d.attrPoints > 0, sp = d.skillPoints > 0;
        // Alpha swings between 0.3 and 1.0 to draw the eye to unspent points.
        float pulse = 0.65f + 0.35f * (float) Math.sin(time * 0.18f);
        g.drawString(font, Component.translatable("gui.evbenia.attr_points", d.attrPoints),
                leftX, py + 39, ap ? UiKit.argb(pulse, 0xd8b45c) : 0xff77726a, false);
        g.drawString(font, Component.translatable("gui.evbenia.skill_points", d.skillPoints),
                rightX, py + 39, sp ? UiKit.argb(pulse, 0xd8b45c) : 0xff77726a, false);
    }

    // ---------------- class preview (left column) ----------------

    private void drawPreview(GuiGraphics g, ClassType t, int focus, float time) {
        int ps = previewSize;
        int x = leftX, y = bodyTop;

        // A stronger copy of the live backdrop inside the preview window.
        SkillBackdrop.render(g, t, focus, x, y, leftW, ps, time, 0.7f);
        // Darken toward the bottom.
        g.fillGradient(x, y, x + leftW, y + ps,
                UiKit.argb(0.15f, 0), UiKit.argb(0.55f, 0));

        // The class's weapon, large and glowing, over the backdrop.
        g.enableScissor(x, y, x + leftW, y + ps);
        // The scale breathes between 0.92 and 1.08.
        float pulse = 1f + 0.08f * (float) Math.sin(time * 0.12f);
        UiKit.glowOrb(g, x + leftW / 2f, y + ps / 2f, ps * 0.24f * pulse, t.color, 0.5f);
        ItemStack stack = new ItemStack(ModItems.weaponOf(t));
        float bob = (float) Math.sin(time * 0.08f) * 2.5f;
        // The item is drawn at 1.1 times the preview size and spun by time; the scissor above
        // clips what spills past the window.
        UiKit.item3d(g, stack, x + leftW / 2f, y + ps / 2f + bob, ps * 1.1f, time * 2.0f);
        g.disableScissor();

        // Frame, weapon level and banner, drawn above the item.
        g.pose().pushPose();
        // Pushed 500 toward the viewer so the frame, level strip and banner are not hidden by the
        // 3D item drawn before them.
        g.pose().translate(0, 0, 500);
        DsGui.iconFrame(g, x, y, leftW, ps);
        PlayerRpgData wd = ClientRpgState.DATA;
        // A negative weapon level hides the weapon strip entirely.
        if (wd.wLevel >= 0) {
            g.fill(x, y, x + leftW, y + 14, UiKit.argb(0.72f, 0));
            String wl = Component.translatable("gui.evbenia.weapon_lv", wd.wLevel,
                    WeaponProgress.MAX).getString();
            g.drawString(font, font.plainSubstrByWidth(wl, leftW - 6),
                    x + 4, y + 2, 0xffe8d8a8, true);
            // Built the same way as the XP fraction: full at WeaponProgress.MAX, otherwise clamped
            // to 1, with a divisor of at least 1.
            float wf = wd.wLevel >= WeaponProgress.MAX ? 1f
                    : Math.min(1f, wd.wXp / (float) Math.max(1, wd.wNeed));
            DsGui.bar(g, x + 3, y + 11, leftW - 6, 3, wf, DsGui.tone(t.color));
        }

        // Focused ability banner.
        Component sn = Component.translatable(
                "skill.evbenia." + t.key + "." + (focus + 1));
        // The banner is the text width plus 8, capped to the column, while the text is cut to
        // leftW - 6.
        int tw = font.width(sn) + 8;
        g.fill(x, y + ps - 12, x + Math.min(leftW, tw), y + ps, UiKit.argb(0.7f, 0));
        // The ultimate (focus 3) is drawn gold; other abilities use the class tone.
        g.drawString(font, font.plainSubstrByWidth(sn.getString(), leftW - 6),
                x + 4, y + ps - 10,
                0xff000000 | (focus == 3 ? 0xd8b45c : DsGui.tone(t.color)), true);
        g.pose().popPose();
    }

    // ---------------- attribute allocation (left column) ----------------

    private void drawAttributes(GuiGraphics g, ClassType t, PlayerRpgData d, float time, float open) {
        for (int i = 0; i < RpgStat.values().length; i++) {
            RpgStat s = RpgStat.values()[i];
            // Rows stagger in: row i starts 4 + 3i units after opening and finishes 10 later, so
            // row 2 runs from +10 to +20.
            float appear = UiKit.smooth((time - openAt - 4f - i * 3f) / 10f);
            int y = attrTop + i * attrRow;
            boolean hov = i == hoverStat;

            // Leaves the same 34 px as statAt for the +/- buttons.
            int w = leftW - 34;
            DsGui.row(g, leftX, y + 1, w, attrRow - 2, s.color, appear, hov);

            Component sn = Component.translatable("stat.evbenia." + s.key)
                    .withStyle(st -> st.withColor(DsGui.tone(s.color)));
            g.drawString(font, sn, leftX + 6, y + 3, 0xffffffff, true);
            String val = String.valueOf(d.stats[i]);
            // The value is right-aligned 4 px inside the row.
            g.drawString(font, val, leftX + w - 4 - font.width(val), y + 3, 0xffffffff, true);
            int bx = leftX + 6, bw = w - 10, by = y + attrRow - 5;
            // The bar appears only once the row is half faded in, and is scaled against the
            // 100-point cap.
            if (appear > 0.5f)
                DsGui.bar(g, bx, by, bw, 3, Math.min(1f, d.stats[i] / 100f),
                        DsGui.tone(s.color));
        }
    }

    // ---------------- abilities (right column) ----------------

    private void drawSkills(GuiGraphics g, ClassType t, PlayerRpgData d, float time, float open) {
        for (int i = 0; i < 4; i++) {
            SkillDef def = t.skills[i];
            int y = bodyTop + i * (skillRow + 3);
            int lvl = d.skillLevels[i];
            boolean locked = d.level < def.unlockLevel();
            boolean hov = i == hoverSkill;
            boolean pin = i == pinnedSkill;
            // Also the colour fed to the row, pips and name.
            int col = i == 3 ? 0xffd25a : t.color;   // ult row reads gold

            // Abilities start 8 + 4i units after opening and slide in from 16 px right.
            float appear = UiKit.smooth((time - openAt - 8f - i * 4f) / 10f);
            int x = rightX + (int) ((1f - appear) * 16);
            int w = rightW;
            int h = skillRow;

            DsGui.row(g, x, y, w, h, locked ? 0x555048 : col, appear, hov || pin);

            // The icon is the row height minus 10, capped at 32; a 48-px row gives a 32-px icon 8
            // px from the top.
            int ib = Math.min(h - 10, 32);
            int ix = x + 8, iy = y + (h - ib) / 2;
            // Each ability previews its own animation in an inset icon.
            SkillBackdrop.render(g, t, i, ix, iy, ib, ib, time, appear * (locked ? 0.35f : 1f));
            // The frame is added only after the row is 40% faded in.
            if (appear > 0.4f) DsGui.iconFrame(g, ix, iy, ib);

            int tx = ix + ib + 8;
            // Keeps 30 px free at the right for the 18-px "+" button.
            int textW = x + w - 30 - tx;

            g.drawString(font, ROMAN[i], tx, y + 4, 0xff6e695e, false);
            g.drawString(font, Component.translatable("skill.evbenia." + t.key + "." + (i + 1)),
                    tx + font.width(ROMAN[i]) + 5, y + 4,
                    0xff000000 | (locked ? UiKit.shade(DsGui.tone(col), 0.5f) : DsGui.tone(col)), true);

            // Level pips (or a numeric level when they'd no longer fit).
            int pipX = tx + font.width(ROMAN[i]) + 5
                    + font.width(Component.translatable("skill.evbenia." + t.key + "." + (i + 1))) + 8;
            int max = def.maxLevel();
            // Available width divided by the pip count, minus a 1-px gap, then clamped to 2 to 5.
            // For 60 px and 5 pips this gives 11, clamped to 5.
            int pipW = Math.min(5, Math.max(2, (x + w - 30 - pipX) / Math.max(1, max) - 1));
            // If the pips would cross x + w - 28, the level is shown as text instead; for example,
            // 20 pips at the minimum width need 60 px.
            if (pipX + max * (pipW + 1) <= x + w - 28) {
                for (int p = 0; p < max; p++) {
                    int c = p < lvl ? UiKit.argb(1f, UiKit.mix(DsGui.tone(col), 0xe8d8a8, 0.3f))
                            : 0xff1c1b19;
                    g.fill(pipX + p * (pipW + 1), y + 6, pipX + p * (pipW + 1) + pipW, y + 9, c);
                }
            } else {
                // "---" marks an unlearned skill.
                String lv = lvl > 0 ? (lvl + "/" + max) : "---";
                g.drawString(font, lv, x + w - 30 - font.width(lv), y + 4,
                        lvl > 0 ? 0xffe6dfcc : 0xff6e695e, false);
            }

            // Description (wrapped to what the row can hold).
            int dl = h >= 44 ? 2 : 1;
            // Two description lines only when the row is at least 44 px tall, at 9 px per line.
            UiKit.wrapped(g, font, Component.translatable(
                    "skill.evbenia." + t.key + "." + (i + 1) + ".desc"),
                    tx, y + 15, textW, dl, locked ? 0xff5e5a52 : 0xffb4ae9c, 9);

            // Cost / requirement line.
            Component info; int infoCol;
            // Locked means the player's level is below the unlock level, whatever SP they hold.
            if (locked) {
                info = Component.translatable("gui.evbenia.requires_level",
                        def.unlockLevel());
                infoCol = 0xffb4483c;
            } else {
                // Cooldown is divided by 20, ticks to seconds, and formatted with no decimals
                // under Locale.ROOT; 150 becomes 7.5 and prints as "8".
                info = Component.translatable("gui.evbenia.skill_cost", def.energy(),
                        String.format(Locale.ROOT, "%.0f", def.cooldown() / 20f), def.spCost());
                infoCol = 0xff7e786a;
            }
            // This line may run 22 px further than the description, into the space reserved for
            // the button.
            g.drawString(font, font.plainSubstrByWidth(info.getString(), textW + 22),
                    tx, y + h - 11, infoCol, false);

            // Drawn where the "+" used to be, since refreshButtons hides it at max level.
            if (lvl >= def.maxLevel())
                g.drawString(font, Component.translatable("gui.evbenia.max"),
                        x + w - 8 - font.width(Component.translatable("gui.evbenia.max")),
                        y + 6, 0xffd8bc74, true);
        }
    }
}
