/*
 * Checks combo counting by reading the `hud` text. Hits 10 ticks apart climb, bonus XP starts at
 * the sixth hit and grows by one a hit, a long gap breaks the chain, several targets hit by one
 * attack count as one step, and quitting a world clears the shown bonus.
 */
package com.evbenia.mod.combo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.HostTest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 9 rules: ComboManager's timing: spaced hits count, XP from the sixth, a gap breaks it, one tick counts once. */
class ComboRulesTest extends HostTest {
    @BeforeEach
    void forgePaladin() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin");
    }

    private static String combo() {
        String hud = run("hud");
        // Cuts the dump from the combo entry up to the target entry, so it relies on combo being
        // listed before target.
        return hud.substring(hud.indexOf("evbenia:combo:"), hud.indexOf("evbenia:target:"));
    }

    @Test
    void spacedHitsClimbGrantXpFromTheSixthAndBreakAfterTheTimeout() {
        // a second player as the dummy: bare hands, friendly fire on, he does not hit back
        run("slot 8", "key key.evbenia.menu", "click Friendly fire", "click Close", "login Foe", "as Dev");
        // Five hits 10 ticks apart reach x5 with no XP yet.
        for (int i = 1; i <= 5; i++) run("attack", "tick 10");
        assertTrue(combo().contains("x5"));
        assertEquals(0, data().xp);
        run("attack");
        assertTrue(combo().contains("x6 | +2 XP"), combo());
        run("tick 10", "attack");
        // The sixth hit gives 2 XP and the seventh 3, 5 in all.
        assertEquals(2 + 3, data().xp, "the bonus grows a hit");
        // 81 idle ticks break the chain, so the next two hits show x2 and XP stays at 5.
        run("tick 81", "attack", "tick 10", "attack");
        assertTrue(combo().contains("x2"), "the combo broke and restarted: " + combo());
        assertEquals(5, data().xp);
    }

    @Test
    void hitsInOneTickCountOnce() {
        run("give evbenia:dawn_warhammer", "slot 2", "tick 1", "spawn minecraft:zombie", "spawn minecraft:zombie");
        String out = run("attack");
        // Split with -1 keeps trailing empty pieces, so pieces minus one is the number of matches
        // even at the string's end.
        assertEquals(2, out.split("S->C evbenia:damage_number", -1).length - 1, "both zombies show a number");
        run("tick 10", "attack");
        String c = combo();
        // Two zombies hit by one swing made one step, so the next attack gives x2, not x3.
        assertTrue(c.contains("x2") && !c.contains("x3"), c);
    }

    /** Leaving a world resets the combo HUD, bonus XP flash included. */
    @Test
    void bonusXpFlashDoesNotFollowIntoTheNextWorld() {
        run("slot 8", "key key.evbenia.menu", "click Friendly fire", "click Close", "login Foe", "as Dev", "tick 100");
        for (int i = 1; i <= 6; i++) run("attack", "tick 10");
        // Quits the world; the join below starts a fresh one where the setup is repeated.
        HOST.quit();
        run("join", "/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "slot 8", "key key.evbenia.menu",
                "click Friendly fire", "click Close", "login Foe", "as Dev", "attack", "tick 10", "attack");
        String c = combo();
        assertTrue(c.contains("x2") && !c.contains("XP"), "no bonus was earned in this world: " + c);
    }
}
