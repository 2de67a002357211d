// Stand-in for Minecraft's Packet: a server-to-client message the player's connection hands on.
package net.minecraft.network.protocol;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

public interface Packet<T> {
    void deliver(ServerGamePacketListenerImpl connection);
}
