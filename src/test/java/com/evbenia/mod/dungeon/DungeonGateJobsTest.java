/*
 * Checks where gates come from and how players find them. The gate command places a portal and a
 * record in the overworld's GateData, new chunks and each world's spawn add records too, and
 * locate, biome and the compass read them back. A lightning bolt made by strike turns a gate into
 * a Storm gate only while it rains. Each test drives the host with verbs and ticks, then reads the
 * saved records through gates().
 */
package com.evbenia.mod.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.HostTest;
import com.evbenia.mod.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Job 15: gates from new chunks and from the command; locate, biome and the compass; lightning makes storm gates. */
class DungeonGateJobsTest extends HostTest {
    private static ServerLevel overworld() {
        return HOST.server.overworld();
    }

    private static GateData gates() {
        return GateData.get(overworld());
    }

    @Test
    void gateCommandLocateBiomeAndCompass() {
        assertTrue(run("/evbenia dungeon locate").contains("No dungeon gate found nearby."));
        // The compass goes into slot 1 and is used with no gate yet, so it reports the same
        // refusal on the action bar.
        assertTrue(run("give evbenia:dungeon_compass", "slot 1", "use").contains("[actionbar] No dungeon gate found nearby."));
        assertTrue(run("/evbenia dungeon gate nowhere").contains("Unknown dungeon theme."));
        assertTrue(gates().gates.isEmpty());

        assertTrue(run("/evbenia dungeon gate catacumbas").contains("Dungeon gate placed."));
        // The portal lands 9 blocks south of the player, the distance and the direction S that
        // locate and the compass report below.
        assertTrue(overworld().getBlockState(new BlockPos(0, 64, 9)).is(ModBlocks.DUNGEON_PORTAL.get()));
        assertEquals(DungeonTheme.CATACOMBS.ordinal(), gates().gates.get(0).theme());
        assertTrue(run("/evbenia dungeon locate").contains("Nearest gate: Catacombs at 0, 64, 9 (9 blocks)."));
        assertTrue(run("/evbenia dungeon biome").contains("Biome: Plains; gate theme: none; weights: -"));
        String out = run("tick 20", "use");
        assertTrue(out.contains("Dev: [actionbar] Catacombs gate (Plains): S, 9 blocks"), out);
    }

    @Test
    void newChunksFarAwayGetAGate() {
        // with this world's seed, chunk (3, 3) rolls a common gate; goto loads it as a new chunk
        run("goto 56 64 56", "tick 40");
        // A limit of 0 matches only a gate exactly at the queried position, the one the chunk
        // generated where goto put the player.
        GateData.Gate g = gates().nearestIn(GateData.OVERWORLD, new BlockPos(56, 64, 56), 0);
        assertNotNull(g, gates().gates.toString());
        assertFalse(DungeonTheme.byIndex(g.theme()).advanced);
        assertEquals("minecraft:plains", g.biome());
        assertTrue(overworld().getBlockState(new BlockPos(56, 64, 56)).is(ModBlocks.DUNGEON_PORTAL.get()));
        assertTrue(run("/evbenia dungeon locate").contains("at 56, 64, 56 (0 blocks)"));
    }

    @Test
    void lightningInRainTurnsAGateToStorm() {
        run("/evbenia dungeon gate catacumbas");
        // The first bolt lands two blocks east of the portal in clear weather, and the gate keeps
        // its Catacombs theme.
        String out = strike(new BlockPos(2, 64, 9));
        assertFalse(out.contains("Lightning struck"), out);
        assertEquals(DungeonTheme.CATACOMBS.ordinal(), gates().gates.get(0).theme());

        assertTrue(run("/weather rain").contains("Dev: [chat] Set the weather to rain"));
        out = strike(new BlockPos(2, 64, 9));
        assertTrue(out.contains("Dev: [chat] Lightning struck a Catacombs gate: it became a Storm gate!"), out);
        assertEquals(DungeonTheme.STORM.ordinal(), gates().gates.get(0).theme());
        // Turning into a Storm gate also rebuilds around it: the floor below takes the Storm floor
        // block and a lightning rod stands at (6, 71, 9).
        assertTrue(overworld().getBlockState(new BlockPos(0, 63, 9)).is(DungeonTheme.STORM.floorA));
        assertTrue(overworld().getBlockState(new BlockPos(6, 71, 9)).is(Blocks.LIGHTNING_ROD));
        assertFalse(strike(new BlockPos(-2, 64, 9)).contains("Lightning struck"));
    }

    /**
     * Centres the bolt on the block and adds it to the overworld; the output of the single tick
     * that follows holds any message the strike causes.
     */
    private static String strike(BlockPos at) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(overworld());
        bolt.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        overworld().addFreshEntity(bolt);
        return run("tick");
    }

    /** Every world of a game session gets its gate near spawn (DungeonGates.spawnChecked resets on stop). */
    @Test
    void everyNewWorldGetsASpawnGate() {
        // The first world runs 60 ticks before the host quits; the new world also gets 60 ticks
        // before its spawn is searched for a gate within 150 blocks.
        run("tick 60");
        HOST.quit();
        run("join", "tick 60");
        BlockPos spawn = overworld().getSharedSpawnPos();
        assertNotNull(gates().nearestIn(GateData.OVERWORLD, spawn, 150), "no gate near spawn in the second world");
    }
}
