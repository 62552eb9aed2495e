/*
 * Builds, once at class load, a fixed overlay of block changes and spawner nests on top of
 * HollowbackLayout, then writes each nest into a spawner and lets its spawns bypass the normal
 * placement rules. The static block fills BLOCKS with plants, roots, vines, spawners and infested
 * stone, and fills NESTS with each spawner's tier, mob type and exit tiles, all in layout-local
 * coordinates. blockAt layers BLOCKS over the layout. configure and mobData take a world origin
 * and store mobs standing on the exits. The two event handlers accept a spawner spawn only when
 * its position maps back to an exit of a nest whose spawner block is still in place.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Hollowback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.SpawnData;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

public final class HollowbackInfestation {
    /**
     * Describes one spawner. pos is its layout-local position; exits are local standing tiles one
     * above the room floor where mobs appear. buried records whether the spawner ended up under
     * the floor rather than inside a wall.
     */
    public record Nest(BlockPos pos, int tier, EntityType<? extends Mob> type, boolean buried,
            List<BlockPos> exits) {
    }

    /**
     * Layout-local overrides read by blockAt, kept in insertion order; a later put at the same
     * position replaces an earlier one.
     */
    public static final Map<BlockPos, BlockState> BLOCKS = new LinkedHashMap<>();
    public static final Map<BlockPos, Nest> NESTS = new LinkedHashMap<>();

    static {
        // Overgrowth must run before the nests because nest reads through blockAt: a fern or grass
        // placed here is not air and would disqualify an exit tile.
        for (HollowbackLayout.Room room : HollowbackLayout.ROOMS)
            if (room.tier() <= 5) overgrow(room);
        for (int tier = 1; tier <= 5; tier++) {
            // Each tier t from 1 to 5 gets nests in rooms 6t, 6t+2 and 6t+4. For example, tier 2
            // uses rooms 12, 14 and 16. The zombie and spider spawners are asked to be buried on
            // even tiers and the skeleton spawner on odd tiers.
            nest(tier * 6, EntityTypes.ZOMBIE, tier % 2 == 0);
            nest(tier * 6 + 2, EntityTypes.SKELETON, tier % 2 != 0);
            nest(tier * 6 + 4, EntityTypes.SPIDER, tier % 2 == 0);
        }
        // Tiers 8 to 10 get silverfish nests in rooms 6t+1 and 6t+4, and only the +4 nest is asked
        // to be buried.
        for (int tier = 8; tier <= 10; tier++)
            for (int n : new int[] {1, 4}) nest(tier * 6 + n, EntityTypes.SILVERFISH, n == 4);
        // Scatter infested stone through the rock shell in a coarse lattice pattern.
        for (int x = -64; x <= 64; x++)
            for (int z = -70; z <= 56; z++)
                for (int y = 0; y <= 38; y++) {
                    // A block is kept only when three things hold: its 3×3×3 cell hashes to 0–3 of
                    // 13 residues, x+y+z is a multiple of 3, and the block above is not room
                    // interior. For example, (0,0,0) hashes to 0 and sums to 0, while (3,0,0)
                    // hashes to 7 and is skipped.
                    if (Math.floorMod(Math.floorDiv(x, 3) * 7 + Math.floorDiv(z, 3) * 11 + Math.floorDiv(y, 3) * 5, 13) > 3
                            || Math.floorMod(x + y + z, 3) != 0 || HollowbackLayout.interior(x, y + 1, z)) continue;
                    BlockState state = HollowbackLayout.blockAt(x, y, z);
                    if (state == null) continue;
                    Block infested = state.is(Blocks.DEEPSLATE) ? Blocks.INFESTED_DEEPSLATE
                            : state.is(Blocks.STONE) ? Blocks.INFESTED_STONE : null;
                    BlockPos pos = new BlockPos(x, y, z);
                    // The containsKey test keeps spawners, roots and plants placed earlier from
                    // becoming infested; only stone and deepslate are swapped.
                    if (infested != null && !BLOCKS.containsKey(pos)) BLOCKS.put(pos, infested.defaultBlockState());
                }
    }

    private HollowbackInfestation() {
    }

    /**
     * Layout-local lookup that returns null wherever the layout does; air and rock treat null as
     * neither.
     */
    public static BlockState blockAt(int x, int y, int z) {
        BlockState state = BLOCKS.get(new BlockPos(x, y, z));
        return state != null ? state : HollowbackLayout.blockAt(x, y, z);
    }

    private static boolean air(int x, int y, int z) {
        BlockState s = blockAt(x, y, z);
        return s != null && s.isAir();
    }

    /**
     * Room interior is excluded, so a solid block standing inside a room does not count as wall.
     */
    private static boolean rock(int x, int y, int z) {
        BlockState s = blockAt(x, y, z);
        return s != null && s.isSolidRender() && !HollowbackLayout.interior(x, y, z);
    }

    private static void overgrow(HollowbackLayout.Room r) {
        for (int dx = -r.rx(); dx <= r.rx(); dx++) {
            for (int dz = -r.rz(); dz <= r.rz(); dz++) {
                // Leaves a five-wide cross through the room centre bare, which is where nest looks
                // for exits first.
                if (Math.abs(dx) <= 2 || Math.abs(dz) <= 2) continue;
                int x = r.x() + dx, z = r.z() + dz;
                int f = HollowbackLayout.ground(r, x, z);
                BlockState soil = HollowbackLayout.blockAt(x, f, z);
                // seed falls in 0–18. For example, tier 1 at x=5, z=0 gives (155+23) mod 19 = 7.
                // That is below the tier-1 threshold of 8, and 7 % 3 = 1 picks short grass.
                int seed = Math.floorMod(x * 31 + z * 17 + r.tier() * 23, 19);
                // Plant chance falls with tier: 8, 5 or 2 seeds in 19 for tiers below 2, below 4,
                // and higher. The spot also needs two air blocks above and moss, grass, rooted
                // dirt or mycelium underneath.
                if (soil != null && air(x, f + 1, z) && air(x, f + 2, z)
                        && seed < (r.tier() < 2 ? 8 : r.tier() < 4 ? 5 : 2)
                        && (soil.is(Blocks.MOSS_BLOCK) || soil.is(Blocks.GRASS_BLOCK)
                                || soil.is(Blocks.ROOTED_DIRT) || soil.is(Blocks.MYCELIUM))) {
                    Block plant = seed % 3 == 0 ? Blocks.FERN
                            : seed % 3 == 1 ? Blocks.SHORT_GRASS : Blocks.MOSS_CARPET;
                    BLOCKS.put(new BlockPos(x, f + 1, z), plant.defaultBlockState());
                }
                // Seeds 8 and 11 never pass a plant threshold, so roots and vines only land on
                // plant-free columns. For tiers below 4, the first rock 4–8 above the ground with
                // air beneath it becomes rooted dirt, with hanging roots below.
                if (seed == 8 && r.tier() < 4) {
                    for (int y = f + 4; y <= f + 8; y++) {
                        if (rock(x, y, z) && air(x, y - 1, z)) {
                            BLOCKS.put(new BlockPos(x, y, z), Blocks.ROOTED_DIRT.defaultBlockState());
                            BLOCKS.put(new BlockPos(x, y - 1, z), Blocks.HANGING_ROOTS.defaultBlockState());
                            break;
                        }
                    }
                }
                // The vine faces the first horizontal neighbour that is wall rock at head height.
                // It extends down one block when that block is also air.
                if (seed == 11) for (Direction dir : Direction.Plane.HORIZONTAL) {
                    if (air(x, f + 2, z) && rock(x + dir.getStepX(), f + 2, z + dir.getStepZ())) {
                        BlockState vine = Blocks.VINE.defaultBlockState()
                                .setValue(VineBlock.getPropertyForFace(dir), true);
                        BLOCKS.put(new BlockPos(x, f + 2, z), vine);
                        if (air(x, f + 1, z)) BLOCKS.put(new BlockPos(x, f + 1, z), vine);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Searches square rings of radius 0 to 5 around the room centre for up to four exits. It then
     * hides a spawner in a wall or, failing that, under the floor. roomId indexes
     * HollowbackLayout.ROOMS directly.
     */
    private static void nest(int roomId, EntityType<? extends Mob> type, boolean buried) {
        HollowbackLayout.Room r = HollowbackLayout.ROOMS[roomId];
        List<BlockPos> exits = new ArrayList<>();
        for (int radius = 0; radius <= 5 && exits.size() < 4; radius++)
            for (int dx = -radius; dx <= radius && exits.size() < 4; dx++)
                for (int dz = -radius; dz <= radius && exits.size() < 4; dz++) {
                    // Only cells on the ring's border are checked, so nearer tiles are tried
                    // first.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                    int x = r.x() + dx, z = r.z() + dz;
                    // A tile qualifies only if its whole 3×3 patch has a solid floor with two air
                    // blocks above each cell.
                    boolean clear = true;
                    for (int xx = -1; xx <= 1; xx++)
                        for (int zz = -1; zz <= 1; zz++) {
                            BlockState floor = blockAt(x + xx, r.floor(), z + zz);
                            if (floor == null || !floor.isSolidRender()
                                    || !air(x + xx, r.floor() + 1, z + zz)
                                    || !air(x + xx, r.floor() + 2, z + zz)) clear = false;
                        }
                    BlockPos p = new BlockPos(x, r.floor() + 1, z);
                    // Tiles closer than 2 blocks to an earlier exit (squared distance below 4) are
                    // skipped, which spreads the exits out.
                    if (clear && exits.stream().noneMatch(e -> e.distSqr(p) < 4.0)) exits.add(p);
                }
        // Thrown during static initialisation, so a room without exits stops the class from
        // loading.
        if (exits.isEmpty()) throw new IllegalStateException("Infestation room has no safe exits: " + roomId);
        BlockPos hidden = null;
        // For each horizontal direction, walks outward from step 5 to three past the larger
        // radius, looking for air followed by two rock blocks. The spawner goes in the second rock
        // block, one block behind the wall face.
        if (!buried) for (Direction dir : Direction.Plane.HORIZONTAL) {
            for (int step = 5; step <= Math.max(r.rx(), r.rz()) + 3; step++) {
                int x = r.x() + dir.getStepX() * step, z = r.z() + dir.getStepZ() * step, y = r.floor() + 1;
                if (rock(x, y, z) && rock(x + dir.getStepX(), y, z + dir.getStepZ())
                        && air(x - dir.getStepX(), y, z - dir.getStepZ())) {
                    hidden = new BlockPos(x + dir.getStepX(), y, z + dir.getStepZ());
                    break;
                }
            }
            if (hidden != null) break;
        }
        // When burying was asked for or no wall face was found, the spawner goes one block under
        // the floor, offset diagonally from the centre, and buried is set to match.
        if (hidden == null) {
            buried = true;
            hidden = new BlockPos(r.x() + 1, r.floor() - 1, r.z() + 1);
        }
        BLOCKS.put(hidden, Blocks.SPAWNER.defaultBlockState());
        NESTS.put(hidden, new Nest(hidden, r.tier(), type, buried, List.copyOf(exits)));
    }

    /**
     * Creates a real mob, outfits it, places it centred on the exit's world position (origin plus
     * the local exit) and saves it. nestAtSpawn later converts that saved position back to a local
     * exit.
     */
    public static CompoundTag mobData(ServerLevel level, Nest nest, BlockPos origin, BlockPos exit) {
        Mob mob = nest.type().create(level, EntitySpawnReason.SPAWNER);
        if (mob == null) throw new IllegalStateException("Could not configure infestation mob");
        if (nest.type() == EntityTypes.SKELETON) mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        if (nest.type() == EntityTypes.ZOMBIE || nest.type() == EntityTypes.SKELETON) {
            int tier = nest.tier();
            // Armour rises with tier: tier 1 gets only leather boots, tier 4 gets chainmail boots,
            // chestplate, helmet and leggings, and tier 5 gets iron. Zombies from tier 4 up also
            // get an iron shovel.
            equip(mob, EquipmentSlot.FEET, tier < 3 ? Items.LEATHER_BOOTS : tier < 5 ? Items.CHAINMAIL_BOOTS : Items.IRON_BOOTS);
            if (tier >= 2) equip(mob, EquipmentSlot.CHEST, tier < 3 ? Items.LEATHER_CHESTPLATE : tier < 5 ? Items.CHAINMAIL_CHESTPLATE : Items.IRON_CHESTPLATE);
            if (tier >= 3) equip(mob, EquipmentSlot.HEAD, tier < 5 ? Items.CHAINMAIL_HELMET : Items.IRON_HELMET);
            if (tier >= 4) equip(mob, EquipmentSlot.LEGS, tier < 5 ? Items.CHAINMAIL_LEGGINGS : Items.IRON_LEGGINGS);
            if (tier >= 4 && nest.type() == EntityTypes.ZOMBIE) equip(mob, EquipmentSlot.MAINHAND, Items.IRON_SHOVEL);
        } else if (nest.type() == EntityTypes.SPIDER) {
            // Spider base armour is (tier − 1) × 2, so tier 3 gives 4.
            mob.getAttribute(Attributes.ARMOR).setBaseValue((nest.tier() - 1) * 2);
        }
        mob.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        mob.setCanPickUpLoot(false);
        mob.snapTo(origin.getX() + exit.getX() + 0.5, origin.getY() + exit.getY(),
                origin.getZ() + exit.getZ() + 0.5, 0.0F, 0.0F);
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        // The temporary mob is discarded once its tag is saved. UUID is removed so spawned copies
        // do not share one, and id is added because saveWithoutId omits it.
        mob.saveWithoutId(output);
        CompoundTag data = output.buildResult();
        mob.discard();
        data.remove("UUID");
        data.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(nest.type()).toString());
        return data;
    }

    private static void equip(Mob mob, EquipmentSlot slot, Item item) {
        mob.setItemSlot(slot, new ItemStack(item));
        mob.setDropChance(slot, 0.0F);
    }

    /**
     * Gives the spawner one equally weighted candidate per exit, with the first exit also used as
     * the initial SpawnData. origin must be the layout's world origin, since mobData adds it to
     * each exit.
     */
    public static void configure(WorldGenLevel level, SpawnerBlockEntity cage, Nest nest, BlockPos origin) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        WeightedList.Builder<SpawnData> potentials = WeightedList.builder();
        SpawnData first = null;
        for (BlockPos exit : nest.exits()) {
            SpawnData data = new SpawnData(mobData(level.getLevel(), nest, origin, exit),
                    Optional.empty(), Optional.empty());
            if (first == null) first = data;
            potentials.add(data, 1);
        }
        output.store("SpawnData", SpawnData.CODEC, first);
        output.store("SpawnPotentials", SpawnData.LIST_CODEC, potentials.build());
        // Timings are in ticks: the first spawn comes after 80, then every 300 to 600. Each cycle
        // spawns two mobs, capped at 4 nearby, or 5 for silverfish.
        output.putShort("Delay", (short) 80);
        output.putInt("MinSpawnDelay", 300);
        output.putInt("MaxSpawnDelay", 600);
        output.putInt("SpawnCount", 2);
        output.putInt("MaxNearbyEntities", nest.type() == EntityTypes.SILVERFISH ? 5 : 4);
        // The range reaches the farthest exit plus 2. For example, a farthest exit 7.3 blocks away
        // gives ceil(7.3) + 2 = 10.
        int range = (int) Math.ceil(nest.exits().stream().mapToDouble(p -> Math.sqrt(p.distSqr(nest.pos()))).max().orElse(4.0)) + 2;
        output.putInt("SpawnRange", range);
        output.putInt("RequiredPlayerRange", 18);
        // Applies the built tag through loadCustomOnly, then marks the block entity changed so it
        // gets saved.
        cage.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), output.buildResult()));
        cage.setChanged();
    }

    /**
     * Returns the nest only if four checks pass: the position lies in a Hollowback structure whose
     * first piece is a HollowbackPiece of layout version 5 or later, its local offset is an exit
     * of a nest of the same type, and that nest's spawner block is still present in a loaded
     * chunk. Otherwise it returns null.
     */
    private static Nest nestAtSpawn(ServerLevel level, BlockPos pos, EntityType<?> type) {
        var structure = level.registryAccess().lookupOrThrow(Registries.STRUCTURE).getValue(Hollowback.KEY);
        if (structure == null || !level.hasChunkAt(pos)) return null;
        StructureStart start = level.structureManager().getStructureWithPieceAt(pos,
                holder -> holder.value() == structure);
        if (!start.isValid() || !(start.getPieces().getFirst() instanceof HollowbackPiece piece)
                || piece.layoutVersion() < 5)
            return null;
        BlockPos origin = HollowbackPiece.origin(piece.getBoundingBox());
        BlockPos local = pos.subtract(origin);
        for (Nest nest : NESTS.values())
            if (nest.type() == type && nest.exits().contains(local)
                    && level.hasChunkAt(origin.offset(nest.pos()))
                    && level.getBlockState(origin.offset(nest.pos())).is(Blocks.SPAWNER))
                return nest;
        return null;
    }

    /**
     * For spawner spawns outside peaceful, forces placement to succeed at a nest exit; every other
     * spawn keeps its default result.
     */
    public static void placementCheck(MobSpawnEvent.SpawnPlacementCheck event) {
        if (event.getSpawnType() != EntitySpawnReason.SPAWNER
                || !(event.getLevel() instanceof ServerLevel level)
                || level.getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL)
            return;
        if (nestAtSpawn(level, event.getPos(), event.getEntityType()) != null)
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.SUCCEED);
    }

    /**
     * Stricter than placementCheck. It also requires that nothing obstructs the mob and that the
     * owning spawner block entity sits exactly at the matched nest's spawner.
     */
    public static void positionCheck(MobSpawnEvent.PositionCheck event) {
        if (event.getSpawnType() != EntitySpawnReason.SPAWNER || event.getSpawner() == null
                || !(event.getLevel() instanceof ServerLevel level)
                || level.getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL)
            return;
        Mob mob = event.getEntity();
        Nest nest = nestAtSpawn(level, mob.blockPosition(), mob.getType());
        if (nest == null || !mob.checkSpawnObstruction(level)) return;
        var owner = event.getSpawner().getOwner();
        if (owner == null || !(owner.left().orElse(null) instanceof SpawnerBlockEntity cage)) return;
        var structure = level.registryAccess().lookupOrThrow(Registries.STRUCTURE).getValue(Hollowback.KEY);
        StructureStart start = level.structureManager().getStructureWithPieceAt(
                mob.blockPosition(), holder -> holder.value() == structure);
        // The nest position is local, so it is offset by the structure origin before being
        // compared with the cage.
        if (cage.getBlockPos().equals(HollowbackPiece.origin(start.getBoundingBox()).offset(nest.pos())))
            event.setResult(MobSpawnEvent.PositionCheck.Result.SUCCEED);
    }
}
