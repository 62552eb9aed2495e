// Stand-in for the game's (or its loader's) type net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.server.level.ServerLevel;

/** What saving and loading a structure piece may read: the level it belongs to. */
public record StructurePieceSerializationContext(ServerLevel level) {
    public static StructurePieceSerializationContext fromLevel(ServerLevel level) {
        return new StructurePieceSerializationContext(level);
    }
}
