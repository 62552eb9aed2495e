// Stand-in for the game's (or its loader's) type net.minecraft.util.context.ContextKeySet: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.util.context;

import java.util.Set;

/** The keys a context must hold. */
public record ContextKeySet(Set<ContextKey<?>> required) {
}
