/*
 * A server-to-client packet that names a client screen by an int id.
 * ClientPayloadHandler::openScreen handles it.
 */
package com.evbenia.mod.network;

import com.evbenia.mod.EvbeniaMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** S→C: open the client UI identified by `screen`. */
public record OpenScreenPayload(int screen) implements CustomPacketPayload {
    public static final Type<OpenScreenPayload> TYPE = new Type<>(EvbeniaMod.id("open_screen"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenScreenPayload> CODEC = new StreamCodec<>() {
        @Override
        public OpenScreenPayload decode(RegistryFriendlyByteBuf b) {
            // The screen id is one VarInt with no validation here. The client handler decides what
            // each value opens.
            return new OpenScreenPayload(b.readVarInt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf b, OpenScreenPayload p) {
            b.writeVarInt(p.screen());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
