package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.GhostworksMobCategories;
import com.telrenor.ghostworks.blockentity.CursedFurnaceBlockEntity;
import com.telrenor.ghostworks.entity.NetherBrokerEntity;
import com.telrenor.ghostworks.entity.QuestWardenEntity;
import com.telrenor.ghostworks.world.RuinedPortalBrokerData;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * Server game tests for the mod's release contracts. Each check throws an assertion exception
 * whose message key names the failed contract, and a test reports success only when every check
 * before helper.succeed() has passed.
 */
public final class ReleaseGameTests {

    /**
     * Checks the cursed furnace's sided item capability. Input goes in through the top face and
     * output comes out through the bottom face. Slot 0 takes the cursed carbon, slot 1 the ore and
     * slot 2 holds the output. The check is made first through transactions and then through real
     * vanilla hoppers.
     */
    private static void verifyMachineItemCapabilities(final GameTestHelper helper) {
        final BlockPos localPos = new BlockPos(2, 2, 2);
        helper.setBlock(localPos, Ghostworks.CURSED_FURNACE.get());
        final BlockPos worldPos = helper.absolutePos(localPos);
        final CursedFurnaceBlockEntity furnace = helper.getBlockEntity(localPos, CursedFurnaceBlockEntity.class);
        // Capabilities are looked up by absolute world position, but helper.setBlock and
        // getBlockEntity take test-local positions, so both forms of the same position are kept.
        final ResourceHandler<ItemResource> top = helper.getLevel().getCapability(Capabilities.Item.BLOCK, worldPos, Direction.UP);
        if (top == null) throw helper.assertionException("test.ghostworks.machine_items.missing_capability");

        // All three inserts share one root transaction. They are checked before the commit, so a
        // wrong count aborts the transaction and leaves the furnace untouched.
        try (Transaction transaction = Transaction.openRoot()) {
            final int carbon = top.insert(0, ItemResource.of(Ghostworks.CURSED_CARBON.get()), 3, transaction);
            final int ore = top.insert(1, ItemResource.of(Items.IRON_ORE), 1, transaction);
            // The top face must refuse to put anything into output slot 2, so a diamond offered
            // there has to report 0 inserted.
            final int rejectedOutput = top.insert(2, ItemResource.of(Items.DIAMOND), 1, transaction);
            if (carbon != 3 || ore != 1 || rejectedOutput != 0) {
                throw helper.assertionException("test.ghostworks.machine_items.input_rules");
            }
            transaction.commit();
        }
        // Reads the backing inventory after the commit, to prove the transaction really wrote the
        // slots rather than only reporting counts.
        if (furnace.getItems().getStackInSlot(0).getCount() != 3
                || !furnace.getItems().getStackInSlot(1).is(Items.IRON_ORE)) {
            throw helper.assertionException("test.ghostworks.machine_items.insert_commit");
        }

        // Fills the output slot directly, so the bottom face has something to extract without
        // running a smelt.
        furnace.getItems().setStackInSlot(2, new ItemStack(Items.IRON_INGOT));
        final ResourceHandler<ItemResource> bottom = helper.getLevel().getCapability(Capabilities.Item.BLOCK, worldPos, Direction.DOWN);
        if (bottom == null) throw helper.assertionException("test.ghostworks.machine_items.missing_bottom_capability");
        try (Transaction transaction = Transaction.openRoot()) {
            // The bottom face must not pull from input slot 1 even when asked for exactly the item
            // stored there.
            final int rejectedInput = bottom.extract(1, ItemResource.of(Items.IRON_ORE), 1, transaction);
            final int extractedOutput = bottom.extract(2, ItemResource.of(Items.IRON_INGOT), 1, transaction);
            if (rejectedInput != 0 || extractedOutput != 1) {
                throw helper.assertionException("test.ghostworks.machine_items.output_rules");
            }
            transaction.commit();
        }
        if (!furnace.getItems().getStackInSlot(2).isEmpty()) {
            throw helper.assertionException("test.ghostworks.machine_items.extract_commit");
        }

        // The top hopper faces down into the furnace and feeds it. The bottom hopper sits under
        // the furnace and pulls from it. Both use only vanilla hopper logic, so this covers
        // interop through the capability.
        final BlockPos topHopperPos = localPos.above();
        final BlockPos bottomHopperPos = localPos.below();
        helper.setBlock(topHopperPos, Blocks.HOPPER.defaultBlockState()
                .setValue(HopperBlock.FACING, Direction.DOWN));
        helper.setBlock(bottomHopperPos, Blocks.HOPPER.defaultBlockState()
                .setValue(HopperBlock.FACING, Direction.DOWN));
        final HopperBlockEntity topHopper = helper.getBlockEntity(topHopperPos, HopperBlockEntity.class);
        final HopperBlockEntity bottomHopper = helper.getBlockEntity(
                bottomHopperPos, HopperBlockEntity.class);
        topHopper.setItem(0, new ItemStack(Ghostworks.CURSED_CARBON.get()));
        // A gold ingot is used here, unlike the iron ingot extracted above, so the bottom hopper's
        // contents can only have come from this hopper pass.
        furnace.getItems().setStackInSlot(2, new ItemStack(Items.GOLD_INGOT));
        // Twenty ticks gives both hoppers time to finish at least one transfer. The expected
        // carbon count is 4: the 3 inserted earlier plus 1 from the top hopper.
        helper.runAfterDelay(20L, () -> {
            if (!topHopper.getItem(0).isEmpty()
                    || furnace.getItems().getStackInSlot(0).getCount() != 4) {
                throw helper.assertionException("test.ghostworks.machine_items.vanilla_hopper_insert");
            }
            if (!bottomHopper.getItem(0).is(Items.GOLD_INGOT)
                    || !furnace.getItems().getStackInSlot(2).isEmpty()) {
                throw helper.assertionException("test.ghostworks.machine_items.vanilla_hopper_extract");
            }
            helper.succeed();
        });
    }

