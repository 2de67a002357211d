// Stand-in for Minecraft's GameType: a player's game mode, by its command name.
package net.minecraft.world.level;

import java.util.Locale;

import net.minecraft.network.chat.Component;

public enum GameType {
    SURVIVAL, CREATIVE;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public Component getLongDisplayName() {
        return Component.translatable("gameMode." + getName());
    }
}
