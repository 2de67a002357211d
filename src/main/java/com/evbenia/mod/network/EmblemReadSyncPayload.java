package com.evbenia.mod.network;

import com.evbenia.mod.EvbeniaMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * S→C: presence of an emblem reading. Broadcast to self + tracking clients on
 * start, sent to a viewer who starts tracking a reader entity, and broadcast
 * with reading=false when a read stops.
 */
public record EmblemReadSyncPayload(int entityId, boolean reading, int color) implements CustomPacketPayload {
    /**
     * The server sends this on start, on stop, and to new trackers of a reader.
     */
    public static final Type<EmblemReadSyncPayload> TYPE = new Type<>(EvbeniaMod.id("emblem_read_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, EmblemReadSyncPayload> CODEC = new StreamCodec<>() {
        @Override
        public EmblemReadSyncPayload decode(RegistryFriendlyByteBuf b) {
            // Color is a fixed 4-byte int, not a varint, so its size does not depend on the value.
            // On a stop, reading is false and color is 0.
            return new EmblemReadSyncPayload(b.readVarInt(), b.readBoolean(), b.readInt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf b, EmblemReadSyncPayload p) {
            b.writeVarInt(p.entityId());
            b.writeBoolean(p.reading());
            b.writeInt(p.color());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
