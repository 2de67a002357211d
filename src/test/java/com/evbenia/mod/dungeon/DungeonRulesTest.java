/*
 * Tests the dungeon's rule classes directly rather than through a run. DungeonDifficulty maps a
 * level to a band and scales mob and boss stats, DungeonCooldowns keeps per-player timers under
 * string keys, and GateData stores gate records that are searched per dimension and saved to NBT.
 * The last test drives chunk generation to check the spacing rules for new gates.
 */
package com.evbenia.mod.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.HostTest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Rules under jobs 15-17: difficulty bands, gate cooldowns, gate records and where new gates may appear. */
class DungeonRulesTest extends HostTest {
    @Test
    void difficultyBandsStartEveryTenLevelsAndStopScalingAtFifty() {
        // Each pair is {level, band index}: levels 0-9 give band 0, each further ten levels the
        // next band, and every level from 40 up, 200 included, stays in band 4.
        int[][] bands = {{0, 0}, {9, 0}, {10, 1}, {19, 1}, {20, 2}, {29, 2}, {30, 3}, {39, 3}, {40, 4}, {200, 4}};
        for (int[] b : bands) assertEquals(DungeonDifficulty.values()[b[1]], DungeonDifficulty.of(b[0]), "level " + b[0]);
        assertEquals(0.75, DungeonDifficulty.NOVICE.mobHp(1), 1e-9);
        assertEquals(0.99, DungeonDifficulty.NOVICE.mobHp(9), 1e-9);
        assertEquals(1.00, DungeonDifficulty.ADVENTURER.mobHp(5), 1e-9);
        // LEGEND gives the same 3.50 at level 50 and at level 90, so scaling stops at 50.
        assertEquals(3.50, DungeonDifficulty.LEGEND.mobHp(50), 1e-9);
        assertEquals(3.50, DungeonDifficulty.LEGEND.mobHp(90), 1e-9);
        assertEquals(2.20, DungeonDifficulty.LEGEND.bossDmg(90), 1e-9);
        // a level up never makes the mobs or the boss's blows weaker
        for (int l = 2; l <= 60; l++) {
            DungeonDifficulty a = DungeonDifficulty.of(l - 1), b = DungeonDifficulty.of(l);
            assertTrue(b.mobHp(l) >= a.mobHp(l - 1) && b.mobDmg(l) >= a.mobDmg(l - 1), "level " + l);
            assertTrue(b.bossDmg(l) >= a.bossDmg(l - 1), "level " + l);
        }
    }

    @Test
    void cooldownsRunOutRestartAndResetCountsTheActiveOnes() {
        ServerPlayer p = dev();
        DungeonCooldowns.start(p, "a");
        run("tick 100");
        DungeonCooldowns.start(p, "b");
        // Cooldown "a" started 100 ticks earlier and has 23900 left, which puts TICKS at 24000.
        assertEquals(23900, DungeonCooldowns.remaining(p, "a"));
        assertEquals(DungeonCooldowns.TICKS, DungeonCooldowns.remaining(p, "b"));
        assertEquals(0, DungeonCooldowns.remaining(p, "c"));
        run("tick 50");
        // Restarting "b" at tick 150 moves its end to tick 24150; after 23850 more ticks, at tick
        // 24000, "a" has just run out and "b" has 150 left.
        DungeonCooldowns.start(p, "b");
        run("tick 23850");
        assertEquals(0, DungeonCooldowns.remaining(p, "a"));
        assertEquals(150, DungeonCooldowns.remaining(p, "b"));
        // reset counts only the timers still running: 1 for "b", then 0 once it is cleared.
        assertEquals(1, DungeonCooldowns.reset(p));
        assertEquals(0, DungeonCooldowns.remaining(p, "b"));
        assertEquals(0, DungeonCooldowns.reset(p));

        // format shows minutes:seconds at 20 ticks a second, rounding up: 1 and 20 ticks both give
        // 00:01, 21 gives 00:02, and minutes go past 99, as 120000 gives 100:00.
        String[][] formats = {{"0", "00:00"}, {"1", "00:01"}, {"20", "00:01"}, {"21", "00:02"}, {"1200", "01:00"},
                {"24000", "20:00"}, {"120000", "100:00"}};
        for (String[] f : formats) assertEquals(f[1], DungeonCooldowns.format(Long.parseLong(f[0])));
    }

