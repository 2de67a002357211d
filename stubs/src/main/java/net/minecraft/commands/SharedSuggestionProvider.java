// Stand-in for Minecraft's SharedSuggestionProvider: suggests the given words.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Stream<String> words, SuggestionsBuilder builder) {
        // Suggests every word unfiltered; Minecraft keeps only words matching typed input.
        words.forEach(builder::suggest);
        return builder.buildFuture();
    }
}
