package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Hollowback;
import com.telrenor.ghostworks.entity.HollowbackCrab;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/** The Hollowback dungeon piece. postProcess is called once per chunk the piece overlaps and only writes
 *  what lies within that chunk. Wildlife, farms and murals are added later by the settle methods, and
 *  which of them are done is saved so each happens only once. The crab is spawned once, at its den. */
public final class HollowbackPiece extends StructurePiece {

    private boolean crabPlaced;

    /** Which layout this piece was placed with. New pieces use 6; pieces saved without a version read as 1. */
    private int layoutVersion = 6;

    /** May be null for pieces read back without an entrance; then the entrance changes no blocks. */
    private DungeonEntrance entrance;

    /** Which rooms' machines are working; saved with the piece. */
    private final DungeonWorkshop.State workshop = new DungeonWorkshop.State();

    public DungeonWorkshop.State workshop() {
        return workshop;
    }

    /** Bits of finished state that persist, so nothing is spawned or placed twice. */
    private final java.util.BitSet settledWildlife = new java.util.BitSet();
    private final java.util.BitSet finishedMurals = new java.util.BitSet();
    private final java.util.BitSet plantedFarms = new java.util.BitSet();

    /** When (in game time) each farm's lighting condition was first seen true. Not saved, so the light has
     *  to be seen again after a reload. */
    private final java.util.Map<Integer, Long> lightReadyAt = new java.util.HashMap<>();

    /** Older layouts stay selectable by version, so saved pieces keep their own blocks and loot. */
    public boolean isLegacy() {
        return layoutVersion < 2;
    }

    public int layoutVersion() {
        return layoutVersion;
    }

    public HollowbackPiece(int originX, int originY, int originZ) {
        super(Hollowback.PIECE.get(),
                0,
                new BoundingBox(originX - 64,
                        originY,
                        originZ - 70,
                        originX + 64,
                        originY + 120 - 1,
                        originZ + 56));
        setOrientation(null);
        // A flat entrance until placement supplies the real plan
        setEntrance(DungeonEntrance.flat(DungeonEntrance.Kind.HOLLOWBACK));
    }

