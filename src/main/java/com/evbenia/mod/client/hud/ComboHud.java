package com.evbenia.mod.client.hud;

import com.evbenia.mod.client.Cinematics;
import com.evbenia.mod.combo.ComboManager;
import com.evbenia.mod.network.ComboPayload;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

/** Combo counter at the right edge, with a draining timer bar and a bonus XP
 *  flash; hidden while a cinematic is playing. */
public final class ComboHud {
    private ComboHud() {}

    public static void receive(ComboPayload p) {
        Minecraft mc = Minecraft.getInstance();
        long now = mc.level != null ? mc.level.getGameTime() : 0L;
        // A count of zero or less clears the combo. The stored bonus is left as it is.
        if (p.count() <= 0) { count = 0; return; }
        // Only a rising count restarts the pop, so a resend of the same count does not punch
        // again.
        if (p.count() > count) popAt = now;   // a fresh count punches in
        count = p.count();
        lastHit = now;
        if (p.bonusXp() > 0) { bonusXp = p.bonusXp(); bonusAt = now; }
    }

    /** Clear the combo state. */
    public static void reset() {
        count = 0;
        shownCount = 0;
        lastHit = Long.MIN_VALUE / 2;
        bonusAt = Long.MIN_VALUE / 2;
    }

    // ───────────────────────── state ─────────────────────────
    private static int count;
    /**
     * Half of MIN_VALUE reads as "long ago". now minus it stays huge without overflowing, which
     * Long.MIN_VALUE itself would.
     */
    private static long lastHit = Long.MIN_VALUE / 2;
    private static long popAt = Long.MIN_VALUE / 2;
    private static int bonusXp;
    private static long bonusAt = Long.MIN_VALUE / 2;

    private static int shownCount;

    // ───────────────────────── render ─────────────────────────
    /** One color per tier so escalation is felt, not just counted. */
    private static int colorFor(int c) {
        if (c >= 20) return 0xFFB84DFF;   // purple
        if (c >= 12) return 0xFFFF3A3A;   // red
        if (c >= 6)  return 0xFFFF8A1E;   // orange
        if (c >= 4)  return 0xFFFFD43B;   // gold
        return 0xFFFFF2C2;                // pale cream
    }

    public static void render(GuiGraphics g, DeltaTracker dt) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || mc.player == null || mc.level == null) return;
        if (Cinematics.active()) return;     // cinematic owns the screen
        // A single hit is not a combo and draws nothing.
        if (count < 2) return;

        float pt = dt.getGameTimeDeltaPartialTick(true);
        double since = mc.level.getGameTime() - lastHit + pt;
        // Expiry is also detected here, so the counter clears locally even if no clearing payload
        // arrives.
        if (since >= ComboManager.TIMEOUT) { count = 0; return; }
        float left = (float) (ComboManager.TIMEOUT - since);
        float frac = left / ComboManager.TIMEOUT; // 1 → 0
        // The whole display fades out over the last 12 ticks before the timeout.
        float fade = Math.min(1f, left / 12f);
        int a = Math.max(8, (int) (fade * 255)) << 24;

        Font font = mc.font;
        int w = g.guiWidth(), h = g.guiHeight();

        // ── pop: scale punches big then settles, decaying over ~0.4s ─────
        double sincePop = mc.level.getGameTime() - popAt + pt;
        // Pop falls linearly from 1 to 0 over 9 ticks.
        float pop = sincePop < 9 ? (float) (1.0 - sincePop / 9.0) : 0f;
        // Size grows 0.04 per hit, capped at 25 hits. For example, count 10 right after a pop
        // gives 3.2 + 1.6 + 0.4 = 5.2.
        float scale = 3.2f + 1.6f * pop + Math.min(count, 25) * 0.04f;

        int base = colorFor(count);
        int col = a | (base & 0xFFFFFF);
        int edge = a | 0x120000;            // deep blood-black rim

        Component num = Component.literal("x" + count)
            .withStyle(Style.EMPTY.withBold(true));
        int tw = font.width(num);

        // horizontal shake on pop only — never constant, so it reads as an impact
        float shake = pop > 0.4f ? (float) Math.sin(sincePop * 3.1) * 2.5f * pop : 0f;

        // ── right-edge, above the screen center ────
        int rx = w - 16, y = h / 2 - 34;

        // label above the number, right-aligned, parchment colored
        Component label = Component.translatable("hud.evbenia.combo")
            .withStyle(Style.EMPTY.withBold(true));
        float ls = 1.4f;
        g.pose().pushPose();
        g.pose().translate(rx, y - 14, 0);
        g.pose().scale(ls, ls, 1f);
        g.drawString(font, label, -font.width(label), 0, a | 0xE8DCC0, true);  // parchment
        g.pose().popPose();

        // the count, right-aligned and offset by the pop shake
        g.pose().pushPose();
        g.pose().translate(rx + shake, y, 0);
        g.pose().scale(scale, scale, 1f);
        // The pose is anchored at rx, so drawing at -tw right-aligns the scaled text on rx.
        int x0 = -tw;
        // 4-way blood-black rim so bright backgrounds can't wash it out
        g.drawString(font, num, x0 - 1, 0, edge, false);
        g.drawString(font, num, x0 + 1, 0, edge, false);
        g.drawString(font, num, x0, -1, edge, false);
        g.drawString(font, num, x0, 1, edge, false);
        g.drawString(font, num, x0, 0, col, false);
        g.pose().popPose();

        // ── timing bar draining toward the right edge, under the number ────
        int bw = Math.max(40, (int) (tw * scale));
        // 9 is the font line height. The bar sits 4px below the scaled number.
        int by = y + (int) (9 * scale) + 4;
        g.fill(rx - bw, by, rx, by + 3, a | 0x200C0C);
        // The left end moves right as frac drops, so the bar drains toward rx.
        g.fill(rx - (int) (bw * frac), by, rx, by + 3, col);

        // ── XP flash under the bar ───────────────────────────────────────
        double sinceXp = mc.level.getGameTime() - bonusAt + pt;
        if (bonusXp > 0 && sinceXp < 40) {
            float xa = Math.min(1f, (float) (40 - sinceXp) / 12f);
            int xc = (Math.max(8, (int) (xa * 255)) << 24) | 0x9CF26B;
            Component xp = Component.translatable("hud.evbenia.combo_xp", bonusXp);
            // The text rises 0.15px per tick, about 6px over its 40 ticks.
            g.drawString(font, xp, rx - font.width(xp), by + 7 - (int) (sinceXp * 0.15), xc, true);
        }
    }
}
