/*
 * Builds, once at class load, an overlay of block states and a list of mob spawn spots on top of
 * the room layout from HollowbackLayout and the blocks from HollowbackInfestation. The static
 * block decorates rooms 0 to 35, nether-style for ids keyed in POCKETS and lush otherwise, then
 * reverts covered nylium, then picks wildlife spots. Every read goes through blockAt, so later
 * stamping sees earlier edits and the overlay wins over the underlying blocks. Decoration choices
 * come from seed, a position hash, so the same layout always yields the same result.
 */
package com.telrenor.ghostworks.worldgen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NyliumBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.lighting.LightEngine;

/**
 * Supplemental stamping for Hollowback niches and wildlife placements.
 */
public final class HollowbackEcology {
    private HollowbackEcology() {}

    public enum Pocket { CRIMSON, WARPED, BASALT }
    public record Habitat(BlockPos pos, EntityType<? extends Mob> type) {}

    /**
     * Room ids that get nether decoration; every other id from 0 to 35 is decorated as lush.
     */
    public static final Map<Integer, Pocket> POCKETS = Map.of(7, Pocket.CRIMSON, 19, Pocket.WARPED, 29, Pocket.BASALT);
    /**
     * Insertion-ordered and keyed by position, so a later put at the same position overwrites an
     * earlier one, which canopy relies on when it swaps leaves for rooted dirt.
     */
    public static final Map<BlockPos, BlockState> BLOCKS = new LinkedHashMap<>();
    public static final List<Habitat> HABITATS = new ArrayList<>();

    /**
     * The overlay is checked first, then HollowbackInfestation; the helper predicates below treat
     * a null state as neither air nor ground.
     */
    public static BlockState blockAt(int x, int y, int z) {
        BlockState state = BLOCKS.get(new BlockPos(x, y, z));
        return state != null ? state : HollowbackInfestation.blockAt(x, y, z);
    }

    private static void put(int x, int y, int z, Block block) { put(x, y, z, block.defaultBlockState()); }
    private static void put(int x, int y, int z, BlockState state) { BLOCKS.put(new BlockPos(x, y, z), state); }

    private static boolean air(int x, int y, int z) { BlockState s = blockAt(x, y, z); return s != null && s.isAir(); }
    /**
     * Blocks that decoration may overwrite: air or low ground cover.
     */
    private static boolean plant(BlockState s) { return s != null && (s.isAir() || s.is(Blocks.FERN) || s.is(Blocks.SHORT_GRASS) || s.is(Blocks.MOSS_CARPET)); }
    private static boolean ground(BlockState s) { return s != null && (s.is(Blocks.MOSS_BLOCK) || s.is(Blocks.GRASS_BLOCK) || s.is(Blocks.ROOTED_DIRT) || s.is(Blocks.MYCELIUM) || s.is(Blocks.STONE) || s.is(Blocks.CLAY)); }

    /**
     * Note the argument order x, z, y. True when the point lies within 2 blocks on every axis of
     * any nest exit, a 5x5x5 cube; callers skip such columns so the area around exits is left
     * undecorated.
     */
    private static boolean exit(int x, int z, int y) {
        for (HollowbackInfestation.Nest nest : HollowbackInfestation.NESTS.values()) {
            for (BlockPos p : nest.exits()) {
                if (Math.abs(p.getY() - y) <= 2 && Math.abs(p.getX() - x) <= 2 && Math.abs(p.getZ() - z) <= 2) return true;
            }
        }
        return false;
    }

    /**
     * Deterministic hash in 0..28; for example x=1, z=2, tier 0 gives 47+62=109, and 109 mod 29 =
     * 22. floorMod keeps negative coordinates in range.
     */
    private static int seed(int x, int z, int tier) { return Math.floorMod(x * 47 + z * 31 + tier * 17, 29); }

    static {
        // Rooms must be decorated before the nylium pass and the habitat search, since both read
        // the finished overlay.
        for (int id = 0; id < 36; id++) {
            HollowbackLayout.Room r = HollowbackLayout.ROOMS[id];
            if (POCKETS.containsKey(id)) nether(r, POCKETS.get(id));
            else lush(r);
        }
        // Nylium covered by a fully light-blocking block reverts to netherrack.
        BLOCKS.replaceAll((pos, state) -> {
            if (!(state.getBlock() instanceof NyliumBlock)) return state;
            BlockState above = blockAt(pos.getX(), pos.getY() + 1, pos.getZ());
            return above != null
                && LightEngine.getLightDampeningInto(state, above, Direction.UP, above.getLightDampening()) >= 15
                ? Blocks.NETHERRACK.defaultBlockState() : state;
        });
        // Each call must find two spots or class initialization fails; spots also keep their
        // distance from those of earlier calls, so the order of these calls matters.
        for (int id : new int[]{1, 4, 9, 16}) habitat(id, EntityTypes.BAT);
        for (int id : new int[]{2, 8}) habitat(id, EntityTypes.RABBIT);
        for (int id : new int[]{25, 33}) habitat(id, EntityTypes.FROG);
    }

