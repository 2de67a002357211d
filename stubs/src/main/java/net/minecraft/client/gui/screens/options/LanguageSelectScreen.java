// Stand-in for Minecraft's LanguageSelectScreen: the language list (here only the way back).
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.BackOnlyScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.LanguageManager;

public class LanguageSelectScreen extends BackOnlyScreen {
    public LanguageSelectScreen(Screen lastScreen, Options options, LanguageManager languageManager) {
        super("Language...", lastScreen, "Done");
    }
}
