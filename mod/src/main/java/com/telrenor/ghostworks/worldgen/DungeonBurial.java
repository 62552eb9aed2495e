package com.telrenor.ghostworks.worldgen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Sets a dungeon's origin so its built rooms stay buried under the surrounding terrain.
 *
 * <p>The origin is anchored at the structure entrance: the entrance seats the dungeon, and every
 * built column around it can only push that seat lower so that it keeps {@link #COVER} blocks of
 * ground above it.</p>
 */
public final class DungeonBurial {
    private DungeonBurial() {}

    /** Solid blocks to stand over every built cell. */
    public static final int COVER = 3;
    /** No built room may come within this many blocks of the world floor. */
    public static final int BEDROCK_CLEARANCE = 5;
    /** "No permitted origin". */
    public static final int NO_SITE = Integer.MIN_VALUE;

    /** One neighbouring column that must be buried: where, and the height of its highest built cell. */
    public record Roof(int x, int z, int y) {}

    /** The built cells of a theme. */
    @FunctionalInterface
    private interface Blocks {
        BlockState at(int x, int y, int z);
    }

    private static final EnumMap<DungeonEntrance.Kind, List<Roof>> ROOFS = new EnumMap<>(DungeonEntrance.Kind.class);

    /**
     * The buried columns of a theme, computed once per theme from its layout and its workshop:
     * for every column outside the entrance strip, its highest built cell.
     */
    public static synchronized List<Roof> roof(DungeonEntrance.Kind kind) {
        // Computed under the method lock, so each theme's scan of its whole footprint runs once.
        return ROOFS.computeIfAbsent(kind, k -> {
            boolean honeycomb = k == DungeonEntrance.Kind.HOLLOWBACK || k == DungeonEntrance.Kind.GRAVEBOUND;
            int minX = honeycomb ? -64 : -96, maxX = honeycomb ? 64 : 116, maxZ = honeycomb ? 56 : 64;
            int minZ = honeycomb ? -70 : -64, height = honeycomb ? 120 : 48;
            Blocks blocks;
            if (k == DungeonEntrance.Kind.HOLLOWBACK) {
                blocks = HollowbackLayout::blockAt;
            } else if (k == DungeonEntrance.Kind.GRAVEBOUND) {
                blocks = GraveboundLayout::blockAt;
            } else {
                RegionalCavernLayout layout = RegionalCavernLayout.of(
                        k == DungeonEntrance.Kind.DEEP ? RegionalCavernLayout.Theme.FORSAKEN_DEEP : RegionalCavernLayout.Theme.RUINED_DUNES);
                blocks = layout::blockAt;
            }
            DungeonWorkshop workshop = DungeonWorkshop.of(k);
            ArrayList<Roof> columns = new ArrayList<>();
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    // The strip the entrance owns is left open to the sky.
                    if (Math.abs(x) <= 16 && z <= k.end) {
                        continue;
                    }
                    // Scan down from the top; the first built cell found is the column's roof.
                    for (int y = height - 1; y >= 0; y--) {
                        boolean roofed = blocks.at(x, y, z) != null;
                        // The bounds test runs first so the workshop map is looked up only for
                        // cells it can hold.
                        if (!roofed && workshop.bounds.isInside(x, y, z)) {
                            // Cells the workshop builds count as well.
                            roofed = workshop.blocks().containsKey(new BlockPos(x, y, z));
                        }
                        if (roofed) {
                            columns.add(new Roof(x, z, y));
                            break;
                        }
                    }
                }
            }
            // Columns on the 8-block grid first, then the highest roofs first.
            columns.sort(Comparator.comparingInt((Roof r) -> Math.floorMod(r.x(), 8) == 0 && Math.floorMod(r.z(), 8) == 0 ? 0 : 1)
                    .thenComparing(Comparator.comparingInt(Roof::y).reversed()));
            // The list is cached per theme and shared across threads, so it is returned
            // unmodifiable.
            return List.copyOf(columns);
        });
    }

    /**
     * The origin Y: the entrance seats it below the entrance's ground, and every roofed column can
     * only lower it so that {@link #COVER} blocks of ground stand over that column. Returns
     * {@link #NO_SITE} when the seat comes within {@link #BEDROCK_CLEARANCE} blocks of the world floor.
     */
    public static int originY(DungeonEntrance.Kind kind, int entranceGround, int minY, IntBinaryOperator ground) {
        int surface = entranceGround - kind.surface;
        // The entrance seat alone can already be too deep, before any column is consulted.
        if (surface < minY + BEDROCK_CLEARANCE) return NO_SITE;
        for (Roof column : roof(kind)) {
            // A column whose roof sits at local height y under ground g allows an origin of at
            // most g - y - COVER; with ground 70, roof 10 and cover 3 the origin may be no higher
            // than 57.
            int need = ground.applyAsInt(column.x(), column.z()) - column.y() - COVER;
            surface = Math.min(surface, need);
            // Checked on every column so the scan stops at the first one that pushes the seat too
            // deep, without surveying the rest.
            if (surface < minY + BEDROCK_CLEARANCE) return NO_SITE;
        }
        return surface;
    }

    /**
     * The origin over the surveyed terrain of a structure generation context, or {@code null} if
     * there is no permitted site.
     */
    public static BlockPos forTerrain(DungeonEntrance.Kind kind, int x, int z, int entranceGround, Structure.GenerationContext context) {
        IntBinaryOperator ground = DungeonTerrainSurvey.ground(context.chunkGenerator(), context.randomState(), context.heightAccessor());
        // Survey offsets are relative to the structure's x and z, matching the layout's local
        // coordinates.
        int surface = originY(kind, entranceGround, context.heightAccessor().getMinY(), (ox, oz) -> ground.applyAsInt(x + ox, z + oz));
        return surface == NO_SITE ? null : new BlockPos(x, surface, z);
    }

    /**
     * The same seating over terrain that exists as loaded blocks. Returns {@code null} when the
     * footprint is not fully loaded or when the seat does not fit.
     */
    public static BlockPos forLoadedTerrain(DungeonEntrance.Kind kind, BlockPos surface, ServerLevel level) {
        for (Roof column : roof(kind)) {
            int cx = surface.getX() + column.x(), cz = surface.getZ() + column.z();
            // Every roofed column must lie in a loaded chunk; cx >> 4 is the chunk index, so x =
            // -1 maps to chunk -1.
            if (!level.hasChunk(cx >> 4, cz >> 4)) return null;
        }
        int y = originY(kind, surface.getY(), level.getMinY(),
                (ox, oz) -> loadedGround(level, surface.getX() + ox, surface.getZ() + oz));
        return y == NO_SITE ? null : new BlockPos(surface.getX(), y, surface.getZ());
    }

    static int loadedGround(ServerLevel level, int x, int z) {
        // Heightmaps give the first free block above the top; starting one below lands on the top
        // block itself.
        int absolute = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // Walk down past fluids, air, logs and leaves to the first solid ground.
        int y = absolute - 1;
        // Stops one above the world floor, so an all-air or all-fluid column returns the floor row
        // rather than running below it.
        while (y > level.getMinY()) {
            BlockState state = level.getBlockState(new BlockPos(x, y, z));
            if (!state.getFluidState().isEmpty() || state.isAir() || state.is(BlockTags.LOGS)
                    || state.is(BlockTags.LEAVES)) {
                y--;
            } else {
                break;
            }
        }
        return y;
    }

}
