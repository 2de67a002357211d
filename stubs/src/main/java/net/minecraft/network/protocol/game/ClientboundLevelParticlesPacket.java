// Stand-in for Minecraft's ClientboundLevelParticlesPacket: particles at a point, for the player's client to add.
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public record ClientboundLevelParticlesPacket(ParticleOptions particle, double x, double y, double z, float xDist,
        float yDist, float zDist, float maxSpeed, int count) implements Packet<Object> {
    @Override
    public void deliver(ServerGamePacketListenerImpl connection) {
        if (connection.client != null) connection.client.handleParticleEvent(this);
    }
}
