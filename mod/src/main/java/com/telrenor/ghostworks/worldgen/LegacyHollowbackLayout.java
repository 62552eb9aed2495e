package com.telrenor.ghostworks.worldgen;

import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The first Hollowback, kept for pieces saved before layout versions existed: one dome over the crab's
 * den with six side rooms around it, all on one floor, reached by a ramp from the front. Template
 * coordinates: x -48..48, y 0..48, z -42..38.
 */
public final class LegacyHollowbackLayout {
    private LegacyHollowbackLayout() {}

    /** A side room: centre x and z, radii along x and z. */
    public record Room(int x, int z, int rx, int rz) {}

    private static final int MIN_X = -48, MAX_X = 48, MIN_Z = -42, MAX_Z = 38, HEIGHT = 49, FLOOR = 30;
    private static final int SIZE_Z = MAX_Z - MIN_Z + 1;

    public static final Room[] BROOD_ROOMS = {
        new Room(-32, -22, 8, 6), new Room(32, -22, 8, 6), new Room(-36, 6, 7, 7),
        new Room(36, 6, 7, 7), new Room(-24, 28, 8, 6), new Room(24, 28, 8, 6)
    };
    private static final BitSet OPEN = new BitSet();
    private static final BitSet SHELL = new BitSet();
    private static final Map<BlockPos, String> CONTAINERS = new LinkedHashMap<>();

    static {
        // The dome: an ellipsoid cap over the den floor
        for (int x = -20; x <= 20; x++) for (int z = -16; z <= 16; z++) for (int y = 1; y <= 14; y++)
            if (x * x / 400.0 + z * z / 256.0 + y * y / 196.0 <= 1) open(x, FLOOR + y, z);
        for (Room r : BROOD_ROOMS) {
            for (int dx = -r.rx(); dx <= r.rx(); dx++) for (int dz = -r.rz(); dz <= r.rz(); dz++)
                if (inside(r, r.x() + dx, r.z() + dz)) for (int y = 1; y <= 5; y++) open(r.x() + dx, FLOOR + y, r.z() + dz);
            // A passage straight along x, then along z, into the dome
            for (int x = Math.min(r.x(), 0); x <= Math.max(r.x(), 0); x++) for (int w = -1; w <= 1; w++)
                for (int y = 1; y <= 3; y++) open(x, FLOOR + y, r.z() + w);
            for (int z = Math.min(r.z(), 0); z <= Math.max(r.z(), 0); z++) for (int w = -1; w <= 1; w++)
                for (int y = 1; y <= 3; y++) open(w, FLOOR + y, z);
            CONTAINERS.put(new BlockPos(r.x() + r.rx() - 2, FLOOR + 1, r.z()), "hollowback_supplies");
        }
        // The ramp from the front edge down to the dome floor, one block per step at most
        for (int z = MIN_Z; z <= -16; z++) {
            int floor = FLOOR + Math.max(0, Math.round((-16 - z) * 15 / 26f));
            for (int x = -2; x <= 2; x++) for (int y = 1; y <= 3; y++) open(x, floor + y, z);
        }
        for (int x = MIN_X; x <= MAX_X; x++) for (int y = 0; y < HEIGHT; y++) for (int z = MIN_Z; z <= MAX_Z; z++) {
            if (!interior(x, y, z)) continue;
            for (int dx = -2; dx <= 2; dx++) for (int dy = -2; dy <= 2; dy++) for (int dz = -2; dz <= 2; dz++)
                if (inBox(x + dx, y + dy, z + dz)) SHELL.set(index(x + dx, y + dy, z + dz));
        }
    }

    private static boolean inside(Room r, int x, int z) {
        double ex = (double) (x - r.x()) / r.rx(), ez = (double) (z - r.z()) / r.rz();
        return ex * ex + ez * ez <= 1;
    }

    private static boolean inBox(int x, int y, int z) {
        return x >= MIN_X && x <= MAX_X && y >= 0 && y < HEIGHT && z >= MIN_Z && z <= MAX_Z;
    }

    private static int index(int x, int y, int z) {
        return ((x - MIN_X) * HEIGHT + y) * SIZE_Z + (z - MIN_Z);
    }

    private static void open(int x, int y, int z) {
        if (inBox(x, y, z)) OPEN.set(index(x, y, z));
    }

    public static boolean interior(int x, int y, int z) {
        return inBox(x, y, z) && OPEN.get(index(x, y, z));
    }

    /** Every room and the dome share one floor. */
    public static int floor(int x, int z) {
        return FLOOR;
    }

    public static int roomAt(int x, int y, int z) {
        if (y <= FLOOR || y > FLOOR + 5) return -1;
        for (int i = 0; i < BROOD_ROOMS.length; i++) if (inside(BROOD_ROOMS[i], x, z)) return i;
        return -1;
    }

    /** Air inside, moss under open cells, stone around them, a supply chest in each room; null beyond. */
    public static BlockState blockAt(int x, int y, int z) {
        if (!inBox(x, y, z) || !SHELL.get(index(x, y, z))) return null;
        if (CONTAINERS.containsKey(new BlockPos(x, y, z))) return Blocks.CHEST.defaultBlockState();
        if (interior(x, y, z)) return Blocks.AIR.defaultBlockState();
        return (interior(x, y + 1, z) ? Blocks.MOSS_BLOCK : Blocks.STONE).defaultBlockState();
    }

    /** The crab's home: two blocks below the middle of the dome floor, so that it stands on the floor at home + 3. */
    public static BlockPos denHome(BlockPos origin) {
        return origin.offset(0, FLOOR - 2, 0);
    }

    public static String lootTableAt(BlockPos local) {
        return CONTAINERS.getOrDefault(local, "hollowback_supplies");
    }
}