    private static void lush(HollowbackLayout.Room r) {
        for (int dx = -r.rx(); dx <= r.rx(); dx++) {
            for (int dz = -r.rz(); dz <= r.rz(); dz++) {
                int x = r.x() + dx, z = r.z() + dz, f = HollowbackLayout.ground(r, x, z), n = seed(x, z, r.tier());
                // With OR, a cross-shaped strip five blocks wide along each center axis stays
                // bare, and the continue also skips canopy for those columns.
                if (Math.abs(dx) <= 2 || Math.abs(dz) <= 2 || exit(x, z, f + 1)) continue;
                // Tiers below 4 accept n 0..19, higher tiers only 0..9, so deeper rooms are
                // sparser.
                if (ground(blockAt(x, f, z)) && plant(blockAt(x, f + 1, z)) && air(x, f + 2, z) && n < (r.tier() < 4 ? 20 : 10)) {
                    put(x, f, z, Blocks.MOSS_BLOCK);
                    // Depends only on the room center, so every flower in one room is the same
                    // kind.
                    Block flower = switch (Math.floorMod(r.x() + r.z(), 4)) {
                        case 0 -> Blocks.BLUE_ORCHID;
                        case 1 -> Blocks.LILY_OF_THE_VALLEY;
                        case 2 -> Blocks.OXEYE_DAISY;
                        default -> Blocks.ALLIUM;
                    };
                    // n of 3 or 4 with |dx| of 5 or less falls through to the last branch: 3 gives
                    // a fern, 4 short grass.
                    if (n < 3) put(x, f + 1, z, flower);
                    else if (n == 3 && Math.abs(dx) > 5) put(x, f + 1, z, Blocks.FLOWERING_AZALEA);
                    else if (n == 4 && Math.abs(dx) > 5) put(x, f + 1, z, Blocks.AZALEA);
                    else put(x, f + 1, z, n % 3 == 0 ? Blocks.FERN : n % 3 == 1 ? Blocks.SHORT_GRASS : Blocks.MOSS_CARPET);
                }
                // Only n of 0, 5, 10, 15, 20 or 25 in tiers below 4 tries to hang foliage from the
                // ceiling.
                if (n % 5 == 0 && r.tier() < 4) canopy(r, x, z, f, n);
            }
        }
    }

