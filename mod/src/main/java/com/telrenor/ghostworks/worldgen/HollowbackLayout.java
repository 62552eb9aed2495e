package com.telrenor.ghostworks.worldgen;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The current Hollowback plan (layout version 4 and later), in template coordinates relative to the
 * piece origin: x -64..64, y 0..119, z -70..56. Twelve depth bands of six chambers each descend nine
 * blocks per band from the wide entrance at y 110, z -70; each band's chambers are joined in a chain,
 * and long ramps in the side margins lead from a band's last chamber to the next band's first. Two
 * regions share each pair of bands, and the queen's den is the last chamber. Built once at class load,
 * then furnished by HollowbackColony.
 */
public final class HollowbackLayout {
    private HollowbackLayout() {}

    public enum Region {
        ROOTS("hollowback_roots"), FUNGAL("hollowback_fungal"), WATERS("hollowback_waters"),
        QUARRY("hollowback_quarry"), CRYSTAL("hollowback_crystal"), HEARTH("hollowback_hearth");

        public final String loot;

        Region(String loot) {
            this.loot = loot;
        }
    }

    /** A chamber: centre x and z, floor y, radii along x and z, depth band, open height and region. */
    public record Room(int x, int floor, int z, int rx, int rz, int tier, int height, Region region) {}

    static final int MIN_X = -64, MAX_X = 64, MIN_Z = -70, MAX_Z = 56, HEIGHT = 120;
    private static final int SIZE_Y = HEIGHT, SIZE_Z = MAX_Z - MIN_Z + 1;

    /** Grid of chamber centres: four columns and four rows. */
    private static final int[] COLUMNS = {-42, -14, 14, 42};
    private static final int[] ROWS = {-36, -12, 12, 36};
    /** Each band's chambers as column and row indices (W=0, w=1, e=2, E=3; A=0 .. D=3), in walking order. */
    private static final int[][][] PLANS = {
        {{2, 0}, {1, 0}, {1, 1}, {2, 1}, {2, 2}, {3, 2}},
        {{3, 0}, {3, 1}, {2, 1}, {2, 2}, {1, 2}, {0, 2}},
        {{0, 0}, {0, 1}, {1, 1}, {1, 0}, {2, 0}, {3, 0}},
        {{3, 3}, {3, 2}, {2, 2}, {2, 3}, {1, 3}, {0, 3}},
        {{0, 1}, {1, 1}, {1, 2}, {2, 2}, {2, 1}, {3, 1}},
        {{3, 3}, {3, 2}, {2, 2}, {1, 2}, {1, 1}, {0, 1}},
        {{0, 3}, {1, 3}, {1, 2}, {2, 2}, {2, 3}, {3, 3}},
        {{3, 0}, {2, 0}, {2, 1}, {1, 1}, {1, 0}, {0, 0}},
        {{0, 2}, {0, 1}, {1, 1}, {2, 1}, {2, 2}, {3, 2}},
        {{3, 0}, {3, 1}, {2, 1}, {2, 0}, {1, 0}, {0, 0}},
        {{0, 3}, {0, 2}, {1, 2}, {2, 2}, {2, 3}, {3, 3}},
        {{3, 0}, {2, 0}, {1, 0}, {1, 1}, {2, 1}},
    };
    /** Side alcoves sit where the gaps between rows and columns cross. */
    private static final int[] GAP_X = {-28, 0, 28};
    private static final int[] GAP_Z = {-24, 0, 24};

    public static final Room[] ROOMS = new Room[72];
    /** The rooms the brood may inhabit; an index from roomAt points into this array. */
    public static final Room[] BROOD_ROOMS = ROOMS;
    public static final Room[] ALCOVES = new Room[24];
    public static final Room DEN;

    public static final Map<BlockPos, String> CONTAINERS = new LinkedHashMap<>();
    public static final Map<BlockPos, Region> RESOURCE_NODES = new LinkedHashMap<>();
    /** Farm centres (the water cell); crops stand one above the 5 by 5 bed around each. */
    public static final List<BlockPos> FARMS = new ArrayList<>();

