// Stand-in for NeoForge's PacketDistributor: encodes each payload into a real buffer, decodes it
// and calls the other side's handler at once.
package net.neoforged.neoforge.network;

import java.util.function.Consumer;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** Where delivered payloads are reported ("S->C evbenia:sync_rpg"). */
    public static Consumer<String> log = s -> { };
    /** The server player whose client runs in this process, and that client's own player. */
    public static ServerPlayer clientServerPlayer;
    public static Supplier<Player> clientPlayer = () -> null;

    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        toServer(payload);
        for (CustomPacketPayload p : more) toServer(p);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        toClient(player, payload);
        for (CustomPacketPayload p : more) toClient(player, p);
    }

    public static void sendToPlayersNear(ServerLevel level, ServerPlayer except, double x, double y, double z,
            double radius, CustomPacketPayload payload, CustomPacketPayload... more) {
        for (ServerPlayer p : level.players()) {
            if (p != except && p.distanceToSqr(x, y, z) <= radius * radius) sendToPlayer(p, payload, more);
        }
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload,
            CustomPacketPayload... more) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        for (ServerPlayer p : level.players()) {
            // This uses a fixed 128-block radius, while NeoForge sends to the players whose client
            // tracks the entity, plus the entity itself if it is a player.
            if (p == entity || p.distanceToSqr(entity) <= 128 * 128) sendToPlayer(p, payload, more);
        }
    }

    private static void toServer(CustomPacketPayload payload) {
        ServerPlayer sender = clientServerPlayer;
        // With no client player set, the payload is dropped without notice, while NeoForge sends
        // it over the connection.
        if (sender == null) return;
        CustomPacketPayload decoded = roundTrip(PayloadRegistrar.TO_SERVER, payload);
        log.accept("C->S " + payload.type().id());
        handle(PayloadRegistrar.TO_SERVER, decoded, () -> sender);
    }

    private static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload decoded = roundTrip(PayloadRegistrar.TO_CLIENT, payload);
        boolean here = player == clientServerPlayer;
        log.accept("S->C " + payload.type().id() + (here ? "" : " (to " + player.getScoreboardName() + ")"));
        // Only the in-process client runs the handler, at once and on this thread. A payload for
        // any other player is logged but never handled, while NeoForge delivers it over the
        // network.
        if (here) handle(PayloadRegistrar.TO_CLIENT, decoded, clientPlayer);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T roundTrip(
            java.util.Map<net.minecraft.resources.ResourceLocation, PayloadRegistrar.Entry<?>> map, T payload) {
        PayloadRegistrar.Entry<T> e = (PayloadRegistrar.Entry<T>) map.get(payload.type().id());
        if (e == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        e.codec().encode(buf, payload);
        T back = e.codec().decode(buf);
        if (buf.readableBytes() != 0) throw new IllegalStateException("Payload " + payload.type().id()
                + " left " + buf.readableBytes() + " bytes unread");
        return back;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(
            java.util.Map<net.minecraft.resources.ResourceLocation, PayloadRegistrar.Entry<?>> map, T payload,
            Supplier<? extends Player> player) {
        PayloadRegistrar.Entry<T> e = (PayloadRegistrar.Entry<T>) map.get(payload.type().id());
        e.handler().handle(payload, player::get);
    }
}
