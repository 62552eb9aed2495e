// Stand-in for the game's type net.minecraft.advancements.AdvancementHolder (a loaded advancement with its id): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.advancements;

import net.minecraft.resources.Identifier;

public record AdvancementHolder(Identifier id) {
}