    /**
     * The mod's mobs must spawn from their own MONSTER and CREATURE pools, separate from vanilla,
     * with caps of 40 and 35. The vanilla caps of 70 and 10 must stay unchanged.
     */
    private static void verifyGhostworksMobPools(final GameTestHelper helper) {
        // Comparing references proves that distinct category objects exist, not just categories
        // whose settings happen to match.
        if (GhostworksMobCategories.MONSTER == MobCategory.MONSTER
                || GhostworksMobCategories.CREATURE == MobCategory.CREATURE
                || GhostworksMobCategories.MONSTER.getMaxInstancesPerChunk() != 40
                || GhostworksMobCategories.CREATURE.getMaxInstancesPerChunk() != 35) {
            throw helper.assertionException("test.ghostworks.mob_pool.categories");
        }
        if (Ghostworks.CURSED_CHICKEN.get().getCategory() != GhostworksMobCategories.MONSTER
                || Ghostworks.MOSSROT_SKELETON.get().getCategory() != GhostworksMobCategories.MONSTER
                || Ghostworks.DEMON_SLAYER_BOSS.get().getCategory() != GhostworksMobCategories.MONSTER
                || Ghostworks.GOBBLING.get().getCategory() != GhostworksMobCategories.CREATURE
                || Ghostworks.GILDED_GIRTHLING.get().getCategory() != GhostworksMobCategories.CREATURE
                || Ghostworks.VILLAGE_GUARD.get().getCategory() != GhostworksMobCategories.CREATURE
                || Ghostworks.QUEST_WARDEN.get().getCategory() != GhostworksMobCategories.CREATURE
                || Ghostworks.NETHER_BROKER.get().getCategory() != GhostworksMobCategories.CREATURE) {
            throw helper.assertionException("test.ghostworks.mob_pool.assignments");
        }
        if (MobCategory.MONSTER.getMaxInstancesPerChunk() != 70
                || MobCategory.CREATURE.getMaxInstancesPerChunk() != 10) {
            throw helper.assertionException("test.ghostworks.mob_pool.vanilla_unchanged");
        }
        helper.succeed();
    }

