/*
 * Connects client events to IntroCamera: it drives its tick outside pause and aborts it on logout.
 * While an intro is active, it zeroes movement input, cancels interaction keys, hides the hand and
 * adds the camera's roll. It also sets the FOV and cancels every HUD layer except two of the mod's
 * own.
 */
package com.evbenia.mod.client.intro;

import com.evbenia.mod.client.ScreenFx;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "evbenia", value = Dist.CLIENT)
public final class IntroEvents {

    private IntroEvents() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Pausing freezes the intro and title timers.
        if (Minecraft.getInstance().isPaused()) return;
        IntroCamera.tick();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Drops the camera and the title card so neither carries into the next session.
        IntroCamera.abort();
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (!IntroCamera.active()) return;
        Input in = event.getInput();
        // Clearing both the key flags and the impulses keeps the player still during the shot.
        in.up = false; in.down = false; in.left = false; in.right = false;
        in.jumping = false; in.shiftKeyDown = false;
        in.forwardImpulse = 0f; in.leftImpulse = 0f;
    }

    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        if (IntroCamera.active()) {
            event.setCanceled(true);
            // The canceled click would otherwise still play the arm swing.
            event.setSwingHand(false);
        }
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        if (IntroCamera.active()) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (IntroCamera.active())
            event.setRoll(event.getRoll() + IntroCamera.roll((float) event.getPartialTick()));
    }

    /**
     * LOW priority runs after normal handlers, so this FOV replaces theirs, keeping only the
     * ScreenFx delta.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onFov(ViewportEvent.ComputeFov event) {
        if (!IntroCamera.active()) return;
        float pt = (float) event.getPartialTick();
        event.setFOV(IntroCamera.fov(pt) + ScreenFx.fovDelta(pt));
    }

    /** Hide the HUD during the cinematic, but keep our own screen_fx and intro_overlay layers. */
    @SubscribeEvent
    public static void onGuiLayer(RenderGuiLayerEvent.Pre event) {
        if (!IntroCamera.active()) return;
        ResourceLocation name = event.getName();
        // Layers in the evbenia namespace named screen_fx or intro_overlay still render; all
        // others are canceled.
        if ("evbenia".equals(name.getNamespace())
                && (name.getPath().equals("screen_fx") || name.getPath().equals("intro_overlay"))) return;
        event.setCanceled(true);
    }
}