    /** Blocks placed over the carved caves: furniture, farms, lamps, deposits. */
    private static final Map<BlockPos, BlockState> BLOCKS = new LinkedHashMap<>();
    private static final BitSet OPEN = new BitSet();
    /** The rock shell, two blocks around every open cell; everything beyond it is left to the world. */
    private static final BitSet SHELL = new BitSet();

    static {
        for (int tier = 0; tier < 12; tier++) {
            int floor = floorOf(tier);
            Region region = Region.values()[tier / 2];
            for (int n = 0; n < PLANS[tier].length; n++) {
                int[] cell = PLANS[tier][n];
                ROOMS[tier * 6 + n] = new Room(COLUMNS[cell[0]], floor, ROWS[cell[1]], 9, 7, tier, 6, region);
            }
        }
        DEN = new Room(0, floorOf(11), 30, 15, 13, 11, 7, Region.HEARTH);
        ROOMS[71] = DEN;

        // The wide entrance hall with its arched roof, then the ramp down to the first band
        for (int x = -12; x <= 12; x++) {
            int arch = 2 + (int) Math.round(6 * Math.sqrt(1 - (x * x) / 169.0));
            for (int z = MIN_Z; z <= -66; z++) open(x, 111, 110 + arch, z);
        }
        tunnel(0, -66, 0, -52, 110, 101, 2);
        tunnel(0, -52, 0, ROWS[0], 101, 101, 1);
        tunnel(0, ROWS[0], COLUMNS[2], ROWS[0], 101, 101, 1);

        for (int i = 0; i < ROOMS.length; i++) carve(ROOMS[i]);
        for (int tier = 0; tier < 12; tier++) {
            int first = tier * 6, count = PLANS[tier].length;
            for (int n = 1; n < count; n++) link(ROOMS[first + n - 1], ROOMS[first + n]);
            if (tier < 11) {
                // Even bands descend in the east margin, odd bands in the west one
                Room last = ROOMS[first + count - 1], next = ROOMS[first + 6];
                int side = tier % 2 == 0 ? 58 : -58;
                tunnel(last.x(), last.z(), side, last.z(), last.floor(), last.floor(), 1);
                tunnel(side, last.z(), side, next.z(), last.floor(), next.floor(), 1);
                tunnel(side, next.z(), next.x(), next.z(), next.floor(), next.floor(), 1);
            }
        }
        // The den opens from the last band's final chamber
        Room before = ROOMS[70];
        tunnel(before.x() - 8, before.z(), before.x() - 8, DEN.z(), before.floor(), DEN.floor(), 1);
        // and leads west to where the keeper's workshop passage begins (DungeonWorkshop's plan)
        tunnel(DEN.x(), 28, -27, 28, DEN.floor(), DEN.floor(), 1);

        int alcove = 0;
        for (int tier = 0; tier < 12; tier++) {
            int placed = 0;
            // The crossings are tried from a different one per band, so neighbouring bands' alcoves
            // are spread out
            for (int k = 0; k < 9 && placed < 2; k++) {
                int cross = (k + tier * 4) % 9, gx = GAP_X[cross % 3], gz = GAP_Z[cross / 3];
                if (tier == 11 && gx == 0 && gz == 24) continue;
                Room host = null;
                for (int n = 0; n < PLANS[tier].length && host == null; n++) {
                    Room r = ROOMS[tier * 6 + n];
                    if (Math.abs(r.x() - gx) == 14 && Math.abs(r.z() - gz) == 12) host = r;
                }
                if (host == null) continue;
                Room a = new Room(gx, floorOf(tier), gz, 3, 3, tier, 4, host.region());
                ALCOVES[alcove++] = a;
                carve(a);
                tunnel(gx, gz, host.x(), gz, a.floor(), a.floor(), 1);
                tunnel(host.x(), gz, host.x(), host.z(), a.floor(), a.floor(), 1);
                placed++;
            }
        }
        if (alcove != ALCOVES.length) throw new IllegalStateException("Hollowback alcoves: " + alcove);

        for (int x = MIN_X; x <= MAX_X; x++) for (int y = 0; y < HEIGHT; y++) for (int z = MIN_Z; z <= MAX_Z; z++) {
            if (!OPEN.get(index(x, y, z))) continue;
            for (int dx = -2; dx <= 2; dx++) for (int dy = -2; dy <= 2; dy++) for (int dz = -2; dz <= 2; dz++)
                if (inBox(x + dx, y + dy, z + dz)) SHELL.set(index(x + dx, y + dy, z + dz));
        }

        // Deposits in the walls of every chamber outside the quarry, which seeds its own ore
        for (int i = 0; i < ROOMS.length - 1; i++) {
            Room r = ROOMS[i];
            if (r.region() == Region.QUARRY) continue;
            for (int side : new int[] {-1, 1}) for (int dy = 2; dy <= 3; dy++) {
                for (int step = 1; step <= r.rx() + 3; step++) {
                    int x = r.x() + side * step, y = r.floor() + dy;
                    if (interior(x, y, r.z())) continue;
                    Block node = switch (r.region()) {
                        case ROOTS -> Blocks.OAK_LOG;
                        case FUNGAL -> Blocks.BONE_BLOCK;
                        case WATERS -> Blocks.CLAY;
                        case CRYSTAL -> dy == 2 ? Blocks.AMETHYST_BLOCK : Blocks.DEEPSLATE_LAPIS_ORE;
                        default -> Blocks.DEEPSLATE_REDSTONE_ORE;
                    };
                    put(x, y, r.z(), node);
                    RESOURCE_NODES.put(new BlockPos(x, y, r.z()), r.region());
                    break;
                }
            }
        }
        // Alcoves keep the expedition's caches: supplies, ingredients, or the region's own stores
        for (int i = 0; i < ALCOVES.length; i++)
            container(ALCOVES[i], 2, 2, i % 3 == 1, switch (i % 3) {
                case 0 -> "hollowback_supplies";
                case 1 -> "hollowback_ingredients";
                default -> ALCOVES[i].region().loot;
            });
        for (int i = 0; i < ROOMS.length; i++) HollowbackColony.decorate(ROOMS[i], i);
    }

