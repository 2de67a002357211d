// Stand-in for NeoForge's RegisterGuiLayersEvent: mods add HUD layers, by id, below or above the others.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<Gui.NamedLayer> layers;

    public RegisterGuiLayersEvent(List<Gui.NamedLayer> layers) {
        this.layers = layers;
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        layers.add(new Gui.NamedLayer(id, layer));
    }
}
