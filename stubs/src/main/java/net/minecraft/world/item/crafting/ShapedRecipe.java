// Stand-in for Minecraft's ShapedRecipe: a pattern of ingredients (row by row, empty slots as Ingredient.EMPTY).
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class ShapedRecipe implements Recipe<Object> {
    /**
     * Unlike Minecraft there is no height getter; the height is getIngredients().size() / width.
     */
    private final int width;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    public ShapedRecipe(int width, NonNullList<Ingredient> ingredients, ItemStack result) {
        this.width = width;
        this.ingredients = ingredients;
        this.result = result;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }
}
