// Stand-in for brigadier's SuggestionsBuilder: collects completions that start with what was typed.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> result = new ArrayList<>();

    public SuggestionsBuilder(String remaining) {
        this.remaining = remaining;
    }

    public SuggestionsBuilder suggest(String text) {
        // Keeps only texts starting with what was typed, ignoring case; brigadier's suggest does
        // no such filtering.
        if (text.toLowerCase().startsWith(remaining.toLowerCase())) result.add(text);
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions(List.copyOf(result)));
    }
}
