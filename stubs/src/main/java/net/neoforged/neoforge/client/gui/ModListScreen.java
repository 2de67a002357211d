// Stand-in for NeoForge's ModListScreen: the list of loaded mods (here only the way back).
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.BackOnlyScreen;
import net.minecraft.client.gui.screens.Screen;

public class ModListScreen extends BackOnlyScreen {
    public ModListScreen(Screen lastScreen) {
        super("Mods", lastScreen, "Done");
    }
}
