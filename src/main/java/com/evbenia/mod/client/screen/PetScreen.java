/*
 * Client-side screen for the player's pet: a draggable, bobbing 3D model on the left, and on the
 * right either level, XP, three stat rows with spend buttons and the pet's ability, or an
 * unlock-progress panel while the pet is locked. init works out the layout fields and creates the
 * buttons. Every button except the mode and navigation ones only sends a PetActionPayload to the
 * server (0 from summon, 1 from +, 2 from -, 3 from reset, 4 from mount) and changes nothing
 * locally. refresh runs on init and every tick, reading the shared ClientRpgState.DATA to set
 * button visibility, enabled state and colour, so the screen follows server updates. All drawing
 * happens in renderBackground from that same data and the layout fields, so init must run first.
 */
package com.evbenia.mod.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.evbenia.mod.client.ClientRpgState;
import com.evbenia.mod.client.gui.DsGui;
import com.evbenia.mod.client.render.DragonAnim;
import com.evbenia.mod.client.render.PetRenderer;
import com.evbenia.mod.client.screen.ui.GlowButton;
import com.evbenia.mod.client.screen.ui.SkillBackdrop;
import com.evbenia.mod.client.screen.ui.UiKit;
import com.evbenia.mod.network.PetActionPayload;
import com.evbenia.mod.pet.DragonDefs;
import com.evbenia.mod.pet.PetDefs;
import com.evbenia.mod.pet.PetEntity;
import com.evbenia.mod.rpg.ClassType;
import com.evbenia.mod.rpg.PlayerRpgData;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Pet screen. Left: the spinnable, bobbing live model on the skill
 * backdrop. Right: level, three visible stats, a live XP bar and the
 * class-unique passive. Spend buttons (1 / 5 / 100; Shift raises the spend to at least 5).
 */
public class PetScreen extends Screen {
    /**
     * Spend sizes the mode button cycles through; spendMode indexes this array.
     */
    private static final int[] SPEND = {1, 5, 100};
    /**
     * Accent colours per stat row, index-aligned with STAT_KEY, petStats and the plus/minus arrays
     * (0 power, 1 speed, 2 support).
     */
    private static final int[] STAT_COL = {0xFF6A4A, 0x5AE0FF, 0x7CFF8A};
    /**
     * Suffixes for the per-stat translation keys, such as the stat name and its effect line.
     */
    private static final String[] STAT_KEY = {"power", "speed", "support"};

    /**
     * Panel rectangle in screen pixels, set in init and read by every draw method.
     */
    private int px;
    private int py;
    private int pw;
    private int ph;

    /**
     * Body band between the header and the bottom button row. The left column (lx, lw) holds the
     * preview and the right column (rx, rw) holds the ability and stats, all derived in init.
     */
    private int bodyTop;
    private int bodyBottom;
    private int lx;
    private int lw;
    private int rx;
    private int rw;
    private int previewH;
    private int rowH;
    private int statTop;

    /**
     * UiKit.time() when init last ran; the open and row-appear animations measure from it, so a
     * re-init on resize replays them.
     */
    private float openAt;
    /**
     * Degrees added to the model's spin by mouse drags; it accumulates and is never reset.
     */
    private float dragAngle = 0;
    /**
     * Eased XP-bar fill. -1 means not drawn yet, and drawHeader then starts it from 0 so the bar
     * grows in.
     */
    private float xpShown = -1;

    /**
     * Index into SPEND, kept within 0..2 by the modulo in the mode button.
     */
    private int spendMode = 0;

    /**
     * One plus and one minus button per stat, created in init and restyled by refresh each tick.
     */
    private final GlowButton[] plus = new GlowButton[3];
    private final GlowButton[] minus = new GlowButton[3];
    private GlowButton summonBtn;
    private GlowButton modeBtn;
    private GlowButton resetBtn;
    private GlowButton mountBtn;

    public PetScreen() {
        super(Component.translatable("gui.evbenia.pet_title"));
    }

    /** Shift click can only make the spend larger, never smaller. */
    private int amount() {
        // Example: mode 0 (1) with Shift gives 5, mode 1 stays 5, mode 2 stays 100.
        int a = SPEND[spendMode];
        if (hasShiftDown() && a < 5) a = 5;
        return a;
    }

