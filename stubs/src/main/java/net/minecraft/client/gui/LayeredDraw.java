// Stand-in for Minecraft's LayeredDraw: the HUD is drawn as layers; only the layer type is used.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public final class LayeredDraw {
    private LayeredDraw() {
    }

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics g, DeltaTracker deltaTracker);
    }
}
