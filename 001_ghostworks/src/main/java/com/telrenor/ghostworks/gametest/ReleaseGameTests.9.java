package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.GeckoEntity;
import com.telrenor.ghostworks.entity.GildedGirthlingEntity;
import com.telrenor.ghostworks.entity.GirthlingState;
import com.telrenor.ghostworks.waypoint.SupernaturalWaypointManager;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

public final class ReleaseGameTests {

    private static void verifySupernaturalWaypoints(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setUUID(UUID.randomUUID());
        // The encounter is 100 blocks east of the player. Later positions put it 360 blocks away
        // (260 past the encounter), then 200 blocks west of it, then 10 blocks east.
        BlockPos encounter = player.blockPosition().offset(100, 0, 0);
        UUID encounterId = UUID.randomUUID();
        UUID replacementId = UUID.randomUUID();
        UUID sourceId = UUID.randomUUID();
        SupernaturalWaypointManager manager =
                SupernaturalWaypointManager.get(helper.getLevel());

        manager.registerEncounter(
                helper.getLevel(), encounterId, sourceId, encounter, "Unnatural Presence", 0L);

        // By tick 25 the encounter must be revealed but not completed, and hiding it must succeed
        // and clear the reveal. The player is then moved 260 blocks past the encounter.
        helper.runAfterDelay(25L, () -> {
            if (!manager.isRevealed(player, encounterId)
                    || SupernaturalWaypointManager.isCompleted(player, encounterId)) {
                throw helper.assertionException("test.ghostworks.supernatural.reveal");
            }
            if (!manager.hide(player, encounterId) || manager.isRevealed(player, encounterId)) {
                throw helper.assertionException("test.ghostworks.supernatural.hide");
            }
            player.snapTo(encounter.getX() + 260.0d, encounter.getY(), encounter.getZ(), 0.0f, 0.0f);
        });
        // Moving back to 100 blocks west, the same distance as at the start, so the check at tick
        // 75 can show the hidden encounter is revealed again.
        helper.runAfterDelay(50L, () ->
                player.snapTo(encounter.getX() - 100.0d, encounter.getY(), encounter.getZ(), 0.0f, 0.0f));
        // Abandoning marks the encounter completed for this player. A second encounter with a new
        // ID is then registered at the same position.
        helper.runAfterDelay(75L, () -> {
            if (!manager.isRevealed(player, encounterId)
                    || !manager.abandon(player, encounterId)
                    || !SupernaturalWaypointManager.isCompleted(player, encounterId)) {
                throw helper.assertionException("test.ghostworks.supernatural.abandon");
            }
            manager.registerEncounter(
                    helper.getLevel(), replacementId, UUID.randomUUID(), encounter,
                    "Ominous Disturbance", 0L);
        });

        // The replacement must be revealed and not completed even though the abandoned one shares
        // its position, so completion is tracked by UUID, not by location.
        helper.runAfterDelay(105L, () -> {
            if (SupernaturalWaypointManager.isCompleted(player, replacementId)
                    || !manager.isRevealed(player, replacementId)) {
                throw helper.assertionException("test.ghostworks.supernatural.uuid_identity");
            }
            player.snapTo(encounter.getX() + 10.0d, encounter.getY(), encounter.getZ(), 0.0f, 0.0f);
        });

        // From 10 blocks away the replacement must complete and no longer be revealed, and
        // deactivating the first ID must report success and make it inactive. The distance is
        // included in the failure message to help diagnose range problems.
        helper.runAfterDelay(135L, () -> {
            manager.tryComplete(player, replacementId);
            boolean completed = SupernaturalWaypointManager.isCompleted(player, replacementId);
            boolean revealed = manager.isRevealed(player, replacementId);
            boolean deactivated = manager.deactivate(helper.getLevel(), encounterId);
            boolean active = manager.isActive(encounterId);
            if (completed && !revealed && deactivated && !active) {
                // The replacement is deactivated so it does not remain in the level's waypoint
                // manager after the test.
                manager.deactivate(helper.getLevel(), replacementId);
                helper.succeed();
                return;
            }
            throw helper.assertionException(
                    "test.ghostworks.supernatural.complete_and_deactivate completed=" + completed
                            + " revealed=" + revealed + " deactivated=" + deactivated
                            + " active=" + active + " distance="
                            + player.distanceToSqr(Vec3.atCenterOf(encounter)));
        });
    }