    /**
     * The third mode uses its own "max" label key but still passes the number.
     */
    private Component modeLabel() {
        return spendMode == 2
            ? Component.translatable("gui.evbenia.spend_max", SPEND[spendMode])
            : Component.translatable("gui.evbenia.spend_n", SPEND[spendMode]);
    }

    @Override
    protected void init() {
        openAt = UiKit.time();
        // Panel is capped at 440x270 with at least 6px margin per side; a 400-wide window gives pw
        // 388 and px 6.
        pw = Math.min(width - 12, 440);
        ph = Math.min(height - 12, 270);
        px = (width - pw) / 2;
        py = (height - ph) / 2;

        bodyTop = py + 50;
        bodyBottom = py + ph - 30;
        lx = px + 10;
        // Left column is 38% of the panel, at most 160; pw 440 gives 167 and is capped to 160, pw
        // 300 gives 114.
        lw = Math.min(160, (int) (pw * 0.38f));
        rx = lx + lw + 10;
        rw = px + pw - 10 - rx;
        // Leaves 22px under the preview for the level meter drawPreview places at y+h+6.
        previewH = (bodyBottom - bodyTop) - 22;
        statTop = bodyTop + 66;
        // Splits the space below statTop, minus 34px for the hint and mount button, into three
        // rows clamped to 24..34. With ph 270, statTop is py+116 and bodyBottom py+240, so
        // (124-34)/3 = 30.
        rowH = Math.max(24, Math.min(34, (bodyBottom - statTop - 34) / 3));

        ClassType t = ClientRpgState.DATA.classType();
        // Grey fallback when no class is chosen.
        int col = t != null ? t.color : 0x888888;

        // Per-stat spend buttons.
        for (int i = 0; i < 3; i++) {
            // A per-iteration copy, since the lambda cannot capture the changing loop variable.
            final int idx = i;
            // Centres the 14px button vertically in its stat row.
            int y = statTop + i * rowH + (rowH - 14) / 2;
            // amount() is evaluated at click time, so Shift is read when the button is pressed.
            plus[i] = addRenderableWidget(new GlowButton(
                rx + rw - 16, y, 14, 14, Component.literal("+"),
                b -> PacketDistributor.sendToServer(
                    new PetActionPayload(1, idx, amount())),
                col));
            minus[i] = addRenderableWidget(new GlowButton(
                rx + rw - 32, y, 14, 14, Component.literal("-"),
                b -> PacketDistributor.sendToServer(
                    new PetActionPayload(2, idx, amount())),
                0xFF6070));
        }

        // The same payload is sent whether the label reads summon or dismiss; refresh swaps the
        // label from petActive.
        summonBtn = addRenderableWidget(new GlowButton(
            px + 10, py + ph - 24, 110, 18, Component.empty(),
            b -> PacketDistributor.sendToServer(
                new PetActionPayload(0, 0, 1)), col));
        // Purely local: cycles spendMode 0, 1, 2, 0 and relabels itself.
        modeBtn = addRenderableWidget(new GlowButton(
            px + 126, py + ph - 24, 50, 18, modeLabel(),
            b -> { spendMode = (spendMode + 1) % SPEND.length; b.setMessage(modeLabel()); }, col));
        resetBtn = addRenderableWidget(new GlowButton(
            px + 182, py + ph - 24, 90, 18,
            Component.translatable("gui.evbenia.pet_reset"),
            b -> PacketDistributor.sendToServer(
                new PetActionPayload(3, 0, 1)), 0xFF6070));
        mountBtn = addRenderableWidget(new GlowButton(
            rx, bodyBottom - 18, rw, 16,
            Component.translatable("gui.evbenia.pet_mount"),
            b -> {
                PacketDistributor.sendToServer(
                    new PetActionPayload(4, 0, 1));
                // Closes the screen right after the mount request.
                onClose();
            },
            col));

        addRenderableWidget(new GlowButton(px + pw - 180, py + ph - 24, 80, 18,
            Component.translatable("gui.evbenia.pet_back"),
            b -> minecraft.setScreen(new CharacterScreen()), 0xA0A0C0));
        addRenderableWidget(new GlowButton(px + pw - 90, py + ph - 24, 80, 18,
            Component.translatable("gui.evbenia.close"), b -> onClose(), 0x9090A8));

        // Runs once now so the first frame already has correct visibility, rather than waiting for
        // the first tick.
        refresh();
    }

