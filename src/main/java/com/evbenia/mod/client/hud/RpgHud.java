package com.evbenia.mod.client.hud;

import com.evbenia.mod.client.Cinematics;
import com.evbenia.mod.client.ClientRpgState;
import com.evbenia.mod.client.Keys;
import com.evbenia.mod.client.gui.DsGui;
import com.evbenia.mod.client.screen.ui.UiKit;
import com.evbenia.mod.rpg.ClassType;
import com.evbenia.mod.rpg.PlayerRpgData;
import com.evbenia.mod.rpg.SkillDef;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Always-on HUD panel: class, level/XP, energy, keybound skill slots with cooldowns. */
public final class RpgHud {
    private static final String[] LABELS = {"I", "II", "III", "ULT"};
    private RpgHud() {}

    /** Linear per-channel brightness scale by {@code k}, returned opaque. */
    private static int shade(int rgb, float k) {
        int r = (int) (((rgb >> 16) & 0xFF) * k), g = (int) (((rgb >> 8) & 0xFF) * k), b = (int) ((rgb & 0xFF) * k);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    public static void render(GuiGraphics g, DeltaTracker dt) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || mc.player == null) return;
        if (Cinematics.active()) return;   // cinematic owns the screen — no skill clutter
        PlayerRpgData d = ClientRpgState.DATA;
        ClassType t = d.classType();
        if (t == null) return;
        Font font = mc.font;
        int w = g.guiWidth(), h = g.guiHeight();

        // Before the starter is forged, show only the class name and a locked notice.
        if (!d.starterForged) {
            Component lock = Component.translatable("hud.evbenia.locked");
            // Size the width to the WIDER line so the second doesn't spill off the edge.
            Component cname = Component.translatable("class.evbenia." + t.key).withStyle(s -> s.withColor(DsGui.tone(t.color)));
            // Both lines are right-aligned as a block 12px from the screen edge.
            int lx = w - 12 - Math.max(font.width(lock), font.width(cname));
            g.drawString(font, cname, lx, h - 52, 0xFFFFFF, true);
            g.drawString(font, lock, lx, h - 40, 0xFF9A9482, true); // grey
            return;
        }

        // Four 30px slots with 5px gaps give a 135px panel.
        int s = 30, gap = 5, panelW = 4 * s + 3 * gap;
        int x0 = w - panelW - 12, y0 = h - s - 30;

        // class name + level + energy bar
        Component name = Component.translatable("class.evbenia." + t.key).withStyle(st -> st.withColor(DsGui.tone(t.color)));
        g.drawString(font, name, x0, y0 - 46, 0xFFFFFF, true);
        String lv = "Nv." + d.level;
        g.drawString(font, lv, x0 + panelW - font.width(lv), y0 - 46, 0xD8BC74, true); // muted gold
        // XP bar (below the name; energy below it)
        int xpY = y0 - 34;
        // At max level the bar shows full. max(1, ...) guards a zero XP requirement.
        float xpFrac = d.level >= PlayerRpgData.MAX_LEVEL ? 1f : Math.min(1f, (float) d.xp / Math.max(1, d.xpForNext()));
        DsGui.bar(g, x0, xpY, panelW, 4, xpFrac, 0xD0A850);

        // ── Energy bar with current / max energy centered on it ──
        int ey = y0 - 22, eh = 11;
        // max(1, ...) guards a zero max energy. Energy above max still shows a full bar.
        float en = Math.min(1f, d.energy / Math.max(1f, d.maxEnergy()));
        // The box is grown 2px per side, making it 15px tall. That is enough for the framed sprite
        // with an 11px inner fill, while the 4px XP bar uses the flat style.
        DsGui.bar(g, x0 - 2, ey - 2, panelW + 4, eh + 4, en, UiKit.mix(DsGui.tone(t.color), 0xFFFFFF, 0.12f));
        // The cast truncates current energy, so 12.9 shows as 12.
        String et = (int) d.energy + " / " + d.maxEnergy();
        g.drawCenteredString(font, et, x0 + panelW / 2, ey + 2, 0xFFE6DFCC);

