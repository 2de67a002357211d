/*
 * Opens the mod's screens through host commands and inspects them two ways: the text of the
 * `screen` command, and HOST.mc.renderScreen(), whose result exposes drawn texts, strings and
 * vertex counts per render type. Helpers turn one render into the credits title's y, the recipe
 * result names, or the item vertex total.
 */
package com.evbenia.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import org.junit.jupiter.api.Test;

/** Job 30: PetScreen draws the pet, RecipesScreen lists the recipes in four tabs, CreditsScreen scrolls, closes. */
class ScreenJobsTest extends ClientTest {
    @Test
    void petScreenDrawsThePetThenTheDragon() {
        run("/evbenia setclass Dev paladin", "/evbenia pet unlock");
        String out = run("/evbenia pet menu", "screen");
        assertTrue(out.contains("Dawn Wisp") && out.contains("Level 1"), out);
        // Item vertices of one screen render measure how much pet model the screen draws.
        int wisp = items(HOST.mc.renderScreen());
        run("/evbenia pet dragon", "tick 80");
        out = run("/evbenia pet menu", "screen");
        assertTrue(out.contains("Level 25") && out.contains("Dragon form"), out);
        int dragon = items(HOST.mc.renderScreen());
        // Same thresholds as the in-world pet test: over 100 for the wisp, over five times that
        // for the dragon.
        assertTrue(wisp > 100 && dragon > 5 * wisp, wisp + " -> " + dragon);
    }

    @Test
    void recipesScreenListsTheRecipesByTab() {
        run("/evbenia setclass Dev paladin", "key key.evbenia.menu", "click Recipes");
        // The first tab opens on these three, with more below, as the scroll hint shows.
        assertEquals(List.of("Starfall Saber", "Crimson Reaper", "Titan Edge"), results());
        assertTrue(run("screen").contains("Scroll to see more"));
        run("click Weapons");
        assertTrue(run("screen").contains("No recipes here."));
        run("click Armour");
        assertEquals(List.of("Magma Colossus Boots", "Magma Colossus Chestplate", "Magma Colossus Helmet"), results());
        run("click Other");
        assertTrue(run("screen").contains("No recipes here."));
        run("click Back");
        // Back returns to the character screen the recipes were opened from.
        assertEquals("CharacterScreen", HOST.mc.screen.getClass().getSimpleName());
    }

    @Test
    void recipeListScrollsWithinItsEnds() {
        run("/evbenia setclass Dev paladin", "key key.evbenia.menu", "click Recipes");
        // Scrolling by -20 overshoots and must stop on the list's last three results; 20 then
        // brings it back to the first.
        run("scroll -20");
        assertEquals(List.of("Sovereign Blade", "Tempest Rapier", "Thornbloom Blade"), results());
        run("scroll 20");
        assertEquals("Starfall Saber", results().get(0));
    }

    @Test
    void creditsScrollAndCloseOnlyOnceShown() throws InterruptedException {
        run("/evbenia setclass Dev paladin", "/evbenia credits");
        float y0 = titleY();
        // No ticks run here, so the title's drop of more than 2 must come from wall-clock time
        // alone.
        Thread.sleep(400);
        assertTrue(titleY() < y0 - 2, "the credits roll up");
        // Escape before the hint is shown leaves the credits open.
        run("key key.keyboard.escape");
        assertEquals("CreditsScreen", HOST.mc.screen.getClass().getSimpleName());
        assertFalse(run("screen").contains("Press Esc"));
        // After 61 ticks the hint shows, and the next Escape clears the screen to null.
        run("tick 61");
        assertTrue(run("screen").contains("Press Esc to close"));
        run("key key.keyboard.escape");
        assertEquals(null, HOST.mc.screen);
    }

    private static float titleY() {
        // orElseThrow fails the test if the title is not drawn at all.
        return HOST.mc.renderScreen().texts.stream().filter(t -> t.text().equals("SwordmanMagic")).findFirst()
                .orElseThrow().y();
    }

    /** The names of the results the recipe list shows (each row: the arrow, then the result's name). */
    private static List<String> results() {
        // The range stops at size-1, so i+1 is always a valid index; an arrow as the last string
        // yields no name.
        List<String> s = HOST.mc.renderScreen().strings();
        return java.util.stream.IntStream.range(0, s.size() - 1).filter(i -> s.get(i).equals("\u2192"))
                .mapToObj(i -> s.get(i + 1)).toList();
    }

    private static int items(GuiGraphics g) {
        // Keys must equal "item" exactly, unlike Frame.of, which matches by prefix.
        return g.bufferSource().drawn.entrySet().stream().filter(e -> e.getKey().toString().equals("item"))
                .mapToInt(e -> e.getValue()).sum();
    }
}
