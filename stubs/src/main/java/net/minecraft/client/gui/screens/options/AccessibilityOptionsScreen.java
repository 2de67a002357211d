// Stand-in for Minecraft's AccessibilityOptionsScreen: the accessibility options (here only the way back).
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.BackOnlyScreen;
import net.minecraft.client.gui.screens.Screen;

public class AccessibilityOptionsScreen extends BackOnlyScreen {
    public AccessibilityOptionsScreen(Screen lastScreen, Options options) {
        super("Accessibility Settings", lastScreen, "Done");
    }
}
