/*
 * Draws a lock-on reticle over the entity that ClientTargeting reports as locked, but only while
 * the GUI is shown, no cinematic is active and a class weapon is held. The target's interpolated
 * mid-body point is projected into GUI pixels using the camera's look, up and left vectors and the
 * FOV option. A target behind the camera or near the border is pinned to a clamped screen edge
 * with a small fixed frame. The reticle uses the class colour from ClientRpgState, and the name,
 * health bar and hp/distance line are stacked beneath it.
 */
package com.evbenia.mod.client.target;

import com.mojang.math.Axis;
import com.evbenia.mod.client.Cinematics;
import com.evbenia.mod.client.ClientRpgState;
import com.evbenia.mod.client.gui.DsGui;
import com.evbenia.mod.rpg.ClassType;

import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class TargetHud {
    private TargetHud() {
    }

    /** Draws the lock-on reticle and the target's name, health bar and distance. */
    public static void render(GuiGraphics g, DeltaTracker dt) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || mc.player == null || mc.level == null || Cinematics.active()) return;
        // No reticle without a class weapon in hand.
        if (!ClientTargeting.holdsWeapon(mc.player)) return;
        LivingEntity t = ClientTargeting.target();
        if (t == null) return;

        // The partial tick lerps between the previous and current tick positions, so the reticle
        // moves smoothly between game ticks.
        float pt = dt.getGameTimeDeltaPartialTick(true);
        int w = g.guiWidth();
        int h = g.guiHeight();

        // project the frame point to screen (vanilla world->screen basis: right = -left)
        Camera cam = mc.gameRenderer.getMainCamera();
        Vec3 cp = cam.getPosition();
        double ex = Mth.lerp(pt, t.xo, t.getX());
        double ey = Mth.lerp(pt, t.yo, t.getY()) + t.getBbHeight() * 0.5;
        double ez = Mth.lerp(pt, t.zo, t.getZ());
        double dx = ex - cp.x, dy = ey - cp.y, dz = ez - cp.z;
        Vector3f look = cam.getLookVector(), up = cam.getUpVector(), left = cam.getLeftVector();
        double fwd = dx * look.x() + dy * look.y() + dz * look.z();
        double upc = dx * up.x() + dy * up.y() + dz * up.z();
        // The camera gives a left vector, so the sign is flipped to get a rightward screen offset.
        double right = -(dx * left.x() + dy * left.y() + dz * left.z());

        // Treats the FOV option as the vertical angle; for example, 70 degrees gives tan(35°) ≈
        // 0.70. Horizontal offsets are further divided by the aspect ratio.
        double tanHalf = Math.tan(Math.toRadians(mc.options.fov().get()) * 0.5);
        double aspect = (double) w / Math.max(1, h);
        double sx, sy;
        boolean edge;
        // The 0.05 floor keeps the perspective divide away from zero or negative depth.
        if (fwd > 0.05) {
            double nx = right / (fwd * tanHalf * aspect); // NDC in [-1,1]
            double ny = upc / (fwd * tanHalf);
            sx = w * (0.5 + 0.5 * nx);
            sy = h * (0.5 - 0.5 * ny);
            // Within 4% of the border the target counts as off-screen, which switches to the small
            // edge frame.
            edge = Math.abs(nx) > 0.96 || Math.abs(ny) > 0.96;
        } else { // behind the player: pin to the screen edge along the true direction
            double len = Math.sqrt(right * right + upc * upc);
            // With no lateral offset at all, the direction defaults to pointing straight right.
            double vx = len < 1.0E-4 ? 1 : right / len;
            double vy = len < 1.0E-4 ? 0 : upc / len;
            // Pushing a full screen width out guarantees the clamp below lands on the edge; for
            // example, vx = 1 gives 1.5w, which clamps to w - 26.
            sx = w * 0.5 + vx * w;
            sy = h * 0.5 - vy * h;
            edge = true;
        }
        int margin = 26;
        sx = Mth.clamp(sx, margin, w - margin);
        // The bottom keeps 24 extra pixels clear, on top of the margin, for the text stacked under
        // the reticle.
        sy = Mth.clamp(sy, margin, h - margin - 24);

        ClassType ct = ClientRpgState.DATA.classType();
        int rgb = ct != null ? ct.color : 0xFFD25A;
        int col = 0xFF000000 | rgb;
        // Each channel is divided by 3 for the shadow colour; for example, 0xFFD25A becomes
        // 0xFF55461E.
        int dark = 0xFF000000 | ((rgb >> 16 & 0xFF) / 3) << 16 | ((rgb >> 8 & 0xFF) / 3) << 8 | ((rgb & 0xFF) / 3);

        // Radius matches the on-screen body size via the projective model; clamped so it never
        // eats the screen or vanishes. Edge pin = target behind/off-screen (small fixed frame).
        float radius;
        if (edge) {
            radius = 9f;
        } else {
            // This is half the body height projected to pixels. A 1.8-tall target at depth 10 with
            // tanHalf 0.7 on a 480-pixel screen gives 0.9/7*240 ≈ 31, which becomes a radius of
            // about 26 after the 0.85 factor.
            double halfH = (t.getBbHeight() * 0.5) / (Math.max(0.5, fwd) * tanHalf) * (h * 0.5);
            radius = Mth.clamp((float) halfH * 0.85f, 11f, 56f);
        }
        int r = Math.round(radius);
        // Bracket arms are half the radius long, but never shorter than 4 pixels.
        int len = Math.max(4, r / 2);
        float spin = (mc.player.tickCount + pt) * 3.0F;
        // The scale pulses by ±6% with a period of about 21 ticks, since 2π/0.3 ≈ 20.9.
        float pulse = 1.0F + 0.06F * (float) Math.sin((mc.player.tickCount + pt) * 0.3F);

        g.pose().pushPose();
        g.pose().translate((float) sx, (float) sy, 0);
        g.pose().scale(pulse, pulse, 1);

        // 1) primary spinning bracket set (4 corners, shadow+accent strokes)
        g.pose().pushPose();
        // Rotating by i*90 lets one top-right corner drawing serve for all four corners.
        g.pose().mulPose(Axis.ZP.rotationDegrees(spin));
        for (int i = 0; i < 4; i++) {
            g.pose().pushPose();
            g.pose().mulPose(Axis.ZP.rotationDegrees(i * 90F));
            // corner bracket: two strokes meeting at a corner
            g.fill(r - len, -r - 1, r + 1, -r + 1, 0xCC000000); // horizontal arm
            g.fill(r - 1, -r - 1, r + 1, -r + len, 0xCC000000); // vertical arm
            g.fill(r - len, -r, r, -r + 1, col); // inner accent, horizontal
            g.fill(r - 1, -r, r, -r + len, col); // inner accent, vertical
            g.pose().popPose();
        }
        g.pose().popPose();

        // 2) reverse-spinning tick marks outside the brackets (dark shadow + class-colored stroke)
        g.pose().pushPose();
        // The tick marks counter-rotate at 60% of the bracket speed.
        g.pose().mulPose(Axis.ZP.rotationDegrees(-spin * 0.6F));
        for (int i = 0; i < 4; i++) {
            g.pose().pushPose();
            g.pose().mulPose(Axis.ZP.rotationDegrees(i * 90F));
            g.fill(-1, -r - 8, 1, -r - 4, dark);
            g.fill(0, -r - 8, 1, -r - 5, col);
            g.pose().popPose();
        }
        g.pose().popPose();

        // 3) center dot
        g.pose().pushPose();
        g.pose().mulPose(Axis.ZP.rotationDegrees(45F));
        g.fill(-2, -2, 2, 2, 0xCC000000);
        g.fill(-1, -1, 1, 1, col);
        g.pose().popPose();

        g.pose().popPose();

        // name + bar + hp·distance, anchored just under the reticle
        Font font = mc.font;
        Component name = t.getDisplayName();
        float hp = Math.max(0, t.getHealth());
        // Flooring the max at 1 keeps the health fraction from dividing by zero.
        float max = Math.max(1, t.getMaxHealth());
        float frac = Mth.clamp(hp / max, 0, 1);
        String info = String.format(Locale.ROOT, "%d/%d  %dm", Math.round(hp), Math.round(max),
                Math.round(mc.player.distanceTo(t)));
        int bw = 70;
        int bx = (int) sx - bw / 2;
        // An edge-pinned frame has a fixed 9-pixel radius, so a fixed 14-pixel offset is used;
        // otherwise the text clears the radius by 12.
        int by = (int) sy + (edge ? 14 : r + 12);
        g.drawCenteredString(font, name, (int) sx, by - 12, 0xE6DFCC);
        DsGui.bar(g, bx - 2, by - 2, bw + 4, 8, frac, 0xA82A22);
        g.pose().pushPose();
        g.pose().translate((float) sx, by + 7, 0);
        // The translation comes first, so the 80% text scale shrinks around sx and the line stays
        // centred.
        g.pose().scale(0.8F, 0.8F, 1.0F);
        g.drawCenteredString(font, info, 0, 0, 0xA09A8A);
        g.pose().popPose();
    }
}
