package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Gravebound;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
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

/** The Gravebound cavern piece: GraveboundLayout over the Hollowback hull, written one chunk per call. */
public final class GraveboundPiece extends StructurePiece {

    /** May be null for pieces read back without an entrance; then the entrance changes no blocks. */
    private DungeonEntrance entrance;

    /** Which rooms' machines are working; saved with the piece. */
    private final DungeonWorkshop.State workshop = new DungeonWorkshop.State();

    public DungeonWorkshop.State workshop() {
        return workshop;
    }

    public GraveboundPiece(int originX, int originY, int originZ) {
        super(Gravebound.PIECE.get(), 0, new BoundingBox(originX - 64, originY, originZ - 70,
                originX + 64, originY + 120 - 1, originZ + 56));
        setOrientation(null);
        // A flat entrance until placement supplies the real plan
        setEntrance(DungeonEntrance.flat(DungeonEntrance.Kind.GRAVEBOUND));
    }

    public GraveboundPiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super(Gravebound.PIECE.get(), tag);
        this.entrance = DungeonEntrance.load(tag, DungeonEntrance.Kind.GRAVEBOUND);
        this.workshop.load(tag);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        if (this.entrance != null) this.entrance.save(tag);
        this.workshop.save(tag);
    }

    /** Where [0, 0, 0] of the layout sits for this instance, from the box alone. */
    public static BlockPos origin(BoundingBox box) {
        return new BlockPos((box.minX() + box.maxX()) / 2, box.minY(), box.maxZ() - 56);
    }

    public DungeonEntrance entrance() {
        return this.entrance;
    }

    /** Sets the entrance plan and lets it expand the bounding box. */
    public void setEntrance(DungeonEntrance plan) {
        this.entrance = plan;
        this.boundingBox = plan.expand(this.boundingBox, origin(this.boundingBox));
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator chunkGenerator, RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos referencePos) {
        BlockPos origin = origin(this.boundingBox);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Only what lies inside this chunk, so block entities are written exactly once
        for (int x = Math.max(chunkBox.minX(), this.boundingBox.minX()); x <= Math.min(chunkBox.maxX(), this.boundingBox.maxX()); x++) {
            for (int z = Math.max(chunkBox.minZ(), this.boundingBox.minZ()); z <= Math.min(chunkBox.maxZ(), this.boundingBox.maxZ()); z++) {
                for (int y = this.boundingBox.minY(); y <= this.boundingBox.maxY(); y++) {
                    pos.set(x, y, z);
                    if (!chunkBox.isInside(pos)) continue;
                    int lx = x - origin.getX(), ly = y - origin.getY(), lz = z - origin.getZ();
                    BlockState state = GraveboundLayout.blockAt(lx, ly, lz);
                    state = this.workshop.resolve(DungeonEntrance.Kind.GRAVEBOUND, lx, ly, lz, state);
                    if (this.entrance != null) state = this.entrance.resolve(lx, ly, lz, state);
                    // A null state leaves the world as it is
                    if (state == null) continue;
                    level.setBlock(pos, state, Block.UPDATE_CLIENTS);

                    if (state.is(Blocks.SPAWNER) && level.getBlockEntity(pos) instanceof SpawnerBlockEntity cage) {
                        GraveboundLayout.SpawnerSpec spec = GraveboundLayout.spawnerAt(new BlockPos(lx, ly, lz));
                        if (spec != null) GraveboundLayout.configureSpawner(level, cage, spec, random);
                    }
                    if ((state.is(Blocks.CHEST) || state.is(Blocks.BARREL))
                            && level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity container) {
                        // Seeded by position, so a container's loot is the same for a given world spot
                        container.setLootTable(ResourceKey.create(Registries.LOOT_TABLE, Gravebound.id("chests/gravebound_cache")), pos.asLong());
                    }
                }
            }
        }
        GraveboundLayout.placeReadyLava(level, origin, chunkBox);
    }
}