    @Test
    void gateRecordsFindTheNearestPerDimensionAndSurviveSaving() {
        GateData d = new GateData();
        BlockPos from = new BlockPos(0, 64, 0);
        d.add(new BlockPos(0, 64, 100), DungeonTheme.FOREST.ordinal());
        d.add(new BlockPos(0, 64, 50), DungeonTheme.STORM.ordinal(), "minecraft:the_nether", "minecraft:crimson_forest");
        d.add(new BlockPos(0, 64, 200), DungeonTheme.ECLIPSE.ordinal(), GateData.OVERWORLD, "minecraft:plains");
        // The forest gate is exactly 100 blocks away: a limit of 99 finds nothing and 100 finds
        // it, so the limit is inclusive; the nether gate at 50 is not searched in the overworld.
        assertNull(d.nearestIn(GateData.OVERWORLD, from, 99));
        assertEquals(100, d.nearestIn(GateData.OVERWORLD, from, 100).pos().getZ());
        assertEquals(50, d.nearestIn("minecraft:the_nether", from, 1e9).pos().getZ());
        // Only the ECLIPSE gate counts as advanced here; it is 200 blocks away, so a limit of 199
        // misses it.
        assertEquals(200, d.nearestAdvancedIn(GateData.OVERWORLD, from, 1e9).pos().getZ());
        assertNull(d.nearestAdvancedIn(GateData.OVERWORLD, from, 199));

        GateData.Gate eclipse = d.gates.get(2);
        d.setTheme(eclipse, DungeonTheme.STORM.ordinal());
        // setTheme swaps in a new Gate record, so the eclipse variable holds a record no longer in
        // the list and the second call leaves STORM in place.
        d.setTheme(eclipse, DungeonTheme.BLOOD.ordinal()); // the old record is gone: no change
        assertEquals(new GateData.Gate(eclipse.pos(), DungeonTheme.STORM.ordinal(), GateData.OVERWORLD, "minecraft:plains"),
                d.gates.get(2));

        CompoundTag tag = d.save(new CompoundTag(), HolderLookup.Provider.EMPTY);
        assertEquals(d.gates, GateData.load(tag, HolderLookup.Provider.EMPTY).gates);
        // NBT list type 10 is the compound tag; removing "dim" from the second record shows that
        // load falls back to OVERWORLD for a record without a dimension.
        tag.getList("gates", 10).getCompound(1).remove("dim");
        assertEquals(GateData.OVERWORLD, GateData.load(tag, HolderLookup.Provider.EMPTY).gates.get(1).dim());
    }

    /** Common gates keep 128 blocks from other gates; rare (advanced) ones start 160 blocks from spawn. */
    @Test
    void newGatesKeepTheirDistanceFromSpawnAndFromOtherGates() {
        // with this world's seed: chunk (3, 3) rolls a common gate, chunks (-3, 9) and (-4, -10) advanced ones,
        // whose centres lie 157 and 162 blocks from spawn
        run("goto 40 64 40", "/evbenia dungeon gate catacumbas", "goto -40 64 152", "goto -56 64 -152", "tick 40");
        List<BlockPos> at = GateData.get(HOST.server.overworld()).gates.stream().map(GateData.Gate::pos).toList();
        // The command gate lands at (40, 64, 49); the common gate chunk (3, 3) rolls at (56, 64,
        // 56) would lie about 17.5 blocks from it, under 128, so none appears, and the chunk at
        // 157 blocks from spawn is short of 160, while the one at 162 keeps its rare gate.
        assertEquals(List.of(new BlockPos(40, 64, 49), new BlockPos(-56, 64, -152)), at);
        GateData.Gate rare = GateData.get(HOST.server.overworld()).gates.get(1);
        assertTrue(DungeonTheme.byIndex(rare.theme()).advanced);
    }
}