    private void refresh() {
        var d = ClientRpgState.DATA;
        ClassType t = d.classType();
        // Stat, summon, mode, reset and mount buttons are shown only when the player has a class
        // and the pet is unlocked.
        boolean on = d.hasClass() && d.petUnlocked;

        for (int i = 0; i < 3; i++) {
            // + needs unspent points and the stat below the cap; - needs at least one point in
            // that stat.
            plus[i].active = on && d.petPoints > 0 && d.petStats[i] < PlayerRpgData.PET_STAT_CAP;
            plus[i].pulse = plus[i].active; // unspent points make the + buttons glow
            minus[i].active = on && d.petStats[i] > 0;
            plus[i].visible = on;
            minus[i].visible = on;
            // Colours follow the current class, since the class can change while the screen is
            // open.
            if (t != null) plus[i].color = t.color;
        }
        summonBtn.visible = on;
        summonBtn.setMessage(Component.translatable(
            d.petActive ? "gui.evbenia.pet_dismiss" : "gui.evbenia.pet_summon"));
        if (t != null) summonBtn.color = t.color;
        modeBtn.visible = on;
        resetBtn.visible = on;
        // Mounting is the capstone reward: only at petlv 25, and only if summoned.
        boolean max = d.petLevel >= 25;
        mountBtn.visible = on;
        mountBtn.active = on && max && d.petActive;
        mountBtn.pulse = mountBtn.active;
        // The tooltip is set even while disabled, so below level 25 it explains the lock and
        // passes 25 into the message.
        mountBtn.setTooltip(Tooltip.create(max
            ? Component.translatable("gui.evbenia.pet_mount_tip")
            : Component.translatable("gui.evbenia.pet_mount_locked", 25)));
        if (t != null) mountBtn.color = t.color;
        // Reset is enabled only when at least one point is spent across the three stats.
        resetBtn.active = on && (d.petStats[0] + d.petStats[1] + d.petStats[2]) > 0;
    }

    @Override
    public void tick() { refresh(); }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // Only drags inside the preview box spin the model, at 1.2 degrees per pixel; returning
        // true consumes the drag.
        if (mx >= lx && mx <= lx + lw && my >= bodyTop && my <= bodyTop + previewH) {
            dragAngle += (float) dx * 1.2f;
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        float time = UiKit.time();
        // Opening fraction, eased over 12 time units after openAt.
        float open = UiKit.smooth((time - openAt) / 12f);

        var d = ClientRpgState.DATA;
        ClassType t = d.classType();
        int col = t != null ? t.color : 0x888888;
        DsGui.backdrop(g, width, height, open, col);
        UiKit.panel(g, px, py, pw, ph, col, open, time);
        // Without a class only a message is drawn and every class-dependent part is skipped.
        if (t == null) {
            g.drawCenteredString(font, Component.translatable("gui.evbenia.no_class"),
                px + pw / 2, py + ph / 2, 0xFFBDB6A4);
            return;
        }
        // Faint full-panel backdrop whose strength rises with the opening fraction.
        SkillBackdrop.render(g, t, 3, px + 6, py + 6, pw - 12, ph - 12, time, 0.12f * open);

        boolean unlocked = d.petUnlocked;
        drawHeader(g, t, d, time, open, unlocked);
        drawPreview(g, t, d, time, unlocked);
        if (unlocked) {
            drawAbility(g, t, time);
            drawStats(g, t, d, time, open);
        } else {
            drawLocked(g, t, d, time);
        }
    }

