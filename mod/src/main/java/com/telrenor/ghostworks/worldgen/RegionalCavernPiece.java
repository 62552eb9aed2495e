/*
 * Builds one regional cavern into the world chunk by chunk and keeps track of what it has already
 * spawned. The constructor fixes a box around a layout origin and installs a flat entrance, which
 * setEntrance can later replace with a terrain-fitted one. Each postProcess call writes only the
 * blocks inside its chunk box, stacking the theme layout, the workshop overlay and the entrance
 * overlay, then sets up spawners and barrel loot. It then tries the fauna and miniboss whose
 * positions fall in that chunk. The fauna bits, miniboss flag, entrance and workshop state go into
 * the piece tag and come back on load, so finished spawns are not repeated.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.RegionalCaverns;
import com.telrenor.ghostworks.entity.AbyssalGuardianEntity;
import com.telrenor.ghostworks.entity.DuneJackalEntity;

import java.util.BitSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.storage.TagValueInput;

/**
 * The whole regional cavern as one structure piece.
 */
public final class RegionalCavernPiece extends StructurePiece {

    /**
     * Selects the piece type, the layout, the entrance kind, the barrel loot table and which
     * miniboss is spawned.
     */
    private final RegionalCavernLayout.Theme theme;

    /** Fauna already placed, by index in {@link RegionalCavernLayout#fauna}. */
    private final BitSet faunaPlaced = new BitSet();

    /** Whether the miniboss has been spawned. */
    private boolean minibossPlaced;

    /** The entrance plan fitted to the terrain. */
    private DungeonEntrance entrance;

    /**
     * Workshop overlay state, saved and loaded with the piece tag and applied to every placed
     * block before the entrance overlay.
     */
    private final DungeonWorkshop.State workshop = new DungeonWorkshop.State();

    public DungeonWorkshop.State workshop() {
        return workshop;
    }

    public RegionalCavernPiece(RegionalCavernLayout.Theme theme, int x, int bottom, int z) {
        // The box reaches 96 blocks west and 116 east of x, 64 north and south of z, and 48 layers
        // up from bottom; for x=1000, z=0 it spans x 904 to 1116 and z -64 to 64.
        super(RegionalCaverns.pieceType(theme), 0, new BoundingBox(
                x - 96, bottom,
                z - 64,
                x + 116,
                bottom + 48 - 1,
                z + 64));
        this.theme = theme;
        setOrientation(null);       // the layout is fixed-axis, world-space
        // setEntrance also widens the box to cover the flat plan.
        setEntrance(DungeonEntrance.flat(entranceKind(theme)));    // until the terrain fit replaces it
    }

    public RegionalCavernPiece(StructurePieceSerializationContext context,
                               CompoundTag tag, RegionalCavernLayout.Theme theme) {
        super(RegionalCaverns.pieceType(theme), tag);
        this.theme = theme;
        // Loading mirrors addAdditionalSaveData; a missing fauna array gives an empty bit set and
        // a missing flag gives false, so a tag without these keys leaves every spawn pending.
        entrance = DungeonEntrance.load(tag, entranceKind(theme));
        workshop.load(tag);
        faunaPlaced.or(BitSet.valueOf(tag.getLongArray("RegionalFaunaPlaced").orElse(new long[0])));
        minibossPlaced = tag.getBoolean("RegionalMinibossPlaced").orElse(false);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putLongArray("RegionalFaunaPlaced", faunaPlaced.toLongArray());
        tag.putBoolean("RegionalMinibossPlaced", minibossPlaced);
        // Entrance data is written only when an entrance is present.
        if (entrance != null) {
            entrance.save(tag);
        }
        workshop.save(tag);
    }

    /** The layout-space origin, derived from the body's bounding box. */
    public static BlockPos origin(BoundingBox box) {
        // Reverses the constructor's offsets: a box with minX 904, minY 30 and maxZ 64 gives
        // origin (1000, 30, 0), matching the constructor's x, bottom and z while those three edges
        // keep the constructor's values.
        return new BlockPos(
                box.minX() + 96,
                box.minY(),
                box.maxZ() - 64);
    }

    public RegionalCavernLayout.Theme theme() {
        return theme;
    }

