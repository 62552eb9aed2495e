// Stand-in for Brigadier's interface com.mojang.brigadier.arguments.ArgumentType: reads one argument's value from a command line.
// A plain replacement, not the real code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
