/*
 * Unit-level checks on the ability lottery and the phase rules, run against a real boss entity in
 * the host world. The first test builds Pick lists with one disqualifying trait per move. The
 * second forces health across phase thresholds and times the transition tick by tick.
 */
package com.evbenia.mod.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.HostTest;
import com.evbenia.mod.registry.ModEntities;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Rules of jobs 18 and 19: the ability lottery's limits (BossAbilities.Pick) and the boss phase thresholds. */
class BossRulesTest extends HostTest {
    /**
     * Rolls 300 times with -1 as the fallback and gathers the distinct results.
     */
    private static Set<Integer> rolls(BossAbilities.Pick p) {
        Set<Integer> out = new HashSet<>();
        for (int i = 0; i < 300; i++) out.add(p.roll(-1));
        return out;
    }

    @Test
    void pickSkipsIneligibleMovesAndRollsOnlyEligibleOnes() {
        // The boss is created but never added to the level; setup is all the Pick needs.
        DungeonBoss b = ModEntities.BOSS.get().create(dev().serverLevel());
        b.setup(0, 1, 1);
        // Pick takes the boss, a target distance of 5.0 and the last move id 3. Each add gives an
        // id, weight, minimum phase, minimum distance and maximum distance.
        BossAbilities.Pick p = new BossAbilities.Pick(b, 5.0, 3)
                .add(1, 0, 1, 0, 99)    // no weight
                .add(2, -4, 1, 0, 99)
                .add(3, 9, 1, 0, 99)    // the last move
                .add(4, 9, 2, 0, 99)    // needs phase 2
                .add(5, 9, 1, 6, 99)    // target too close
                .add(6, 9, 1, 0, 4.9);  // target too far
        assertEquals(42, p.roll(42), "nothing eligible: the fallback");
        // Move 7's range 5..5 accepts the distance of exactly 5.0, so both bounds are inclusive.
        // With weights 3 and 1 over 300 rolls, both moves show up.
        p.add(7, 3, 1, 5, 5).add(8, 1, 1, 0, 99);
        assertEquals(Set.of(7, 8), rolls(p));

        b.setHealth(b.getMaxHealth() * 0.1F);   // rage counts as level 4
        // With -1 as the last move, no move is excluded for repetition.
        assertEquals(Set.of(4), rolls(new BossAbilities.Pick(b, 5.0, -1).add(4, 1, 4, 0, 99)));

        BossAbilities.Pick full = new BossAbilities.Pick(b, 5.0, -1);
        // Ids 100 to 123 are 24 equal moves.
        for (int id = 100; id < 124; id++) full.add(id, 1, 1, 0, 99);
        full.add(200, 1000, 1, 0, 99);          // a 25th move does not fit
        assertFalse(rolls(full).contains(200));
    }

    @Test
    void phasesChangeBelowTwoThirdsAndOneThirdOneAtATime() {
        run("/evbenia setclass Dev paladin", "/evbenia intro 0 fight", "tick " + (BossIntro.DUR[0] + 1));
        DungeonBoss b = BossJobsTest.boss();
        float max = b.getMaxHealth();
        b.setHealth(max * 0.66F);
        run("tick 1");
        assertEquals(1, b.phase(), "66% is still phase 1");
        b.hurt(dev().damageSources().playerAttack(dev()), 1000F);
        // The hit is capped at 6% of max and then scaled by 0.76. With max 1000 that gives 660 -
        // 60 * 0.76 = 614.4.
        assertEquals(max * 0.66F - max * 0.06F * 0.76F, b.getHealth(), 0.01F, "a hit is capped at 6% (less armour)");
        // 10% is below both thresholds, but only phase 2 is entered on this tick.
        b.setHealth(max * 0.1F);
        run("tick 1");
        assertEquals(2, b.phase(), "one phase per step");
        assertTrue(b.transitioning());
        // hurt returns false, which means the hit was refused outright.
        assertFalse(b.hurt(dev().damageSources().playerAttack(dev()), 5F), "no damage during the transition");
        // The transition lasts 70 ticks. When it ends, health is 10% + 4% = 14%.
        run("tick 69");
        assertEquals(2, b.phase());
        run("tick 1");
        assertEquals(max * 0.14F, b.getHealth(), 0.01F, "4% back after the transition");
        run("tick 1");
        // Still below a third, the next tick moves on to phase 3.
        assertEquals(3, b.phase());

        // Boss 8 is the final hunter; a second intro is started in the same world.
        run("/evbenia intro 8 fight", "tick " + (BossIntro.DUR[8] + 1));
        DungeonBoss hunter = null;
        for (var e : dev().serverLevel().getAllEntities()) if (e instanceof DungeonBoss h && h.isFinal()) hunter = h;
        hunter.setHealth(hunter.getMaxHealth() * 0.1F);
        run("tick 1");
        assertEquals(hunter.getMaxHealth() * 0.64F, hunter.getHealth(), 0.01F, "the hunter's second form starts at 64%");
        hunter.hurt(dev().damageSources().playerAttack(dev()), 1000F);
        assertEquals(hunter.getMaxHealth() * 0.64F, hunter.getHealth(), 0.01F, "no damage while changing form");
    }
}
