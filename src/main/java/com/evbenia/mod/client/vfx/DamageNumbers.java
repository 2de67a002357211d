/*
 * Keeps a capped list of floating damage labels that fly out from a target, arc back down under
 * gravity and are drawn flat on the HUD. add turns each payload into an entry with a random spawn
 * point, velocity, lifetime and tilt. tick moves every entry once per game tick and drops the
 * expired ones. renderHud moves each position forward by the partial tick, projects it onto the
 * screen with the camera's look, left and up vectors and the field-of-view option, then draws
 * scaled, outlined text. All four public methods work on one static list with no locking.
 */
package com.evbenia.mod.client.vfx;

import com.mojang.math.Axis;
import com.evbenia.mod.network.DamageNumberPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Floating damage numbers, all client-side.
 *
 * <p>Spawned from a {@link DamageNumberPayload}. They are drawn in the HUD render
 * pass, projected to the screen through the main camera's own basis so the
 * letters stay flat to the camera.
 */
public final class DamageNumbers {
    private DamageNumbers() {}

    /**
     * One label's state: world position and per-tick velocity, age and lifetime in ticks, the
     * heavy flag that picks colour and size, the text to draw, and a fixed screen roll in radians.
     */
    private static final class Entry {
        double x, y, z, vx, vy, vz;
        int age, life;
        boolean heavy;
        String text;
        float tilt;
    }

    /**
     * Entries are kept in spawn order, so index 0 is always the oldest.
     */
    private static final List<Entry> LIST = new ArrayList<>();
    private static final int MAX = 90;

    public static void add(DamageNumberPayload msg) {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        Entry e = new Entry();
        // Spawn just outside the target's width.
        double sa = r.nextDouble() * Math.PI * 2.0;
        // The spawn distance from the target's centre is half its width plus 0.2 to 0.6 blocks.
        // For a width of 0.6 that is 0.5 to 0.9 blocks.
        double rad = msg.width() * 0.5 + 0.2 + r.nextDouble() * 0.4;
        e.x = msg.x() + Math.cos(sa) * rad;
        // The vertical offset runs from -0.21 to +0.49 blocks, so most labels start above the
        // given y.
        e.y = msg.y() + (r.nextDouble() - 0.3) * 0.7;
        e.z = msg.z() + Math.sin(sa) * rad;
        // Float outward-up, then the tick gravity arcs them back down.
        e.vx = Math.cos(sa) * 0.03 + (r.nextDouble() - 0.5) * 0.03;
        e.vz = Math.sin(sa) * 0.03 + (r.nextDouble() - 0.5) * 0.03;
        e.vy = 0.08 + r.nextDouble() * 0.05;
        // The lifetime is 22 to 28 ticks. tick removes the entry once age reaches this value.
        e.life = 22 + r.nextInt(7);
        e.heavy = msg.heavy();
        e.tilt = (r.nextFloat() - 0.5f) * 0.35f;
        float a = msg.amount();
        // Values within 0.05 of a whole number, and any value of 10 or more, are shown rounded.
        // For example, 4.98 becomes "5", 12.4 becomes "12" and 4.5 stays "4.5". Locale.ROOT keeps
        // the decimal point from changing with the system locale.
        e.text = (Math.abs(a - Math.round(a)) < 0.05f || a >= 10f)
                ? String.valueOf(Math.round(a))
                : String.format(Locale.ROOT, "%.1f", a);
        // With 90 entries already present, the oldest one is evicted, so the list never grows past
        // MAX.
        if (LIST.size() >= MAX) {
            LIST.remove(0); // drop the oldest
        }
        LIST.add(e);
    }

    public static void tick() {
        if (LIST.isEmpty()) {
            return;
        }
        for (Entry e : LIST) {
            e.age++;
            e.x += e.vx;
            e.y += e.vy;
            e.z += e.vz;
            // Position moves before velocity changes. A start speed of 0.08 to 0.13 therefore
            // peaks after about 6 to 10 ticks, and the label then falls for the rest of its life.
            e.vy -= 0.014; // gravity
            // Horizontal speed loses 10% per tick, so the outward drift dies off while the fall
            // continues.
            e.vx *= 0.9;
            e.vz *= 0.9;
        }
        LIST.removeIf(e -> e.age >= e.life);
    }

    public static void clear() {
        LIST.clear();
    }

