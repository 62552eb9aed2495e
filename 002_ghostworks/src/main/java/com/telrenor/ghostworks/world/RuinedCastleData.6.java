package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.loot.LootTable;

public final class RuinedCastleData extends SavedData {
    private static final ResourceKey<LootTable> UPPER_LOOT = loot("ruined_castle_upper");

    private static final ResourceKey<LootTable> VAULT_LOOT = loot("ruined_castle_vault");
    private static final ResourceKey<LootTable> DEEP_LOOT = loot("ruined_castle_deep_vault");

    /**
     * Builds the keep's four floor slabs, then replaces the wall planes with the designed shell,
     * adds pillars and the parapet, and finishes with overgrowth. The shell must come after the
     * slabs because its clearing pass sets the whole perimeter from y 2 to 29 to air.
     */
    private static void buildKeep(ServerLevel level, BlockPos center) {
        RandomSource random = level.getRandom();
        int r = 15;
        // Floors sit seven blocks apart, matching the chiselled bands that placeDesignedKeepBlock
        // draws at y 8, 15, 22 and 29. Only the top slab at y 22 is holed by broken(); the lower
        // three are always solid.
        for (int y : new int[]{1, 8, 15, 22}) {
            for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) if (y < 22 || !broken(x, y, z, 101, 30)) set(level, center.offset(x, y, z), courtyardStone(random));
        }
        rebuildDesignedKeepShell(level, center);
        // Eight pillars span every storey, from y 2 to 22. Cells where broken() is true stay
        // empty, which gives each pillar gaps.
        for (int x : new int[]{-10, -5, 5, 10}) for (int z : new int[]{-10, 10}) for (int y = 2; y <= 22; y++) if (!broken(x, y, z, 107, 13)) set(level, center.offset(x, y, z), Blocks.QUARTZ_PILLAR.defaultBlockState());
        // The parapet runs only along the north face at y 29, stopping one short of each corner
        // column.
        for (int x = -14; x <= 14; x++) if (!broken(x, 29, -15, 109, 40)) set(level, center.offset(x, 29, -15), Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
        buildUpperOvergrowth(level, center);
    }

    /**
     * Wall planes at ±15 share their corner columns, so corners are written twice per pass.
     * Clearing everything first is what turns door, window and collapse cells into open air.
     * Without it, whatever stood there before would show through the gaps.
     */
    private static void rebuildDesignedKeepShell(ServerLevel level, BlockPos center) {
        int r = 15;
        // Clear the four wall planes before the designed shell is placed.
        for (int a = -r; a <= r; a++) for (int y = 2; y <= 29; y++) {
            set(level, center.offset(a, y, -r), Blocks.AIR.defaultBlockState());
            set(level, center.offset(a, y, r), Blocks.AIR.defaultBlockState());
            set(level, center.offset(-r, y, a), Blocks.AIR.defaultBlockState());
            set(level, center.offset(r, y, a), Blocks.AIR.defaultBlockState());
        }

        // Every wall cell goes through placeDesignedKeepBlock. It returns early for openings,
        // which the clearing pass has already left as air.
        for (int a = -r; a <= r; a++) for (int y = 2; y <= 29; y++) {
            placeDesignedKeepBlock(level, center, a, y, -r, Direction.NORTH);
            placeDesignedKeepBlock(level, center, a, y, r, Direction.SOUTH);
            placeDesignedKeepBlock(level, center, -r, y, a, Direction.WEST);
            placeDesignedKeepBlock(level, center, r, y, a, Direction.EAST);
        }
        // A ledge of slabs sits one block outside the shell at each inner floor level, to mark the
        // storeys from outside. It does not reach the corners, since a only runs from -14 to 14.
        for (int y : new int[]{8, 15, 22}) for (int a = -14; a <= 14; a++) {
            set(level, center.offset(a, y, -16), Blocks.STONE_BRICK_SLAB.defaultBlockState());
            set(level, center.offset(a, y, 16), Blocks.STONE_BRICK_SLAB.defaultBlockState());
            set(level, center.offset(-16, y, a), Blocks.STONE_BRICK_SLAB.defaultBlockState());
            set(level, center.offset(16, y, a), Blocks.STONE_BRICK_SLAB.defaultBlockState());
        }
        // Buttresses stand at ±10 along each face and step away from the wall by the given unit
        // direction.
        for (int a : new int[]{-10, 10}) {
            buildKeepButtress(level, center, a, -15, 0, -1);
            buildKeepButtress(level, center, a, 15, 0, 1);
            buildKeepButtress(level, center, -15, a, -1, 0);
            buildKeepButtress(level, center, 15, a, 1, 0);
        }
    }

