/*
 * Runs a scripted client-side intro camera for a boss fight, then raises a title-card flag once it
 * finishes. start snapshots the player's view and camera mode, builds a per-boss list of timed
 * shots in a frame set by the payload's origin and yaw, and switches rendering to a client-only
 * Marker. Each unpaused tick, tick advances the age and update places the Marker on the current
 * shot, easing in from the player's view and back out to it at the end. fov and roll expose
 * interpolated values for viewport handlers, and stop or abort restore the camera and clear shared
 * state.
 */
package com.evbenia.mod.client.intro;

import com.evbenia.mod.client.Cinematics;
import com.evbenia.mod.client.Sfx;
import com.evbenia.mod.network.IntroPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.phys.Vec3;

/** Drives the boss intro camera. A client-side Marker is made the camera entity,
 *  so position and rotation follow it; FOV and roll are exposed for the viewport
 *  events. Each boss has its own shot list. */
public final class IntroCamera {

    /**
     * Number of ticks the title flag stays on after an intro completes, counted by titleAge in
     * tick.
     */
    public static final int TITLE_TICKS = 110;
    /**
     * Ticks over which update eases from the player's own eye, angles and FOV into the first shot.
     */
    private static final int BLEND_IN = 10;
    /**
     * Final ticks in which update eases back to the player's eye; the shot timeline freezes at
     * total minus this.
     */
    private static final int RETURN_TICKS = 12;

    /**
     * off and look are in the local frame of toWorld (x sideways, y up, z forward along yaw0) and
     * fov is in degrees; track measures look from the boss entity's current horizontal position
     * instead of origin.
     */
    private record Pose(Vec3 off, Vec3 look, float fov, float roll, boolean track) {}
    /**
     * Maps a shot's progress u, from 0 to 1, to a camera pose.
     */
    private interface Fn { Pose at(float u); }
    private record Shot(int ticks, Fn fn) {}

    private static boolean active = false;
    private static int age = 0, total = 0;
    private static int bossId = 0, entityId = -1;
    private static Marker cam = null;
    /**
     * Level captured at start; tick aborts when mc.level is no longer this instance.
     */
    private static ClientLevel level0 = null;
    /**
     * Camera mode restored by stop.
     */
    private static CameraType savedType = CameraType.FIRST_PERSON;
    private static List<Shot> shots = new ArrayList<>();
    private static Vec3 origin = Vec3.ZERO;
    private static float yaw0 = 0f;

    /**
     * Previous and current tick values, so fov and roll can interpolate per frame; with pt 0.5,
     * fovPrev 60 and fovNow 62 give 61.
     */
    private static float fovPrev = 70f, fovNow = 70f, rollPrev = 0f, rollNow = 0f;
    /**
     * Player view at start: the blend-in source, with startFov also the blend-out target.
     */
    private static Vec3 startPos = Vec3.ZERO;
    private static float startYaw, startPitch, startFov = 70f;

    /**
     * Title state is separate from active: it is set when an intro completes and keeps counting
     * after the camera is released.
     */
    private static boolean titleOn = false;
    private static int titleAge = 0, titleBoss = 0;

    private IntroCamera() {}

    public static boolean active() { return active; }
    public static boolean titleOn() { return titleOn; }
    public static int age() { return age; }
    public static int total() { return total; }
    public static int bossId() { return bossId; }
    public static int titleAge() { return titleAge; }
    public static int titleBoss() { return titleBoss; }

    public static float fov(float pt) { return Mth.lerp(pt, fovPrev, fovNow); }
    public static float roll(float pt) { return Mth.lerp(pt, rollPrev, rollNow); }

    public static void start(IntroPayload p) {
        Minecraft mc = Minecraft.getInstance();
        // A non-positive tick count cancels, and through abort it also clears the title card.
        if (p.ticks() <= 0) { abort(); return; }
        if (mc.level == null || mc.player == null) return;
        // Any running cinematic or intro is stopped first, so the snapshot below is taken from the
        // player's real view and camera mode.
        if (Cinematics.active()) Cinematics.stop();
        if (active) stop();

        // Negative ids become 0; only 8 reaches the default shot list in build.
        bossId = Mth.clamp(p.bossId(), 0, 8);
        entityId = p.entityId();
        // At least 40 ticks, which build then stretches or trims the shot list to fill.
        total = Math.max(40, p.ticks());
        origin = new Vec3(p.x(), p.y(), p.z());
        yaw0 = p.yaw();
        shots = build(bossId, total);
        age = 0;
        titleOn = false;

        level0 = mc.level;
        startPos = mc.player.getEyePosition();
        startYaw = mc.player.getYRot();
        startPitch = mc.player.getXRot();
        startFov = mc.options.fov().get();
        savedType = mc.options.getCameraType();

        // First person keeps the view at the Marker's eye rather than behind or in front of it.
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        cam = new Marker(EntityType.MARKER, mc.level);
        active = true;
        Sfx.ui("riser", 0.5f, 0.7f);
        // update(true) runs before the camera switch, so the Marker already has a pose and its
        // previous values equal its current ones on the first frame.
        update(true);
        mc.setCameraEntity(cam);
    }

