/*
 * Assigns each colony room a job from its region and index, then furnishes it by placing blocks
 * through HollowbackLayout helpers at offsets from the room's x, z and floor. decorate is the
 * entry point: it records the job in JOBS, then sends the room to one layout routine such as
 * mining, library or queen. Those routines are built from small shape helpers (pad, stockpile,
 * bench, table, beam). Shared state is static: JOBS and MURALS fill as rooms are decorated, and
 * mining also adds ore positions to HollowbackLayout.RESOURCE_NODES. researchBook separately
 * builds a written book whose text is chosen from a block position.
 */
package com.telrenor.ghostworks.worldgen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Gives every colony room a job and furnishes it to match.
 */
public final class HollowbackColony {
    private HollowbackColony() {}

    /**
     * decorate matches these jobs by name rather than order, and mining lowercases the name to
     * form its container loot key.
     */
    public enum Job { FORAGING, GROWING, WASTE, WATERWORKS, STONE, IRON, COAL, COPPER, GOLD, SMELTING, RESEARCH, KITCHEN, BREWING, STORES, QUEEN }

    /**
     * queen adds two of these, one block in front of each quartz wall panel, facing north.
     */
    public record Mural(BlockPos pos, Direction facing, String variant) {}

    /**
     * Keyed by room id and kept in insertion order by LinkedHashMap; calling decorate again for
     * the same id overwrites that room's entry.
     */
    public static final Map<Integer, Job> JOBS = new LinkedHashMap<>();
    /**
     * Only queen appends here, two murals per call.
     */
    public static final List<Mural> MURALS = new ArrayList<>();

    /**
     * id must be a valid index into HollowbackLayout.ROOMS; the last index is always the queen,
     * and every other room takes its job from its region and id. For example, quarry room 14 gives
     * 14 % 6 = 2, so COAL; hearth room 27 gives 3, so WASTE; waters room 11 gives 5, so WASTE. In
     * hearth rooms, remainders 4 and 5 both fall to STORES.
     */
    public static Job job(int id) {
        if (id == HollowbackLayout.ROOMS.length - 1) return Job.QUEEN;
        return switch (HollowbackLayout.ROOMS[id].region()) {
            case ROOTS -> Job.FORAGING;
            case FUNGAL -> id == 15 || id == 23 ? Job.WASTE : Job.GROWING;
            case WATERS -> id % 6 == 5 ? Job.WASTE : Job.WATERWORKS;
            case QUARRY -> switch (id % 6) {
                case 0 -> Job.STONE;
                case 1 -> Job.IRON;
                case 2 -> Job.COAL;
                case 3 -> Job.COPPER;
                case 4 -> Job.GOLD;
                default -> Job.SMELTING;
            };
            case CRYSTAL -> Job.RESEARCH;
            case HEARTH -> switch (id % 6) {
                case 0 -> Job.KITCHEN;
                case 1 -> Job.RESEARCH;
                case 2 -> Job.BREWING;
                case 3 -> Job.WASTE;
                default -> Job.STORES;
            };
        };
    }

    /**
     * floorMod keeps negative ids in 0..5, so this follows the same cycle as the quarry jobs;
     * remainder 5 (SMELTING) reuses deepslate iron ore. For example, id 17 gives 5, so iron ore.
     */
    public static Block mineOre(int id) {
        return switch (Math.floorMod(id, 6)) {
            case 0 -> Blocks.STONE;
            case 1 -> Blocks.DEEPSLATE_IRON_ORE;
            case 2 -> Blocks.COAL_ORE;
            case 3 -> Blocks.COPPER_ORE;
            case 4 -> Blocks.DEEPSLATE_GOLD_ORE;
            default -> Blocks.DEEPSLATE_IRON_ORE;
        };
    }