    private void drawHeader(GuiGraphics g, ClassType t, PlayerRpgData d, float time,
                            float open, boolean unlocked) {
        // Pet definitions are indexed by class ordinal.
        String key = PetDefs.PETS[t.ordinal()].key();
        UiKit.big(g, font, Component.translatable("pet.evbenia." + key),
            px + 12, py + 9 - (1f - open) * 6f, 1.6f, 0xFF000000 | DsGui.tone(t.color2), false);
        g.drawString(font, Component.translatable("pet.evbenia." + key + ".kind",
            Component.translatable("class.evbenia." + t.key)),
            px + 12, py + 27, 0xFF8F8878, false);
        if (!unlocked) return;

        int barX = px + pw / 2 - 20;
        int barW = px + pw - 12 - barX;
        int barY = py + 24;
        g.drawString(font, Component.translatable("gui.evbenia.level", d.petLevel),
            barX, py + 10, 0xFFD8BC74, true);
        // Full at max level; otherwise XP over the XP needed, with the divisor kept at least 1 and
        // the result clamped to 1.
        float frac = d.petLevel >= PlayerRpgData.MAX_PET_LEVEL
            ? 1f : Math.min(1f, (float) d.petXp / Math.max(1, d.petXpForNext()));
        if (xpShown < 0) xpShown = 0;
        // Closes 8% of the gap to the real fill per frame; from 0 toward 0.5 the first frame shows
        // 0.04.
        xpShown += (frac - xpShown) * 0.08f;
        DsGui.bar(g, barX - 1, barY - 2, barW + 2, 14, xpShown, DsGui.tone(t.color2));
        String xp = d.petLevel >= PlayerRpgData.MAX_PET_LEVEL
            ? Component.translatable("gui.evbenia.max").getString()
            : d.petXp + " / " + d.petXpForNext() + " XP";
        g.drawCenteredString(font, xp, barX + barW / 2, barY + 1, 0xFFFFFFFF);

        // Unspent points pulse.
        boolean pts = d.petPoints > 0;
        // Alpha swings between 0.3 and 1.0 with time.
        float pulse = 0.65f + 0.35f * (float) Math.sin(time * 0.18f);
        g.drawString(font,
            Component.translatable("gui.evbenia.pet_points", d.petPoints),
            rx, py + 39, pts ? UiKit.argb(pulse, 0xD8B45C) : 0xFF77726A, false);
    }

    /**
     * Animation state kept across frames and handed to the dragon renderer each draw.
     */
    private final DragonAnim.State dragonState = new DragonAnim.State();
    private final DragonAnim.In dragonIn = new DragonAnim.In();

