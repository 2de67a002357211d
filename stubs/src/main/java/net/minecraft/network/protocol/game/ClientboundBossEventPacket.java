// Stand-in for Minecraft's ClientboundBossEventPacket: a boss bar added or changed (its name and progress) or, with
// no name, removed, for the player's client to show.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public record ClientboundBossEventPacket(UUID id, Component name, float progress) implements Packet<Object> {
    @Override
    public void deliver(ServerGamePacketListenerImpl connection) {
        if (connection.client != null) connection.client.handleBossUpdate(this);
    }
}
