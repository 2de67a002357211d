/*
 * Two scenarios drive the character screen and the emblem through scripted clicks, keys and item
 * use, checking the server data and its client copy in ClientRpgState. The first spends and
 * refunds attribute points with shift and the step button, spends a skill point, resets, toggles
 * friendly fire and claims the class weapon. The second uses the emblem before and after choosing
 * a class, recovers the heart with its wait, and swaps weapons by sneak-use as levels unlock them.
 */
package com.evbenia.mod.rpg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.HostTest;
import com.evbenia.mod.client.ClientRpgState;
import com.evbenia.mod.registry.ModItems;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Jobs 6, 10: the character screen's points, skills, reset, claim and friendly fire; the emblem's uses. */
class CharacterJobsTest extends HostTest {
    /**
     * Empties every main-inventory stack of the item, so a later claim or recovery sees it as
     * lost.
     */
    private static void lose(Item item) {
        var items = dev().getInventory().items;
        for (int i = 0; i < items.size(); i++) if (items.get(i).is(item)) items.set(i, ItemStack.EMPTY);
    }

    @Test
    void characterScreenChangesSyncedData() {
        // 1000 XP reaches level 5, which gives 17 attribute points: 5 plus 3 for each of the four
        // levels gained.
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "/evbenia addxp Dev 1000");
        assertEquals(5, data().level);
        assertTrue(run("key key.evbenia.menu").contains("screen: CharacterScreen"));
        assertTrue(run("screen").contains("Attribute points: 17"));

        assertTrue(run("click + 1").contains("C->S evbenia:spend_point"));
        assertEquals(1, data().stats[RpgStat.STR.ordinal()]);
        assertEquals(1, ClientRpgState.DATA.stats[RpgStat.STR.ordinal()]);
        // With sneak held a click moves 5, so STR goes from 1 to 6; the minus click below, still
        // sneaking, takes it back to 1.
        run("sneak on", "click + 1");
        assertEquals(6, data().stats[RpgStat.STR.ordinal()], "shift: x5");
        run("tick 1", "click - 1", "sneak off");
        assertEquals(1, data().stats[RpgStat.STR.ordinal()]);
        // The step button is clicked by its shown label. By the asserted results, clicking x1 sets
        // a step of 5 (VIT 5), and clicking x5 sets a larger step that stops at the 11 points
        // left, so AGI takes them all.
        run("click x1", "click + 2");
        assertEquals(5, data().stats[RpgStat.VIT.ordinal()]);
        run("click x5", "click + 3");
        assertEquals(11, data().stats[RpgStat.AGI.ordinal()]);
        assertEquals(0, data().attrPoints);
        // The minus click removes all 5 VIT, and the client copy then shows 5 free points.
        run("tick 1", "click - 2");
        assertEquals(0, data().stats[RpgStat.VIT.ordinal()]);
        assertEquals(5, ClientRpgState.DATA.attrPoints);
        assertTrue(run("screen").contains("Attribute points: 5"));

        // The skill plus spends one of the 6 skill points a level-5 player has, leaving 5.
        run("click x100", "click + 7");
        assertEquals(1, data().skillLevels[1]);
        assertEquals(5, ClientRpgState.DATA.skillPoints);
        run("click Reset");
        assertArrayEquals(new int[5], data().stats);
        assertEquals(17, ClientRpgState.DATA.attrPoints);

        String out = run("click Friendly", "tick 1");
        assertTrue(out.contains("Friendly fire: ON") && data().friendlyFire && ClientRpgState.DATA.friendlyFire, out);
        assertTrue(run("screen").contains("[Friendly fire: ON]"));
        // Claim refuses while the class weapon is held and gives it again only after lose has
        // removed it.
        assertTrue(run("click Claim").contains("You already have your class weapon."));
        lose(ModItems.weaponOf(ClassType.PALADIN));
        out = run("click Claim");
        assertTrue(out.contains("inventory +1 evbenia:dawn_claymore") && out.contains("has been given to you"), out);
    }

    @Test
    void emblemOpensScreensRecoversHeartAndSwapsWeapons() {
        // Before any class is chosen, using the emblem opens the class select screen.
        assertTrue(run("use").contains("screen: ClassSelectScreen"));
        run("key key.keyboard.escape", "/evbenia setclass Dev paladin");
        lose(ModItems.heartOf(ClassType.PALADIN));
        String out = run("use");
        assertTrue(out.contains("inventory +1 evbenia:heart_paladin")
                && out.contains("Your class heart has been recovered."), out);
        lose(ModItems.heartOf(ClassType.PALADIN));
        out = run("use");
        // A second recovery within 5 s is refused and gives no item; 100 ticks later it works.
        assertTrue(out.contains("Wait 5 s before recovering the heart again.") && !out.contains("inventory"), out);
        assertTrue(run("tick 100", "use").contains("inventory +1 evbenia:heart_paladin"));
        run("key key.keyboard.escape", "craft evbenia:forge_start_paladin");
        assertTrue(run("use").contains("screen: CharacterScreen"));

        run("key key.keyboard.escape", "sneak on");
        // With sneak held, use swaps weapons instead of opening the screen. At level 1 none is
        // unlocked.
        assertTrue(run("use").contains("No other weapon unlocked yet (next at level 5)."));
        run("/evbenia addxp Dev 1000");
        out = run("use");
        assertTrue(out.contains("inventory -1 evbenia:dawn_claymore")
                && out.contains("inventory +1 evbenia:dawn_zweihander (slot 1)")
                && out.contains("Armory: Dawn Zweihander equipped"), out);
        // 3000 more XP reaches level 10, which unlocks the warhammer. Later uses cycle on to the
        // claymore again.
        run("/evbenia addxp Dev 3000");
        assertEquals(10, data().level);
        assertTrue(run("use").contains("inventory +1 evbenia:dawn_warhammer (slot 1)"));
        assertTrue(run("use").contains("inventory +1 evbenia:dawn_claymore (slot 1)"));
    }
}