    /**
     * The queen room returns before the standard lamps and uses its own layout; every other room
     * gets a lamp at (-4, -3), and rooms above tier 0 get a second lamp at (4, 3).
     */
    static void decorate(HollowbackLayout.Room r, int id) {
        Job job = job(id);
        JOBS.put(id, job);
        if (job == Job.QUEEN) { queen(r); return; }
        HollowbackLayout.lamp(r, -4, -3);
        if (r.tier() > 0) HollowbackLayout.lamp(r, 4, 3);
        switch (job) {
            case FORAGING: {
                // Tier 0 rooms get one root patch and a container only when id is divisible by 3,
                // placed on the opposite corner from the one higher tiers use.
                HollowbackLayout.roots(r, -6, 3);
                if (r.tier() > 0) {
                    HollowbackLayout.roots(r, 6, -3);
                    stockpile(r, 5, 3, Blocks.OAK_LOG);
                    HollowbackLayout.container(r, 5, -4, false, r.region().loot);
                } else if (id % 3 == 0) HollowbackLayout.container(r, -5, -3, false, r.region().loot);
            } break;
            case GROWING: {
                // Even ids get a farm and odd ids a mushroom patch; the mushroom flags come from
                // id % 3 and id % 2, so neighbouring rooms vary.
                if (id % 2 == 0) HollowbackLayout.farm(r, -4, 0);
                else HollowbackLayout.mushroom(r, -5, 3, id % 3 == 0);
                pad(r, 3, -5, 7, 5, Blocks.PACKED_MUD, Blocks.MUD_BRICKS);
                HollowbackLayout.mushroom(r, 5, -3, id % 2 == 0);
                HollowbackLayout.furniture(r, 4, 1, 4, Blocks.COMPOSTER);
                stockpile(r, 6, 3, Blocks.HAY_BLOCK);
                HollowbackLayout.container(r, 4, 2, false, r.region().loot);
                bench(r, 4, -1, Direction.WEST);
                HollowbackLayout.furniture(r, 4, 2, -1, Blocks.POTTED_BROWN_MUSHROOM);
            } break;
            case WASTE: {
                waste(r, id);
            } break;
            case WATERWORKS: {
                HollowbackLayout.pool(r, -4, 1, id);
                pad(r, 3, -5, 7, 5, Blocks.PACKED_MUD, Blocks.MUD_BRICKS);
                stockpile(r, 5, 4, Blocks.CLAY);
                bench(r, 5, -3, Direction.WEST);
                HollowbackLayout.furniture(r, 5, 2, -3, Blocks.FLOWER_POT);
                HollowbackLayout.furniture(r, 6, 1, 0, Blocks.CAULDRON);
                HollowbackLayout.furniture(r, 4, 1, 0, Blocks.CRAFTING_TABLE);
                HollowbackLayout.container(r, 6, -1, false, r.region().loot);
            } break;
            case STONE, IRON, COAL, COPPER, GOLD, SMELTING: {
                // All six quarry jobs share one layout; mining tells them apart by id and job.
                mining(r, id, job);
            } break;
            case RESEARCH: {
                // The library takes the left half for even ids and the right half for odd ids, and
                // both branches put the second feature on the opposite half. For example, id 12
                // gives a left library and, since 12 % 3 == 0, a research bench on the right.
                library(r, id % 2 == 0 ? -1 : 1);
                if (id % 3 == 0) researchBench(r, id % 2 == 0 ? 1 : -1);
                else {
                    stockpile(r, id % 2 == 0 ? 6 : -6, -3, Blocks.AMETHYST_BLOCK);
                    HollowbackLayout.container(r, id % 2 == 0 ? 5 : -5, -5, true, r.region().loot);
                }
            } break;
            case KITCHEN: {
                // The counter runs along z = 4: a smoker at x -6, a furnace at -5 and smooth stone
                // at -4 and -3, with pots set on top of the last two.
                pad(r, -7, 2, 7, 5, Blocks.STONE_BRICKS, Blocks.POLISHED_ANDESITE);
                for (int x = -6; x <= -3; x++)
                    HollowbackLayout.furniture(r, x, 1, 4, x == -6 ? Blocks.SMOKER : x == -5 ? Blocks.FURNACE : Blocks.SMOOTH_STONE);
                HollowbackLayout.furniture(r, -3, 2, 4, Blocks.FLOWER_POT);
                HollowbackLayout.furniture(r, -4, 2, 4, Blocks.POTTED_BROWN_MUSHROOM);
                HollowbackLayout.furniture(r, -6, 1, 2, Blocks.CAULDRON);
                HollowbackLayout.container(r, 6, 4, false, r.region().loot);
                stockpile(r, 5, -4, Blocks.HAY_BLOCK);
                table(r, 4, 2);
                bench(r, 4, 4, Direction.NORTH);
            } break;
            case BREWING: {
                // Unlike RESEARCH, the sides here are fixed: library on the left, bench on the
                // right.
                library(r, -1);
                researchBench(r, 1);
            } break;
            case STORES: {
                pad(r, -7, -5, -3, 5, Blocks.STONE_BRICKS, Blocks.POLISHED_ANDESITE);
                // Three containers along x = -6, each with a slab set one block above it.
                for (int z : new int[]{-4, -1, 3}) { HollowbackLayout.container(r, -6, z, false, r.region().loot); HollowbackLayout.furniture(r, -6, 2, z, Blocks.SPRUCE_SLAB); }
                stockpile(r, 5, 4, Blocks.OAK_LOG); stockpile(r, 5, -4, Blocks.HAY_BLOCK);
                HollowbackLayout.furniture(r, 5, 1, 0, Blocks.CRAFTING_TABLE); HollowbackLayout.furniture(r, 6, 1, 0, Blocks.CHIPPED_ANVIL);
                beam(r, 4, 7, -5);
            } break;
        }
    }

