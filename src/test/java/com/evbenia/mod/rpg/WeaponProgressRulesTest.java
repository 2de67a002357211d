/*
 * Rule checks on weapon progress run against a forged paladin holding the claymore, with its
 * [level, xp] entry read from PlayerRpgData.weapons. XP past the cap of player level + 10 is
 * banked and spent once the player levels up, and each weapon level adds 1.2% attack damage.
 * penalize strips levels and XP, and at WeaponProgress.MAX the essence item is refused without
 * being used up.
 */
package com.evbenia.mod.rpg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.HostTest;

import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 9 rules: WeaponProgress levels up to the cap (player level + 10), banks the rest, penalty, maximum. */
class WeaponProgressRulesTest extends HostTest {
    @BeforeEach
    void forgePaladin() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "slot 1", "tick 1");
    }

    /**
     * Returns the [level, xp] pair that is saved for the claymore.
     */
    private static int[] claymore() {
        return data().weapons.get("dawn_claymore");
    }

    @Test
    void levelsStopAtTheCapAndTheBankedXpFollowsThePlayer() {
        double dmg = dev().getAttributeValue(Attributes.ATTACK_DAMAGE);
        // 7999 XP stops the weapon at level 11, and one more XP only reports the cap. The bank
        // holds 8000 minus the costs of levels 0 to 10.
        run("/evbenia weaponxp Dev 7999");
        assertEquals(11, claymore()[0], "cap = level 1 + 10");
        String out = run("/evbenia weaponxp Dev 1");
        assertTrue(out.contains("Weapon level capped"), out);
        int banked = 8000;
        for (int l = 0; l < 11; l++) banked -= WeaponProgress.xpFor(l);
        assertEquals(banked, claymore()[1]);
        run("tick 1");
        // Eleven weapon levels at 1.2% each raise the base damage by 13.2%.
        assertEquals(dmg * (1 + 0.012 * 11), dev().getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        out = run("/evbenia addxp Dev 920");
        // 920 XP takes the player to level 5, so the cap rises to 15 and the banked XP is spent to
        // reach it.
        assertEquals(15, claymore()[0], "level 5 lifts the cap to 15: the banked XP is spent");
        assertTrue(out.contains("reached weapon level 15!") && out.contains("Your weapon has evolved (weapon level 15)."), out);
    }

    @Test
    void penaltyStripsLevelsAndTheMaximumRefusesMore() {
        run("/evbenia weaponxp Dev 2000");
        int level = claymore()[0];
        // penalize returns the number of levels removed, here 3, and it zeroes the weapon's XP.
        assertEquals(3, WeaponProgress.penalize(dev(), 3));
        assertEquals(level - 3, claymore()[0]);
        assertEquals(0, claymore()[1]);
        run("/evbenia addxp Dev 2000000", "/evbenia weaponxp Dev 1000000000");
        assertEquals(WeaponProgress.MAX, claymore()[0]);
        assertEquals(0, claymore()[1]);
        String out = run("give evbenia:essence_rey_exanime", "slot 2", "use");
        // At the maximum, the essence is refused and the stack stays in the inventory.
        assertTrue(out.contains("already at its maximum level") && !out.contains("inventory -1"), out);
    }
}