    /** Each band's floor lies nine blocks below the one above: band 0 at 101, band 11 at 2. */
    private static int floorOf(int tier) {
        return 101 - tier * 9;
    }

    private static boolean inBox(int x, int y, int z) {
        return x >= MIN_X && x <= MAX_X && y >= 0 && y < HEIGHT && z >= MIN_Z && z <= MAX_Z;
    }

    private static int index(int x, int y, int z) {
        return ((x - MIN_X) * SIZE_Y + y) * SIZE_Z + (z - MIN_Z);
    }

    private static void open(int x, int fromY, int toY, int z) {
        for (int y = fromY; y <= toY; y++) if (inBox(x, y, z)) OPEN.set(index(x, y, z));
    }

    /** Whether a column lies in a room's footprint: an ellipse for the den, a rounded rectangle otherwise. */
    private static double shape(Room r, int dx, int dz) {
        double ex = (double) dx / r.rx(), ez = (double) dz / r.rz();
        return r == DEN ? ex * ex + ez * ez : ex * ex * ex * ex + ez * ez * ez * ez;
    }

    /** Opens a chamber: at least three blocks high at its rim, rising to its full height in the middle. */
    private static void carve(Room r) {
        for (int dx = -r.rx(); dx <= r.rx(); dx++) for (int dz = -r.rz(); dz <= r.rz(); dz++) {
            double e = shape(r, dx, dz);
            if (e > 1) continue;
            int height = 3 + (int) Math.round((r.height() - 3) * Math.sqrt(1 - e));
            open(r.x() + dx, r.floor() + 1, r.floor() + height, r.z() + dz);
        }
    }

    /** A straight passage joining two chambers of a band. */
    private static void link(Room a, Room b) {
        tunnel(a.x(), a.z(), b.x(), b.z(), a.floor(), b.floor(), 1);
    }

    /**
     * An axis-aligned passage 2 * half + 1 wide and three high, whose floor runs evenly from fromFloor
     * to toFloor, so it never changes by more than one block per step.
     */
    private static void tunnel(int x1, int z1, int x2, int z2, int fromFloor, int toFloor, int half) {
        int length = Math.abs(x2 - x1) + Math.abs(z2 - z1);
        for (int s = 0; s <= length; s++) {
            int x = x1 + Integer.signum(x2 - x1) * s, z = z1 + Integer.signum(z2 - z1) * s;
            int floor = length == 0 ? fromFloor : fromFloor + (int) Math.round((toFloor - fromFloor) * (double) s / length);
            for (int w = -half; w <= half; w++) {
                if (x1 == x2) open(x + w, floor + 1, floor + 3, z);
                else open(x, floor + 1, floor + 3, z + w);
            }
        }
    }