    private static void canopy(HollowbackLayout.Room r, int x, int z, int f, int n) {
        // Takes the first block four to eight above the floor that is solid-render, not interior,
        // and has air beneath as the ceiling; the break means one column gets at most one hanging
        // feature.
        for (int y = f + 4; y < f + 9; y++) {
            BlockState roof = blockAt(x, y, z);
            if (roof == null || !roof.isSolidRender() || HollowbackLayout.interior(x, y, z) || !air(x, y - 1, z)) continue;
            // Even n (0, 10, 20) picks flowering leaves; PERSISTENT stops leaves without a nearby
            // log from decaying.
            BlockState leaves = (n % 2 == 0 ? Blocks.FLOWERING_AZALEA_LEAVES : Blocks.AZALEA_LEAVES).defaultBlockState()
                .setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.PERSISTENT, true);
            put(x, y - 1, z, leaves);
            // Only n of 0 or 15 is a multiple of both 5 and 3; the leaf is then overwritten with
            // rooted dirt and a ripe berry vine hangs below it, requiring at least three blocks of
            // clearance above the floor.
            if (n % 3 == 0 && y - 2 >= f + 3 && air(x, y - 2, z)) {
                put(x, y - 1, z, Blocks.ROOTED_DIRT);
                put(x, y - 2, z, Blocks.CAVE_VINES.defaultBlockState()
                    .setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.BERRIES, true)
                    .setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.AGE_25, 25));
            }
            break;
        }
    }

    private static void nether(HollowbackLayout.Room r, Pocket pocket) {
        // Scans two blocks past each radius so the wall pass can reach the room's shell.
        for (int dx = -r.rx() - 2; dx <= r.rx() + 2; dx++) for (int dz = -r.rz() - 2; dz <= r.rz() + 2; dz++) {
            int x = r.x() + dx, z = r.z() + dz, f = HollowbackLayout.ground(r, x, z), n = seed(x, z, r.tier());
            // Normalized elliptical distance; for example rx=rz=6, dx=6, dz=3 gives 1 + 0.25 =
            // 1.25, above 1.2, so the column is skipped.
            double q = (double) (dx * dx) / (r.rx() * r.rx()) + (double) (dz * dz) / (r.rz() * r.rz());
            if (q > 1.2) continue;
            if (ground(blockAt(x, f, z)) && HollowbackLayout.interior(x, f + 1, z)) {
                put(x, f, z, pocket == Pocket.CRIMSON ? Blocks.CRIMSON_NYLIUM : pocket == Pocket.WARPED ? Blocks.WARPED_NYLIUM : Blocks.POLISHED_BASALT);
                BlockState old = blockAt(x, f + 1, z);
                // Existing ground cover becomes cave air so the plant check below sees free space.
                if (plant(old) && !old.isAir()) put(x, f + 1, z, Blocks.CAVE_AIR);
                // Requiring both offsets above 2 keeps the same central cross clear as lush; 15 of
                // 29 seed values pass, and basalt pockets get no plants.
                if (Math.abs(dx) > 2 && Math.abs(dz) > 2 && !exit(x, z, f + 1) && air(x, f + 1, z) && n < 15) {
                    if (pocket == Pocket.CRIMSON) put(x, f + 1, z, n % 5 == 0 ? Blocks.CRIMSON_FUNGUS : Blocks.CRIMSON_ROOTS);
                    if (pocket == Pocket.WARPED) put(x, f + 1, z, n % 5 == 0 ? Blocks.WARPED_FUNGUS : n % 3 == 0 ? Blocks.NETHER_SPROUTS : Blocks.WARPED_ROOTS);
                }
            }
            // Any ground or tuff block in the five layers above the room floor that is not
            // interior and touches air horizontally is recolored to match the pocket.
            for (int y = r.floor() + 1; y <= r.floor() + 5; y++) {
                BlockState s = blockAt(x, y, z);
                if (s == null || (!ground(s) && !s.is(Blocks.TUFF)) || HollowbackLayout.interior(x, y, z)) continue;
                boolean edge = false;
                for (Direction d : Direction.Plane.HORIZONTAL) edge |= air(x + d.getStepX(), y, z + d.getStepZ());
                if (edge) put(x, y, z, pocket == Pocket.BASALT ? (n % 3 == 0 ? Blocks.BLACKSTONE : Blocks.BASALT) : Blocks.NETHERRACK);
            }
        }
        // Three fixed offsets from the room center each get one feature unless within range of an
        // exit.
        for (int[] spot : new int[][]{{-6, -4}, {6, 4}, {-6, 4}}) {
            int x = r.x() + spot[0], z = r.z() + spot[1], f = HollowbackLayout.ground(r, x, z);
            if (exit(x, z, f + 1)) continue;
            if (pocket == Pocket.BASALT) {
                // Basalt at one and two blocks above the floor with shroomlight at three, each
                // placed only where air.
                for (int y = 1; y <= 3; y++) if (air(x, f + y, z)) put(x, f + y, z, y == 3 ? Blocks.SHROOMLIGHT : Blocks.BASALT);
                continue;
            }
            // A fungus tree needs the whole 3x3 cap layer three above the floor to be air,
            // replaceable cover at one and air at two.
            boolean clear = true;
            for (int xx = -1; xx <= 1; xx++) for (int zz = -1; zz <= 1; zz++) clear &= air(x + xx, f + 3, z + zz);
            if (!clear || !plant(blockAt(x, f + 1, z)) || !air(x, f + 2, z)) continue;
            put(x, f + 1, z, pocket == Pocket.CRIMSON ? Blocks.CRIMSON_STEM : Blocks.WARPED_STEM);
            put(x, f + 2, z, pocket == Pocket.CRIMSON ? Blocks.CRIMSON_STEM : Blocks.WARPED_STEM);
            for (int xx = -1; xx <= 1; xx++) for (int zz = -1; zz <= 1; zz++) put(x + xx, f + 3, z + zz,
                xx == 0 && zz == 0 ? Blocks.SHROOMLIGHT : (pocket == Pocket.CRIMSON ? Blocks.NETHER_WART_BLOCK : Blocks.WARPED_WART_BLOCK));
        }
    }

    private static void habitat(int id, EntityType<? extends Mob> type) {
        HollowbackLayout.Room r = HollowbackLayout.ROOMS[id];
        int added = 0;
        // Scans a 9x9 area around the room center, x outer, and stops once two spots are found.
        for (int dx = -4; dx <= 4 && added < 2; dx++) for (int dz = -4; dz <= 4 && added < 2; dz++) {
            int x = r.x() + dx, z = r.z() + dz, f = HollowbackLayout.ground(r, x, z);
            // A spot needs two air blocks for the mob to stand in and a solid-render floor.
            if (!air(x, f + 1, z) || !air(x, f + 2, z) || !blockAt(x, f, z).isSolidRender() || exit(x, z, f + 1)) continue;
            BlockPos p = new BlockPos(x, f + 1, z);
            // distSqr below 9 rejects spots closer than 3 blocks to any spot already chosen, in
            // this room or an earlier one.
            if (HABITATS.stream().anyMatch(h -> h.pos().distSqr(p) < 9)) continue;
            HABITATS.add(new Habitat(p, type));
            added++;
        }
        if (added < 2) throw new IllegalStateException("No wildlife habitat in chamber " + id);
    }
}