    private void drawPreview(GuiGraphics g, ClassType t, PlayerRpgData d, float time,
                             boolean unlocked) {
        int x = lx, y = bodyTop, w = lw, h = previewH;
        SkillBackdrop.render(g, t, 1, x, y, w, h, time, 0.6f);
        // Darkens toward the bottom of the preview.
        g.fillGradient(x, y, x + w, y + h, UiKit.argb(0.1f, 0), UiKit.argb(0.6f, 0));

        // Clips orbs, model and lock veil to the preview box.
        g.enableScissor(x, y, x + w, y + h);
        float pulse = 1f + 0.08f * (float) Math.sin(time * 0.12f);
        UiKit.glowOrb(g, x + w / 2f, y + h * 0.55f, h * 0.3f * pulse, t.color, 0.35f);
        UiKit.glowOrb(g, x + w / 2f, y + h * 0.9f, w * 0.3f, t.color2, 0.25f);

        // Pet model: drag to spin, bobbing.
        PoseStack ps = g.pose();
        ps.pushPose();
        // Well past the preview panel's z band so nothing clips the model.
        ps.translate(x + w / 2f, y + h * 0.8f, 300);
        // Dragon form at pet level 25, if the class has a dragon.
        boolean dragonForm = unlocked && d.petLevel >= 25
            && DragonDefs.has(t.ordinal());
        if (dragonForm) {
            // Takes the smaller of a height fit and a width fit; with h 168 and w 160 the fits are
            // 22.2 and 12.8, so 12.8 is used.
            float sd = Math.min(h * 0.74f / 5.6f, w * 0.92f / 11.5f);
            ps.translate(0, -h * 0.30f, 0);
            // Negative Y flips model space, where up is positive, into screen space, where down is
            // positive.
            ps.scale(sd, -sd, sd);
            ps.mulPose(Axis.XP.rotationDegrees(8));
            // Automatic spin plus the dragged angle plus a fixed starting angle.
            ps.mulPose(Axis.YP.rotationDegrees(time * 1.2f + dragAngle + 215));
            ps.translate(0, -2.6f + (float) Math.sin(time * 0.07f) * 0.12f, 0);
            PetRenderer.drawDragon(ps, g.bufferSource(),
                LightTexture.FULL_BRIGHT, t.ordinal(), time, dragonState, dragonIn);
        } else {
            float s = h * 0.42f;
            ps.scale(s, -s, s);
            ps.mulPose(Axis.XP.rotationDegrees(10));
            ps.mulPose(Axis.YP.rotationDegrees(time * 2.0f + dragAngle + 25));
            ps.translate(0f, 0.05f + (float) Math.sin(time * 0.07f) * 0.04f, 0);
            PetRenderer.drawPet(ps, g.bufferSource(), LightTexture.FULL_BRIGHT,
                t.ordinal(), unlocked ? d.petLevel : 1, time, 1f, true);
        }
        // Draws the buffered model now, while the pose and scissor still apply.
        g.flush();
        ps.popPose();
        // Locked pets are veiled at 80% opacity, still inside the scissor.
        if (!unlocked) g.fill(x, y, x + w, y + h, UiKit.argb(0.8f, 0x03030A));
        g.disableScissor();

        // Frame and state line, drawn over the model.
        g.pose().pushPose();
        g.pose().translate(0, 0, 500); // above the model's pushed z
        DsGui.iconFrame(g, x, y, w, h);
        Component state = unlocked
            ? Component.translatable(d.petActive
                ? "gui.evbenia.pet_active" : "gui.evbenia.pet_resting")
            : Component.translatable("gui.evbenia.pet_locked");
        if (dragonForm) {
            g.fill(x, y, x + w, y + 12, UiKit.argb(0.55f, 0));
            g.drawCenteredString(font, Component.translatable("gui.evbenia.pet_dragon_form"),
                x + w / 2, y + 2, 0xFF000000 | DsGui.tone(t.color2));
        }
        g.fill(x, y + h - 12, x + w, y + h, UiKit.argb(0.7f, 0));
        g.drawCenteredString(font, state, x + w / 2, y + h - 10,
            unlocked && d.petActive ? 0xFF9CB88C : 0xFFB4786C);
        g.pose().popPose();
        // Level meter under the model.
        if (unlocked) {
            int by = y + h + 6;
            // Fill is the pet level over the maximum pet level.
            DsGui.bar(g, x, by - 1, w, 11,
                d.petLevel / (float) PlayerRpgData.MAX_PET_LEVEL, DsGui.tone(t.color2));
            g.drawCenteredString(font, d.petLevel + " / " + PlayerRpgData.MAX_PET_LEVEL,
                x + w / 2, by + 1, 0xFFE6DFCC);
        }
    }

    private void drawAbility(GuiGraphics g, ClassType t, float time) {
        String key = PetDefs.PETS[t.ordinal()].key();
        int x = rx, y = bodyTop, w = rw, h = 60;
        DsGui.row(g, x, y, w, h, t.color, 1f, false);
        int ib = 44;
        // The 44px icon is centred vertically in the 60px ability row.
        SkillBackdrop.render(g, t, 2, x + 8, y + (h - ib) / 2, ib, ib, time, 1f);
        int ix = x + 8, iy = y + (h - ib) / 2;
        DsGui.iconFrame(g, ix, iy, ib);
        int tx = ix + ib + 8;
        g.drawString(font, Component.translatable("gui.evbenia.pet_ability"),
            tx, y + 5, 0xFF6E695E, false);
        g.drawString(font, Component.translatable("pet.evbenia." + key + ".ability"),
            tx + font.width(Component.translatable("gui.evbenia.pet_ability")) + 5,
            y + 5, 0xFF000000 | DsGui.tone(t.color2), true);
        UiKit.wrapped(g, font,
            Component.translatable("pet.evbenia." + key + ".ability.desc"),
            tx, y + 18, x + w - tx - 6, 4, 0xFFB4AE9C, 9);
    }