    /**
     * Checks the nether broker's registry identity, spawn stats, one quest cycle, greeting
     * cooldown, shared anger lockout and immunity to mob damage.
     */
    private static void verifyNetherBrokerContract(final GameTestHelper helper) {
        final NetherBrokerEntity broker = helper.spawn(Ghostworks.NETHER_BROKER.get(), new BlockPos(5, 2, 5));
        // Home is set to the same block the broker spawned on.
        broker.setPortalHome(helper.absolutePos(new BlockPos(5, 2, 5)));
        final var commandType = BuiltInRegistries.ENTITY_TYPE.getValue(
                Identifier.fromNamespaceAndPath("ghostworks", "nether_broker"));
        final ItemStack spawnEgg = new ItemStack(Ghostworks.NETHER_BROKER_SPAWN_EGG.get());
        if (commandType != Ghostworks.NETHER_BROKER.get()
                || !SpawnEggItem.spawnsEntity(spawnEgg, Ghostworks.NETHER_BROKER.get())
                || broker.getType() != commandType
                || broker.getAppearanceVariant() != 3
                || broker.getAttributeValue(Attributes.MAX_HEALTH) != 80.0
                || broker.getAttributeValue(Attributes.ARMOR) != 20.0
                || broker.getAttributeValue(Attributes.ARMOR_TOUGHNESS) != 8.0
                || broker.getAttributeValue(Attributes.ATTACK_DAMAGE) != 7.0) {
            // On failure, the message includes the registry entry, the entity type, the egg's type
            // and the appearance, so a mismatch shows which of them disagrees.
            throw helper.assertionException("test.ghostworks.nether_broker.spawn_identity"
                    + " command=" + commandType
                    + " entity=" + broker.getType()
                    + " egg=" + SpawnEggItem.getType(spawnEgg)
                    + " appearance=" + broker.getAppearanceVariant());
        }

        final ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        // Each run gets a fresh UUID, because quests, cooldowns and locks are keyed per player
        // UUID.
        player.setUUID(UUID.randomUUID());
        final BlockPos playerPos = helper.absolutePos(new BlockPos(7, 2, 5));
        player.snapTo(playerPos.getX() + 0.5, playerPos.getY(), playerPos.getZ() + 0.5, 0.0F, 0.0F);

        broker.interact(player, InteractionHand.MAIN_HAND, broker.position());
        final int required = broker.getQuestCount(player.getUUID());
        final Item requested = broker.getQuestItem(player.getUUID());
        if (!broker.hasQuest(player.getUUID())
                || requested == Items.AIR
                || required <= 0
                || required > 64
                || broker.getQuestDifficulty(player.getUUID()) == null) {
            throw helper.assertionException("test.ghostworks.nether_broker.assignment");
        }
        // Hands over exactly the requested count of the requested item; the second interaction is
        // expected to consume it and turn in the quest.
        player.getInventory().add(new ItemStack(requested, required));
        broker.interact(player, InteractionHand.MAIN_HAND, broker.position());
        // The turned-in items are expected to be taken, so any remaining non-empty slot is counted
        // as a reward.
        boolean hasReward = false;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (!player.getInventory().getItem(slot).isEmpty()) {
                hasReward = true;
                break;
            }
        }
        final long cooldown = broker.getQuestCooldownUntil(player.getUUID());
        if (broker.hasQuest(player.getUUID()) || !hasReward
                || cooldown <= helper.getLevel().getGameTime()
                || cooldown > helper.getLevel().getGameTime() + 12L * 60L * 20L) {
            throw helper.assertionException("test.ghostworks.nether_broker.completion");
        }

        final UUID returningPlayer = UUID.randomUUID();
        final UUID newPlayer = UUID.randomUUID();
        // A player the broker has never greeted is ready at time 0.
        if (!broker.isGreetingReady(returningPlayer, 0L)) {
            throw helper.assertionException("test.ghostworks.nether_broker.initial_greeting");
        }
        broker.recordGreeting(returningPlayer, 0L);
        // Once greeted at tick 0, the same player becomes ready again at tick 12,000 but not at
        // 11,999, which is a 12,000-tick window. Another player is not affected.
        if (broker.isGreetingReady(returningPlayer, 11_999L)
                || !broker.isGreetingReady(returningPlayer, 12_000L)
                || !broker.isGreetingReady(newPlayer, 1L)) {
            throw helper.assertionException("test.ghostworks.nether_broker.reusable_greeting");
        }

