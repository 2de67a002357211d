// Stand-in for Minecraft's JoinMultiplayerScreen: the server list (here only the way back).
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.BackOnlyScreen;
import net.minecraft.client.gui.screens.Screen;

public class JoinMultiplayerScreen extends BackOnlyScreen {
    public JoinMultiplayerScreen(Screen lastScreen) {
        super("Play Multiplayer", lastScreen, "Back");
    }
}
