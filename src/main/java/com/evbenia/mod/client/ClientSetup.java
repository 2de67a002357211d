/*
 * Runs once on the mod bus at client startup, adding seven HUD layers and binding the boss and pet
 * entity types to their renderers. Each layer is added above all layers present at that moment, so
 * call order decides stacking: later layers, ending with screen effects, draw over earlier ones.
 */
package com.evbenia.mod.client;

import com.evbenia.mod.EvbeniaMod;
import com.evbenia.mod.client.hud.CinematicOverlay;
import com.evbenia.mod.client.hud.ComboHud;
import com.evbenia.mod.client.hud.RpgHud;
import com.evbenia.mod.client.intro.IntroOverlay;
import com.evbenia.mod.client.render.BossRenderer;
import com.evbenia.mod.client.render.PetRenderer;
import com.evbenia.mod.client.target.TargetHud;
import com.evbenia.mod.client.vfx.DamageNumbers;
import com.evbenia.mod.registry.ModEntities;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/** Mod-bus client registrations: the HUD layers and the entity renderers. */
@EventBusSubscriber(modid = "evbenia", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
    private ClientSetup() {}

    @SubscribeEvent
    public static void onGuiLayers(RegisterGuiLayersEvent e) {
        e.registerAboveAll(EvbeniaMod.id("rpg_hud"), RpgHud::render);
        e.registerAboveAll(EvbeniaMod.id("combo"), ComboHud::render);
        e.registerAboveAll(EvbeniaMod.id("target"), TargetHud::render);
        e.registerAboveAll(EvbeniaMod.id("damage_numbers"), DamageNumbers::renderHud);
        e.registerAboveAll(EvbeniaMod.id("cinematic"), CinematicOverlay::render);
        e.registerAboveAll(EvbeniaMod.id("intro_overlay"), IntroOverlay::render);
        // A lambda adapts the layer's delta tracker to the float partial tick that
        // ScreenFx.renderOverlay takes.
        e.registerAboveAll(EvbeniaMod.id("screen_fx"),
                (g, dt) -> ScreenFx.renderOverlay(g, dt.getGameTimeDeltaPartialTick(true)));
    }

    @SubscribeEvent
    public static void onRenderers(EntityRenderersEvent.RegisterRenderers e) {
        // The constructor reference acts as the renderer factory the game calls with its renderer
        // context.
        e.registerEntityRenderer(ModEntities.BOSS.get(), BossRenderer::new);
        e.registerEntityRenderer(ModEntities.PET.get(), PetRenderer::new);
    }
}
