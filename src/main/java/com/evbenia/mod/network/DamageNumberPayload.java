/*
 * Carries one floating damage number from server to client. Position uses doubles, box width and
 * amount use floats, and the crit flag is a single boolean.
 */
package com.evbenia.mod.network;

import com.evbenia.mod.EvbeniaMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** S→C: show a floating damage number over a hit entity (its box width), heavy for crits. */
public record DamageNumberPayload(double x, double y, double z, float width, float amount, boolean heavy) implements CustomPacketPayload {
    public static final Type<DamageNumberPayload> TYPE = new Type<>(EvbeniaMod.id("damage_number"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DamageNumberPayload> CODEC = new StreamCodec<>() {
        @Override
        public DamageNumberPayload decode(RegistryFriendlyByteBuf b) {
            // Reads follow encode's order field for field: three doubles, two floats, then the
            // boolean; a mismatch would shift every later value.
            return new DamageNumberPayload(b.readDouble(), b.readDouble(), b.readDouble(), b.readFloat(), b.readFloat(), b.readBoolean());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf b, DamageNumberPayload p) {
            b.writeDouble(p.x());
            b.writeDouble(p.y());
            b.writeDouble(p.z());
            b.writeFloat(p.width());
            b.writeFloat(p.amount());
            // The heavy flag is written last, as one byte.
            b.writeBoolean(p.heavy());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
