/*
 * A client-to-server packet carrying only a skill slot index. ModNetwork routes it to
 * ServerHandlers::castSkill.
 */
package com.evbenia.mod.network;

import com.evbenia.mod.EvbeniaMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** C→S: cast the skill in `slot`. */
public record CastSkillPayload(int slot) implements CustomPacketPayload {
    public static final Type<CastSkillPayload> TYPE = new Type<>(EvbeniaMod.id("cast_skill"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CastSkillPayload> CODEC = new StreamCodec<>() {
        @Override
        public CastSkillPayload decode(RegistryFriendlyByteBuf b) {
            // Any int decodes here, including negative or out-of-range slots. The codec does no
            // range check, so the handler sees the raw value.
            return new CastSkillPayload(b.readVarInt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf b, CastSkillPayload p) {
            b.writeVarInt(p.slot());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
