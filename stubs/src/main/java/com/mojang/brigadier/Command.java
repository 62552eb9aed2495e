// Stand-in for Brigadier's interface com.mojang.brigadier.Command: what a command node runs. Brigadier is not served by any
// registry, so this is a plain replacement written from the mod's calls, not the real code.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface Command<S> {
    int SINGLE_SUCCESS = 1;

    int run(CommandContext<S> context) throws CommandSyntaxException;
}