    private static void verifyGirthlingShovelTragedy(GameTestHelper helper) {
        if (Ghostworks.GILDED_GIRTHLING.get() == Ghostworks.GECKO.get()
                || !(Ghostworks.GECKO.get().create(helper.getLevel(), EntitySpawnReason.TRIGGERED)
                instanceof GeckoEntity)
                || GildedGirthlingEntity.isDiamondTierOrBetter(new ItemStack(Items.WOODEN_SHOVEL))
                || GildedGirthlingEntity.isDiamondTierOrBetter(new ItemStack(Items.STONE_SHOVEL))
                || GildedGirthlingEntity.isDiamondTierOrBetter(new ItemStack(Items.GOLDEN_SHOVEL))
                || GildedGirthlingEntity.isDiamondTierOrBetter(new ItemStack(Items.IRON_SHOVEL))
                || !GildedGirthlingEntity.isDiamondTierOrBetter(new ItemStack(Items.DIAMOND_SHOVEL))
                || !GildedGirthlingEntity.isDiamondTierOrBetter(new ItemStack(Items.NETHERITE_SHOVEL))) {
            throw helper.assertionException("test.ghostworks.girthling.registration_and_tiers");
        }

        BlockPos center = helper.absolutePos(new BlockPos(8, 2, 4));
        // Shifting block coordinates right by 4 gives the 16-block chunk index, including for
        // negatives; for example x = -1 gives chunk -1.
        ChunkPos centerChunk = new ChunkPos(center.getX() >> 4, center.getZ() >> 4);
        List<ChunkPos> forcedChunks = new ArrayList<>();
        // Forces the 3x3 chunks around the center so the entity can keep moving, and ticking,
        // several blocks away during the scripted sequence. Only chunks this call newly forced are
        // recorded, so chunks that were already forced stay forced at cleanup.
        for (int x = centerChunk.x() - 1; x <= centerChunk.x() + 1; x++)
            for (int z = centerChunk.z() - 1; z <= centerChunk.z() + 1; z++) {
                if (helper.getLevel().setChunkForced(x, z, true)) {
                    forcedChunks.add(new ChunkPos(x, z));
                }
                helper.getLevel().getChunk(x, z);
            }
        // A stone floor one block below the spawn height, wide enough for the at least 3 blocks of
        // horizontal travel checked at the end.
        for (int x = 0; x <= 25; x++)
            for (int z = 0; z <= 8; z++)
                helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // Turning off instant build makes interactions consume items and damage tools, which the
        // shovel and feeding checks depend on.
        player.getAbilities().instabuild = false;
        BlockPos playerPos = helper.absolutePos(new BlockPos(4, 2, 2));
        player.snapTo(playerPos.getX() + 0.5d, playerPos.getY(), playerPos.getZ() + 0.5d, 0.0f, 0.0f);

        Item[] weakShovels = {
                Items.WOODEN_SHOVEL, Items.STONE_SHOVEL, Items.GOLDEN_SHOVEL, Items.IRON_SHOVEL
        };
        for (int index = 0; index < weakShovels.length; index++) {
            GildedGirthlingEntity weakStrandee = helper.spawn(
                    Ghostworks.GILDED_GIRTHLING.get(), new BlockPos(7, 2, index + 1));
            ItemStack weakShovel = new ItemStack(weakShovels[index]);
            player.setItemInHand(InteractionHand.MAIN_HAND, weakShovel);
            weakStrandee.interact(player, InteractionHand.MAIN_HAND, weakStrandee.position());
            // A weak shovel must be used up entirely while the entity stays overturned, alive and
            // now claimed by the player; each tier gets a fresh entity, removed afterwards.
            if (!weakShovel.isEmpty() || !weakStrandee.getState().isOverturned()
                    || !weakStrandee.isAlive() || !player.getUUID().equals(weakStrandee.getPrimaryPlayerId())) {
                throw helper.assertionException("test.ghostworks.girthling.weak_shovel_" + index);
            }
            weakStrandee.discard();
        }

        GildedGirthlingEntity angryStrandee = helper.spawn(Ghostworks.GILDED_GIRTHLING.get(), new BlockPos(8, 2, 6));
        ItemStack netherite = new ItemStack(Items.NETHERITE_SHOVEL);
        player.setItemInHand(InteractionHand.MAIN_HAND, netherite);
        angryStrandee.interact(player, InteractionHand.MAIN_HAND, angryStrandee.position());
        if (angryStrandee.getState() != GirthlingState.FLIPPED_ANGRY
                || !angryStrandee.hasShovelOutcomeBegun()) {
            throw helper.assertionException("test.ghostworks.girthling.netherite_flip");
        }
        angryStrandee.discard();

        GildedGirthlingEntity violent = helper.spawn(Ghostworks.GILDED_GIRTHLING.get(), new BlockPos(3, 2, 6));
        // A single 1.0 damage player attack must kill outright, whatever the entity's health.
        violent.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(player), 1.0f);
        if (violent.isAlive()) {
            throw helper.assertionException("test.ghostworks.girthling.player_attack_instant_death");
        }

