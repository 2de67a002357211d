/*
 * Checks the title menu before any world is joined. Its buttons must open their screens, and
 * Cancel or Done on those screens must lead back to it. The Classic menu button swaps to the
 * game's TitleScreen, which offers a button back to the dark menu.
 */
package com.evbenia.mod.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.client.menu.DarkTitleScreen;

import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.main.DevHost;
import org.junit.jupiter.api.Test;

/** Job 2: before joining, the title menu is the dark menu and its buttons work, classic menu and back included. */
class TitleMenuJobTest {
    /**
     * This test starts its own host rather than extending HostTest.
     */
    private static final DevHost HOST = DevHost.start();

    @Test
    void darkTitleMenuButtonsWork() {
        // Quitting first puts the host on the title menu instead of in a world.
        HOST.quit();
        HOST.run("");
        String out = HOST.run("screen");
        assertTrue(out.startsWith("DarkTitleScreen") && out.contains("[Singleplayer]")
                && out.contains("[Options...]") && out.contains("[Classic menu]"), out);
        assertTrue(HOST.run("click Singleplayer").contains("screen: SelectWorldScreen"));
        assertTrue(HOST.run("click Cancel").contains("screen: DarkTitleScreen"));
        assertTrue(HOST.run("click Options").contains("screen: OptionsScreen"));
        assertTrue(HOST.run("click Done").contains("screen: DarkTitleScreen"));

        assertTrue(HOST.run("click Classic").contains("screen: TitleScreen"));
        assertEquals(TitleScreen.class, HOST.mc.screen.getClass());
        assertTrue(HOST.run("screen").contains("[Evbenia menu]"));
        assertTrue(HOST.run("click Evbenia menu").contains("screen: DarkTitleScreen"));
        assertEquals(DarkTitleScreen.class, HOST.mc.screen.getClass());
    }
}
