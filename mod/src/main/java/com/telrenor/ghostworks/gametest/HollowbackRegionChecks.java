/*
 * Checks the generated Hollowback layout and its chest loot tables inside a game test. Any failed
 * condition throws at once through check. run first samples each region's loot table, then
 * compares every resource node against the block the layout generates there. It then checks
 * floor-plan variety, worker variants, task supply tables, job-room furnishings, the den and the
 * entrance arch, and calls succeed only after all of these pass. Every block check reads
 * HollowbackLayout.blockAt rather than the test world.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Hollowback;
import com.telrenor.ghostworks.worldgen.HollowbackColony;
import com.telrenor.ghostworks.worldgen.HollowbackLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

final class HollowbackRegionChecks {
    /**
     * Throwing instead of returning stops run at the first failure, so each later check can assume
     * the earlier ones held.
     */
    private static void check(GameTestHelper h, boolean condition, String message) {
        if (!condition) throw h.assertionException(message);
    }

    static void run(GameTestHelper h) {
        // One set of chest parameters, with its origin at zero, is shared by every loot roll
        // below.
        LootParams params = new LootParams.Builder(h.getLevel()).withParameter(LootContextParams.ORIGIN, Vec3.ZERO)
                .create(LootContextParamSets.CHEST);
        // Indexed by Region ordinal, so entry i is the resource only region i's table may yield.
        // The exhaustive switch below proves Region has exactly six constants, matching the six
        // entries, but reordering either side silently swaps the pairing.
        List<Item> signatures = List.of(
                Items.OAK_LOG, Items.CARROT, Items.CLAY_BALL, Items.RAW_IRON, Items.AMETHYST_SHARD, Items.NETHER_WART);
        ArrayList<Set<Item>> results = new ArrayList<>();
        for (HollowbackLayout.Region region : HollowbackLayout.Region.values()) {
            LootTable table = h.getLevel().getServer().reloadableRegistries().getLootTable(ResourceKey.create(
                    Registries.LOOT_TABLE, Hollowback.id("chests/" + region.loot)));
            HashSet<Item> seen = new HashSet<>();
            // Seeds 1 to 64 give the same 64 rolls on every run, so results are repeatable, though
            // a rare drop can be missed.
            for (int seed = 1; seed <= 64; seed++) for (ItemStack item : table.getRandomItems(params, seed)) {
                seen.add(item.getItem());
                // The diamond test matches the item's string form, so any item whose name contains
                // diamond fails, not only gear.
                check(h, !item.is(Items.ENCHANTED_BOOK) && !item.getItem().toString().contains("diamond"),
                        "Diamond equipment and enchanted books belong in the den; early iron upgrades belong in exploration caches");
            }
            // Across the 64 rolls the table must produce at least six distinct items, including
            // this region's own signature.
            check(h, seen.size() >= 6 && seen.contains(signatures.get(region.ordinal())),
                    "Regional loot must load with its own resources: " + region);
            // If this table ever rolls another region's signature item, the failure names the
            // region whose table produced it.
            for (int i = 0; i < signatures.size(); i++) if (i != region.ordinal())
                check(h, !seen.contains(signatures.get(i)), "Regional signature resources cannot appear in every supply table: " + region);
            check(h, HollowbackLayout.CONTAINERS.containsValue(region.loot), "Each regional table needs generated containers");
            long deposits = HollowbackLayout.RESOURCE_NODES.values().stream().filter(r -> r == region).count();
            check(h, deposits >= 12, "Every region must expose harvestable resources in its caves: " + region + " / " + deposits);
            results.add(seen);
        }
        // Each node position must be wall rather than interior space. The generated block must
        // also be one allowed for its region: QUARRY and CRYSTAL accept several blocks, the others
        // exactly one.
        for (Map.Entry<BlockPos, HollowbackLayout.Region> entry : HollowbackLayout.RESOURCE_NODES.entrySet()) {
            BlockPos p = entry.getKey();
            BlockState s = HollowbackLayout.blockAt(p.getX(), p.getY(), p.getZ());
            check(h, !HollowbackLayout.interior(p.getX(), p.getY(), p.getZ()),
                    "Deposits must stay in walls instead of replacing furniture or blocking routes");
            boolean correct = switch (entry.getValue()) {
                case HEARTH -> s.is(Blocks.DEEPSLATE_REDSTONE_ORE);
                case ROOTS -> s.is(Blocks.OAK_LOG);
                case FUNGAL -> s.is(Blocks.BONE_BLOCK);
                case WATERS -> s.is(Blocks.CLAY);
                case QUARRY -> s.is(Blocks.STONE) || s.is(Blocks.COAL_ORE) || s.is(Blocks.COPPER_ORE)
                        || s.is(Blocks.DEEPSLATE_IRON_ORE) || s.is(Blocks.DEEPSLATE_GOLD_ORE);
                case CRYSTAL -> s.is(Blocks.AMETHYST_BLOCK) || s.is(Blocks.DEEPSLATE_LAPIS_ORE);
            };
            check(h, correct, "Exposed deposits must match their region");
        }

        // ROOMS is read as consecutive groups of six per tier, tiers 0 to 11. Each tier's room
        // centres join into a key such as 4,-12;9,3;... and twelve distinct keys are required. Two
        // tiers listing identical positions in the same order therefore fail.
        HashSet<String> plans = new HashSet<>();
        for (int tier = 0; tier < 12; tier++) {
            StringBuilder key = new StringBuilder();
            for (int n = 0; n < 6; n++) {
                HollowbackLayout.Room r = HollowbackLayout.ROOMS[tier * 6 + n];
                key.append(r.x()).append(',').append(r.z()).append(';');
            }
            plans.add(key.toString());
        }
        check(h, plans.size() == 12, "No depth band may reuse the old repeating floor plan");

        // Seed 42 makes the 100 draws repeatable; each draw for the arguments 12, 36 and 48 must
        // land in its own allowed pair of variants.
        var random = net.minecraft.util.RandomSource.create(42);
        for (int i = 0; i < 100; i++) {
            int farmer = HollowbackLayout.workerVariant(12, random);
            check(h, farmer == 2 || farmer == 0, "Fungal rooms need food workers");
            int miner = HollowbackLayout.workerVariant(36, random);
            check(h, miner == 0 || miner == 1, "Quarries need scavengers and guards");
            int scholar = HollowbackLayout.workerVariant(48, random);
            check(h, scholar == 1 || scholar == 3, "Archives need keepers and guards");
        }

        // Each key names a chest table: waste maps to hollowback_waste and the rest to
        // hollowback_mine_ plus the key. For example, iron becomes hollowback_mine_iron, whose
        // sampled rolls must include raw iron and at least six distinct items.
        Map<String, Item> mineSignatures = Map.of(
                "stone", Items.COBBLESTONE, "iron", Items.RAW_IRON, "coal", Items.COAL,
                "copper", Items.RAW_COPPER, "gold", Items.RAW_GOLD, "smelting", Items.IRON_INGOT, "waste", Items.BONE);
        for (Map.Entry<String, Item> entry : mineSignatures.entrySet()) {
            String name = entry.getKey().equals("waste") ? "hollowback_waste" : "hollowback_mine_" + entry.getKey();
            check(h, HollowbackLayout.CONTAINERS.containsValue(name), "Work rooms need their own supplies: " + name);
            LootTable table = h.getLevel().getServer().reloadableRegistries().getLootTable(ResourceKey.create(
                    Registries.LOOT_TABLE, Hollowback.id("chests/" + name)));
            var found = new HashSet<Item>();
            for (int seed = 1; seed <= 64; seed++) for (var stack : table.getRandomItems(params, seed)) found.add(stack.getItem());
            check(h, found.contains(entry.getValue()) && found.size() >= 6,
                    "Task supply tables must load and contain the material actually worked here: " + name);
        }

        // JOBS keys are indices into ROOMS; only WASTE and RESEARCH rooms are checked here.
        for (Map.Entry<Integer, HollowbackColony.Job> entry : HollowbackColony.JOBS.entrySet()) {
            HollowbackLayout.Room r = HollowbackLayout.ROOMS[entry.getKey()];
            if (entry.getValue() == HollowbackColony.Job.WASTE) {
                check(h, count(r, Blocks.BONE_BLOCK) >= 6, "Waste bays need visible bone recovery piles");
            }
            if (entry.getValue() == HollowbackColony.Job.RESEARCH) {
                check(h, count(r, Blocks.BOOKSHELF) >= 10 && count(r, Blocks.LECTERN) > 0,
                        "Research rooms need usable reading nooks");
                // Collects the distinct z and x offsets of bookshelves one block above the floor,
                // within 8 blocks in x and 6 in z. A single straight shelf wall along x has one z
                // value and fails the three-row rule.
                var rows = new java.util.HashSet<Integer>();
                var columns = new java.util.HashSet<Integer>();
                for (int x = -8; x <= 8; x++) for (int z = -6; z <= 6; z++) {
                    BlockState state = HollowbackLayout.blockAt(r.x() + x, r.floor() + 1, r.z() + z);
                    if (state != null && state.is(Blocks.BOOKSHELF)) { rows.add(z); columns.add(x); }
                }
                check(h, rows.size() >= 3 && columns.size() >= 3, "Libraries must form a nook rather than a single book wall");
            }
        }

        HollowbackLayout.Room den = HollowbackLayout.DEN;
        check(h, count(den, Blocks.SMOOTH_QUARTZ) > 50 && count(den, Blocks.QUARTZ_PILLAR) > 20,
                "Queen needs finished quartz walls and columns");
        // A 7 by 7 by 3 box at the den centre, from one to three blocks above its floor, must be
        // air.
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) for (int y = 1; y <= 3; y++)
            check(h, HollowbackLayout.blockAt(den.x() + x, den.floor() + y, den.z() + z).isAir(), "Queen's central combat space must stay clear");
        // Counts open cells from y 111 to 119 at x 0 and at x 9, both at z -70. The centre line
        // must be open at least two cells more than the edge, for example 7 against 5.
        int roofMiddle = 0;
        int roofEdge = 0;
        for (int y = 111; y < 120; y++) {
            if (HollowbackLayout.interior(0, y, -70)) roofMiddle++;
            if (HollowbackLayout.interior(9, y, -70)) roofEdge++;
        }
        check(h, roofMiddle >= roofEdge + 2, "Entrance must have a visibly rounded arch");
        h.succeed();
    }

    /**
     * Scans the room's half-extents plus a two-block margin, from one to six blocks above the
     * floor, so blocks just outside the room also count. For example, rx 5 gives x offsets -7 to
     * 7, fifteen columns. Null blocks are skipped.
     */
    private static int count(HollowbackLayout.Room r, Block block) {
        int result = 0;
        for (int x = -r.rx() - 2; x <= r.rx() + 2; x++) for (int z = -r.rz() - 2; z <= r.rz() + 2; z++) for (int y = 1; y <= 6; y++) {
            BlockState state = HollowbackLayout.blockAt(r.x() + x, r.floor() + y, r.z() + z);
            if (state != null && state.is(block)) result++;
        }
        return result;
    }
}
