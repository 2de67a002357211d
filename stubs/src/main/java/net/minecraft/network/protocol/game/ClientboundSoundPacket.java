// Stand-in for Minecraft's ClientboundSoundPacket: a sound played at a point, for the player's client to play.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public record ClientboundSoundPacket(SoundEvent sound, SoundSource source, double x, double y, double z, float volume,
        float pitch) implements Packet<Object> {
    @Override
    public void deliver(ServerGamePacketListenerImpl connection) {
        if (connection.client != null) connection.client.handleSoundEvent(this);
    }
}
