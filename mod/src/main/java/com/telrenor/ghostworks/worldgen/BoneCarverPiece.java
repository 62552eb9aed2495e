/*
 * Paints one buried tomb, plus the hut on the surface above it, into whatever area the caller
 * clips to, and spawns the boss the first time its cell falls inside a clip. Tomb blocks come from
 * BoneCarverLayout and hut blocks from hutOrShaft. Every position is derived from the bounding
 * box, whose layout origin and surfaceY are fixed at construction and restored from saved data.
 * The surfaceY, bossPlaced and boundaryRepaired fields are written to and read from the piece's
 * tag, so the one-time boss spawn and the repair flag survive reloads.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.BoneCarversTomb;
import com.telrenor.ghostworks.entity.BoneCarverEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BubbleColumnBlock;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/** Single piece that paints the tomb layout and the hut above it, and places the boss once. */
public final class BoneCarverPiece extends StructurePiece {
    /**
     * Hut floor height; the box top and every hut layer are measured from it.
     */
    private final int surfaceY;
    /**
     * Set only after addFreshEntity succeeds, so a failed spawn can be tried again in a later
     * postProcess whose clip holds the boss cell.
     */
    private boolean bossPlaced;
    private boolean boundaryRepaired;

    /**
     * The box runs 50 blocks either side of x, from 76 blocks before z to 194 after it, and from y
     * 30 up to the hut roof at surfaceY plus 13.
     */
    public BoneCarverPiece(int x, int z, int surfaceY) {
        super(BoneCarversTomb.PIECE.get(), 0, new BoundingBox(
            x - 50, 30, z - 76, x + 50, surfaceY + 13, z + 194));
        this.surfaceY = surfaceY;
        setOrientation(null);
    }

    public BoneCarverPiece(StructurePieceSerializationContext context, CompoundTag tag) {
        super(BoneCarversTomb.PIECE.get(), tag);
        // Falls back to maxY minus 13, the inverse of the constructor's box top, when the tag
        // lacks the key.
        this.surfaceY = tag.getIntOr("HutSurfaceY", boundingBox.maxY() - 13);
        this.bossPlaced = tag.getBoolean("BoneCarverPlaced").orElse(false);
        this.boundaryRepaired = tag.getBoolean("ReferenceBoundaryRepaired").orElse(false);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("HutSurfaceY", surfaceY);
        tag.putBoolean("BoneCarverPlaced", bossPlaced);
        tag.putBoolean("ReferenceBoundaryRepaired", boundaryRepaired);
    }

    public boolean boundaryRepaired() {
        return boundaryRepaired;
    }

