/*
 * Drives a two-player run through the host's command verbs: a second player is made with hero,
 * both weapons get XP, the host enters a dungeon and the guest joins through the chat invite. The
 * guest then dies three times by lethalFall. The third death ends the run for both players, takes
 * three weapon levels from each and bans the guest. The ban is then checked both at /dungeonjoin
 * and at a gate touch.
 */
package com.evbenia.mod.dungeon;

import static com.evbenia.mod.dungeon.DungeonRunJobsTest.hero;
import static com.evbenia.mod.dungeon.DungeonRunJobsTest.lethalFall;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.HostTest;
import com.evbenia.mod.rpg.RpgManager;
import com.evbenia.mod.rpg.WeaponProgress;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/**
 * Job 17: /dungeonjoin brings a second player into the run; a guest's third death bans them and costs the party
 * weapon levels. The guest has a name of its own: the ban lasts five real minutes for the whole test run.
 */
class DungeonCoopJobsTest extends HostTest {
    /**
     * Reads the level of the weapon that WeaponProgress.target picks for the player from that
     * player's RPG data, so the penalty can be compared before and after the run.
     */
    private static int weaponLevel(ServerPlayer p) {
        return WeaponProgress.levelOf(RpgManager.data(p), WeaponProgress.target(p).getItem());
    }

    @Test
    void dungeonjoinBringsAGuestAndThreeDeathsBanAndPenalize() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "/evbenia weaponxp Dev 5000");
        ServerPlayer bea = hero("Bea", "shadow");
        run("/evbenia weaponxp Bea 5000");
        int devLevel = weaponLevel(dev());
        int beaLevel = weaponLevel(bea);
        // Both weapons start above level 3, so a drop of three still leaves a positive level to
        // compare.
        assertTrue(devLevel > 3 && beaLevel > 3);

        String out = run("as Dev", "/evbenia dungeon enter catacumbas");
        assertTrue(out.contains("Bea: [chat] Dev entered the Catacombs dungeon. [Join]"), out);
        out = run("as Bea", "/dungeonjoin Dev");
        assertTrue(out.contains("Bea is now in evbenia:dungeon") && out.contains("Dev: [chat] Bea joined your expedition."), out);
        assertTrue(DungeonManager.inSession(bea));

        // Two falls only raise the death count to 1/3 and 2/3; both players stay in the dungeon
        // level.
        out = lethalFall(bea) + lethalFall(bea);
        assertTrue(out.contains("Bea: [chat] You fell (1/3 deaths).") && out.contains("Bea: [chat] You fell (2/3 deaths)."), out);
        assertTrue(DungeonManager.isDungeon(bea.level()) && DungeonManager.isDungeon(dev().level()));
        out = lethalFall(bea);
        assertTrue(out.contains("Bea: [chat] Too many deaths"), out);
        assertTrue(out.contains("Dev: [chat] The expedition failed because of Bea: your weapon lost 3 levels."), out);
        assertTrue(out.contains("Bea: [chat] The expedition failed because of Bea: your weapon lost 3 levels."), out);
        assertEquals(devLevel - 3, weaponLevel(dev()));
        assertEquals(beaLevel - 3, weaponLevel(bea));
        assertFalse(DungeonManager.isDungeon(bea.level()) || DungeonManager.isDungeon(dev().level()));

        // The host can start a new run, but the banned guest's join is refused and leaves no
        // session.
        out = run("as Dev", "/evbenia dungeon enter catacumbas", "as Bea", "/dungeonjoin Dev");
        assertTrue(out.contains("Bea: [chat] You are banned from dungeons for "), out);
        assertFalse(DungeonManager.inSession(bea));
        // A gate is placed and the clock runs past that grace, so the gate touch below is judged
        // and refused by the ban.
        run("/evbenia dungeon gate catacumbas", "tick 200"); // a returned player's gate grace is 160 ticks
        GateData.Gate gate = DungeonGates.nearestGate(HOST.server, bea.blockPosition());
        out = run("goto " + gate.pos().getX() + ".5 " + gate.pos().getY() + " " + gate.pos().getZ() + ".5", "tick");
        assertTrue(out.contains("Bea: [actionbar] You are banned from dungeons for now."), out);
    }
}
