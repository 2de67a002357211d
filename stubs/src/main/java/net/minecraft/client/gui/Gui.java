// Stand-in for Minecraft's Gui (the HUD): vanilla's layers for the player's status (health, armour, effects, boss
// bars, the F3 debug screen's position; written as text, nothing being rasterised), then the layers registered
// through RegisterGuiLayersEvent, in order, drawn through RenderGuiLayerEvent.Pre (which may skip a layer) and .Post.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

import com.mojang.blaze3d.vertex.BufferUploader;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    /** A registered HUD layer. */
    public record NamedLayer(ResourceLocation name, LayeredDraw.Layer layer) {
    }

    /** What one layer drew in a frame (texts, immediate-mode vertices); {@code shown} is false when a Pre listener
     *  skipped it. */
    public record LayerResult(ResourceLocation name, boolean shown, List<String> texts, int vertices) {
    }

    private final Minecraft minecraft;
    /** The layers, bottom to top: vanilla's, then RegisterGuiLayersEvent's. */
    public final List<NamedLayer> layers = new ArrayList<>();

    private final BossHealthOverlay bossOverlay;
    /** Whether the debug screen shows (F3 toggles it). */
    public boolean showDebugScreen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.bossOverlay = new BossHealthOverlay(minecraft);
        vanilla("player_health", (g, p) -> {
            float extra = p.getAbsorptionAmount();
            g.drawString(minecraft.font, String.format(Locale.ROOT, "health %.1f/%.1f", p.getHealth(), p.getMaxHealth())
                    + (extra > 0 ? String.format(Locale.ROOT, " +%.1f", extra) : ""), 10, 330, 0xFFFFFF);
        });
        vanilla("armor_level", (g, p) -> {
            if (p.getArmorValue() > 0) g.drawString(minecraft.font, "armor " + p.getArmorValue(), 10, 320, 0xFFFFFF);
        });
        vanilla("effects", (g, p) -> p.getActiveEffects().stream().filter(MobEffectInstance::showIcon)
                .map(Gui::effect).sorted().forEach(t -> g.drawString(minecraft.font, t, 540, 2, 0xFFFFFF)));
        vanilla("boss_overlay", (g, p) -> bossOverlay.render(g));
        vanilla("debug_overlay", (g, p) -> {
            if (showDebugScreen) g.drawString(minecraft.font, String.format(Locale.ROOT, "XYZ: %.3f / %.5f / %.3f",
                    p.getX(), p.getY(), p.getZ()), 2, 2, 0xE0E0E0);
        });
    }

    /** A vanilla layer drawing for the local player (nothing without one). */
    private void vanilla(String name, BiConsumer<GuiGraphics, LocalPlayer> draw) {
        layers.add(new NamedLayer(ResourceLocation.withDefaultNamespace(name), (g, d) -> {
            if (minecraft.player != null) draw.accept(g, minecraft.player);
        }));
    }

    /** An effect as the inventory names it: "Strength II 0:15". */
    private static String effect(MobEffectInstance e) {
        int s = e.getDuration() / 20;
        String level = e.getAmplifier() > 0
                ? " " + Component.translatable("enchantment.level." + (e.getAmplifier() + 1)).getString() : "";
        return Component.translatable(e.getEffect().value().getDescriptionId()).getString() + level
                + String.format(Locale.ROOT, " %d:%02d", s / 60, s % 60);
    }

    public BossHealthOverlay getBossOverlay() {
        return bossOverlay;
    }

    /** Draws every layer once, each into its own recording GuiGraphics, and returns what each drew. */
    public List<LayerResult> render(DeltaTracker deltaTracker) {
        List<LayerResult> out = new ArrayList<>();
        for (NamedLayer l : layers) {
            GuiGraphics g = new GuiGraphics(minecraft, new MultiBufferSource.BufferSource());
            if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(g, deltaTracker, l.name(), l.layer())).isCanceled()) {
                out.add(new LayerResult(l.name(), false, List.of(), 0));
                continue;
            }
            int drawn = BufferUploader.drawn;
            l.layer().render(g, deltaTracker);
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(g, deltaTracker, l.name(), l.layer()));
            g.flush();
            out.add(new LayerResult(l.name(), true, g.strings(), BufferUploader.drawn - drawn));
        }
        return out;
    }
}
