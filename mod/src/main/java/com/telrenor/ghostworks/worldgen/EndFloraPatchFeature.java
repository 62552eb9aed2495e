/*
 * Turns a patch of End-type ground into a garden of voidsoil with scattered plants, decorations
 * and rare features. place() finds the top block at the origin, walks a roughly circular area and
 * recolours each ground tile by chance, weighted toward the centre. Each voidsoil tile then gets a
 * weighted plant or a rare ground decoration on the block above. Independent rolls may also add a
 * voidglass cluster, a short hollow stem or an Echo Lily hanging under the ground. The placement
 * counts as a success only when enough tiles were converted.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Ghostworks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;

/** Places a small readable patch of End-affect terrain and signature plants. */
public final class EndFloraPatchFeature extends SimpleFeature {
    @Override
    public boolean place(final Context context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        // The centre must already be end stone, voidsoil or resonant end stone, or nothing is
        // placed.
        BlockPos centre = findGround(level, origin.getX(), origin.getZ());
        if (!isGardenGround(level.getBlockState(centre))) return false;

        // The radius is 3 to 5 blocks.
        int radius = 3 + random.nextInt(3);
        int converted = 0;
        // Repeated entries weight the draw, so void tuft, miniature hollow chorus and end reeds
        // each have a 2-in-7 chance and rift clover has 1 in 7.
        var primary = List.of(Ghostworks.VOID_TUFT.get().defaultBlockState(),
                Ghostworks.VOID_TUFT.get().defaultBlockState(),
                Ghostworks.RIFT_CLOVER.get().defaultBlockState(),
                Ghostworks.MINIATURE_HOLLOW_CHORUS.get().defaultBlockState(),
                Ghostworks.MINIATURE_HOLLOW_CHORUS.get().defaultBlockState(),
                Ghostworks.END_REEDS.get().defaultBlockState(),
                Ghostworks.END_REEDS.get().defaultBlockState());
        var blooms = List.of(Ghostworks.FLOWERING_CHORUS_SHRUB.get().defaultBlockState(),
                Ghostworks.FLOWERING_CHORUS_SHRUB.get().defaultBlockState(),
                Ghostworks.CHORUS_LILY.get().defaultBlockState(),
                Ghostworks.LUMEN_ANEMONE.get().defaultBlockState(),
                Ghostworks.CHORUS_BELL.get().defaultBlockState());

        for (int dx = -radius; dx <= radius; ++dx) {
            for (int dz = -radius; dz <= radius; ++dz) {
                // Adding 0 to 3 to the squared radius makes the rim ragged; for example, with
                // radius 3, (2, 2) at 8 is always kept, while (3, 1) at 10 is kept only when the
                // roll is at least 1.
                if (dx * dx + dz * dz > radius * radius + random.nextInt(4)) continue;
                BlockPos ground = findGround(level, origin.getX() + dx, origin.getZ() + dz);
                BlockPos plant = ground.above();
                // Each column is resolved separately, so the patch follows uneven terrain, and
                // tiles with something already on top are skipped.
                if (!isGardenGround(level.getBlockState(ground)) || !level.getBlockState(plant).isAir())
                    continue;

                float edge = (float) Math.sqrt(dx * dx + dz * dz) / radius;
                // The chance to convert falls linearly from 72% at the centre to 54% at the rim,
                // where edge is 1; for example, edge 0.5 gives 63%.
                if (random.nextFloat() < 0.72F - edge * 0.18F) {
                    // Flag 2 only sends the change to clients and triggers no neighbour updates.
                    level.setBlock(ground, Ghostworks.VOIDSOIL.get().defaultBlockState(), 2);
                    // This counts every conversion roll, including tiles that were already
                    // voidsoil.
                    ++converted;
                } else if (random.nextInt(9) == 0) {
                    level.setBlock(ground, Ghostworks.RESONANT_END_STONE.get()
                            .defaultBlockState(), 2);
                }

                BlockState finalGround = level.getBlockState(ground);
                // Tiles that were voidsoil before also qualify. On a 1-in-48 roll a decoration is
                // tried first, and if it fails the tile falls back to a plant.
                if (finalGround.is(Ghostworks.VOIDSOIL.get())
                        && (random.nextInt(48) != 0 || !placeGroundDecoration(level, plant, random))) {
                    BlockState selected = selectGardenPlant(random, primary, blooms);
                    if (!selected.isAir() && selected.canSurvive(level, plant)) {
                        level.setBlock(plant, selected, 2);
                    }
                }
                // These three rolls run for every accepted tile whatever the ground became;
                // voidglass and the stem each check that the plant spot is still air.
                if (random.nextInt(28) == 0) {
                    placeVoidglass(level, plant, random);
                }
                if (random.nextInt(36) == 0) {
                    placeHollowStem(level, plant, random);
                }
                if (random.nextInt(18) == 0) {
                    placeEchoLilyBelow(level, ground, random);
                }
            }
        }
        // Placement succeeds only if at least five conversion rolls hit, even though blocks may
        // have been changed on a failed run.
        return converted >= 5;
    }

