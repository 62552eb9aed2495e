// Stand-in for the game's (or its loader's) type net.minecraft.util.context.ContextKey: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.util.context;

import net.minecraft.resources.Identifier;

/** The name and type of one value a context (such as loot parameters) may hold. */
public record ContextKey<T>(Identifier name) {
    public static <T> ContextKey<T> vanilla(String name) {
        return new ContextKey<>(Identifier.withDefaultNamespace(name));
    }
}
