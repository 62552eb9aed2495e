/*
 * Grows a large tree on any of three ground blocks: a hollow trunk with a walk-in base, spreading
 * roots, a crown lobe, seven to nine leafy branches with hanging leaf and vine curtains, and three
 * short top twigs. The entry point picks the ground and a height, and gives up before writing
 * anything if the ground is wrong or the trunk volume or headroom is blocked. It then builds
 * roots, trunk, branches and foliage in that order. The trunk returns its per-layer centers and
 * doorway side, which the branches and the optional furnished home reuse. Block writes go through
 * small placers that only overwrite air, tree-replaceable blocks or the tree's own foliage; logs
 * may also replace the ground blocks.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.DuscapMushlingEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;

public final class HollowChorusWillowFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Used as a 1-in-8 roll for the furnished home.
     */
    private static final int INHABITED_HOME_CHANCE = 8;
    private static final ResourceKey<LootTable> END_MUSHLING_HOME_LOOT = ResourceKey.create(
        Registries.LOOT_TABLE,
        Identifier.fromNamespaceAndPath("ghostworks", "chests/end_mushling_home")
    );
    /**
     * Each horizontal direction appears twice in a row, so the consecutive run of 5 to 7 roots
     * taken from a random start tends to send roots out in pairs; e.g. start 3 with 5 roots gives
     * EAST, SOUTH, SOUTH, WEST, WEST.
     */
    private static final Direction[] ROOT_DIRECTIONS = {
        Direction.NORTH,
        Direction.NORTH,
        Direction.EAST,
        Direction.EAST,
        Direction.SOUTH,
        Direction.SOUTH,
        Direction.WEST,
        Direction.WEST
    };

    public HollowChorusWillowFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos ground = findGround(level, context.origin().getX(), context.origin().getZ());
        // The ground is the top block of the origin column; any block other than the three
        // accepted ground blocks cancels the tree before any block is written.
        if (!isGardenGround(level.getBlockState(ground))) {
            return false;
        }

        int height = 11 + random.nextInt(4);
        BlockPos base = ground.above();
        // The trunk is 11 to 14 layers tall; the extra 7 in the height check leaves room for the
        // crown lobe and the rising branches above the trunk.
        if (base.getY() + height + 7 >= level.getMaxY() || !hasTrunkSpace(level, base, height)) {
            return false;
        }

        placeRoots(level, ground, random);
        TrunkResult trunk = placeHollowTrunk(level, base, height, random);
        List<BlockPos> trunkCenters = trunk.centers();
        // The last center is the top trunk layer after any drift, so the crown and twigs follow a
        // leaning trunk.
        BlockPos crown = trunkCenters.get(trunkCenters.size() - 1);
        placeLeafLobe(level, crown.above(), 3, 2, random);

        int branchCount = 7 + random.nextInt(3);
        double rotation = random.nextDouble() * Math.PI * 2.0;
        for (int branch = 0; branch < branchCount; branch++) {
            // Branches are spaced evenly around a random rotation, and each is nudged by up to
            // ±0.19 radians so the spacing looks less regular.
            double angle = rotation + Math.PI * 2.0 * branch / branchCount + (random.nextDouble() - 0.5) * 0.38;
            // The start layer is height-5 plus 0..3, floored at 5: 6..9 for height 11 and 9..12
            // for height 14, so it always indexes inside the centers list.
            int startIndex = Math.max(5, height - 5 + random.nextInt(4));
            int length = 5 + random.nextInt(3);
            BlockPos tip = placeBranch(level, trunkCenters.get(startIndex), angle, length, random);
            placeLeafLobe(level, tip, 2 + random.nextInt(2), 2, random);
            placeCurtains(level, tip, angle, random);
        }

        for (int twig = 0; twig < 3; twig++) {
            double angle = rotation + twig * Math.PI * 2.0 / 3.0 + random.nextDouble() * 0.5;
            // Twigs start at the crown or one layer below it, and their smaller lobes sit one
            // block above each tip.
            BlockPos tip = placeBranch(level, crown.below(random.nextInt(2)), angle, 3 + random.nextInt(2), random);
            placeLeafLobe(level, tip.above(), 2, 1, random);
        }

        // The home needs the level to be a WorldGenRegion as well as a successful 1-in-8 roll; it
        // re-carves the trunk base using the doorway side the trunk chose.
        if (level instanceof WorldGenRegion && random.nextInt(INHABITED_HOME_CHANCE) == 0) {
            placeEndMushlingHome(level, base, trunk.opening(), random);
        }
        return true;
    }

    /**
     * Builds the trunk layer by layer and records each layer's center, so index y of the returned
     * list is the center at height y above base.
     */
    private static TrunkResult placeHollowTrunk(WorldGenLevel level, BlockPos base, int height, RandomSource random) {
        List<BlockPos> centers = new ArrayList<>(height);
        Direction opening = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        int driftX = 0;
        int driftZ = 0;
        Direction lean = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        for (int y = 0; y < height; y++) {
            // Only layers 5, 8, 11 and so on can drift: each has a 72% chance to shift one block
            // along the lean, and after a shift a 35% chance to turn the lean a quarter left or
            // right. Layers 0-4 never drift, so the hollow base stays centered on base.
            if (y >= 5 && y % 3 == 2 && random.nextFloat() < 0.72F) {
                driftX += lean.getStepX();
                driftZ += lean.getStepZ();
                if (random.nextFloat() < 0.35F) {
                    lean = random.nextBoolean() ? lean.getClockWise() : lean.getCounterClockWise();
                }
            }
            BlockPos center = base.offset(driftX, y, driftZ);
            centers.add(center);
            // Layers 0-3 form a hollow 5x5 ring of the cells at distance 2. Outward and across
            // project each cell onto the opening direction, so on layers 0-2 the three middle
            // cells of the side facing the opening stay open; e.g. for NORTH, outward is -dz, so
            // dz=-2 with dx -1..1 is left empty.
            if (y < 4) {
                for (int dx = -2; dx <= 2; dx++) {
                    for (int dz = -2; dz <= 2; dz++) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != 2) {
                            continue;
                        }
                        int outward = dx * opening.getStepX() + dz * opening.getStepZ();
                        int across = dx * opening.getStepZ() - dz * opening.getStepX();
                        boolean doorway = y < 3 && outward == 2 && Math.abs(across) <= 1;
                        if (!doorway) {
                            placeLog(level, center.offset(dx, 0, dz), Direction.Axis.Y);
                        }
                    }
                }
            } else if (y < 7) {
                // Layers 4-6 narrow to the 8-block ring around the center, leaving the middle
                // hollow.
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) == 1) {
                            placeLog(level, center.offset(dx, 0, dz), Direction.Axis.Y);
                        }
                    }
                }
            } else {
                // Above layer 6 the trunk is one solid log plus a shoulder log that alternates
                // between the two sides of the lean on even and odd layers.
                placeLog(level, center, Direction.Axis.Y);
                Direction shoulder = (y & 1) == 0 ? lean.getClockWise() : lean.getCounterClockWise();
                placeLog(level, center.relative(shoulder), Direction.Axis.Y);
            }
        }
        return new TrunkResult(centers, opening);
    }

    /**
     * Furnishes the hollow base. The 3x3 interior inside the trunk ring gets a floor one below
     * base, is cleared for three layers and is capped at layer 3, which matches the ring and
     * doorway laid by placeHollowTrunk.
     */
    private static void placeEndMushlingHome(WorldGenLevel level, BlockPos base, Direction opening, RandomSource random) {
        Direction across = opening.getClockWise();
        BlockState planks = Ghostworks.HOLLOW_CHORUS_PLANKS.get().defaultBlockState().setValue(
            RotatedPillarBlock.AXIS,
            Direction.Axis.Y
        );
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                level.setBlock(base.offset(dx, -1, dz), planks, Block.UPDATE_CLIENTS);
                for (int y = 0; y <= 2; y++) {
                    level.setBlock(base.offset(dx, y, dz), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
                level.setBlock(base.offset(dx, 3, dz), planks, Block.UPDATE_CLIENTS);
            }
        }

        // The doorway cell sits in the ring's gap on the opening side; beams on both sides of it
        // narrow the three-wide gap to a one-wide door, and a lintel spans all three cells above
        // it.
        BlockPos doorway = base.relative(opening, 2);
        level.setBlock(doorway.below(), planks, Block.UPDATE_CLIENTS);
        BlockState verticalBeam = Ghostworks.CARVED_HOLLOW_CHORUS_BEAM.get().defaultBlockState().setValue(
            RotatedPillarBlock.AXIS,
            Direction.Axis.Y
        );
        for (int side : new int[]{-1, 1}) {
            BlockPos jamb = doorway.relative(across, side);
            level.setBlock(jamb, verticalBeam, Block.UPDATE_CLIENTS);
            level.setBlock(jamb.above(), verticalBeam, Block.UPDATE_CLIENTS);
        }
        BlockState lintel = Ghostworks.CARVED_HOLLOW_CHORUS_BEAM.get().defaultBlockState().setValue(
            RotatedPillarBlock.AXIS,
            across.getAxis()
        );
        for (int side = -1; side <= 1; side++) {
            level.setBlock(doorway.relative(across, side).above(2), lintel, Block.UPDATE_CLIENTS);
        }
        // Both door halves share facing, hinge and closed state; the upper half is the same state
        // with HALF switched.
        BlockState lowerDoor = Ghostworks.HOLLOW_CHORUS_DOOR.get().defaultBlockState()
            .setValue(DoorBlock.FACING, opening)
            .setValue(DoorBlock.HINGE, random.nextBoolean() ? DoorHingeSide.LEFT : DoorHingeSide.RIGHT)
            .setValue(DoorBlock.OPEN, false)
            .setValue(DoorBlock.POWERED, false)
            .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER);
        level.setBlock(doorway, lowerDoor, Block.UPDATE_CLIENTS);
        level.setBlock(doorway.above(), lowerDoor.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), Block.UPDATE_CLIENTS);

        // Relative to the opening: carpet in the center, roots on one side, a stool in the back
        // corner facing the door, a lantern hanging under the ceiling, and a chest at the back
        // facing the door.
        level.setBlock(base, Ghostworks.FALLEN_BLOSSOM_CARPET.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(
            base.relative(across.getOpposite()),
            Ghostworks.HOLLOW_CHORUS_ROOTS.get().defaultBlockState(),
            Block.UPDATE_CLIENTS
        );
        level.setBlock(
            base.relative(opening.getOpposite()).relative(across),
            Ghostworks.DUSCAP_MUSHROOM_STOOL.get().defaultBlockState().setValue(
                BlockStateProperties.HORIZONTAL_FACING,
                opening
            ),
            Block.UPDATE_CLIENTS
        );
        level.setBlock(
            base.above(2),
            Ghostworks.HANGING_CHORUS_LANTERN.get().defaultBlockState().setValue(LanternBlock.HANGING, true),
            Block.UPDATE_CLIENTS
        );
        BlockPos chestPos = base.relative(opening.getOpposite());
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, opening), Block.UPDATE_CLIENTS);
        // The loot table and a seed from the generation random are set only when the chest's block
        // entity is present.
        if (level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
            chest.setLootTable(END_MUSHLING_HOME_LOOT);
            chest.setLootTableSeed(random.nextLong());
        }
        spawnEndMushlingFamily(level, base, opening, across, random);
    }

    private static void spawnEndMushlingFamily(
        WorldGenLevel level,
        BlockPos base,
        Direction opening,
        Direction across,
        RandomSource random
    ) {
        // Residents cycle through four spots: the center, both sides, and the cell toward the
        // door; a fifth resident shares the center.
        BlockPos[] spots = {
            base,
            base.relative(across),
            base.relative(across.getOpposite()),
            base.relative(opening)
        };
        // Spawns 3 to 5 residents; only the last one becomes a baby, and only when there are at
        // least four, so a family of three has no baby.
        int residents = 3 + random.nextInt(3);
        for (int index = 0; index < residents; index++) {
            DuscapMushlingEntity mushling = Ghostworks.END_MUSHLING.get().create(
                level.getLevel(),
                EntitySpawnReason.STRUCTURE
            );
            if (mushling == null) {
                continue;
            }
            // The spot is chosen by index, so a null from create leaves its spot empty without
            // shifting the others.
            BlockPos spot = spots[index % spots.length];
            // Each resident stands at the spot center jittered by up to ±0.125 on x and z, just
            // above the floor, with a random yaw.
            mushling.snapTo(
                spot.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.25,
                spot.getY() + 0.08,
                spot.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.25,
                random.nextFloat() * 360.0F,
                0.0F
            );
            if (index == residents - 1 && residents >= 4) {
                mushling.setBaby(true);
            }
            mushling.setPersistenceRequired();
            level.addFreshEntityWithPassengers(mushling);
        }
    }

    /**
     * Each root starts at distance 2 from the origin column and looks up the ground at each step,
     * so it follows the terrain. Only accepted ground blocks are turned into horizontal logs, and
     * any other surface leaves a gap in the root.
     */
    private static void placeRoots(WorldGenLevel level, BlockPos origin, RandomSource random) {
        int rootCount = 5 + random.nextInt(3);
        int offset = random.nextInt(ROOT_DIRECTIONS.length);
        for (int root = 0; root < rootCount; root++) {
            Direction direction = ROOT_DIRECTIONS[(offset + root) % ROOT_DIRECTIONS.length];
            int length = 2 + random.nextInt(3);
            for (int step = 0; step <= length; step++) {
                // From step 2 on, a 28% roll shifts that single sample one block sideways, which
                // makes the line ragged.
                int sideways = step > 1 && random.nextFloat() < 0.28F ? (random.nextBoolean() ? 1 : -1) : 0;
                BlockPos sample = origin.relative(direction, step + 2).relative(direction.getClockWise(), sideways);
                BlockPos localGround = findGround(level, sample.getX(), sample.getZ());
                if (isGardenGround(level.getBlockState(localGround))) {
                    placeLog(level, localGround, direction.getAxis());
                }
            }
        }
    }

    /**
     * Walks along the angle one block per step, rising one block every third step and maybe one
     * extra on the last step; the final cursor is returned as the tip. E.g. for length 6 the rise
     * is 0,0,1,1,1,2, plus possibly 1 on step 6.
     */
    private static BlockPos placeBranch(WorldGenLevel level, BlockPos start, double angle, int length, RandomSource random) {
        BlockPos previous = start;
        for (int step = 1; step <= length; step++) {
            int rise = step / 3 + (step == length && random.nextBoolean() ? 1 : 0);
            BlockPos target = start.offset(
                (int) Math.round(Math.cos(angle) * step),
                rise,
                (int) Math.round(Math.sin(angle) * step)
            );
            previous = connectBranch(level, previous, target);
            if (step <= 2 && random.nextBoolean()) {
                placeLog(level, previous.below(), Direction.Axis.Y);
            }
        }
        return previous;
    }

    /**
     * Joins two cells with a staircase of logs: all X moves first, then Z, then Y, each log
     * oriented along its move. The start cell itself is not placed. E.g. from (0,0,0) to (1,1,1)
     * it places X at (1,0,0), Z at (1,0,1) and Y at (1,1,1).
     */
    private static BlockPos connectBranch(WorldGenLevel level, BlockPos from, BlockPos target) {
        BlockPos cursor = from;
        while (cursor.getX() != target.getX()) {
            int dx = Integer.signum(target.getX() - cursor.getX());
            cursor = cursor.offset(dx, 0, 0);
            placeLog(level, cursor, Direction.Axis.X);
        }
        while (cursor.getZ() != target.getZ()) {
            int dz = Integer.signum(target.getZ() - cursor.getZ());
            cursor = cursor.offset(0, 0, dz);
            placeLog(level, cursor, Direction.Axis.Z);
        }
        while (cursor.getY() != target.getY()) {
            int dy = Integer.signum(target.getY() - cursor.getY());
            cursor = cursor.offset(0, dy, 0);
            placeLog(level, cursor, Direction.Axis.Y);
        }
        return cursor;
    }

    /**
     * Fills an ellipsoid in which the horizontal part is divided by the radius squared and the
     * vertical part by the radius squared plus one. Cells beyond 1.18 are skipped, and cells
     * beyond 0.78 are dropped 30% of the time for a ragged edge; e.g. with radii 3 and 2, dx=3 on
     * the center layer gives 1.0, which falls in that fringe.
     */
    private static void placeLeafLobe(WorldGenLevel level, BlockPos center, int horizontalRadius, int verticalRadius, RandomSource random) {
        for (int dx = -horizontalRadius; dx <= horizontalRadius; dx++) {
            for (int dy = -verticalRadius; dy <= verticalRadius; dy++) {
                for (int dz = -horizontalRadius; dz <= horizontalRadius; dz++) {
                    double distance = (double) (dx * dx + dz * dz) / (horizontalRadius * horizontalRadius)
                        + (double) (dy * dy) / (verticalRadius * verticalRadius + 1);
                    if (distance > 1.18 || (distance > 0.78 && random.nextFloat() < 0.30F)) {
                        continue;
                    }
                    placeLeaf(level, center.offset(dx, dy, dz));
                }
            }
        }
    }

    private static void placeCurtains(WorldGenLevel level, BlockPos tip, double branchAngle, RandomSource random) {
        int curtainCount = 5 + random.nextInt(4);
        for (int curtain = 0; curtain < curtainCount; curtain++) {
            // Anchors fan out within ±1.2 radians of the branch direction, 2-3 blocks from the tip
            // and up to one block up or down.
            double angle = branchAngle + (random.nextDouble() - 0.5) * 2.4;
            int radius = 2 + random.nextInt(2);
            BlockPos anchor = tip.offset(
                (int) Math.round(Math.cos(angle) * radius),
                random.nextInt(3) - 1,
                (int) Math.round(Math.sin(angle) * radius)
            );
            placeLeaf(level, anchor);

            int leafyLength = 2 + random.nextInt(3);
            int placedLeaves = 0;
            // Leaves hang 1 to 2-4 blocks below the anchor, stopping at the first blocked cell or,
            // after the second leaf, on a 22% roll; placedLeaves ends as the depth of the lowest
            // leaf.
            for (int drop = 1; drop <= leafyLength; drop++) {
                BlockPos hanging = anchor.below(drop);
                if (!canReplaceTreePart(level.getBlockState(hanging))) {
                    break;
                }
                placeLeaf(level, hanging);
                placedLeaves = drop;
                if (drop > 1 && random.nextFloat() < 0.22F) {
                    break;
                }
            }

            // A 56% roll extends the strand with 2-5 vines starting directly below the lowest
            // leaf, stopping at a blocked cell or, from the third vine on, on an 18% roll.
            if (placedLeaves > 0 && random.nextFloat() < 0.56F) {
                int vineLength = 2 + random.nextInt(4);
                BlockPos vineStart = anchor.below(placedLeaves + 1);
                for (int segment = 0; segment < vineLength; segment++) {
                    BlockPos vinePos = vineStart.below(segment);
                    if (!canReplaceTreePart(level.getBlockState(vinePos))) {
                        break;
                    }
                    placeVine(level, vinePos);
                    if (segment >= 2 && random.nextFloat() < 0.18F) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Checks layers 0 to height+2 above base: 5x5 for the first four layers, 3x3 for the next
     * three, then the single column. Every cell must be replaceable.
     */
    private static boolean hasTrunkSpace(WorldGenLevel level, BlockPos base, int height) {
        for (int y = 0; y <= height + 2; y++) {
            int radius = y < 4 ? 2 : y < 7 ? 1 : 0;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (!canReplaceTreePart(level.getBlockState(base.offset(dx, y, dz)))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static void placeLog(WorldGenLevel level, BlockPos pos, Direction.Axis axis) {
        BlockState current = level.getBlockState(pos);
        // Logs may also replace the accepted ground blocks, which is what lets roots sink into the
        // surface.
        if (canReplaceTreePart(current) || isGardenGround(current)) {
            level.setBlock(
                pos,
                Ghostworks.HOLLOW_CHORUS_LOG.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis),
                Block.UPDATE_CLIENTS
            );
        }
    }

    private static void placeLeaf(WorldGenLevel level, BlockPos pos) {
        BlockState current = level.getBlockState(pos);
        // Leaves replace the same blocks as the other parts but skip anything in the logs tag.
        if (canReplaceTreePart(current) && !current.is(BlockTags.LOGS)) {
            level.setBlock(
                pos,
                Ghostworks.HOLLOW_CHORUS_LEAVES.get().defaultBlockState().setValue(LeavesBlock.PERSISTENT, true),
                Block.UPDATE_CLIENTS
            );
        }
    }

    private static void placeVine(WorldGenLevel level, BlockPos pos) {
        BlockState current = level.getBlockState(pos);
        if (canReplaceTreePart(current)) {
            level.setBlock(pos, Ghostworks.HOLLOW_CHORUS_VINE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * The tree's own leaves and vines count as replaceable, so later logs, leaves and vines can
     * overwrite foliage laid earlier by the same tree.
     */
    private static boolean canReplaceTreePart(BlockState state) {
        return state.isAir()
            || state.is(BlockTags.REPLACEABLE_BY_TREES)
            || state.is(Ghostworks.HOLLOW_CHORUS_LEAVES.get())
            || state.is(Ghostworks.HOLLOW_CHORUS_VINE.get());
    }

    private static boolean isGardenGround(BlockState state) {
        return state.is(Ghostworks.VOIDSOIL.get())
            || state.is(Ghostworks.RESONANT_END_STONE.get())
            || state.is(Blocks.END_STONE);
    }

    /**
     * When the heightmap position is air, the block just below it is returned instead, so the
     * result is the surface block itself.
     */
    private static BlockPos findGround(WorldGenLevel level, int x, int z) {
        BlockPos top = level.getHeightmapPos(
            Heightmap.Types.WORLD_SURFACE_WG,
            new BlockPos(x, level.getMaxY(), z)
        );
        return level.getBlockState(top).isAir() ? top.below() : top;
    }

    /**
     * Carries the per-layer trunk centers and the doorway side from the trunk builder to branch
     * and home placement.
     */
    private record TrunkResult(List<BlockPos> centers, Direction opening) {
    }
}
