/*
 * Ties client game events to the mod's effect systems. On each unpaused client tick with a level
 * loaded, it advances the cinematic, screen-effect, visual-effect, aura and damage-number state.
 * The same tick turns skill-key and menu-key clicks into a cast request to the server or the
 * character screen. Camera-angle and FOV events layer shake, kick and cinematic values onto the
 * game's own, world rendering draws the visual effects after particles, and logout clears every
 * listed effect system and the local RPG data.
 */
package com.evbenia.mod.client;

import com.evbenia.mod.client.anim.HitReact;
import com.evbenia.mod.client.anim.SkillAnims;
import com.evbenia.mod.client.hud.ComboHud;
import com.evbenia.mod.client.intro.IntroCamera;
import com.evbenia.mod.client.screen.CharacterScreen;
import com.evbenia.mod.client.vfx.AuraRenderer;
import com.evbenia.mod.client.vfx.DamageNumbers;
import com.evbenia.mod.client.vfx.VfxManager;
import com.evbenia.mod.network.CastSkillPayload;
import com.evbenia.mod.rpg.PlayerRpgData;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Game-bus client hooks: per-tick updates, skill and menu keys, camera and FOV, world and hand rendering, logout. */
@EventBusSubscriber(modid = "evbenia", value = Dist.CLIENT)
public final class ClientEvents {
    private ClientEvents() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // With the game paused or no level loaded nothing advances, and key clicks stay queued on
        // their mappings until a later tick.
        if (mc.isPaused() || mc.level == null) return;
        Cinematics.tick();
        ScreenFx.tick();
        VfxManager.tick(mc.level);
        AuraRenderer.tick(mc.level);
        DamageNumbers.tick();
        // While HitStop.frozen() holds (freeze ticks above zero), only the skill and hit-reaction
        // poses stop ageing; screen, visual and damage-number effects keep running.
        if (!HitStop.frozen()) { // a hit-stop holds the poses
            SkillAnims.tick();
            HitReact.tick();
        }
        // The array index is the cast slot, so SKILLS[0] sends CastSkillPayload(0); the while loop
        // drains all queued clicks, so two presses in one tick send two payloads.
        for (int i = 0; i < Keys.SKILLS.length; i++) {
            while (Keys.SKILLS[i].consumeClick()) PacketDistributor.sendToServer(new CastSkillPayload(i));
        }
        // Clicks are drained even while another screen is open, so they are dropped there instead
        // of opening the menu later.
        while (Keys.MENU.consumeClick()) {
            if (mc.screen == null) mc.setScreen(new CharacterScreen());
        }
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles e) {
        float pt = (float) e.getPartialTick();
        // Every offset is added to the angle the event already holds, so vanilla camera motion is
        // kept underneath.
        e.setYaw(e.getYaw() + ScreenFx.shakeYaw(pt));
        e.setPitch(e.getPitch() + ScreenFx.shakePitch(pt) + ScreenFx.kickPitch(pt));
        e.setRoll(e.getRoll() + ScreenFx.shakeRoll(pt) + ScreenFx.kickRoll(pt)
                + (Cinematics.active() ? Cinematics.roll(pt) : 0F));
    }

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov e) {
        float pt = (float) e.getPartialTick();
        // A cinematic replaces the FOV outright with its own value plus the screen delta; during
        // the intro camera alone the FOV is left untouched; otherwise the delta is added to the
        // game's FOV.
        if (Cinematics.active()) e.setFOV(Cinematics.fov(pt) + ScreenFx.fovDelta(pt));
        else if (!IntroCamera.active()) e.setFOV(e.getFOV() + ScreenFx.fovDelta(pt));
    }

    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent e) {
        // The event fires for every render stage, so this filter makes the effects draw once per
        // frame.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        VfxManager.render(e.getPoseStack(), e.getCamera(), e.getPartialTick().getGameTimeDeltaPartialTick(false),
                Minecraft.getInstance().renderBuffers().bufferSource());
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent e) {
        SkillAnims.applyFirstPerson(e);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        Cinematics.stop();
        VfxManager.clear();
        DamageNumbers.clear();
        ScreenFx.reset();
        ComboHud.reset();
        SkillAnims.clear();
        HitReact.clear();
        // A fresh PlayerRpgData replaces the old session's, so nothing from the previous world
        // shows before the next sync arrives.
        ClientRpgState.DATA = new PlayerRpgData();
    }
}