    /** The entrance kind used for the given theme. */
    public static DungeonEntrance.Kind entranceKind(RegionalCavernLayout.Theme theme) {
        // Only RUINED_DUNES uses the dune entrance; every other theme gets the deep one.
        return theme == RegionalCavernLayout.Theme.RUINED_DUNES
                ? DungeonEntrance.Kind.DUNES
                : DungeonEntrance.Kind.DEEP;
    }

    public DungeonEntrance entrance() {
        return entrance;
    }

    /** Installs the entrance plan and grows the bounding box to cover it. */
    public void setEntrance(DungeonEntrance plan) {
        entrance = plan;
        // The origin is read from the box before it grows, and the grown box replaces the old one
        // so postProcess also reaches the entrance blocks.
        boundingBox = plan.expand(boundingBox, origin(boundingBox));
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager,
                            ChunkGenerator generator, RandomSource random, BoundingBox chunkBox,
                            ChunkPos chunkPos, BlockPos pivot) {
        RegionalCavernLayout layout = RegionalCavernLayout.of(theme);
        BlockPos origin = origin(boundingBox);

        // Layout blocks with the workshop and entrance overlays; spawners and
        // barrels are set up as they are placed.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Walks only the columns shared by this chunk's box and the piece box, over the piece's
        // full height; the isInside check below then drops layers outside the chunk box.
        for (int wx = Math.max(chunkBox.minX(), boundingBox.minX());
             wx <= Math.min(chunkBox.maxX(), boundingBox.maxX()); wx++)
        for (int wz = Math.max(chunkBox.minZ(), boundingBox.minZ());
             wz <= Math.min(chunkBox.maxZ(), boundingBox.maxZ()); wz++)
        for (int wy = boundingBox.minY(); wy <= boundingBox.maxY(); wy++) {
            cursor.set(wx, wy, wz);
            if (!chunkBox.isInside(cursor)) {
                continue;
            }
            // Layout coordinates are world coordinates minus the origin, so layout (0,0,0) sits at
            // the origin block.
            BlockPos layoutPos = cursor.subtract(origin);
            BlockState state = layout.blockAt(layoutPos.getX(), layoutPos.getY(), layoutPos.getZ());
            // Workshop first, then the entrance over it.
            state = workshop.resolve(entranceKind(theme),
                    layoutPos.getX(), layoutPos.getY(), layoutPos.getZ(), state);
            if (entrance != null) {
                state = entrance.resolve(layoutPos.getX(), layoutPos.getY(), layoutPos.getZ(), state);
            }
            // A null from the layers means nothing is placed here, leaving the existing block as
            // it is.
            if (state == null) {
                continue;
            }
            // UPDATE_CLIENTS sends the change to clients without triggering neighbour updates.
            level.setBlock(cursor, state, Block.UPDATE_CLIENTS);

            if (state.is(Blocks.SPAWNER)
                    && level.getBlockEntity(cursor) instanceof SpawnerBlockEntity cage) {
                // A spawner block with no matching spec in the layout keeps its default settings.
                RegionalCavernLayout.SpawnerSpec spawner = layout.spawnerAt(layoutPos);
                if (spawner != null) {
                    configureSpawner(level, cage, spawner, random);
                }
            }
            if (state.is(Blocks.BARREL)
                    && level.getBlockEntity(cursor) instanceof RandomizableContainerBlockEntity container) {
                // The loot seed is the packed block position, so each barrel's roll is tied to
                // where it sits; the table path is chests/ followed by the theme's loot table
                // name.
                container.setLootTable(
                        ResourceKey.create(Registries.LOOT_TABLE, RegionalCaverns.id("chests/" + theme.lootTable())),
                        cursor.asLong());
            }
        }

        // Fauna: each spawned once, only into water or air where it has room.
        List<RegionalCavernLayout.FaunaSpec> fauna = layout.fauna();
        // Bit i marks fauna entry i as spawned; saved bits refer to list positions, so they match
        // only while the layout lists its fauna in the same order.
        for (int i = 0; i < fauna.size(); i++) {
            if (faunaPlaced.get(i)) {
                continue;
            }
            RegionalCavernLayout.FaunaSpec spec = fauna.get(i);
            BlockPos faunaPos = origin.offset(spec.pos());
            // Each fauna entry is handled only by a postProcess call whose chunk box holds its
            // position.
            if (!chunkBox.isInside(faunaPos)) {
                continue;
            }
            Mob mob = spec.type().create(level.getLevel(), EntitySpawnReason.STRUCTURE);
            if (mob == null) {
                continue;
            }
            // Centred on the block, raised by 0.15, with a random yaw between 0 and 360 degrees.
            mob.snapTo(faunaPos.getX() + 0.5, faunaPos.getY() + 0.15, faunaPos.getZ() + 0.5,
                    random.nextFloat() * 360F, 0F);
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(faunaPos),
                    EntitySpawnReason.STRUCTURE, null);
            mob.setPersistenceRequired();
            boolean inWater = level.getBlockState(faunaPos).is(Blocks.WATER);
            // The mob is kept only if it has room, stands in water or air, and the level accepts
            // it; otherwise it is discarded and its bit stays clear, so a later call covering this
            // position tries again.
            if (level.noCollision(mob) && (inWater || level.getBlockState(faunaPos).isAir())
                    && level.addFreshEntity(mob)) {
                faunaPlaced.set(i);
            } else {
                mob.discard();
            }
        }

