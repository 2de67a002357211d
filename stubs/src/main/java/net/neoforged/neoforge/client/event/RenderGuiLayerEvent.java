// Stand-in for NeoForge's RenderGuiLayerEvent: around the drawing of one HUD layer; cancelling Pre skips the layer.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderGuiLayerEvent extends Event {
    private final ResourceLocation name;

    /**
     * Keeps only the name: the graphics, partial tick and layer are dropped, with no getters for
     * them, unlike NeoForge's event.
     */
    protected RenderGuiLayerEvent(GuiGraphics guiGraphics, DeltaTracker partialTick, ResourceLocation name,
            LayeredDraw.Layer layer) {
        this.name = name;
    }

    public ResourceLocation getName() {
        return name;
    }

    public static class Pre extends RenderGuiLayerEvent implements ICancellableEvent {
        public Pre(GuiGraphics g, DeltaTracker partialTick, ResourceLocation name, LayeredDraw.Layer layer) {
            super(g, partialTick, name, layer);
        }
    }

    public static class Post extends RenderGuiLayerEvent {
        public Post(GuiGraphics g, DeltaTracker partialTick, ResourceLocation name, LayeredDraw.Layer layer) {
            super(g, partialTick, name, layer);
        }
    }
}
