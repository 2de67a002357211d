// Stand-in for Minecraft's TagKey: a named group of registry entries.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation location, Set<ResourceKey<T>> members) {
    public static <T> TagKey<T> of(String name, Set<ResourceKey<T>> members) {
        return new TagKey<>(ResourceLocation.withDefaultNamespace(name), members);
    }
}
