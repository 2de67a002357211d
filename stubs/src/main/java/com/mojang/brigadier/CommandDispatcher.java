// Stand-in for brigadier's CommandDispatcher: a command tree, parsed word by word and run.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Walks the tree: literals first, then arguments; the last node must have a command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader r = new StringReader(input);
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = root;
        while (r.canRead()) {
            if (node != root) {
                if (r.peek() != ' ') throw new CommandSyntaxException("Expected whitespace at position " + r.getCursor());
                r.skip();
            }
            node = next(node, r, source, args);
        }
        if (node == root || node.getCommand() == null)
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, args));
    }

    private CommandNode<S> next(CommandNode<S> node, StringReader r, S source, Map<String, Object> args)
            throws CommandSyntaxException {
        int start = r.getCursor();
        String word = r.readUnquotedString();
        CommandNode<S> lit = node.getChildren().get(word);
        if (lit != null && lit.getType() == null && lit.canUse(source)) return lit;
        CommandSyntaxException error = null;
        // The first argument child that parses wins, and an error from a later child replaces an
        // earlier one; brigadier instead tries every child and keeps the best parse.
        for (CommandNode<S> c : node.getChildren().values()) {
            if (c.getType() == null || !c.canUse(source)) continue;
            StringReader sub = new StringReader(r.getString());
            while (sub.getCursor() < start) sub.skip();
            try {
                args.put(c.getName(), c.getType().parse(sub));
                while (r.getCursor() < sub.getCursor()) r.skip();
                return c;
            } catch (CommandSyntaxException e) {
                error = e;
            }
        }
        throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command: " + word);
    }
}
