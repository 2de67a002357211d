/*
 * Holds one player's mutable RPG state, which is read through the RPG attachment. It has two
 * encodings. The NBT pair saves class progress, flags, pet and the weapon-mastery map, but not
 * cooldowns, lock ticks or the w* snapshot. The buffer pair carries those live values but leaves
 * out the weapons map, emblem and completion flags. `write` and `read` must stay in identical
 * field order. Experience thresholds, maximum energy and regeneration are computed from level and
 * the SPI stat rather than stored.
 */
package com.evbenia.mod.rpg;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.neoforge.common.util.INBTSerializable;

import org.jetbrains.annotations.Nullable;

/** Per-player class / stats / level / skills / energy / cooldowns / weapons / pet. */
public class PlayerRpgData implements INBTSerializable<CompoundTag> {

    /**
     * Also the upper clamp for per-weapon mastery levels loaded from NBT.
     */
    public static final int MAX_LEVEL = 50;

    /**
     * Stores the ClassType ordinal, which classType() resolves through ClassType.byId.
     */
    public int classId = -1;          // -1 = none
    public int level = 1;
    public int xp = 0;
    public int attrPoints = 0;
    public int skillPoints = 0;
    /**
     * One slot per RpgStat, indexed by ordinal; SPI feeds maxEnergy and energyRegen.
     */
    public final int[] stats = new int[RpgStat.values().length];
    public final int[] skillLevels = new int[4];
    public float energy = 100f;
    public boolean receivedEmblem = false;
    public boolean starterForged = false;        // true once the starter weapon has been forged
    public boolean gameCompleted = false;
    public boolean friendlyFire = false;         // friendly-fire toggle (default OFF)

    // Weapon mastery (synced only, not saved). −1 = no forged weapon.
    public int wLevel = -1;
    public int wXp = 0;
    public int wNeed = 0;
    public int wCap = 0;

    // Pet
    public static final int MAX_PET_LEVEL = 25;
    public static final int PET_STAT_CAP = 25;
    /**
     * Indices into petStats.
     */
    public static final int PET_POWER = 0, PET_SPEED = 1, PET_SUPPORT = 2;

    public boolean petUnlocked = false;
    public boolean petActive = true;
    public int petLevel = 1, petXp = 0, petPoints = 0;
    public final int[] petStats = new int[3];
    public boolean petDragonSeen = false;

    public final Map<String, int[]> weapons = new HashMap<>(); // weaponId -> {masteryLevel, xpTowardNext}
    public final int[] cooldowns = new int[4];     // per-skill cooldowns
    /**
     * Starts at 1 and read() clamps each received value to at least 1.
     */
    public final int[] cooldownMax = new int[] {1, 1, 1, 1};
    public int lockTicks = 0;

    /**
     * Null when classId is −1 or outside ClassType's range.
     */
    public @Nullable ClassType classType() { return ClassType.byId(classId); }
    public boolean hasClass() { return classType() != null; }
    /** True only once a class is chosen AND its starter weapon has been forged. */
    public boolean progressionOn() { return starterForged && hasClass(); }
    /**
     * Uses 100 + 40·level + 4·level²: level 1 needs 144 and level 10 needs 100 + 400 + 400 = 900.
     */
    public int xpForNext() { return xpForLevel(level); }

    /** XP needed to advance FROM this level to the next. */
    public static int xpForLevel(int level) { return 100 + level * 40 + level * level * 4; }

    /**
     * Level 1 needs 60 + 35 + 3 = 98 and level 25 needs 60 + 875 + 1875 = 2810.
     */
    public int petXpForNext() { return 60 + petLevel * 35 + petLevel * petLevel * 3; }

    /**
     * For example, SPI 5 at level 10 gives 100 + 30 + 27 = 157.
     */
    public int maxEnergy() { return 100 + 6 * stats[RpgStat.SPI.ordinal()] + 3 * (level - 1); }
    /**
     * A per-second amount divided by 20, giving a per-tick value: SPI 0 gives 0.1 per tick, and
     * SPI 10 gives 3.5 / 20 = 0.175.
     */
    public float energyRegen() { return (2.0f + 0.15f * stats[RpgStat.SPI.ordinal()]) / 20f; }

