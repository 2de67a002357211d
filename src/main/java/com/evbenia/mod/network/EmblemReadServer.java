/*
 * Tracks which players are reading their emblem, in a static map from player UUID to the color
 * last announced. Client start and stop packets arrive through handle. Death, respawn and
 * dimension change go through stop, which also tells the client itself and every client tracking
 * the player. Logout and server shutdown only drop entries. StartTracking replays an active
 * reading to a client that newly sees the reader, so late viewers catch up without a fresh
 * broadcast.
 */
package com.evbenia.mod.network;

import com.evbenia.mod.registry.ModAttachments;
import com.evbenia.mod.rpg.ClassType;
import com.evbenia.mod.rpg.PlayerRpgData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Per-player emblem-reading presence. A player is reading iff the server has
 * them in the map — started and stopped by client requests, and stopped
 * automatically on death, respawn and dimension change; dropped on logout.
 */
@EventBusSubscriber(modid = "evbenia")
public final class EmblemReadServer {

    /** Fallback color for players without a class. */
    private static final int DEFAULT_COLOR = 0xFFD25A;

    /**
     * Holds an entry only while a reading is active. Its value is the color last sent, which
     * handle compares against so it can skip duplicate broadcasts.
     */
    private static final Map<UUID, Integer> READING = new HashMap<>();

    private EmblemReadServer() {}

    /**
     * Uses the class color from the RPG attachment, or DEFAULT_COLOR when the player has no class
     * yet.
     */
    private static int colorOf(ServerPlayer sp) {
        ClassType t = sp.getData(ModAttachments.RPG).classType();
        return t != null ? t.color : DEFAULT_COLOR;
    }

    /**
     * Sends one sync packet to the reader's own client and to every client tracking that entity.
     */
    private static void broadcast(ServerPlayer sp, boolean reading, int color) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp,
                new EmblemReadSyncPayload(sp.getId(), reading, color));
    }

    /** C→S start/stop; a start is only broadcast when the color is new. */
    public static void handle(EmblemReadPayload p, IPayloadContext ctx) {
        // A request whose context player is not a ServerPlayer is ignored.
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        if (p.reading()) {
            // A start from a dead or spectating player is dropped without touching the map, so an
            // existing reading stays as it was.
            if (!sp.isAlive() || sp.isSpectator()) return;
            int color = colorOf(sp);
            Integer old = READING.put(sp.getUUID(), color);
            // put returns the previous color, and old != color unboxes it so the values are
            // compared, not the objects. A repeated start with an unchanged color therefore sends
            // nothing, while a class change between starts (say from one class color to another)
            // sends a new broadcast.
            if (old == null || old != color) broadcast(sp, true, color);
        } else {
            stop(sp);
        }
    }

    private static void stop(ServerPlayer sp) {
        // A broadcast goes out only if an entry was removed, so stopping a non-reader sends
        // nothing. The stop packet carries color 0.
        if (READING.remove(sp.getUUID()) != null) broadcast(sp, false, 0);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Unlike stop, this removes the entry without a broadcast.
        if (e.getEntity() instanceof ServerPlayer sp) READING.remove(sp.getUUID());
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) stop(sp);
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) stop(sp);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent e) {
        // Fires for every living death, but only server players can have entries to stop.
        if (e.getEntity() instanceof ServerPlayer sp) stop(sp);
    }

    /** Anyone who starts tracking a reader learns of the active reading. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking e) {
        // Only player readers and player viewers are of interest here. Other entity pairs return
        // at once.
        if (!(e.getTarget() instanceof ServerPlayer reader)) return;
        if (!(e.getEntity() instanceof ServerPlayer viewer)) return;
        Integer color = READING.get(reader.getUUID());
        // Nothing is sent when the target is not reading. The packet goes only to the new viewer,
        // not to everyone.
        if (color != null) {
            PacketDistributor.sendToPlayer(viewer,
                    new EmblemReadSyncPayload(reader.getId(), true, color));
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent e) {
        // Empties the static map so that no readings carry over to the next server started in the
        // same JVM.
        READING.clear();
    }
}