    /**
     * Hands the view back to the player and restores the saved camera mode; titleOn is left alone.
     */
    public static void stop() {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (active) {
                if (mc.player != null) mc.setCameraEntity(mc.player);
                mc.options.setCameraType(savedType);
            }
        } catch (RuntimeException ignored) {
        } finally {
            // This runs even if restoring the view throws, so the intro can never stay active.
            active = false; cam = null; level0 = null; shots = new ArrayList<>();
        }
    }

    /**
     * Also drops any pending title card; used for cancellation, logout and failures.
     */
    public static void abort() { stop(); titleOn = false; }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();

        // The title counter advances whether or not the camera is active.
        if (titleOn) {
            titleAge++;
            if (titleAge >= TITLE_TICKS || mc.level == null) titleOn = false;
        }

        if (!active) return;
        // The intro ends at once on a level change, a missing player or a dead player.
        if (mc.level == null || mc.player == null || mc.level != level0 || !mc.player.isAlive()) {
            abort(); return;
        }
        age++;
        // On normal completion, the view is restored first and the title card then starts at age 0
        // for this boss.
        if (age >= total) {
            stop();
            titleOn = true; titleAge = 0; titleBoss = bossId;
            Sfx.ui("impact_heavy", 0.9f, 0.55f);
            return;
        }
        // Any exception while posing aborts instead of leaving the view stuck on the Marker.
        try { update(false); } catch (RuntimeException ex) { abort(); }
    }

    /**
     * Forward is (-sin, 0, cos) of yaw0. With yaw0 0, local (4.5, 0.4, 6) becomes origin plus
     * (4.5, 0.4, 6); with yaw0 90, forward is -x and side is +z.
     */
    private static Vec3 toWorld(Vec3 local) {
        double a = Math.toRadians(yaw0);
        Vec3 fwd = new Vec3(-Math.sin(a), 0, Math.cos(a));
        Vec3 side = new Vec3(Math.cos(a), 0, Math.sin(a));
        return origin.add(side.scale(local.x)).add(0, local.y, 0).add(fwd.scale(local.z));
    }

    /**
     * Same frame as toWorld, but based at a given point, used for tracking shots.
     */
    private static Vec3 toWorldFrom(Vec3 base, Vec3 local) {
        double a = Math.toRadians(yaw0);
        Vec3 fwd = new Vec3(-Math.sin(a), 0, Math.cos(a));
        Vec3 side = new Vec3(Math.cos(a), 0, Math.sin(a));
        return base.add(side.scale(local.x)).add(0, local.y, 0).add(fwd.scale(local.z));
    }

    private static void update(boolean first) {
        Minecraft mc = Minecraft.getInstance();
        if (cam == null || mc.player == null || mc.level == null) return;

        // With total 150, ret is 138, so from age 138 the shot pose holds while the blend-out
        // runs.
        int ret = Math.max(1, total - RETURN_TICKS);
        int t = Math.min(age, ret);
        int start = 0;
        // Defaults to the last shot for times past the summed shot lengths.
        Shot cur = shots.get(shots.size() - 1);
        for (Shot s : shots) {
            if (t < start + s.ticks) { cur = s; break; }
            start += s.ticks;
        }
        // Boss 0 at age 60: the first shot covers 0 to 49, so the second shot applies with u =
        // 10/35 ≈ 0.286.
        float u = Mth.clamp((t - start) / (float) Math.max(1, cur.ticks), 0f, 1f);
        Pose pose = cur.fn.at(u);

        Vec3 pos = toWorld(pose.off);
        Vec3 lookAt;
        if (pose.track) {
            Entity boss = mc.level.getEntity(entityId);
            // Only the boss's x and z are followed; height stays at origin, and origin is used
            // when the entity is not loaded.
            Vec3 tpos = boss != null ? new Vec3(boss.getX(), origin.y, boss.getZ()) : origin;
            lookAt = toWorldFrom(tpos, pose.look);
        } else lookAt = toWorld(pose.look);

        // Small handheld sway of about 0.03 blocks, plus a slow roll wobble below, both driven by
        // age.
        double hh = age * 0.11;
        pos = pos.add(Math.sin(hh * 1.7) * 0.03, Math.sin(hh * 1.3 + 1.0) * 0.025, Math.cos(hh * 1.1) * 0.03);

        Vec3 d = lookAt.subtract(pos);
        double flat = Math.sqrt(d.x * d.x + d.z * d.z);
        // This yaw matches the forward vector in toWorld; pitch is negated because positive pitch
        // looks down.
        float yaw = (float) (Mth.atan2(-d.x, d.z) * (180.0 / Math.PI));
        float pitch = (float) (-(Mth.atan2(d.y, flat) * (180.0 / Math.PI)));
        float fov = pose.fov;
        float roll = pose.roll + (float) Math.sin(hh * 0.9) * 0.4f;

        // At age 5, k is ease(0.5) = 0.5, halfway between the player's view and the shot.
        if (age < BLEND_IN) {
            float k = ease(age / (float) BLEND_IN);
            pos = new Vec3(lerp(startPos.x, pos.x, k), lerp(startPos.y, pos.y, k), lerp(startPos.z, pos.z, k));
            yaw = Mth.rotLerp(k, startYaw, yaw);
            pitch = Mth.lerp(k, startPitch, pitch);
            fov = Mth.lerp(k, startFov, fov);
            roll *= k;
        } else if (age > ret) {
            float k = ease((age - ret) / (float) Math.max(1, total - ret));
            Vec3 ep = mc.player.getEyePosition();
            pos = new Vec3(lerp(pos.x, ep.x, k), lerp(pos.y, ep.y, k), lerp(pos.z, ep.z, k));
            yaw = Mth.rotLerp(k, yaw, mc.player.getYRot());
            pitch = Mth.lerp(k, pitch, mc.player.getXRot());
            fov = Mth.lerp(k, fov, startFov);
            roll = roll * (1f - k);
        }

        // On the first update, previous values equal the new ones, so no interpolation runs from
        // the Marker's spawn state.
        if (first) {
            cam.xo = pos.x; cam.yo = pos.y; cam.zo = pos.z;
            cam.xRotO = pitch; cam.yRotO = yaw;
            fovPrev = fov; rollPrev = roll;
        } else {
            cam.xo = cam.getX(); cam.yo = cam.getY(); cam.zo = cam.getZ();
            cam.xRotO = cam.getXRot(); cam.yRotO = cam.getYRot();
            fovPrev = fovNow; rollPrev = rollNow;
            // Unwraps yaw relative to the last tick so interpolation takes the short way: previous
            // 179 and target -179 give 181.
            yaw = cam.yRotO + Mth.wrapDegrees(yaw - cam.yRotO);
        }
        cam.setPos(pos.x, pos.y, pos.z);
        cam.setYRot(yaw);
        // Pitch is clamped to ±90 degrees.
        cam.setXRot(Mth.clamp(pitch, -90f, 90f));
        fovNow = fov;
        rollNow = roll;
    }

    private static double lerp(double a, double b, double t) { return a + (b - a) * t; }
    /**
     * Smootherstep 6u⁵−15u⁴+10u³ on a clamped u: it is flat at 0 and 1, and ease(0.5) is 0.5.
     */
    private static float ease(float u) {
        u = Mth.clamp(u, 0f, 1f);
        return u * u * u * (u * (u * 6f - 15f) + 10f);
    }
    private static Vec3 v(double x, double y, double z) { return new Vec3(x, y, z); }

    /**
     * Position, look target, FOV and roll all use the same eased progress, so a shot starts and
     * stops softly.
     */
    private static Shot shot(int t, boolean track, Vec3 a, Vec3 b, Vec3 la, Vec3 lb, double fa, double fb,
                             double ra, double rb) {
        return new Shot(t, u -> {
            float e = ease(u);
            return new Pose(new Vec3(lerp(a.x, b.x, e), lerp(a.y, b.y, e), lerp(a.z, b.z, e)),
                new Vec3(lerp(la.x, lb.x, e), lerp(la.y, lb.y, e), lerp(la.z, lb.z, e)),
                (float) lerp(fa, fb, e), (float) lerp(ra, rb, e), track);
        });
    }
    private static Shot fix(int t, Vec3 a, Vec3 b, Vec3 la, Vec3 lb, double fa, double fb, double ra, double rb) {
        return shot(t, false, a, b, la, lb, fa, fb, ra, rb);
    }
    private static Shot trk(int t, Vec3 a, Vec3 b, Vec3 la, Vec3 lb, double fa, double fb, double ra, double rb) {
        return shot(t, true, a, b, la, lb, fa, fb, ra, rb);
    }

    /**
     * Each case is a fixed list of shots; fix looks at a point near the origin and trk follows the
     * boss entity.
     */
    private static List<Shot> build(int id, int length) {
        List<Shot> s = new ArrayList<>();
        switch (id) {
            case 0 -> {
                s.add(fix(50, v(4.5, 0.4, 6.0), v(3.0, 0.5, 4.2), v(0, 0.3, 0), v(0, 0.4, 0), 70, 55, 0, 2));
                s.add(fix(35, v(-3.5, 0.8, 4.5), v(3.5, 1.2, 4.0), v(0, 1.4, 0), v(0, 2.0, 0), 62, 50, 2, -3));
                s.add(fix(40, v(0, 0.8, 5.0), v(0, 3.2, 11.0), v(0, 2.6, 0), v(0, 3.4, 0), 55, 68, -3, 0));
                s.add(fix(25, v(0, 3.2, 11.0), v(0, 3.6, 12.5), v(0, 3.4, 0), v(0, 3.6, 0), 68, 66, 0, 0));
            }
            case 1 -> {
                s.add(fix(40, v(6.0, 0.5, 5.0), v(5.0, 0.8, 6.0), v(0, 14, 0), v(0, 6, 0), 78, 70, 0, 3));
                s.add(fix(22, v(9.0, 1.2, 5.0), v(8.5, 1.5, 6.5), v(0, 2, 0), v(0, 2, 0), 60, 52, 3, -3));
                s.add(fix(38, v(4.0, 2.4, 7.0), v(2.2, 3.6, 5.2), v(0, 3.8, 0), v(0, 4.0, 0), 68, 50, -3, 0));
                s.add(fix(30, v(0, 2.5, 9.0), v(0, 4.5, 15.0), v(0, 3.0, 0), v(0, 3.2, 0), 55, 72, 0, 0));
            }
            case 2 -> {
                s.add(fix(45, v(7.0, 2.5, 7.0), v(-3.0, 2.2, 8.0), v(0, 3, 0), v(0, 3, 0), 75, 60, 0, -2));
                s.add(fix(50, v(-3.0, 2.0, 8.0), v(-1.5, 2.4, 5.0), v(0, 2.7, 0), v(0, 2.7, 0), 60, 42, -2, 0));
                s.add(fix(30, v(-1.5, 2.4, 5.0), v(2.0, 3.0, 9.0), v(0, 2.9, 0), v(0, 3.0, 0), 42, 70, 0, 3));
                s.add(fix(25, v(2.0, 3.0, 9.0), v(0, 3.6, 11.0), v(0, 3.1, 0), v(0, 3.2, 0), 66, 62, 3, 0));
            }
            case 3 -> {
                s.add(fix(40, v(5.0, 2.0, 10.0), v(3.0, 2.4, 8.0), v(0, 3.4, 0), v(0, 3.4, 0), 70, 58, 0, 0));
                s.add(fix(55, v(3.0, 2.4, 8.0), v(1.2, 3.3, 4.2), v(0, 3.4, 0), v(0, 3.3, 0), 58, 46, 0, -6));
                s.add(fix(30, v(1.2, 3.3, 4.2), v(-6.0, 4.5, 10.0), v(0, 3.5, 0), v(0, 3.5, 0), 46, 72, -6, 3));
                s.add(fix(25, v(-6.0, 4.5, 10.0), v(-4.0, 3.8, 13.0), v(0, 3.5, 0), v(0, 3.6, 0), 72, 66, 3, 0));
            }
            case 4 -> {
                s.add(fix(45, v(3.0, 0.6, 6.0), v(2.2, 1.0, 5.0), v(0, 3.0, 0), v(0, 3.2, 0), 76, 64, 0, 0));
                s.add(fix(55, v(2.2, 1.0, 5.0), v(-3.5, 1.8, 5.2), v(0, 3.5, 0), v(0, 3.6, 0), 64, 52, 0, -3));
                s.add(fix(22, v(-3.5, 1.8, 5.2), v(-1.0, 3.0, 12.0), v(0, 4.0, 0), v(0, 4.0, 0), 52, 76, -3, 0));
                s.add(fix(28, v(-1.0, 3.0, 12.0), v(0, 4.2, 15.0), v(0, 4.2, 0), v(0, 4.2, 0), 70, 64, 0, 0));
            }
            case 5 -> {
                s.add(fix(55, v(3.0, 1.6, 7.0), v(2.0, 1.8, 5.5), v(0, 3.0, -10), v(0, 3.2, -12), 78, 70, 0, 0));
                s.add(fix(15, v(2.0, 1.8, 5.5), v(1.0, 2.2, 3.0), v(0, 3.0, -14), v(0, 3.2, -14), 60, 48, 0, 0));
                s.add(trk(60, v(-3.0, 0.8, -2.0), v(-3.5, 1.2, 6.0), v(0, 3.0, 0), v(0, 3.0, 0), 62, 58, 0, -3));
                s.add(trk(30, v(-3.5, 1.2, 6.0), v(-4.0, 3.0, 10.0), v(0, 4.0, 0), v(0, 4.0, 0), 60, 68, -3, 0));
            }
            case 6 -> {
                s.add(fix(55, v(3.0, 5.5, 6.5), v(2.5, 3.5, 5.5), v(0, 0.4, 0), v(0, 2.5, 0), 70, 58, 0, 2));
                s.add(fix(35, v(2.5, 3.5, 5.5), v(0.5, 1.2, 6.0), v(0, 3.0, 0), v(0, 5.0, 0), 58, 66, 2, 0));
                s.add(fix(35, v(0.5, 1.2, 6.0), v(-5.0, 2.0, 10.0), v(0, 3.4, 0), v(0, 3.4, 0), 66, 52, 0, -3));
                s.add(fix(25, v(-5.0, 2.0, 10.0), v(-3.0, 2.6, 12.5), v(0, 3.6, 0), v(0, 3.6, 0), 52, 60, -3, 0));
            }
            case 7 -> {
                s.add(fix(40, v(4.0, 1.0, 8.0), v(3.5, 1.2, 7.0), v(0, 20, 0), v(0, 16, -1), 80, 70, 0, 0));
                s.add(fix(20, v(3.0, 2.0, 4.0), v(2.5, 2.2, 2.5), v(0, 3, -12), v(0, 3, -12), 56, 46, 0, 0));
                s.add(trk(65, v(3.2, 1.4, -4.0), v(3.0, 1.8, 6.5), v(0, 3.4, 0), v(0, 3.4, 0), 60, 52, -2, 2));
                s.add(trk(25, v(3.0, 1.8, 6.5), v(0, 3.0, 10.5), v(0, 3.8, 0), v(0, 3.8, 0), 52, 66, 2, 0));
            }
            default -> {
                s.add(fix(30, v(1.5, 2.4, 8.0), v(1.0, 2.3, 6.0), v(0, 3.5, -16), v(0, 3.5, -16), 66, 56, 0, 0));
                s.add(fix(15, v(1.0, 2.3, 6.0), v(0.8, 2.2, 5.2), v(0, 3.0, -16), v(0, 3.0, -16), 44, 60, 0, 2));
                s.add(trk(65, v(-5.5, 1.2, -9.0), v(-4.0, 1.6, 1.5), v(0, 2.6, 0), v(0, 2.8, 0), 58, 50, 2, -2));
                s.add(trk(25, v(-4.0, 1.6, 1.5), v(-1.5, 1.7, 6.5), v(0, 3.2, 0), v(0, 3.4, 0), 50, 42, -2, 0));
                s.add(trk(25, v(-1.5, 1.7, 6.5), v(0, 3.2, 10.0), v(0, 3.6, 0), v(0, 3.8, 0), 42, 60, 0, 0));
            }
        }
        // Stretch or trim the last shot so the whole list lasts exactly length ticks.
        int sum = 0;
        for (Shot x : s) sum += x.ticks;
        // With total 200 for boss 0, the sum is 150 and the last shot grows from 25 to 75 ticks; a
        // large cut is held at 1 tick.
        if (sum != length) {
            Shot last = s.remove(s.size() - 1);
            s.add(new Shot(Math.max(1, last.ticks + (length - sum)), last.fn));
        }
        return s;
    }
}
