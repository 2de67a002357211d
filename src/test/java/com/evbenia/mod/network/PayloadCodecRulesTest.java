/*
 * Each payload is encoded by its own stream codec into a fresh unpooled buffer and decoded back,
 * and the decoded record must equal the original. Every sample gives its same-typed fields
 * distinct values, negatives among them. A codec that wrote or read two such fields in swapped
 * order would still consume every byte, but it would fail the equality.
 */
package com.evbenia.mod.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evbenia.mod.dodge.DodgeRequestPayload;
import com.evbenia.mod.dodge.DodgeStartPayload;
import com.evbenia.mod.target.TargetFacePayload;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import org.junit.jupiter.api.Test;

/**
 * Rule for the jobs' client/server talk: payloads with two or more fields of one type keep each field in its place
 * (a swap would still read every byte), negative values included.
 */
class PayloadCodecRulesTest {
    @Test
    void fieldsOfOneTypeKeepTheirPlaces() {
        same(AnimPayload.CODEC, new AnimPayload(42, AnimKind.pack(7, 3), 36));
        // The three doubles (-120.25, 64.5, 3e6) all differ, as do the float and the ints, so a
        // swap of any two coordinates yields a different record.
        same(CinematicPayload.CODEC, new CinematicPayload(4, -120.25, 64.5, 3e6, -179.5F, 150));
        same(ComboPayload.CODEC, new ComboPayload(21, 35));
        same(DamageNumberPayload.CODEC, new DamageNumberPayload(1.5, -60.25, 7e5, 0.6F, 13.7F, true));
        same(IntroPayload.CODEC, new IntroPayload(8, 160, -3.5, 70, 12.25, 90.5F, 1234));
        same(PetActionPayload.CODEC, new PetActionPayload(5, 2, -1));
        same(ScreenFxPayload.CODEC, new ScreenFxPayload(ScreenFxKind.FOV_RAMP, -13F, 44, 0xC03030));
        same(SpendPointPayload.CODEC, new SpendPointPayload(1, 4, 100));
        same(VfxPayload.CODEC, new VfxPayload(VfxKind.BOSS_DEBRIS, 0.5, -64, 1e4, 3F, -20F, 2.5F, 0xE0FF8040));
        // The -1 and 1 here are opposite signs, so a lost sign or a swapped pair both show.
        same(DodgeRequestPayload.CODEC, new DodgeRequestPayload(-1, 1));
        same(DodgeStartPayload.CODEC, new DodgeStartPayload(99, -0.6F, 0.8F, 8));
        same(TargetFacePayload.CODEC, new TargetFacePayload(-135.5F, 22.25F));
    }

    /**
     * The check rests on the payload's equals, so it holds for record-style payloads that compare
     * field by field; one buffer is written and then read by the same codec.
     */
    private static <T extends CustomPacketPayload> void same(StreamCodec<RegistryFriendlyByteBuf, T> codec, T p) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, p);
        assertEquals(p, codec.decode(buf));
    }
}
