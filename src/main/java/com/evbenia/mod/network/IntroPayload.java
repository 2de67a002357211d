/*
 * Carries the boss intro-camera start from server to client. Boss id, tick count and entity id
 * travel as var-ints, the anchor as three doubles and the yaw as a float.
 */
package com.evbenia.mod.network;

import com.evbenia.mod.EvbeniaMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** S→C: play boss `bossId`'s intro camera for `ticks`, anchored at a point and yaw, on entity `entityId`. */
public record IntroPayload(int bossId, int ticks, double x, double y, double z, float yaw, int entityId) implements CustomPacketPayload {
    public static final Type<IntroPayload> TYPE = new Type<>(EvbeniaMod.id("boss_intro"));
    public static final StreamCodec<RegistryFriendlyByteBuf, IntroPayload> CODEC = new StreamCodec<>() {
        @Override
        public IntroPayload decode(RegistryFriendlyByteBuf b) {
            // Read order mirrors encode: two var-ints, three doubles, the float, then the entity
            // id.
            return new IntroPayload(b.readVarInt(), b.readVarInt(), b.readDouble(), b.readDouble(), b.readDouble(), b.readFloat(), b.readVarInt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf b, IntroPayload p) {
            b.writeVarInt(p.bossId());
            b.writeVarInt(p.ticks());
            b.writeDouble(p.x());
            b.writeDouble(p.y());
            b.writeDouble(p.z());
            b.writeFloat(p.yaw());
            // Var-ints keep small ids short, but a negative entity id would take the full five
            // bytes.
            b.writeVarInt(p.entityId());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