    /**
     * Re-surfaces the inclusive rectangle x1..x2 by z1..z2, with edge on the border and center
     * inside. A cell changes only if its ground height equals the room floor, the block there is
     * present and not air, and the space above is interior, so raised or open spots are left
     * alone. For example, 3..7 by -5..5 covers 55 cells: 28 border and 27 inner.
     */
    private static void pad(HollowbackLayout.Room r, int x1, int z1, int x2, int z2, Block center, Block edge) {
        for (int x = x1; x <= x2; x++) for (int z = z1; z <= z2; z++) {
            int px = r.x() + x, pz = r.z() + z, y = HollowbackLayout.ground(r, px, pz);
            var state = HollowbackLayout.blockAt(px, y, pz);
            if (y != r.floor() || state == null || state.isAir() || !HollowbackLayout.interior(px, y + 1, pz)) continue;
            HollowbackLayout.put(px, y, pz, x == x1 || x == x2 || z == z1 || z == z2 ? edge : center);
        }
    }

    /**
     * Builds a 3 by 2 base over x-1..x+1 and z..z+1, then stacks two more blocks on (x, z) and
     * (x+1, z), eight blocks in all.
     */
    private static void stockpile(HollowbackLayout.Room r, int x, int z, Block material) {
        for (int dx = -1; dx <= 1; dx++) for (int dz = 0; dz <= 1; dz++) HollowbackLayout.furniture(r, x + dx, 1, z + dz, material);
        HollowbackLayout.furniture(r, x, 2, z, material); HollowbackLayout.furniture(r, x + 1, 2, z, material);
    }