    private void drawStats(GuiGraphics g, ClassType t, PlayerRpgData d, float time, float open) {
        for (int i = 0; i < 3; i++) {
            int y = statTop + i * rowH;
            // Leaves 38px on the right for the - and + buttons at rw-32 and rw-16.
            int w = rw - 38;
            // Staggered entry: row i starts 6+3i time units after opening and takes 10 to appear.
            float appear = UiKit.smooth((time - openAt - 6f - i * 3f) / 10f);
            DsGui.row(g, rx, y + 1, w, rowH - 2, STAT_COL[i], appear, false);
            int sc = DsGui.tone(STAT_COL[i]);

            g.drawString(font, Component.translatable("pet.evbenia.stat." + STAT_KEY[i])
                    .withStyle(s -> s.withColor(sc)),
                rx + 6, y + 3, 0xFFFFFFFF, true);
            String val = d.petStats[i] + "/" + PlayerRpgData.PET_STAT_CAP;
            g.drawString(font, val, rx + w - 4 - font.width(val), y + 3,
                0xFFFFFFFF, true);
            String eff = effect(i, d);
            // The effect line is cut to fit the row.
            g.drawString(font, font.plainSubstrByWidth(eff, w - 12),
                rx + 6, y + 13, 0xFF8F8878, false);
            // Stat fill bar.
            int bx = rx + 6, bw = w - 10, by = y + rowH - 5;
            // The bar appears only once the row is more than half in.
            if (appear > 0.5f)
                DsGui.bar(g, bx, by, bw, 3, Math.min(1f, d.petStats[i] / (float) PlayerRpgData.PET_STAT_CAP), sc);
        }
        // The hint sits just below the third row.
        int y = statTop + 3 * rowH + 4;
        g.drawString(font, Component.translatable("gui.evbenia.pet_hint"),
            rx, y, 0xFF6E695E, false);
    }

    /** "what you have now" line per stat. */
    private static String effect(int i, PlayerRpgData d) {
        return switch (i) {
            case 0 -> Component.translatable("pet.evbenia.stat.power.fx",
                String.format(Locale.ROOT, "%.1f", PetEntity.attackDamage(d))).getString();
            case 1 -> Component.translatable("pet.evbenia.stat.speed.fx",
                String.format(Locale.ROOT, "%.1f", PetEntity.attackInterval(d) / 20f),
                String.format(Locale.ROOT, "%.1f", PetEntity.abilityCooldown(d) / 20f)).getString();
            default -> Component.translatable("pet.evbenia.stat.support.fx",
                String.format(Locale.ROOT, "%.1f", PetEntity.supportPower(d))).getString();
        };
    }

    /** Locked state: tease the pet instead of hiding the screen. */
    private void drawLocked(GuiGraphics g, ClassType t, PlayerRpgData d, float time) {
        // Right-column panel shown instead of the ability and stats while the pet is locked.
        int x = rx, y = bodyTop + 10, w = rw;
        DsGui.row(g, x, y, w, 110, t.color, 1f, false);
        UiKit.big(g, font, Component.translatable("gui.evbenia.pet_locked"),
            x + 12, y + 8, 1.4f, 0xFFB4786C, false);
        UiKit.wrapped(g, font, Component.translatable("gui.evbenia.pet_locked_desc",
            50), x + 12, y + 28, w - 24, 4, 0xFFB4AE9C, 10);
        // Progress toward the unlock level.
        float frac = Math.min(1f, d.level / 50.0f);
        int bx = x + 12, bw = w - 24, by = y + 78;
        DsGui.bar(g, bx - 2, by - 2, bw + 4, 14, frac, DsGui.tone(t.color2));
        g.drawCenteredString(font, d.level + " / 50",
            bx + bw / 2, by + 1, 0xFFE6DFCC);

        // Shows the locked pet's ability name as a preview.
        g.drawString(font, Component.translatable("pet.evbenia."
                + PetDefs.PETS[t.ordinal()].key() + ".ability")
            .withColor(DsGui.tone(t.color2)), x + 12, y + 96, 0xFFFFFFFF, true);
    }
}
