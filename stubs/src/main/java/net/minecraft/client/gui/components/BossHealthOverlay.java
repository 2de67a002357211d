// Stand-in for Minecraft's BossHealthOverlay: the boss bars the server sent this client, drawn at the top of the
// HUD as the bar's name over its progress (here written as a percentage, nothing being rasterised).
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;

public class BossHealthOverlay {
    private final Minecraft minecraft;
    /** The bars shown, by id, each as its last update. */
    private final Map<UUID, ClientboundBossEventPacket> events = new LinkedHashMap<>();

    public BossHealthOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void update(ClientboundBossEventPacket packet) {
        if (packet.name() == null) events.remove(packet.id());
        else events.put(packet.id(), packet);
    }

    public void render(GuiGraphics g) {
        int y = 12;
        for (ClientboundBossEventPacket e : events.values()) {
            g.drawCenteredString(minecraft.font, e.name(), g.guiWidth() / 2, y - 9, 0xFFFFFF);
            g.drawCenteredString(minecraft.font, Math.round(e.progress() * 100) + "%", g.guiWidth() / 2, y, 0xFFFFFF);
            y += 19;
        }
    }

    public void reset() {
        events.clear();
    }
}