    public void markBoundaryRepaired() {
        boundaryRepaired = true;
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
                            RandomSource random, BoundingBox clip, ChunkPos chunkPos, BlockPos reference) {
        // Recovers the layout origin from the box; lx and lz below are offsets from it, so x equal
        // to ox minus 8 gives lx -8.
        int ox = boundingBox.minX() + 50;
        int oz = boundingBox.minZ() + 76;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Intersects clip with the box on X and Z only; y is tested per block against clip.
        int fromX = Math.max(clip.minX(), boundingBox.minX());
        int toX = Math.min(clip.maxX(), boundingBox.maxX());
        int fromZ = Math.max(clip.minZ(), boundingBox.minZ());
        int toZ = Math.min(clip.maxZ(), boundingBox.maxZ());
        for (int x = fromX; x <= toX; x++) {
            for (int z = fromZ; z <= toZ; z++) {
                int lx = x - ox;
                int lz = z - oz;
                // The layout band covers y 30 to 77, passed to blockAt as 0 to 47.
                for (int y = 30; y < 78; y++) {
                    pos.set(x, y, z);
                    if (clip.isInside(pos)) {
                        BlockState state = BoneCarverLayout.INSTANCE.blockAt(
                            lx, y - 30, lz);
                        // Soul sand under an upward bubble column at the foot
                        // of the shaft leading up to the hut.
                        if (lx == -8 && lz == -47) {
                            if (y == 33) {
                                state = Blocks.SOUL_SAND.defaultBlockState();
                            } else if (y >= 34
                                && y <= 37) {
                                state = Blocks.BUBBLE_COLUMN.defaultBlockState()
                                    .setValue(BubbleColumnBlock.DRAG_DOWN, false);
                            }
                        }
                        // A null state leaves the existing block untouched; flag 2 sends the
                        // change to clients.
                        if (state != null) {
                            level.setBlock(pos, state, 2);
                            if (state.is(Blocks.SPAWNER)
                                && level.getBlockEntity(pos) instanceof SpawnerBlockEntity cage) {
                                // Passes the local z, which chooses the guard type.
                                BoneCarverSpawners.configure(level, cage, lz);
                            }
                            if (state.is(Blocks.LECTERN)
                                && level.getBlockEntity(pos) instanceof LecternBlockEntity desk) {
                                desk.setBook(BoneCarverHistory.record());
                            }
                        }
                    }
                }
                // Hut and its shaft, within ten blocks of the hut centre.
                if (Math.abs(lx) <= 10 && Math.abs(lz + 47) <= 10) {
                    // Starts at y 38, just above the forced bubble column at 34 to 37. Because it
                    // runs after the layout loop for the same column, non-null hut blocks replace
                    // layout blocks already placed from y 38 to 77.
                    for (int y = 38; y <= surfaceY + 13; y++) {
                        pos.set(x, y, z);
                        if (clip.isInside(pos)) {
                            BlockState state = hutOrShaft(lx, y, lz + 47);
                            if (state != null) {
                                level.setBlock(pos, state, 2);
                            }
                        }
                    }
                }
            }
        }

        // Boss cell in world coordinates; only a call whose clip contains it can spawn the boss.
        BlockPos bossPos = new BlockPos(ox + BoneCarverLayout.BOSS_POS.getX(),
            30 + BoneCarverLayout.BOSS_POS.getY(),
            oz + BoneCarverLayout.BOSS_POS.getZ());
        if (!bossPlaced && clip.isInside(bossPos)) {
            BoneCarverEntity boss = BoneCarversTomb.BOSS.get().create(level.getLevel(), EntitySpawnReason.STRUCTURE);
            if (boss != null) {
                // Centres the boss on the block, facing yaw 180.
                boss.snapTo(bossPos.getX() + 0.5D, bossPos.getY(), bossPos.getZ() + 0.5D, 180.0F, 0.0F);
                boss.setPersistenceRequired();
                // If adding fails, the created entity is discarded and bossPlaced stays false.
                bossPlaced = level.addFreshEntity(boss);
                if (!bossPlaced) {
                    boss.discard();
                }
            }
        }
    }