        final long angerStart = helper.getLevel().getGameTime();
        // The first player hit only warns. The second hit is what makes the broker angry.
        broker.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(player), 2.0F);
        if (broker.isAngry()) throw helper.assertionException("test.ghostworks.nether_broker.first_hit_warning");
        broker.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(player), 2.0F);
        final ServerPlayer lockedPlayer = helper.makeMockServerPlayerInLevel();
        lockedPlayer.setGameMode(GameType.SURVIVAL);
        lockedPlayer.setUUID(UUID.randomUUID());
        // A second, different player tries for a quest while the broker is angry. This proves that
        // the lockout is shared rather than kept per attacker.
        broker.interact(lockedPlayer, InteractionHand.MAIN_HAND, broker.position());
        if (!broker.isAngry() || !broker.isQuestLocked()
                || broker.getAngryUntil() != angerStart + 15L * 60L * 20L
                || broker.hasQuest(lockedPlayer.getUUID())) {
            throw helper.assertionException("test.ghostworks.nether_broker.shared_anger_lockout"
                    + " angry=" + broker.isAngry()
                    + " locked=" + broker.isQuestLocked()
                    + " angryUntil=" + broker.getAngryUntil()
                    + " expected=" + (angerStart + 15L * 60L * 20L)
                    + " quest=" + broker.hasQuest(lockedPlayer.getUUID()));
        }

        final Zombie zombie = helper.spawn(EntityTypes.ZOMBIE, new BlockPos(6, 2, 5));
        final float health = broker.getHealth();
        // hurtServer must return false and leave health unchanged, and the zombie must not even
        // treat the broker as a target.
        if (zombie.canAttack(broker)
                || broker.hurtServer(helper.getLevel(), helper.getLevel().damageSources().mobAttack(zombie), 5.0F)
                || broker.getHealth() != health) {
            throw helper.assertionException("test.ghostworks.nether_broker.mob_safety");
        }
        helper.succeed();
    }

    /**
     * Checks that ruined-portal broker eligibility is deterministic for a given seed and portal
     * key. It also checks that the eligible share over 1,000 positions falls between 24% and 36%,
     * and that claims survive a codec round trip.
     */
    private static void verifyRuinedPortalBrokers(final GameTestHelper helper) {
        final long seed = 0x5EED_BEEFL;
        int eligible = 0;
        for (int index = 0; index < 1_000; index++) {
            // The positions are spread on a diagonal (31, −17 per step) so that nearby keys are
            // not sampled repeatedly.
            final long key = RuinedPortalBrokerData.portalKey(new BlockPos(index * 31, 64, index * -17));
            final boolean first = RuinedPortalBrokerData.isEligible(seed, key);
            if (first != RuinedPortalBrokerData.isEligible(seed, key)) {
                throw helper.assertionException("test.ghostworks.ruined_portal.determinism");
            }
            if (first) eligible++;
        }
        if (eligible < 240 || eligible > 360) {
            throw helper.assertionException("test.ghostworks.ruined_portal.distribution eligible=" + eligible);
        }

        final RuinedPortalBrokerData data = new RuinedPortalBrokerData();
        final long claimed = RuinedPortalBrokerData.portalKey(new BlockPos(120, 70, -340));
        data.claim(claimed);
        // Round-trips through JSON, using the same CODEC that serializes the saved data.
        final JsonObject saved = RuinedPortalBrokerData.CODEC.encodeStart(
                JsonOps.INSTANCE, data).getOrThrow().getAsJsonObject();
        final RuinedPortalBrokerData loaded = RuinedPortalBrokerData.CODEC.parse(JsonOps.INSTANCE, saved).getOrThrow();
        if (!loaded.isClaimed(claimed)) throw helper.assertionException("test.ghostworks.ruined_portal.persistence");
        helper.succeed();
    }

    /**
     * Checks the quest warden's assign, turn-in and cooldown cycle. The cooldown upper bound here
     * is 10 minutes (12,000 ticks), shorter than the broker's.
     */
    private static void verifyQuestWardenContract(final GameTestHelper helper) {
        final QuestWardenEntity warden = helper.spawn(Ghostworks.QUEST_WARDEN.get(), new BlockPos(5, 2, 5));
        warden.setQuestHome(helper.absolutePos(new BlockPos(5, 2, 5)));
        final ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setUUID(UUID.randomUUID());
        final BlockPos playerPos = helper.absolutePos(new BlockPos(7, 2, 5));
        player.snapTo(playerPos.getX() + 0.5, playerPos.getY(), playerPos.getZ() + 0.5, 0.0F, 0.0F);

        final InteractionResult assigned = warden.interact(
                player, InteractionHand.MAIN_HAND, warden.position());
        final int required = warden.getQuestCount(player.getUUID());
        final Item requested = warden.getQuestItem(player.getUUID());
        // consumesAction() must hold for both interactions, so that the player's hand action is
        // not also handled elsewhere.
        if (!assigned.consumesAction()
                || !warden.hasQuest(player.getUUID())
                || requested == Items.AIR
                || required <= 0
                || required > 64
                || warden.getQuestDifficulty(player.getUUID()) == null) {
            throw helper.assertionException("test.ghostworks.quest_warden.assignment");
        }

        player.getInventory().add(new ItemStack(requested, required));
        final InteractionResult completed = warden.interact(
                player, InteractionHand.MAIN_HAND, warden.position());
        final long cooldownUntil = warden.getQuestCooldownUntil(player.getUUID());
        boolean hasReward = false;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (!player.getInventory().getItem(slot).isEmpty()) {
                hasReward = true;
                break;
            }
        }
        if (!completed.consumesAction()
                || warden.hasQuest(player.getUUID())
                || !hasReward
                || cooldownUntil <= helper.getLevel().getGameTime()
                || cooldownUntil > helper.getLevel().getGameTime() + 10L * 60L * 20L) {
            throw helper.assertionException("test.ghostworks.quest_warden.completion_and_cooldown");
        }

        // Interacting again during the cooldown must not hand out a new quest.
        warden.interact(player, InteractionHand.MAIN_HAND, warden.position());
        if (warden.hasQuest(player.getUUID())) {
            throw helper.assertionException("test.ghostworks.quest_warden.cooldown_or_spacing");
        }
        helper.succeed();
    }

    /**
     * Checks that the quest warden is neutral and armored toward mobs. It then checks per-player
     * locking on attack, the crossbow-to-sword switch with distance, and dropping the target
     * beyond its home range.
     */
    private static void verifyQuestWardenDefense(final GameTestHelper helper) {
        // Stone floor from x 0 to 42 covers every position used below, including the outside-home
        // spot at x 40.
        for (int x = 0; x <= 42; x++) {
            for (int z = 0; z <= 10; z++) {
                helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
            }
        }
        final BlockPos home = helper.absolutePos(new BlockPos(5, 2, 5));
        final QuestWardenEntity warden = helper.spawn(Ghostworks.QUEST_WARDEN.get(), new BlockPos(5, 2, 5));
        warden.setQuestHome(home);
        final Zombie zombie = helper.spawn(EntityTypes.ZOMBIE, new BlockPos(6, 2, 5));
        final float health = warden.getHealth();
        final boolean mobDamage = warden.hurtServer(
                helper.getLevel(), helper.getLevel().damageSources().mobAttack(zombie), 5.0F);
        if (mobDamage || zombie.canAttack(warden) || warden.getHealth() != health
                || warden.getTarget() != null || warden.getAttributeValue(Attributes.ARMOR) < 15.0) {
            throw helper.assertionException("test.ghostworks.quest_warden.neutral_and_armored");
        }
        // The zombie is removed so it cannot be chosen as a target during the tick checks.
        zombie.discard();
        final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setUUID(UUID.randomUUID());
        // The player attacks from 9 blocks away, which the warden is expected to treat as crossbow
        // range.
        final BlockPos far = helper.absolutePos(new BlockPos(14, 2, 5));
        player.snapTo(far.getX() + 0.5, far.getY(), far.getZ() + 0.5, 0.0F, 0.0F);
        warden.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(player), 1.0F);
        if (!warden.isQuestLocked(player.getUUID())) {
            throw helper.assertionException("test.ghostworks.quest_warden.player_lock locked="
                    + warden.isQuestLocked(player.getUUID()));
        }
        // The warden is ticked directly rather than waiting for game ticks, so the switch must
        // happen within these 12 ticks.
        for (int tick = 0; tick < 12; tick++) warden.tick();
        if (warden.getTarget() != player
                || !warden.isRanged()
                || !warden.getMainHandItem().is(Items.CROSSBOW)) {
            throw helper.assertionException("test.ghostworks.quest_warden.ranged_switch"
                    + " target=" + (warden.getTarget() == player)
                    + " ranged=" + warden.isRanged()
                    + " hand=" + warden.getMainHandItem());
        }
        // Two blocks from the warden is expected to force the iron sword within 16 ticks.
        final BlockPos close = helper.absolutePos(new BlockPos(7, 2, 5));
        player.snapTo(close.getX() + 0.5, close.getY(), close.getZ() + 0.5, 0.0F, 0.0F);
        for (int tick = 0; tick < 16; tick++) warden.tick();
        if (warden.isRanged() || !warden.getMainHandItem().is(Items.IRON_SWORD)) {
            throw helper.assertionException("test.ghostworks.quest_warden.melee_switch");
        }
        // Thirty-five blocks from home; a single tick must be enough to clear the target.
        final BlockPos outsideHome = helper.absolutePos(new BlockPos(40, 2, 5));
        player.snapTo(outsideHome.getX() + 0.5, outsideHome.getY(), outsideHome.getZ() + 0.5, 0.0F, 0.0F);
        warden.tick();
        if (warden.getTarget() != null) {
            throw helper.assertionException("test.ghostworks.quest_warden.home_boundary");
        }
        helper.succeed();
    }
}
