package com.telrenor.ghostworks.worldgen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Layout version 2, the deep dungeon before the regions: the same chambers, each given one of six
 * themes by its index instead of a region, with a supply chest per chamber and beds in the gardeners'
 * chambers. Kept so pieces saved with version 2 go on producing their own blocks and loot.
 */
public final class HollowbackLayoutV2 {
    private HollowbackLayoutV2() {}

    public static final HollowbackLayout.Room[] BROOD_ROOMS = HollowbackLayout.ROOMS;
    public static final List<BlockPos> FARMS = new ArrayList<>();
    private static final Map<BlockPos, BlockState> BLOCKS = new LinkedHashMap<>();
    private static final Map<BlockPos, String> CONTAINERS = new LinkedHashMap<>();

    static {
        for (int id = 0; id < BROOD_ROOMS.length - 1; id++) {
            HollowbackLayout.Room r = BROOD_ROOMS[id];
            int x = r.x() - 5, z = r.z() + 4, y = HollowbackLayout.ground(r, x, z) + 1;
            if (interior(x, y, z)) {
                BLOCKS.put(new BlockPos(x, y, z), (theme(id) % 2 == 0 ? Blocks.CHEST : Blocks.BARREL).defaultBlockState());
                CONTAINERS.put(new BlockPos(x, y, z), theme(id) % 2 == 0 ? "hollowback_supplies" : "hollowback_ingredients");
            }
            if (theme(id) == 2) HollowbackLayoutV3.bed(BLOCKS, FARMS, r.x() + 4, r.floor(), r.z());
        }
    }

    /** A chamber's theme, 0 to 5, by its place in its band. */
    public static int theme(int id) {
        return Math.floorMod(id, 6);
    }

    public static BlockState blockAt(int x, int y, int z) {
        BlockState placed = BLOCKS.get(new BlockPos(x, y, z));
        return placed != null ? placed : HollowbackLayout.terrain(x, y, z);
    }

    public static boolean interior(int x, int y, int z) {
        return HollowbackLayout.interior(x, y, z);
    }

    public static int roomAt(int x, int y, int z) {
        return HollowbackLayout.roomAt(x, y, z);
    }

    public static BlockPos denHome(BlockPos origin) {
        return HollowbackLayout.denHome(origin);
    }

    public static String lootTableAt(BlockPos local) {
        return CONTAINERS.getOrDefault(local, "hollowback_supplies");
    }
}
