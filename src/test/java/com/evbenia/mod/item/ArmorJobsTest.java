/*
 * Crafts boss armour pieces from their essences and wears each one by using it from the hotbar.
 * Three Colossus pieces with another boss's boots make no set and give no Fire Resistance. The
 * fourth matching piece makes fullSet report set 1, shows the effect on the HUD and sets on fire a
 * zombie that hits the wearer.
 */
package com.evbenia.mod.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.HostTest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.entity.monster.Monster;
import org.junit.jupiter.api.Test;

/** Job 12: boss armour is crafted and worn; only a full set of one boss gives its passive and on-hit effect. */
class ArmorJobsTest extends HostTest {
    /** Crafts the piece and wears it from the hotbar slot the craft put it in. */
    private static void craftAndWear(String piece) {
        // The regex reads the single-digit slot from the craft's inventory line; with no match the
        // test fails naming the piece.
        Matcher m = Pattern.compile("inventory \\+1 evbenia:" + piece + " \\(slot (\\d)\\)").matcher(run("craft evbenia:" + piece));
        assertTrue(m.find(), piece);
        run("slot " + m.group(1), "use");
    }

    @Test
    void fullSetGivesPassiveAndOnHitEffect() {
        run("give evbenia:essence_coloso_magma 24", "give evbenia:essence_rey_exanime 4");
        for (String p : new String[] {"helmet", "chestplate", "leggings"}) craftAndWear("coloso_magma_" + p);
        craftAndWear("rey_exanime_boots");
        assertEquals(-1, BossArmorItem.fullSet(dev()), "a mixed set is no set");
        run("tick 10");
        assertFalse(hud().get("minecraft:effects").contains("Fire Resistance"));
        // Swapping in the Colossus boots completes the set, since wearing them replaces the other
        // boss's boots.
        craftAndWear("coloso_magma_boots");
        assertEquals(1, BossArmorItem.fullSet(dev()));
        run("tick 10");
        assertTrue(hud().get("minecraft:effects").contains("Fire Resistance"), "the Colossus passive");
        run("spawn minecraft:zombie");
        Monster zombie = dev().level().getEntitiesOfClass(Monster.class, dev().getBoundingBox().inflate(6)).get(0);
        float hp = health()[0];
        // Waits up to 100 ticks, in steps of 5, for the zombie's first hit, seen as health below
        // the starting value.
        for (int i = 0; i < 20 && health()[0] >= hp; i++) run("tick 5");
        assertTrue(health()[0] < hp, "the zombie hits");
        assertTrue(zombie.isOnFire(), "who strikes the Colossus burns");
    }
}
