// Stand-in for Minecraft's TitleScreen: the vanilla main menu with its buttons.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.AccessibilityOptionsScreen;
import net.minecraft.client.gui.screens.options.LanguageSelectScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.gui.ModListScreen;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.literal("Title Screen"));
    }

    @Override
    protected void init() {
        int x = width / 2 - 100, y = height / 4 + 48;
        addRenderableWidget(Button.builder(Component.literal("Singleplayer"),
                b -> minecraft.setScreen(new SelectWorldScreen(this))).bounds(x, y, 200, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Multiplayer"),
                b -> minecraft.setScreen(new JoinMultiplayerScreen(this))).bounds(x, y + 24, 200, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Mods"),
                b -> minecraft.setScreen(new ModListScreen(this))).bounds(x, y + 48, 200, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Options..."),
                b -> minecraft.setScreen(new OptionsScreen(this, minecraft.options))).bounds(x, y + 84, 98, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Quit Game"),
                b -> minecraft.stop()).bounds(x + 102, y + 84, 98, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Language..."), b -> minecraft.setScreen(
                new LanguageSelectScreen(this, minecraft.options, minecraft.getLanguageManager())))
                .bounds(x - 24, y + 84, 20, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Accessibility Settings..."),
                b -> minecraft.setScreen(new AccessibilityOptionsScreen(this, minecraft.options)))
                .bounds(x + 204, y + 84, 20, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawString(font, "Minecraft " + minecraft.getLaunchedVersion(), 2, height - 10, 0xFFFFFF);
        String c = "Copyright Mojang AB. Do not distribute!";
        g.drawString(font, c, width - font.width(c) - 2, height - 10, 0xFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
