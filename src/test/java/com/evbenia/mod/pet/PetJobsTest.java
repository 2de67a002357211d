/*
 * Two end-to-end scenarios script the player Dev through text commands handed to run, then check
 * the pet entity on the server and the synced RPG data. pet() and zombie() rescan every server
 * entity on each call, so they always see the current world, and pace measures ground speed over a
 * single tick. The first test walks through follow, heal, fight, XP, the screen's point buttons
 * and dismiss. The second raises the pet to its dragon form, then checks breath, ridden flight
 * speeds, a dismount without fall damage, and that the fall guard does not outlive a quit and
 * rejoin.
 */
package com.evbenia.mod.pet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.HostTest;
import com.evbenia.mod.client.screen.PetScreen;

import net.minecraft.world.entity.monster.Monster;
import org.junit.jupiter.api.Test;

/** Jobs 22 and 23: the pet (unlock, follow, fight, heal, XP, PetScreen) and its dragon form with riding. */
class PetJobsTest extends HostTest {
    /**
     * Returns the first pet that is not removed, or null; after Dismiss that null is the expected
     * result.
     */
    private static PetEntity pet() {
        for (var e : dev().serverLevel().getAllEntities()) if (e instanceof PetEntity p && !p.isRemoved()) return p;
        return null;
    }

    /** How far the pet flies across the ground in one tick. */
    private static double pace(PetEntity pet) {
        // Only x and z are sampled before and after one "tick", so climbing or sinking adds
        // nothing to the pace.
        double x = pet.getX(), z = pet.getZ();
        run("tick");
        return Math.hypot(pet.getX() - x, pet.getZ() - z);
    }

    private static Monster zombie() {
        // Returns null once the zombie is gone, so callers that may run after its death must
        // check.
        for (var e : dev().serverLevel().getAllEntities()) if (e instanceof Monster m) return m;
        return null;
    }

    @Test
    void petFollowsFightsHealsLevelsAndIsRunFromItsScreen() {
        // The last "tick 1" lets the pet spawn before pet() looks for it.
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "/evbenia pet unlock", "tick 1");
        PetEntity pet = pet();
        assertEquals(dev().getUUID(), pet.ownerId());
        run("goto 20 64 20", "tick 40");
        assertTrue(pet.distanceTo(dev()) < 4, "follows its owner");
        dev().setHealth(10F);
        // The owner was set to 10 health first, so a heal shows as health above 10, and a shield
        // shows as a " +" part in the HUD's health line.
        run("tick 61");
        String shown = hud().get("minecraft:player_health");
        assertTrue(health()[0] > 10F && shown.contains(" +"), "heals and shields a hurt owner: " + shown);

        run("spawn minecraft:zombie", "slot 1", "attack");
        // Health is read after the owner's own hit, so only the drop over the next 40 ticks
        // counts.
        float hit = zombie().getHealth();
        run("tick 40");
        assertTrue(zombie().getHealth() < hit, "fights what its owner hit");

        // 98 XP is exactly level 2 (97 stays at level 1 in PetRulesTest). This gives 4 points: 2
        // at unlock plus 2 for the new level.
        String out = run("/evbenia pet addxp 98");
        assertTrue(out.contains("Your companion reached level 2!"), out);
        assertEquals(4, data().petPoints);

        out = run("/evbenia pet menu", "click +", "tick 1");
        assertTrue(out.contains("C->S evbenia:pet_action") && HOST.mc.screen instanceof PetScreen, out);
        assertEquals(1, data().petStats[0]);
        assertTrue(run("screen").contains("[Mount] (inactive)"), "riding needs pet level 25");
        // Reset returns the spent point, so stat 0 is back to 0 and the points are back to 4.
        run("click Reset", "tick 1");
        assertEquals(0, data().petStats[0]);
        assertEquals(4, data().petPoints);
        run("click Dismiss", "tick 1");
        assertFalse(data().petActive);
        assertNull(pet(), "dismissed");
    }

    @Test
    void dragonFormBreathesFliesOnClimbAndSprintInputAndLandsSafely() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "/evbenia pet unlock", "tick 1");
        // 100000 XP is far past level 25, the level the dragon form and riding need.
        String out = run("/evbenia pet addxp 100000", "tick 61");
        assertTrue(out.contains("Dawn Wisp becomes a dragon!"), out);
        PetEntity pet = pet();
        assertTrue(pet.isDragonForm());

        // The breath sound must be heard by tick 39, and the particle stream must be seen on the
        // frame after one more tick.
        out = run("spawn minecraft:zombie", "slot 1", "attack", "tick 39");
        assertTrue(sounds(out).contains("evbenia:pet_dragon_breath_paladin"), "dragon breath: " + out);
        assertTrue(run("tick 1", "frame").contains("particle end_rod"), "the breath's stream");
        if (zombie() != null) zombie().discard(); // the breath may have burnt it already

        // The player stands on a placed stone. Breaking it after mounting leaves the ridden dragon
        // with nothing beneath it.
        run("place minecraft:stone 10 74 10", "goto 10.5 75 10.5", "tick 20", "/evbenia pet menu");
        out = run("click Mount", "break 10 74 10");
        assertTrue(dev().isPassenger() && dev().getVehicle() == pet, out);
        double y = pet.getY();
        out = run("key key.jump", "tick 2");
        assertTrue(out.contains("C->S evbenia:pet_action") && pet.getY() > y, "climbs on the jump key: " + out);
        run("key key.forward down", "tick 30");
        // Each pace is sampled after holding its keys for 30 ticks.
        double cruise = pace(pet);
        out = run("key key.sprint down", "tick 30");
        double sprint = pace(pet);
        run("key key.sprint up", "key key.forward up");
        // fly is the ridden speed per tick. Cruise must fall within 95-100% of it, and sprint must
        // exceed 1.5 × cruise without passing 1.6 × fly. With fly 1.0, a cruise of 0.97 needs a
        // sprint between 1.455 and 1.6.
        double fly = PetEntity.rideSpeed(data()) * PetEntity.DRAGON_RIDE; // the mod moves it once a tick
        assertTrue(out.contains("C->S evbenia:pet_action") && cruise > 0.95 * fly && cruise <= fly
                && sprint > 1.5 * cruise && sprint <= 1.6 * fly, fly + ": " + cruise + " -> " + sprint);

        // Health starts full so that any fall damage would show as current health below the
        // maximum.
        dev().setHealth(dev().getMaxHealth());
        run("tick 15", "sneak on", "tick 1", "sneak off");
        assertFalse(dev().isPassenger());
        // Still above 70 right after dismounting, and later on the ground below 65, so the landing
        // covers a real drop of more than five blocks.
        assertTrue(dev().getY() > 70);
        run("tick 80");
        assertTrue(dev().onGround() && dev().getY() < 65);
        float[] hp = health();
        assertEquals(hp[1], hp[0], "no fall damage after leaving the dragon");
        HOST.quit(); // the next world counts its ticks from 0 again
        // After rejoining, a plain drop from y 74 must hurt, which proves the protection was tied
        // to the old world.
        run("join", "goto 0.5 74 0.5", "tick 30");
        assertTrue(dev().getHealth() < dev().getMaxHealth(), "the old ride guards no fall in a new world");
    }
}
