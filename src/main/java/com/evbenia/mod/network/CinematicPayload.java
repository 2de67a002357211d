/*
 * Carries a cinematic-start message from server to client. Its hand-written codec writes class id
 * and tick count as var-ints, the anchor point as three doubles and the yaw as a float.
 */
package com.evbenia.mod.network;

import com.evbenia.mod.EvbeniaMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** S→C: play the class `classId` cinematic camera anchored at a point and yaw for `ticks`. */
public record CinematicPayload(int classId, double x, double y, double z, float yaw, int ticks) implements CustomPacketPayload {
    /**
     * This id names the payload on the wire and links it to its registered handler.
     */
    public static final Type<CinematicPayload> TYPE = new Type<>(EvbeniaMod.id("cinematic"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CinematicPayload> CODEC = new StreamCodec<>() {
        @Override
        public CinematicPayload decode(RegistryFriendlyByteBuf b) {
            // Arguments are read in the exact order encode writes them; changing either side alone
            // would misread every following field.
            return new CinematicPayload(b.readVarInt(), b.readDouble(), b.readDouble(), b.readDouble(), b.readFloat(), b.readVarInt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf b, CinematicPayload p) {
            b.writeVarInt(p.classId());
            b.writeDouble(p.x());
            b.writeDouble(p.y());
            b.writeDouble(p.z());
            b.writeFloat(p.yaw());
            b.writeVarInt(p.ticks());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
