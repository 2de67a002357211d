package com.evbenia.mod.client.target;

import com.evbenia.mod.client.Cinematics;
import com.evbenia.mod.client.Keys;
import com.evbenia.mod.client.intro.IntroCamera;
import com.evbenia.mod.item.ClassWeaponItem;
import com.evbenia.mod.target.TargetRequestPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side target state + keybind driver. Tap or hold the target key (or <b>Use</b> with a melee
 * class weapon) to send target requests to the server. While locked, the camera is pulled toward the target.
 */
@EventBusSubscriber(modid = "evbenia", value = Dist.CLIENT)
public final class ClientTargeting {

    /** Master "auto face-the-target" toggle for the soft-lock camera pull. */
    public static final boolean SOFT_LOCK = true;

    /** Hold-vs-tap threshold in ticks (~0.6s). */
    private static final int HOLD_TICKS = 12;
    /** Max degrees the soft-lock is allowed to rotate the camera horizontally per tick. */
    private static final float MAX_YAW_STEP = 8f; // deg/tick
    private static final float MAX_PITCH_STEP = 4f; // deg/tick — slower vertical

    private static int targetId = -1;

    /** Hold/tap state machine for a key: tap sends action 0, hold (or shift+press) sends action 1. */
    private static final class Hold {
        boolean holding = false;
        boolean handled = false; // sent a hold request during this press
        int ticks = 0;

        /** {@code pressed}: a press was consumed this tick; {@code shift}: shift held; {@code down}: key held. */
        void update(boolean pressed, boolean shift, boolean down) {
            // A further press while already holding is ignored until the key is released.
            if (pressed && !holding) {
                holding = true;
                handled = false;
                ticks = 0;
                // Marking it handled keeps the release that follows from also sending a tap.
                if (shift) { // shift+press acts like a hold right away
                    handled = true;
                    send(TargetRequestPayload.RELEASE);
                }
            }
            if (!holding) return;
            if (down) {
                ticks++;
                // Because of handled, the hold request fires once per press, however long the key
                // stays down.
                if (!handled && ticks >= HOLD_TICKS) { // hold reached the threshold
                    handled = true;
                    send(TargetRequestPayload.RELEASE);
                }
            } else {
                // A press and release within one tick arrives with down false and still counts as
                // a tap.
                holding = false;
                if (!handled) send(TargetRequestPayload.FIX_OR_CYCLE); // short press
            }
        }

        void clear() {
            holding = false;
            handled = false;
            ticks = 0;
        }
    }

    private static final Hold KEY_HOLD = new Hold();

    private static void send(int action) {
        PacketDistributor.sendToServer(new TargetRequestPayload(action));
    }

    private ClientTargeting() {
    }

    /** Sets the locked client-side entity id, or -1 for none. */
    public static void setTarget(int entityId) {
        targetId = entityId;
        // A new target starts with no baseline and no pause, so tracking begins on the next tick.
        haveLast = false;
        pause = 0;
    }

    /** Clear all local targeting/animation state (called on logout). */
    public static void reset() {
        targetId = -1;
        KEY_HOLD.clear();
        USE_HOLD.clear();
        usePressed = false;
        haveLast = false;
        pause = 0;
    }

    /** The locked target entity (must be alive and loaded), or null when nothing is locked. */
    @Nullable
    public static LivingEntity target() {
        Minecraft mc = Minecraft.getInstance();
        if (targetId < 0 || mc.level == null) return null;
        // A dead or unloaded entity only makes this lookup return null; targetId itself stays set.
        return mc.level.getEntity(targetId) instanceof LivingEntity le && le.isAlive() ? le : null;
    }

