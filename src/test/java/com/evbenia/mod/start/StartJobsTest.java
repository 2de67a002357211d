/*
 * Walks a new player from first login to a class and a starter weapon. It covers the emblem and
 * the welcome screen after 60 ticks, picking a class on ClassSelectScreen with its packets, and
 * forging a class heart into its weapon. The tests read both the server data and ClientRpgState,
 * since a chosen class or a forge must reach the client too.
 */
package com.evbenia.mod.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.HostTest;
import com.evbenia.mod.client.ClientRpgState;
import com.evbenia.mod.registry.ModItems;
import com.evbenia.mod.rpg.ClassType;
import com.evbenia.mod.rpg.RpgManager;

import org.junit.jupiter.api.Test;

/** Jobs 3, 4, 5: first login, choosing a class on the class screen, forging the starter weapon. */
class StartJobsTest extends HostTest {
    @Test
    void firstLoginGivesEmblemThenWelcomeAndClassScreen() {
        // No setup runs first, so this sees the state the host gives a fresh player on login.
        assertTrue(RpgManager.hasItem(dev(), ModItems.EMBLEM.get()));
        assertTrue(data().receivedEmblem);
        String out = run("tick 60");
        assertTrue(out.contains("S->C evbenia:open_screen") && out.contains("screen: ClassSelectScreen"), out);
        assertTrue(out.contains("Welcome to Evbenia! Choose your class to begin."), out);
    }

    @Test
    void classScreenStaysShutOnceAClassIsChosen() {
        run("/evbenia setclass Dev frost");
        String out = run("tick 60");
        // With a class already set, the same 60 ticks bring neither the screen nor the welcome
        // message.
        assertFalse(out.contains("open_screen") || out.contains("Welcome"), out);
    }

    @Test
    void chooseClassOnClassScreen() {
        run("tick 60");
        assertTrue(run("click Confirm").contains("nothing to click"), "Confirm is inactive until a class is picked");
        assertTrue(run("click Steel").contains("nothing to click"), "the last tabs are below the list's end");
        // The scroll over the list brings the Steel tab into reach, so the click that failed above
        // now picks it.
        run("scroll -6 Paladin", "click Steel", "tick 1");
        String out = run("click Confirm");
        assertTrue(out.contains("C->S evbenia:choose_class") && out.contains("S->C evbenia:sync_rpg"), out);
        assertTrue(out.contains("inventory +1 evbenia:heart_steel"), out);
        assertTrue(out.contains("Class chosen: Steel."), out);
        assertEquals(ClassType.STEEL, data().classType());
        assertEquals(ClassType.STEEL, ClientRpgState.DATA.classType());
        // Confirming a class also closes the screen.
        assertNull(HOST.mc.screen);
    }

    @Test
    void forgeStarterWeaponFromHeart() {
        run("/evbenia setclass Dev storm");
        String out = run("craft evbenia:forge_start_storm");
        assertTrue(out.contains("inventory -1 evbenia:heart_storm"), out);
        assertTrue(out.contains("inventory +1 evbenia:tempest_rapier"), out);
        assertTrue(out.contains("Dev: [title] Weapon Awakened") && out.contains("Dev: [subtitle] Storm"), out);
        assertTrue(data().starterForged && ClientRpgState.DATA.starterForged);
    }

    @Test
    void anotherClassHeartForgesNothing() {
        run("/evbenia setclass Dev storm", "give evbenia:heart_flame");
        String out = run("craft evbenia:forge_start_flame");
        assertTrue(out.contains("That weapon does not belong to your class."), out);
        // A refused forge leaves the starter flag unset.
        assertFalse(data().starterForged);
    }
}