    public HollowbackPiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super(Hollowback.PIECE.get(), tag);
        this.crabPlaced = tag.getBooleanOr("CrabPlaced", false);
        // Absent in worlds saved before versioning existed
        this.layoutVersion = tag.getIntOr("LayoutVersion", 1);
        this.entrance = DungeonEntrance.load(tag, DungeonEntrance.Kind.HOLLOWBACK);
        this.workshop.load(tag);
        // Absent in older saves
        this.settledWildlife.or(java.util.BitSet.valueOf(tag.getLongArray("SettledWildlife").orElse(new long[0])));
        // Absent in older saves
        this.finishedMurals.or(java.util.BitSet.valueOf(tag.getLongArray("FinishedMurals").orElse(new long[0])));
        // Absent in older saves
        this.plantedFarms.or(java.util.BitSet.valueOf(tag.getLongArray("PlantedFarms").orElse(new long[0])));
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.putBoolean("CrabPlaced", this.crabPlaced);
        tag.putInt("LayoutVersion", this.layoutVersion);
        tag.putLongArray("PlantedFarms", this.plantedFarms.toLongArray());
        tag.putLongArray("FinishedMurals", this.finishedMurals.toLongArray());
        tag.putLongArray("SettledWildlife", this.settledWildlife.toLongArray());
        if (this.entrance != null) this.entrance.save(tag);
        this.workshop.save(tag);
    }

    /** Where [0, 0, 0] of the template sits for this instance, so every local position converts to a real
     *  one without keeping anything but the box. */
    public static BlockPos origin(BoundingBox box) {
        return new BlockPos((box.minX() + box.maxX()) / 2,
                box.minY(),
                box.getXSpan() == 97
                        ? box.minZ() + 42
                        : box.maxZ() - 56);
    }

    public DungeonEntrance entrance() {
        return this.entrance;
    }

    /** Sets the entrance plan and lets it expand the bounding box. */
    public void setEntrance(DungeonEntrance plan) {
        this.entrance = plan;
        this.boundingBox = plan.expand(this.boundingBox, origin(this.boundingBox));
    }

    /** Whether a template coordinate lies inside the dungeon, per HollowbackLayout. */
    public static boolean interior(int x, int y, int z) {
        return HollowbackLayout.interior(x, y, z);
    }

    /** HollowbackLayout's block at a template coordinate, usable without a piece. */
    public static BlockState blockAt(int lx, int ly, int lz) {
        return HollowbackLayout.blockAt(lx, ly, lz);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator chunkGenerator, RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos referencePos) {
        // Computed on every call rather than stored, so it always matches the saved box.
        BlockPos origin = origin(this.boundingBox);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // Only what lies inside this chunk: this runs once per chunk the box overlaps, while block
        // entities and their NBT must be written exactly once
        for (int x = Math.max(chunkBox.minX(), this.boundingBox.minX()); x <= Math.min(chunkBox.maxX(), this.boundingBox.maxX()); x++) {
            for (int z = Math.max(chunkBox.minZ(), this.boundingBox.minZ()); z <= Math.min(chunkBox.maxZ(), this.boundingBox.maxZ()); z++) {
                for (int y = this.boundingBox.minY(); y <= this.boundingBox.maxY(); y++) {
                    pos.set(x, y, z);
                    if (!chunkBox.isInside(pos)) continue;

                    int lx = x - origin.getX();
                    int ly = y - origin.getY();
                    int lz = z - origin.getZ();
                    // Each version reads its own layout, so a saved piece keeps producing the
                    // blocks it was generated with.
                    BlockState state = layoutBlockAt(lx, ly, lz);

                    // The workshop's machines may replace the layout's block
                    state = this.workshop.resolve(DungeonEntrance.Kind.HOLLOWBACK, lx, ly, lz, state);
                    // The entrance may replace the block too
                    if (this.entrance != null) state = this.entrance.resolve(lx, ly, lz, state);

                    // A null state leaves the world as it is
                    if (state == null) continue;

                    // Outside the legacy layout, crops are planted later by plantReadyFarms
                    if (!isLegacy() && state.getBlock() instanceof net.minecraft.world.level.block.CropBlock) {
                        state = net.minecraft.world.level.block.Blocks.CAVE_AIR.defaultBlockState();
                    }
                    // Cave vines are placed in a separate pass below
                    if (this.layoutVersion >= 6 && state.is(net.minecraft.world.level.block.Blocks.CAVE_VINES))
                        state = net.minecraft.world.level.block.Blocks.CAVE_AIR.defaultBlockState();

                    // UPDATE_CLIENTS only, so no neighbour updates fire while the structure is
                    // still being written.
                    level.setBlock(pos, state, Block.UPDATE_CLIENTS);

                    // Nests are configured after the spawner is written, since they need its block entity
                    if (this.layoutVersion >= 5 && state.is(net.minecraft.world.level.block.Blocks.SPAWNER)
                            && level.getBlockEntity(pos) instanceof net.minecraft.world.level.block.entity.SpawnerBlockEntity cage) {
                        // NESTS is keyed by template position, so the key is the world position
                        // minus origin.
                        var nest = HollowbackInfestation.NESTS.get(pos.subtract(origin));
                        if (nest != null) HollowbackInfestation.configure(level, cage, nest, origin);
                    }

                    if (state.is(net.minecraft.world.level.block.Blocks.CHEST)
                            || state.is(net.minecraft.world.level.block.Blocks.BARREL)) {
                        // A legacy piece is always below 2, so it never reaches the version 2 and
                        // 3 branches. Version 4 and later share HollowbackLayout's tables.
                        fillContainer(level, chunkBox, pos, this.isLegacy() ? LegacyHollowbackLayout.lootTableAt(pos.subtract(origin))
                                : this.layoutVersion == 2 ? HollowbackLayoutV2.lootTableAt(pos.subtract(origin))
                                : this.layoutVersion == 3 ? HollowbackLayoutV3.lootTableAt(pos.subtract(origin))
                                : HollowbackLayout.lootTableAt(pos.subtract(origin)));
                    }

                    // Lecterns get the colony's research book
                    if (this.layoutVersion >= 4 && state.is(net.minecraft.world.level.block.Blocks.LECTERN)
                            && level.getBlockEntity(pos) instanceof net.minecraft.world.level.block.entity.LecternBlockEntity lectern) {
                        lectern.setBook(HollowbackColony.researchBook(pos.subtract(origin)));
                        // Setting HAS_BOOK rewrites the state after the block entity already holds
                        // the book, so the block shows it.
                        level.setBlock(pos, state.setValue(net.minecraft.world.level.block.LecternBlock.HAS_BOOK, true), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }

        // The entrance gets a say here too. A vine is skipped when the entrance's resolve would
        // change it, so vines are never hung where the entrance carved or replaced the block.
        if (this.layoutVersion >= 6) {
            for (var entry : HollowbackEcology.BLOCKS.entrySet()) {
                if (!entry.getValue().is(net.minecraft.world.level.block.Blocks.CAVE_VINES)) continue;
                BlockPos ecologyLocal = entry.getKey();
                if (this.entrance != null
                        && !entry.getValue().equals(this.entrance.resolve(
                                ecologyLocal.getX(), ecologyLocal.getY(), ecologyLocal.getZ(), entry.getValue())))
                    continue;
                BlockPos target = origin.offset(entry.getKey());
                // As in the main loop, only this chunk's share is written, since this pass also
                // repeats for every overlapped chunk.
                if (chunkBox.isInside(target))
                    level.setBlock(target, entry.getValue(), Block.UPDATE_CLIENTS);
            }
        }

        BlockPos home = this.isLegacy() ? LegacyHollowbackLayout.denHome(origin)
                : this.layoutVersion == 2 ? HollowbackLayoutV2.denHome(origin)
                : this.layoutVersion == 3 ? HollowbackLayoutV3.denHome(origin)
                : HollowbackLayout.denHome(origin);
        // The crab stands three blocks above its den home and is bound to the home itself.
        BlockPos crabSpot = home.above(3);

        // Only one chunk contains crabSpot, so only that chunk's pass can spawn the crab. If
        // create returns null, crabPlaced stays false.
        if (!this.crabPlaced && chunkBox.isInside(crabSpot)) {
            HollowbackCrab crab = Hollowback.CRAB.get().create(level.getLevel(), EntitySpawnReason.STRUCTURE);

            if (crab != null) {
                crab.bind(home);
                // A yaw of 180 degrees faces the crab north.
                crab.snapTo(crabSpot.getX() + 0.5D, crabSpot.getY(), crabSpot.getZ() + 0.5D, 180.0F, 0.0F);
                crab.finalizeSpawn(level, level.getCurrentDifficultyAt(crabSpot), EntitySpawnReason.STRUCTURE, null);
                // Marked placed only if the spawn succeeded
                this.crabPlaced = level.addFreshEntity(crab);
            }
        }
    }

    /** The layout block for this piece's version at a template coordinate. */
    public BlockState layoutBlockAt(int lx, int ly, int lz) {
        // Versions 6 and above all fall through to HollowbackEcology. A new layout needs its own
        // branch here and in the version checks in postProcess.
        return this.isLegacy() ? LegacyHollowbackLayout.blockAt(lx, ly, lz)
                : this.layoutVersion == 2 ? HollowbackLayoutV2.blockAt(lx, ly, lz)
                : this.layoutVersion == 3 ? HollowbackLayoutV3.blockAt(lx, ly, lz)
                : this.layoutVersion == 4 ? HollowbackLayout.blockAt(lx, ly, lz)
                : this.layoutVersion == 5 ? HollowbackInfestation.blockAt(lx, ly, lz)
                : HollowbackEcology.blockAt(lx, ly, lz);
    }

    /** Spawns each habitat's mob once, when its spot is free air on solid ground and the chunks around it are
     *  loaded. Only layout version 6 and later have habitats. */
    public boolean settleWildlife(net.minecraft.server.level.ServerLevel level) {
        if (this.layoutVersion < 6) return false;
        boolean settled = false;
        BlockPos origin = origin(this.boundingBox);

        // Bit i means HABITATS entry i. Reordering or inserting into that list would make saved
        // bits point at different habitats.
        for (int i = 0; i < HollowbackEcology.HABITATS.size(); i++) {
            if (this.settledWildlife.get(i)) continue;

            HollowbackEcology.Habitat habitat = HollowbackEcology.HABITATS.get(i);
            BlockPos spot = origin.offset(habitat.pos());

            if (!level.hasChunkAt(spot)) continue;
            // The spot must be free air over a solid block. Anything else is retried on a later
            // call rather than marked done.
            if (!level.getBlockState(spot.below()).isSolidRender()) continue;
            if (!level.getBlockState(spot).isAir()) continue;

            // The surrounding columns must be loaded too
            boolean nearby = true;
            // This checks a 5 by 5 column area around the spot, so a mob is never added next to
            // unloaded chunks.
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++)
                if (!level.hasChunkAt(spot.offset(dx, 0, dz))) nearby = false;
            if (!nearby) continue;

            net.minecraft.world.entity.Mob mob = (net.minecraft.world.entity.Mob) habitat.type()
                    .create(level, EntitySpawnReason.STRUCTURE);
            if (mob == null) continue;

            mob.snapTo(spot.getX() + 0.5D, spot.getY(), spot.getZ() + 0.5D,
                    level.getRandom().nextFloat() * 360.0F, 0.0F);
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), EntitySpawnReason.STRUCTURE, null);
            // Settled mobs must not despawn
            mob.setPersistenceRequired();
            // A mob that would collide or stand in liquid is discarded but left unmarked, so it is
            // tried again later.
            if (!level.noCollision(mob) || level.containsAnyLiquid(mob.getBoundingBox())) {
                mob.discard();
                continue;
            }
            if (level.addFreshEntity(mob)) {
                this.settledWildlife.set(i);
                settled = true;
            } else {
                mob.discard();
            }
        }

        return settled;
    }

    /** Plants a farm once every cell around it has had block light of at least 9 for 20 ticks. */
    public boolean plantReadyFarms(net.minecraft.server.level.ServerLevel level) {
        // Farms exist from version 2 on, so only the legacy layout returns here.
        if (this.isLegacy()) return false;
        boolean planted = false;
        BlockPos origin = origin(this.boundingBox);
        // Bit i means entry i of this version's list. Versions 4 and above share
        // HollowbackLayout.FARMS, so that list's order must stay stable.
        java.util.List<BlockPos> farms = this.layoutVersion == 2 ? HollowbackLayoutV2.FARMS
                : this.layoutVersion == 3 ? HollowbackLayoutV3.FARMS : HollowbackLayout.FARMS;

        for (int i = 0; i < farms.size(); i++) {
            if (this.plantedFarms.get(i)) continue;
            BlockPos center = origin.offset(farms.get(i));

            boolean lit = true;
            // This checks the 24 cells of a 5 by 5 ring one block above the farm centre, leaving
            // out the centre. Any unloaded or dim cell fails the whole farm.
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
                if (dx == 0 && dz == 0) continue;
                BlockPos p = center.offset(dx, 1, dz);
                // Block light only, not sky light
                if (!level.hasChunkAt(p) || level.getBrightness(net.minecraft.world.level.LightLayer.BLOCK, p) < 9)
                    lit = false;
            }
            // Light that drops resets the clock, so the 20 ticks must be continuous as far as
            // these calls see it.
            if (!lit) { this.lightReadyAt.remove(i); continue; }

            // The clock starts when the light is first seen
            Long seenAt = this.lightReadyAt.putIfAbsent(i, level.getGameTime());
            // The first sighting returns null and only records the time. Planting needs a later
            // call at least 20 ticks after that. For example, seen at tick 1000, planted on a call
            // at tick 1020 or later.
            if (seenAt == null || level.getGameTime() - seenAt < 20L) continue;

            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
                if (dx == 0 && dz == 0) continue;
                BlockPos p = center.offset(dx, 1, dz);
                BlockPos local = p.subtract(origin);
                BlockState crop = this.layoutBlockAt(local.getX(), local.getY(), local.getZ());
                // Only the layout's crops, into empty air above farmland
                if (crop == null || !(crop.getBlock() instanceof net.minecraft.world.level.block.CropBlock)) continue;
                if (!level.getBlockState(p).isAir() || !level.getBlockState(p.below()).is(net.minecraft.world.level.block.Blocks.FARMLAND)) continue;
                // Refuse what would pop off
                if (!crop.canSurvive(level, p)) continue;
                level.setBlockAndUpdate(p, crop);
            }

            // Marked done even if no cell took a crop, so a farm is attempted only once after the
            // light holds.
            this.plantedFarms.set(i);
            planted = true;
            this.lightReadyAt.remove(i);
        }
        return planted;
    }

    /** Hangs each mural once the chunks around it are loaded. A mural that cannot survive is marked done;
     *  one whose spawn is refused is tried again later. */
    public boolean finishMurals(net.minecraft.server.level.ServerLevel level) {
        // Murals come with the colony layout, version 4 and later.
        if (this.layoutVersion < 4) return false;
        boolean hung = false;
        BlockPos origin = origin(this.boundingBox);

        // Bit i means MURALS entry i. List order must stay stable across saves.
        for (int i = 0; i < HollowbackColony.MURALS.size(); i++) {
            if (this.finishedMurals.get(i)) continue;

            HollowbackColony.Mural mural = HollowbackColony.MURALS.get(i);
            BlockPos pos = origin.offset(mural.pos());

            boolean ready = true;
            // This checks a 7 by 7 area, wider than the habitat check, so wide paintings have
            // their whole footprint loaded.
            for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++)
                if (!level.hasChunkAt(pos.offset(dx, 0, dz))) ready = false;
            if (!ready) continue;

            // getOrThrow throws if the named variant is not registered, which stops this whole
            // pass.
            var variant = level.registryAccess().lookupOrThrow(Registries.PAINTING_VARIANT)
                    .getOrThrow(ResourceKey.create(Registries.PAINTING_VARIANT, Identifier.withDefaultNamespace(mural.variant())));

            net.minecraft.world.entity.decoration.painting.Painting painting = new net.minecraft.world.entity.decoration.painting.Painting(level, pos, mural.facing(), variant);
            // A painting that cannot survive is marked done and never retried. One refused by
            // addFreshEntity stays unmarked and is retried.
            if (painting.survives()) {
                if (!level.addFreshEntity(painting)) {
                    painting.discard();
                    continue;
                }
            } else {
                painting.discard();
            }

            this.finishedMurals.set(i);
            hung = true;
        }

        return hung;
    }

    /** Gives the container a loot table, seeded by its position. */
    private void fillContainer(WorldGenLevel level, BoundingBox chunkBox, BlockPos pos, String table) {
        if (!chunkBox.isInside(pos)) return;
        if (!(level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity container)) return;

        // Seeding with the position's long value makes each container's loot the same for a given
        // world position.
        container.setLootTable(ResourceKey.create(Registries.LOOT_TABLE, Hollowback.id("chests/" + table)), pos.asLong());
    }
}
