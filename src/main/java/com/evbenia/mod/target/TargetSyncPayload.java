/*
 * Sends one entity id from server to client as a fixed four-byte int through CODEC, routed by
 * TYPE.
 */
package com.evbenia.mod.target;

import com.evbenia.mod.EvbeniaMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server → client: entity id of the server's current target lock. */
public record TargetSyncPayload(int entityId) implements CustomPacketPayload {

	public static final Type<TargetSyncPayload> TYPE =
			new Type<>(EvbeniaMod.id("target_sync"));

	public static final StreamCodec<RegistryFriendlyByteBuf, TargetSyncPayload> CODEC =
			new StreamCodec<>() {
				@Override
				public TargetSyncPayload decode(RegistryFriendlyByteBuf buf) {
					// Fixed-width readInt must match writeInt in encode; changing one side alone
					// breaks decoding.
					return new TargetSyncPayload(buf.readInt());
				}

				@Override
				public void encode(RegistryFriendlyByteBuf buf, TargetSyncPayload p) {
					buf.writeInt(p.entityId());
				}
			};

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
