// Stand-in for Brigadier's class com.mojang.brigadier.CommandDispatcher: holds the command tree, parses a command line against it
// (literals before arguments, nodes the source may not use left out) and runs the command it reaches. A plain replacement
// written from the mod's calls, not the real code.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command, see below for error";

    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null);

    public CommandDispatcher() {}

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Parses the line and runs its command; throws with the game's message when the line is unknown or malformed. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = input.isEmpty()
                ? new Parse<>(null, null, new CommandSyntaxException(UNKNOWN, input, 0))
                : parse(root, new StringReader(input), source, Map.of());
        if (parse.failure() != null) {
            throw parse.failure();
        }
        if (parse.node().getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN, input, input.length());
        }
        return parse.node().getCommand().run(new CommandContext<>(source, input, parse.arguments()));
    }

    /** The last node a line reached with the arguments read on the way, or the failure that went furthest into the line. */
    private record Parse<S>(CommandNode<S> node, Map<String, Object> arguments, CommandSyntaxException failure) {}

    private Parse<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        int start = reader.getCursor();
        CommandSyntaxException best = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> values = new HashMap<>(arguments);
            try {
                Object value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            reader.getString(), reader.getCursor());
                }
                if (!child.isLiteral()) {
                    values.put(child.getName(), value);
                }
            } catch (CommandSyntaxException e) {
                // A literal that does not match is no error of its own; a malformed argument is.
                best = further(best, child.isLiteral() ? null : e);
                continue;
            }
            if (!reader.canRead()) {
                return new Parse<>(child, values, null);
            }
            reader.skip();
            Parse<S> rest = parse(child, reader, source, values);
            if (rest.failure() == null) {
                return rest;
            }
            best = further(best, rest.failure());
        }
        if (best == null) {
            // No word that may follow matched: the error points past the word that was typed instead.
            reader.setCursor(start);
            reader.readUnquotedString();
            best = new CommandSyntaxException(node == root ? UNKNOWN : "Incorrect argument for command", reader.getString(),
                    reader.getCursor());
        }
        return new Parse<>(null, null, best);
    }

    private static CommandSyntaxException further(CommandSyntaxException a, CommandSyntaxException b) {
        return a == null || b != null && b.getCursor() > a.getCursor() ? b : a;
    }
}
