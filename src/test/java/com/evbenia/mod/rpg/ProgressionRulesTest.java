/*
 * Rule checks on the progression math drive RpgManager directly, reading the messages sent to the
 * fake connection through told. They cover multi-level grants with carried XP and point counts,
 * attributes derived from stats and levels with their reset, the spending caps and refusals, and a
 * heart-recovery wait that must not carry into a new world.
 */
package com.evbenia.mod.rpg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.HostTest;
import com.evbenia.mod.registry.ModItems;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Rules under jobs 6, 7 and 10: level-up thresholds and points, attributes from stats, spending limits, heart wait. */
class ProgressionRulesTest extends HostTest {
    /**
     * Ordinals serve as indexes into PlayerRpgData.stats.
     */
    private static final int STR = RpgStat.STR.ordinal(), VIT = RpgStat.VIT.ordinal(), AGI = RpgStat.AGI.ordinal();

    /**
     * Joins and then clears the messages sent so far, so each call returns only what came after
     * the previous one.
     */
    private static String told() {
        String s = String.join("\n", dev().connection.told);
        dev().connection.told.clear();
        return s;
    }

    private static double attr(Holder<Attribute> a) {
        return dev().getAttributeValue(a);
    }

    @Test
    void levelUpAtTheThresholdCarriesTheRestAndCountsPoints() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin");
        // One XP short of the threshold stays at level 1; the last point levels up with 0 left
        // over.
        RpgManager.addXp(dev(), PlayerRpgData.xpForLevel(1) - 1);
        assertEquals(1, data().level);
        RpgManager.addXp(dev(), 1);
        assertEquals(2, data().level);
        assertEquals(0, data().xp);
        // The costs of levels 2 and 3 plus 7 reach level 4 with 7 carried. That makes 5 + 3 × 3
        // attribute points and 1 + 3 skill points.
        RpgManager.addXp(dev(), PlayerRpgData.xpForLevel(2) + PlayerRpgData.xpForLevel(3) + 7);
        assertEquals(4, data().level, "one grant crosses several levels");
        assertEquals(7, data().xp);
        assertEquals(5 + 3 * 3, data().attrPoints);
        assertEquals(1 + 3, data().skillPoints);
        // At the cap, 49 levels have been gained, and levels 5, 10 … 50 add 10 more skill points.
        RpgManager.addXp(dev(), 10_000_000);
        assertEquals(5 + 3 * 49, data().attrPoints);
        assertEquals(1 + 49 + 10, data().skillPoints, "one more skill point on every 5th level");
    }

    @Test
    void attributesFollowStats() {
        run("/evbenia setclass Dev paladin");
        assertEquals(20, attr(Attributes.MAX_HEALTH), "nothing before the forge");
        run("craft evbenia:forge_start_paladin", "/evbenia addxp Dev 1000");
        assertEquals(5, data().level);
        RpgManager.spendAttr(dev(), STR, 10);
        RpgManager.spendAttr(dev(), VIT, 5);
        RpgManager.spendAttr(dev(), AGI, 2);
        // Damage is base 1, plus 0.35 per STR point, plus 0.1 for each of the four levels gained.
        // Health is 20, plus 0.5 × 4 from levels, 2 per VIT point, and 6.
        assertEquals(1 + 0.35 * 10 + 0.1 * 4, attr(Attributes.ATTACK_DAMAGE), 1e-9);
        assertEquals(20 + 0.5 * 4 + 2 * 5 + 6, attr(Attributes.MAX_HEALTH), 1e-9);
        assertEquals(4, attr(Attributes.ARMOR), 1e-9);
        assertEquals(0.1 * (1 + 0.004 * 2), attr(Attributes.MOVEMENT_SPEED), 1e-9);

        dev().setHealth(dev().getMaxHealth());
        // After the reset, 5 + 4 × 3 = 17 points are free and damage is 1 + 0.4. The maximum drops
        // to 28, which pulls the full health down with it.
        RpgManager.resetAttrs(dev());
        assertEquals(17, data().attrPoints);
        assertEquals(1.4, attr(Attributes.ATTACK_DAMAGE), 1e-9);
        assertEquals(28, dev().getHealth(), 1e-6, "health follows a lower maximum down");
        // A full reset puts every attribute back to its base value.
        run("/evbenia reset Dev");
        assertEquals(1, attr(Attributes.ATTACK_DAMAGE), 1e-9);
        assertEquals(20, attr(Attributes.MAX_HEALTH), 1e-9);
        assertEquals(0.1, attr(Attributes.MOVEMENT_SPEED), 1e-9);
    }

    @Test
    void spendingLimitsAndRefusals() {
        run("/evbenia setclass Dev paladin");
        RpgManager.spendAttr(dev(), STR, 1);
        assertTrue(told().contains("Forge your class weapon first"));
        assertEquals(0, data().stats[STR]);

        run("craft evbenia:forge_start_paladin");
        // Skill 2 is locked until level 6. The level-1 player has a single skill point, so the
        // second spend on skill 0 is refused and the skill ends at 2.
        RpgManager.spendSkill(dev(), 2, 1);
        assertTrue(told().contains("This skill unlocks at level 6."));
        RpgManager.spendSkill(dev(), 0, 1);
        RpgManager.spendSkill(dev(), 0, 1);
        assertTrue(told().contains("Not enough skill points."));
        assertEquals(2, data().skillLevels[0]);

        RpgManager.addXp(dev(), 10_000_000);
        // 152 points at the cap: 100 go into STR and 52 remain. Refunding 500 returns only the 100
        // that were spent.
        RpgManager.spendAttr(dev(), STR, 200);
        assertEquals(100, data().stats[STR], "a stat stops at 100");
        assertEquals(52, data().attrPoints);
        RpgManager.refundAttr(dev(), STR, 500);
        assertEquals(0, data().stats[STR]);
        assertEquals(152, data().attrPoints);
        RpgManager.spendSkill(dev(), 3, 100);
        assertEquals(5, data().skillLevels[3], "the ultimate stops at level 5");
        // 60 skill points, minus 1 for skill 0 and minus 2 × 5 for the ultimate, leaves 49.
        assertEquals(60 - 1 - 2 * 5, data().skillPoints, "the ultimate costs 2 points a level");
    }

    /** The heart-recovery wait counts in the world it was set in, not in the next one. */
    @Test
    void heartWaitIsNotCarriedIntoAnotherWorld() {
        // Alex's wait is set around tick 400 of the first world. The new world's clock starts
        // again from 0, so recovery there must not be blocked by that old tick.
        run("login Alex", "as Dev", "/evbenia setclass Alex paladin", "as Alex", "tick 400");
        loseHeart();
        assertTrue(run("use").contains("Alex: [actionbar] Your class heart has been recovered."));
        HOST.quit();
        run("join", "login Alex", "as Dev", "/evbenia setclass Alex paladin", "as Alex");
        loseHeart();
        String out = run("use");
        assertTrue(out.contains("Your class heart has been recovered."), out);
    }

    /**
     * Empties every stack of the paladin heart from Alex's main inventory.
     */
    private static void loseHeart() {
        ServerPlayer alex = HOST.server.getPlayerList().getPlayerByName("Alex");
        var items = alex.getInventory().items;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).is(ModItems.heartOf(ClassType.PALADIN))) items.set(i, ItemStack.EMPTY);
        }
    }
}
