package com.evbenia.mod.client.anim;

import com.mojang.blaze3d.vertex.PoseStack;
import com.evbenia.mod.client.HitStop;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

import org.joml.Quaternionf;

/**
 * Flinch motion for the entity that took a hit.
 *
 * <p>This is pure render-layer motion (a small shake and a tilt on that one
 * entity's pose stack), so it works on any living entity, not just players. The
 * tilt axis is perpendicular to the horizontal vector from the attack origin
 * toward the victim, so the victim always leans away from the hit. Magnitude
 * scales with {@code amp} and fades over {@link #add}'s duration. One
 * {@link net.neoforged.neoforge.client.event.RenderLivingEvent.Pre}/{@code Post}
 * pair per living entity.
 */
@EventBusSubscriber(modid = "evbenia", value = Dist.CLIENT)
public final class HitReact {
    private HitReact() {}

    /**
     * age counts ticks since add. The entry is removed once age reaches total.
     */
    private static final class Reaction {
        double awayX, awayZ; // horizontal unit vector, attacker -> victim
        float amp;           // 0.1..2 magnitude scale
        int age, total;
    }

    /**
     * Keyed by entity id, so a new hit on the same entity replaces its running reaction and
     * restarts it from age 0.
     */
    private static final Map<Integer, Reaction> ACTIVE = new HashMap<>();

    public static void add(int entityId, double ox, double oz, int ticks, float amp) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Entity e = mc.level.getEntity(entityId);
        // Unloaded ids and non-living entities get no flinch.
        if (!(e instanceof LivingEntity)) return;
        Reaction r = new Reaction();
        double dx = e.getX() - ox, dz = e.getZ() - oz;
        double len = Math.sqrt(dx * dx + dz * dz);
        // An origin straight above or at the victim has no horizontal direction. Falling back to
        // +Z avoids dividing by a near-zero length.
        if (len < 1.0e-3) { dx = 0; dz = 1; len = 1; }
        r.awayX = dx / len;
        r.awayZ = dz / len;
        r.amp = Mth.clamp(amp, 0.10f, 2.0f);
        // Duration is held to 3..80 ticks. With total 3, ages 0, 1 and 2 render before removal.
        r.total = Mth.clamp(ticks, 3, 80);
        ACTIVE.put(entityId, r);
    }

    public static void tick() {
        Iterator<Reaction> it = ACTIVE.values().iterator();
        while (it.hasNext()) {
            Reaction r = it.next();
            r.age++;
            if (r.age >= r.total) it.remove();
        }
    }

    public static void clear() {
        ACTIVE.clear();
        PUSHED.clear();
    }

    /** Per-entity pose-stack transforms are paired Pre/Post, so track which ones
     *  actually pushed and only pop those (a finished/missing reaction must not
     *  pop a stack it never pushed). */
    private static final Set<Integer> PUSHED = new HashSet<>();

    /**
     * Lowest priority runs last, so a Pre that an earlier handler cancels never reaches here and
     * no push is left without its Post.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPre(RenderLivingEvent.Pre<?, ?> e) {
        LivingEntity le = e.getEntity();
        Reaction r = ACTIVE.get(le.getId());
        if (r == null) return;
        float pt = HitStop.partial(e.getPartialTick()); // freeze-frame aware
        float time = r.age + pt;
        // u runs 0..1 over the reaction. env is 1 at the start, 0.25 at u = 0.5, and 0 at the end.
        float u = Mth.clamp(time / r.total, 0f, 1f);
        float env = (1f - u) * (1f - u); // tight, snappy falloff — a beat not a drift

        // The offset by entity id keeps several victims hit together from shaking in step.
        float phase = le.getId() * 1.7f;
        // Small horizontal shake that dies out with the envelope.
        double shakeX = Math.sin(time * 4.1f + phase) * 0.05 * r.amp * env;
        double shakeZ = Math.cos(time * 3.7f + phase) * 0.05 * r.amp * env;
        // Recoil: a single sine arc that peaks early and decays.
        float recoil = (float) Math.sin(Math.min(1f, u * 1.8f) * Math.PI) * (float) Math.pow(1f - u, 1.4);
        // Long reactions add a decaying wobble after the recoil.
        boolean wobble = r.total > 24;
        // The wobble applies only to reactions longer than 24 ticks.
        float wob = wobble ? (float) Math.sin(time * 0.75f + phase) * (float) Math.exp(-2.4f * u) * 0.35f : 0f;
        // recoil peaks near u ≈ 0.28 at about 0.63, so amp 1 leans roughly 10° at most before any
        // wobble.
        float pitch = (16f * recoil + 9f * wob) * r.amp;

        PoseStack ps = e.getPoseStack();
        // Every push here must be recorded in PUSHED below, or onPost will never pop it.
        ps.pushPose();
        ps.translate(shakeX, 0, shakeZ);
        // Lean about the horizontal axis PERPENDICULAR to the hit vector, so the
        // victim always rocks back away from the attacker whatever the bearing.
        if (Math.abs(pitch) > 0.01f)
            ps.mulPose(new Quaternionf().fromAxisAngleRad((float) r.awayZ, 0f, (float) -r.awayX, (float) Math.toRadians(pitch)));
        PUSHED.add(le.getId());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPost(RenderLivingEvent.Post<?, ?> e) {
        // remove returns true only for an entity this frame's Pre pushed, so pushes and pops stay
        // balanced.
        if (PUSHED.remove(e.getEntity().getId())) e.getPoseStack().popPose();
    }
}