    /**
     * Places two slabs along x at z, with open trapdoors one step behind them, against the facing
     * direction, as a backrest. With WEST (stepX -1), the trapdoors go at x+1 and x+2.
     */
    private static void bench(HollowbackLayout.Room r, int x, int z, Direction facing) {
        for (int dx = 0; dx <= 1; dx++) {
            HollowbackLayout.furniture(r, x + dx, 1, z, Blocks.SPRUCE_SLAB);
            HollowbackLayout.furniture(r, x + dx - facing.getStepX(), 1, z - facing.getStepZ(),
                Blocks.SPRUCE_TRAPDOOR.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing).setValue(BlockStateProperties.OPEN, true));
        }
    }

    /**
     * Top-half slabs make a counter one block high, with a lantern and a pot on top.
     */
    private static void table(HollowbackLayout.Room r, int x, int z) {
        for (int dx = 0; dx <= 1; dx++) HollowbackLayout.furniture(r, x + dx, 1, z, Blocks.SPRUCE_SLAB.defaultBlockState().setValue(BlockStateProperties.SLAB_TYPE, SlabType.TOP));
        HollowbackLayout.furniture(r, x, 2, z, Blocks.LANTERN); HollowbackLayout.furniture(r, x + 1, 2, z, Blocks.FLOWER_POT);
    }

    /**
     * Builds two three-high posts at x1 and x2 and a lintel at height 4 spanning x1..x2 inclusive;
     * the lintel logs are turned to the X axis so they lie along the span.
     */
    private static void beam(HollowbackLayout.Room r, int x1, int x2, int z) {
        for (int x : new int[]{x1, x2}) for (int y = 1; y <= 3; y++) HollowbackLayout.furniture(r, x, y, z, Blocks.STRIPPED_OAK_LOG);
        for (int x = x1; x <= x2; x++) HollowbackLayout.furniture(r, x, 4, z, Blocks.STRIPPED_OAK_LOG.defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.X));
    }

    /**
     * Mud pads fill both side strips, leaving the central aisle from x -2..2 untouched. The
     * container uses a fixed waste loot key instead of the region loot.
     */
    private static void waste(HollowbackLayout.Room r, int id) {
        pad(r, -7, -5, -3, 5, Blocks.PACKED_MUD, Blocks.MUD_BRICKS);
        pad(r, 3, -5, 7, 5, Blocks.PACKED_MUD, Blocks.MUD_BRICKS);
        stockpile(r, -5, -4, Blocks.BONE_BLOCK); stockpile(r, 5, 3, Blocks.COBBLESTONE);
        HollowbackLayout.furniture(r, -6, 1, 3, Blocks.COMPOSTER); HollowbackLayout.furniture(r, -4, 1, 3, Blocks.COMPOSTER);
        HollowbackLayout.furniture(r, -5, 1, 4, Blocks.MUD);
        HollowbackLayout.furniture(r, 6, 1, -4, Blocks.CAULDRON);
        for (int z : new int[]{-1, 1}) for (int x = -7; x <= -3; x++) HollowbackLayout.furniture(r, x, 1, z, Blocks.SPRUCE_SLAB);
        HollowbackLayout.container(r, 4, -4, false, "hollowback_waste");
    }

    private static void mining(HollowbackLayout.Room r, int id, Job job) {
        // Even ids work toward +z and odd ids toward -z; z sets where the support beam stands,
        // three blocks in from the rz extent.
        int sign = id % 2 == 0 ? 1 : -1, z = sign * (r.rz() - 3);
        pad(r, -7, -4, 7, 4, Blocks.STONE, Blocks.COBBLESTONE);
        Block ore = mineOre(id);
        // Walk outward from the room until the first exposed rock face, then seed ore into it.
        for (int dx = -4; dx <= 4; dx++) for (int dy = 1; dy <= 3; dy++) for (int step = 4; step <= r.rz() + 5; step++) {
            int x = r.x() + dx, py = r.floor() + dy, pz = r.z() + sign * step;
            var s = HollowbackLayout.blockAt(x, py, pz);
            // A face is a solid, non-interior block whose neighbour one step back toward the room
            // is interior, so only rock that borders the open room is seeded.
            if (s != null && s.isSolidRender() && !HollowbackLayout.interior(x, py, pz) && HollowbackLayout.interior(x, py, pz - sign)) {
                for (int depth = 0; depth <= 2; depth++) {
                    int zz = pz + sign * depth; var rock = HollowbackLayout.blockAt(x, py, zz);
                    if (rock != null && rock.isSolidRender() && !HollowbackLayout.interior(x, py, zz)) {
                        // Ore appears only near the centre column and floor, and the floorMod term
                        // leaves about one block in four as plain stone. For id 14 at dx 0, dy 1:
                        // depth 0 gives 16 % 4 = 0, so stone; depth 1 gives 17 % 4 = 1, so coal
                        // ore.
                        boolean mineral = Math.abs(dx) + dy + depth < 6 && Math.floorMod(dx + dy * 2 + depth + id, 4) != 0;
                        HollowbackLayout.put(x, py, zz, mineral ? ore : Blocks.STONE);
                        if (mineral) HollowbackLayout.RESOURCE_NODES.put(new BlockPos(x, py, zz), HollowbackLayout.Region.QUARRY);
                    }
                }
                // Stops at the first face found, so each (dx, dy) column is seeded at most three
                // blocks deep.
                break;
            }
        }
        beam(r, -4, 4, z);
        stockpile(r, -6, -sign * 3, Blocks.COBBLESTONE);
        // For example, a COAL room uses the loot key "hollowback_mine_coal".
        HollowbackLayout.container(r, 6, sign * 3, false, "hollowback_mine_" + job.name().toLowerCase(Locale.ROOT));
        HollowbackLayout.furniture(r, 6, 1, -sign * 2, Blocks.STONECUTTER); HollowbackLayout.furniture(r, 6, 1, -sign * 4, Blocks.CRAFTING_TABLE);
        for (int rz = -2; rz <= 2; rz++) HollowbackLayout.furniture(r, -2, 1, rz, Blocks.RAIL);
        // Smelting rooms get a row of four south-facing furnaces at z -4 with bricks above, plus a
        // coal stockpile; other mining rooms get one anvil and one furnace.
        if (job == Job.SMELTING) {
            for (int x = -3; x <= 0; x++) {
                HollowbackLayout.furniture(r, x, 1, -4, Blocks.FURNACE.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH));
                HollowbackLayout.furniture(r, x, 2, -4, Blocks.BRICKS);
            }
            HollowbackLayout.furniture(r, 4, 1, -4, Blocks.CHIPPED_ANVIL); stockpile(r, 5, 3, Blocks.COAL_BLOCK);
        } else { HollowbackLayout.furniture(r, 5, 1, 0, Blocks.CHIPPED_ANVIL); HollowbackLayout.furniture(r, 4, 1, -4, Blocks.FURNACE); }
    }

    /**
     * side is -1 for the left half and +1 for the right, and multiplies the x offsets so one
     * layout mirrors across the room. Bookshelves rise two high along z = 5 and x = side * 7 with
     * a slab cap, and the lectern faces back toward the room's centre line.
     */
    private static void library(HollowbackLayout.Room r, int side) {
        int x1 = side < 0 ? -7 : 3, x2 = side < 0 ? -3 : 7;
        pad(r, x1, 1, x2, 6, Blocks.SPRUCE_PLANKS, Blocks.STRIPPED_SPRUCE_LOG);
        for (int x = 3; x <= 6; x++) for (int y = 1; y <= 2; y++) HollowbackLayout.furniture(r, side * x, y, 5, Blocks.BOOKSHELF);
        for (int z = 2; z <= 4; z++) for (int y = 1; y <= 2; y++) HollowbackLayout.furniture(r, side * 7, y, z, Blocks.BOOKSHELF);
        for (int x = 3; x <= 7; x++) HollowbackLayout.furniture(r, side * x, 3, 5, Blocks.SPRUCE_SLAB);
        for (int z = 2; z <= 4; z++) HollowbackLayout.furniture(r, side * 7, 3, z, Blocks.SPRUCE_SLAB);
        HollowbackLayout.furniture(r, side * 3, 1, 3, Blocks.LECTERN.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, side < 0 ? Direction.EAST : Direction.WEST));
        table(r, side < 0 ? -6 : 4, 2); bench(r, side < 0 ? -6 : 4, 4, Direction.NORTH);
        HollowbackLayout.furniture(r, side * 7, 3, 2, Blocks.POTTED_FERN); HollowbackLayout.furniture(r, side * 4, 1, 1, Blocks.CARPET.brown());
        HollowbackLayout.container(r, side * 6, 0, false, r.region().loot);
    }

    /**
     * Mirrors like library, but occupies the z -5..-1 strip so it can share a half with a library
     * at z 1..6.
     */
    private static void researchBench(HollowbackLayout.Room r, int side) {
        int x1 = side < 0 ? -7 : 3, x2 = side < 0 ? -3 : 7;
        pad(r, x1, -5, x2, -1, Blocks.SPRUCE_PLANKS, Blocks.STONE_BRICKS);
        for (int x = 4; x <= 6; x++) HollowbackLayout.furniture(r, side * x, 1, -4, Blocks.SMOOTH_STONE);
        HollowbackLayout.furniture(r, side * 4, 2, -4, Blocks.BREWING_STAND); HollowbackLayout.furniture(r, side * 5, 2, -4, Blocks.POTTED_FERN);
        HollowbackLayout.furniture(r, side * 6, 2, -4, Blocks.LANTERN); HollowbackLayout.furniture(r, side * 7, 1, -2, Blocks.CAULDRON);
        HollowbackLayout.furniture(r, side * 4, 1, -2, Blocks.LECTERN); HollowbackLayout.furniture(r, side * 6, 1, -1, Blocks.AMETHYST_BLOCK);
        HollowbackLayout.container(r, side * 3, -4, false, r.region().loot);
    }

    /**
     * Works over a 35 by 29 box and skips cells outside an ellipse with radii 15 and 13, scaled to
     * 1.2. Floor cells are replaced only where the space above is interior and the ground is at
     * floor height. An outer band (the 12 by 9 oval above 0.82) is deepslate and the rest is
     * smooth quartz. Near the centre, squared distances 8 to 13 form a chiseled ring around a
     * deepslate core: (2, 1) gives 5, so deepslate; (2, 2) gives 8, so chiseled. Four gold blocks
     * sit at distance 4 on the axes.
     */
    private static void queen(HollowbackLayout.Room r) {
        for (int dx = -17; dx <= 17; dx++) for (int dz = -14; dz <= 14; dz++) {
            int x = r.x() + dx, z = r.z() + dz;
            double shell = (dx * dx) / 225.0 + (dz * dz) / 169.0;
            if (shell > 1.2) continue;
            if (HollowbackLayout.interior(x, r.floor() + 1, z) && HollowbackLayout.ground(r, x, z) == r.floor()) {
                double oval = (dx * dx) / 144.0 + (dz * dz) / 81.0; Block floor = oval > 0.82 ? Blocks.POLISHED_DEEPSLATE : Blocks.SMOOTH_QUARTZ; int c = dx * dx + dz * dz;
                if (c <= 13) floor = c >= 8 ? Blocks.CHISELED_QUARTZ_BLOCK : Blocks.POLISHED_DEEPSLATE; if ((Math.abs(dx) == 4 && dz == 0) || (Math.abs(dz) == 4 && dx == 0)) floor = Blocks.GOLD_BLOCK;
                HollowbackLayout.put(x, r.floor(), z, floor);
            }
            for (int y = r.floor() + 1; y <= r.floor() + 6; y++) { var s = HollowbackLayout.blockAt(x, y, z); if (s == null || s.isAir() || HollowbackLayout.interior(x, y, z)) continue;
                // Only wall blocks with an interior horizontal neighbour are clad, so rock deeper
                // in the wall keeps its material.
                boolean exposed = false; for (Direction d : Direction.Plane.HORIZONTAL) if (HollowbackLayout.interior(x + d.getStepX(), y, z + d.getStepZ())) exposed = true;
                if (exposed) HollowbackLayout.put(x, y, z, y == r.floor() + 1 ? Blocks.QUARTZ_BRICKS : y == r.floor() + 5 ? Blocks.CHISELED_QUARTZ_BLOCK : Blocks.SMOOTH_QUARTZ);
            }
        }
        // Four quartz columns stand at (±10, ±5), each topped with a sea lantern at height 5.
        for (int dx : new int[]{-10, 10}) for (int dz : new int[]{-5, 5}) { HollowbackLayout.furniture(r, dx, 1, dz, Blocks.CHISELED_QUARTZ_BLOCK); for (int y = 2; y <= 4; y++) HollowbackLayout.furniture(r, dx, y, dz, Blocks.QUARTZ_PILLAR); HollowbackLayout.furniture(r, dx, 5, dz, Blocks.SEA_LANTERN); }
        for (int center : new int[]{-3, 2}) {
            // Each panel is four wide and five tall at z + 8, with a pillar frame and a smooth
            // quartz face; its mural sits one block nearer the room at z + 7.
            for (int dx = center - 1; dx <= center + 2; dx++) for (int y = 1; y <= 5; y++) { int x = r.x() + dx, z = r.z() + 8; HollowbackLayout.put(x, r.floor() + y, z, dx == center - 1 || dx == center + 2 || y == 1 || y == 5 ? Blocks.QUARTZ_PILLAR : Blocks.SMOOTH_QUARTZ); }
            MURALS.add(new Mural(new BlockPos(r.x() + center, r.floor() + 2, r.z() + 7), Direction.NORTH, center < 0 ? "baroque" : "bouquet"));
        }
        for (int dx : new int[]{-5, 5}) { HollowbackLayout.furniture(r, dx, 1, 6, Blocks.CHISELED_QUARTZ_BLOCK); HollowbackLayout.furniture(r, dx, 2, 6, Blocks.POTTED_FLOWERING_AZALEA); HollowbackLayout.lamp(r, dx, 5); HollowbackLayout.lamp(r, dx, -5); }
        HollowbackLayout.farm(r, -8, 0);
        for (int dx = -4; dx <= -1; dx++) for (int y = 1; y <= 2; y++) HollowbackLayout.furniture(r, dx, y, -6, Blocks.BOOKSHELF);
        for (int dz = -5; dz <= -4; dz++) for (int y = 1; y <= 2; y++) HollowbackLayout.furniture(r, -5, y, dz, Blocks.BOOKSHELF);
        HollowbackLayout.furniture(r, -2, 1, -5, Blocks.LECTERN); HollowbackLayout.furniture(r, -4, 3, -6, Blocks.LANTERN);
        for (int dx = 5; dx <= 7; dx++) HollowbackLayout.furniture(r, dx, 1, -4, Blocks.SMOOTH_QUARTZ); HollowbackLayout.furniture(r, 5, 2, -4, Blocks.BREWING_STAND); HollowbackLayout.furniture(r, 7, 2, -4, Blocks.POTTED_FERN);
        HollowbackLayout.container(r, 9, 5, true, "hollowback_archive"); HollowbackLayout.container(r, 9, 4, false, "hollowback_hearth"); HollowbackLayout.lamp(r, 0, 0);
    }

    /**
     * Picks one of three entries with floorMod(x + z, 3), so every position yields a book and
     * nearby positions vary. For example, x 5 and z -1 give 1, so "Growing Trials". Each book has
     * the entry's title, author "Colony Keepers", generation 0, two literal pages, and is marked
     * resolved.
     */
    public static ItemStack researchBook(BlockPos pos) {
        String[][] notes = {
            {"Colony Ledger", "Stone cutters shore the tunnels. Coal crews feed the kilns. Iron goes to tools, copper to fittings, and gold to the queen's hall.\n\nNo, the gold is not lunch.", "Clay workers seal the cisterns. Gardeners feed every shift. Bone recovery supplies the growing beds.\n\nWaste is a department, not a place to leave your apprentice."},
            {"Growing Trials", "Trial 18: crushed bone improves the mushroom beds.\n\nTrial 19: asking the mushrooms politely has produced no measurable improvement.", "Bring clean water from the clay caverns. Keep the growing lights uncovered. Send spent stalks to the waste bays.\n\nThe queen has requested fewer experiments in her salad."},
            {"Mineral Studies", "Coal burns. Iron strengthens tools. Copper bends. Gold pleases the queen.\n\nThese are four different jobs. Please label the barrels.", "Compare the violet crystals under steady light. Record growth before brewing.\n\nThe last keeper wrote 'probably safe'. We have assigned a new keeper."}
        };
        var entry = notes[Math.floorMod(pos.getX() + pos.getZ(), notes.length)]; var book = new ItemStack(Items.WRITTEN_BOOK);
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(Filterable.passThrough(entry[0]), "Colony Keepers", 0, List.of(Filterable.passThrough(Component.literal(entry[1])), Filterable.passThrough(Component.literal(entry[2]))), true));
        return book;
    }
}