    /**
     * along is the coordinate that runs along the wall. It is x for the north and south faces and
     * z for the east and west faces, so one set of rules covers all four walls.
     */
    private static void placeDesignedKeepBlock(ServerLevel level, BlockPos center, int x, int y,
                                               int z, Direction outward) {
        int along = outward.getAxis() == Direction.Axis.Z ? x : z;
        // The entrance is five wide (along -2..2) and five tall (y 2..6), and only on the south
        // face.
        boolean front = outward == Direction.SOUTH && Math.abs(along) <= 2 && y <= 6;
        // Windows are two blocks tall, one pair per storey, in three columns per face.
        boolean window = (y == 4 || y == 5 || y == 11 || y == 12 || y == 18 || y == 19 || y == 25 || y == 26)
                && (along == -8 || along == 0 || along == 8);
        // Breaches remove two opposite upper corners. The north-east is broken from y 22 up and
        // the south-west from y 26 up, which gives the ruined outline.
        boolean collapse = (y >= 22 && ((outward == Direction.NORTH && along >= 8)
                || (outward == Direction.EAST && along <= -8)))
                || (y >= 26 && ((outward == Direction.SOUTH && along <= -10)
                || (outward == Direction.WEST && along >= 10)));
        if (front || window || collapse) return;
        // Floor-level rows win over the ±12 andesite columns, and both win over the patterned
        // stone. designedExteriorStone is given world coordinates, so the pattern depends on where
        // the castle stands and uses no random source.
        BlockState state = y == 8 || y == 15 || y == 22 || y == 29
                ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                : (along == -12 || along == 12 ? Blocks.POLISHED_ANDESITE.defaultBlockState()
                : designedExteriorStone(center.getX() + x, center.getY() + y, center.getZ() + z));
        set(level, center.offset(x, y, z), state);
    }

    private static void buildKeepButtress(ServerLevel level, BlockPos center, int x, int z,
                                          int stepX, int stepZ) {
        for (int step = 1; step <= 3; step++) {
            // Steps 1..3 give heights 13, 9 and 5. Each step is one block further out, so the
            // buttress tapers outward. The top block of each step is chiselled.
            int height = 17 - step * 4;
            for (int y = 1; y <= height; y++) set(level, center.offset(x + stepX * step, y, z + stepZ * step),
                    y == height ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                            : Blocks.MOSSY_STONE_BRICKS.defaultBlockState());
        }
    }

