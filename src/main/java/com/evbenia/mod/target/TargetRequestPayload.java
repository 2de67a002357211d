/*
 * Carries one client-chosen action code to the server, written and read as a variable-length int
 * by CODEC and routed by TYPE.
 */
package com.evbenia.mod.target;

import com.evbenia.mod.EvbeniaMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server: target lock request ({@link #FIX_OR_CYCLE} or {@link #RELEASE}). */
public record TargetRequestPayload(int action) implements CustomPacketPayload {

	/**
	 * Decode does not check the value, so any int read off the wire becomes the action.
	 */
	public static final int FIX_OR_CYCLE = 0;
	public static final int RELEASE = 1;

	public static final Type<TargetRequestPayload> TYPE =
			new Type<>(EvbeniaMod.id("target_request"));

	public static final StreamCodec<RegistryFriendlyByteBuf, TargetRequestPayload> CODEC =
			new StreamCodec<>() {
				@Override
				public TargetRequestPayload decode(RegistryFriendlyByteBuf buf) {
					// Must read exactly what encode writes, in the same width, or the payload
					// stream misreads.
					return new TargetRequestPayload(buf.readVarInt());
				}

				@Override
				public void encode(RegistryFriendlyByteBuf buf, TargetRequestPayload p) {
					buf.writeVarInt(p.action());
				}
			};

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
