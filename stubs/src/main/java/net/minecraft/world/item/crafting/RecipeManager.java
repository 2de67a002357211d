// Stand-in for Minecraft's RecipeManager: the crafting recipes read from every data/<namespace>/recipe/*.json on
// the classpath (crafting_shaped and crafting_shapeless, items by id); a recipe naming an unknown item is skipped.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class RecipeManager {
    private final Map<ResourceLocation, RecipeHolder<?>> recipes = new LinkedHashMap<>();

    public static RecipeManager loadFromClasspath() {
        RecipeManager m = new RecipeManager();
        ResourceManager.listJson("data", "recipe").forEach((id, json) -> {
            Recipe<?> recipe = parse(json);
            if (recipe != null) m.recipes.put(id, new RecipeHolder<>(id, recipe));
        });
        return m;
    }

    private static Recipe<?> parse(JsonObject o) {
        JsonObject res = o.getAsJsonObject("result");
        Item out = item(res.get("id").getAsString());
        if (out == null) return null;
        ItemStack result = new ItemStack(out, res.has("count") ? res.get("count").getAsInt() : 1);
        // Only the two crafting types are read; Minecraft also loads smelting, smithing and other
        // recipe types.
        switch (o.get("type").getAsString()) {
            case "minecraft:crafting_shaped" -> {
                JsonArray pattern = o.getAsJsonArray("pattern");
                JsonObject key = o.getAsJsonObject("key");
                // Width comes from the first row, and blank edges stay as empty slots; Minecraft
                // requires equal rows and trims blank edges, so the rows " A " and " A " give 1x2
                // there but 3x2 here.
                int h = pattern.size(), w = pattern.get(0).getAsString().length();
                NonNullList<Ingredient> ings = NonNullList.withSize(w * h, Ingredient.EMPTY);
                for (int y = 0; y < h; y++) {
                    String row = pattern.get(y).getAsString();
                    for (int x = 0; x < row.length(); x++) {
                        char c = row.charAt(x);
                        if (c == ' ') continue;
                        Ingredient ing = ingredient(key.get(String.valueOf(c)));
                        if (ing == null) return null;
                        ings.set(y * w + x, ing);
                    }
                }
                return new ShapedRecipe(w, ings, result);
            }
            case "minecraft:crafting_shapeless" -> {
                JsonArray list = o.getAsJsonArray("ingredients");
                NonNullList<Ingredient> ings = NonNullList.withSize(list.size(), Ingredient.EMPTY);
                for (int i = 0; i < list.size(); i++) {
                    Ingredient ing = ingredient(list.get(i));
                    if (ing == null) return null;
                    ings.set(i, ing);
                }
                return new ShapelessRecipe(ings, result);
            }
            default -> {
                return null;
            }
        }
    }

    /** {"item": id} or a list of them (any of the items). */
    private static Ingredient ingredient(JsonElement e) {
        JsonArray all = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        if (!e.isJsonArray()) all.add(e);
        Item[] items = new Item[all.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = item(all.get(i).getAsJsonObject().get("item").getAsString());
            if (items[i] == null) return null;
        }
        return Ingredient.of(items);
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return recipes.values();
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(recipes.get(id));
    }
}
