/*
 * Places a fenced graveyard of graves, bones, a path and a memorial beside a box given by min and
 * max corners, in the overworld or the Nether. tier sizes the yard from piece count and span,
 * candidate picks a centre and gate just outside one side of the box, and place then checks the
 * terrain and builds. place works in local coordinates, with -z as the gate side, and converts
 * them to world positions through world and rotate. All randomness comes from the seed, so the
 * same seed and terrain give the same yard.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.SkeletonBurials;
import com.telrenor.ghostworks.block.BurialBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.loot.LootTable;

public final class GraveyardLayout {
    private static final ResourceKey<LootTable> OVERWORLD_LOOT = ResourceKey.create(Registries.LOOT_TABLE,
        Identifier.fromNamespaceAndPath("ghostworks", "chests/overworld_graveyard"));
    private static final ResourceKey<LootTable> NETHER_LOOT = ResourceKey.create(Registries.LOOT_TABLE,
        Identifier.fromNamespaceAndPath("ghostworks", "chests/nether_graveyard"));

    public record Candidate(int x, int z, int sourceY, Direction gate, int radius) {}
    private record Plot(int gx, int gz, int bx, int bz) {}

    private GraveyardLayout() {}

    /**
     * Tier 1, 2 or 3 from piece count and the larger horizontal span, with higher limits in the
     * Nether; e.g. overworld 4 pieces and span 30 gives 1, 8 pieces and span 50 gives 2, and 11
     * pieces gives 3.
     */
    public static int tier(int pieces, int spanX, int spanZ, boolean nether) {
        int span = Math.max(spanX, spanZ);
        if (nether) return pieces < 55 && span < 145 ? (pieces < 24 && span < 80 ? 1 : 2) : 3;
        return pieces < 11 && span < 70 ? (pieces < 5 && span < 40 ? 1 : 2) : 3;
    }

    /**
     * The low two seed bits rotate which side of the box each site uses, and every four sites move
     * to the next lane, placed at a quarter, half or three quarters along the box.
     */
    public static Candidate candidate(BlockPos min, BlockPos max, long seed, int site, int tier) {
        int side = Math.floorMod(site + (int) (seed & 3), 4);
        int lane = site / 4;
        int width = tier == 1 ? 7 : tier == 2 ? 11 : 15;
        int depth = tier == 1 ? 9 : tier == 2 ? 13 : 19;
        // Gap from the box edge is 10 to 13 blocks, taken from two seed bits chosen by lane.
        int gap = 10 + (int) ((seed >>> (lane * 3 + 5)) & 3);
        int x = min.getX() + (max.getX() - min.getX()) * (lane + 1) / 4;
        int z = min.getZ() + (max.getZ() - min.getZ()) * (lane + 1) / 4;
        Direction gate;
        switch (side) {
            // The centre is pushed outside the chosen edge by the gap plus half the depth, and the
            // gate faces back toward the box.
            case 0 -> { z = min.getZ() - gap - depth / 2; gate = Direction.SOUTH; }
            case 1 -> { x = max.getX() + gap + depth / 2; gate = Direction.WEST; }
            case 2 -> { z = max.getZ() + gap + depth / 2; gate = Direction.NORTH; }
            default -> { x = min.getX() - gap - depth / 2; gate = Direction.EAST; }
        }
        // Radius covers the larger footprint side plus a margin of 2; e.g. tier 2 gives 13 / 2 + 2
        // = 8.
        return new Candidate(x, z, (min.getY() + max.getY()) / 2, gate, Math.max(width, depth) / 2 + 2);
    }

    /**
     * Returns false without changing the world if the terrain fails any check; all block changes
     * happen only after every check passes.
     */
    public static boolean place(ServerLevel level, Candidate site, int tier, long seed) {
        boolean nether = level.dimension() == Level.NETHER;
        // Half sizes match candidate's footprints: 7x9, 11x13 and 15x19 columns.
        int halfW = tier == 1 ? 3 : tier == 2 ? 5 : 7;
        int halfD = tier == 1 ? 4 : tier == 2 ? 6 : 9;
        int[][] heights = new int[halfW * 2 + 1][halfD * 2 + 1];
        int minHeight = Integer.MAX_VALUE, maxHeight = Integer.MIN_VALUE, footingColumns = 0;
        for (int x = -halfW; x <= halfW; x++) for (int z = -halfD; z <= halfD; z++) {
            BlockPos column = world(site, x, z, 0);
            int y = floorY(level, column, site.sourceY(), nether);
            // A column with no suitable floor rejects the site.
            if (y == Integer.MIN_VALUE) return false;
            heights[x + halfW][z + halfD] = y;
            // Counts columns whose ground has one or two air blocks beneath it, which will need
            // filling.
            if (supportDepth(level, world(site, x, z, y), nether) > 0) footingColumns++;
            minHeight = Math.min(minHeight, y); maxHeight = Math.max(maxHeight, y);
            // Neighbouring columns may differ by at most one block, so the path can be bridged
            // with single stairs.
            if ((x > -halfW && Math.abs(y - heights[x + halfW - 1][z + halfD]) > 1)
                || (z > -halfD && Math.abs(y - heights[x + halfW][z + halfD - 1]) > 1)) return false;
        }
        // Rejects height ranges over 3, or over 6 for tier 3, and sites where more than a third of
        // the columns need footing.
        if (maxHeight - minHeight > (tier == 3 ? 6 : 3) || footingColumns > (heights.length * heights[0].length) / 3) return false;

        List<Plot> plots = plots(tier), usable = new ArrayList<>();
        for (Plot plot : plots) {
            int gy = height(heights, halfW, halfD, plot.gx(), plot.gz()), by = height(heights, halfW, halfD, plot.bx(), plot.bz());
            // Grave and bones sit on one level, so a plot straddling a step is skipped.
            if (gy != by) continue;
            // The chest slot is the block right under the surface block, because the grave stands
            // at surface height plus one.
            BlockPos grave = world(site, plot.gx(), plot.gz(), gy + 1), chest = grave.below(2);
            if (natural(level.getBlockState(chest), nether) && level.getBlockEntity(chest) == null) usable.add(plot);
        }
        // Tier 1 needs 2 of its 3 plots, tier 2 needs 4 of 6, tier 3 needs 7 of 8.
        if (usable.size() < (tier == 1 ? 2 : tier == 2 ? 4 : 7)) return false;

        // Every draw from this source comes in a fixed order (style, boundary, gaps, cobwebs,
        // chest count, loot seeds), so reordering calls changes what a given seed builds.
        RandomSource random = RandomSource.create(seed);
        boolean old = random.nextBoolean(), wall = random.nextBoolean();
        Block boundary = boundary(nether, wall, old, random);
        Block path = nether ? (old ? Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS : Blocks.POLISHED_BLACKSTONE_BRICKS)
                            : (old ? Blocks.COARSE_DIRT : Blocks.GRAVEL);
        Block stair = nether ? Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS : Blocks.COBBLESTONE_STAIRS;

        // Fills the air gaps under each surface block with a footing that matches the surface,
        // giving the yard solid ground.
        for (int x = -halfW; x <= halfW; x++) for (int z = -halfD; z <= halfD; z++) {
            BlockPos ground = world(site, x, z, height(heights, halfW, halfD, x, z));
            int depth = supportDepth(level, ground, nether);
            BlockState footing = footing(level.getBlockState(ground), nether).defaultBlockState();
            // Flag 2 sends the change to clients without neighbour updates.
            for (int down = 1; down <= depth; down++) level.setBlock(ground.below(down), footing, 2);
        }
        // The path runs from the gate to the far side, one column wide at tier 1 and two wide
        // otherwise, replacing the surface block and clearing plants above it.
        for (int z = -halfD + 1; z < halfD; z++) for (int x = tier == 1 ? 0 : -1; x <= 0; x++) {
            int y = height(heights, halfW, halfD, x, z);
            BlockPos floor = world(site, x, z, y);
            level.setBlock(floor, path.defaultBlockState(), 2);
            clearPlant(level, floor.above());
        }
        // Tier 3 adds a crossing path at z = -1.
        if (tier == 3) for (int x = -3; x <= 3; x++) {
            int y = height(heights, halfW, halfD, x, -1);
            BlockPos floor = world(site, x, -1, y);
            level.setBlock(floor, path.defaultBlockState(), 2);
            clearPlant(level, floor.above());
        }
        for (int z = -halfD; z <= halfD; z++) for (int x = -halfW; x <= halfW; x++) {
            // Only perimeter columns get posts, except the gate opening at x = -1 and 0 on the
            // gate side.
            if ((Math.abs(x) != halfW && Math.abs(z) != halfD) || (z == -halfD && x >= -1 && x <= 0)) continue;
            // An old yard loses about 22% of its posts and puts a cobweb on about one in 18 of the
            // rest.
            if (old && random.nextInt(100) < 22) continue;
            int y = height(heights, halfW, halfD, x, z);
            BlockPos post = world(site, x, z, y + 1);
            level.setBlock(post, boundary.defaultBlockState(), 2);
            if (old && random.nextInt(18) == 0 && level.getBlockState(post.above()).isAir())
                level.setBlock(post.above(), Blocks.COBWEB.defaultBlockState(), 2);
        }
        // Stops at halfD - 2 so that z + 1 stays on the path.
        for (int x = tier == 1 ? 0 : -1; x <= 0; x++) for (int z = -halfD + 1; z < halfD - 1; z++) {
            int current = height(heights, halfW, halfD, x, z), next = height(heights, halfW, halfD, x, z + 1);
            if (Math.abs(current - next) != 1) continue;
            int lowZ = current < next ? z : z + 1, lowY = Math.min(current, next);
            // The stair sits on the lower column and faces the higher one; e.g. heights 64 then 65
            // along +z put a stair at y 65 on the first column facing local SOUTH, turned to world
            // axes by rotate.
            Direction up = current < next ? Direction.SOUTH : Direction.NORTH;
            BlockPos stairPos = world(site, x, lowZ, lowY + 1);
            level.setBlock(stairPos, stair.defaultBlockState().setValue(StairBlock.FACING, rotate(up, site.gate())), 2);
        }
        // Memorial at local (1, 2) for tier 1, (2, 2) for tier 2 and (2, 0) for tier 3, clear of
        // the path and the crossing path.
        int mx = tier == 1 ? 1 : 2, mz = tier == 3 ? 0 : 2;
        BlockPos memorial = world(site, mx, mz, height(heights, halfW, halfD, mx, mz) + 1);
        level.setBlock(memorial, (nether ? Blocks.CHISELED_POLISHED_BLACKSTONE : Blocks.CHISELED_STONE_BRICKS).defaultBlockState(), 2);
        if (level.getBlockState(memorial.above()).isAir())
            level.setBlock(memorial.above(), (nether ? Blocks.SOUL_LANTERN : Blocks.LANTERN).defaultBlockState(), 2);

        // A separate java.util.Random seeded from the seed XOR a constant picks which plots get
        // chests, without drawing from the main source.
        Collections.shuffle(usable, new Random(seed ^ 0x434845535453L));
        // One chest for tier 1, one or two for tier 2, two to four for tier 3, capped by the
        // number of usable plots.
        int chestCount = tier == 1 ? 1 : tier == 2 ? 1 + random.nextInt(2) : 2 + random.nextInt(3);
        chestCount = Math.min(chestCount, usable.size());
        for (int i = 0; i < usable.size(); i++) {
            Plot plot = usable.get(i);
            int y = height(heights, halfW, halfD, plot.gx(), plot.gz()) + 1;
            BlockPos grave = world(site, plot.gx(), plot.gz(), y), bones = world(site, plot.bx(), plot.bz(), y);
            // Both burial blocks face from the grave toward the bones.
            Direction facing = horizontal(grave, bones);
            if (i < chestCount) {
                BlockPos chestPos = grave.below(2);
                level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 2);
                // The loot table and its seed are set only when the placed block has a chest block
                // entity.
                if (level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
                    chest.setLootTable(nether ? NETHER_LOOT : OVERWORLD_LOOT);
                    chest.setLootTableSeed(random.nextLong());
                }
            }
            Block graveBlock = (nether ? SkeletonBurials.WITHER_GRAVE : SkeletonBurials.GRAVE).get();
            Block bonesBlock = (nether ? SkeletonBurials.WITHER_BONES : SkeletonBurials.BONES).get();
            level.setBlock(bones, bonesBlock.defaultBlockState().setValue(BurialBlock.FACING, facing).setValue(BurialBlock.NATURAL, true), 2);
            level.setBlock(grave, graveBlock.defaultBlockState().setValue(BurialBlock.FACING, facing).setValue(BurialBlock.NATURAL, true), 2);
            // Schedules a tick for the grave block 10 ticks later.
            level.scheduleTick(grave, graveBlock, 10);
        }
        return true;
    }

    /**
     * Each plot pairs a grave cell with an adjacent bones cell. Tier 1 has three fixed plots.
     * Tiers 2 and 3 have a row of plots at x = -outer and a row at x = +outer, with the bones one
     * cell inward.
     */
    private static List<Plot> plots(int tier) {
        List<Plot> result = new ArrayList<>();
        if (tier == 1) { result.add(new Plot(-1, -2, -1, -1)); result.add(new Plot(-1, 1, -1, 2)); result.add(new Plot(1, -2, 1, -1)); return result; }
        int outer = tier == 2 ? 3 : 5;
        int[] rows = tier == 2 ? new int[]{-4, 0, 4} : new int[]{-7, -3, 1, 5};
        for (int z : rows) {
            result.add(new Plot(-outer, z, -outer + 1, z));
            result.add(new Plot(outer, z, outer - 1, z));
        }
        return result;
    }

    private static int height(int[][] heights, int halfW, int halfD, int x, int z) { return heights[x + halfW][z + halfD]; }

    /**
     * Turns local offsets into world positions so that local -z points toward the gate; e.g. with
     * gate EAST, local (0, -3) becomes site x + 3.
     */
    private static BlockPos world(Candidate site, int x, int z, int y) {
        return switch (site.gate()) {
            case NORTH -> new BlockPos(site.x() + x, y, site.z() + z);
            case SOUTH -> new BlockPos(site.x() - x, y, site.z() - z);
            case EAST -> new BlockPos(site.x() - z, y, site.z() + x);
            case WEST -> new BlockPos(site.x() + z, y, site.z() - x);
            default -> throw new IllegalArgumentException("Vertical gate");
        };
    }

    /**
     * Turns a local direction the same way world turns positions, so local NORTH becomes the gate
     * direction.
     */
    private static Direction rotate(Direction local, Direction gate) {
        return switch (gate) {
            case NORTH -> local;
            case SOUTH -> local.getOpposite();
            case EAST -> local.getClockWise();
            case WEST -> local.getCounterClockWise();
            default -> local;
        };
    }

    /**
     * Compares x first, then z; the plots' cells always differ on exactly one axis.
     */
    private static Direction horizontal(BlockPos from, BlockPos to) {
        if (to.getX() > from.getX()) return Direction.EAST;
        if (to.getX() < from.getX()) return Direction.WEST;
        return to.getZ() > from.getZ() ? Direction.SOUTH : Direction.NORTH;
    }

    /**
     * In the overworld the heightmap gives the first free y, so one is subtracted to get the top
     * block, and a snow layer steps down one more. In the Nether the column is scanned downward
     * from 10 above to 24 below the source height, capped at 120 and the world limits, and the
     * first suitable ground wins. Integer.MIN_VALUE means no floor.
     */
    private static int floorY(ServerLevel level, BlockPos column, int sourceY, boolean nether) {
        if (!nether) {
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column.getX(), column.getZ()) - 1;
            if (level.getBlockState(column.atY(y)).is(Blocks.SNOW)) y--;
            return suitable(level, column.atY(y), false) ? y : Integer.MIN_VALUE;
        }
        int top = Math.min(level.getMaxY() - 4, Math.min(120, sourceY + 10));
        int bottom = Math.max(level.getMinY() + 3, sourceY - 24);
        for (int y = top; y >= bottom; y--) if (suitable(level, column.atY(y), true)) return y;
        return Integer.MIN_VALUE;
    }

    /**
     * Ground must be a natural block with a sturdy top, no block entity and valid support beneath,
     * with three replaceable, fluid-free blocks above it, away from the top and bottom of the
     * world.
     */
    private static boolean suitable(ServerLevel level, BlockPos ground, boolean nether) {
        if (ground.getY() < level.getMinY() + 3 || ground.getY() > level.getMaxY() - 4) return false;
        BlockState state = level.getBlockState(ground);
        if (!natural(state, nether) || !state.isFaceSturdy(level, ground, Direction.UP) || level.getBlockEntity(ground) != null || supportDepth(level, ground, nether) < 0) return false;
        for (int i = 1; i <= 3; i++) { BlockPos above = ground.above(i); BlockState air = level.getBlockState(above); if (!air.canBeReplaced() || !level.getFluidState(above).isEmpty() || level.getBlockEntity(above) != null) return false; }
        return true;
    }

    /**
     * Returns how many air blocks lie between the ground and a solid natural block below: 0 if it
     * rests directly on one, up to 2, e.g. ground, air, air, stone gives 2. Returns -1 for
     * anything else beneath, or if no support is found within three blocks.
     */
    private static int supportDepth(ServerLevel level, BlockPos ground, boolean nether) {
        for (int depth = 1; depth <= 3; depth++) {
            BlockPos below = ground.below(depth); BlockState state = level.getBlockState(below);
            if (natural(state, nether) && state.isFaceSturdy(level, below, Direction.UP)) return depth - 1;
            if (depth == 3 || !state.isAir() || !level.getFluidState(below).isEmpty() || level.getBlockEntity(below) != null) return -1;
        }
        return -1;
    }

    /**
     * Sand becomes sandstone, stone and gravel become cobblestone, sandstones keep their own
     * block, and the rest of the overworld gets dirt; the Nether uses blackstone, soul soil or
     * netherrack.
     */
    private static Block footing(BlockState surface, boolean nether) {
        if (nether) return surface.is(Blocks.BLACKSTONE) || surface.is(Blocks.BASALT) ? Blocks.BLACKSTONE : (surface.is(Blocks.SOUL_SAND) || surface.is(Blocks.SOUL_SOIL) ? Blocks.SOUL_SOIL : Blocks.NETHERRACK);
        if (surface.is(BlockTags.SAND)) return Blocks.SANDSTONE;
        if (surface.is(Blocks.STONE) || surface.is(Blocks.GRAVEL)) return Blocks.COBBLESTONE;
        if (surface.is(Blocks.SANDSTONE) || surface.is(Blocks.RED_SANDSTONE)) return surface.getBlock();
        return Blocks.DIRT;
    }

    private static boolean natural(BlockState state, boolean nether) {
        return nether ? state.is(Blocks.NETHERRACK) || state.is(Blocks.SOUL_SAND) || state.is(Blocks.SOUL_SOIL)
            || state.is(Blocks.BASALT) || state.is(Blocks.BLACKSTONE) || state.is(BlockTags.NYLIUM)
            : state.is(BlockTags.DIRT) || state.is(BlockTags.GRASS_BLOCKS) || state.is(BlockTags.SAND)
            || state.is(Blocks.STONE) || state.is(Blocks.SANDSTONE) || state.is(Blocks.RED_SANDSTONE)
            || state.is(Blocks.GRAVEL) || state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.TERRACOTTA);
    }

    /**
     * Draws from the random source only for overworld fences, to choose oak or spruce.
     */
    private static Block boundary(boolean nether, boolean wall, boolean old, RandomSource random) {
        if (nether) return wall ? (old ? Blocks.POLISHED_BLACKSTONE_BRICK_WALL : Blocks.NETHER_BRICK_WALL) : Blocks.NETHER_BRICK_FENCE;
        if (wall) return old ? Blocks.MOSSY_COBBLESTONE_WALL : Blocks.STONE_BRICK_WALL;
        return random.nextBoolean() ? Blocks.OAK_FENCE : Blocks.SPRUCE_FENCE;
    }

    /**
     * Removes replaceable non-air blocks, such as plants or snow layers, from above the path.
     */
    private static void clearPlant(ServerLevel level, BlockPos pos) {
        if (!level.getBlockState(pos).isAir() && level.getBlockState(pos).canBeReplaced()) level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
    }
}