    /** Picks a weighted ground cover or plant for a voidsoil tile, or air for none. */
    private static BlockState selectGardenPlant(
            final RandomSource random,
            final List<BlockState> primary,
            final List<BlockState> blooms
    ) {
        int roll = random.nextInt(100);
        // The bands are 23% stillmoss, 15% roots, 9% carpet, 16% a primary plant, 6% a bloom and
        // 31% nothing.
        if (roll < 23) return Ghostworks.STILLMOSS.get().defaultBlockState();
        if (roll < 38) return Ghostworks.HOLLOW_CHORUS_ROOTS.get().defaultBlockState();
        if (roll < 47) return Ghostworks.FALLEN_BLOSSOM_CARPET.get().defaultBlockState();
        if (roll < 63) return primary.get(random.nextInt(primary.size()));
        if (roll < 69) return blooms.get(random.nextInt(blooms.size()));
        return Blocks.AIR.defaultBlockState();
    }

    /** Places a randomly oriented ground decoration; returns whether one was placed. */
    private static boolean placeGroundDecoration(
            final WorldGenLevel level,
            final BlockPos pos,
            final RandomSource random
    ) {
        if (!level.getBlockState(pos).isAir()) return false;
        int roll = random.nextInt(100);
        BlockState block;
        // The split is 34% stepping stone, 24% rune stone, 26% driftwood and 16% fallen log.
        if (roll < 34) {
            block = Ghostworks.MOSSY_STEPPING_STONE.get().defaultBlockState();
        } else if (roll < 58) {
            block = Ghostworks.RUNE_GARDEN_STONE.get().defaultBlockState();
        } else if (roll < 84) {
            block = Ghostworks.HOLLOW_CHORUS_DRIFTWOOD.get().defaultBlockState();
        } else {
            block = Ghostworks.FALLEN_HOLLOW_CHORUS_LOG.get().defaultBlockState()
                    .setValue(BlockStateProperties.AXIS, random.nextBoolean()
                            ? Direction.Axis.X : Direction.Axis.Z);
        }
        // A random facing is applied only to states that have the property, so the log, which uses
        // an axis instead, is left unchanged.
        if (block.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            block = block.setValue(BlockStateProperties.HORIZONTAL_FACING,
                    Direction.from2DDataValue(random.nextInt(4)));
        }
        if (!block.canSurvive(level, pos)) return false;
        level.setBlock(pos, block, 2);
        return true;
    }

    private static BlockPos findGround(final WorldGenLevel level, final int x, final int z) {
        // The heightmap position lies above the top counted block, so an air result steps down
        // one; a non-air result is used as it is.
        var pos = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE_WG,
                new BlockPos(x, level.getMaxY(), z));
        return level.getBlockState(pos).isAir() ? pos.below() : pos;
    }

    public static boolean isGardenGround(final BlockState state) {
        return state.is(Blocks.END_STONE) || state.is(Ghostworks.VOIDSOIL.get())
                || state.is(Ghostworks.RESONANT_END_STONE.get());
    }

    private static void placeVoidglass(final WorldGenLevel level, final BlockPos pos,
                                       final RandomSource random) {
        if (!level.getBlockState(pos).isAir()) return;
        var state = Ghostworks.VOIDGLASS_CLUSTER.get().defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.UP);
        if (state.canSurvive(level, pos)) level.setBlock(pos, state, 2);
    }

    private static void placeHollowStem(final WorldGenLevel level, final BlockPos pos,
                                        final RandomSource random) {
        if (!level.getBlockState(pos).isAir()) return;
        // The stem grows 2 to 4 logs upward and stops early at the first block that is not air.
        int height = 2 + random.nextInt(3);
        for (int y = 0; y < height && level.getBlockState(pos.above(y)).isAir(); ++y)
            level.setBlock(pos.above(y), Ghostworks.HOLLOW_CHORUS_LOG.get().defaultBlockState(), 2);
    }

    /** Tries to hang an Echo Lily from the first ceiling found below the surface. */
    private static void placeEchoLilyBelow(final WorldGenLevel level, final BlockPos surface,
                                           final RandomSource random) {
        int limit = 8 + random.nextInt(7);
        // The search starts two blocks under the surface and goes down to a depth of 8 to 14. It
        // stops at the first air block with a solid block above it, whether or not the lily can
        // survive there.
        for (int depth = 2; depth <= limit; ++depth) {
            BlockPos pos = surface.below(depth);
            if (!level.getBlockState(pos).isAir()) continue;
            if (level.getBlockState(pos.above()).isAir()) continue;
            var lily = Ghostworks.ECHO_LILY.get().defaultBlockState();
            if (lily.canSurvive(level, pos)) level.setBlock(pos, lily, 2);
            return;
        }
    }
}
