// Stand-in for Minecraft's Gui (the HUD): the layers registered through RegisterGuiLayersEvent, in order, drawn
// through RenderGuiLayerEvent.Pre (which may skip a layer) and .Post.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    /** A registered HUD layer. */
    public record NamedLayer(ResourceLocation name, LayeredDraw.Layer layer) {
    }

    /** What one layer drew in a frame; {@code shown} is false when a Pre listener skipped it. */
    public record LayerResult(ResourceLocation name, boolean shown, List<String> texts) {
    }

    private final Minecraft minecraft;
    /** The layers, bottom to top (RegisterGuiLayersEvent fills it). */
    public final List<NamedLayer> layers = new ArrayList<>();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Draws every layer once, each into its own recording GuiGraphics, and returns what each drew. */
    public List<LayerResult> render(DeltaTracker deltaTracker) {
        List<LayerResult> out = new ArrayList<>();
        for (NamedLayer l : layers) {
            GuiGraphics g = new GuiGraphics(minecraft, new MultiBufferSource.BufferSource());
            if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(g, deltaTracker, l.name(), l.layer())).isCanceled()) {
                out.add(new LayerResult(l.name(), false, List.of()));
                continue;
            }
            l.layer().render(g, deltaTracker);
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(g, deltaTracker, l.name(), l.layer()));
            g.flush();
            out.add(new LayerResult(l.name(), true, g.strings()));
        }
        return out;
    }
}
