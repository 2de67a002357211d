/*
 * Checks melee hits with class weapons. A paladin's hit sends vfx, damage number and combo
 * packets, adds energy and heals. Kills feed weapon XP, which is written into the item's custom
 * data and synced to the client state. A second test checks that the warhammer's hit splashes two
 * zombies and that the flame class's weapon sets its target on fire.
 */
package com.evbenia.mod.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.HostTest;
import com.evbenia.mod.client.ClientRpgState;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.monster.Monster;
import org.junit.jupiter.api.Test;

/** Job 9: melee with a class weapon: class on-hit effects, energy, weapon kinds, weapon XP, combo and numbers. */
class MeleeJobsTest extends HostTest {
    /**
     * Returns every Monster within 6 blocks of Dev, not only the ones just spawned, so callers
     * rely on the area holding no others.
     */
    private static List<Monster> spawn(String... ids) {
        for (String id : ids) run("spawn " + id);
        return dev().level().getEntitiesOfClass(Monster.class, dev().getBoundingBox().inflate(6));
    }

    @Test
    void classWeaponHitHealsChargesEnergyAndLevelsTheWeapon() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "slot 1", "goto 0 70 0", "tick 30");
        Monster zombie = spawn("minecraft:zombie").get(0);
        // Set to a known value so the gain can be checked exactly.
        data().energy = 50;
        float hp = dev().getHealth();
        String out = run("attack");
        assertTrue(out.contains("S->C evbenia:vfx") && out.contains("S->C evbenia:damage_number")
                && out.contains("S->C evbenia:combo"), out);
        // 50 + 4 for the hit + 0.1 for one tick = 54.1.
        assertEquals(54.1, data().energy, 1e-4, "+4 energy a hit, +0.1 a tick");
        assertEquals(hp + 0.5f, dev().getHealth(), 1e-4, "the paladin's faith heal");
        // Up to five more swings, 12 ticks apart, stopping once the zombie dies.
        for (int i = 0; i < 5 && zombie.isAlive(); i++) run("tick 12", "attack");
        assertFalse(zombie.isAlive());
        // 20 + 3 × 5 = 35, the same value as wxp in the item tag and wXp on the client below.
        assertEquals(20 + 3 * 5, data().weapons.get("dawn_claymore")[1],
                "a kill teaches the blade its max health, and the zombie's 5 XP orbs count thrice");
        CompoundTag tip = dev().getMainHandItem().get(DataComponents.CUSTOM_DATA).copyTag();
        assertEquals(0, tip.getInt("wlevel"));
        assertEquals(35, tip.getInt("wxp"));
        assertEquals(80, tip.getInt("wneed"));
        // Gives the sync time to reach ClientRpgState before it is read.
        run("tick 10");
        assertEquals(35, ClientRpgState.DATA.wXp);
        assertTrue(run("hud").contains("evbenia:combo: | COMBO | x"));
    }

    @Test
    void weaponKindAndClassOnHitEffects() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "give evbenia:dawn_warhammer",
                "slot 2", "tick 1");
        List<Monster> two = spawn("minecraft:zombie", "minecraft:zombie");
        run("attack");
        two.forEach(z -> assertTrue(z.getHealth() < z.getMaxHealth(), "the hammer slam splashes"));
        // Removes both so the flame test's spawn helper finds only its new zombie.
        two.forEach(z -> z.discard());
        run("/evbenia reset Dev", "key key.keyboard.escape", "/evbenia setclass Dev flame", "craft evbenia:forge_start_flame", "slot 3", "tick 1");
        Monster zombie = spawn("minecraft:zombie").get(0);
        run("attack");
        assertTrue(zombie.isOnFire(), "the flame heart burns its target");
    }
}