    /**
     * A tier is 45×45 (r = 22), with a floor at topY and a ceiling seven blocks above. Callers use
     * topY -8, -16 and -24, so each tier's floor is the next tier's top.
     */
    private static void buildDungeonTier(ServerLevel level, BlockPos center, int topY, int tier) {
        RandomSource random = level.getRandom();
        BlockPos base = center.offset(0, topY, 0);
        int r = 22;
        for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) {
            set(level, base.offset(x, 0, z), dungeonStone(random, tier));
            set(level, base.offset(x, 7, z), dungeonStone(random, tier));
            for (int y = 1; y <= 6; y++) {
                boolean outer = Math.abs(x) == r || Math.abs(z) == r;
                boolean cross = x == 0 || z == 0;
                // Solid cells are the outer ring and the two axis walls. The axis walls leave
                // three-wide openings wherever the other coordinate is 2..4 in size. For example,
                // on the x = 0 wall, z = ±2, ±3 and ±4 are air, while the centre column (0,0)
                // stays stone.
                if (outer || (cross && (Math.abs(x) < 2 || Math.abs(x) > 4) && (Math.abs(z) < 2 || Math.abs(z) > 4)))
                    set(level, base.offset(x, y, z), dungeonStone(random, tier));
                else set(level, base.offset(x, y, z), Blocks.AIR.defaultBlockState());
            }
        }
        for (int x : new int[]{-16, -8, 8, 16}) for (int z : new int[]{-16, -8, 8, 16}) {
            // The pillar reaches y 6, and the lantern placed next replaces its top block.
            for (int y = 1; y <= 6; y++) set(level, base.offset(x, y, z), Blocks.QUARTZ_PILLAR.defaultBlockState());
            set(level, base.offset(x, 6, z), tier == 2 ? Blocks.SOUL_LANTERN.defaultBlockState() : Blocks.LANTERN.defaultBlockState());
        }
        // Any tier value other than 0 or 1 gets the deepest theme here and in decorateDungeonTier.
        if (tier == 0) {
            for (int x = -20; x <= 20; x += 5) set(level, base.offset(x, 1, -20), Blocks.MOSS_BLOCK.defaultBlockState());
        } else if (tier == 1) {
            for (int z = -18; z <= 18; z += 6) {
                set(level, base.offset(-20, 1, z), Blocks.COBWEB.defaultBlockState());
                set(level, base.offset(20, 2, z), Blocks.COBWEB.defaultBlockState());
            }
        } else {
            for (int x = -18; x <= 18; x += 6) {
                set(level, base.offset(x, 1, -20), Blocks.SOUL_SOIL.defaultBlockState());
                set(level, base.offset(x, 1, 20), Blocks.SCULK.defaultBlockState());
            }
        }
        decorateDungeonTier(level, base, tier);
    }

    private static void furnishCastle(ServerLevel level, BlockPos center) {
        RandomSource random = level.getRandom();
        buildLivedInRooms(level, center);
        placeChest(level, random, center.offset(-11, 2, -11), UPPER_LOOT);
        placeChest(level, random, center.offset(11, 9, -11), UPPER_LOOT);
        // Dungeon chests and spawners sit one block above each tier floor (-8, -16, -24), inside
        // the ±22 footprint.
        placeChest(level, random, center.offset(-17, -7, 17), UPPER_LOOT);
        placeChest(level, random, center.offset(-17, -15, -17), VAULT_LOOT);
        placeChest(level, random, center.offset(17, -15, 17), VAULT_LOOT);
        placeChest(level, random, center.offset(-17, -23, 17), DEEP_LOOT);
        placeChest(level, random, center.offset(17, -23, -17), DEEP_LOOT);
        placeChest(level, random, center.offset(0, -23, 0), DEEP_LOOT);
        placeSpawner(level, random, center.offset(14, -7, 14), EntityTypes.ZOMBIE);
        placeSpawner(level, random, center.offset(-14, -15, 14), EntityTypes.SKELETON);
        placeSpawner(level, random, center.offset(14, -15, -14), EntityTypes.CAVE_SPIDER);
        placeSpawner(level, random, center.offset(-14, -23, -14), Ghostworks.MOSSROT_SKELETON.get());
        placeSpawner(level, random, center.offset(14, -23, 14), Ghostworks.EBON_ROTMAW.get());
        for (BlockPos offset : SENTINEL_SPAWN_OFFSETS) {
            spawnSentinel(level, random, center.offset(offset.getX(), offset.getY(), offset.getZ()));
        }
        buildDungeonStairs(level, center);
        buildDenseKeepOvergrowth(level, center);
        repairCastlePlantSupports(level, center);
    }

    /**
     * Brings an existing castle's dungeon up to date: removes the old ladder shaft, replaces the
     * leftover quartz markers, redecorates the three tiers and builds the stairs. Chests and
     * sentinels are left untouched.
     */
    private static void upgradeDungeon(ServerLevel level, BlockPos center) {
        // This only touches blocks that still match the old layout. Ladders are removed from
        // column (0, 1) and quartz from column (0, 2), so running it on an already upgraded castle
        // changes nothing there.
        for (int y = -23; y <= 2; y++) {
            BlockPos old = center.offset(0, y, 1);
            if (level.getBlockState(old).is(Blocks.LADDER)) set(level, old, Blocks.AIR.defaultBlockState());
            BlockPos doorway = center.offset(0, y, 2);
            if (level.getBlockState(doorway).is(Blocks.QUARTZ_BRICKS)) {
                set(level, doorway, Blocks.MOSSY_STONE_BRICKS.defaultBlockState());
            }
        }
        if (level.getBlockState(center.offset(0, -24, 0)).is(Blocks.QUARTZ_BRICKS)) {
            // Replaces the old quartz marker in the deepest floor.
            set(level, center.offset(0, -24, 0), Blocks.POLISHED_DEEPSLATE.defaultBlockState());
        }
        // Decoration is written over the existing tiers without rebuilding their shells. The tops
        // passed in must match those used when the tiers were built.
        decorateDungeonTier(level, center.offset(0, -8, 0), 0);
        decorateDungeonTier(level, center.offset(0, -16, 0), 1);
        decorateDungeonTier(level, center.offset(0, -24, 0), 2);
        buildDungeonStairs(level, center);
        Ghostworks.LOGGER.info("Rebuilt the ruined castle dungeon with stairs and themed lower floors at {}, {}",
                center.getX(), center.getZ());
    }

    private static void decorateDungeonTier(ServerLevel level, BlockPos base, int tier) {
        if (tier == 0) buildSentinelBarracks(level, base);
        else if (tier == 1) buildRuinedPrison(level, base);
        else buildDeepSanctum(level, base);
    }

    private static void buildSentinelBarracks(ServerLevel level, BlockPos base) {
        // Bunks along the west wall, each with a barrel and bars.
        for (int z : new int[]{-16, -10, 8, 14}) {
            set(level, base.offset(-19, 1, z), Blocks.DARK_OAK_SLAB.defaultBlockState());
            set(level, base.offset(-18, 1, z), Blocks.DARK_OAK_SLAB.defaultBlockState());
            set(level, base.offset(-19, 3, z), Blocks.DARK_OAK_SLAB.defaultBlockState());
            set(level, base.offset(-18, 3, z), Blocks.DARK_OAK_SLAB.defaultBlockState());
            set(level, base.offset(-20, 1, z), Blocks.BARREL.defaultBlockState());
            set(level, base.offset(-20, 2, z), Blocks.IRON_BARS.defaultBlockState());
        }
        for (int x = 5; x <= 12; x++) {
            set(level, base.offset(x, 1, -8), Blocks.SPRUCE_SLAB.defaultBlockState());
            if (x % 2 == 0) {
                set(level, base.offset(x, 1, -10), Blocks.SPRUCE_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.NORTH));
                set(level, base.offset(x, 1, -6), Blocks.SPRUCE_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.SOUTH));
            }
        }
        set(level, base.offset(7, 2, -8), Blocks.CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true));
        set(level, base.offset(10, 2, -8), Blocks.CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true));
        set(level, base.offset(7, 1, 8), Blocks.SMITHING_TABLE.defaultBlockState());
        set(level, base.offset(9, 1, 8), Blocks.GRINDSTONE.defaultBlockState());
        set(level, base.offset(11, 1, 8), Blocks.ANVIL.defaultBlockState());
        for (int z = 5; z <= 11; z += 2) set(level, base.offset(19, 1, z), Blocks.BARREL.defaultBlockState());
        for (int x = 5; x <= 11; x += 2) {
            set(level, base.offset(x, 1, 18), Blocks.IRON_BARS.defaultBlockState());
            set(level, base.offset(x, 2, 18), Blocks.IRON_BARS.defaultBlockState());
        }
        set(level, base.offset(-6, 1, -7), Blocks.MOSS_BLOCK.defaultBlockState());
        set(level, base.offset(-6, 2, -7), Blocks.POTTED_FERN.defaultBlockState());
        set(level, base.offset(-8, 1, -7), Blocks.CRAFTING_TABLE.defaultBlockState());
    }

    private static void buildRuinedPrison(ServerLevel level, BlockPos base) {
        for (int z : new int[]{-11, 11}) for (int x = -20; x <= 20; x++) {
            // Leave a two-block doorway every seven blocks of the bar walls.
            boolean door = Math.floorMod(x + 20, 7) <= 1;
            if (door) continue;
            // The lower two rows of bars are always placed. Rows 3 and 4 are skipped wherever
            // broken() is true.
            for (int y = 1; y <= 4; y++) if (y < 3 || !broken(x, y, z, 307, 15)) set(level, base.offset(x, y, z), Blocks.IRON_BARS.defaultBlockState());
        }
        for (int x : new int[]{-18, -7, 7, 18}) for (int z : new int[]{-17, 17}) {
            set(level, base.offset(x, 1, z), Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
            set(level, base.offset(x, 2, z), Blocks.IRON_CHAIN.defaultBlockState());
            set(level, base.offset(x, 5, z), Blocks.IRON_CHAIN.defaultBlockState());
            set(level, base.offset(x, 4, z), Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        }
        set(level, base.offset(-7, 1, 5), Blocks.HEAVY_WEIGHTED_PRESSURE_PLATE.defaultBlockState());
        set(level, base.offset(-7, 2, 5), Blocks.IRON_CHAIN.defaultBlockState());
        set(level, base.offset(-10, 1, 5), Blocks.CAULDRON.defaultBlockState());
        set(level, base.offset(-4, 1, 5), Blocks.IRON_TRAPDOOR.defaultBlockState());
        set(level, base.offset(6, 1, 5), Blocks.LECTERN.defaultBlockState());
        set(level, base.offset(8, 1, 5), Blocks.CARTOGRAPHY_TABLE.defaultBlockState());
        set(level, base.offset(10, 1, 5), Blocks.BARREL.defaultBlockState());
        for (BlockPos bone : new BlockPos[]{new BlockPos(-19, 1, -18), new BlockPos(-9, 1, 17), new BlockPos(9, 1, -17), new BlockPos(19, 1, 18)}) {
            set(level, base.offset(bone.getX(), bone.getY(), bone.getZ()), Blocks.BONE_BLOCK.defaultBlockState());
        }
    }

    private static void buildDeepSanctum(ServerLevel level, BlockPos base) {
        for (int x = -9; x <= 9; x++) for (int z = -9; z <= 9; z++) {
            // The squared distance keeps this in integers. The ring holds cells between 43 and 72,
            // roughly radius 6.6 to 8.5. For example, (7,0) = 49 is placed, while (6,0) = 36 and
            // (8,3) = 73 are not.
            int distance = x * x + z * z;
            if (distance >= 43 && distance <= 72) set(level, base.offset(x, 1, z), Math.floorMod(x + z, 3) == 0
                    ? Blocks.CHISELED_DEEPSLATE.defaultBlockState() : Blocks.POLISHED_DEEPSLATE.defaultBlockState());
        }
        for (int[] point : new int[][]{{-7, -7}, {-7, 7}, {7, -7}, {7, 7}}) {
            set(level, base.offset(point[0], 1, point[1]), Blocks.SOUL_SOIL.defaultBlockState());
            set(level, base.offset(point[0], 2, point[1]), Blocks.SOUL_FIRE.defaultBlockState());
            set(level, base.offset(point[0], 3, point[1]), Blocks.IRON_BARS.defaultBlockState());
        }
        for (int[] altar : new int[][]{{-17, 0}, {17, 0}, {0, -17}, {0, 17}}) {
            int x = altar[0], z = altar[1];
            set(level, base.offset(x, 1, z), Blocks.CHISELED_DEEPSLATE.defaultBlockState());
            set(level, base.offset(x, 2, z), Blocks.DEEPSLATE_BRICK_SLAB.defaultBlockState());
            set(level, base.offset(x + (z == 0 ? 0 : 1), 1, z + (x == 0 ? 0 : 1)), Blocks.SCULK.defaultBlockState());
        }
        for (int x : new int[]{-19, 19}) for (int z = -15; z <= 15; z += 6) {
            for (int y = 1; y <= 4; y++) set(level, base.offset(x, y, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            set(level, base.offset(x, 5, z), Blocks.IRON_CHAIN.defaultBlockState());
            set(level, base.offset(x, 4, z), Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        }
        for (int z = -18; z <= 18; z += 4) {
            set(level, base.offset(-20, 1, z), Blocks.SCULK.defaultBlockState());
            set(level, base.offset(20, 1, z), Blocks.SOUL_SOIL.defaultBlockState());
        }
    }

    /**
     * Each run drops eight blocks, from one tier's top to the next: 0 → -8, -8 → -16, -16 → -24.
     * The three runs use different x and z so they do not overlap.
     */
    private static void buildDungeonStairs(ServerLevel level, BlockPos center) {
        buildStairRun(level, center, 0, 4, 12);
        buildStairRun(level, center, -8, -10, -4);
        buildStairRun(level, center, -16, 10, 12);
    }

    private static void buildStairRun(ServerLevel level, BlockPos center, int topY, int x, int startZ) {
        for (int step = 0; step <= 8; step++) {
            // Each step goes down one block and one block toward -z.
            BlockPos centre = center.offset(x, topY - step, startZ - step);
            for (int across = -1; across <= 1; across++) {
                BlockPos stair = centre.offset(across, 0, 0);
                set(level, stair, Blocks.POLISHED_DEEPSLATE_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.SOUTH));
                set(level, stair.below(), step % 3 == 0 ? Blocks.CHISELED_DEEPSLATE.defaultBlockState() : Blocks.DEEPSLATE_BRICKS.defaultBlockState());
                // Three blocks of air above every tread give headroom through the tier ceilings
                // the run cuts through.
                for (int above = 1; above <= 3; above++) set(level, stair.above(above), Blocks.AIR.defaultBlockState());
            }
            for (int side : new int[]{-2, 2}) set(level, centre.offset(side, 0, 0), Blocks.DEEPSLATE_BRICK_WALL.defaultBlockState());
            // The first and last steps are turned into flat landings so the run meets each floor
            // level evenly.
            if (step == 0 || step == 8) for (int across = -1; across <= 1; across++) {
                set(level, centre.offset(across, 0, 0), Blocks.POLISHED_DEEPSLATE.defaultBlockState());
            }
        }
    }

}
