// Stand-in for the game's (or its loader's) type net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

/** A kind of structure piece: registered, and rebuilding its saved pieces. */
@FunctionalInterface
public interface StructurePieceType {
    StructurePiece load(StructurePieceSerializationContext context, CompoundTag tag);
}
