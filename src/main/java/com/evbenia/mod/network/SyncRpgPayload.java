/*
 * Wraps a PlayerRpgData snapshot for the server-to-client sync. The codec hands all serialization
 * to the data object's own write and read methods.
 */
package com.evbenia.mod.network;

import com.evbenia.mod.EvbeniaMod;
import com.evbenia.mod.rpg.PlayerRpgData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server → client: full RPG state snapshot. */
public record SyncRpgPayload(PlayerRpgData data) implements CustomPacketPayload {
    public static final Type<SyncRpgPayload> TYPE = new Type<>(EvbeniaMod.id("sync_rpg"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncRpgPayload> CODEC = new StreamCodec<>() {
        @Override public SyncRpgPayload decode(RegistryFriendlyByteBuf buf) {
            // Decode starts from a fresh PlayerRpgData and fills it with read, so read has to
            // consume exactly the bytes that write produced.
            PlayerRpgData d = new PlayerRpgData();
            d.read(buf);
            return new SyncRpgPayload(d);
        }
        @Override public void encode(RegistryFriendlyByteBuf buf, SyncRpgPayload p) {
            p.data().write(buf);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
