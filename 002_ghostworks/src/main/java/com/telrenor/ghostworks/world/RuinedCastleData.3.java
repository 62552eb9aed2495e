package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.LeafboundPouncerEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;

public final class RuinedCastleData extends SavedData {
    private static void buildTerrainAwareBridgeAccess(ServerLevel level, BlockPos center) {
        BlockPos bridgeEnd = center.offset(0, -3, 40);
        // The heightmap is sampled two blocks south of the bridge end, under the ladder side, and
        // the minus 1 turns the first free Y into the top ground block. The landing and the column
        // both start from this groundY.
        int groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                bridgeEnd.getX(), bridgeEnd.getZ() + 2) - 1;
        int verticalGap = bridgeEnd.getY() - groundY;
        // With a drop of two blocks or less, no column, ladder, landing, ledges or deck cell is
        // built, and the bridge end stays as it is.
        if (verticalGap <= 2) {
            return;
        }

        for (int y = groundY + 1; y < bridgeEnd.getY(); y++) {
            int depth = bridgeEnd.getY() - y;
            // depth counts down from the deck, so the pattern hangs from the bridge. Every 9th
            // block below it is cracked, and every other 4th is mossy. Depth 36 is a multiple of
            // both, and the %9 test comes first, so it is cracked.
            BlockState support = depth % 9 == 0
                    ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState()
                    : depth % 4 == 0
                    ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                    : Blocks.STONE_BRICKS.defaultBlockState();
            set(level, new BlockPos(bridgeEnd.getX(), y, bridgeEnd.getZ()), support);
            set(level, new BlockPos(bridgeEnd.getX(), y, bridgeEnd.getZ() + 1),
                    Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.SOUTH));
        }

        // A mossy landing at the foot of the ladder, with two blocks of headroom.
        for (int x = -2; x <= 2; x++) {
            // z 41..44 runs south of the bridge end at z 40, so the landing sits under the ladder
            // at z 41. Placing air two blocks above each landing block clears any terrain that
            // would block the climb off the ladder.
            for (int z = 41; z <= 44; z++) {
                BlockPos landing = new BlockPos(center.getX() + x, groundY, center.getZ() + z);
                set(level, landing, Math.floorMod(x + z, 4) == 0
                        ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                        : Blocks.MOSSY_STONE_BRICKS.defaultBlockState());
                set(level, landing.above(), Blocks.AIR.defaultBlockState());
                set(level, landing.above(2), Blocks.AIR.defaultBlockState());
            }
        }

        // Leaf ledges every six blocks along the support column, seeded from their height,
        // placed only into air and leaving the ladder cells free.
        for (int y = groundY + 5; y < bridgeEnd.getY() - 2; y += 6) {
            // The salt is mixed with y and the center so that each ledge, and each castle, drops a
            // different set of cells.
            int shelfSalt = y * 19 + center.getX() - center.getZ();
            for (int x = -3; x <= 3; x++) {
                for (int z = 39; z <= 42; z++) {
                    // x 0 at z 40 and 41 is the support column and the ladder cell, so it is
                    // skipped to keep the climb open. The Manhattan limit of 4 around (0,40)
                    // rounds off the ledge corners.
                    if ((x == 0 && (z == 40 || z == 41))
                            || Math.abs(x) + Math.abs(z - 40) > 4
                            || broken(x, y, z, shelfSalt, 18)) {
                        continue;
                    }
                    BlockPos leaf = new BlockPos(center.getX() + x, y, center.getZ() + z);
                    if (level.getBlockState(leaf).isAir()) {
                        set(level, leaf, walkwayLeaves(x, z, shelfSalt));
                    }
                }
            }
        }

        // Ladder cell beside the bridge end: a ladder at deck level and clear headroom above it.
        for (int y = bridgeEnd.getY(); y <= bridgeEnd.getY() + 2; y++) {
            set(level, new BlockPos(bridgeEnd.getX(), y, bridgeEnd.getZ() + 1),
                    y == bridgeEnd.getY()
                            ? Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.SOUTH)
                            : Blocks.AIR.defaultBlockState());
        }
        // Mossy blocks and walls on either side of the bridge end form a low parapet beside the
        // deck cell.
        for (int x : new int[]{-1, 1}) {
            set(level, bridgeEnd.offset(x, 0, 0), Blocks.MOSSY_STONE_BRICKS.defaultBlockState());
            set(level, bridgeEnd.offset(x, 1, 0), Blocks.MOSSY_STONE_BRICK_WALL.defaultBlockState());
        }
    }

    private static void buildGrandGatehouse(ServerLevel level, BlockPos center) {
        // Gate wall with a stepped arch opening, flanked by two corner towers.
        for (int z = 28; z <= 31; z++) {
            for (int x = -10; x <= 10; x++) {
                // Integer division makes the crown step up once every two blocks toward the
                // middle. At x=0 the crown is 17, at |x|=4 it is 15, and from |x|=8 outward it is
                // 13.
                int crownY = 13 + Math.max(0, 4 - Math.abs(x) / 2);
                for (int y = 1; y <= crownY; y++) {
                    int width = Math.abs(x);
                    // The opening narrows as y rises: 7 wide up to y 6, then 5, 3 and 1 wide, and
                    // it is closed from y 11. The portcullis bars sit at y 11.
                    boolean opening = (y <= 6 && width <= 3)
                            || (y == 7 && width <= 2)
                            || (y == 8 && width <= 2)
                            || (y == 9 && width <= 1)
                            || (y == 10 && width == 0);
                    if (opening) {
                        set(level, center.offset(x, y, z), Blocks.AIR.defaultBlockState());
                    } else {
                        set(level, center.offset(x, y, z), designedExteriorStone(
                                center.getX() + x, center.getY() + y, center.getZ() + z));
                    }
                }
            }
        }
        // These two calls overwrite the ends of the gate wall at x ±10 and ±11. The arguments
        // differ only in mirror sign and in 17 against 19.
        buildDesignedCornerTower(level, center.offset(-11, 0, 30), 5, 17, -1, 1, 40);
        buildDesignedCornerTower(level, center.offset(11, 0, 30), 5, 19, 1, 1, 40);

        // Framing columns and a stepped arch.
        for (int side : new int[]{-1, 1}) {
            // towerX - side*5 puts the framing columns at x ±6, just inside the wall, matching the
            // banner positions.
            int towerX = side * 11;
            for (int y = 1; y <= 13; y++) {
                set(level, center.offset(towerX - side * 5, y, 30), Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
            }
        }
        for (int x = -4; x <= 4; x++) {
            // The case values trace the stepped arch one block in front of the wall (z 27). Its
            // apex is 11 at x 0, and it drops to 6 at |x| 4.
            int archHeight = switch (Math.abs(x)) {
                case 1 -> 10;
                case 2 -> 9;
                case 3 -> 8;
                case 4 -> 6;
                default -> 11;
            };
            set(level, center.offset(x, archHeight, 27), Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
        }

        // Portcullis iron bars with chain supports and two hanging soul lanterns.
        for (int x = -3; x <= 3; x++) {
            set(level, center.offset(x, 11, 29), Blocks.IRON_BARS.defaultBlockState());
        }
        for (int x : new int[]{-3, 3}) {
            for (int y = 12; y <= 15; y++) {
                set(level, center.offset(x, y, 29), Blocks.IRON_CHAIN.defaultBlockState());
            }
            set(level, center.offset(x, 12, 27), Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
            set(level, center.offset(x, 11, 27), Blocks.IRON_CHAIN.defaultBlockState());
            set(level, center.offset(x, 10, 27), Blocks.SOUL_LANTERN.defaultBlockState()
                    .setValue(LanternBlock.HANGING, true));
        }

        // Green and black banners, plus a stair roof that rises toward the middle of the gate.
        for (int x : new int[]{-6, 6}) {
            set(level, center.offset(x, 9, 27),
                    (x < 0 ? Blocks.WALL_BANNER.green().defaultBlockState() : Blocks.WALL_BANNER.black().defaultBlockState())
                            .setValue(WallBannerBlock.FACING, Direction.SOUTH));
        }
        for (int x = -8; x <= 8; x++) {
            // Division by 3 raises the roof in steps of three blocks: 19 at the centre, 18 at |x|
            // 3..5, and 16 from |x| 6 outward. Each side faces the middle.
            int roofY = 16 + Math.max(0, 3 - Math.abs(x) / 3);
            Direction facing = x < 0 ? Direction.EAST : Direction.WEST;
            set(level, center.offset(x, roofY, 27), Blocks.DEEPSLATE_TILE_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, facing));
            set(level, center.offset(x, roofY, 32), Blocks.DEEPSLATE_TILE_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, facing));
        }

        // A chiseled spine topped by an unweathered lightning rod.
        for (int y = 18; y <= 21; y++) {
            set(level, center.offset(0, y, 29), y == 21
                    ? Blocks.LIGHTNING_ROD.weathering().unaffected().defaultBlockState()
                    : Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
        }
    }

    private static void buildUpperOvergrowth(ServerLevel level, BlockPos center) {
        buildReclaimedTopFloor(level, center);
        buildUpperTree(level, center.offset(26, 15, -26), 709, 6, 3);
        buildUpperTree(level, center.offset(-26, 15, 26), 719, 6, 3);
        buildUpperTree(level, center.offset(26, 15, 26), 727, 8, 3);

        BlockPos[] mossPatches = {
                center.offset(-18, 12, -29), center.offset(-7, 12, -29),
                center.offset(8, 12, -29), center.offset(19, 12, -29),
                center.offset(-17, 12, 29), center.offset(8, 12, 29),
                center.offset(-29, 12, -17), center.offset(-29, 12, 8),
                center.offset(29, 12, -8), center.offset(29, 12, 18)
        };
        for (int index = 0; index < mossPatches.length; index++) {
            BlockPos patch = mossPatches[index];
            // Indexes 0, 3, 6 and 9 get ferns. Only index 4 gets grass, because index 8 is also
            // divisible by 4 but 0 was already taken by the first test. Every other index gets
            // carpet.
            if (index % 3 == 0) {
                placePlantOnMoss(level, patch, Blocks.FERN.defaultBlockState());
            } else if (index % 4 == 0) {
                placePlantOnMoss(level, patch, Blocks.SHORT_GRASS.defaultBlockState());
            } else {
                placeIfAir(level, patch, Blocks.MOSS_CARPET.defaultBlockState());
            }
        }
        hangUpperVine(level, center.offset(16, 28, -5), Direction.WEST, 10);
        hangUpperVine(level, center.offset(16, 27, 6), Direction.WEST, 7);
        hangUpperVine(level, center.offset(-16, 28, 5), Direction.EAST, 9);
        hangUpperVine(level, center.offset(-16, 25, -6), Direction.EAST, 6);
        hangUpperVine(level, center.offset(5, 28, -16), Direction.SOUTH, 8);
        hangUpperVine(level, center.offset(-5, 27, 16), Direction.NORTH, 7);
    }

    private static void buildExteriorWallOvergrowth(ServerLevel level, BlockPos center) {
        // A giant oak grows through the opened northwest corner tower.
        BlockPos northwestTower = center.offset(-26, 0, -26);
        // The tower is opened before the oak is grown, so the trunk and canopy are not blocked by
        // the tower masonry.
        tearOpenTowerForGiantOak(level, northwestTower);
        buildGiantTowerOak(level, northwestTower.offset(-2, 0, -2), 863);

        buildDenseExteriorLeafSkin(level, center);

        // Ivy curtains hanging down the outer wall faces.
        buildIvyCurtain(level, center.offset(-19, 10, 31), Direction.EAST, Direction.NORTH, 3, 8, 881);
        buildIvyCurtain(level, center.offset(-9, 10, 31), Direction.EAST, Direction.NORTH, 2, 7, 883);
        buildIvyCurtain(level, center.offset(10, 10, 31), Direction.EAST, Direction.NORTH, 2, 8, 887);
        buildIvyCurtain(level, center.offset(20, 10, 31), Direction.EAST, Direction.NORTH, 3, 6, 907);
        buildIvyCurtain(level, center.offset(-21, 10, -31), Direction.EAST, Direction.SOUTH, 3, 8, 911);
        buildIvyCurtain(level, center.offset(-8, 10, -31), Direction.EAST, Direction.SOUTH, 3, 7, 919);
        buildIvyCurtain(level, center.offset(5, 10, -31), Direction.EAST, Direction.SOUTH, 3, 9, 929);
        buildIvyCurtain(level, center.offset(31, 10, -18), Direction.SOUTH, Direction.WEST, 3, 8, 937);
        buildIvyCurtain(level, center.offset(31, 10, -5), Direction.SOUTH, Direction.WEST, 2, 7, 941);
        buildIvyCurtain(level, center.offset(31, 10, 10), Direction.SOUTH, Direction.WEST, 3, 9, 947);
        buildIvyCurtain(level, center.offset(-31, 10, -20), Direction.SOUTH, Direction.EAST, 3, 8, 953);
        buildIvyCurtain(level, center.offset(-31, 10, 7), Direction.SOUTH, Direction.EAST, 3, 9, 967);
        buildIvyCurtain(level, center.offset(-31, 10, 19), Direction.SOUTH, Direction.EAST, 2, 7, 971);

        // Small leaf patches clinging to the outer wall faces.
        buildWallLeafPatch(level, center.offset(-18, 8, 31), Direction.NORTH, 1087, 3);
        buildWallLeafPatch(level, center.offset(17, 7, 31), Direction.NORTH, 1091, 3);
        buildWallLeafPatch(level, center.offset(-9, 8, -31), Direction.SOUTH, 1093, 3);
        buildWallLeafPatch(level, center.offset(7, 9, -31), Direction.SOUTH, 1097, 3);
        buildWallLeafPatch(level, center.offset(31, 8, -15), Direction.WEST, 1103, 3);
        buildWallLeafPatch(level, center.offset(31, 7, 12), Direction.WEST, 1109, 3);
        buildWallLeafPatch(level, center.offset(-31, 8, -16), Direction.EAST, 1117, 3);
        buildWallLeafPatch(level, center.offset(-31, 7, 13), Direction.EAST, 1123, 3);

        // Each corner tower gets its own pair of salts, curtain one gets t and curtain two gets
        // t+6, with t rising by 17 per tower. The four towers use 977, 994, 1011 and 1028.
        int towerSalt = 977;
        for (int towerX : new int[]{-26, 26}) {
            for (int towerZ : new int[]{-26, 26}) {
                Direction xSupport = towerX < 0 ? Direction.EAST : Direction.WEST;
                Direction zSupport = towerZ < 0 ? Direction.SOUTH : Direction.NORTH;
                // The curtains sit 9 blocks further out from each tower along x and along z, and
                // each hangs from the support face that points back toward the castle.
                buildIvyCurtain(level, center.offset(towerX + (towerX < 0 ? -9 : 9), 15, towerZ),
                        Direction.SOUTH, xSupport, 2, 11, towerSalt);
                buildIvyCurtain(level, center.offset(towerX, 14, towerZ + (towerZ < 0 ? -9 : 9)),
                        Direction.EAST, zSupport, 2, 10, towerSalt + 6);
                towerSalt += 17;
            }
        }

        BlockPos[] wallTopPlants = {
                center.offset(-24, 12, 29), center.offset(-15, 12, 29),
                center.offset(14, 12, 29), center.offset(23, 12, 29),
                center.offset(-24, 12, -29), center.offset(-11, 12, -29),
                center.offset(2, 12, -29), center.offset(11, 12, -29),
                center.offset(29, 12, -21), center.offset(29, 12, -11),
                center.offset(29, 12, 3), center.offset(29, 12, 15),
                center.offset(-29, 12, -23), center.offset(-29, 12, 5),
                center.offset(-29, 12, 15), center.offset(-29, 12, 24)
        };
        for (int index = 0; index < wallTopPlants.length; index++) {
            BlockPos plant = wallTopPlants[index];
            placePlantOnMoss(level, plant, index % 4 == 0
                    ? Blocks.FLOWERING_AZALEA.defaultBlockState()
                    : index % 2 == 0 ? Blocks.FERN.defaultBlockState()
                    : Blocks.SHORT_GRASS.defaultBlockState());
        }

        int[][] bushOffsets = {
                {-17, -33}, {-5, -33}, {8, -33}, {18, -33},
                {-18, 33}, {-9, 33}, {10, 33}, {19, 33},
                {-33, -17}, {-33, 4}, {-33, 17},
                {33, -18}, {33, -5}, {33, 7}, {33, 19}
        };
        for (int index = 0; index < bushOffsets.length; index++) {
            // The bush salts step by 13 from 1031, which gives 1031 to 1213 over the 15 bushes.
            buildExteriorBush(level, center, bushOffsets[index][0], bushOffsets[index][1], 1031 + index * 13);
        }
        buildClimbableCastleGreenery(level, center);
    }

    /**
     * Nest spawn cells relative to the castle center. Order matters: buildLeafboundPouncerNests
     * gives only the first two a moss support block and gives the rest a leaf patch, and the tick
     * rotation walks the nests in array order.
     */
    private static final BlockPos[] LEAFBOUND_NEST_OFFSETS = {
            new BlockPos(-11, 23, 11), new BlockPos(11, 23, -11),
            new BlockPos(-18, 13, -32), new BlockPos(18, 13, 32),
            new BlockPos(-32, 13, 15), new BlockPos(32, 13, -15),
            new BlockPos(-30, 29, -29)
    };

    private static void buildLeafboundPouncerNests(ServerLevel level, BlockPos center) {
        // Each nest is a support block with a two-block-high clear spawn space above it.
        for (int index = 0; index < LEAFBOUND_NEST_OFFSETS.length; index++) {
            BlockPos spawn = center.offset(LEAFBOUND_NEST_OFFSETS[index].getX(),
                    LEAFBOUND_NEST_OFFSETS[index].getY(), LEAFBOUND_NEST_OFFSETS[index].getZ());
            BlockPos support = spawn.below();
            // The first two nests get a single moss block under them. The others get a 3x3 leaf
            // patch that fills only air around its centre, so existing masonry next to those nests
            // is kept.
            if (index < 2) {
                set(level, support, Blocks.MOSS_BLOCK.defaultBlockState());
            } else {
                // The remaining nests sit on a 3x3 patch of persistent oak leaves; the centre is
                // always set, the surrounding cells only where there is air.
                for (int x = -1; x <= 1; x++) {
                    for (int z = -1; z <= 1; z++) {
                        BlockPos leaf = support.offset(x, 0, z);
                        if (level.getBlockState(leaf).isAir() || (x == 0 && z == 0)) {
                            set(level, leaf, Blocks.OAK_LEAVES.defaultBlockState()
                                    .setValue(LeavesBlock.PERSISTENT, true));
                        }
                    }
                }
            }
            set(level, spawn, Blocks.AIR.defaultBlockState());
            set(level, spawn.above(), Blocks.AIR.defaultBlockState());
        }
    }

    /**
     * Runs on every call but acts only on game ticks divisible by 160 and never on Peaceful. At
     * most one pouncer is added per cycle, and none once 10 or more are inside the castle box.
     */
    private static void tickLeafboundPouncerNests(ServerLevel level, BlockPos center) {
        // Every 160 ticks, while fewer than 10 pouncers are around the castle, try to spawn one
        // at the first free nest near a player, starting from a rotating nest.
        if (level.getDifficulty() == Difficulty.PEACEFUL
                || level.getGameTime() % 160 != 0) {
            return;
        }
        // The census box reaches 58 blocks sideways and 36 vertically from the block at center,
        // which covers every nest offset (the widest is 32 sideways, 29 up). A pouncer that
        // wanders out of this box no longer counts toward the cap.
        AABB castleArea = new AABB(center).inflate(58.0, 36.0, 58.0);
        int population = level.getEntitiesOfClass(LeafboundPouncerEntity.class, castleArea).size();
        if (population >= 10) {
            return;
        }
        // Starts the search at a different nest each cycle: gameTime/160 counts 160-tick periods,
        // so with 7 nests period 15 starts at nest 1 (15 mod 7). Without this rotation the
        // lowest-index nest near a player would always win.
        int firstNest = Math.floorMod((int) (level.getGameTime() / 160), LEAFBOUND_NEST_OFFSETS.length);
        for (int attempt = 0; attempt < LEAFBOUND_NEST_OFFSETS.length; attempt++) {
            BlockPos offset = LEAFBOUND_NEST_OFFSETS[(firstNest + attempt) % LEAFBOUND_NEST_OFFSETS.length];
            BlockPos spawn = center.offset(offset.getX(), offset.getY(), offset.getZ());
            // 900.0 is 30 squared, so a nest only spawns while a living, non-spectator player is
            // within 30 blocks of the spawn cell's centre.
            boolean playerNearby = level.players().stream().anyMatch(player ->
                    player.isAlive() && !player.isSpectator()
                            && player.distanceToSqr(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5) <= 900.0);
            if (!playerNearby
                    || !level.getBlockState(spawn).isAir()
                    || !level.getBlockState(spawn.above()).isAir()) {
                continue;
            }
            // Leaves are not solid, so the three leaf kinds are accepted by name. That lets the
            // leaf-patch nests and walkway leaves still serve as a floor.
            BlockState support = level.getBlockState(spawn.below());
            boolean validSupport = support.isSolid()
                    || support.is(Blocks.OAK_LEAVES)
                    || support.is(Blocks.AZALEA_LEAVES)
                    || support.is(Blocks.FLOWERING_AZALEA_LEAVES);
            if (!validSupport) {
                continue;
            }
            LeafboundPouncerEntity spider = Ghostworks.LEAFBOUND_POUNCER.get()
                    .create(level, EntitySpawnReason.SPAWNER);
            // A null entity means the type could not be created. The whole cycle ends, because
            // every other nest would fail the same way.
            if (spider == null) {
                return;
            }
            spider.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
            spider.setYRot(level.getRandom().nextFloat() * 360.0F);
            spider.setXRot(0.0F);
            // If the body collides or the level refuses the entity, it is discarded and the loop
            // moves on to the next nest in the rotation. A successful add ends the cycle.
            if (level.noCollision(spider) && level.addFreshEntity(spider)) {
                return;
            }
            spider.discard();
        }
    }

    private static void buildClimbableCastleGreenery(ServerLevel level, BlockPos center) {
        // Older leaf routes are cleared before the serpentine and spiral walkways are built over
        // them.
        clearLegacyStraightLeafRoutes(level, center);
        buildSerpentineLeafWalkway(level, center.offset(-22, 0, -39),
                center.offset(-6, 11, -31), Direction.EAST, 1481);
        buildSerpentineLeafWalkway(level, center.offset(21, 0, 39),
                center.offset(9, 11, 31), Direction.WEST, 1499);
        buildSerpentineLeafWalkway(level, center.offset(-39, 0, 21),
                center.offset(-31, 11, 5), Direction.NORTH, 1511);
        buildSerpentineLeafWalkway(level, center.offset(39, 0, -21),
                center.offset(31, 11, -6), Direction.SOUTH, 1523);
        buildSpiralKeepWalkway(level, center, 1571);
        // The breaches are carved last, so walkway placement cannot refill them. Each breach
        // matches the wall end of one walkway listed above.
        buildWalkwayWallBreaches(level, center);
    }

    private static void buildWalkwayWallBreaches(ServerLevel level, BlockPos center) {
        // Small irregular breaches where the leaf walkways meet the outer walls and the keep.
        carveOrganicWallBreach(level, center.offset(-6, 10, -30), Direction.SOUTH, 3, 3, 1709);
        carveOrganicWallBreach(level, center.offset(9, 10, 30), Direction.NORTH, 3, 3, 1721);
        carveOrganicWallBreach(level, center.offset(-30, 10, 5), Direction.EAST, 3, 3, 1723);
        carveOrganicWallBreach(level, center.offset(30, 10, -6), Direction.WEST, 3, 3, 1733);
        carveOrganicWallBreach(level, center.offset(-8, 5, -15), Direction.SOUTH, 2, 2, 1741);
        carveOrganicWallBreach(level, center.offset(15, 12, -8), Direction.WEST, 2, 2, 1747);
        carveOrganicWallBreach(level, center.offset(0, 19, 15), Direction.NORTH, 2, 2, 1753);
        carveOrganicWallBreach(level, center.offset(-15, 26, 0), Direction.EAST, 2, 2, 1759);
    }
}