        GildedGirthlingEntity strandee = helper.spawn(Ghostworks.GILDED_GIRTHLING.get(), new BlockPos(8, 2, 2));
        Vec3 startingPosition = strandee.position();
        ItemStack shovel = new ItemStack(Items.DIAMOND_SHOVEL);
        player.setItemInHand(InteractionHand.MAIN_HAND, shovel);
        strandee.interact(player, InteractionHand.MAIN_HAND, strandee.position());
        // A diamond shovel flips the entity angry and takes exactly 64 durability, without
        // granting a reward.
        if (strandee.getState() != GirthlingState.FLIPPED_ANGRY
                || shovel.getDamageValue() != 64
                || strandee.hasGrantedReward()) {
            throw helper.assertionException("test.ghostworks.girthling.diamond_flip");
        }

        // Polled until the time limit: the flipped entity must die with no reward after travelling
        // at least 3 blocks horizontally. Height is ignored so a fall alone does not count. Forced
        // chunks are released only when the check passes.
        helper.succeedWhen(() -> {
            double horizontalTravel = new Vec3(strandee.getX(), 0.0d, strandee.getZ()).distanceTo(
                    new Vec3(startingPosition.x, 0.0d, startingPosition.z));
            if (strandee.isAlive() || strandee.getState() != GirthlingState.DEAD
                    || strandee.hasGrantedReward() || horizontalTravel < 3.0d) {
                throw helper.assertionException(
                        "test.ghostworks.girthling.scripted_tragedy travel=" + horizontalTravel
                                + " state=" + strandee.getState() + " alive=" + strandee.isAlive());
            }
            forcedChunks.forEach(chunk -> helper.getLevel().setChunkForced(chunk.x(), chunk.z(), false));
        });
    }

    private static void verifyGirthlingHiddenRescue(GameTestHelper helper) {
        for (int x = 0; x <= 10; x++)
            for (int z = 0; z <= 6; z++)
                helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.getAbilities().instabuild = false;
        BlockPos playerPos = helper.absolutePos(new BlockPos(3, 2, 2));
        player.snapTo(playerPos.getX() + 0.5d, playerPos.getY(), playerPos.getZ() + 0.5d, 0.0f, 0.0f);

        GildedGirthlingEntity strandee = helper.spawn(Ghostworks.GILDED_GIRTHLING.get(), new BlockPos(5, 2, 2));
        int requiredCarrots = strandee.getRequiredGoldenCarrots();
        int requiredApples = strandee.getRequiredGoldenApples();
        if (strandee.getState() != GirthlingState.OVERTURNED
                || requiredCarrots < 10 || requiredCarrots > 25
                || requiredApples < 10 || requiredApples > 25
                || strandee.canBeLeashed()) {
            throw helper.assertionException("test.ghostworks.girthling.initial_state");
        }
        // Feeds about 30% of the required carrots, rounded up and at least one, so the entity
        // reaches weight stage 1 without finishing the rescue; for example 17 required gives
        // ceil(5.1) = 6.
        int visualCarrots = Math.max(1, (int) Math.ceil(requiredCarrots * 0.3));
        ItemStack carrots = new ItemStack(Items.GOLDEN_CARROT, visualCarrots);
        player.setItemInHand(InteractionHand.MAIN_HAND, carrots);
        for (int index = 0; index < visualCarrots; index++) {
            strandee.interact(player, InteractionHand.MAIN_HAND, strandee.position());
        }
        // The stack holds two apples so the check below can prove exactly one was consumed per
        // interaction; a stack of one would empty and hide a double consume.
        ItemStack oneApple = new ItemStack(Items.GOLDEN_APPLE, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, oneApple);
        strandee.interact(player, InteractionHand.MAIN_HAND, strandee.position());
        if (strandee.getGoldenCarrotsFed() != visualCarrots
                || strandee.getGoldenApplesFed() != 1
                || oneApple.getCount() != 1
                || strandee.getWeightStage() < 1
                || !strandee.isEncounterStarted()
                || !player.getUUID().equals(strandee.getPrimaryPlayerId())) {
            throw helper.assertionException("test.ghostworks.girthling.feeding_progress");
        }

        // Saves and reloads through tag storage with the level's registry access, then adds the
        // copy as a fresh entity, so fed counts, required counts and the primary player must
        // survive serialization.
        TagValueOutput output = TagValueOutput.createWithContext(
                ProblemReporter.DISCARDING, helper.getLevel().registryAccess());
        strandee.saveWithoutId(output);
        strandee.discard();
        // The original is discarded before the copy is created, so the later owner, rescue and
        // reward checks run only against the reloaded entity.
        GildedGirthlingEntity reloaded = Ghostworks.GILDED_GIRTHLING.get().create(
                helper.getLevel(), EntitySpawnReason.TRIGGERED);
        if (reloaded == null) {
            throw helper.assertionException("test.ghostworks.girthling.reload_create");
        }
        reloaded.load(TagValueInput.create(ProblemReporter.DISCARDING,
                helper.getLevel().registryAccess(), output.buildResult()));
        helper.getLevel().addFreshEntity(reloaded);
        if (reloaded.getGoldenCarrotsFed() != visualCarrots
                || reloaded.getGoldenApplesFed() != 1
                || reloaded.getRequiredGoldenCarrots() != requiredCarrots
                || reloaded.getRequiredGoldenApples() != requiredApples
                || !player.getUUID().equals(reloaded.getPrimaryPlayerId())) {
            throw helper.assertionException("test.ghostworks.girthling.persistence");
        }

        // A second player with its own random UUID must be refused: the carrot stays in its hand
        // and the fed count does not change, because the encounter is locked to the first feeder.
        Player otherPlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        otherPlayer.setUUID(UUID.randomUUID());
        ItemStack rejectedCarrot = new ItemStack(Items.GOLDEN_CARROT);
        otherPlayer.setItemInHand(InteractionHand.MAIN_HAND, rejectedCarrot);
        reloaded.interact(otherPlayer, InteractionHand.MAIN_HAND, reloaded.position());
        if (rejectedCarrot.getCount() != 1
                || reloaded.getGoldenCarrotsFed() != visualCarrots) {
            throw helper.assertionException("test.ghostworks.girthling.owner_lock");
        }

        // Feeding exactly the remaining carrots must complete the requirement on the last
        // interaction and switch the state to LOSING_WEIGHT, consuming the whole stack.
        int finalCarrots = requiredCarrots - visualCarrots;
        ItemStack finalCarrotStack = new ItemStack(Items.GOLDEN_CARROT, finalCarrots);
        player.setItemInHand(InteractionHand.MAIN_HAND, finalCarrotStack);
        for (int index = 0; index < finalCarrots; index++) {
            reloaded.interact(player, InteractionHand.MAIN_HAND, reloaded.position());
        }
        if (reloaded.getState() != GirthlingState.LOSING_WEIGHT
                || !finalCarrotStack.isEmpty()) {
            throw helper.assertionException("test.ghostworks.girthling.rescue_trigger");
        }
        // Rewards are counted relative to this baseline so existing items in the mock player's
        // inventory do not affect the "exactly one more" checks.
        int before = countGirthlingRewards(player);
        helper.runAfterDelay(130L, () -> {
            int current = countGirthlingRewards(player);
            boolean reward = player.getInventory().getNonEquipmentItems().stream()
                    .anyMatch(ReleaseGameTests::isEnchantedCursedArmor);
            if (!reloaded.hasGrantedReward() || current != before + 1
                    || !reward || reloaded.getState() != GirthlingState.SAVED) {
                throw helper.assertionException("test.ghostworks.girthling.reward rewards=" + current
                        + " granted=" + reloaded.hasGrantedReward() + " state=" + reloaded.getState());
            }
        });
        // Later than the reward check: by now the entity must be removed and the reward count
        // still baseline + 1, showing the reward is not granted again while vanishing.
        helper.runAfterDelay(205L, () -> {
            if (!reloaded.isRemoved() || countGirthlingRewards(player) != before + 1) {
                throw helper.assertionException("test.ghostworks.girthling.vanish_once");
            }
            helper.succeed();
        });
    }

    /**
     * Counts only main inventory items, not worn equipment, that pass isEnchantedCursedArmor.
     */
    private static int countGirthlingRewards(Player player) {
        return (int) player.getInventory().getNonEquipmentItems().stream()
                .filter(ReleaseGameTests::isEnchantedCursedArmor)
                .count();
    }

    /**
     * A cursed armor piece counts only when enchanted, so unenchanted cursed armor is not taken as
     * a reward.
     */
    private static boolean isEnchantedCursedArmor(ItemStack stack) {
        return stack.isEnchanted() && (stack.is(Ghostworks.CURSED_HELMET.get())
                || stack.is(Ghostworks.CURSED_CHESTPLATE.get())
                || stack.is(Ghostworks.CURSED_LEGGINGS.get())
                || stack.is(Ghostworks.CURSED_BOOTS.get()));
    }

    private static void register(RegisterGameTestsEvent event,
                                 Holder<TestEnvironmentDefinition<?>> environment,
                                 ResourceKey<Consumer<GameTestHelper>> functionKey,
                                 int maxTicks) {
        // Every test uses the shared "release_empty" structure with the given tick limit and no
        // rotation.
        TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData<>(
                environment, Identifier.fromNamespaceAndPath("ghostworks", "release_empty"),
                maxTicks, 0, true, Rotation.NONE);
        event.registerTest(functionKey.identifier(), new FunctionGameTestInstance(
                functionKey, data));
    }

    /**
     * Test function keys live in the "ghostworks" namespace under the given name.
     */
    private static ResourceKey<Consumer<GameTestHelper>> functionKey(String name) {
        return ResourceKey.create(
                Registries.TEST_FUNCTION, Identifier.fromNamespaceAndPath("ghostworks", name));
    }
}
