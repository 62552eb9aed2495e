/*
 * Checks the Bone Carver tomb structure against world generation. references builds a tomb piece
 * for a distant owner chunk and confirms that its chunk span stays within eight chunks of the
 * owner. It then puts a temporary StructureStart in the owner chunk, lets the chunk generator find
 * it from the tomb's southernmost chunk, places the piece there and restores the owner chunk's
 * original start afterward. repair force-loads the chunks around the boss position, runs
 * BoneCarverCommands.repair twice and checks the walkable route and the single boss spawn. The
 * chunks it forced are released on success and on failure.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.BoneCarversTomb;
import com.telrenor.ghostworks.entity.BoneCarverEntity;
import com.telrenor.ghostworks.worldgen.BoneCarverCommands;
import com.telrenor.ghostworks.worldgen.BoneCarverLayout;
import com.telrenor.ghostworks.worldgen.BoneCarverPiece;
import com.telrenor.ghostworks.worldgen.BoneCarverStructure;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.phys.AABB;

final class BoneCarverBoundaryChecks {
    private BoneCarverBoundaryChecks() {}

    static void references(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ChunkPos owner = ChunkPos.containing(helper.absolutePos(new BlockPos(2300, 0, 2300)));
        BlockPos origin = BoneCarverStructure.layoutOrigin(owner);
        BoneCarverPiece piece = new BoneCarverPiece(origin.getX(), origin.getZ(), 110);
        BoundingBox box = piece.getBoundingBox();
        // Shifting block coordinates right by 4 gives chunk coordinates, so this covers every
        // chunk the bounding box touches.
        for (int x = box.minX() >> 4; x <= box.maxX() >> 4; x++) for (int z = box.minZ() >> 4; z <= box.maxZ() >> 4; z++)
            check(helper, Math.abs(x - owner.x()) <= 8 && Math.abs(z - owner.z()) <= 8,
                    "Tomb extends beyond vanilla's eight-chunk reference radius");

        Structure structure = level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                .getValue(BoneCarversTomb.KEY);
        StructureStart start = new StructureStart(structure, owner, 0, new PiecesContainer(List.of(piece)));
        LevelChunk ownerChunk = level.getChunk(owner.x(), owner.z());
        // The original start is saved so the finally block can restore it, or INVALID_START if
        // there was none.
        StructureStart previous = ownerChunk.getStartForStructure(structure);
        ownerChunk.setStartForStructure(structure, start);
        try {
            // The target is the chunk in the owner's column of chunks that holds the box's
            // southernmost blocks, the point farthest from the start.
            ChunkPos target = new ChunkPos(owner.x(), box.maxZ() >> 4);
            LevelChunk chunk = level.getChunk(target.x(), target.z());
            ChunkGenerator generator = level.getChunkSource().getGenerator();
            generator.createReferences(level, level.structureManager(), chunk);
            // References are stored as packed longs, so the owner is checked through owner.pack().
            check(helper, chunk.getReferencesForStructure(structure).contains(owner.pack()),
                    "Vanilla failed to discover the far cove from its start chunk");

            // The probe starts as stone and must become the layout's block. World y 44 is compared
            // with layout y 14, so layout y 0 is taken to sit at world y 30, the clip's lower
            // bound.
            BlockPos probe = new BlockPos(origin.getX(), 44, origin.getZ() + 187);
            level.setBlock(probe, Blocks.STONE.defaultBlockState(), 2);
            // The clip spans the target chunk across x and z and y 30 to 123.
            BoundingBox clip = new BoundingBox(target.getMinBlockX(), 30, target.getMinBlockZ(),
                    target.getMaxBlockX(), 123, target.getMaxBlockZ());
            for (StructureStart discovered : level.structureManager().startsForStructure(
                    SectionPos.bottomOf(chunk), structure))
                discovered.placeInChunk(level, level.structureManager(), generator, level.getRandom(), clip, target);
            check(helper, level.getBlockState(probe).equals(BoneCarverLayout.INSTANCE.blockAt(0, 14, 187)),
                    "The referenced cove chunk was not generated");
            check(helper, BoneCarverCommands.repair(level, start) == 0,
                    "New centered tomb must not need repair");
        } finally {
            ownerChunk.setStartForStructure(structure, previous == null ? StructureStart.INVALID_START : previous);
        }
        helper.succeed();
    }

    static void repair(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The piece is centered on the owner chunk's middle block. The boss position is 164 blocks
        // south of that center, the bridge point 135 blocks south and the sentinel 120 blocks
        // south.
        ChunkPos owner = ChunkPos.containing(helper.absolutePos(new BlockPos(3100, 0, 3100)));
        int x = owner.getMiddleBlockX();
        int z = owner.getMiddleBlockZ();
        BoneCarverPiece piece = new BoneCarverPiece(x, z, 110);
        Structure structure = level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                .getValue(BoneCarversTomb.KEY);
        StructureStart start = new StructureStart(structure, owner, 0, new PiecesContainer(List.of(piece)));
        BlockPos bossPos = new BlockPos(x, 44, z + 164);
        BlockPos bridge = new BlockPos(x, 42, z + 135);
        BlockPos sentinel = new BlockPos(x, 42, z + 120);

        ArrayList<ChunkPos> forced = new ArrayList<>();
        // Forces chunks 16 blocks each side of x and from z+148 to z+180 around the boss position.
        // Only chunks whose forced state actually changed are recorded, so cleanup does not
        // release chunks that were already forced.
        for (int cx = (x - 16) >> 4; cx <= (x + 16) >> 4; cx++) for (int cz = (z + 148) >> 4; cz <= (z + 180) >> 4; cz++) {
            if (level.setChunkForced(cx, cz, true)) forced.add(new ChunkPos(cx, cz));
            level.getChunk(cx, cz);
        }
        try {
            // The diamond sentinel must survive repair, which shows the existing bridge was left
            // alone.
            level.setBlock(sentinel, Blocks.DIAMOND_BLOCK.defaultBlockState(), 2);
            level.setBlock(bridge.south(), Blocks.STONE.defaultBlockState(), 2);
            level.setBlock(bossPos, Blocks.STONE.defaultBlockState(), 2);
            int count = BoneCarverCommands.repair(level, start);
            check(helper, count > 0 && piece.boundaryRepaired(), "Legacy tomb repair did not restore missing chunks");
            check(helper, level.getBlockState(sentinel).is(Blocks.DIAMOND_BLOCK),
                    "Repair changed the existing bridge");
            check(helper, hasRoute(level, bridge.south(), bossPos),
                    "Repaired bridge has no walkable route into the cove");
            // A second repair of the same start must change nothing.
            check(helper, BoneCarverCommands.repair(level, start) == 0,
                    "Repair must not run twice");
        } catch (RuntimeException | Error failure) {
            forced.forEach(chunk -> level.setChunkForced(chunk.x(), chunk.z(), false));
            throw failure;
        }
        // The boss is counted two ticks later and within 12 blocks of its position; exactly one
        // must be present.
        helper.runAfterDelay(2, () -> {
            try {
                List<BoneCarverEntity> bosses = level.getEntitiesOfClass(BoneCarverEntity.class,
                        new AABB(bossPos).inflate(12.0));
                check(helper, bosses.size() == 1, "Repair must spawn exactly one boss; got " + bosses.size());
                bosses.forEach(Entity::discard);
                helper.succeed();
            } finally {
                forced.forEach(chunk -> level.setChunkForced(chunk.x(), chunk.z(), false));
            }
        });
    }

    private static void check(GameTestHelper helper, boolean condition, String message) {
        if (!condition) throw helper.assertionException(message);
    }

    /**
     * Breadth-first search over standing positions. Each step moves one block along x or z and may
     * also go up or down one block. Positions are limited to 5 blocks of x from start, z between
     * start and goal, and y 42 to 45. A position counts only if its floor is solid, dry and not
     * powder snow and the two blocks above the floor are air, so the goal itself must pass this
     * test to be reached.
     */
    private static boolean hasRoute(ServerLevel level, BlockPos start, BlockPos goal) {
        ArrayDeque<BlockPos> pending = new ArrayDeque<>();
        HashSet<BlockPos> seen = new HashSet<>();
        pending.add(start);
        seen.add(start);
        while (!pending.isEmpty()) {
            BlockPos at = pending.removeFirst();
            if (at.equals(goal)) return true;
            for (int[] direction : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}})
                for (int dy = -1; dy <= 1; dy++) {
                    BlockPos next = at.offset(direction[0], dy, direction[1]);
                    if (Math.abs(next.getX() - start.getX()) > 5 || next.getZ() < start.getZ()
                            || next.getZ() > goal.getZ() || next.getY() < 42 || next.getY() > 45
                            || seen.contains(next)) continue;
                    BlockState floor = level.getBlockState(next.below());
                    if (!floor.isAir() && floor.getFluidState().isEmpty() && !floor.is(Blocks.POWDER_SNOW)
                            && level.getBlockState(next).isAir() && level.getBlockState(next.above()).isAir()) {
                        seen.add(next);
                        pending.addLast(next);
                    }
                }
        }
        return false;
    }
}