    /** Clear class progress, pet and weapons. */
    public void resetAll() {
        // receivedEmblem, gameCompleted, friendlyFire, cooldownMax and the w* snapshot are left
        // untouched.
        classId = -1; level = 1; xp = 0; attrPoints = 0; skillPoints = 0;
        Arrays.fill(stats, 0); Arrays.fill(skillLevels, 0); Arrays.fill(cooldowns, 0); lockTicks = 0;
        starterForged = false;
        // Runs after stats and level are zeroed, so maxEnergy() returns exactly 100 here.
        energy = maxEnergy();
        petUnlocked = false; petActive = true; petLevel = 1; petXp = 0; petPoints = 0; petDragonSeen = false; Arrays.fill(petStats, 0);
        weapons.clear();
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider p) {
        // Cooldowns, cooldownMax, lockTicks and the w* fields are not written, so they start fresh
        // on load.
        CompoundTag t = new CompoundTag();
        t.putInt("class", classId); t.putInt("level", level); t.putInt("xp", xp);
        t.putInt("attrPoints", attrPoints); t.putInt("skillPoints", skillPoints);
        t.putIntArray("stats", stats); t.putIntArray("skills", skillLevels);
        t.putFloat("energy", energy); t.putBoolean("emblem", receivedEmblem); t.putBoolean("starterForged", starterForged);
        t.putBoolean("gameCompleted", gameCompleted); t.putBoolean("friendlyFire", friendlyFire);
        t.putBoolean("petUnlocked", petUnlocked); t.putBoolean("petActive", petActive); t.putInt("petLevel", petLevel);
        t.putInt("petXp", petXp); t.putInt("petPoints", petPoints); t.putIntArray("petStats", petStats);
        t.putBoolean("petDragonSeen", petDragonSeen);
        CompoundTag w = new CompoundTag();
        // Each weapon's int array is stored under its weapon id inside a nested tag.
        for (Map.Entry<String, int[]> e : weapons.entrySet()) w.putIntArray(e.getKey(), e.getValue());
        t.put("weapons", w);
        return t;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider p, CompoundTag t) {
        // getInt gives 0 for a missing key, and 0 would mean PALADIN, so an absent key is mapped
        // back to −1.
        classId = t.getInt("class"); if (!t.contains("class")) classId = -1;
        // A missing or zero level loads as 1.
        level = Math.max(1, t.getInt("level")); xp = t.getInt("xp");
        attrPoints = t.getInt("attrPoints"); skillPoints = t.getInt("skillPoints");
        int[] s = t.getIntArray("stats");
        // Shorter saved arrays are padded with 0 and extra entries are dropped, so saves still
        // load if the stat count changes.
        for (int i = 0; i < stats.length; i++) stats[i] = i < s.length ? s[i] : 0;
        int[] k = t.getIntArray("skills");
        for (int i = 0; i < skillLevels.length; i++) skillLevels[i] = i < k.length ? k[i] : 0;
        // A missing energy key loads as 100.
        energy = t.contains("energy") ? t.getFloat("energy") : 100f;
        receivedEmblem = t.getBoolean("emblem");
        // Saves without the starterForged key count any chosen class as already forged.
        starterForged = t.contains("starterForged") ? t.getBoolean("starterForged") : classId >= 0;
        gameCompleted = t.getBoolean("gameCompleted");
        friendlyFire = t.getBoolean("friendlyFire");
        petUnlocked = t.getBoolean("petUnlocked");
        // Absent means active, matching the field's initial value.
        petActive = !t.contains("petActive") || t.getBoolean("petActive"); // default ON
        // Clamped to the range 1..MAX_PET_LEVEL, so a missing key gives 1.
        petLevel = Math.max(1, Math.min(MAX_PET_LEVEL, t.getInt("petLevel")));
        petXp = t.getInt("petXp"); petPoints = t.getInt("petPoints");
        petDragonSeen = t.getBoolean("petDragonSeen");
        int[] ps = t.getIntArray("petStats");
        for (int i = 0; i < petStats.length; i++) petStats[i] = i < ps.length ? ps[i] : 0;
        weapons.clear();
        CompoundTag w = t.getCompound("weapons");
        for (String wk : w.getAllKeys()) {
            int[] a = w.getIntArray(wk);
            // Entries with fewer than two ints are skipped. Level is clamped to 0..MAX_LEVEL, xp
            // is floored at 0, and any extra elements are dropped.
            if (a.length >= 2) weapons.put(wk, new int[] {Math.max(0, Math.min(MAX_LEVEL, a[0])), Math.max(0, a[1])});
        }
    }

    /**
     * Every field here must be read back in the same order by read(); adding a field to one method
     * requires adding it to the other.
     */
    public void write(FriendlyByteBuf b) {
        // Sending classId + 1 turns −1 into 0, keeping the varint non-negative; read() subtracts
        // 1.
        b.writeVarInt(classId + 1); b.writeVarInt(level); b.writeVarInt(xp);
        b.writeVarInt(attrPoints); b.writeVarInt(skillPoints);
        for (int s : stats) b.writeVarInt(s);
        for (int s : skillLevels) b.writeVarInt(s);
        b.writeFloat(energy);
        for (int c : cooldowns) b.writeVarInt(c);
        for (int c : cooldownMax) b.writeVarInt(c);
        b.writeVarInt(lockTicks);
        b.writeBoolean(petUnlocked); b.writeBoolean(petActive); b.writeVarInt(petLevel);
        b.writeVarInt(petXp); b.writeVarInt(petPoints);
        for (int s : petStats) b.writeVarInt(s);
        b.writeBoolean(starterForged);
        b.writeBoolean(friendlyFire);
        // shifted +1 so mastery level −1 (no forged weapon) encodes as 0.
        b.writeVarInt(wLevel + 1); b.writeVarInt(wXp); b.writeVarInt(wNeed); b.writeVarInt(wCap);
    }

    public void read(FriendlyByteBuf b) {
        // Unlike deserializeNBT, values are taken as sent, without clamping level.
        classId = b.readVarInt() - 1; level = b.readVarInt(); xp = b.readVarInt();
        attrPoints = b.readVarInt(); skillPoints = b.readVarInt();
        for (int i = 0; i < stats.length; i++) stats[i] = b.readVarInt();
        for (int i = 0; i < skillLevels.length; i++) skillLevels[i] = b.readVarInt();
        energy = b.readFloat();
        for (int i = 0; i < cooldowns.length; i++) cooldowns[i] = b.readVarInt();
        // The clamp keeps each maximum at 1 or above, even if 0 is sent.
        for (int i = 0; i < cooldownMax.length; i++) cooldownMax[i] = Math.max(1, b.readVarInt());
        lockTicks = b.readVarInt();
        petUnlocked = b.readBoolean(); petActive = b.readBoolean(); petLevel = b.readVarInt();
        petXp = b.readVarInt(); petPoints = b.readVarInt();
        for (int i = 0; i < petStats.length; i++) petStats[i] = b.readVarInt();
        starterForged = b.readBoolean();
        friendlyFire = b.readBoolean();
        wLevel = b.readVarInt() - 1; wXp = b.readVarInt(); wNeed = b.readVarInt(); wCap = b.readVarInt();
    }
}