    /**
     * Returns the hut or shaft block at hut-relative x and z and absolute y, or null to leave the
     * world block. Rules are tested in order and the first match wins, so earlier shapes cut
     * through later ones.
     */
    private BlockState hutOrShaft(int x, int y, int z) {
        int dx = Math.abs(x);
        int dz = Math.abs(z);
        // Shaft: a 3 by 3 packed-ice tube at x -9 to -7 up to surfaceY plus 3. Because it is
        // tested first, at x -7 it overrides the hut's west wall, so (x -7, z 1, surfaceY plus 2)
        // is packed ice rather than window glass.
        if (x >= -9 && x <= -7 && dz <= 1 && y < surfaceY + 4) {
            // The upward bubble column continues the layout's column from y 38 up to surfaceY plus
            // 1.
            if (x == -8 && z == 0 && y <= surfaceY + 1) {
                return Blocks.BUBBLE_COLUMN.defaultBlockState().setValue(BubbleColumnBlock.DRAG_DOWN, false);
            }
            // A two-block opening at surfaceY plus 2 and 3 leads from the shaft through the west
            // wall into the hut.
            if ((x == -8 || x == -7) && z == 0 && y >= surfaceY + 2 && y <= surfaceY + 3) {
                return Blocks.CAVE_AIR.defaultBlockState();
            }
            return Blocks.PACKED_ICE.defaultBlockState();
        }
        // A 5 by 5 column under the hut: the inner 3 by 3 is air down to y 38 and the ring is
        // packed ice below the floor. At the floor and above it, the ring falls through to the hut
        // rules.
        if (dx <= 2 && dz <= 2 && y < surfaceY + 5) {
            if (dx <= 1 && dz <= 1) {
                return Blocks.CAVE_AIR.defaultBlockState();
            }
            if (y < surfaceY) {
                return Blocks.PACKED_ICE.defaultBlockState();
            }
        }
        // Below surfaceY minus 1, nothing outside the shaft and the central well is placed.
        if (y < surfaceY - 1) {
            return null;
        }
        // Entrance ramp in front of the hut.
        if (z >= -10 && z <= -7 && dx <= 3) {
            if (y == surfaceY) {
                return dx == 3 ? Blocks.PACKED_ICE.defaultBlockState() : Blocks.POLISHED_DIORITE.defaultBlockState();
            }
            if (y == surfaceY + 1 && dx == 3) {
                // Soul soil at z -8 carries the soul fire placed one block higher.
                return (z == -8 ? Blocks.SOUL_SOIL : Blocks.SNOW_BLOCK).defaultBlockState();
            }
            if (y == surfaceY + 2 && dx == 3 && z == -8) {
                return Blocks.SOUL_FIRE.defaultBlockState();
            }
            if (y >= surfaceY + 1 && y <= surfaceY + 4 && dx <= 2) {
                return Blocks.CAVE_AIR.defaultBlockState();
            }
        }
        if (dx <= 7 && dz <= 6 && y == surfaceY) {
            if (dx <= 1 && dz <= 1) return Blocks.CAVE_AIR.defaultBlockState();
            // Example: x 2 and z 3 sum to 5, giving calcite, while x 1 and z 3 give polished
            // diorite.
            return (Math.floorMod(x + z, 5) == 0 ? Blocks.CALCITE : Blocks.POLISHED_DIORITE).defaultBlockState();
        }
        if (dx <= 7 && dz <= 6 && y >= surfaceY + 1 && y <= surfaceY + 5) {
            // Outer ring of the 15 by 13 footprint.
            boolean wall = dx == 7 || dz == 6;
            // Doorway in the front wall.
            if (z == -6 && dx <= 1 && y <= surfaceY + 4) {
                return Blocks.CAVE_AIR.defaultBlockState();
            }
            if (!wall) {
                // A shelf of planks with a flower pot on top sits at z 3, four to five blocks from
                // the centre on each side.
                if (y == surfaceY + 1 && z == 3 && dx >= 4 && dx <= 5) {
                    return Blocks.SPRUCE_PLANKS.defaultBlockState();
                }
                if (y == surfaceY + 2 && z == 3 && dx >= 4 && dx <= 5) {
                    return Blocks.FLOWER_POT.defaultBlockState();
                }
                return Blocks.CAVE_AIR.defaultBlockState();
            }
            // Side walls are glazed within two blocks of the centre, and front and back walls at
            // dx 3 to 5, on rows surfaceY plus 2 to 4.
            boolean window = y >= surfaceY + 2 && y <= surfaceY + 4
                && ((dx == 7 && dz <= 2) || (dz == 6 && dx >= 3 && dx <= 5));
            if (window) return Blocks.GLASS.defaultBlockState();
            // Top and bottom wall rows are calcite; in between, packed ice goes where floorMod(x +
            // z, 4) is 0, for example x 7 and z 1, and spruce planks everywhere else.
            return (y == surfaceY + 1 || y == surfaceY + 5) ? Blocks.CALCITE.defaultBlockState()
                : Math.floorMod(x + z, 4) == 0 ? Blocks.PACKED_ICE.defaultBlockState()
                : Blocks.SPRUCE_PLANKS.defaultBlockState();
        }
        // The gable roof drops one block per step from the ridge at surfaceY plus 13. dx 7 and 8
        // share surfaceY plus 6, so the roof overhangs by one block. Example: dx 3 gives y
        // surfaceY plus 10 in packed ice.
        if (dx <= 8 && dz <= 7 && y == surfaceY + 13 - Math.min(dx, 7)) {
            return dx == 0 ? Blocks.BLUE_ICE.defaultBlockState()
                : (dx % 3 == 0 ? Blocks.PACKED_ICE.defaultBlockState()
                : Blocks.BLUE_ICE.defaultBlockState());
        }
        // Gable ends fill the front and back walls between the wall top and the roof line, with a
        // glass strip at surfaceY plus 8.
        if (dx <= 7 && dz == 6 && y > surfaceY + 5 && y < surfaceY + 13 - dx) {
            return dx <= 1 && y == surfaceY + 8 ? Blocks.GLASS.defaultBlockState()
                : Blocks.CALCITE.defaultBlockState();
        }
        if ((x == -5 && z == 3 || x == 5 && z == 3) && y == surfaceY + 12) {
            return Blocks.BLUE_ICE.defaultBlockState();
        }
        // The chimney at x 5, z 2 starts at surfaceY plus 9, just above the roof at that x
        // (surfaceY plus 8), and is topped by soul soil and soul fire.
        if (x == 5 && z == 2 && y >= surfaceY + 9 && y <= surfaceY + 13) {
            return (y == surfaceY + 13 ? Blocks.SOUL_FIRE
                : y == surfaceY + 12 ? Blocks.SOUL_SOIL : Blocks.CALCITE).defaultBlockState();
        }
        return null;
    }
}
