// Stand-in for Minecraft's SelectWorldScreen: the world list (here only the way back).
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.BackOnlyScreen;
import net.minecraft.client.gui.screens.Screen;

public class SelectWorldScreen extends BackOnlyScreen {
    public SelectWorldScreen(Screen lastScreen) {
        super("Select World", lastScreen, "Cancel");
    }
}
