/*
 * Drives the dev host with commands and checks the text the `hud` dump gives for each overlay
 * layer, keyed by layer id. The tests match exact strings, prefixes or regexes over the " |
 * "-separated cells, covering target, panel, combo, damage numbers and the boss intro overlay.
 */
package com.evbenia.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Job 26: the HUD (RPG panel, combo, target reticle, damage numbers, intro overlay); the cinematic overlay and the
 *  screen effects are drawn where the camera job casts them (CameraJobsTest). */
class HudJobsTest extends ClientTest {
    @Test
    void hudShowsPanelComboTargetAndDamageNumbers() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "slot 1", "spawn minecraft:zombie",
                "key key.evbenia.target", "tick", "attack", "tick 12");
        Map<String, String> hud = hud();
        // The zombie's current health over its maximum of 20, two spaces, then a one-digit
        // distance in metres.
        assertTrue(hud.get("evbenia:target").matches("\\| Zombie \\| \\d+/20  \\dm"), hud.toString());
        run("attack");
        hud = hud();
        // Matched whole, so any change to cell order, labels or point counts must update this
        // string.
        assertEquals("| Paladin | Nv.1 | 100 / 100 | I | Z | II | Nv3 | G | III | Nv6 | V | ULT | Nv12 | B "
                + "| [K] 5 attribute / 1 skill points", hud.get("evbenia:rpg_hud"));
        assertTrue(hud.get("evbenia:combo").startsWith("| COMBO | x2 |"), hud.toString());
        // Exactly ten cells, each digits and dots with an optional trailing space.
        assertTrue(hud.get("evbenia:damage_numbers").matches("(\\| [\\d.]+ ?){10}"), hud.toString());
    }

    @Test
    void panelFollowsClassForgeAndCooldowns() {
        // Compared with "" rather than checked for emptiness, so a missing entry fails too.
        assertEquals("", hud().get("evbenia:rpg_hud"));
        run("/evbenia setclass Dev paladin");
        assertEquals("| Paladin | Locked: forge your weapon", hud().get("evbenia:rpg_hud"));
        run("craft evbenia:forge_start_paladin", "slot 1", "key key.evbenia.skill1");
        // Casting skill1 leaves 85 of 100 and a 4.5 cooldown cell after slot I.
        assertTrue(hud().get("evbenia:rpg_hud").startsWith("| Paladin | Nv.1 | 85 / 100 | I | 4.5 | Z |"));
        run("/evbenia addxp Dev 6000", "key key.evbenia.menu", "click + 7", "click Close");
        String panel = hud().get("evbenia:rpg_hud");
        // After spending points, slots II, III and ULT show "+" where their level requirement
        // stood.
        assertTrue(panel.contains("| II | G | III | + | V | ULT | + | B |"), panel);
    }

    @Test
    void introOverlayTakesTheScreen() {
        // At tick 20 of the intro the panel reads "(hidden)" and the overlay is still empty; by
        // tick 160 the title types in one letter per cell, and by tick 200 it ends in the full
        // name.
        run("/evbenia setclass Dev paladin", "/evbenia intro 0", "tick 20");
        Map<String, String> hud = hud();
        assertEquals("(hidden)", hud.get("evbenia:rpg_hud"));
        assertEquals("", hud.get("evbenia:intro_overlay"));
        run("tick 140");
        hud = hud();
        assertTrue(hud.get("evbenia:rpg_hud").startsWith("| Paladin |"), hud.toString());
        assertTrue(hud.get("evbenia:intro_overlay").startsWith("| T | h | e |   | L | i | f | e |"), hud.toString());
        run("tick 40");
        assertTrue(hud().get("evbenia:intro_overlay").endsWith("| Sovereign of the Catacombs"));
    }
}
