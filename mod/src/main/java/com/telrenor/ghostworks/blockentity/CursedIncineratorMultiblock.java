/*
 * Detects a 3-wide, 4-tall, 3-deep incinerator built from casing and port blocks, addressed by its
 * minimum corner, with two air blocks in the centre column. validate checks a single corner, while
 * find, updateVisuals and findNearestPullStructure scan many candidate corners around a position.
 * updateVisuals recomputes the FORMED and PILLAR states of nearby parts. A static flag makes any
 * call that arrives while one is running return at once. Cursed fairies are steered toward the top
 * of the centre column and captured into a dust extractor placed there.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.block.CursedIncineratorCasingBlock;
import com.telrenor.ghostworks.block.CursedIncineratorDustExtractorBlock;
import com.telrenor.ghostworks.block.CursedIncineratorItemPortBlock;
import com.telrenor.ghostworks.block.CursedIncineratorLavaPortBlock;
import com.telrenor.ghostworks.block.CursedIncineratorOutputBlock;
import com.telrenor.ghostworks.entity.CursedFairyEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class CursedIncineratorMultiblock {
    /**
     * Static and shared by every level. While true, updateVisuals returns immediately, so block
     * updates from its own setBlock calls do not start a nested rescan.
     */
    private static boolean updatingVisuals;

    private CursedIncineratorMultiblock() {
    }

    @Nullable
    public static Structure find(Level level, BlockPos partPos) {
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 4; y++) {
                for (int z = 0; z < 3; z++) {
                    BlockPos origin = partPos.offset(-x, -y, -z);
                    Structure structure = validate(level, origin);
                    if (structure != null) {
                        return structure;
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    private static Structure validate(Level level, BlockPos origin) {
        List<BlockPos> shell = new ArrayList<>();
        CursedIncineratorLavaPortBlockEntity lavaPort = null;
        CursedIncineratorOutputBlockEntity outputPort = null;
        CursedIncineratorDustExtractorBlockEntity dustExtractor = null;
        boolean hasItemPort = false;

        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 3; x++) {
                for (int z = 0; z < 3; z++) {
                    BlockPos pos = origin.offset(x, y, z);
                    boolean centerColumn = x == 1 && z == 1;
                    if (centerColumn) {
                        BlockState state = level.getBlockState(pos);
                        if (y == 1 || y == 2) {
                            if (!state.isAir()) {
                                return null;
                            }
                        } else if (!state.isAir()) {
                            if (!isStructurePart(state)) {
                                return null;
                            }
                            shell.add(pos.immutable());
                            // Roles come from the block entity type, so a part without one of
                            // these entities only adds to the shell.
                            if (level.getBlockEntity(pos) instanceof CursedIncineratorLavaPortBlockEntity lava) {
                                lavaPort = lava;
                            } else if (level.getBlockEntity(pos) instanceof CursedIncineratorItemPortBlockEntity) {
                                hasItemPort = true;
                            } else if (level.getBlockEntity(pos) instanceof CursedIncineratorOutputBlockEntity output) {
                                outputPort = output;
                            } else if (level.getBlockEntity(pos) instanceof CursedIncineratorDustExtractorBlockEntity extractor) {
                                dustExtractor = extractor;
                            }
                        }
                        continue;
                    }

                    BlockState state = level.getBlockState(pos);
                    if (!isStructurePart(state)) {
                        return null;
                    }
                    shell.add(pos.immutable());

                    if (level.getBlockEntity(pos) instanceof CursedIncineratorLavaPortBlockEntity lava) {
                        lavaPort = lava;
                    } else if (level.getBlockEntity(pos) instanceof CursedIncineratorItemPortBlockEntity) {
                        hasItemPort = true;
                    } else if (level.getBlockEntity(pos) instanceof CursedIncineratorOutputBlockEntity output) {
                        outputPort = output;
                    } else if (level.getBlockEntity(pos) instanceof CursedIncineratorDustExtractorBlockEntity extractor) {
                        dustExtractor = extractor;
                    }
                }
            }
        }

        // A dust extractor is optional, so Structure.dustExtractor may be null.
        if (!hasItemPort || lavaPort == null || outputPort == null) {
            return null;
        }

        return new Structure(origin, shell, lavaPort, outputPort, dustExtractor);
    }

    /**
     * Checks only the block type; FORMED and PILLAR values do not matter for validity.
     */
    public static boolean isStructurePart(BlockState state) {
        return state.is(Ghostworks.CURSED_INCINERATOR_CASING.get())
                || state.is(Ghostworks.CURSED_INCINERATOR_ITEM_PORT.get())
                || state.is(Ghostworks.CURSED_INCINERATOR_LAVA_PORT.get())
                || state.is(Ghostworks.CURSED_INCINERATOR_OUTPUT.get())
                || state.is(Ghostworks.CURSED_INCINERATOR_DUST_EXTRACTOR.get());
    }

    public static void updateVisuals(Level level, BlockPos partPos) {
        if (level.isClientSide() || updatingVisuals) {
            return;
        }
        updatingVisuals = true;
        try {
            // pillarPositions gathers the corner columns of every valid structure found, and
            // formedPositions gathers every shell block.
            Set<BlockPos> pillarPositions = new HashSet<>();
            Set<BlockPos> formedPositions = new HashSet<>();
            // Checks 11*12*11 = 1452 candidate origins, every origin whose structure overlaps the
            // reset box. A block shared by overlapping structures stays formed if any of them is valid.
            for (int x = -6; x <= 4; x++) {
                for (int y = -7; y <= 4; y++) {
                    for (int z = -6; z <= 4; z++) {
                        BlockPos origin = partPos.offset(x, y, z);
                        Structure structure = validate(level, origin);
                        if (structure != null) {
                            addCornerPillars(structure.origin(), pillarPositions);
                            formedPositions.addAll(structure.shell());
                        }
                    }
                }
            }

            // Only blocks within 4 of partPos are rewritten, and only when a value differs, to
            // avoid needless updates. A casing at local (0,2,0) of a valid structure becomes
            // PILLAR and FORMED; once no structure covers it, both become false.
            BlockPos.betweenClosed(partPos.offset(-4, -4, -4), partPos.offset(4, 4, 4)).forEach(pos -> {
                BlockState state = level.getBlockState(pos);
                if (state.is(Ghostworks.CURSED_INCINERATOR_CASING.get()) && state.hasProperty(CursedIncineratorCasingBlock.PILLAR)) {
                    boolean shouldBePillar = pillarPositions.contains(pos);
                    boolean shouldBeFormed = formedPositions.contains(pos);
                    if (state.getValue(CursedIncineratorCasingBlock.PILLAR) != shouldBePillar
                            || state.getValue(CursedIncineratorCasingBlock.FORMED) != shouldBeFormed) {
                        level.setBlock(pos, state
                                .setValue(CursedIncineratorCasingBlock.PILLAR, shouldBePillar)
                                .setValue(CursedIncineratorCasingBlock.FORMED, shouldBeFormed), Block.UPDATE_ALL);
                    }
                }
            });

            // Port blocks carry only FORMED; each block matches at most one branch.
            BlockPos.betweenClosed(partPos.offset(-4, -4, -4), partPos.offset(4, 4, 4)).forEach(pos -> {
                BlockState state = level.getBlockState(pos);
                boolean shouldBeFormed = formedPositions.contains(pos);

                if (state.is(Ghostworks.CURSED_INCINERATOR_ITEM_PORT.get())
                        && state.hasProperty(CursedIncineratorItemPortBlock.FORMED)
                        && state.getValue(CursedIncineratorItemPortBlock.FORMED) != shouldBeFormed) {
                    level.setBlock(pos, state.setValue(CursedIncineratorItemPortBlock.FORMED, shouldBeFormed), Block.UPDATE_ALL);
                } else if (state.is(Ghostworks.CURSED_INCINERATOR_LAVA_PORT.get())
                        && state.hasProperty(CursedIncineratorLavaPortBlock.FORMED)
                        && state.getValue(CursedIncineratorLavaPortBlock.FORMED) != shouldBeFormed) {
                    level.setBlock(pos, state.setValue(CursedIncineratorLavaPortBlock.FORMED, shouldBeFormed), Block.UPDATE_ALL);
                } else if (state.is(Ghostworks.CURSED_INCINERATOR_OUTPUT.get())
                        && state.hasProperty(CursedIncineratorOutputBlock.FORMED)
                        && state.getValue(CursedIncineratorOutputBlock.FORMED) != shouldBeFormed) {
                    level.setBlock(pos, state.setValue(CursedIncineratorOutputBlock.FORMED, shouldBeFormed), Block.UPDATE_ALL);
                } else if (state.is(Ghostworks.CURSED_INCINERATOR_DUST_EXTRACTOR.get())
                        && state.hasProperty(CursedIncineratorDustExtractorBlock.FORMED)
                        && state.getValue(CursedIncineratorDustExtractorBlock.FORMED) != shouldBeFormed) {
                    level.setBlock(pos, state.setValue(CursedIncineratorDustExtractorBlock.FORMED, shouldBeFormed), Block.UPDATE_ALL);
                }
            });
        } finally {
            updatingVisuals = false;
        }
    }

    /**
     * Captures only when the fairy's block is exactly local (1,3,1), the top of the centre column.
     * That spot must hold air or an existing dust extractor; any other part there refuses capture.
     */
    public static boolean tryCaptureFairy(ServerLevel level, CursedFairyEntity fairy) {
        Structure structure = find(level, fairy.blockPosition());
        if (structure == null || !isAtTopHollow(structure.origin(), fairy.blockPosition())) {
            return false;
        }

        BlockPos extractorPos = structure.origin().offset(1, 3, 1);
        BlockState state = level.getBlockState(extractorPos);
        if (!state.isAir() && !state.is(Ghostworks.CURSED_INCINERATOR_DUST_EXTRACTOR.get())) {
            return false;
        }

        boolean placedExtractor = false;
        if (state.isAir()) {
            level.setBlock(extractorPos, Ghostworks.CURSED_INCINERATOR_DUST_EXTRACTOR.get().defaultBlockState()
                    .setValue(CursedIncineratorDustExtractorBlock.FORMED, true), Block.UPDATE_ALL);
            placedExtractor = true;

            // If placing the extractor leaves the structure invalid, the previous state is put
            // back and visuals are recomputed around the corner.
            if (validate(level, structure.origin()) == null) {
                level.setBlock(extractorPos, state, Block.UPDATE_ALL);
                updateVisuals(level, structure.origin());
                return false;
            }
        }

        // Capture needs a dust extractor block entity at the spot; the fairy is announced and then
        // discarded only on this path.
        if (level.getBlockEntity(extractorPos) instanceof CursedIncineratorDustExtractorBlockEntity extractor) {
            extractor.captureFairy();
            updateVisuals(level, extractorPos);
            level.playSound(null, extractorPos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.0f, 1.7f);
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, extractorPos.getX() + 0.5, extractorPos.getY() + 0.55, extractorPos.getZ() + 0.5,
                    36, 0.35, 0.25, 0.35, 0.04);
            level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 1.0f, 0.45f, 0.92f),
                    extractorPos.getX() + 0.5, extractorPos.getY() + 0.65, extractorPos.getZ() + 0.5,
                    48, 0.35, 0.25, 0.35, 0.0);
            fairy.announceProjectionCaptured();
            fairy.discard();
            return true;
        }

        // A freshly placed extractor without the expected block entity is rolled back so no stray
        // block is left.
        if (placedExtractor) {
            level.setBlock(extractorPos, state, Block.UPDATE_ALL);
            updateVisuals(level, structure.origin());
        }
        return false;
    }

    /**
     * Returns true on a direct capture and also on any tick the fairy is being pulled, even if it
     * is not captured yet. It returns false only when no structure is in range.
     */
    public static boolean tryPullFairyIntoNearbyIncinerator(ServerLevel level, CursedFairyEntity fairy) {
        if (tryCaptureFairy(level, fairy)) {
            return true;
        }

        Structure structure = findNearestPullStructure(level, fairy);
        if (structure == null) {
            return false;
        }

        Vec3 capturePoint = topHollowCapturePoint(structure.origin());
        Vec3 fairyCenter = fairy.position().add(0.0, fairy.getBbHeight() * 0.5, 0.0);
        Vec3 pull = capturePoint.subtract(fairyCenter);
        double distance = pull.length();
        // Within 0.65 blocks, the fairy is snapped with its feet at corner y + 3.05, so its block
        // position is local y 3 at the centre. Capture is then tried at once.
        if (distance < 0.65) {
            fairy.snapTo(capturePoint.x, structure.origin().getY() + 3.05, capturePoint.z, fairy.getYRot(), fairy.getXRot());
            return tryCaptureFairy(level, fairy);
        }

        // Speed is 0.12 + (2.6 − min(d, 2.6)) × 0.08. At d = 1.0 this gives 0.248; at 2.6 or more
        // it is 0.12.
        Vec3 pullMotion = pull.normalize().scale(Math.min(0.36, 0.12 + ((2.6 - Math.min(distance, 2.6)) * 0.08)));
        // Keeps 38% of the fairy's current motion and adds the pull, so the fairy curves toward
        // the point instead of stopping dead.
        fairy.setDeltaMovement(fairy.getDeltaMovement().scale(0.38).add(pullMotion));
        // Trail particles are sent every fourth tick.
        if (fairy.tickCount % 4 == 0) {
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, fairy.getX(), fairy.getY(0.55), fairy.getZ(),
                    5, 0.22, 0.18, 0.22, 0.035);
            level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 1.0f, 0.42f, 0.92f),
                    fairy.getX(), fairy.getY(0.55), fairy.getZ(), 4, 0.22, 0.18, 0.22, 0.0);
        }
        return true;
    }

    @Nullable
    private static Structure findNearestPullStructure(ServerLevel level, CursedFairyEntity fairy) {
        BlockPos fairyPos = fairy.blockPosition();
        Structure nearest = null;
        double nearestDistance = Double.MAX_VALUE;

        for (int x = -5; x <= 5; x++) {
            for (int y = -5; y <= 5; y++) {
                for (int z = -5; z <= 5; z++) {
                    BlockPos origin = fairyPos.offset(x, y, z);
                    Structure structure = validate(level, origin);
                    if (structure == null || !isWithinPullRange(structure.origin(), fairy)) {
                        continue;
                    }
                    Vec3 capturePoint = topHollowCapturePoint(structure.origin());
                    double distance = capturePoint.distanceToSqr(fairy.position().add(0.0, fairy.getBbHeight() * 0.5, 0.0));
                    if (distance < nearestDistance) {
                        nearest = structure;
                        nearestDistance = distance;
                    }
                }
            }
        }
        return nearest;
    }

    private static boolean isWithinPullRange(BlockPos origin, CursedFairyEntity fairy) {
        // The structure's 3×4×3 box grown by 2 on each side, giving a 7×8×7 region.
        AABB pullRange = new AABB(
                origin.getX(), origin.getY(), origin.getZ(),
                origin.getX() + 3.0, origin.getY() + 4.0, origin.getZ() + 3.0
        ).inflate(2.0);
        return pullRange.intersects(fairy.getBoundingBox());
    }

    private static Vec3 topHollowCapturePoint(BlockPos origin) {
        // Inside the top centre block, 0.55 above its base.
        return new Vec3(origin.getX() + 1.5, origin.getY() + 3.55, origin.getZ() + 1.5);
    }

    private static boolean isAtTopHollow(BlockPos origin, BlockPos pos) {
        int localX = pos.getX() - origin.getX();
        int localY = pos.getY() - origin.getY();
        int localZ = pos.getZ() - origin.getZ();
        return localX == 1 && localZ == 1 && localY == 3;
    }

    private static void addCornerPillars(BlockPos origin, Set<BlockPos> pillarPositions) {
        // The four vertical edges of the box: 4 columns × 4 heights = 16 positions.
        for (int y = 0; y < 4; y++) {
            pillarPositions.add(origin.offset(0, y, 0));
            pillarPositions.add(origin.offset(0, y, 2));
            pillarPositions.add(origin.offset(2, y, 0));
            pillarPositions.add(origin.offset(2, y, 2));
        }
    }

    /**
     * Runs with probability 1 in chance, so chance must be positive for nextInt.
     */
    public static void animateInteriorFire(Level level, BlockPos partPos, RandomSource random, int chance) {
        if (random.nextInt(chance) != 0) {
            return;
        }

        Structure structure = find(level, partPos);
        if (structure == null) {
            return;
        }

        // Align interior particles to the hollow centre shaft, measured from the structure origin.
        double x = structure.origin().getX() + 1.5 + (random.nextDouble() - 0.5) * 0.45;
        // Heights run from corner y + 1.05 to y + 2.9, which keeps the particles inside the two
        // air blocks.
        double y = structure.origin().getY() + 1.05 + random.nextDouble() * 1.85;
        double z = structure.origin().getZ() + 1.5 + (random.nextDouble() - 0.5) * 0.45;
        level.addParticle(ParticleTypes.SOUL_FIRE_FLAME, x, y, z, 0.0, 0.025, 0.0);
        if (random.nextInt(3) == 0) {
            level.addParticle(ParticleTypes.SMOKE, x, y + 0.08, z, 0.0, 0.018, 0.0);
        }
        if (random.nextInt(6) == 0) {
            level.addParticle(ParticleTypes.FLAME, x, y - 0.05, z, 0.0, 0.02, 0.0);
        }
    }

    /**
     * shell lists part positions in validate's y, x, z scan order; dustExtractor is null when the
     * structure has none.
     */
    public record Structure(
            BlockPos origin,
            List<BlockPos> shell,
            CursedIncineratorLavaPortBlockEntity lavaPort,
            CursedIncineratorOutputBlockEntity outputPort,
            @Nullable CursedIncineratorDustExtractorBlockEntity dustExtractor
    ) {
    }
}
