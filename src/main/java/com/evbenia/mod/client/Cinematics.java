/*
 * Client-side cutscene camera that takes the view away from the player for a timed sequence of
 * shots, then hands it back. start() resolves the class from the payload, builds that class's shot
 * list, saves the player's view and swaps in a fresh Marker as the camera entity. tick() advances
 * age once per tick and calls update(), which finds the current shot and evaluates its pose. It
 * then maps the pose from hero-local to world space, adds drift, eases in from the saved view and
 * back out to the live eye, and writes previous/current values. The renderer interpolates those
 * through fov() and roll(). All state is static and is torn down by stop().
 */
package com.evbenia.mod.client;

import com.evbenia.mod.network.CinematicPayload;
import com.evbenia.mod.rpg.ClassType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.phys.Vec3;

/**
 * Cinematics – per-class ultimate cutscenes with a cinematic camera.
 *
 * Timed key-pose shots with eased motion, FOV shifts, roll and a subtle
 * handheld drift. An invisible {@link Marker} entity is the camera. Driven by
 * {@link CinematicPayload} from the server.
 */
public final class Cinematics {

    /** A camera pose relative to the hero: local offsets from the player's
     *  position (rotated by yaw0), plus FOV in degrees and roll. */
    private record Pose(Vec3 off, Vec3 look, float fov, float roll) {
    }

    /**
     * Maps progress through one shot to a pose; linear and orbit return lambdas of this type.
     */
    private interface Fn {
        /** t in 0..1 within this shot. */
        Pose at(float t);
    }

    /**
     * Shots play back to back in list order; update locates the current one by summing ticks.
     */
    private record Shot(int ticks, Fn fn) {
    }

    /**
     * True only between start and stop; tick does nothing while false.
     */
    private static boolean active = false;
    /**
     * Ticks since start; reset to 0 in start and incremented before each update in tick.
     */
    private static int age = 0;
    /**
     * Cutscene length in ticks, never below 20.
     */
    private static int total = 0;
    private static ClassType type = null;
    /**
     * Null when idle; update returns early while it is null, which also keeps it from reading an
     * empty shot list.
     */
    private static Marker cam = null;
    /**
     * Perspective restored by stop; written only by start.
     */
    private static CameraType savedType = CameraType.FIRST_PERSON;

    /**
     * Replaced by build on start and emptied on stop.
     */
    private static List<Shot> shots = new ArrayList<>();
    /**
     * Heading that fixes the local frame for the whole cutscene: shots follow the player's
     * position but do not turn with the player.
     */
    private static float yaw0 = 0f;

    /** Previous and current FOV/roll, interpolated per render frame. */
    private static float fovPrev = 70f, fovNow = 70f;
    /**
     * Values from the last two ticks, blended by partial tick for smooth per-frame rendering.
     */
    private static float rollPrev = 0f, rollNow = 0f;

    /**
     * Ticks spent easing from the player's view into the first pose.
     */
    private static final int BLEND_IN = 8;
    /**
     * Final ticks during which shot time is frozen and the camera eases back to the player.
     */
    private static final int RETURN_TICKS = 10;

    /** Player view captured at start — the camera eases out of it, into the move. */
    private static Vec3 startPos = Vec3.ZERO;
    private static float startYaw, startPitch;
    /**
     * Also the FOV target during the return, so the view ends on the FOV the player had at start.
     */
    private static float startFov = 70f;

    private Cinematics() {
    }

    public static boolean active() {
        return active;
    }

    public static ClassType type() {
        return type;
    }

    public static int age() {
        return age;
    }

    public static int total() {
        return total;
    }

    /**
     * pt is the partial tick, 0..1; with fovPrev 60, fovNow 70 and pt 0.5 this returns 65.
     */
    public static float fov(float pt) {
        return Mth.lerp(pt, fovPrev, fovNow);
    }

    public static float roll(float pt) {
        return Mth.lerp(pt, rollPrev, rollNow);
    }

    public static void start(CinematicPayload p) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        // Stopping first restores the previous camera type, so savedType below does not capture
        // the FIRST_PERSON forced by the earlier run.
        if (active) {
            stop();
        }
        type = ClassType.byId(p.classId());
        // An unknown class id leaves nothing active; any earlier cutscene was already stopped.
        if (type == null) {
            return;
        }

