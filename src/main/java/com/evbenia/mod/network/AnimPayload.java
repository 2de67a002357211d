/*
 * A server-to-client packet telling clients to play a packed AnimKind on the entity with a given
 * network id for a number of ticks. It is registered in ModNetwork and handled by
 * ClientPayloadHandler::anim.
 */
package com.evbenia.mod.network;

import com.evbenia.mod.EvbeniaMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** S→C: play an animation `anim` (packed AnimKind) for `ticks` on an entity. */
public record AnimPayload(int entityId, int anim, int ticks) implements CustomPacketPayload {
    public static final Type<AnimPayload> TYPE = new Type<>(EvbeniaMod.id("anim"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AnimPayload> CODEC = new StreamCodec<>() {
        @Override
        public AnimPayload decode(RegistryFriendlyByteBuf b) {
            // Reads the three VarInts in the same order encode writes them. Changing either side
            // alone would shift every field.
            return new AnimPayload(b.readVarInt(), b.readVarInt(), b.readVarInt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf b, AnimPayload p) {
            b.writeVarInt(p.entityId());
            b.writeVarInt(p.anim());
            b.writeVarInt(p.ticks());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
