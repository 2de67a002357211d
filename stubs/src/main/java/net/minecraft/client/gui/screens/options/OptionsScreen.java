// Stand-in for Minecraft's OptionsScreen: the options menu (here only the way back).
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.BackOnlyScreen;
import net.minecraft.client.gui.screens.Screen;

public class OptionsScreen extends BackOnlyScreen {
    public OptionsScreen(Screen lastScreen, Options options) {
        super("Options", lastScreen, "Done");
    }
}
