/*
 * Keeps one shared map of active rolls keyed by entity id, filled by onStart when the server's
 * start payload arrives and emptied when a roll's age reaches its length, when its entity is gone,
 * on logout, or when there is no level or player. The client tick advances every roll and spawns
 * its trail, while the player-tick, movement-input, camera and FOV handlers read the entry of the
 * local player only. Body rendering pairs a pose push in onPlayerPre with a pop in onPlayerPost,
 * and a second id set makes the pop happen only where a push did. Sneak presses from keyboard or
 * mouse share one timestamp that detects the double tap.
 */
package com.evbenia.mod.client.dodge;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.evbenia.mod.client.Cinematics;
import com.evbenia.mod.client.ClientRpgState;
import com.evbenia.mod.dodge.DodgeManager;
import com.evbenia.mod.dodge.DodgeRequestPayload;
import com.evbenia.mod.dodge.DodgeStartPayload;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.joml.Quaternionf;

/**
 * Client side of the dodge roll: double-tapping the sneak key sends a dodge
 * request to the server, which answers with a start payload per rolling
 * entity.
 *
 * While the local player rolls, its horizontal velocity is driven by the roll
 * (vertical velocity is kept), movement input is cleared, and the camera
 * pitches/leans and widens its FOV. Every rolling entity leaves a particle
 * trail and its body spins once around a lateral axis.
 */
@EventBusSubscriber(modid = "evbenia", value = Dist.CLIENT)
public final class DodgeClient {

    private DodgeClient() {}

    /**
     * Largest gap in milliseconds between two sneak presses that still counts as a double tap; a
     * gap of exactly 250 qualifies because the comparison uses <=.
     */
    private static final long DOUBLE_TAP_MS = 250;

    /** An active roll: horizontal direction, length in ticks and ticks elapsed. */
    private static final class Roll {
        final float dx, dz;
        final int total;
        int age;
        Roll(float dx, float dz, int total) {
            this.dx = dx;
            this.dz = dz;
            // Clamped to at least 2 so that total - 1 in onPlayerTick is never zero; a payload of
            // 0 or 1 ticks yields a 2-tick roll.
            this.total = Math.max(2, total);
        }
    }

    /**
     * A new start payload for an entity that is already rolling replaces its roll, restarting age
     * at 0.
     */
    private static final Map<Integer, Roll> ROLLS = new HashMap<>();
    /** Entities whose current body-render push we armed. */
    private static final Set<Integer> PUSHED = new HashSet<>();
    /**
     * Sentinel far in the past, so the first press after a reset can never fall inside the
     * double-tap window.
     */
    private static long lastPressMs = -100000L;
    /**
     * Game tick before which no further request is sent; moved 6 ticks ahead on each send.
     */
    private static long nextSendTick = 0L;

    public static void onStart(DodgeStartPayload p, IPayloadContext ctx) {
        ROLLS.put(p.entityId(), new Roll(p.dirX(), p.dirZ(), p.ticks()));
    }

