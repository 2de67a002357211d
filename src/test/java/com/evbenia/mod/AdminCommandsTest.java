/*
 * Drives the admin command tree through the dev host as the op player Dev, checking both the
 * printed output and the RPG data left behind. Each test gets a fresh world from HostTest, so Dev
 * starts with no class, level 1 and zero XP. The refusal test relies on that when it expects xp 0
 * and no class.
 */
package com.evbenia.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.rpg.ClassType;

import org.junit.jupiter.api.Test;

/** Job 14: the admin commands make their change and report; bad input and non-ops are refused; test mode. */
class AdminCommandsTest extends HostTest {
    @Test
    void adminCommandsChangeAndReport() {
        // The host prints inventory changes as lines like "inventory +1 <item>", so this proves
        // that exactly one emblem was handed out.
        assertTrue(run("/evbenia emblem").contains("inventory +1 evbenia:swordsman_emblem"));
        String out = run("/evbenia setclass Dev paladin");
        assertEquals(ClassType.PALADIN, data().classType());
        assertTrue(out.contains("Class chosen: Paladin"), out);
        assertTrue(run("/evbenia weapon Dev").contains("inventory +1 evbenia:dawn_claymore"));
        // Only "more than level 1" is asserted, so the test does not depend on the exact XP curve.
        out = run("/evbenia addxp Dev 500");
        assertTrue(data().level > 1 && out.contains("Level up!"), out);
        out = run("/evbenia reset Dev");
        assertFalse(data().hasClass());
        // Reset both clears the class and pushes an open_screen payload to the client.
        assertTrue(out.contains("S->C evbenia:open_screen"), out);
    }

    @Test
    void badInputIsRefused() {
        assertTrue(run("/evbenia setclass Dev wizard").contains("Unknown class: wizard"));
        assertFalse(data().hasClass());
        // This is Brigadier's own bound message, so the amount argument rejects values below 1
        // before the command body runs.
        assertTrue(run("/evbenia addxp Dev 0").contains("Integer must not be less than 1, found 0"));
        assertTrue(run("/evbenia addxp Nobody 5").contains("No player was found"));
        // "as Bob" switches the input to Bob. Because the evbenia node is hidden from non-ops, the
        // dispatcher calls it unknown and Dev's XP stays 0.
        String out = run("login Bob", "as Bob", "/evbenia addxp Dev 5");
        assertTrue(out.contains("Bob: [chat] Unknown or incomplete command: evbenia"), "only Dev is op: " + out);
        assertEquals(0, data().xp);
    }

    @Test
    void testModeNeedsCreativeAndCastsWithoutCooldown() {
        // Test mode needs a class and the forged weapon in slot 1 so that skill1 can actually be
        // cast.
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "slot 1");
        assertTrue(run("/evbenia testmode").contains("Test mode needs creative mode."));
        String out = run("/gamemode creative", "/evbenia testmode");
        assertTrue(out.contains("Set own game mode to Creative Mode") && out.contains("Test mode ON"), out);
        assertEquals(2, casts(run("key key.evbenia.skill1", "key key.evbenia.skill1")), "no cooldown");
        assertTrue(run("/evbenia testmode").contains("Test mode OFF."));
        assertEquals(1, casts(run("key key.evbenia.skill1", "key key.evbenia.skill1")), "the cooldown is back");
    }

    private static int casts(String out) {
        // With a limit of -1, split keeps trailing empty strings, so the piece count minus one
        // equals the number of markers even when the output ends with one. For example, "a M b M"
        // splits into 3 pieces, giving 2 casts.
        return out.split("S->C evbenia:anim", -1).length - 1;
    }
}
