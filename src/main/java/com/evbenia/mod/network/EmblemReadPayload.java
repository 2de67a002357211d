/*
 * A client-to-server packet with one flag that starts or stops the sender's emblem reading.
 * EmblemReadServer.handle consumes it and keeps the server-side record.
 */
package com.evbenia.mod.network;

import com.evbenia.mod.EvbeniaMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * C→S: the local player started (reading=true) or stopped (reading=false)
 * reading their emblem.
 */
public record EmblemReadPayload(boolean reading) implements CustomPacketPayload {
    public static final Type<EmblemReadPayload> TYPE = new Type<>(EvbeniaMod.id("emblem_read"));
    public static final StreamCodec<RegistryFriendlyByteBuf, EmblemReadPayload> CODEC = new StreamCodec<>() {
        @Override
        public EmblemReadPayload decode(RegistryFriendlyByteBuf b) {
            // The flag takes a single byte on the wire. True means start, false means stop.
            return new EmblemReadPayload(b.readBoolean());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf b, EmblemReadPayload p) {
            b.writeBoolean(p.reading());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