    /** Turns the local player to the given yaw/pitch. */
    public static void onFace(float yaw, float pitch) {
        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null) return;
        p.setYRot(yaw);
        p.setXRot(pitch);
        p.setYHeadRot(yaw);
        // A server-ordered turn is not manual input; dropping the baseline keeps it from starting
        // the pause.
        haveLast = false;
    }

    /** Drives the target key and Use holds, then the soft-lock camera. HUD rendered in {@link TargetHud}. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (mc.level == null || p == null) return;

        boolean pressed = false;
        while (Keys.TARGET.consumeClick()) pressed = true;
        // The Use press is taken and cleared before the screen check, so a press captured as a
        // screen opens is dropped rather than replayed later.
        boolean usePress = usePressed;
        boolean useShift = usePressedShift;
        usePressed = false;

        // No targeting while a screen or cutscene is up, and none without a class weapon equipped.
        if (mc.screen != null || Cinematics.active() || IntroCamera.active()) {
            // Clearing the holds means a press in progress sends nothing once the screen or
            // cutscene ends.
            KEY_HOLD.clear();
            USE_HOLD.clear();
            return;
        }
        if (!holdsWeapon(p)) {
            KEY_HOLD.clear();
            USE_HOLD.clear();
            // Camera changes made while unarmed must not count as manual movement once the weapon
            // is back in hand.
            haveLast = false;
            if (pressed) {
                p.displayClientMessage(Component.translatable("msg.evbenia.target_need_weapon"), true);
            }
            return;
        }

        KEY_HOLD.update(pressed, Screen.hasShiftDown(), Keys.TARGET.isDown());
        USE_HOLD.update(usePress, useShift, mc.options.keyUse.isDown());

        if (!SOFT_LOCK || mc.isPaused()) return; // targeting data + HUD stay; only the camera tick is gated
        LivingEntity t = target();
        if (t == null) {
            haveLast = false;
            return;
        }

        softLock(p, t);
    }

    /** True if the player holds a class weapon in the main hand. */
    public static boolean holdsWeapon(@Nullable LocalPlayer p) {
        return p != null && p.getMainHandItem().getItem() instanceof ClassWeaponItem;
    }

    /**
     * A <b>melee class weapon with an empty offhand</b> turns the <b>Use</b> keybind (right click) into
     * a targeter, as long as the crosshair is on nothing or on an enemy. Ranged weapons, a filled
     * offhand, or looking at a block or non-enemy entity keep the normal interaction.
     */
    private static boolean useControlsTarget(Minecraft mc, LocalPlayer p) {
        if (!(p.getMainHandItem().getItem() instanceof ClassWeaponItem w) || w.kind.ranged) return false;
        if (!p.getOffhandItem().isEmpty()) return false;
        HitResult hr = mc.hitResult;
        // No crosshair target counts as free space; a block hit is not an EntityHitResult, so it
        // falls through to false.
        if (hr == null || hr.getType() == HitResult.Type.MISS) return true;
        return hr instanceof EntityHitResult eh && eh.getEntity() instanceof Enemy;
    }

    // The same press/hold handling driven off the Use action; the press is recorded here and
    // consumed in onClientTick.
    private static boolean usePressed = false;
    private static boolean usePressedShift = false;
    private static final Hold USE_HOLD = new Hold();

    /** Captures the Use keybind while a melee class weapon controls targeting; the hold logic lives in {@link #onClientTick}. */
    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered e) {
        // Use triggers for the offhand keep their normal behaviour.
        if (!e.isUseItem() || e.getHand() != InteractionHand.MAIN_HAND) return;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null || mc.screen != null || Cinematics.active() || IntroCamera.active()) return;
        if (!useControlsTarget(mc, p)) return; // keep normal right-click
        e.setCanceled(true);     // no vanilla use action
        e.setSwingHand(false);   // the click isn't a swing
        usePressed = true;       // handled in onClientTick via USE_HOLD
        // Shift is read here because it may be released by the time the tick handles the press.
        usePressedShift = Screen.hasShiftDown(); // shift state at press time
    }

    private static boolean haveLast = false;
    private static float lastYaw;
    private static float lastPitch;
    private static int pause = 0;

    private static void softLock(LocalPlayer p, LivingEntity t) {
        float yaw = p.getYRot();
        float pitch = p.getXRot();
        // Any change to the camera since last tick was the player's own: manual input pauses
        // the tracking for a moment instead of pulling the view away from the mouse.
        if (haveLast && (Math.abs(Mth.wrapDegrees(yaw - lastYaw)) > 0.01f
                || Math.abs(pitch - lastPitch) > 0.01f)) {
            // This is set again on every tick with movement and decremented in the same tick, so
            // tracking resumes on the 12th tick after the last manual change.
            pause = 12; // ~0.6 s hands-off after any manual movement
        }
        if (pause > 0) {
            --pause;
            // The baseline keeps moving during the pause, so continued mouse movement keeps
            // extending it.
            lastYaw = yaw;
            lastPitch = pitch;
            haveLast = true;
            return;
        }

        Vec3 eye = p.getEyePosition();
        Vec3 c = t.getBoundingBox().getCenter();
        double dx = c.x - eye.x, dy = c.y - eye.y, dz = c.z - eye.z;
        double h = Math.sqrt(dx * dx + dz * dz);
        // With the target almost straight above or below, atan2 on the tiny horizontal offset
        // swings wildly, so the camera is left alone.
        if (h < 0.5) {
            lastYaw = yaw;
            lastPitch = pitch;
            haveLast = true;
            return;
        }

        // Minecraft yaw 0 faces +Z and 90 faces -X, hence the -90 offset. A target straight at +Z
        // gives atan2 = 90, so yaw 0; one at -X gives 180 - 90 = 90.
        float wantYaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90f);
        // Negative pitch looks up, so a target above the eyes (dy > 0) gives a negative angle.
        float wantPitch = (float) -Math.toDegrees(Math.atan2(dy, h));
        float dYaw = Mth.wrapDegrees(wantYaw - yaw);
        float dPitch = wantPitch - pitch;
        if (Math.abs(dYaw) > 100f) {
            // Target is behind us: the camera stays free and the lock doesn't move it.
        } else if (Math.abs(dYaw) > 0.5f || Math.abs(dPitch) > 0.5f) {
            // Proportional pull (0.30 of the remaining angle) clamped to a per-tick step,
            // then pitch clamped to the valid range.
            yaw += Mth.clamp(dYaw * 0.30f, -MAX_YAW_STEP, MAX_YAW_STEP);
            pitch = Mth.clamp(pitch + Mth.clamp(dPitch * 0.30f, -MAX_PITCH_STEP, MAX_PITCH_STEP), -90f, 90f);
            p.setYRot(yaw);
            p.setXRot(pitch);
        }
        // baseline for the next tick's manual-movement check is what was written this tick
        lastYaw = p.getYRot();
        lastPitch = p.getXRot();
        haveLast = true;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        // Without this, the old id and any held-key state would carry into the next session.
        reset();
    }
}
