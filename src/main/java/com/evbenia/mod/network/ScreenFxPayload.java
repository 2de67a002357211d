/*
 * A server-to-client packet for one screen effect, made of a ScreenFxKind value, an intensity, a
 * duration and a color. ClientPayloadHandler::screenFx handles it.
 */
package com.evbenia.mod.network;

import com.evbenia.mod.EvbeniaMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** S→C: a screen-space effect (kind from ScreenFxKind). */
public record ScreenFxPayload(int kind, float intensity, int duration, int color) implements CustomPacketPayload {
    public static final Type<ScreenFxPayload> TYPE = new Type<>(EvbeniaMod.id("screen_fx"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ScreenFxPayload> CODEC = new StreamCodec<>() {
        @Override
        public ScreenFxPayload decode(RegistryFriendlyByteBuf b) {
            // The four fields are read in encode order, with the float as a fixed four bytes. The
            // color goes out as a VarInt, so a color whose top bit is set, and is therefore
            // negative as an int, takes five bytes.
            return new ScreenFxPayload(b.readVarInt(), b.readFloat(), b.readVarInt(), b.readVarInt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf b, ScreenFxPayload p) {
            b.writeVarInt(p.kind());
            b.writeFloat(p.intensity());
            b.writeVarInt(p.duration());
            b.writeVarInt(p.color());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
