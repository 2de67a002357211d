/*
 * Carries a client request to spend, refund or reset points as three var-ints, which are read and
 * written in the fixed order kind, index, amount.
 */
package com.evbenia.mod.network;

import com.evbenia.mod.EvbeniaMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server: spend, refund or reset attribute and skill points. */
public record SpendPointPayload(int kind, int index, int amount) implements CustomPacketPayload {
    public static final Type<SpendPointPayload> TYPE = new Type<>(EvbeniaMod.id("spend_point"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SpendPointPayload> CODEC = new StreamCodec<>() {
        @Override public SpendPointPayload decode(RegistryFriendlyByteBuf buf) {
            // Java evaluates the arguments left to right, so the reads match the write order in
            // encode. Reordering either side alone would swap fields.
            return new SpendPointPayload(buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
        }
        @Override public void encode(RegistryFriendlyByteBuf buf, SpendPointPayload p) {
            buf.writeVarInt(p.kind());
            buf.writeVarInt(p.index());
            buf.writeVarInt(p.amount());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
