/*
 * Carries the yaw and pitch, in degrees, that TargetManager.faceTarget sends from the server after
 * turning a player toward its target.
 */
package com.evbenia.mod.target;

import com.evbenia.mod.EvbeniaMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** 서버 → 클라: 자동 조준이 돌린 플레이어의 시점(yaw/pitch). */
public record TargetFacePayload(float yaw, float pitch) implements CustomPacketPayload {

    /**
     * The type id "target_face", returned by type(), ties this record to its codec.
     */
    public static final Type<TargetFacePayload> TYPE =
            new Type<>(EvbeniaMod.id("target_face"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TargetFacePayload> CODEC =
            new StreamCodec<>() {
                @Override
                public TargetFacePayload decode(RegistryFriendlyByteBuf buf) {
                    // decode reads yaw then pitch in the order encode writes them, and changing
                    // only one side would swap the two angles.
                    return new TargetFacePayload(buf.readFloat(), buf.readFloat());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, TargetFacePayload p) {
                    buf.writeFloat(p.yaw());
                    buf.writeFloat(p.pitch());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
