// Stand-in for Minecraft's ClientboundSetTitlesAnimationPacket: the title's fade timings.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) implements Packet<Object> {
    /**
     * Does nothing here, unlike the game's client.
     */
    @Override
    public void deliver(ServerGamePacketListenerImpl connection) {
    }
}
