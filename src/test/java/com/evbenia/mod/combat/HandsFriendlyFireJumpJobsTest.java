/*
 * Checks, through host commands, that a two-hand weapon empties the offhand, that player hits need
 * friendly fire outside the arena dimension, and that jump speed and fall damage follow the class
 * level. Each test starts from a paladin with the starting forge recipe crafted.
 */
package com.evbenia.mod.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.HostTest;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 13: two-hand lock, PvP only with friendly fire (arena always), higher jump and softer falls at Lv10/Lv25. */
class HandsFriendlyFireJumpJobsTest extends HostTest {
    @BeforeEach
    void forgePaladin() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin");
    }

    @Test
    void nonSwordWeaponsEmptyTheOffhand() {
        // The stick is selected and swapped into the offhand, then a sword is selected, which
        // leaves it there.
        run("give evbenia:dawn_warhammer", "give minecraft:stick", "slot 3", "key key.swapOffhand", "slot 1", "tick 1");
        assertEquals("minecraft:stick", dev().getOffhandItem().getItem().toString(), "a sword leaves the left hand free");
        // Selecting the two-hand weapon takes the stick out of the offhand, back into the
        // inventory, and prints the warning.
        String out = run("slot 2", "tick 1");
        assertTrue(dev().getOffhandItem().isEmpty());
        assertTrue(out.contains("This weapon needs both hands."), out);
        assertTrue(dev().getInventory().items.stream().anyMatch(s -> s.getItem().toString().equals("minecraft:stick")),
                "back in the inventory");
    }

    @Test
    void pvpHitsNeedFriendlyFireExceptInTheArena() {
        run("login Foe", "as Dev");
        ServerPlayer foe = HOST.server.getPlayerList().getPlayerByName("Foe");
        run("slot 8", "attack");
        assertEquals(20, foe.getHealth(), "friendly fire is off by default");
        // Both players must stand in the arena dimension for the hit to land.
        run("goto 0 64 0 evbenia:arena", "as Foe", "goto 0 64 0 evbenia:arena", "as Dev", "attack");
        assertTrue(foe.getHealth() < 20, "the arena allows PvP");
        float hp = foe.getHealth();
        // Foe hits Dev in the overworld; Dev's health staying full shows Foe's own toggle is off.
        run("goto 0 64 0 minecraft:overworld", "as Foe", "goto 0 64 0 minecraft:overworld", "attack");
        assertEquals(dev().getMaxHealth(), dev().getHealth(), "Foe's toggle is off too");
        // Only Dev's toggle is turned on, so the next hit landing shows the attacker's toggle
        // decides.
        String out = run("as Dev", "key key.evbenia.menu", "click Friendly fire", "click Close", "tick 10", "attack");
        assertTrue(out.contains("Friendly fire: ON"), out);
        assertTrue(foe.getHealth() < hp, "the attacker's toggle lets the hit through");
    }

    @Test
    void jumpAndFallFollowTheClassLevel() {
        float[] jump = new float[3];
        float[] fallDamage = new float[3];
        // Added in turn: 3840 reaches level 10, and 30160 more makes 34000, level 25.
        int[] xp = {0, 3840, 34000 - 3840};      // to levels 1, 10 and 25
        for (int i = 0; i < 3; i++) {
            if (xp[i] > 0) run("/evbenia addxp Dev " + xp[i]);
            run("tick 2", "key key.jump", "tick 1");
            jump[i] = (float) dev().getDeltaMovement().y;
            // Teleported to y 73, Dev lands within 40 ticks; fall damage is the difference of
            // health()'s two values.
            run("tick 40", "goto 0 73 0", "tick 40");
            float[] hp = health();
            fallDamage[i] = hp[1] - hp[0];
        }
        // Jump speed rises by 0.14 per step: 0.42, 0.56, 0.70.
        assertEquals(0.42f, jump[0], 1e-4);
        assertEquals(0.56f, jump[1], 1e-4);
        assertEquals(0.70f, jump[2], 1e-4);
        assertEquals(5, fallDamage[0], "9 blocks: 1 safe, 3 vanilla-safe");
        // The same fall costs 5 at level 1, 2 at level 10 and nothing at level 25.
        assertEquals(2, fallDamage[1], 1e-4);
        assertEquals(0, fallDamage[2], 1e-4);
    }
}
