/*
 * Carries a dodge request from client to server. DodgeManager.handle passes forward and strafe on
 * to the roll logic, which keeps only their signs, so any magnitude works as long as its sign
 * survives the byte encoding.
 */
package com.evbenia.mod.dodge;

import com.evbenia.mod.EvbeniaMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client -> Server: Ausweichrolle anfordern. Eingaberichtung vorwaerts/seitlich;
 * der Server wertet nur das Vorzeichen aus (siehe DodgeManager).
 */
public record DodgeRequestPayload(int forward, int strafe) implements CustomPacketPayload {

    public static final Type<DodgeRequestPayload> TYPE =
            new Type<>(EvbeniaMod.id("dodge_request"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DodgeRequestPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public DodgeRequestPayload decode(RegistryFriendlyByteBuf buf) {
                    // The read order must match encode: forward first, then strafe.
                    return new DodgeRequestPayload(buf.readByte(), buf.readByte());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, DodgeRequestPayload p) {
                    // Each value is cut to its low 8 bits and read back as a signed byte, so -1
                    // and 1 survive, but 300 arrives as 44.
                    buf.writeByte(p.forward());
                    buf.writeByte(p.strafe());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