    public static boolean interior(int x, int y, int z) {
        return inBox(x, y, z) && OPEN.get(index(x, y, z));
    }

    /** The plan's block at a template position, or null where the plan leaves the world as it is. */
    public static BlockState blockAt(int x, int y, int z) {
        BlockState placed = BLOCKS.get(new BlockPos(x, y, z));
        return placed != null ? placed : terrain(x, y, z);
    }

    /** The carved caves alone: air inside, the band's floor under open cells, rock in the shell. */
    static BlockState terrain(int x, int y, int z) {
        if (!inBox(x, y, z) || !SHELL.get(index(x, y, z))) return null;
        if (OPEN.get(index(x, y, z))) return Blocks.AIR.defaultBlockState();
        if (interior(x, y + 1, z)) {
            int tier = Math.clamp((101 - y + 4) / 9, 0, 11);
            return (switch (Region.values()[tier / 2]) {
                case ROOTS -> Blocks.MOSS_BLOCK;
                case FUNGAL -> Blocks.MYCELIUM;
                case WATERS -> Blocks.CLAY;
                case QUARRY -> Blocks.STONE;
                case CRYSTAL -> Blocks.CALCITE;
                case HEARTH -> Blocks.DEEPSLATE_TILES;
            }).defaultBlockState();
        }
        return (y >= 56 ? Blocks.STONE : Blocks.DEEPSLATE).defaultBlockState();
    }

    /** The floor height of a column near a room: the highest solid cell with open space above it. */
    public static int ground(Room r, int x, int z) {
        for (int y = r.floor() + r.height(); y >= r.floor() - 9; y--)
            if (interior(x, y + 1, z) && !interior(x, y, z)) return y;
        return r.floor();
    }

    /** The room whose open space holds the position, as an index into BROOD_ROOMS, or -1. */
    public static int roomAt(int x, int y, int z) {
        for (int i = 0; i < BROOD_ROOMS.length; i++) {
            Room r = BROOD_ROOMS[i];
            if (y > r.floor() && y <= r.floor() + r.height() && Math.abs(x - r.x()) <= r.rx()
                    && Math.abs(z - r.z()) <= r.rz() && shape(r, x - r.x(), z - r.z()) <= 1) return i;
        }
        return -1;
    }

    /** Brood living in a room: none in the first band or the den, then one to three as the bands deepen. */
    public static int population(Room r) {
        if (r == DEN || r.tier() == 0) return 0;
        return Math.min(3, 1 + r.tier() / 4);
    }

    /**
     * The worker a room draws (an index of Hollowback.TYPES: 0 scavenger, 1 clawguard, 2 gardener,
     * 3 archive keeper): each region has its usual worker and, one time in three, a second kind.
     */
    public static int workerVariant(int id, RandomSource random) {
        boolean second = random.nextInt(3) == 0;
        return switch (BROOD_ROOMS[id].region()) {
            case ROOTS, FUNGAL, WATERS -> second ? 0 : 2;
            case QUARRY -> second ? 1 : 0;
            case CRYSTAL -> second ? 1 : 3;
            case HEARTH -> second ? 3 : 1;
        };
    }

    /** Where the crab is bound: two blocks below the middle of the den's floor, so that it stands on the floor at home + 3. */
    public static BlockPos denHome(BlockPos origin) {
        return origin.offset(DEN.x(), DEN.floor() - 2, DEN.z());
    }

    public static String lootTableAt(BlockPos local) {
        return CONTAINERS.getOrDefault(local, "hollowback_supplies");
    }

    public static void put(int x, int y, int z, Block block) {
        put(x, y, z, block.defaultBlockState());
    }

    static void put(int x, int y, int z, BlockState state) {
        BLOCKS.put(new BlockPos(x, y, z), state);
    }

