/*
 * A client-to-server packet that carries one class id from the player's class choice. ModNetwork
 * routes it to ServerHandlers::chooseClass.
 */
package com.evbenia.mod.network;

import com.evbenia.mod.EvbeniaMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ChooseClassPayload(int classId) implements CustomPacketPayload {
    public static final Type<ChooseClassPayload> TYPE = new Type<>(EvbeniaMod.id("choose_class"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ChooseClassPayload> CODEC = new StreamCodec<>() {
        @Override
        public ChooseClassPayload decode(RegistryFriendlyByteBuf b) {
            // The class id is a single VarInt and gets no validation here. Whatever value the
            // client sends reaches the handler unchanged.
            return new ChooseClassPayload(b.readVarInt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf b, ChooseClassPayload p) {
            b.writeVarInt(p.classId());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
