package com.evbenia.mod.client.anim;

import com.evbenia.mod.client.Cinematics;
import com.evbenia.mod.client.HitStop;
import com.evbenia.mod.client.render.Draw;
import com.evbenia.mod.item.ClassWeaponItem;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Fading ribbon behind a swung or skill-cast melee class weapon; it samples the blade itself each frame it draws. */
public final class WeaponTrail {
    private WeaponTrail() {}

    /** How long (ticks) a sampled blade position stays in the trail. */
    private static final float LIFE = 5f;
    /** Vanilla swing length in ticks. */
    private static final float SWING = 6f;
    private static final double HILT = 0.55, TIP = 1.85;

    /** One sampled blade: hilt and tip in world space, and when (ticks + partial). */
    private record Sample(Vec3 hilt, Vec3 tip, float time) {}

    /**
     * Keyed by entity id. An entry is removed once all its samples have expired.
     */
    private static final Map<Integer, ArrayDeque<Sample>> TRAILS = new HashMap<>();
    private static final SkillPose.Pose POSE = new SkillPose.Pose();
    /** Game time that sample times are counted from, so they stay small enough for float precision. */
    private static long base;

    /** Samples every swinging or casting melee wielder nearby, then draws all live trails (glow pass). */
    public static void render(Draw d) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            TRAILS.clear();
            return;
        }
        // The base moves only when no trail is live, so all stored sample times share one origin.
        if (TRAILS.isEmpty()) base = level.getGameTime();
        // In ticks since the base, plus this frame's partial tick.
        float now = level.getGameTime() - base + d.partial;
        for (AbstractClientPlayer p : level.players()) {
            // Only melee class weapons leave a trail; ranged kinds are skipped.
            if (!(p.getMainHandItem().getItem() instanceof ClassWeaponItem w) || w.kind.ranged) continue;
            SkillAnims.Active cast = SkillAnims.active().get(p.getId());
            if ((cast == null && !p.swinging) || p.isInvisible() || p.isSpectator()) continue;
            // Wielders farther than 48 blocks from the local player are skipped (compared
            // squared).
            if (mc.player != null && p.distanceToSqr(mc.player) > 48.0 * 48.0) continue;
            boolean fpv = p == mc.player && mc.options.getCameraType().isFirstPerson() && !Cinematics.active();
            if (fpv) continue; // the own blade is off-screen in first person
            ArrayDeque<Sample> trail = TRAILS.computeIfAbsent(p.getId(), k -> new ArrayDeque<>());
            // Frames less than 0.1 tick after the last sample add nothing, so high frame rates
            // don't stack near-duplicate samples.
            if (!trail.isEmpty() && now - trail.peekLast().time() < 0.1f) continue; // same moment, same sample
            // Swing progress 0..1. For example, swingTime 3 plus partial 0.5 gives 3.5 / 6 ≈ 0.58.
            float u = Mth.clamp((p.swingTime + d.partial) / SWING, 0f, 1f);
            // A running skill cast takes precedence over a plain swing.
            trail.addLast(cast != null ? skillBlade(p, cast, d.partial, now) : blade(p, d.partial, u, now));
        }

        Iterator<Map.Entry<Integer, ArrayDeque<Sample>>> it = TRAILS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, ArrayDeque<Sample>> en = it.next();
            ArrayDeque<Sample> trail = en.getValue();
            while (!trail.isEmpty() && now - trail.peekFirst().time() > LIFE) trail.pollFirst();
            if (trail.isEmpty()) {
                it.remove();
                continue;
            }
            // White is used if the wielder is gone or no longer holds a class weapon.
            int color = 0xFFFFFF, core = 0xFFFFFF;
            if (level.getEntity(en.getKey()) instanceof AbstractClientPlayer p
                    && p.getMainHandItem().getItem() instanceof ClassWeaponItem w) {
                color = w.classType.color;
                core = w.classType.color2;
            }
            draw(d, trail, now, color, core);
        }
    }

    /** The blade at swing progress {@code u}: a diagonal cut from high right to low left, in front of the body. */
    private static Sample blade(AbstractClientPlayer p, float pt, float u, float now) {
        float yaw = Mth.rotLerp(pt, p.yBodyRotO, p.yBodyRot);
        double y = Math.toRadians(yaw);
        // In Minecraft's yaw convention, yaw 0 faces +Z.
        Vec3 fwd = new Vec3(-Math.sin(y), 0, Math.cos(y));
        Vec3 right = new Vec3(-Math.cos(y), 0, -Math.sin(y));
        // At a = −1.7 the blade points to the right and up (0.25 + 0.55). At a = 1.5 it points to
        // the left and down. At 0 it points ahead, raised 0.25.
        double a = Mth.lerp(u, -1.7f, 1.5f);                       // sweep angle across the front
        Vec3 dir = fwd.scale(Math.cos(a)).add(right.scale(-Math.sin(a) * 0.85))
                .add(0, 0.25 - Math.sin(a) * 0.55, 0).normalize();
        // The shoulder is 1.35 above the feet; the blade spans 0.55 to 1.85 along dir from there.
        Vec3 shoulder = p.getPosition(pt).add(0, 1.35, 0);
        return new Sample(shoulder.add(dir.scale(HILT)), shoulder.add(dir.scale(TIP)), now);
    }

    /** The blade in the cast's skill pose: body yaw, pose offsets, blade yaw and pitch, all turned by the pose. */
    private static Sample skillBlade(AbstractClientPlayer p, SkillAnims.Active a, float pt, float now) {
        // HitStop.partial keeps the trail on the same frozen or slowed pose as the body. POSE is
        // shared scratch, overwritten on every call.
        SkillAnims.evalAt(a, a.age + HitStop.partial(pt), POSE);
        float yaw = Mth.rotLerp(pt, p.yBodyRotO, p.yBodyRot);
        double y = Math.toRadians(yaw + POSE.bladeYaw), pitch = Math.toRadians(POSE.bladePitch);
        Vector3f dir = new Vector3f((float) (-Math.sin(y) * Math.cos(pitch)), (float) Math.sin(pitch),
                (float) (Math.cos(y) * Math.cos(pitch)));
        // The shoulder is measured from the pose pivot, so the rotation turns it about that point.
        // The 0.9 is added back below.
        Vector3f shoulder = new Vector3f(0f, 1.35f - 0.9f, 0f); // from the pose's pivot, 0.9 above the feet
        SkillPose.rotate(POSE, yaw, dir);
        SkillPose.rotate(POSE, yaw, shoulder);
        double b = Math.toRadians(yaw);
        // The position is body-forward by POSE.fwd, plus the pose's x/z shift, plus the turned
        // shoulder.
        Vec3 at = p.getPosition(pt).add(-Math.sin(b) * POSE.fwd + POSE.jx + shoulder.x, POSE.y + 0.9 + shoulder.y,
                Math.cos(b) * POSE.fwd + POSE.jz + shoulder.z);
        Vec3 v = new Vec3(dir.x, dir.y, dir.z);
        return new Sample(at.add(v.scale(HILT)), at.add(v.scale(TIP)), now);
    }

    /** Quads between consecutive samples, fading with age; a thinner bright core near the tip. */
    private static void draw(Draw d, ArrayDeque<Sample> trail, float now, int color, int core) {
        Sample prev = null;
        for (Sample s : trail) {
            if (prev != null) {
                // Fade runs from 1 for a fresh sample to 0 at LIFE, and alpha uses its square. For
                // example, a sample aged 2.5 ticks gives f = 0.5, so alpha is 0.55 * 0.25 ≈ 0.14.
                float f0 = 1f - (now - prev.time()) / LIFE, f1 = 1f - (now - s.time()) / LIFE;
                int a0 = Draw.a(0.55f * f0 * f0), a1 = Draw.a(0.55f * f1 * f1);
                // Hilt corners get alpha 0, so the ribbon fades in from hilt to tip.
                d.quad(color, prev.hilt(), 0, prev.tip(), a0, s.tip(), a1, s.hilt(), 0);
                // The core spans from 70 % of the blade out to the tip.
                Vec3 m0 = prev.hilt().add(prev.tip().subtract(prev.hilt()).scale(0.7));
                Vec3 m1 = s.hilt().add(s.tip().subtract(s.hilt()).scale(0.7));
                d.quad(core, m0, 0, prev.tip(), Draw.a(0.8f * f0 * f0), s.tip(), Draw.a(0.8f * f1 * f1), m1, 0);
            }
            prev = s;
        }
    }
}
