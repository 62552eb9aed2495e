/*
 * Decides, for a candidate chunk, whether a regional cavern of one theme can be placed and where.
 * It samples the ground north of the chunk centre, asks DungeonBurial for an entry bottom, and
 * fits a DungeonEntrance to the terrain. If every check passes, it returns a stub that builds one
 * RegionalCavernPiece with that entrance installed.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.RegionalCaverns;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * Finds the placement of a regional cavern; one codec per theme.
 */
public final class RegionalCavernStructure extends Structure {

    /**
     * Each codec reads only the structure settings and fixes the theme, so the theme comes from
     * which codec is used, not from the data.
     */
    public static final MapCodec<RegionalCavernStructure> RUINED_DUNES_CODEC = simpleCodec(
            settings -> new RegionalCavernStructure(settings, RegionalCavernLayout.Theme.RUINED_DUNES));

    public static final MapCodec<RegionalCavernStructure> FORSAKEN_DEEP_CODEC = simpleCodec(
            settings -> new RegionalCavernStructure(settings, RegionalCavernLayout.Theme.FORSAKEN_DEEP));

    private final RegionalCavernLayout.Theme theme;

    private RegionalCavernStructure(StructureSettings settings, RegionalCavernLayout.Theme theme) {
        super(settings);
        this.theme = theme;
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        int blockX = context.chunkPos().getMiddleBlockX();
        int blockZ = context.chunkPos().getMiddleBlockZ();

        // Ground height sampled just past the body's north edge.
        Heightmap.Types heightmap = Heightmap.Types.OCEAN_FLOOR_WG;
        // The sample sits at z minus 68, four blocks north of the piece's north edge at z minus
        // 64; OCEAN_FLOOR_WG gives the worldgen floor height, ignoring any water above it.
        int groundY = context.chunkGenerator().getFirstOccupiedHeight(
                blockX, blockZ - 64 - 4, heightmap,
                context.heightAccessor(), context.randomState());
        // Rejects chunks where a point 36 blocks above the ground would reach the world's top.
        if (groundY + 36 >= context.heightAccessor().getMaxY()) {
            return Optional.empty();
        }

        BlockPos entryBottom = DungeonBurial.forTerrain(
                RegionalCavernPiece.entranceKind(this.theme),
                blockX, blockZ, groundY, context);
        if (entryBottom == null) {
            return Optional.empty();    // the terrain gave no burial depth
        }
        DungeonEntrance entrance = DungeonEntrance.forTerrain(
                RegionalCavernPiece.entranceKind(this.theme), entryBottom,
                context.chunkGenerator(), context.randomState(), context.heightAccessor());
        if (!entrance.fits()) {
            return Optional.empty();
        }
        // The stub is anchored at ground level, while the piece's bottom comes from the burial
        // depth; setEntrance replaces the flat entrance from the piece constructor with the
        // terrain-fitted one.
        return Optional.of(new GenerationStub(new BlockPos(blockX, groundY, blockZ),
                builder -> {
                    RegionalCavernPiece piece = new RegionalCavernPiece(this.theme, blockX, entryBottom.getY(), blockZ);
                    piece.setEntrance(entrance);
                    builder.addPiece(piece);
                }));
    }

    @Override
    public StructureType<?> type() {
        return RegionalCaverns.structureType(this.theme);
    }
}