    /** Places a block dy above the room's ground at an offset from its centre, only into open space. */
    public static void furniture(Room r, int dx, int dy, int dz, Block block) {
        furniture(r, dx, dy, dz, block.defaultBlockState());
    }

    public static void furniture(Room r, int dx, int dy, int dz, BlockState state) {
        int x = r.x() + dx, z = r.z() + dz, y = ground(r, x, z) + dy;
        if (interior(x, y, z)) put(x, y, z, state);
    }

    /** A chest (or a barrel) on the floor, filled from the named table when the piece is placed. */
    public static void container(Room r, int dx, int dz, boolean barrel, String loot) {
        int x = r.x() + dx, z = r.z() + dz, y = ground(r, x, z) + 1;
        if (!interior(x, y, z)) return;
        put(x, y, z, barrel ? Blocks.BARREL.defaultBlockState()
                : Blocks.CHEST.defaultBlockState());
        CONTAINERS.put(new BlockPos(x, y, z), loot);
    }

    /** A light set into the ceiling above a floor spot. */
    public static void lamp(Room r, int dx, int dz) {
        int x = r.x() + dx, z = r.z() + dz, y = ground(r, x, z) + 1;
        if (!interior(x, y, z)) return;
        while (interior(x, y, z)) y++;
        put(x, y, z, Blocks.SHROOMLIGHT);
    }

    /**
     * A 5 by 5 bed of farmland around a water cell, with crops on the farmland and four grow lights
     * hung four blocks above the bed's corners. The crops are planted by the piece once the light holds.
     */
    public static void farm(Room r, int dx, int dz) {
        int cx = r.x() + dx, cz = r.z() + dz, y = r.floor();
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++)
            if (ground(r, cx + x, cz + z) != y || !interior(cx + x, y + 4, cz + z)) return;
        FARMS.add(new BlockPos(cx, y, cz));
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
            if (x == 0 && z == 0) { put(cx, y, cz, Blocks.WATER); continue; }
            put(cx + x, y, cz + z, Blocks.FARMLAND);
            put(cx + x, y + 1, cz + z, Blocks.WHEAT);
        }
        for (int x : new int[] {-2, 2}) for (int z : new int[] {-2, 2}) put(cx + x, y + 4, cz + z, Blocks.SHROOMLIGHT);
    }

    /** A mushroom patch on mycelium; a big one grows a stem with a cap. */
    public static void mushroom(Room r, int dx, int dz, boolean big) {
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
            int px = r.x() + dx + x, pz = r.z() + dz + z, y = ground(r, px, pz);
            if (y != r.floor() || !interior(px, y + 1, pz)) continue;
            put(px, y, pz, Blocks.MYCELIUM);
            if (!big && (x + z) % 2 == 0) put(px, y + 1, pz, (x == 0 ? Blocks.RED_MUSHROOM : Blocks.BROWN_MUSHROOM));
        }
        if (!big) return;
        for (int y = 1; y <= 3; y++) furniture(r, dx, y, dz, Blocks.MUSHROOM_STEM);
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) furniture(r, dx + x, 4, dz + z, Blocks.RED_MUSHROOM_BLOCK);
    }

    /** Roots hanging from the ceiling above a spot, over a patch of rooted dirt. */
    public static void roots(Room r, int dx, int dz) {
        int x = r.x() + dx, z = r.z() + dz, y = ground(r, x, z);
        if (y != r.floor() || !interior(x, y + 1, z)) return;
        put(x, y, z, Blocks.ROOTED_DIRT);
        int top = y + 1;
        while (interior(x, top, z)) top++;
        put(x, top, z, Blocks.ROOTED_DIRT);
        if (top - 1 > y + 2) put(x, top - 1, z, Blocks.HANGING_ROOTS);
    }

    /** A round pool sunk into the floor; the id decides its size. Every cell rests on rock. */
    public static void pool(Room r, int dx, int dz, int id) {
        int radius = 2 + Math.floorMod(id, 2);
        for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) {
            if (x * x + z * z > radius * radius) continue;
            int px = r.x() + dx + x, pz = r.z() + dz + z, y = ground(r, px, pz);
            if (y == r.floor() && interior(px, y + 1, pz)) put(px, y, pz, Blocks.WATER);
        }
    }
}
