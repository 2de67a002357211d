package com.evbenia.mod.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.Set;

import com.evbenia.mod.dodge.DodgeRequestPayload;
import com.evbenia.mod.dodge.DodgeStartPayload;
import com.evbenia.mod.rpg.PlayerRpgData;
import com.evbenia.mod.target.TargetFacePayload;
import com.evbenia.mod.target.TargetRequestPayload;
import com.evbenia.mod.target.TargetSyncPayload;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import org.junit.jupiter.api.Test;

/** Rule for every job's client/server talk: each of the 22 payload types survives its own StreamCodec. */
class PayloadCodecRulesTest {
    private final Set<String> types = new HashSet<>();

    @Test
    void everyPayloadSurvivesEncodeAndDecode() {
        same(AnimPayload.CODEC, new AnimPayload(42, AnimKind.pack(7, 3), 36));
        same(CastSkillPayload.CODEC, new CastSkillPayload(3));
        same(ChooseClassPayload.CODEC, new ChooseClassPayload(9));
        same(CinematicPayload.CODEC, new CinematicPayload(4, -120.25, 64.5, 3e6, -179.5F, 150));
        same(ClaimWeaponPayload.CODEC, new ClaimWeaponPayload());
        same(ComboPayload.CODEC, new ComboPayload(21, 35));
        same(DamageNumberPayload.CODEC, new DamageNumberPayload(1.5, -60.25, 7e5, 0.6F, 13.7F, true));
        same(EmblemReadPayload.CODEC, new EmblemReadPayload(true));
        same(EmblemReadSyncPayload.CODEC, new EmblemReadSyncPayload(17, true, 0xFFD25A));
        same(FriendlyFirePayload.CODEC, new FriendlyFirePayload());
        same(IntroPayload.CODEC, new IntroPayload(8, 160, -3.5, 70, 12.25, 90.5F, 1234));
        same(OpenScreenPayload.CODEC, new OpenScreenPayload(3));
        same(PetActionPayload.CODEC, new PetActionPayload(5, 2, -1));
        same(ScreenFxPayload.CODEC, new ScreenFxPayload(ScreenFxKind.FOV_RAMP, -13F, 44, 0xC03030));
        same(SpendPointPayload.CODEC, new SpendPointPayload(1, 4, 100));
        same(VfxPayload.CODEC, new VfxPayload(VfxKind.BOSS_DEBRIS, 0.5, -64, 1e4, 3F, -20F, 2.5F, 0xE0FF8040));
        same(DodgeRequestPayload.CODEC, new DodgeRequestPayload(-1, 1));
        same(DodgeStartPayload.CODEC, new DodgeStartPayload(99, -0.6F, 0.8F, 8));
        same(TargetFacePayload.CODEC, new TargetFacePayload(-135.5F, 22.25F));
        same(TargetRequestPayload.CODEC, new TargetRequestPayload(1));
        same(TargetSyncPayload.CODEC, new TargetSyncPayload(-1));

        PlayerRpgData d = new PlayerRpgData();
        d.classId = 3;
        d.level = 37;
        d.xp = 4936;
        d.attrPoints = 113;
        d.skillPoints = 44;
        d.stats[0] = 12;
        d.stats[4] = 300;
        d.skillLevels[0] = 1;
        d.skillLevels[3] = 2;
        d.energy = 143.5F;
        d.cooldowns[2] = 250;
        d.cooldownMax[2] = 320;
        d.lockTicks = 5;
        d.petUnlocked = true;
        d.petActive = false;
        d.petLevel = 25;
        d.petXp = 70;
        d.petPoints = 2;
        d.petStats[1] = 25;
        d.starterForged = true;
        d.friendlyFire = true;
        d.wLevel = 50;
        d.wXp = 900;
        d.wNeed = 1200;
        d.wCap = 50;
        sameData(d, roundTrip(SyncRpgPayload.CODEC, new SyncRpgPayload(d)).data());
        PlayerRpgData none = new PlayerRpgData(); // no class (-1), no forged weapon (mastery -1)
        sameData(none, roundTrip(SyncRpgPayload.CODEC, new SyncRpgPayload(none)).data());
        assertEquals(22, types.size(), types.toString());
    }

    private <T extends CustomPacketPayload> void same(StreamCodec<RegistryFriendlyByteBuf, T> codec, T p) {
        assertEquals(p, roundTrip(codec, p));
    }

    private <T extends CustomPacketPayload> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T p) {
        types.add(p.type().id().toString());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, p);
        T back = codec.decode(buf);
        assertEquals(0, buf.readableBytes(), p.type().id() + " left bytes unread");
        return back;
    }

    private static void sameData(PlayerRpgData a, PlayerRpgData b) {
        assertEquals(a.classType(), b.classType());
        assertArrayEquals(new int[] {a.classId, a.level, a.xp, a.attrPoints, a.skillPoints, a.lockTicks, a.petLevel,
                a.petXp, a.petPoints, a.wLevel, a.wXp, a.wNeed, a.wCap}, new int[] {b.classId, b.level, b.xp,
                b.attrPoints, b.skillPoints, b.lockTicks, b.petLevel, b.petXp, b.petPoints, b.wLevel, b.wXp, b.wNeed,
                b.wCap});
        assertArrayEquals(new boolean[] {a.petUnlocked, a.petActive, a.starterForged, a.friendlyFire},
                new boolean[] {b.petUnlocked, b.petActive, b.starterForged, b.friendlyFire});
        assertEquals(a.energy, b.energy);
        assertArrayEquals(a.stats, b.stats);
        assertArrayEquals(a.skillLevels, b.skillLevels);
        assertArrayEquals(a.cooldowns, b.cooldowns);
        assertArrayEquals(a.cooldownMax, b.cooldownMax);
        assertArrayEquals(a.petStats, b.petStats);
    }
}
