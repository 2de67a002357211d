/*
 * A client-to-server packet for pet management, with three ints whose meaning depends on the
 * action kind. ModNetwork routes it to ServerHandlers::petAction.
 */
package com.evbenia.mod.network;

import com.evbenia.mod.EvbeniaMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** C→S: a pet-management action (kind, index and amount as the action uses them). */
public record PetActionPayload(int kind, int index, int amount) implements CustomPacketPayload {
    public static final Type<PetActionPayload> TYPE = new Type<>(EvbeniaMod.id("pet_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PetActionPayload> CODEC = new StreamCodec<>() {
        @Override
        public PetActionPayload decode(RegistryFriendlyByteBuf b) {
            // Kind, index and amount are read in the order encode writes them. Every value decodes
            // without checks, so a negative index or amount reaches the handler as sent.
            return new PetActionPayload(b.readVarInt(), b.readVarInt(), b.readVarInt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf b, PetActionPayload p) {
            b.writeVarInt(p.kind());
            b.writeVarInt(p.index());
            b.writeVarInt(p.amount());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
