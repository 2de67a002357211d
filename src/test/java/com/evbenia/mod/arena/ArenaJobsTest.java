/*
 * Plays arena runs end to end through the host. It starts at a chosen wave, skips waves to collect
 * clear rewards, reaches the fifth-wave boss, and then leaves or is defeated. Each time it checks
 * that the best wave survives and the player returns to the overworld. The second test shares the
 * arena between two players to show that one leaving does not disturb the other's wave. The last
 * test walks through the refusal messages in the order the command checks them.
 */
package com.evbenia.mod.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.HostTest;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Job 21: the arena is built, waves come (a boss wave every fifth), clears give XP; leaving or a defeat keeps the best wave. */
class ArenaJobsTest extends HostTest {
    /**
     * True while Dev's current level is the arena dimension.
     */
    private static boolean inArena() {
        return ArenaManager.isArena(dev().level());
    }

    @Test
    void arenaWavesBossWaveXpAndBestWaveKept() {
        // Starting the arena needs a class and the forged class weapon, so each run sets both up
        // first.
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin");
        // The argument 4 makes the first wave wave 4.
        String out = run("/evbenia arena start 4");
        assertTrue(out.contains("Dev is now in evbenia:arena") && out.contains("The arena opens! First wave in 5 seconds."), out);
        ServerLevel arena = HOST.server.getLevel(ArenaManager.ARENA);
        assertTrue(arena.getBlockState(new BlockPos(0, ArenaBuilder.FLOOR_Y, 0)).is(Blocks.GILDED_BLACKSTONE));
        // At 20 ticks a second, 100 ticks cover the announced 5-second delay before the first
        // wave.
        assertTrue(run("tick 100").contains("Dev: [title] Wave 4"));
        out = run("/evbenia arena skip", "tick 10");
        assertTrue(out.contains("[title] Wave 4 cleared!") && out.contains("[subtitle] +170 XP"), out);
        assertTrue(out.contains("Level up!") && data().level > 1, out);

        // After wave 4 is cleared, the next wave is 5, which is a multiple of five and so a boss
        // wave.
        out = run("tick 100");
        assertTrue(out.contains("Dev: [title] Boss Wave 5"), out);
        boolean ravager = false;
        // Only a ravager carrying the arena tag counts, which keeps unrelated ravagers out of the
        // check.
        for (Entity e : arena.getAllEntities())
            ravager |= e.getType() == EntityType.RAVAGER && e.getTags().contains(ArenaManager.TAG);
        assertTrue(ravager, "the fifth wave brings its boss");
        out = run("/evbenia arena skip", "tick 10", "/evbenia arena leave");
        assertTrue(out.contains("[title] Wave 5 cleared!") && out.contains("You left the arena at wave 5. Best: wave 5."), out);
        assertTrue(out.contains("Dev is now in minecraft:overworld"), out);

        // Without an argument the run starts again at wave 1, while the best wave of 5 stays
        // recorded.
        assertTrue(run("/evbenia arena start", "tick 100").contains("[title] Wave 1"));
        // Locale.ROOT keeps the decimal point as "." whatever the default locale is, so the host
        // can parse the goto line. The player is sent 60 blocks straight up.
        String fall = String.format(Locale.ROOT, "goto %.2f %.2f %.2f", dev().getX(), dev().getY() + 60, dev().getZ());
        out = run(fall, "tick 50"); // a lethal landing
        assertTrue(out.contains("Dev: [chat] Defeated on wave 1. Best: wave 5."), out);
        // A lethal landing ends as a defeat rather than a death: Dev is out of the arena, alive,
        // and at full health on the HUD.
        assertFalse(inArena() || dev().isDeadOrDying());
        float[] hp = health();
        assertEquals(hp[1], hp[0]);
    }

    /** Two players share the arena: one leaving takes only their own wave and goes back where they started. */
    @Test
    void leavingKeepsTheOtherWaveAndReturnsWhereEntered() {
        // Dev ops Bob so that Bob can use the admin setclass. Bob starts first, then Dev moves to
        // (40.5, -25.5) before starting, which gives Dev a known return point.
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "login Bob", "as Dev", "/op Bob", "as Bob",
                "/evbenia setclass Bob paladin", "craft evbenia:forge_start_paladin", "/evbenia arena start", "as Dev",
                "goto 40.5 64 -25.5", "/evbenia arena start");
        assertTrue(run("tick 100").contains("Bob: [title] Wave 1"));
        String out = run("/evbenia arena leave", "tick 20");
        // Dev leaving must not clear Bob's wave, so no wave-1 clear title for Bob may appear.
        assertTrue(out.contains("Dev is now in minecraft:overworld") && !out.contains("Bob: [title] Wave 1 cleared!"), out);
        assertEquals(40.5, dev().getX(), 1e-6);
        assertEquals(-25.5, dev().getZ(), 1e-6);
    }

    @Test
    void arenaRefusalsAndNotInReports() {
        // With no class, start does nothing and Dev stays put.
        run("/evbenia arena start");
        assertFalse(inArena());
        run("/evbenia setclass Dev paladin");
        // With a class but no forged weapon, start is refused through the action bar.
        assertTrue(run("/evbenia arena start").contains("Dev: [actionbar] Forge your class weapon first"));
        assertFalse(inArena());
        run("craft evbenia:forge_start_paladin", "/evbenia arena start");
        assertTrue(inArena());
        assertTrue(run("/evbenia arena start").contains("You are already in the arena."));
        run("/evbenia arena leave");
        assertTrue(run("/evbenia arena leave").contains("You are not in the arena."));
        assertTrue(run("/evbenia arena skip").contains("You are not in the arena."));
    }
}
