/*
 * Uses relic, essence and core items from the hotbar and reads the player's data afterwards. Each
 * item is refused and kept until a class weapon is forged or held. A relic splits its power into
 * class, weapon and pet XP, once the pet is unlocked, while essence and core add weapon XP only.
 * Levels and leftover XP are read back from data().
 */
package com.evbenia.mod.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.HostTest;

import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 11: a relic gives class, weapon and pet XP; boss essence and core give weapon XP. */
class RelicJobsTest extends HostTest {
    @Test
    void relicGivesClassWeaponAndPetXp() {
        run("/evbenia setclass Dev paladin", "give evbenia:relic_crown", "slot 2");
        String out = run("use");
        // Without the forged weapon the relic is refused and stays in the inventory.
        assertTrue(out.contains("Forge your class weapon first") && !out.contains("inventory -1"), out);
        run("craft evbenia:forge_start_paladin", "/evbenia pet unlock");
        out = run("use");
        assertTrue(out.contains("The relic's power flows into you.") && out.contains("inventory -1 evbenia:relic_crown"), out);
        assertTrue(out.contains("Level up! Level 6") && out.contains("reached weapon level 4!"), out);
        assertEquals(180, data().xp, "1500 XP: level 6 and 180 over");
        assertEquals(210, data().weapons.get("dawn_claymore")[1], "800 weapon XP: level 4 and 210 over");
        // The relic's pet XP leaves the pet at level 3 with 160 over.
        assertEquals(3, data().petLevel, "400 pet XP: pet level 3");
        assertEquals(160, data().petXp);
    }

    @Test
    void essenceAndCoreGiveWeaponXp() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin",
                "give evbenia:essence_rey_exanime", "give evbenia:core_rey_exanime", "slot 2");
        String out = run("use");
        assertTrue(out.contains("+300 weapon XP for") && out.contains("inventory -1 evbenia:essence_rey_exanime"), out);
        // weapons maps a weapon id to {level, XP into that level}: the essence's 300 XP gives
        // level 2 with 95 over.
        assertEquals(2, data().weapons.get("dawn_claymore")[0]);
        assertEquals(95, data().weapons.get("dawn_claymore")[1]);
        run("slot 3");
        // The core's 1500 weapon XP takes the same weapon on to level 7.
        assertTrue(run("use").contains("+1500 weapon XP for"));
        assertEquals(7, data().weapons.get("dawn_claymore")[0]);
        dev().getInventory().items.set(1, ItemStack.EMPTY); // the class weapon is gone
        run("give evbenia:essence_rey_exanime", "slot 1");
        out = run("use");
        assertTrue(out.contains("Hold a class weapon to absorb it.") && !out.contains("inventory -1"), out);
    }
}
