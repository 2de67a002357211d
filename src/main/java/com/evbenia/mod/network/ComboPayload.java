/*
 * A server-to-client packet carrying the current combo count and the bonus XP that goes with it.
 * It is handled by ClientPayloadHandler::combo.
 */
package com.evbenia.mod.network;

import com.evbenia.mod.EvbeniaMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** S→C: combo count and bonus XP. */
public record ComboPayload(int count, int bonusXp) implements CustomPacketPayload {
    public static final Type<ComboPayload> TYPE = new Type<>(EvbeniaMod.id("combo"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ComboPayload> CODEC = new StreamCodec<>() {
        @Override
        public ComboPayload decode(RegistryFriendlyByteBuf b) {
            // Count comes first, then bonusXp, matching encode. Each is a VarInt, so small
            // non-negative values take one byte.
            return new ComboPayload(b.readVarInt(), b.readVarInt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf b, ComboPayload p) {
            b.writeVarInt(p.count());
            b.writeVarInt(p.bonusXp());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
