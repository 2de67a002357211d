/*
 * Carries one visual-effect spawn from server to client: the kind, an anchor point and three float
 * parameters whose meaning depends on the kind. The colour travels as a var-int.
 */
package com.evbenia.mod.network;

import com.evbenia.mod.EvbeniaMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** S→C: spawn client visual effect `kind` at a point, with its parameters a/b/c and a colour. */
public record VfxPayload(int kind, double x, double y, double z, float a, float b, float c, int color) implements CustomPacketPayload {
    public static final Type<VfxPayload> TYPE = new Type<>(EvbeniaMod.id("vfx"));
    public static final StreamCodec<RegistryFriendlyByteBuf, VfxPayload> CODEC = new StreamCodec<>() {
        @Override
        public VfxPayload decode(RegistryFriendlyByteBuf b) {
            // Reading order has to match encode exactly: kind, three doubles, a, b and c, then the
            // colour.
            return new VfxPayload(b.readVarInt(), b.readDouble(), b.readDouble(), b.readDouble(), b.readFloat(), b.readFloat(), b.readFloat(), b.readVarInt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf b, VfxPayload p) {
            b.writeVarInt(p.kind());
            b.writeDouble(p.x());
            b.writeDouble(p.y());
            b.writeDouble(p.z());
            b.writeFloat(p.a());
            b.writeFloat(p.b());
            b.writeFloat(p.c());
            // Colour is a var-int, so a value with the top bit set, such as an opaque ARGB colour,
            // takes five bytes and small values fewer.
            b.writeVarInt(p.color());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