        // A payload of 5 ticks still yields a 20-tick cutscene.
        total = Math.max(20, p.ticks());
        yaw0 = p.yaw();
        // Shot lengths come from total, so most classes' shots sum exactly to it.
        shots = build(type, total);
        Sfx.ui("riser", 0.6f, 1.0f);

        // Age 0 makes the first update fall inside the blend-in with k = 0, so the camera starts
        // exactly at the captured eye and angles.
        age = 0;
        // Remember where the player was looking before we take the camera.
        startPos = mc.player.getEyePosition();
        startYaw = mc.player.getYRot();
        startPitch = mc.player.getXRot();
        startFov = mc.options.fov().get();

        savedType = mc.options.getCameraType();
        // Forced first person so the view is taken from the marker itself rather than from a
        // third-person position around it.
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        cam = new Marker(EntityType.MARKER, mc.level);
        // Active and first pose are set before the marker becomes the camera, so it is never
        // viewed from its default position; update(true) also fills the previous-tick fields.
        active = true;
        update(true);
        mc.setCameraEntity(cam);
    }

    /**
     * Can be called when idle: fields are reset, but the camera entity and perspective are only
     * restored if a cutscene was running.
     */
    public static void stop() {
        Minecraft mc = Minecraft.getInstance();
        if (active) {
            if (mc.player != null) {
                mc.setCameraEntity(mc.player);
            }
            mc.options.setCameraType(savedType);
        }
        active = false;
        cam = null;
        type = null;
        shots = new ArrayList<>();
    }

    public static void tick() {
        if (!active) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Losing the world or player mid-cutscene ends it.
        if (mc.level == null || mc.player == null) {
            stop();
            return;
        }
        age++;
        // With total 100 the last update runs at age 99; age 100 stops without updating.
        if (age >= total) {
            stop();
            return;
        }
        update(false);
    }

    private static void update(boolean first) {
        Minecraft mc = Minecraft.getInstance();
        if (cam == null || mc.player == null) {
            return;
        }

        // Return the camera early so the snap back to the player is EASED.
        int ret = Math.max(1, total - RETURN_TICKS);
        // With total 100, ret is 90, so ages 90..99 all sample the pose at 90 while the return
        // blend runs.
        int t = Math.min(age, ret);
        // Default is the last shot, held when t passes the summed shot lengths; then start equals
        // that sum and u clamps to 1.
        Shot shot = shots.get(shots.size() - 1);
        int start = 0;
        // Linear scan accumulating start offsets: with ticks 22, 38, 28, 12 and t 50, the first
        // shot covers 0..21 and the second 22..59, so the second is chosen with start 22.
        for (Shot s : shots) {
            if (t < start + s.ticks) {
                shot = s;
                break;
            }
            start += s.ticks;
        }
        // The max(1, …) guards zero-tick shots; continuing the example, u is 28/38, about 0.74.
        float u = Mth.clamp((t - start) / (float) Math.max(1, shot.ticks), 0f, 1f);
        Pose pose = shot.fn.at(u);

        // Base is the player's live position each tick, so shots track movement.
        Vec3 base = mc.player.position();
        Vec3 worldPos = toWorld(base, pose.off);
        Vec3 worldLook = toWorld(base, pose.look);

        // Organic life — a slow drift so no shot ever sits perfectly still.
        double hh = age * 0.11;
        // Offsets stay within ±0.03 blocks horizontally and ±0.025 vertically, and depend on age,
        // not shot time, so they keep moving during the frozen return.
        worldPos = worldPos.add(
                Math.sin(hh * 1.7) * 0.03,
                Math.sin(hh * 1.3 + 1.0) * 0.025,
                Math.cos(hh * 1.1) * 0.03);

        // Direction from camera to look target, converted to Minecraft angles.
        Vec3 dir = worldLook.subtract(worldPos);
        double flat = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
        // Yaw 0 faces +z: dir (0,0,1) gives 0°, and dir (-1,0,0) gives atan2(1,0) = 90°.
        float yaw = (float) (Mth.atan2(-dir.x, dir.z) * 180.0 / Math.PI);
        // Negated because positive pitch looks down: dir (0,1,1) gives -45°.
        float pitch = (float) -(Mth.atan2(dir.y, flat) * 180.0 / Math.PI);
        float fov = pose.fov;
        // Adds a ±0.5° roll sway on top of the shot's roll.
        float roll = pose.roll + (float) Math.sin(hh * 0.9) * 0.5f;

        // Blend in FROM the player's view: position, angle and FOV ease together,
        // so the camera pushes outward instead of snapping to a pre-posed spot.
        if (age < BLEND_IN) {
            // At age 4, u is 0.5 and ease gives 0.5, so the camera is halfway; rotLerp turns by
            // the shorter way round.
            float k = ease(age / (float) BLEND_IN);
            worldPos = new Vec3(lerp(startPos.x, worldPos.x, k),
                    lerp(startPos.y, worldPos.y, k), lerp(startPos.z, worldPos.z, k));
            yaw = Mth.rotLerp(k, startYaw, yaw);
            pitch = Mth.lerp(k, startPitch, pitch);
            fov = Mth.lerp(k, startFov, fov);
            roll *= k;
        } else if (age > ret) {
            // Ease back INTO the player over the tail end.
            float k = ease((age - ret) / (float) Math.max(1, total - ret));
            // The live eye is used, so the camera lands where the player is now; with total 100 at
            // age 95, k is ease(0.5) = 0.5, and k never reaches 1 because age stops at total - 1.
            Vec3 eye = mc.player.getEyePosition();
            worldPos = new Vec3(lerp(worldPos.x, eye.x, k),
                    lerp(worldPos.y, eye.y, k), lerp(worldPos.z, eye.z, k));
            yaw = Mth.rotLerp(k, yaw, mc.player.getYRot());
            pitch = Mth.lerp(k, pitch, mc.player.getXRot());
            fov = Mth.lerp(k, fov, startFov);
            roll *= (1f - k);
        }

        // On the first update, previous equals current, so the opening frame is not interpolated
        // from the marker's spawn position.
        if (first) {
            cam.xo = worldPos.x;
            cam.yo = worldPos.y;
            cam.zo = worldPos.z;
            cam.xRotO = pitch;
            cam.yRotO = yaw;
            fovPrev = fov;
            rollPrev = roll;
        } else {
            // Current values shift into the previous-tick fields before new ones are written; this
            // pair is what render interpolation blends.
            cam.xo = cam.getX();
            cam.yo = cam.getY();
            cam.zo = cam.getZ();
            cam.xRotO = cam.getXRot();
            cam.yRotO = cam.getYRot();
            fovPrev = fovNow;
            rollPrev = rollNow;
            // Unwrap to the previous frame's yaw — stops interpolation turning
            // the long way round on a heading wrap.
            yaw = cam.yRotO + Mth.wrapDegrees(yaw - cam.yRotO);
        }
        // Yaw is stored unwrapped and may exceed ±180; only pitch is clamped to ±90.
        cam.setPos(worldPos.x, worldPos.y, worldPos.z);
        cam.setYRot(yaw);
        cam.setXRot(Mth.clamp(pitch, -90f, 90f));
        fovNow = fov;
        rollNow = roll;
    }

    /** Convert hero-relative local coords (x right, y up, z forward at yaw0). */
    private static Vec3 toWorld(Vec3 base, Vec3 local) {
        // yaw0 = 0 gives forward (0,0,1) and right (-1,0,0), so local (2,1,3) lands at base +
        // (-2,1,3); height is never rotated.
        double y = Math.toRadians(yaw0);
        Vec3 fwd = new Vec3(-Math.sin(y), 0, Math.cos(y));
        Vec3 right = new Vec3(-Math.cos(y), 0, -Math.sin(y));
        return base.add(right.scale(local.x)).add(0, local.y, 0).add(fwd.scale(local.z));
    }

    // ---------------------------------------------------------------------
    // Motion & shot DSL
    // ---------------------------------------------------------------------

    private static double lerp(double a, double b, double t) {
        // Unclamped; t outside 0..1 extrapolates.
        return a + (b - a) * t;
    }

    private static float smooth(float u) {
        // Cubic 3u² − 2u³, flat slope at both ends; smooth(0.5) = 0.5.
        return u * u * (3f - 2f * u);   // smoothstep
    }

    /** Quintic ease — both ends settle, so motion reads as deliberate camera work. */
    private static float ease(float u) {
        // Clamping makes out-of-range input saturate; 6u⁵ − 15u⁴ + 10u³ has zero slope and
        // curvature at 0 and 1, e.g. ease(0.25) ≈ 0.1035.
        u = Mth.clamp(u, 0f, 1f);
        return u * u * u * (u * (u * 6f - 15f) + 10f);
    }

    private static Fn linear(Vec3 a, Vec3 b, Vec3 la, Vec3 lb, double f0, double f1,
                             double r0, double r1) {
        // Camera position, look target, FOV and roll all share one eased progress, so they start
        // and arrive together.
        return u -> {
            float s = ease(u);
            return new Pose(
                    new Vec3(lerp(a.x, b.x, s), lerp(a.y, b.y, s), lerp(a.z, b.z, s)),
                    new Vec3(lerp(la.x, lb.x, s), lerp(la.y, lb.y, s), lerp(la.z, lb.z, s)),
                    (float) lerp(f0, f1, s),
                    (float) lerp(r0, r1, s));
        };
    }

    /** Orbit shot: yaw angle and radius sweep around the target. */
    private static Fn orbit(double r0, double r1, double ang0, double ang1, double h0,
                            double h1, Vec3 look, double f0, double f1, double r0a,
                            double r1a) {
        // Angle is in degrees around the hero; at 0° the camera sits straight ahead on local +z at
        // the current radius, with a fixed look target.
        return u -> {
            float s = ease(u);
            double ang = Math.toRadians(lerp(ang0, ang1, s));
            double rad = lerp(r0, r1, s);
            double h = lerp(h0, h1, s);
            return new Pose(
                    new Vec3(Math.sin(ang) * rad, h, Math.cos(ang) * rad),
                    look,
                    (float) lerp(f0, f1, s),
                    (float) lerp(r0a, r1a, s));
        };
    }

    // ---------------------------------------------------------------------
    // Per-class shot chains
    // ---------------------------------------------------------------------

    private static Vec3 v(double x, double y, double z) {
        return new Vec3(x, y, z);
    }

    /**
     * Offsets are hero-local (positive x is right, negative x left). Most classes truncate
     * fractions of T and give the last shot the remainder: PALADIN at T 100 gets 22, 38, 28 and
     * 12.
     */
    private static List<Shot> build(ClassType c, int T) {
        List<Shot> s = new ArrayList<>();
        switch (c) {
            case PALADIN -> {
                int a = (int) (T * 0.22), b = (int) (T * 0.38), d = (int) (T * 0.28);
                s.add(new Shot(a, linear(v(4.2, 0.6, 1.4), v(3.5, 0.9, 1.0),
                        v(0, 1.0, 0), v(0, 1.2, 0), 62, 48, 0, 0)));
                s.add(new Shot(b, linear(v(6.5, 1.6, 0.6), v(9.0, 3.4, 0.8),
                        v(0, 1.5, 0), v(0, 2.6, 0), 60, 70, 0, 4)));
                s.add(new Shot(d, linear(v(9.5, 3.4, 1.0), v(8.0, 1.1, 2.6),
                        v(0, 2.0, 0.5), v(0, 0.9, 1.4), 70, 60, 4, -4)));
                s.add(new Shot(T - a - b - d, linear(v(11.0, 2.4, -2.0), v(14.0, 4.2, -3.0),
                        v(0, 1.4, 2.0), v(0, 1.6, 2.0), 62, 72, -4, 0)));
            }
            case SHADOW -> {
                // Fixed lengths: at T 100 the shots are 22, 48 and 30. At T 20 they are 22, 10 and
                // 1, summing to 33, so update only samples up to ret 10, inside the first shot.
                int a = 22, d = 30, b = Math.max(10, T - a - d);
                s.add(new Shot(a, linear(v(-3.2, 1.4, 1.2), v(-2.5, 1.5, 0.9),
                        v(0, 1.4, 0), v(0, 1.4, 0), 52, 34, 0, 0)));
                s.add(new Shot(b, linear(v(-6.5, 2.3, 0.2), v(-7.5, 2.8, 0.8),
                        v(0, 1.1, 0.5), v(0, 1.1, 0.5), 74, 70, -5, 5)));
                s.add(new Shot(Math.max(1, T - a - b), linear(v(-8.5, 2.2, 2.6), v(-11.0, 3.4, 3.4),
                        v(0, 1.2, 0), v(0, 1.2, 0), 70, 60, 0, 0)));
            }
            case FLAME -> {
                int a = (int) (T * 0.30), b = (int) (T * 0.18), d = (int) (T * 0.24);
                s.add(new Shot(a, linear(v(4.0, 0.5, 1.6), v(3.4, 1.0, 1.2),
                        v(0, 1.2, 0.5), v(0, 1.4, 0.5), 62, 50, 0, 0)));
                s.add(new Shot(b, linear(v(6.8, 1.8, 0.4), v(7.0, 2.2, 1.0),
                        v(0, 1.7, 5.0), v(0, 1.9, 7.0), 82, 78, 0, 4)));
                s.add(new Shot(d, linear(v(7.5, 2.4, 1.5), v(9.5, 3.4, 3.0),
                        v(0, 1.6, 4.0), v(0, 1.8, 9.0), 78, 74, 4, 0)));
                // Look targets here sit up to 15 blocks ahead of the hero on local z.
                s.add(new Shot(T - a - b - d, linear(v(12.0, 6.0, 6.0), v(14.0, 7.0, 9.0),
                        v(0, 1.0, 13.0), v(0, 1.5, 15.0), 80, 74, 0, 0)));
            }
            case STORM -> {
                int a = (int) (T * 0.22), b = (int) (T * 0.40), d = (int) (T * 0.20);
                s.add(new Shot(a, linear(v(-3.8, 1.0, 1.4), v(-3.2, 1.4, 1.0),
                        v(0, 1.4, 0), v(0, 1.5, 0), 56, 44, 0, 0)));
                s.add(new Shot(b, linear(v(-6.0, 2.0, 0.5), v(-9.5, 4.8, 1.2),
                        v(0, 2.2, 0), v(0, 3.0, 0), 68, 80, 0, -5)));
                s.add(new Shot(d, linear(v(-8.0, 2.2, 3.0), v(-7.0, 2.0, 4.0),
                        v(0, 2.0, 7.0), v(0, 2.0, 9.0), 70, 62, -5, 0)));
                s.add(new Shot(T - a - b - d, linear(v(-7.0, 2.0, 1.0), v(-10.0, 3.6, 1.5),
                        v(0, 1.8, 3.0), v(0, 1.8, 3.0), 62, 72, 0, 0)));
            }
            case FROST -> {
                int a = (int) (T * 0.21), b = (int) (T * 0.37), d = (int) (T * 0.26);
                s.add(new Shot(a, linear(v(3.6, 0.7, 1.5), v(3.0, 1.0, 1.1),
                        v(0, 1.0, 0), v(0, 1.3, 0), 60, 46, 0, 0)));
                s.add(new Shot(b, linear(v(6.5, 1.4, 0.6), v(8.8, 3.2, 0.9),
                        v(0, 1.4, 0), v(0, 2.6, 0), 62, 72, 0, 5)));
                s.add(new Shot(d, linear(v(10.0, 2.6, 2.0), v(9.0, 1.2, 3.0),
                        v(0, 1.8, 0.5), v(0, 1.0, 1.0), 72, 62, 5, -4)));
                s.add(new Shot(T - a - b - d, linear(v(13.0, 4.0, -1.0), v(16.0, 6.0, -2.0),
                        v(0, 1.5, 2.0), v(0, 1.5, 2.0), 64, 76, -4, 0)));
            }
            case VERDANT -> {
                int a = (int) (T * 0.22), b = (int) (T * 0.20), d = (int) (T * 0.34);
                s.add(new Shot(a, linear(v(3.6, 1.0, 1.2), v(3.0, 1.3, 0.9),
                        v(0, 1.3, 0), v(0, 1.5, 0), 58, 46, 0, 0)));
                s.add(new Shot(b, linear(v(7.5, 0.9, 2.0), v(8.5, 1.6, 1.0),
                        v(0, 1.0, 1.0), v(0, 1.4, 0), 74, 68, 0, 3)));
                // This shot climbs to height 9 while the look target rises to 10.
                s.add(new Shot(d, linear(v(10.0, 2.5, 0.5), v(15.0, 9.0, 0.5),
                        v(0, 3.0, 0), v(0, 10.0, 0), 66, 78, 3, -2)));
                s.add(new Shot(T - a - b - d, linear(v(16.0, 7.0, -1.0), v(19.0, 5.0, -2.0),
                        v(0, 6.0, 0), v(0, 2.5, 0), 76, 70, -2, 0)));
            }
            case BLOOD -> {
                int a = (int) (T * 0.25), b = (int) (T * 0.32), d = (int) (T * 0.20);
                s.add(new Shot(a, linear(v(-3.0, 1.5, 1.3), v(-2.4, 1.5, 0.9),
                        v(0, 1.4, 0), v(0, 1.4, 0), 54, 36, 0, 0)));
                s.add(new Shot(b, linear(v(-6.5, 1.6, 0.4), v(-9.0, 4.4, 0.8),
                        v(0, 2.2, 0), v(0, 3.0, 0), 66, 78, 0, -5)));
                s.add(new Shot(d, linear(v(-8.0, 1.2, 2.4), v(-6.5, 1.0, 3.2),
                        v(0, 1.4, 1.5), v(0, 1.2, 2.0), 72, 56, -5, 4)));
                s.add(new Shot(T - a - b - d, linear(v(-12.0, 4.5, -2.0), v(-15.0, 7.0, -3.0),
                        v(0, 1.4, 1.0), v(0, 1.4, 1.0), 66, 78, 4, 0)));
            }
            case EARTH -> {
                int a = (int) (T * 0.28), b = (int) (T * 0.30), d = (int) (T * 0.22);
                s.add(new Shot(a, linear(v(4.2, 0.4, 1.8), v(3.6, 0.9, 1.2),
                        v(0, 1.6, 0), v(0, 1.9, 0), 64, 50, 0, 0)));
                s.add(new Shot(b, linear(v(9.0, 3.2, 1.0), v(11.0, 5.5, 1.5),
                        v(0, 4.0, 0), v(0, 3.5, 0), 82, 86, 0, 3)));
                s.add(new Shot(d, linear(v(10.0, 1.5, 2.5), v(8.5, 1.2, 3.5),
                        v(0, 1.5, 0.5), v(0, 1.2, 1.2), 74, 60, 3, -3)));
                s.add(new Shot(T - a - b - d, linear(v(14.0, 5.0, -2.0), v(17.0, 7.5, -3.0),
                        v(0, 1.2, 1.0), v(0, 1.5, 1.0), 70, 82, -3, 0)));
            }
            case ASTRAL -> {
                int a = (int) (T * 0.20), b = (int) (T * 0.40), d = (int) (T * 0.20);
                s.add(new Shot(a, linear(v(-3.4, 0.5, 1.2), v(-3.0, 0.8, 0.9),
                        v(0, 1.8, 0), v(0, 2.4, 0), 58, 46, 0, 0)));
                s.add(new Shot(b, linear(v(-6.5, 1.8, 0.6), v(-10.0, 5.2, 1.0),
                        v(0, 3.0, 0), v(0, 4.5, 0), 70, 84, 0, 5)));
                s.add(new Shot(d, linear(v(-10.5, 3.8, 2.0), v(-9.0, 2.0, 3.0),
                        v(0, 2.5, 0.5), v(0, 1.5, 1.0), 80, 66, 5, -3)));
                s.add(new Shot(T - a - b - d, linear(v(-14.0, 6.0, -2.0), v(-18.0, 8.0, -3.0),
                        v(0, 2.0, 1.0), v(0, 2.5, 1.0), 66, 82, -3, 0)));
            }
            case STEEL -> {
                int a = (int) (T * 0.22), b = (int) (T * 0.26), d = (int) (T * 0.32);
                s.add(new Shot(a, linear(v(3.4, 1.2, 1.3), v(2.8, 1.5, 0.9),
                        v(0, 1.4, 0), v(0, 1.4, 0), 54, 38, 0, 0)));
                s.add(new Shot(b, linear(v(7.0, 2.0, 0.6), v(8.0, 3.2, 1.0),
                        v(0, 1.8, 0), v(0, 2.0, 0), 70, 66, 0, -3)));
                s.add(new Shot(d, linear(v(9.0, 3.4, 1.0), v(12.0, 7.0, 1.5),
                        v(0, 3.0, 0), v(0, 2.0, 0), 72, 84, -3, 3)));
                s.add(new Shot(T - a - b - d, linear(v(14.0, 4.5, -1.0), v(11.0, 1.8, 3.0),
                        v(0, 1.5, 1.0), v(0, 1.4, 1.5), 78, 62, 3, 0)));
            }
        }
        // A class without a case returns an empty list.
        return s;
    }
}
