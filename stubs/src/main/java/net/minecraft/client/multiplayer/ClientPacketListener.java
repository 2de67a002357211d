// Stand-in for Minecraft's ClientPacketListener: the client's connection; it knows the server's recipes.
package net.minecraft.client.multiplayer;

import net.minecraft.world.item.crafting.RecipeManager;

public class ClientPacketListener {
    private final RecipeManager recipeManager = RecipeManager.loadFromClasspath();

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }
}