    public static void renderHud(GuiGraphics g, DeltaTracker delta) {
        if (LIST.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        Camera cam = mc.gameRenderer.getMainCamera();
        Vec3 cp = cam.getPosition();
        Vector3f look = cam.getLookVector();
        Vector3f left = cam.getLeftVector();
        Vector3f up = cam.getUpVector();
        // The FOV option is halved and used as the vertical half-angle. The horizontal extent
        // comes from multiplying by the aspect ratio below.
        float tanHalf = (float) Math.tan(Math.toRadians(mc.options.fov().get() * 0.5));
        int sw = g.guiWidth();
        int sh = g.guiHeight();
        float aspect = (float) sw / (float) sh;
        float pt = delta.getGameTimeDeltaPartialTick(true);
        Font font = mc.font;

        // The loop runs over a copy of the list, so the list itself is not being iterated while
        // drawing.
        for (Entry e : new ArrayList<>(LIST)) {
            float t = e.age + pt;
            // Position is moved forward by velocity times the partial tick to smooth motion
            // between ticks.
            float dx = (float) (e.x + e.vx * pt - cp.x);
            float dy = (float) (e.y + e.vy * pt - cp.y);
            float dz = (float) (e.z + e.vz * pt - cp.z);
            float depth = dx * look.x + dy * look.y + dz * look.z;
            // Depth is the distance along the look vector. Points under 0.4 would divide by a tiny
            // or negative depth below.
            if (depth < 0.4f) {
                continue; // behind or too close to the camera
            }
            // This is a perspective divide. Offset along the left vector is subtracted because
            // screen x grows to the right. A point at depth 10 and 1 block left, with tanHalf 0.6
            // and aspect 1.6, lands about 0.104 of the half-width left of centre.
            float sx = sw / 2f - (dx * left.x + dy * left.y + dz * left.z) / depth / (tanHalf * aspect) * (sw / 2f);
            float sy = sh / 2f - (dx * up.x + dy * up.y + dz * up.z) / depth / tanHalf * (sh / 2f);
            // The 60-pixel margin lets labels near an edge still draw their overflow instead of
            // popping out.
            if (sx < -60 || sx > sw + 60 || sy < -60 || sy > sh + 60) {
                continue;
            }

            // Pop in (bigger than rest), settle, then hold.
            float pop;
            if (t < 3f) {
                pop = 0.4f + (t / 3f) * 1.1f; // 0.4 -> 1.5
            } else if (t < 7f) {
                pop = 1.5f - ((t - 3f) / 4f) * 0.45f; // 1.5 -> 1.05
            } else {
                pop = 1.05f;
            }
            // The label fades over its last 6 ticks. With a life of 24 at t = 21, fade is 0.5. It
            // is skipped once fade drops to 0.05 or below, which is the final 0.3 ticks.
            float fade = Math.min(1f, (e.life - t) / 6f);
            if (fade <= 0.05f) {
                continue;
            }
            // The scale is 7/depth clamped to 0.7..1.7. Depth 3.5 gives 1.7 after clamping, depth
            // 7 gives 1.0, and depth 14 gives 0.7 instead of 0.5.
            float rangeScale = Math.max(0.7f, Math.min(1.7f, 7.0f / depth)); // stays legible at range
            float sc = (e.heavy ? 3.8f : 2.7f) * pop * rangeScale;

            // Alpha is at least 8 out of 255 and is shifted into the top byte of an ARGB colour.
            int alpha = Math.max(8, (int) (fade * 255)) << 24;
            int main = alpha | (e.heavy ? 0xFF3A1A : 0xF02828);
            int edge = alpha | 0x180000;
            MutableComponent s = Component.literal(e.text).withStyle(Style.EMPTY.withBold(true));
            int tw = font.width(s);

            g.pose().pushPose();
            // The order translate, rotate, then scale makes the tilt and scale act about the
            // label's screen point, not the screen origin.
            g.pose().translate(sx, sy, 0f);
            g.pose().mulPose(Axis.ZP.rotation(e.tilt));
            g.pose().scale(sc, sc, 1f);
            // Text is centred horizontally on that point, and y = -4 places it roughly centred
            // vertically.
            int x0 = -tw / 2;
            // Four copies offset by one unit left, right, up and down in the dark edge colour form
            // an outline. The main colour is drawn last so it sits on top.
            g.drawString(font, s, x0 - 1, -4, edge, false);
            g.drawString(font, s, x0 + 1, -4, edge, false);
            g.drawString(font, s, x0, -5, edge, false);
            g.drawString(font, s, x0, -3, edge, false);
            g.drawString(font, s, x0, -4, main, false);
            g.pose().popPose();
        }
    }
}
