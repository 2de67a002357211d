package com.evbenia.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.rpg.ClassType;

import org.junit.jupiter.api.Test;

/** Job 14: the admin commands make their change and report; bad input is refused. */
class AdminCommandsTest extends HostTest {
    @Test
    void adminCommandsChangeAndReport() {
        assertTrue(run("/evbenia emblem").contains("inventory +1 evbenia:swordsman_emblem"));
        String out = run("/evbenia setclass Dev paladin");
        assertEquals(ClassType.PALADIN, data().classType());
        assertTrue(out.contains("Class chosen: Paladin"), out);
        assertTrue(run("/evbenia weapon Dev").contains("inventory +1 evbenia:dawn_claymore"));
        out = run("/evbenia addxp Dev 500");
        assertTrue(data().level > 1 && out.contains("Level up!"), out);
        out = run("/evbenia reset Dev");
        assertFalse(data().hasClass());
        assertTrue(out.contains("S->C evbenia:open_screen"), out);
    }

    @Test
    void badInputIsRefused() {
        assertTrue(run("/evbenia setclass Dev wizard").contains("Unknown class: wizard"));
        assertFalse(data().hasClass());
        assertTrue(run("/evbenia addxp Dev 0").contains("Integer must not be less than 1, found 0"));
        assertTrue(run("/evbenia addxp Nobody 5").contains("No player was found"));
    }
}
