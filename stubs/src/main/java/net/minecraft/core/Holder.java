// Stand-in for Minecraft's Holder: a reference to a (registered) value, with its key when it has one.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    default Optional<ResourceKey<T>> unwrapKey() {
        return Optional.empty();
    }

    default boolean is(ResourceKey<T> key) {
        return unwrapKey().map(k -> k == key).orElse(false);
    }

    default boolean is(TagKey<T> tag) {
        return unwrapKey().map(tag.members()::contains).orElse(false);
    }

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }

    /** A holder that knows its registry key. */
    static <T> Holder<T> reference(ResourceKey<T> key, T value) {
        return new Holder<>() {
            @Override
            public T value() {
                return value;
            }

            @Override
            public Optional<ResourceKey<T>> unwrapKey() {
                return Optional.of(key);
            }
        };
    }
}
