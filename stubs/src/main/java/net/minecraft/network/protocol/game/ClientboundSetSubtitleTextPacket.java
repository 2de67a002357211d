// Stand-in for Minecraft's ClientboundSetSubtitleTextPacket: sets the subtitle shown on the player's screen.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public record ClientboundSetSubtitleTextPacket(Component text) implements Packet<Object> {
    @Override
    public void deliver(ServerGamePacketListenerImpl connection) {
        connection.show("subtitle", text);
    }
}
