/*
 * Checks the dodge roll and double jump by the packets and sounds the host prints and by Dev's
 * health, energy and velocity. A roll starts on two sneak taps, costs DodgeManager.ENERGY_COST,
 * pushes by IMPULSE along z (backwards with no input, forwards with forward held) and evades a
 * hit. It is refused on cooldown, with too little energy, or a second time in one fall.
 */
package com.evbenia.mod.dodge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.HostTest;
import com.evbenia.mod.rpg.RpgManager;

import org.junit.jupiter.api.Test;

/** Job 24: the dodge roll on a double tap of sneak, and the double jump in the air. */
class DodgeJobsTest extends HostTest {
    /** In the arena (PvP, first wave in 100 ticks) Bob, 3 blocks behind Dev, hits him in and after the i-frames. */
    @Test
    void doubleTapSneakRollsWithIFramesEnergyCostAndCooldown() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "/evbenia arena start", "login Bob",
                "goto 0.5 64 -2.5 evbenia:arena", "as Dev", "tick 1");
        float energy = data().energy;
        String out = run("key key.sneak", "key key.sneak");
        assertTrue(out.contains("C->S evbenia:dodge_request") && out.contains("S->C evbenia:dodge_start"), out);
        // Checked within 0.5 rather than exactly.
        assertEquals(energy - DodgeManager.ENERGY_COST, data().energy, 0.5F);
        assertEquals(-DodgeManager.IMPULSE, dev().getDeltaMovement().z, 1e-6, "no input: a roll backwards");
        float[] hp = health();
        out = run("as Bob", "attack", "as Dev", "tick");
        assertTrue(out.contains("hit minecraft:player") && sounds(out).contains("evbenia:dodge_evade"), out);
        // Health after Bob's hit must equal the value before it: the i-frames took the hit.
        assertEquals(hp[1], health()[0]);

        out = run("tick 15", "key key.sneak", "key key.sneak");
        // The client still sends a request, but the server answers with no start.
        assertTrue(out.contains("C->S evbenia:dodge_request") && !out.contains("dodge_start"), "cooldown: " + out);
        run("as Bob", "attack", "as Dev", "tick");
        assertTrue(health()[0] < hp[1], "the i-frames are over");
        // Forward is held down across both taps and released after.
        out = run("tick 10", "key key.forward down", "key key.sneak", "key key.sneak", "key key.forward up");
        assertTrue(out.contains("S->C evbenia:dodge_start"), out);
        assertEquals(DodgeManager.IMPULSE, dev().getDeltaMovement().z, 1e-6, "forward held: a roll forwards");
    }

    @Test
    void doubleJumpInTheAirOnlyOnce() {
        // Eight ticks after the jump Dev is past the top and falling.
        run("/evbenia setclass Dev paladin", "tick 1", "key key.jump", "tick 8");
        assertFalse(dev().onGround());
        assertTrue(dev().getDeltaMovement().y < 0, "falling");
        run("key key.jump");
        // The air jump sets the vertical speed to JumpBoost.VY_1 exactly.
        assertEquals(JumpBoost.VY_1, dev().getDeltaMovement().y, 1e-6, "the air jump lifts again");
        run("tick 6", "key key.jump");
        assertTrue(dev().getDeltaMovement().y < 0, "only one air jump");
    }

    @Test
    void noRollWithoutEnergyNorTwiceInOneFall() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "tick 1");
        data().energy = 5F;
        // Passes the directly written energy on before the keys are pressed.
        RpgManager.sync(dev());
        // With 5 energy not even a request is sent, so "dodge" appears nowhere.
        assertFalse(run("key key.sneak", "key key.sneak").contains("dodge"), "not enough energy");
        data().energy = 100F;
        RpgManager.sync(dev());
        // High enough that Dev is still airborne 30 ticks after the first roll.
        run("goto 0.5 120 0.5");
        assertTrue(run("key key.sneak", "key key.sneak").contains("S->C evbenia:dodge_start"));
        String out = run("tick 30", "key key.sneak", "key key.sneak");
        assertFalse(dev().onGround());
        assertTrue(out.contains("C->S evbenia:dodge_request") && !out.contains("dodge_start"), "one air roll: " + out);
    }
}
