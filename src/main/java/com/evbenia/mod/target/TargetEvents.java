/*
 * Forwards NeoForge events to TargetManager's static per-player maps. Each server player's
 * post-tick advances its lock state. Dimension change and respawn release any lock as lost, logout
 * drops every entry for that UUID, and server stopping empties all maps.
 */
package com.evbenia.mod.target;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "evbenia")
public final class TargetEvents {

    private TargetEvents() {}

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // The instanceof check skips client-side player ticks, so only the server keeps target
        // state.
        if (event.getEntity() instanceof ServerPlayer sp) TargetManager.tick(sp);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // forget works by UUID and sends no sync packet or message to a player who is leaving.
        TargetManager.forget(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) TargetManager.release(sp, true);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) TargetManager.release(sp, true);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        TargetManager.clearAll();
    }
}
