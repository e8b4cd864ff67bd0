// Stand-in for brigadier's CommandDispatcher: a small working replacement for the mod's tests and example (no game logic).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses {@code input} against the tree (depth first, children in order) and runs the reached command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        Command<S> command = parseNodes(root, reader, source, arguments);
        return command.run(new CommandContext<>(source, input, arguments));
    }

    private Command<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            try {
                child.parse(reader, arguments);
                if (!reader.canRead()) {
                    if (child.getCommand() == null) {
                        throw error("Unknown or incomplete command, see below for error", reader);
                    }
                    return child.getCommand();
                }
                if (reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw error("Expected whitespace to end one argument, but found trailing data", reader);
                }
                reader.skip();
                return parseNodes(child, reader, source, arguments);
            } catch (CommandSyntaxException e) {
                // Brigadier parses each branch on a copied context; this stub shares one argument
                // map and drops the failed child's entry.
                if (child instanceof ArgumentCommandNode) {
                    arguments.remove(child.getName());
                }
                reader.setCursor(start);
                // Brigadier rethrows a branch error only when exactly one branch failed; this stub
                // keeps whichever failure reached furthest.
                if (failure == null || e.getCursor() > failure.getCursor()) {
                    failure = e;
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
        throw error(node == root ? "Unknown command" : "Incorrect argument for command", reader);
    }

    private static CommandSyntaxException error(String message, StringReader reader) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(reader);
    }
}
