/*
 * Builds the version-3 furnishings once, in a static initializer, into position-keyed maps, then
 * answers block and loot queries from them and passes every other question on to HollowbackLayout.
 * Chest placement reads ground and interior from HollowbackLayout, so its ROOMS must be ready
 * before this class loads. FARMS collects the water centre of each bed.
 */
package com.telrenor.ghostworks.worldgen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Layout version 3, the regional caves before the colony moved in: the same chambers and regions as
 * HollowbackLayout, furnished only with one regional cache per chamber and the fungal beds. Kept so
 * pieces saved with version 3 go on producing their own blocks and loot.
 */
public final class HollowbackLayoutV3 {
    private HollowbackLayoutV3() {}

    public static final HollowbackLayout.Room[] BROOD_ROOMS = HollowbackLayout.ROOMS;
    public static final List<BlockPos> FARMS = new ArrayList<>();
    private static final Map<BlockPos, BlockState> BLOCKS = new LinkedHashMap<>();
    private static final Map<BlockPos, String> CONTAINERS = new LinkedHashMap<>();

    static {
        // Stops one short of the last room, so the last entry of ROOMS never gets a cache or a
        // bed.
        for (int id = 0; id < BROOD_ROOMS.length - 1; id++) {
            HollowbackLayout.Room r = BROOD_ROOMS[id];
            // The cache sits five blocks east and four north of the room centre, one above the
            // ground there: a room centred at x 10, z 20 gets its chest at x 15, z 16.
            int x = r.x() + 5, z = r.z() - 4, y = ground(r, x, z) + 1;
            // Skipped when that cell is not open, so no chest is set into rock; such a room has no
            // cache, and lootTableAt falls back to its default.
            if (interior(x, y, z)) {
                BLOCKS.put(new BlockPos(x, y, z), Blocks.CHEST.defaultBlockState());
                CONTAINERS.put(new BlockPos(x, y, z), r.region().loot);
            }
            // Only fungal rooms with an even index get a bed, four blocks west of the centre at
            // the room's floor level.
            if (r.region() == HollowbackLayout.Region.FUNGAL && id % 2 == 0) bed(BLOCKS, FARMS, r.x() - 4, r.floor(), r.z());
        }
    }

    /** A 5 by 5 bed: water in the middle, crops on farmland around it. */
    static void bed(Map<BlockPos, BlockState> blocks, List<BlockPos> farms, int cx, int y, int cz) {
        // Records the water centre, not a corner; HollowbackLayoutV2 also calls this with its own
        // maps and list.
        farms.add(new BlockPos(cx, y, cz));
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
            // The centre gets water and no crop, and the other 24 cells get farmland with wheat
            // one above, so cx 6 covers x 4 to 8.
            if (x == 0 && z == 0) { blocks.put(new BlockPos(cx, y, cz), Blocks.WATER.defaultBlockState()); continue; }
            blocks.put(new BlockPos(cx + x, y, cz + z), Blocks.FARMLAND.defaultBlockState());
            blocks.put(new BlockPos(cx + x, y + 1, cz + z), Blocks.WHEAT.defaultBlockState());
        }
    }

    public static BlockState blockAt(int x, int y, int z) {
        BlockState placed = BLOCKS.get(new BlockPos(x, y, z));
        // Cells this layout did not furnish come from the shared terrain.
        return placed != null ? placed : HollowbackLayout.terrain(x, y, z);
    }

    public static boolean interior(int x, int y, int z) {
        return HollowbackLayout.interior(x, y, z);
    }

    public static int ground(HollowbackLayout.Room r, int x, int z) {
        return HollowbackLayout.ground(r, x, z);
    }

    public static int roomAt(int x, int y, int z) {
        return HollowbackLayout.roomAt(x, y, z);
    }

    public static int workerVariant(int id, RandomSource random) {
        return HollowbackLayout.workerVariant(id, random);
    }

    public static BlockPos denHome(BlockPos origin) {
        return HollowbackLayout.denHome(origin);
    }

    public static String lootTableAt(BlockPos local) {
        // Positions without a recorded cache, including rooms whose chest was skipped, answer with
        // the supply table.
        return CONTAINERS.getOrDefault(local, "hollowback_supplies");
    }
}
