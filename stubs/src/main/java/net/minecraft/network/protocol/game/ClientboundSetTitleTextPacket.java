// Stand-in for Minecraft's ClientboundSetTitleTextPacket: sets the title shown on the player's screen.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public record ClientboundSetTitleTextPacket(Component text) implements Packet<Object> {
    @Override
    public void deliver(ServerGamePacketListenerImpl connection) {
        connection.show("title", text);
    }
}