        for (int i = 0; i < 4; i++) {
            SkillDef def = t.skills[i];
            int sx = x0 + i * (s + gap), sy = y0;
            boolean learned = d.skillLevels[i] > 0;

            // socket (recessed sprite) + per-class tinted well
            DsGui.slot(g, sx - 1, sy - 1, s + 2, s + 2, learned);
            if (learned) g.fillGradient(sx + 3, sy + 3, sx + s - 3, sy + s - 3,
                    shade(DsGui.tone(t.color), 0.42f), shade(DsGui.tone(t.color), 0.10f));

            // skill label
            int cd = d.cooldowns[i];
            boolean cooling = learned && cd > 0;
            // This is tested only when not cooling, so the cooldown overlay always wins over the
            // low-energy tint.
            boolean broke = learned && !cooling && d.energy < def.energy(); // not enough energy

            if (!cooling) {
                g.drawCenteredString(font, LABELS[i], sx + s / 2, sy + s / 2 - 4,
                    learned ? 0xE6DFCC : 0x5E5A52);   // pale / dim grey
            }

            // cooldown: a dark overlay shrinks linearly to 0 as the cd ticks out,
            // with the remaining seconds in the middle.
            if (cooling) {
                // max(1, ...) guards a zero cooldown max. cd above the max is held at a full
                // overlay.
                float frac = Math.min(1f, (float) cd / Math.max(1, d.cooldownMax[i]));
                // The overlay hangs from the top edge, so the slot clears from the bottom upward.
                int hh = (int) ((s - 2) * frac);
                g.fill(sx + 1, sy + 1, sx + s - 1, sy + 1 + hh, 0xB0000000);
                // cd is in ticks at 20 per second. For example, 30 ticks shows "1.5".
                String secs = String.format(Locale.ROOT, "%.1f", cd / 20f);
                g.pose().pushPose();          // shrink the skill label a touch
                g.pose().translate(sx + s / 2f, sy + 3, 0);
                g.pose().scale(0.6f, 0.6f, 1f);
                g.drawCenteredString(font, LABELS[i], 0, 0, 0xA09A8A);   // faded grey at top
                g.pose().popPose();                       // bigger countdown in the middle
                g.drawCenteredString(font, secs, sx + s / 2, sy + s / 2 - 1, 0xE6DFCC);
            } else if (broke) {
                g.fill(sx + 1, sy + 1, sx + s - 1, sy + s - 1, 0x80300040);
            }
            // level-lock: show what unlock level to reach
            if (!learned) {
                // "+" marks a skill whose unlock level is reached but which is not yet learned.
                String lock = d.level < def.unlockLevel() ? "Nv" + def.unlockLevel() : "+";
                g.drawCenteredString(font, lock, sx + s / 2, sy + s - 11,
                    d.level < def.unlockLevel() ? 0xB4483C : 0x9CB88C);  // dusty red / pale green
            }
            // keybind hint
            g.drawCenteredString(font, Keys.SKILLS[i].getTranslatedKeyMessage(), sx + s / 2, sy + s + 3, 0xBDB6A4);
        }

        // unspent-point nudge (slow pulse so it doesn't distract)
        if (d.attrPoints > 0 || d.skillPoints > 0) {
            // Pulse swings between 0.3 and 1.0 with a period of about 31 ticks, so alpha ranges
            // from 132 to 255.
            float pulse = 0.65f + 0.35f * (float) Math.sin((mc.player.tickCount + dt.getGameTimeDeltaPartialTick(true)) * 0.2f);
            int a = 80 + (int) (175 * pulse);
            Component msg = Component.translatable("hud.evbenia.points", Keys.MENU.getTranslatedKeyMessage(), d.attrPoints, d.skillPoints);
            g.drawString(font, msg, x0 + panelW - font.width(msg), y0 + s + 16, (a << 24) | 0xD8B45C, true);
        }
    }
}
