/*
 * A client-to-server packet with no fields that asks ServerHandlers::friendlyFire to act for the
 * sender.
 */
package com.evbenia.mod.network;

import com.evbenia.mod.EvbeniaMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** C→S: friendly-fire request; carries no data. */
public record FriendlyFirePayload() implements CustomPacketPayload {
    public static final Type<FriendlyFirePayload> TYPE = new Type<>(EvbeniaMod.id("friendly_fire"));
    /**
     * The codec reads and writes nothing. The packet type alone identifies the request.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FriendlyFirePayload> CODEC = new StreamCodec<>() {
        @Override
        public FriendlyFirePayload decode(RegistryFriendlyByteBuf b) {
            return new FriendlyFirePayload();
        }

        @Override
        public void encode(RegistryFriendlyByteBuf b, FriendlyFirePayload p) {}
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
