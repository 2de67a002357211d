// Stand-in for Minecraft's ClientPacketListener: the client's connection; it knows the server's recipes and handles
// the boss bar, sound and particle packets.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.world.item.crafting.RecipeManager;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final RecipeManager recipeManager = RecipeManager.loadFromClasspath();

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public void handleBossUpdate(ClientboundBossEventPacket packet) {
        minecraft.gui.getBossOverlay().update(packet);
    }

    public void handleSoundEvent(ClientboundSoundPacket p) {
        minecraft.level.playLocalSound(p.x(), p.y(), p.z(), p.sound(), p.source(), p.volume(), p.pitch(), false);
    }

    /** No count: one particle; else that many. */
    public void handleParticleEvent(ClientboundLevelParticlesPacket p) {
        // Offsets and speed are ignored; the game spreads each particle randomly by them.
        for (int i = 0; i < Math.max(1, p.count()); i++) {
            minecraft.level.addParticle(p.particle(), p.x(), p.y(), p.z(), 0, 0, 0);
        }
    }
}
