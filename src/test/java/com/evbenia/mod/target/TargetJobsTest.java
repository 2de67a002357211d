/*
 * Exercises target lock with a paladin's class weapon. The target key and Use lock onto nearby
 * mobs and cycle among them, while a long hold or Shift with a tap releases the lock. Putting the
 * weapon away or moving far off ends the lock, and having no weapon or no mob ahead refuses it.
 * Each step checks the request and sync packets and the chat line in the host output, then the
 * client's view through ClientTargeting.
 */
package com.evbenia.mod.target;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.HostTest;
import com.evbenia.mod.client.target.ClientTargeting;

import org.junit.jupiter.api.Test;

/** Job 25: target lock with the target key or Use and a melee class weapon: lock, cycle, release, lose. */
class TargetJobsTest extends HostTest {
    @Test
    void targetKeyLocksCyclesAndPuttingTheWeaponAwayLosesTheLock() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "slot 1",
                "spawn minecraft:zombie", "spawn minecraft:skeleton");
        String out = run("key key.evbenia.target", "tick 1");
        assertTrue(out.contains("C->S evbenia:target_request") && out.contains("S->C evbenia:target_sync"), out);
        // Which of the two mobs locks first is not fixed, so the name is read from the output and
        // the other mob is expected next.
        String first = out.contains("Target locked: Zombie") ? "Zombie" : "Skeleton";
        assertTrue(out.contains("Target locked: " + first), out);
        assertEquals(first, ClientTargeting.target().getName().getString());
        String other = first.equals("Zombie") ? "Skeleton" : "Zombie";
        assertTrue(run("key key.evbenia.target", "tick 1").contains("Target locked: " + other), "cycles");
        out = run("use", "tick 1");
        assertTrue(out.contains("Target locked: " + first), "Use with a melee weapon cycles too: " + out);

        // Slot 0 is not the class weapon; the lock survives 58 ticks there and is gone 2 ticks
        // later.
        run("slot 0", "tick 58");
        assertTrue(ClientTargeting.target() != null, "kept for a moment without the weapon");
        out = run("tick 2");
        assertTrue(out.contains("Target lost.") && out.contains("S->C evbenia:target_sync"), out);
        assertNull(ClientTargeting.target());
    }

    @Test
    void holdingTheTargetKeyOrShiftAndATapReleasesTheLock() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "slot 1", "spawn minecraft:zombie");
        assertTrue(run("key key.evbenia.target", "tick 1").contains("Target locked: Zombie"));
        // While the key is held for 11 ticks nothing is sent; after one more tick, releasing the
        // key frees the target.
        String out = run("key key.evbenia.target down", "tick 11");
        assertFalse(out.contains("target_request"), "not held long enough yet: " + out);
        assertTrue(run("tick 1", "key key.evbenia.target up", "tick 1").contains("Target released."));
        assertNull(ClientTargeting.target());
        assertTrue(run("key key.evbenia.target", "tick 1").contains("Target locked: Zombie"));
        out = run("sneak on", "key key.evbenia.target", "sneak off");
        assertTrue(out.contains("Target released."), out);
        assertNull(ClientTargeting.target());
    }

    @Test
    void lockNeedsAWeaponAndACandidateAndIsLostFarAway() {
        // There is no slot command here, so the weapon is not held and the lock is refused before
        // any request goes out.
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "spawn minecraft:zombie");
        String out = run("key key.evbenia.target", "tick 1");
        assertTrue(out.contains("Hold a melee weapon to lock a target.") && !out.contains("target_request"), out);
        run("slot 1");
        assertTrue(run("key key.evbenia.target", "tick 1").contains("Target locked: Zombie"));
        // With only one mob nearby, a second press keeps the same target.
        assertTrue(run("key key.evbenia.target", "tick 1").contains("No other target nearby."), "a lone target stays");
        out = run("goto 80 64 0", "tick 1");
        assertTrue(out.contains("Target lost."), out);
        out = run("key key.evbenia.target", "tick 1");
        // Nothing is ahead after the move, so no target_sync follows.
        assertTrue(out.contains("No target in front of you.") && !out.contains("target_sync"), out);
    }
}
