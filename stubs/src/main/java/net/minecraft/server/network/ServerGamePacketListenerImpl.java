// Stand-in for Minecraft's server-side player connection: what the player is told is kept for the client to show.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    /** Where the client reports what it shows its player by itself ("actionbar\ttext"); the host prints it. */
    public static BiConsumer<ServerPlayer, String> clientView = (p, line) -> { };
    public final ServerPlayer player;
    public final List<String> told = new ArrayList<>();
    /** The player's client when it runs in this process (from its join to its leaving): the packets reach it. */
    public ClientPacketListener client;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        packet.deliver(this);
    }

    public void show(String kind, Component text) {
        String line = "[" + kind + "] " + text.getString();
        told.add(line);
    }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        // Moves the player at once; the game waits for the client to confirm.
        player.moveTo(x, y, z, yRot, xRot);
    }
}
