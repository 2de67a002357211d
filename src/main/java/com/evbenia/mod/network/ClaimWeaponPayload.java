/*
 * A client-to-server packet with no fields. Its arrival alone asks the server, through
 * ServerHandlers::claimWeapon, to hand out the class weapon.
 */
package com.evbenia.mod.network;

import com.evbenia.mod.EvbeniaMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** C→S: claim the class weapon. */
public record ClaimWeaponPayload() implements CustomPacketPayload {
    public static final Type<ClaimWeaponPayload> TYPE = new Type<>(EvbeniaMod.id("claim_weapon"));
    /**
     * Encode writes zero bytes and decode makes a new empty record. Only the packet type
     * distinguishes this request on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClaimWeaponPayload> CODEC = new StreamCodec<>() {
        @Override
        public ClaimWeaponPayload decode(RegistryFriendlyByteBuf b) {
            return new ClaimWeaponPayload();
        }

        @Override
        public void encode(RegistryFriendlyByteBuf b, ClaimWeaponPayload p) {}
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