        // Miniboss: once, at the arena center.
        if (!minibossPlaced) {
            // The flag is set inside spawnMiniboss, from whether the level accepted the entity.
            BlockPos arena = origin.offset(layout.arenaCenter());
            if (chunkBox.isInside(arena)) {
                spawnMiniboss(level, arena, random);
            }
        }
    }

    /**
     * Spawns the dune jackal for RUINED_DUNES and the abyssal guardian for any other theme, bound
     * to the arena centre and made persistent. minibossPlaced becomes true only when
     * addFreshEntity succeeds; if create returns null the method returns without touching the
     * flag, so the next call covering the arena retries.
     */
    private void spawnMiniboss(WorldGenLevel level, BlockPos center, RandomSource random) {
        if (theme == RegionalCavernLayout.Theme.RUINED_DUNES) {
            DuneJackalEntity jackal = RegionalCaverns.DUNE_JACKAL.get().create(
                    level.getLevel(), EntitySpawnReason.STRUCTURE);
            if (jackal == null) {
                return;
            }
            jackal.snapTo(center.getX() + 0.5, center.getY(), center.getZ() + 0.5,
                    random.nextFloat() * 360F, 0F);
            jackal.bind(center);
            jackal.setPersistenceRequired();
            minibossPlaced = level.addFreshEntity(jackal);
            if (!minibossPlaced) {
                jackal.discard();
            }
        } else {
            AbyssalGuardianEntity guardian = RegionalCaverns.ABYSSAL_GUARDIAN.get().create(
                    level.getLevel(), EntitySpawnReason.STRUCTURE);
            if (guardian == null) {
                return;
            }
            guardian.snapTo(center.getX() + 0.5, center.getY(), center.getZ() + 0.5,
                    random.nextFloat() * 360F, 0F);
            guardian.bind(center);
            guardian.setPersistenceRequired();
            minibossPlaced = level.addFreshEntity(guardian);
            if (!minibossPlaced) {
                guardian.discard();
            }
        }
    }

    /**
     * Sets the spawner's mob and scales its delays and spawn count with the
     * spec's danger; population and player range are fixed.
     */
    private static void configureSpawner(WorldGenLevel level, SpawnerBlockEntity cage,
                                         RegionalCavernLayout.SpawnerSpec spawner,
                                         RandomSource random) {
        // The type is set first, then the spawner's data is saved to a tag, edited and loaded
        // back, so the new timing values pass through the spawner's own loading.
        cage.setEntityId(spawner.type(), random);
        CompoundTag tag = cage.saveCustomOnly(level.registryAccess());
        // Danger d shortens every delay: at d=0 the delay is 120, spawn delays 220 to 480 and
        // count 2; at d=2 they are 90, 180 to 420 and count 3.
        tag.putShort("Delay", (short) (120 - spawner.danger() * 15));
        tag.putInt("MinSpawnDelay", 220 - spawner.danger() * 20);
        tag.putInt("MaxSpawnDelay", 480 - spawner.danger() * 30);
        tag.putInt("SpawnCount", spawner.danger() >= 2 ? 3 : 2);
        tag.putInt("MaxNearbyEntities", 6);
        tag.putInt("RequiredPlayerRange", 18);
        tag.putInt("SpawnRange", 5);
        cage.loadCustomOnly(TagValueInput.create(
                ProblemReporter.DISCARDING, level.registryAccess(), tag));
        // Marks the block entity as changed so the edited spawner data is saved with the chunk.
        cage.setChanged();
    }
}