    public static boolean rolling() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && ROLLS.containsKey(mc.player.getId());
    }

    // ---- input: double-tap detection ----

    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        if (event.getAction() != InputConstants.PRESS) return;
        Minecraft mc = Minecraft.getInstance();
        // Key and mouse presses both funnel into press with the same timestamp, so a double tap
        // may mix a key and a mouse button bound to sneak.
        if (mc.options.keyShift.matches(event.getKey(), event.getScanCode())) {
            press(mc);
        }
    }

    @SubscribeEvent
    public static void onMouse(InputEvent.MouseButton.Pre event) {
        if (event.getAction() != InputConstants.PRESS) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.keyShift.matchesMouse(event.getButton())) {
            press(mc);
        }
    }

    private static void press(Minecraft mc) {
        // With a screen open or no player or level, a pending first tap is discarded, so a press
        // before opening a menu cannot pair with one after it.
        if (mc.screen != null || mc.player == null || mc.level == null) {
            lastPressMs = -100000L;
            return;
        }
        long now = System.nanoTime() / 1_000_000L;
        // The timestamp is reset after a double tap, so a third quick press starts a new pair
        // instead of firing again; presses at 1000 and 1200 ms fire, and a press at 1300 only
        // records 1300.
        if (now - lastPressMs <= DOUBLE_TAP_MS) {
            lastPressMs = -100000L;
            tryDodge(mc);
        } else {
            lastPressMs = now;
        }
    }

    private static void tryDodge(Minecraft mc) {
        LocalPlayer pl = mc.player;
        long tick = mc.level.getGameTime();
        // Throttled by nextSendTick and ignored while the local player is already rolling.
        if (tick < nextSendTick || ROLLS.containsKey(pl.getId())) return;
        // no dodge during cinematics or while locked
        if (Cinematics.active() || ClientRpgState.DATA.lockTicks > 0) return;
        if (!pl.isAlive() || pl.isSpectator() || pl.isPassenger() || pl.isFallFlying()
                || pl.getAbilities().flying || pl.isInWater() || pl.isInLava() || pl.onClimbable()) return;
        // cheap pre-check: energy gate
        if (ClientRpgState.DATA.hasClass() && ClientRpgState.DATA.energy < DodgeManager.ENERGY_COST) return;
        // The throttle is armed only after every check passes, so a rejected attempt does not
        // delay the next one.
        nextSendTick = tick + 6;
        // Each axis is -1, 0 or 1: up minus down and left minus right, so holding both opposing
        // keys gives 0.
        int forward = (mc.options.keyUp.isDown() ? 1 : 0) - (mc.options.keyDown.isDown() ? 1 : 0);
        int strafe = (mc.options.keyLeft.isDown() ? 1 : 0) - (mc.options.keyRight.isDown() ? 1 : 0);
        PacketDistributor.sendToServer(new DodgeRequestPayload(forward, strafe));
    }

    // ---- roll bookkeeping (runs for every rolling entity) ----

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // With no level, entities cannot be looked up, so all rolls are dropped.
        if (mc.level == null || mc.player == null) {
            ROLLS.clear();
            return;
        }
        // While paused, ages do not advance, so rolls resume where they stopped.
        if (mc.isPaused() || ROLLS.isEmpty()) return;
        var it = ROLLS.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            Roll r = e.getValue();
            var ent = mc.level.getEntity(e.getKey());
            if (ent == null || !ent.isAlive()) {
                it.remove();
                continue;
            }
            spawnTrail(mc, ent, r);
            // The trail is spawned before aging, so the first tick sees age 0 and gets the poof
            // burst; a roll of total 8 spawns trails at ages 0 to 7 and is removed once age
            // reaches 8.
            r.age++;
            if (r.age >= r.total) it.remove();
        }
    }

    /** Movement trail: dust clouds, ground-block particles, and a poof on the first tick. */
    private static void spawnTrail(Minecraft mc, Entity ent, Roll r) {
        RandomSource rnd = mc.level.random;
        double x = ent.getX();
        double y = ent.getY() + 0.08;
        double z = ent.getZ();
        for (int i = 0; i < 2; i++) {
            // Cloud particles drift against the roll direction.
            mc.level.addParticle(ParticleTypes.CLOUD, x + (rnd.nextDouble() - 0.5) * 0.5, y,
                    z + (rnd.nextDouble() - 0.5) * 0.5, -r.dx * 0.04, 0.02, -r.dz * 0.04);
        }
        BlockState below = mc.level.getBlockState(BlockPos.containing(x, y - 0.25, z));
        // The block a quarter block below the spawn height supplies particles on even ages only,
        // halving their rate.
        if (!below.isAir() && r.age % 2 == 0) {
            mc.level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, below), x, y, z,
                    -r.dx * 0.12 + (rnd.nextDouble() - 0.5) * 0.1, 0.12,
                    -r.dz * 0.12 + (rnd.nextDouble() - 0.5) * 0.1);
        }
        if (r.age == 0) {
            for (int i = 0; i < 6; i++) {
                mc.level.addParticle(ParticleTypes.POOF, x, y, z,
                        (rnd.nextDouble() - 0.5) * 0.2, 0.03, (rnd.nextDouble() - 0.5) * 0.2);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        if (!(event.getEntity() instanceof LocalPlayer pl)) return;
        Roll r = ROLLS.get(pl.getId());
        // Riding or gliding players keep their own motion, while their roll still ages and
        // renders.
        if (r == null || pl.isPassenger() || pl.isFallFlying()) return;
        // u runs from 0 at age 0 to 1 at age total - 1, so speed falls from the full impulse to
        // zero on the last moving tick; total 5 and age 2 give u 0.5 and speed IMPULSE × 0.5 ×
        // 0.875 = 0.4375 × IMPULSE.
        float u = Mth.clamp((float) r.age / (r.total - 1), 0f, 1f);
        double speed = DodgeManager.IMPULSE * (1.0 - u) * (1.0 - 0.25 * u);
        Vec3 v = pl.getDeltaMovement();
        pl.setDeltaMovement(r.dx * speed, v.y, r.dz * speed);  // vy untouched
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (!(event.getEntity() instanceof LocalPlayer pl) || !ROLLS.containsKey(pl.getId())) return;
        Input in = event.getInput();
        // Zeroing every key and impulse keeps steering, jumping and sneaking from changing the
        // roll.
        in.up = in.down = in.left = in.right = false;
        in.jumping = false;
        in.shiftKeyDown = false;
        in.forwardImpulse = 0f;
        in.leftImpulse = 0f;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Resets everything, so no roll or half-finished double tap carries into the next session.
        ROLLS.clear();
        PUSHED.clear();
        lastPressMs = -100000L;
        nextSendTick = 0L;
    }

    // ---- rendering: body spin push, camera angles/FOV ----

    private static float progress(Roll r, float pt) {
        // Unlike the velocity curve, this divides by total and adds the partial tick, so visuals
        // move smoothly between ticks and reach 1 only at age total.
        return Mth.clamp((r.age + pt) / r.total, 0f, 1f);
    }

    /** Camera during the local roll: pitch follows the forward component of
     *  the roll direction, roll leans with its sideways component. */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Roll r = localRoll();
        if (r == null) return;
        Minecraft mc = Minecraft.getInstance();
        float t = progress(r, (float) event.getPartialTick());
        // bell rises from 0 to 1 at mid-roll and falls back to 0, scaling each camera effect.
        float bell = Mth.sin(t * (float) Math.PI);
        double yaw = Math.toRadians(mc.player.getYRot());
        // The roll direction is projected onto the facing: fwd is 1 straight ahead and -1 straight
        // back, and left is positive for a roll to the player's left.
        float fwd = (float) (r.dx * (-Math.sin(yaw)) + r.dz * Math.cos(yaw));
        float left = (float) (r.dx * Math.cos(yaw) + r.dz * Math.sin(yaw));
        // A straight forward roll changes pitch by +26 degrees at mid-roll; a straight backward
        // one by -26 - 10 = -36.
        event.setPitch(event.getPitch() + 26f * bell * fwd - 10f * bell * Math.max(0f, -fwd));
        // A roll straight to the left (left = 1) shifts the camera roll by -9 degrees at mid-roll.
        event.setRoll(event.getRoll() - 9f * bell * left);
    }

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        Roll r = localRoll();
        if (r == null) return;
        float t = progress(r, (float) event.getPartialTick());
        // FOV widens by up to 7 at mid-roll and is unchanged at both ends.
        event.setFOV(event.getFOV() + 7.0 * Mth.sin(t * (float) Math.PI));
    }

    private static Roll localRoll() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? null : ROLLS.get(mc.player.getId());
    }

    /** Body spin: one full turn around a horizontal axis perpendicular to the
     *  roll direction, pivoting 0.8 above the feet, with a brief dip and
     *  vertical squash. The matching pop happens in onPlayerPost. */
    @SubscribeEvent
    public static void onPlayerPre(RenderPlayerEvent.Pre event) {
        Player pl = event.getEntity();
        Roll r = ROLLS.get(pl.getId());
        if (r == null) return;
        float t = progress(r, event.getPartialTick());
        float e = t * t * (3f - 2f * t);            // smoothstep: accelerate, settle
        // e reaches exactly 1 at t = 1, so a finished roll ends upright after one whole turn.
        float ang = 360f * e;
        PoseStack ps = event.getPoseStack();
        ps.pushPose();
        // dip the body down mid-roll
        ps.translate(0.0, -0.18 * Mth.sin(t * (float) Math.PI), 0.0);
        // rotate about a pivot 0.8 above the feet
        ps.translate(0.0, 0.8, 0.0);
        // The axis (dz, 0, -dx) is horizontal and perpendicular to the roll direction, since its
        // dot product with (dx, 0, dz) is zero.
        ps.mulPose(new Quaternionf().fromAxisAngleRad(r.dz, 0f, -r.dx, (float) Math.toRadians(ang)));
        ps.translate(0.0, -0.8, 0.0);
        float sy = 1f - 0.18f * Mth.sin(t * (float) Math.PI);
        // Applied after returning from the pivot, so the squash of up to 18 percent at mid-roll
        // shrinks the body toward its feet.
        ps.scale(1f, sy, 1f);
        // The id is recorded so onPlayerPost pops even if the roll ends between the two render
        // events.
        PUSHED.add(pl.getId());
    }

    @SubscribeEvent
    public static void onPlayerPost(RenderPlayerEvent.Post event) {
        // remove returns false for entities that were not pushed, so every other player's render
        // leaves the stack untouched.
        if (PUSHED.remove(event.getEntity().getId())) {
            event.getPoseStack().popPose();
        }
    }
}
