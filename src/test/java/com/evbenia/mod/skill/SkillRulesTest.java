/*
 * Checks the order in which a skill cast is refused, and that a refused cast changes nothing. It
 * then checks that a running cooldown blocks a recast, and that a higher skill level shortens the
 * next cooldown.
 */
package com.evbenia.mod.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.HostTest;

import org.junit.jupiter.api.Test;

/** Job 8 rules: SkillExecutor's refusals, energy cost and cooldown scaling. */
class SkillRulesTest extends HostTest {
    @Test
    void castsAreRefusedWithAReason() {
        run("/evbenia setclass Dev paladin", "give evbenia:dawn_claymore", "slot 2");
        assertTrue(run("key key.evbenia.skill1").contains("Forge your class weapon first"));
        run("craft evbenia:forge_start_paladin", "slot 0");
        assertTrue(run("key key.evbenia.skill1").contains("Hold your class weapon to use skills."));
        run("slot 2");
        assertTrue(run("key key.evbenia.skill2").contains("You have not learned this skill yet."));
        data().energy = 10;
        // Energy of 10 is below what the first skill needs, so the cast fails and no cooldown
        // starts.
        assertTrue(run("key key.evbenia.skill1").contains("Not enough energy."));
        assertEquals(0, data().cooldowns[0]);
        assertEquals(10 + data().energyRegen(), data().energy, 1e-5, "nothing spent, one tick regenerated");
    }

    @Test
    void cooldownBlocksAndShrinksWithSkillLevel() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "slot 1");
        run("key key.evbenia.skill1", "tick 40");
        assertEquals(0, data().lockTicks, "the action lock is over");
        float energy = data().energy;
        int cd = data().cooldowns[0];
        String out = run("key key.evbenia.skill1");
        assertFalse(out.contains("S->C evbenia:anim"), out);
        // The key press also advances one tick, which counts the cooldown down by one.
        assertEquals(cd - 1, data().cooldowns[0], "still cooling down, not restarted");
        assertTrue(data().energy >= energy, "no energy spent");
        run("tick " + cd);
        data().skillLevels[0] = 10;
        run("key key.evbenia.skill1");
        // Level 10 is nine levels above the first, which gives 18% off: 90 * 0.82 = 73.8, and the
        // int cast cuts that to 73.
        assertEquals((int) (90 * 0.82), data().cooldowns[0], "2% shorter a skill level");
    }
}
