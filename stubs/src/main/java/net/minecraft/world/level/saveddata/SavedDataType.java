// Stand-in for the game's (or its loader's) type net.minecraft.world.level.saveddata.SavedDataType: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

/** How one kind of saved data is named, created when absent, and written and read. */
public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Codec<T> codec) {
}
