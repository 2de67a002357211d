/*
 * Tells the rolling player and every player tracking them that a roll has started.
 * DodgeManager.request builds it from the entity id, the normalized horizontal direction and
 * ROLL_TICKS (14), and sends it with PacketDistributor.
 */
package com.evbenia.mod.dodge;

import com.evbenia.mod.EvbeniaMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server -> verfolgende Spieler und Roller selbst: Ausweichrolle begonnen
 * (Richtung und Dauer in Ticks).
 */
public record DodgeStartPayload(int entityId, float dirX, float dirZ, int ticks) implements CustomPacketPayload {

    public static final Type<DodgeStartPayload> TYPE =
            new Type<>(EvbeniaMod.id("dodge_start"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DodgeStartPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public DodgeStartPayload decode(RegistryFriendlyByteBuf buf) {
                    // Fields are read in the same order that encode writes them; any mismatch
                    // would shift every later value.
                    return new DodgeStartPayload(buf.readVarInt(), buf.readFloat(),
                            buf.readFloat(), buf.readVarInt());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, DodgeStartPayload p) {
                    // VarInt keeps small ids and tick counts short: 14 ticks takes one byte, while
                    // each direction float always takes four.
                    buf.writeVarInt(p.entityId());
                    buf.writeFloat(p.dirX());
                    buf.writeFloat(p.dirZ());
                    buf.writeVarInt(p.ticks());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
