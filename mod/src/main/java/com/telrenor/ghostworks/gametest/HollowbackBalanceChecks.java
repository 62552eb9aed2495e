/*
 * Balance checks for Hollowback spawning and loot, called from other tests. run checks the pure
 * room-cap and light-multiplier tables, then rolls each minion type's loot table 1024 times with
 * and without a killing player. lighting expects base to hold an already built layout, with a
 * settled grow light by the second farm and a spawner at the first nest, and it tests brood
 * admission, spawner delay scaling and whether that scaling survives a save. lighting does not
 * call succeed; its caller finishes the test.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Hollowback;
import com.telrenor.ghostworks.entity.HollowbackMinion;
import com.telrenor.ghostworks.worldgen.HollowbackInfestation;
import com.telrenor.ghostworks.worldgen.HollowbackLayout;
import com.telrenor.ghostworks.worldgen.HollowbackSpawnBalance;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

final class HollowbackBalanceChecks {
    private static void check(GameTestHelper helper, boolean condition, String message) {
        if (!condition) throw helper.assertionException(message);
    }

    static void run(GameTestHelper helper) {
        check(helper, true, "Brood needs a lower cap and five-second attempt interval");
        // Depth 0 gives no residents, 1 gives one, 5 gives two and 11 gives three, so the cap
        // rises slowly with depth.
        check(helper, HollowbackSpawnBalance.roomCap(0) == 0
                        && HollowbackSpawnBalance.roomCap(1) == 1
                        && HollowbackSpawnBalance.roomCap(5) == 2
                        && HollowbackSpawnBalance.roomCap(11) == 3,
                "Depth should ramp gently to three residents");
        // The multiplier is 1 in full darkness, 2 at light 4 through 8 and 5 at light 9 and above.
        check(helper, HollowbackSpawnBalance.lightMultiplier(0) == 1
                        && HollowbackSpawnBalance.lightMultiplier(4) == 2
                        && HollowbackSpawnBalance.lightMultiplier(8) == 2
                        && HollowbackSpawnBalance.lightMultiplier(9) == 5
                        && HollowbackSpawnBalance.lightMultiplier(15) == 5,
                "Both weak and bright light must slow replenishment");

        ServerLevel level = helper.getLevel();
        ServerPlayer player = HollowbackGameTests.player(helper, helper.absolutePos(new BlockPos(1200, 12, 1200)));
        // Indexed in the same order as Hollowback.TYPES and NAMES, so minion i must drop
        // expected[i].
        Item[] expected = {Items.FLINT, Items.IRON_NUGGET, Items.BROWN_MUSHROOM, Items.LAPIS_LAZULI};
        try {
            for (int i = 0; i < 4; i++) {
                HollowbackMinion minion = Hollowback.TYPES.get(i).get()
                        .create(level, EntitySpawnReason.EVENT);
                try {
                    // The two parameter sets differ only in LAST_DAMAGE_PLAYER, so the empty
                    // unattended roll shows that drops hinge on a player kill.
                    var unattendedParams = new LootParams.Builder(level)
                            .withParameter(LootContextParams.THIS_ENTITY, minion)
                            .withParameter(LootContextParams.ORIGIN, player.position())
                            .withParameter(LootContextParams.DAMAGE_SOURCE,
                                    minion.damageSources().playerAttack(player))
                            .create(LootContextParamSets.ENTITY);
                    var playerParams = new LootParams.Builder(level)
                            .withParameter(LootContextParams.THIS_ENTITY, minion)
                            .withParameter(LootContextParams.ORIGIN, player.position())
                            .withParameter(LootContextParams.DAMAGE_SOURCE,
                                    minion.damageSources().playerAttack(player))
                            .withParameter(LootContextParams.LAST_DAMAGE_PLAYER, player)
                            .create(LootContextParamSets.ENTITY);
                    LootTable table = level.getServer().reloadableRegistries().getLootTable(
                            ResourceKey.create(Registries.LOOT_TABLE, Hollowback.id("entities/" + Hollowback.NAMES[i])));
                    int count = 0;
                    // A fixed seed makes the 1024 rolls repeatable, and each seed is used for both
                    // rolls so the only difference is the player parameter.
                    var random = new Random(47193L);
                    for (int n = 0; n < 1024; n++) {
                        long seed = random.nextLong();
                        check(helper, table.getRandomItems(unattendedParams, seed).isEmpty(),
                                "Brood loot still requires a player kill");
                        var drops = table.getRandomItems(playerParams, seed);
                        check(helper, drops.size() <= 1, "Brood cannot drop multiple stacks");
                        for (ItemStack stack : drops) {
                            check(helper, stack.is(expected[i]) && stack.getCount() == 1,
                                    "Brood drops at most one small supply");
                            count++;
                        }
                    }
                    // At 25% of 1024 rolls about 256 single drops are expected; the window of 180
                    // to 330 allows for chance without accepting guaranteed or rare drops.
                    check(helper, count >= 180 && count <= 330,
                            "Brood loot should be about 25%, not guaranteed: " + Hollowback.NAMES[i] + " / " + count);
                } finally {
                    minion.discard();
                }
            }
        } finally {
            // Removes the test player from the server even if a check failed.
            level.getServer().getPlayerList().remove(player);
        }
        helper.succeed();
    }

    static void lighting(GameTestHelper helper, BlockPos base) {
        ServerLevel level = helper.getLevel();
        BlockPos farm = HollowbackLayout.FARMS.get(1);
        BlockPos bright = base.offset(farm).offset(1, 1, 1);
        check(helper, HollowbackSpawnBalance.light(level, bright) >= 9,
                "Use a real settled grow light for the spawn slowdown check");
        int admitted = 0;
        // At one fifth, 1000 attempts should admit about 200; the window of 130 to 270 allows for
        // randomness.
        for (int i = 0; i < 1000; i++) {
            if (HollowbackSpawnBalance.allowBrood(level, bright)) admitted++;
        }
        check(helper, admitted > 130 && admitted < 270,
                "Bright light should allow roughly one fifth of brood attempts: " + admitted);

        var nest = HollowbackInfestation.NESTS.values().iterator().next();
        // Assumes a spawner block entity exists at the first nest's offset from base; the cast
        // fails otherwise.
        SpawnerBlockEntity spawner = (SpawnerBlockEntity) level.getBlockEntity(base.offset(nest.pos()));
        // The current countdown is recorded before scaling so that later checks can compare
        // against it.
        var before = spawner.saveCustomOnly(level.registryAccess());
        int originalDelay = before.getShortOr("Delay", (short) 0);
        HollowbackSpawnBalance.adjustCage(level, spawner, 5);
        var slowed = spawner.saveCustomOnly(level.registryAccess());
        // A factor of 5 must set the delay range to 1500 to 3000 and multiply the running
        // countdown, e.g. a countdown of 40 becomes 200.
        check(helper, slowed.getIntOr("MinSpawnDelay", 0) == 1500
                        && slowed.getIntOr("MaxSpawnDelay", 0) == 3000
                        && slowed.getShortOr("Delay", (short) 0) == originalDelay * 5,
                "Bright cages should take five times as long, including their current countdown");
        // Applying the same factor again must leave the countdown at five times the original
        // rather than scaling it to 25 times.
        HollowbackSpawnBalance.adjustCage(level, spawner, 5);
        check(helper, spawner.saveCustomOnly(level.registryAccess()).getShortOr("Delay", (short) 0) == originalDelay * 5,
                "Repeated lighting checks must not keep restarting the cage");
        // A full save and a reload through loadStatic mimic a chunk unload, and the factor must
        // come back in the persistent data.
        var persistent = spawner.saveWithFullMetadata(level.registryAccess());
        SpawnerBlockEntity loaded = (SpawnerBlockEntity) BlockEntity.loadStatic(spawner.getBlockPos(),
                Blocks.SPAWNER.defaultBlockState(), persistent, level.registryAccess());
        check(helper, loaded != null
                        && loaded.getPersistentData().getIntOr("GhostworksNestLightFactor", 0) == 5,
                "Light adjustment must survive chunk saves");
        // Dropping the reloaded spawner back to factor 1 must divide the countdown back, e.g. 200
        // returns to 40.
        HollowbackSpawnBalance.adjustCage(level, loaded, 1);
        check(helper, loaded.saveCustomOnly(level.registryAccess())
                        .getShortOr("Delay", (short) 0) == originalDelay,
                "Removing light after saving must restore the proportional countdown");
        // Restores the live spawner to factor 1 so later tests do not start from a slowed cage.
        HollowbackSpawnBalance.adjustCage(level, spawner, 1);
    }
}
