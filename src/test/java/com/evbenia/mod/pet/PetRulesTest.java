/*
 * Three rule checks on pet progression call PetManager directly, with run for setup. They cover
 * the unlock at player level 50, the pet XP and point math with its caps, and stat spending
 * through PetManager.action. As used here, kind 1 spends on a stat index, 2 refunds, 3 resets and
 * 0 toggles the pet away or back. The mount test checks refusal at low pet level, while dismissed,
 * and inside a dungeon.
 */
package com.evbenia.mod.pet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.HostTest;
import com.evbenia.mod.rpg.PlayerRpgData;

import org.junit.jupiter.api.Test;

/** Rules of jobs 22 and 23: the class-level-50 unlock, pet levels and points, and the mount's refusals. */
class PetRulesTest extends HostTest {
    @Test
    void classLevelFiftyUnlocksThePetWithTwoPoints() {
        // The costs of levels 1 through 48 take a fresh level-1 player to exactly 49 with no XP
        // left over, so xpForLevel(49) alone must reach the cap.
        int toLevel49 = 0;
        for (int l = 1; l < 49; l++) toLevel49 += PlayerRpgData.xpForLevel(l);
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "/evbenia addxp Dev " + toLevel49,
                "tick 20");
        assertEquals(49, data().level);
        assertFalse(data().petUnlocked, "locked below level 50");
        String out = run("/evbenia addxp Dev " + PlayerRpgData.xpForLevel(49));
        assertEquals(PlayerRpgData.MAX_LEVEL, data().level);
        assertTrue(out.contains("A companion has joined you: Dawn Wisp!"), out);
        assertTrue(data().petUnlocked && data().petActive);
        run("tick 20");
        boolean pet = false;
        // Any PetEntity in the server level counts, whatever its state.
        for (var e : dev().serverLevel().getAllEntities()) pet |= e instanceof PetEntity;
        assertTrue(pet, "the pet comes");
        assertEquals(2, data().petPoints);
    }

    @Test
    void petLevelsCapAtTwentyFiveAndPointsStayWithinTheirBounds() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "/evbenia pet unlock");
        PlayerRpgData d = data();
        // 97 is one short of the 98 XP that level 2 costs.
        run("/evbenia pet addxp 97");
        assertEquals(1, d.petLevel, "98 XP for level 2");
        assertEquals(97, d.petXp);
        run("/evbenia pet addxp 1000000");
        assertEquals(25, d.petLevel);
        assertEquals(0, d.petXp);
        // 2 at unlock plus 2 for each of the 24 levels from 1 to 25 gives 50.
        assertEquals(50, d.petPoints, "2 at unlock and 2 per level");
        run("/evbenia pet addxp 500");
        assertEquals(0, d.petXp, "no XP past level 25");

        // Spending 100 on stat 0 stops at 25 and uses 25 points, leaving 25. Those go to stat 1,
        // so the later spend of 5 on stat 2 finds none.
        PetManager.action(dev(), 1, 0, 100);
        assertArrayEquals(new int[] {25, 0, 0}, d.petStats, "a stat stops at 25");
        PetManager.action(dev(), 1, 1, 100);
        PetManager.action(dev(), 1, 2, 5);
        assertArrayEquals(new int[] {25, 25, 0}, d.petStats, "no points left");
        // Index 3 is past the three stats, and stat 2 holds nothing to refund, so neither call
        // changes the points.
        PetManager.action(dev(), 1, 3, 1);
        PetManager.action(dev(), 2, 2, 1);
        assertEquals(0, d.petPoints);
        // Refunding 5 takes stat 0 from 25 to 20, and the reset that follows returns all 50
        // points.
        PetManager.action(dev(), 2, 0, 5);
        assertArrayEquals(new int[] {20, 25, 0}, d.petStats);
        PetManager.action(dev(), 3, 0, 1);
        assertArrayEquals(new int[] {0, 0, 0}, d.petStats);
        assertEquals(50, d.petPoints);
    }

    @Test
    void mountIsRefusedBelowLevelTwentyFiveWhenDismissedAndInADungeon() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "/evbenia pet unlock", "tick 1");
        // Refused at pet level 1, since riding needs level 25.
        PetManager.mount(dev());
        assertFalse(dev().isPassenger(), "level 1");
        run("/evbenia pet addxp 1000000", "tick 61");
        // The first toggle dismisses the pet, so the mount is refused; the second toggle brings it
        // back before the dungeon check.
        PetManager.action(dev(), 0, 0, 1);
        PetManager.mount(dev());
        assertFalse(dev().isPassenger(), "dismissed");
        PetManager.action(dev(), 0, 0, 1);
        assertTrue(run("/evbenia dungeon enter catacumbas", "tick 20").contains("Dev is now in evbenia:dungeon"));
        PetManager.mount(dev());
        // The refusal message only shows up in the next tick's output.
        assertTrue(run("tick 1").contains("You cannot ride here."));
        assertFalse(dev().isPassenger());
    }
}
