/*
 * Plans and draws a sloped dungeon entrance in coordinates relative to a structure origin, with x
 * across the passage and z running from the approach toward the dungeon. A survey samples ground
 * and water heights over a grid around the entrance axis, scores candidate portal positions, and
 * builds the entrance twice: once to derive floors and the approach start, then again with the
 * final fit verdict. The constructor turns the stored terrain into a per-z floor profile and the
 * point where the approach begins. blockAt and resolve then answer, cell by cell, which block the
 * entrance places, with null meaning the cell is left alone. save and load persist only the survey
 * inputs, so floors and the approach start are recomputed from them on each load.
 */
package com.telrenor.ghostworks.worldgen;

import java.util.Arrays;
import java.util.HashMap;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class DungeonEntrance {
    /**
     * EXTENSION is how far the approach reaches in front of oldFront, RADIUS is the half-width of
     * the surveyed grid, and HEADROOM is added above the kind's surface when the bounding box is
     * grown.
     */
    public static final int EXTENSION = 28, RADIUS = 16, HEADROOM = 36;

    /**
     * surface is the expected ground height, used for flat entrances and the ±24 fit check;
     * oldFront bounds the portal search; end is the last z of the tunnel; floor is the height the
     * tunnel descends to.
     */
    public enum Kind {
        /**
         * These two kinds share every number and differ only in their palette; DUNES and DEEP
         * likewise share numbers, and DEEP also changes water handling and the lower landing.
         */
        HOLLOWBACK(110, -70, -52, 101),
        GRAVEBOUND(110, -70, -52, 101),
        DUNES(42, -64, -48, 30),
        DEEP(42, -64, -48, 30);

        public final int surface, oldFront, end, floor;

        Kind(int surface, int oldFront, int end, int floor) {
            this.surface = surface;
            this.oldFront = oldFront;
            this.end = end;
            this.floor = floor;
        }
    }

    /**
     * worn is mixed into about 3 of every 11 masonry blocks, trim marks ribs, pillar bands and the
     * keystone, stairs pave changes in floor height, slabs cap walls and light is the lantern
     * block.
     */
    private record Palette(Block brick, Block worn, Block trim, Block stair, Block slab, Block light) {
    }

    private final Kind kind;
    /**
     * terrain and water are column-major grids of 2*RADIUS+1 columns by the survey depth, read
     * through index(); water holds Integer.MIN_VALUE where there is no water; floors covers minZ
     * through kind.end only.
     */
    private final int[] terrain, floors, water;
    /**
     * version 1 has no survey beyond end, no water grid and no mound; 2 adds those; 3 gives DEEP a
     * six-block landing allowance instead of four.
     */
    private final int version, approachStart, portal, halfWidth, seaLevel;
    private final boolean fits;

    private DungeonEntrance(Kind kind, int[] terrain, int portal, int halfWidth, int seaLevel, boolean fits) {
        this(kind, terrain, portal, halfWidth, seaLevel, fits, 1, null);
    }

    /**
     * Both arrays are cloned, so the caller's survey arrays stay unshared; a null water grid is
     * treated as dry everywhere.
     */
    private DungeonEntrance(Kind kind, int[] terrain, int portal, int halfWidth, int seaLevel, boolean fits, int version, int[] water) {
        this.kind = kind;
        this.terrain = terrain.clone();
        this.portal = portal;
        this.version = version;
        this.water = water == null ? new int[terrain.length] : water.clone();
        if (water == null)
            Arrays.fill(this.water, Integer.MIN_VALUE);
        this.halfWidth = halfWidth;
        this.seaLevel = seaLevel;
        this.fits = fits;
        floors = new int[kind.end - minZ() + 1];
        // The door floor may sit at most this many blocks short of a one-block-per-step descent to
        // the dungeon floor.
        int landingAllowance = version >= 3 && kind == Kind.DEEP ? 6 : 4;
        // For HOLLOWBACK with portal -62, the door floor is clamped to 104..107, because 101 +
        // (-52 + 62) - 4 = 107.
        int doorFloor = Math.clamp(ground(0, portal), kind.floor + 3, kind.floor + kind.end - portal - landingAllowance);
        // Descend linearly from the doorway floor to the dungeon floor after a short level landing
        for (int z = portal; z <= kind.end; z++) {
            // t stays 0 for the first four blocks past the portal, forming the landing, then rises
            // linearly to 1 at end; with portal -62, z = -55 gives 3/6 = 0.5, so a 107 door floor
            // descending to 101 gives 104.
            double t = Math.clamp((z - portal - 4.0) / (kind.end - portal - 4.0), 0, 1);
            floors[z - minZ()] = (int) Math.round(doorFloor + (kind.floor - doorFloor) * t);
        }
        if (kind == Kind.DEEP) {
            // DEEP fixes a raised landing at end-4 and end-3 and a step at end-2, while end-1 and
            // end keep the interpolated floor.
            floors[kind.end - 4 - minZ()] = floors[kind.end - 3 - minZ()] = kind.floor + 2;
            floors[kind.end - 2 - minZ()] = kind.floor + 1;
            // Walking backward lets each z see the already adjusted z+1, so the DEEP floor rises
            // toward the portal by zero or one block per step.
            for (int z = kind.end - 5; z >= portal + 4; z--)
                floors[z - minZ()] = Math.clamp(floor(z), floor(z + 1), floor(z + 1) + 1);
        }
        // The approach follows the terrain but changes by at most one block per step
        for (int z = portal - 1; z >= minZ(); z--)
            floors[z - minZ()] = Math.clamp(ground(0, z), floor(z + 1) - 1, floor(z + 1) + 1);
        int start = minZ();
        // Scanning outward from the portal, the first z whose seven-wide centre strip has water
        // above the ground or at or above the floor ends the approach one block closer to the
        // portal; without such a z it starts at minZ.
        if (version >= 2 && kind != Kind.DEEP)
            for (int z = portal - 1; z >= minZ(); z--) {
                boolean dry = true;
                for (int x = -3; x <= 3; x++)
                    if (waterHeight(x, z) > ground(x, z) || waterHeight(x, z) >= floor(z))
                        dry = false;
                if (!dry) {
                    start = z + 1;
                    break;
                }
            }
        approachStart = start;
    }

    public static DungeonEntrance flat(Kind kind) {
        // Sea level is set one below the flat surface, so only DEEP, through the three-argument
        // survey, gets water.
        return survey(kind, (x, z) -> kind.surface, kind.surface - 1);
    }

    public static DungeonEntrance forTerrain(Kind kind, BlockPos origin, ChunkGenerator generator, RandomState random, LevelHeightAccessor heights) {
        DungeonTerrainSurvey.Heights terrain = DungeonTerrainSurvey.survey(generator, random, heights);
        // World heights are shifted to be origin-relative, while the Integer.MIN_VALUE no-water
        // marker is passed through unshifted so it keeps its meaning.
        return survey(kind, (x, z) -> terrain.ground().applyAsInt(origin.getX() + x, origin.getZ() + z) - origin.getY(),
                (x, z) -> {
                    int water = terrain.water().applyAsInt(origin.getX() + x, origin.getZ() + z);
                    return water == Integer.MIN_VALUE ? water : water - origin.getY();
                }, generator.getSeaLevel() - origin.getY());
    }

    public static DungeonEntrance forLoadedTerrain(Kind kind, BlockPos origin, ServerLevel level) {
        return survey(kind, (x, z) -> {
            int wx = origin.getX() + x, wz = origin.getZ() + z;
            // The heightmap value is one above the topmost motion-blocking block, so subtracting
            // one gives that block.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, wx, wz) - 1;
            // Skip fluids, air, logs and leaves to find the solid ground
            while (y > level.getMinY()) {
                BlockState state = level.getBlockState(new BlockPos(wx, y, wz));
                if (state.getFluidState().isEmpty() && !state.isAir() && !state.is(BlockTags.LOGS) && !state.is(BlockTags.LEAVES))
                    break;
                y--;
            }
            return y - origin.getY();
        }, (x, z) -> {
            int wx = origin.getX() + x, wz = origin.getZ() + z;
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, wx, wz) - 1;
            // Water counts only when the topmost block itself holds water; otherwise the column is
            // reported dry.
            return level.getFluidState(new BlockPos(wx, y, wz)).is(FluidTags.WATER) ? y - origin.getY() : Integer.MIN_VALUE;
        }, level.getSeaLevel() - origin.getY());
    }

    public static DungeonEntrance survey(Kind kind, IntBinaryOperator height, int seaLevel) {
        // Without a fluid source, DEEP is treated as flooded to one below sea level everywhere and
        // other kinds as dry.
        return survey(kind, height, (x, z) -> kind == Kind.DEEP ? seaLevel - 1 : Integer.MIN_VALUE, seaLevel);
    }

    public static DungeonEntrance survey(Kind kind, IntBinaryOperator height, IntBinaryOperator fluid, int seaLevel) {
        // The survey depth includes 18 blocks past the tunnel end, for the mound.
        int minZ = kind.oldFront - EXTENSION, end = kind.end + 18, depth = end - minZ + 1;
        int[] terrain = new int[(RADIUS * 2 + 1) * depth], water = new int[terrain.length];
        HashMap<Long, Integer> samples = new HashMap<>(), fluids = new HashMap<>();
        // Samples are memoised by packed x,z so each grid corner is queried once; queries are
        // clamped to the survey area, so a corner such as x = 20, reached from gx = 16, reads the
        // x = 16 edge.
        IntBinaryOperator sample = (x, z) -> samples.computeIfAbsent(BlockPos.asLong(x, 0, z), key -> height.applyAsInt(Math.clamp(x, -16, 16), Math.clamp(z, minZ, end)));
        IntBinaryOperator sampleFluid = (x, z) -> fluids.computeIfAbsent(BlockPos.asLong(x, 0, z), key -> fluid.applyAsInt(Math.clamp(x, -16, 16), Math.clamp(z, minZ, end)));
        boolean fits = true;
        // Sample on a 4-block grid and interpolate bilinearly between the grid points
        for (int x = -RADIUS; x <= RADIUS; x++)
            for (int z = minZ; z <= end; z++) {
                // floorDiv snaps negatives downward: x = -3 gives gx = -4 and tx = 0.25.
                int gx = Math.floorDiv(x, 4) * 4, gz = Math.floorDiv(z, 4) * 4;
                double tx = (x - gx) / 4.0, tz = (z - gz) / 4.0;
                double a = sample.applyAsInt(gx, gz) * (1 - tx) + sample.applyAsInt(gx + 4, gz) * tx;
                double b = sample.applyAsInt(gx, gz + 4) * (1 - tx) + sample.applyAsInt(gx + 4, gz + 4) * tx;
                int y = (int) Math.round(a * (1 - tz) + b * tz);
                // Any interpolated cell more than 24 blocks from the kind's surface marks the site
                // as unfit.
                if (y < kind.surface - 24 || y > kind.surface + 24)
                    fits = false;
                terrain[(x + RADIUS) * depth + z - minZ] = y;
                // Inside the centre strip in front of oldFront, water is sampled per block;
                // elsewhere the highest of the four grid corners is taken, so water is never
                // interpolated away.
                water[(x + RADIUS) * depth + z - minZ] = Math.abs(x) <= 3 && z <= kind.oldFront ? sampleFluid.applyAsInt(x, z) : Math.max(Math.max(sampleFluid.applyAsInt(gx, gz), sampleFluid.applyAsInt(gx + 4, gz)), Math.max(sampleFluid.applyAsInt(gx, gz + 4), sampleFluid.applyAsInt(gx + 4, gz + 4)));
            }
        // Pick the portal position with the lowest cost for slope, height, offset, descent and water
        int best = kind.oldFront - 4, score = Integer.MAX_VALUE;
        for (int z = kind.oldFront - 12; z <= kind.oldFront; z++) {
            int ground = terrain[RADIUS * depth + z - minZ];
            // Columns 9 and 23 are x = -7 and x = +7, so cross slope compares the two sides of the
            // passage.
            int crossSlope = Math.abs(terrain[9 * depth + z - minZ] - terrain[23 * depth + z - minZ]);
            // descent is how far the ground sits above what the remaining run can descend one
            // block per step after the landing; HOLLOWBACK at z -62 with ground 112 gives
            // 112-101-(10-4) = 5, costing 100.
            int descent = Math.max(0, ground - kind.floor - (kind.end - z - (kind == Kind.DEEP ? 6 : 4)));
            int cost = crossSlope * 4 + Math.abs(ground - kind.surface) * 2 + Math.abs(z - (kind.oldFront - 4)) + descent * 20;
            if (kind != Kind.DEEP)
                for (int x = -5; x <= 5; x++)
                    if (water[(x + RADIUS) * depth + z - minZ] >= ground)
                        cost += 1000;
            if (cost < score) {
                score = cost;
                best = z;
            }
        }
        // A cross slope over 5 narrows the passage to half-width 2; otherwise it is 3.
        int slope = Math.abs(terrain[9 * depth + best - minZ] - terrain[23 * depth + best - minZ]);
        // This preliminary entrance exists only to derive floors and the approach start for the
        // fit checks below.
        DungeonEntrance result = new DungeonEntrance(kind, terrain, best, slope > 5 ? 2 : 3, seaLevel, fits, 3, water);
        boolean dryPortal = true;
        if (kind != Kind.DEEP)
            for (int x = -result.halfWidth - 2; x <= result.halfWidth + 2; x++)
                if (result.waterHeight(x, best) >= result.floor(best))
                    dryPortal = false;
        // The final entrance differs only in fits, which also needs a dry portal, at least four
        // blocks of approach, approach-start floor within 1 of ground and portal floor within 3 of
        // ground.
        return new DungeonEntrance(kind, terrain, best, result.halfWidth, seaLevel,
                fits && dryPortal && result.approachStart <= best - 4
                        && Math.abs(result.floor(result.approachStart) - result.ground(0, result.approachStart)) <= 1
                        && Math.abs(result.floor(best) - result.ground(0, best)) <= 3, 3, water);
    }

    public Kind kind() {
        return kind;
    }

    public int minZ() {
        return kind.oldFront - EXTENSION;
    }

    public int surveyEnd() {
        // Version 1 grids stop at end, so index() sizes columns from this value.
        return kind.end + (version >= 2 ? 18 : 0);
    }

    public int approachStart() {
        return approachStart;
    }

    public int waterHeight(int x, int z) {
        return water[index(x, z)];
    }

    /**
     * Both coordinates are clamped, so any x,z outside the survey reads the nearest edge cell
     * instead of failing.
     */
    private int index(int x, int z) {
        return (Math.clamp(x, -RADIUS, RADIUS) + RADIUS) * (surveyEnd() - minZ() + 1) + Math.clamp(z - minZ(), 0, surveyEnd() - minZ());
    }

    public int portalZ() {
        return portal;
    }

    public int halfWidth() {
        return halfWidth;
    }

    public boolean fits() {
        return fits;
    }

    public int floor(int z) {
        // Positions outside minZ..end reuse the first or last floor.
        return floors[Math.clamp(z - minZ(), 0, floors.length - 1)];
    }

    public int ground(int x, int z) {
        return terrain[index(x, z)];
    }

    public BlockPos doorway(BlockPos origin) {
        // The result is the first block above the portal floor, the doorway's lowest open cell.
        return origin.offset(0, floor(portal) + 1, portal);
    }

    /**
     * Floors and the approach start are not stored; load rebuilds them from terrain, portal and
     * width.
     */
    public void save(CompoundTag parent) {
        var tag = new CompoundTag();
        tag.putInt("Version", version);
        tag.putIntArray("Terrain", terrain);
        if (version >= 2)
            tag.putIntArray("Water", water);
        tag.putInt("Portal", portal);
        tag.putInt("Width", halfWidth);
        tag.putInt("Sea", seaLevel);
        tag.putBoolean("Fits", fits);
        parent.put("DungeonEntrance", tag);
    }

    public static DungeonEntrance load(CompoundTag parent, Kind kind) {
        var tag = parent.getCompound("DungeonEntrance").orElse(null);
        // A missing tag or an unknown version yields null, while a present but malformed record
        // throws below.
        if (tag == null)
            return null;
        int version = tag.getIntOr("Version", 0);
        if (version < 1 || version > 3)
            return null;
        int[] terrain = tag.getIntArray("Terrain").orElse(new int[0]);
        int portal = tag.getIntOr("Portal", kind.oldFront - 4), width = tag.getIntOr("Width", 3);
        // The expected length is 33 columns times end - minZ + 1, plus 18 rows from version 2 on,
        // matching the grid survey() produces.
        if (terrain.length != (RADIUS * 2 + 1) * (kind.end - kind.oldFront + EXTENSION + 1 + (version >= 2 ? 18 : 0))
                || portal < kind.oldFront - 12 || portal > kind.oldFront || width < 2 || width > 3)
            throw new IllegalArgumentException("Invalid saved dungeon entrance");
        // Version 2 and later require the water grid; a missing one throws.
        int[] water = version >= 2 ? tag.getIntArray("Water").orElseThrow() : null;
        if (water != null && water.length != terrain.length)
            throw new IllegalArgumentException("Invalid saved entrance water survey");
        return new DungeonEntrance(kind, terrain, portal, width, tag.getIntOr("Sea", kind.surface - 1), tag.getBooleanOr("Fits", true), version, water);
    }

    public BoundingBox expand(BoundingBox original, BlockPos origin) {
        // The box's minimum z is set to the approach's first row and its top raised to at least
        // surface + HEADROOM; x limits and maxZ stay as given.
        return new BoundingBox(original.minX(), original.minY(), origin.getZ() + minZ(), original.maxX(), Math.max(original.maxY(), origin.getY() + kind.surface + HEADROOM), original.maxZ());
    }

    public boolean replaces(int x, int y, int z) {
        // Past end, outside DEEP, only cells from floor+3 upward are claimed, leaving the tunnel
        // floor region to other pieces; elsewhere cells are claimed from just below the floor or
        // ground upward with no height limit.
        if (version >= 2 && z > kind.end && z <= surveyEnd() && kind != Kind.DEEP)
            return Math.abs(x) <= RADIUS && y >= kind.floor + 3;
        return Math.abs(x) <= RADIUS && z >= minZ() && z <= kind.end && y >= Math.min(kind.floor - 3, ground(x, z) - 2);
    }

    public BlockState blockAt(int x, int y, int z) {
        if (!replaces(x, y, z))
            return null;
        // Rows before the approach start are left untouched, which keeps the path off water.
        if (version >= 2 && z < approachStart)
            return null;
        // Beyond the dungeon end: raise a mound of earth over the buried structure
        if (version >= 2 && z > kind.end) {
            int ground = ground(x, z);
            if (waterHeight(x, z) > ground)
                return null;
            // edge is 0 at x = 0, z = end+6 and reaches 1 at 16 blocks across or 12 along; with
            // ground 105 and floor 101 the cap peaks at 113, and at x = 8 it is 105 + round(8 ×
            // 0.75) = 111.
            double edge = Math.max(Math.abs(x) / 16.0, Math.abs(z - (kind.end + 6)) / 12.0);
            int cap = ground + (int) Math.round(Math.max(0, kind.floor + 12 - ground) * Math.max(0, 1 - edge * edge));
            return y <= cap ? earth(y, cap) : null;
        }
        var p = palette();
        int a = Math.abs(x), f = floor(z), dy = y - f, soil = ground(x, z), doorwayHeight = archHeight(a), outer = halfWidth + 2;
        // DEEP fills open cells at or below the water level with water, except in the last rows
        // from end-3 on, which stay dry.
        boolean wet = kind == Kind.DEEP && y <= (version >= 2 ? waterHeight(x, z) : seaLevel - 1) && z < kind.end - 3;
        var air = (wet ? Blocks.WATER : Blocks.CAVE_AIR).defaultBlockState();
        // Wing walls flare out one block per three blocks in front of the portal; half-width 3 at
        // portal-4 gives x = 6.
        int wingX = halfWidth + 2 + Math.max(0, portal - z) / 3;
        if (z >= portal - (version >= 2 ? 4 : 9) && z < portal && a == wingX) {
            int top = f + (z < portal - 5 ? 1 : 2);
            if (y >= Math.min(soil - 1, f - 2) && y <= top) return masonry(p, x, y, z);
            if (y == top + 1) return p.slab.defaultBlockState();
        }
        // Pillars stand four beyond the half-width for the last three rows up to the portal,
        // banded with trim at floor and dy 3, with a lantern on the middle one.
        if (z >= portal - 2 && z <= portal && a == halfWidth + 4) {
            if (y >= Math.min(soil - 1, f - 2) && dy <= 3)
                return (dy == 0 || dy == 3 ? p.trim : p.brick).defaultBlockState();
            if (dy == 4 && z == portal - 1) return p.light.defaultBlockState();
        }
        if (z >= portal + 1 && z <= portal + 7 && a >= outer + 1 && a <= outer + 2) {
            // Buttresses step down deeper into the tunnel and farther out; at portal+1 and one
            // block outside the wall the top is 7, never below 2.
            int top = Math.max(2, 8 - (z - portal) / 2 - (a - outer));
            if (y >= Math.min(soil - 1, f - 2) && dy <= top) return masonry(p, x, y, z);
            if (dy == top + 1) return p.slab.defaultBlockState();
        }
        if (z >= portal) {
            if (a <= outer) {
                // Wall lights appear at dy 3 at portal+8, portal+14 and so on.
                if (a == halfWidth + 1 && z > portal + 4 && (z - portal) % 6 == 2 && dy == 3) return p.light.defaultBlockState();
                // DEEP closes the tunnel at end-3 with a trim wall holding a warped door in the
                // centre, lower half at dy 1 and upper at dy 2.
                if (kind == Kind.DEEP && z == kind.end - 3 && dy >= 1 && dy <= archHeight(0) + 1) {
                    if (x == 0 && dy <= 2)
                        return Blocks.WARPED_DOOR.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH).setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, dy == 1 ? DoubleBlockHalf.LOWER : DoubleBlockHalf.UPPER);
                    return p.trim.defaultBlockState();
                }
                if (dy <= 0 && y >= Math.min(soil - 1, f - 2))
                    return dy == 0 && a <= halfWidth ? paving(p, z) : masonry(p, x, y, z);
                if (a <= halfWidth && dy >= 1 && dy <= doorwayHeight) return air;
                // Inside, the roof reaches two blocks above the arch; the walls taper from 7 just
                // outside the half-width to 5 two blocks out.
                int top = a <= halfWidth ? doorwayHeight + 2 : Math.max(5, 9 - (a - halfWidth) * 2);
                if (dy >= 1 && dy <= top) {
                    // Ribs fall on the portal, portal+4 and every sixth row after portal+4, drawn
                    // in trim on the walls and above the arch.
                    boolean rib = z == portal || z == portal + 4 || z > portal + 4 && (z - portal) % 6 == 0;
                    if (x == 0 && dy == top && z == portal) return p.trim.defaultBlockState();
                    if (rib && (a > halfWidth || dy > doorwayHeight)) return p.trim.defaultBlockState();
                    return masonry(p, x, y, z);
                }
                // Slab caps run only over the first five rows from the portal.
                if (dy == top + 1 && z <= portal + 4) return p.slab.defaultBlockState();
            }
        } else {
            // The approach is the full half-width for the five rows before the portal and 2
            // elsewhere, narrowing to 1 for its first four rows in version 2 and later.
            int width = z >= portal - 5 ? halfWidth : 2;
            if (version >= 2 && z < approachStart + 4) width = 1;
            if (version >= 2) {
                int distance = a - width;
                if (distance > 0 && distance <= 5 && waterHeight(x, z) <= soil) {
                    // Banks beside the path fall one block per step out, with a hashed one-block
                    // dip, and fill with earth only above the soil on dry columns.
                    int bank = f - distance - (Math.floorMod(x * 13 + z * 7, 5) == 0 ? 1 : 0);
                    if (y > soil && y <= bank) return earth(y, bank);
                }
                if (kind != Kind.DEEP && waterHeight(x, z) > soil) return null;
            }
            // About two in five positions gain one extra column, roughening the path edge.
            if (a <= width || a == width + 1 && Math.floorMod(x * 31 + z * 17, 5) < 2) {
                if (dy == 0) {
                    // Near the approach start, level cells are scattered with plain ground that
                    // thins out: at approachStart five of six hash values replace the paving, and
                    // by approachStart+5 none do.
                    if (version >= 2 && kind != Kind.DEEP && z < approachStart + 6 && f == floor(z + 1) && f == floor(z - 1) && Math.floorMod(x * 31 + z * 17, 6) > z - approachStart)
                        return (kind == Kind.DUNES ? Blocks.SANDSTONE : Blocks.COARSE_DIRT).defaultBlockState();
                    return paving(p, z);
                }
                if (dy < 0 && y >= Math.min(soil - 1, f - 2)) return masonry(p, x, y, z);
                // Air is cleared above the path to at least four above the floor and three above
                // the soil.
                if (dy > 0 && y <= Math.max(soil + 3, f + 4)) return air;
            }
        }
        return null;
    }

    /**
     * Outside the claimed region the original block is kept; the result of blockAt, including
     * null, is returned as it is.
     */
    public BlockState resolve(int x, int y, int z, BlockState original) {
        if (!replaces(x, y, z)) return original;
        // Beyond the dungeon end only plain shell blocks may be overwritten
        if (version >= 2 && z > kind.end && original != null) {
            if (original.isAir())
                return original;
            boolean shell = original.is(Blocks.STONE) || original.is(Blocks.COBBLESTONE) || original.is(Blocks.MOSSY_COBBLESTONE)
                    || original.is(Blocks.STONE_BRICKS) || original.is(Blocks.MOSSY_STONE_BRICKS)
                    || original.is(Blocks.CRACKED_STONE_BRICKS) || original.is(Blocks.BRICKS) || original.is(Blocks.DIRT)
                    || original.is(Blocks.GRASS_BLOCK) || original.is(Blocks.SANDSTONE) || original.is(Blocks.CUT_SANDSTONE)
                    || original.is(Blocks.SMOOTH_SANDSTONE) || original.is(Blocks.ANDESITE)
                    || original.is(Blocks.TUFF) || original.is(Blocks.CALCITE);
            if (!shell) return original;
        }
        return blockAt(x, y, z);
    }

    private BlockState earth(int y, int top) {
        // DUNES uses sand on top over sandstone; other kinds use grass, two layers of dirt, then
        // stone.
        return (kind == Kind.DUNES ? y == top ? Blocks.SAND : Blocks.SANDSTONE : y == top ? Blocks.GRASS_BLOCK : y >= top - 2 ? Blocks.DIRT : Blocks.STONE).defaultBlockState();
    }

    private int archHeight(int x) {
        // With half-width 3 the arch is 7 high at x 0 and 1, 6 at 2 and 5 at 3, giving a rounded
        // vault.
        return 5 + Math.min(2, Math.max(0, halfWidth - Math.abs(x)));
    }

    private BlockState paving(Palette p, int z) {
        // DEEP's raised landing at end-4 and end-3 is paved flat even though its floor steps
        // there.
        if (kind == Kind.DEEP && z >= kind.end - 4 && z <= kind.end - 3)
            return p.brick.defaultBlockState();
        int f = floor(z);
        // A stair marks a row whose floor is above the next row, facing north, or above the
        // previous row, facing south.
        if (f > floor(z + 1))
            return p.stair.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH);
        if (f > floor(z - 1))
            return p.stair.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH);
        return p.brick.defaultBlockState();
    }

    private BlockState masonry(Palette p, int x, int y, int z) {
        // The hash is fixed per position, so regeneration picks the same worn blocks.
        return (Math.floorMod(x * 7349 + y * 193 + z * 421, 11) < 3 ? p.worn : p.brick).defaultBlockState();
    }

    private Palette palette() {
        return switch (kind) {
            case HOLLOWBACK -> new Palette(Blocks.STONE_BRICKS, Blocks.MOSSY_STONE_BRICKS, Blocks.CHISELED_STONE_BRICKS, Blocks.STONE_BRICK_STAIRS, Blocks.STONE_BRICK_SLAB, Blocks.LANTERN);
            case GRAVEBOUND -> new Palette(Blocks.DEEPSLATE_BRICKS, Blocks.CRACKED_DEEPSLATE_BRICKS, Blocks.CHISELED_DEEPSLATE, Blocks.DEEPSLATE_BRICK_STAIRS, Blocks.DEEPSLATE_BRICK_SLAB, Blocks.SOUL_LANTERN);
            case DUNES -> new Palette(Blocks.SANDSTONE, Blocks.CUT_SANDSTONE, Blocks.CHISELED_SANDSTONE, Blocks.SANDSTONE_STAIRS, Blocks.SANDSTONE_SLAB, Blocks.LANTERN);
            case DEEP -> new Palette(Blocks.PRISMARINE_BRICKS, Blocks.PRISMARINE, Blocks.DARK_PRISMARINE, Blocks.PRISMARINE_BRICK_STAIRS, Blocks.PRISMARINE_BRICK_SLAB, Blocks.SEA_LANTERN);
        };
    }
}
