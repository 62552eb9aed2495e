// Stand-in for Brigadier's class com.mojang.brigadier.tree.CommandNode: one word of a command tree, either a literal or an
// argument, with who may use it, what it runs and what may follow it. A plain replacement, not the real code.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private Command<S> command;
    private final List<CommandNode<S>> children = new ArrayList<>();

    /** A literal node when type is null, else an argument node; the root has an empty name and no type. */
    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
    }

    public String getName() {
        return name;
    }

    public boolean isLiteral() {
        return type == null;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /** The nodes that may follow this one: literals first, each in the order added. */
    public List<CommandNode<S>> getChildren() {
        return Collections.unmodifiableList(children);
    }

    /** Adds a child; a literal of the same name is merged into the existing one, as registering a command twice does. */
    public void addChild(CommandNode<S> node) {
        for (CommandNode<S> child : children) {
            if (child.name.equals(node.name) && child.isLiteral() == node.isLiteral()) {
                if (node.command != null) {
                    child.command = node.command;
                }
                node.children.forEach(child::addChild);
                return;
            }
        }
        int at = children.size();
        if (node.isLiteral()) {
            at = 0;
            while (at < children.size() && children.get(at).isLiteral()) {
                at++;
            }
        }
        children.add(at, node);
    }

    /** Reads this node's word: the literal itself (null is answered) or the argument's value. */
    public Object parse(StringReader reader) throws CommandSyntaxException {
        if (type != null) {
            return type.parse(reader);
        }
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        if (!word.equals(name)) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Incorrect argument for command", reader.getString(), start);
        }
        return null;
    }
}
