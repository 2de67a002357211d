/*
 * Round-trip tests run on a bare PlayerRpgData, with no game host involved. filled() gives each
 * field its own value. The NBT test saves and loads, then checks the persisted fields; another
 * test loads an empty tag and an old-style tag, checking defaults, clamps and dropped entries. The
 * network test writes and reads a buffer, checks that read consumes exactly what write produced,
 * then reads default data into a filled instance to check overwriting and the zero-cooldown rule.
 */
package com.evbenia.mod.rpg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import org.junit.jupiter.api.Test;

/** Rules under jobs 3-7: PlayerRpgData survives a save (NBT) and a sync (network write/read). */
class RpgDataRulesTest {
    /**
     * Values differ field to field, so a swapped or dropped field on save or sync shows up. Four
     * skill slots are assumed.
     */
    private static PlayerRpgData filled() {
        PlayerRpgData d = new PlayerRpgData();
        d.classId = ClassType.STEEL.ordinal();
        d.level = 23; d.xp = 417; d.attrPoints = 7; d.skillPoints = 3;
        for (int i = 0; i < d.stats.length; i++) d.stats[i] = 10 + i;
        for (int i = 0; i < 4; i++) { d.skillLevels[i] = i + 2; d.cooldowns[i] = 30 * i; d.cooldownMax[i] = 90 + i; }
        d.energy = 61.5f; d.receivedEmblem = true; d.starterForged = true; d.gameCompleted = true;
        d.friendlyFire = true; d.lockTicks = 12;
        d.petUnlocked = true; d.petActive = false; d.petLevel = 17; d.petXp = 40; d.petPoints = 2;
        d.petStats[0] = 4; d.petStats[1] = 5; d.petStats[2] = 6; d.petDragonSeen = true;
        d.weapons.put("dawn_claymore", new int[] {12, 88});
        d.wLevel = 12; d.wXp = 88; d.wNeed = 300; d.wCap = 25;
        return d;
    }

    @Test
    void nbtRoundTripKeepsSavedFields() {
        PlayerRpgData a = filled(), b = new PlayerRpgData();
        // An empty registry lookup provider is enough here, since nothing saved here refers to
        // registries.
        b.deserializeNBT(HolderLookup.Provider.EMPTY, a.serializeNBT(HolderLookup.Provider.EMPTY));
        assertEquals(ClassType.STEEL, b.classType());
        assertEquals(23, b.level); assertEquals(417, b.xp);
        assertEquals(7, b.attrPoints); assertEquals(3, b.skillPoints);
        assertArrayEquals(a.stats, b.stats); assertArrayEquals(a.skillLevels, b.skillLevels);
        assertEquals(61.5f, b.energy);
        assertTrue(b.receivedEmblem && b.starterForged && b.gameCompleted && b.friendlyFire);
        assertTrue(b.petUnlocked && !b.petActive && b.petDragonSeen);
        assertEquals(17, b.petLevel); assertEquals(40, b.petXp); assertEquals(2, b.petPoints);
        assertArrayEquals(a.petStats, b.petStats);
        assertArrayEquals(new int[] {12, 88}, b.weapons.get("dawn_claymore"));
        // Cooldowns, lockTicks and the w fields are not asserted after the NBT trip; the network
        // trip covers them.
        assertEquals(1, b.weapons.size());
    }

    @Test
    void nbtDefaultsLegacyAndClamps() {
        PlayerRpgData empty = new PlayerRpgData();
        // An empty tag gives no class, level 1, 100 energy, an active pet and no forge.
        empty.deserializeNBT(HolderLookup.Provider.EMPTY, new CompoundTag());
        assertFalse(empty.hasClass());
        assertEquals(1, empty.level); assertEquals(100f, empty.energy);
        assertTrue(empty.petActive);
        assertFalse(empty.starterForged);

        CompoundTag t = new CompoundTag();
        t.putInt("class", ClassType.FROST.ordinal());   // saved before the forge existed
        // Pet level 99 is clamped to MAX_PET_LEVEL.
        t.putInt("petLevel", 99);
        CompoundTag w = new CompoundTag();
        w.putIntArray("glacial_bow", new int[] {80, -5});
        // The weapon level of 80 is clamped to MAX_LEVEL and the XP of -5 to 0. An entry with only
        // one int is dropped.
        w.putIntArray("broken", new int[] {3});
        t.put("weapons", w);
        PlayerRpgData d = new PlayerRpgData();
        // The stale entry is gone after loading, so deserializing replaces the weapon map instead
        // of merging into it.
        d.weapons.put("stale", new int[] {1, 1});
        d.deserializeNBT(HolderLookup.Provider.EMPTY, t);
        assertTrue(d.starterForged, "a class saved without the forge flag counts as forged");
        assertEquals(PlayerRpgData.MAX_PET_LEVEL, d.petLevel);
        assertArrayEquals(new int[] {PlayerRpgData.MAX_LEVEL, 0}, d.weapons.get("glacial_bow"));
        assertEquals(1, d.weapons.size());
    }

    @Test
    void networkWriteReadRoundTrip() {
        PlayerRpgData a = filled(), b = new PlayerRpgData();
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        a.write(buf);
        b.read(buf);
        // No bytes are left over, so read consumes exactly the bytes write produced.
        assertEquals(0, buf.readableBytes());
        assertEquals(a.classId, b.classId);
        assertEquals(23, b.level); assertEquals(417, b.xp);
        assertEquals(7, b.attrPoints); assertEquals(3, b.skillPoints);
        assertArrayEquals(a.stats, b.stats); assertArrayEquals(a.skillLevels, b.skillLevels);
        assertEquals(61.5f, b.energy);
        assertArrayEquals(a.cooldowns, b.cooldowns); assertArrayEquals(a.cooldownMax, b.cooldownMax);
        assertEquals(12, b.lockTicks);
        assertTrue(b.petUnlocked && !b.petActive && b.starterForged && b.friendlyFire);
        assertEquals(17, b.petLevel); assertEquals(40, b.petXp); assertEquals(2, b.petPoints);
        assertArrayEquals(a.petStats, b.petStats);
        assertEquals(12, b.wLevel); assertEquals(88, b.wXp); assertEquals(300, b.wNeed); assertEquals(25, b.wCap);

        // Reading a fresh instance's bytes into a filled one must overwrite its fields: no class,
        // and wLevel -1.
        PlayerRpgData none = new PlayerRpgData(), c = filled();
        none.cooldownMax[2] = 0;
        buf = new FriendlyByteBuf(Unpooled.buffer());
        none.write(buf);
        c.read(buf);
        assertFalse(c.hasClass());
        assertEquals(-1, c.wLevel);
        assertEquals(1, c.cooldownMax[2], "a zero cooldown max is read as 1 (the HUD divides by it)");
    }
}
