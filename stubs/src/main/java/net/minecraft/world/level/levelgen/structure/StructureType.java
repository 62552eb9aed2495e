// Stand-in for the game's (or its loader's) type net.minecraft.world.level.levelgen.structure.StructureType: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

/** A kind of structure: registered, and naming the codec of its structures. */
@FunctionalInterface
public interface StructureType<S extends Structure> {
    MapCodec<S> codec();
}
