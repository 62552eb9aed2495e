package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.block.FaeInventoryRelayBlock;
import com.telrenor.ghostworks.blockentity.FaeCoreBlockEntity;
import com.telrenor.ghostworks.blockentity.FaeInventoryRelayBlockEntity;
import com.telrenor.ghostworks.entity.TwinWardenEntity;
import com.telrenor.ghostworks.item.BoundFaeItem;
import com.telrenor.ghostworks.item.BoundFaeKind;
import com.telrenor.ghostworks.item.ResonanceCardItem;
import com.telrenor.ghostworks.menu.FaeCoreMenu;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.AABB;

public final class ReleaseGameTests {
	/**
	 * Mob damage neither hurts nor awakens Atlas and Rio. A player hit awakens both;
	 * heavy damage leaves each tired instead of dead, and after the player leaves
	 * both recover to full health without dropping items or experience.
	 */
	private static void verifyTwinWardensNonlethal(GameTestHelper helper) {
		// This builds a 13 by 9 grass floor under the spawn points, so the wardens and the zombie
		// stand on solid ground in the test structure.
		for (int x = 0; x <= 12; x++) {
			for (int z = 0; z <= 8; z++) {
				helper.setBlock(new BlockPos(x + 24, 1, z + 24), Blocks.GRASS_BLOCK);
			}
		}
		TwinWardenEntity atlas = helper.spawn(Ghostworks.ATLAS.get(), new BlockPos(28, 2, 28));
		TwinWardenEntity rio = helper.spawn(Ghostworks.RIO.get(), new BlockPos(31, 2, 28));
		BlockPos home = atlas.blockPosition();
		// Both wardens share Atlas's position as home, with indices 0 and 1 pairing them, and
		// false leaves the encounter not yet complete.
		atlas.configure(0, home.getX(), home.getY(), home.getZ(), false);
		rio.configure(1, home.getX(), home.getY(), home.getZ(), false);
		Zombie attacker = helper.spawn(EntityTypes.ZOMBIE, new BlockPos(26, 2, 28));

		// Damage from a mob must neither hurt nor awaken the wardens.
		float before = atlas.getHealth();
		// hurtServer must return false as well as leave health unchanged, showing the hit was
		// refused rather than absorbed.
		boolean mobDamage = atlas.hurtServer(helper.getLevel(), helper.getLevel().damageSources().mobAttack(attacker), 8.0F);
		if (mobDamage || atlas.getHealth() != before || atlas.isAwakened() || rio.isAwakened()) {
			throw helper.assertionException("test.ghostworks.twins.player_starts_fight");
		}

		// One player hit awakens both paired wardens; a second attack leaves Atlas
		// tired rather than dead.
		attacker.discard();
		ServerPlayer player = helper.makeMockServerPlayerInLevel();
		// The player stands three blocks from Atlas, so the attacks count as player damage within
		// reach.
		player.snapTo(atlas.getX(), atlas.getY(), atlas.getZ() - 3.0D, 0.0F, 0.0F);
		atlas.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(player), 1.0F);
		if (!atlas.isAwakened() || !rio.isAwakened()) {
			throw helper.assertionException("test.ghostworks.twins.shared_awaken");
		}
		// The damage far exceeds maximum health, so only the tired state can keep Atlas alive with
		// at least one health. Rio must still not be tired, since each warden tires separately.
		atlas.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(player), 10000.0F);
		if (!atlas.isAlive() || !atlas.isTired() || atlas.getHealth() < 1.0F || rio.isTired()) {
			throw helper.assertionException("test.ghostworks.twins.first_tired_not_dead");
		}
		rio.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(player), 10000.0F);
		if (!rio.isAlive() || !rio.isTired() || rio.getHealth() < 1.0F) {
			throw helper.assertionException("test.ghostworks.twins.second_tired_not_dead");
		}
		// Moving the player 40 blocks away ends the fight, and recovery is checked after 70 ticks.
		player.snapTo(atlas.getX() + 40.0D, atlas.getY(), atlas.getZ(), 0.0F, 0.0F);
		helper.runAfterDelay(70L, () -> {
			// This box is built around Atlas's position once the delay has passed. Drops from Rio,
			// three blocks away, still fall inside the 14-block inflation.
			AABB area = new AABB(atlas.blockPosition()).inflate(14.0D);
			if (!atlas.isAlive() || !rio.isAlive()) {
				throw helper.assertionException("test.ghostworks.twins.alive_after_defeat");
			}
			if (!atlas.isEncounterComplete() || !rio.isEncounterComplete()) {
				throw helper.assertionException("test.ghostworks.twins.completion_after_defeat");
			}
			if (atlas.isTired() || rio.isTired()) {
				throw helper.assertionException("test.ghostworks.twins.recover_after_defeat");
			}
			if (atlas.getHealth() != atlas.getMaxHealth() || rio.getHealth() != rio.getMaxHealth()) {
				throw helper.assertionException("test.ghostworks.twins.health_after_defeat");
			}
			if (!helper.getLevel().getEntitiesOfClass(ItemEntity.class, area).isEmpty()) {
				throw helper.assertionException("test.ghostworks.twins.no_item_drops: "
						+ helper.getLevel().getEntitiesOfClass(ItemEntity.class, area).stream()
								.map(item -> item.getItem() + " at " + item.blockPosition())
								.toList());
			}
			if (!helper.getLevel().getEntitiesOfClass(ExperienceOrb.class, area).isEmpty()) {
				throw helper.assertionException("test.ghostworks.twins.no_experience_drops");
			}
			helper.succeed();
		});
	}

	/**
	 * Relays show connections to neighbouring inventories, bind to a core in range
	 * and expose their chests through the core menu, whose search, scrolling and
	 * clicks must follow the live storage and stop once the storage detaches.
	 */
	private static void verifyFaeStorageNetwork(GameTestHelper helper) {
		BlockPos corePos = new BlockPos(2, 2, 2);
		BlockPos relayPos = new BlockPos(5, 2, 2);
		BlockPos secondRelayPos = new BlockPos(2, 2, 5);
		BlockPos distantRelayPos = new BlockPos(9, 2, 2);
		helper.setBlock(corePos, Ghostworks.FAE_CORE.get());
		helper.setBlock(relayPos, Ghostworks.FAE_INVENTORY_RELAY.get());
		helper.setBlock(secondRelayPos, Ghostworks.FAE_INVENTORY_RELAY.get());
		helper.setBlock(distantRelayPos, Ghostworks.FAE_INVENTORY_RELAY.get());
		// Relays must not occlude, so neighbouring faces still render through them.
		if (helper.getBlockState(relayPos).canOcclude()) {
			throw helper.assertionException("test.ghostworks.fae_storage.relay_occlusion");
		}
		helper.setBlock(new BlockPos(7, 2, 2), Blocks.CHEST.defaultBlockState()
				.setValue(ChestBlock.FACING, Direction.NORTH).setValue(ChestBlock.TYPE, ChestType.RIGHT));
		helper.setBlock(new BlockPos(6, 2, 2), Blocks.CHEST.defaultBlockState()
				.setValue(ChestBlock.FACING, Direction.NORTH).setValue(ChestBlock.TYPE, ChestType.LEFT));
		helper.setBlock(new BlockPos(5, 2, 3), Blocks.HOPPER);
		helper.setBlock(new BlockPos(3, 2, 5), Blocks.CHEST);
		helper.setBlock(new BlockPos(2, 2, 6), Blocks.HOPPER);

		BlockState relayVisualState = helper.getBlockState(relayPos);
		// The relay at x 5 should connect only east to the double chest and south to the hopper at
		// z 3. The core to its west is not an inventory, so the west side must stay off.
		if (!relayVisualState.getValue(FaeInventoryRelayBlock.EAST)
				|| !relayVisualState.getValue(FaeInventoryRelayBlock.SOUTH)
				|| relayVisualState.getValue(FaeInventoryRelayBlock.NORTH)
				|| relayVisualState.getValue(FaeInventoryRelayBlock.WEST)
				|| relayVisualState.getValue(FaeInventoryRelayBlock.UP)
				|| relayVisualState.getValue(FaeInventoryRelayBlock.DOWN)) {
			throw helper.assertionException("test.ghostworks.fae_storage.relay_visual_connections");
		}
		// Placing and removing a chest beside the distant relay must toggle its south connection.
		BlockPos temporaryStoragePos = new BlockPos(9, 2, 3);
		helper.setBlock(temporaryStoragePos, Blocks.CHEST);
		if (!helper.getBlockState(distantRelayPos).getValue(FaeInventoryRelayBlock.SOUTH)) {
			throw helper.assertionException("test.ghostworks.fae_storage.relay_visual_attach");
		}
		helper.setBlock(temporaryStoragePos, Blocks.AIR);
		if (helper.getBlockState(distantRelayPos).getValue(FaeInventoryRelayBlock.SOUTH)) {
			throw helper.assertionException("test.ghostworks.fae_storage.relay_visual_detach");
		}

		FaeCoreBlockEntity core = helper.getBlockEntity(corePos, FaeCoreBlockEntity.class);
		FaeInventoryRelayBlockEntity relay = helper.getBlockEntity(relayPos, FaeInventoryRelayBlockEntity.class);
		FaeInventoryRelayBlockEntity secondRelay = helper.getBlockEntity(secondRelayPos,
				FaeInventoryRelayBlockEntity.class);
		FaeInventoryRelayBlockEntity distant = helper.getBlockEntity(distantRelayPos, FaeInventoryRelayBlockEntity.class);
		ServerPlayer player = helper.makeMockServerPlayerInLevel();
		player.getAbilities().instabuild = true;

		// A named fae installs into the core; a Resonance Card imprinted from that core
		// carries a bound model flag, which clearing the card removes.
		ItemStack mossbun = BoundFaeItem.create(BoundFaeKind.MOSSBUN, "Briar");
		if (BoundFaeItem.getKind(mossbun) != BoundFaeKind.MOSSBUN
				|| !"Briar".equals(BoundFaeItem.getFaeName(mossbun))
				|| mossbun.get(DataComponents.CUSTOM_MODEL_DATA) == null
				|| !"mossbun".equals(mossbun.get(DataComponents.CUSTOM_MODEL_DATA).getString(0))
				|| !core.installFae(mossbun, player)) {
			throw helper.assertionException("test.ghostworks.fae_storage.install");
		}
		ItemStack resonanceCard = new ItemStack(Ghostworks.RESONANCE_CARD.get());
		// An imprint requires a fae already installed in the core, so this step depends on the
		// earlier installFae call succeeding.
		ResonanceCardItem.imprint(resonanceCard, core, helper.getLevel(), player);
		if (!ResonanceCardItem.isBound(resonanceCard)
				|| resonanceCard.get(DataComponents.CUSTOM_MODEL_DATA) == null
				|| resonanceCard.get(DataComponents.CUSTOM_MODEL_DATA).getBoolean(0) != Boolean.TRUE) {
			throw helper.assertionException("test.ghostworks.fae_storage.card_attuned_model");
		}
		ResonanceCardItem.clear(resonanceCard, player);
		if (ResonanceCardItem.isBound(resonanceCard)
				|| resonanceCard.has(DataComponents.CUSTOM_MODEL_DATA)) {
			throw helper.assertionException("test.ghostworks.fae_storage.card_blank_model");
		}
		// Both relays lie three blocks from the core, while the distant one at x 9 lies seven
		// blocks away, so the core's range falls between three and seven.
		if (!relay.bind(core.getBlockPos(), core.getNetworkId())
				|| !secondRelay.bind(core.getBlockPos(), core.getNetworkId())) {
			throw helper.assertionException("test.ghostworks.fae_storage.range");
		}
		// The distant relay lies outside the core's range and must not bind.
		if (distant.bind(core.getBlockPos(), core.getNetworkId())) {
			throw helper.assertionException("test.ghostworks.fae_storage.range");
		}
		// Four inventories are expected: the double chest counts once, plus one hopper on the
		// first relay and one chest and one hopper on the second.
		if (!relay.hasCorePower() || !secondRelay.hasCorePower()
				|| relay.hasBoundFae() || secondRelay.hasBoundFae()
				|| !core.getBlockPos().equals(relay.getCorePos())
				|| core.getActiveRelayCount() != 2
				|| core.getConnectedInventories().size() != 4) {
			throw helper.assertionException("test.ghostworks.fae_storage.capacity");
		}

		// The chest at x 6 sits next to the relay at x 5, so it is the near half, and the chest at
		// x 7 is the far half.
		ChestBlockEntity nearChest = helper.getBlockEntity(new BlockPos(6, 2, 2), ChestBlockEntity.class);
		ChestBlockEntity farChest = helper.getBlockEntity(new BlockPos(7, 2, 2), ChestBlockEntity.class);
		nearChest.setItem(0, new ItemStack(Items.IRON_INGOT));
		farChest.setItem(0, new ItemStack(Items.GOLD_INGOT));
		// The double chest must list its near half first.
		Container orderedDoubleChest = core.getConnectedInventories().stream()
				.map(FaeInventoryRelayBlockEntity.InventoryTarget::container)
				.filter(container -> container.getContainerSize() == 54)
				.findFirst()
				.orElseThrow(() -> helper.assertionException("test.ghostworks.fae_storage.double_chest_missing"));
		if (!orderedDoubleChest.getItem(0).is(Items.IRON_INGOT)
				|| !orderedDoubleChest.getItem(27).is(Items.GOLD_INGOT)) {
			throw helper.assertionException("test.ghostworks.fae_storage.double_chest_near_first");
		}

		// The counts come from this layout: 27 player inventory slots plus 9 hotbar slots, 54
		// double chest slots, 5 hopper slots, 27 single chest slots and 5 hopper slots make 127
		// recipe-transfer sources, with 9 crafting inputs counted apart. The 91 storage slots at
		// nine per row round up to 11 rows, and a maximum scroll row of 5 implies six visible
		// rows.
		FaeCoreMenu menu = new FaeCoreMenu(0, player.getInventory(), core);
		if (menu.getCraftingInputSlots().size() != 9
				|| menu.getRecipeTransferSourceSlots().size() != 127
				|| menu.getTotalRows() != 11 || menu.getMaxScrollRow() != 5) {
			throw helper.assertionException("test.ghostworks.fae_storage.recipe_transfer");
		}
		// An out-of-range scroll request must clamp to the maximum scroll row, 5, rather than
		// reject or wrap.
		menu.setClientScrollRow(999);
		if (menu.getScrollRow() != 5) {
			throw helper.assertionException("test.ghostworks.fae_storage.scroll_clamp");
		}
		menu.setSearchQuery("iron");
		if (menu.getTotalRows() != 1 || menu.getMaxScrollRow() != 0
				|| !menu.getSlot(0).getItem().is(Items.IRON_INGOT)) {
			throw helper.assertionException("test.ghostworks.fae_storage.search_name");
		}
		menu.setSearchQuery("minecraft:gold_ingot");
		if (!menu.getSlot(0).getItem().is(Items.GOLD_INGOT)) {
			throw helper.assertionException("test.ghostworks.fae_storage.search_identifier");
		}
		menu.setSearchQuery("missing_item");
		// A search with no match still reports one row, but its first slot must be empty and
		// inactive so clicks cannot reach real storage.
		if (menu.getTotalRows() != 1 || menu.getSlot(0).hasItem() || menu.getSlot(0).isActive()) {
			throw helper.assertionException("test.ghostworks.fae_storage.search_empty");
		}

		// Clicking an inactive phantom slot while carrying a stack must leave the carried stack
		// whole, neither dropped nor merged.
		menu.setCarried(new ItemStack(Items.DIAMOND, 3));
		menu.clicked(0, 0, ContainerInput.PICKUP, player);
		if (!menu.getCarried().is(Items.DIAMOND) || menu.getCarried().getCount() != 3) {
			throw helper.assertionException("test.ghostworks.fae_storage.phantom_slot_carried_item");
		}
		menu.setCarried(ItemStack.EMPTY);
		// Swapping with an empty, inactive storage slot must leave the hotbar item in place.
		player.getInventory().setItem(0, new ItemStack(Items.EMERALD));
		menu.clicked(0, 0, ContainerInput.SWAP, player);
		if (!player.getInventory().getItem(0).is(Items.EMERALD)) {
			throw helper.assertionException("test.ghostworks.fae_storage.phantom_slot_hotbar_item");
		}
		menu.setSearchQuery("");
		if (menu.getTotalRows() != 11 || menu.getMaxScrollRow() != 5) {
			throw helper.assertionException("test.ghostworks.fae_storage.search_clear_order");
		}
		menu.setSearchQuery("minecraft:iron_ingot");
		// The near chest's slot 0 no longer holds iron, so the menu's cached search mapping for
		// slot 0 now points at dirt until the next broadcast.
		nearChest.setItem(0, new ItemStack(Items.DIRT));
		nearChest.setItem(1, new ItemStack(Items.IRON_INGOT, 7));
		// The chest changed under the current search, so a click on the old mapping
		// must leave both the carried stack and the chest untouched.
		menu.setCarried(new ItemStack(Items.DIAMOND, 3));
		menu.clicked(0, 0, ContainerInput.PICKUP, player);
		if (menu.getCarried().getCount() != 3 || nearChest.getItem(1).getCount() != 7) {
			throw helper.assertionException("A click on an outdated search mapping must be rejected");
		}
		menu.setCarried(ItemStack.EMPTY);
		// Only broadcastChanges rebuilds the filtered view, and then the seven ingots in slot 1
		// must appear in menu slot 0.
		menu.broadcastChanges();
		if (!menu.getSlot(0).getItem().is(Items.IRON_INGOT)
				|| menu.getSlot(0).getItem().getCount() != 7) {
			throw helper.assertionException("Storage search must refresh after hopper/player changes");
		}

		// Replacing half of the double chest detaches the storage behind the open menu.
		List<Slot> sourcesBefore = menu.getRecipeTransferSourceSlots();
		// Setting air and then a plain chest splits the double chest, so the 54-slot container the
		// menu was built on no longer exists in the world.
		helper.setBlock(new BlockPos(7, 2, 2), Blocks.AIR);
		helper.setBlock(new BlockPos(7, 2, 2), Blocks.CHEST);
		ItemStack held = new ItemStack(Items.DIAMOND, 3);
		menu.setCarried(held);
		menu.clicked(0, 0, ContainerInput.PICKUP, player);
		if (menu.stillValid(player)
				|| menu.getCarried().getCount() != 3
				|| !sourcesBefore.getFirst().getItem().isEmpty()
				|| !menu.quickMoveStack(player, 0).isEmpty()) {
			throw helper.assertionException("Detached storage must reject click, shift-click and JEI access");
		}
		menu.setCarried(ItemStack.EMPTY);
		menu.removed(player);

		FaeCoreMenu relayMenu = new FaeCoreMenu(0, player.getInventory(), core);
		List<Slot> relaySources = relayMenu.getRecipeTransferSourceSlots();
		helper.setBlock(relayPos, Blocks.AIR);
		if (relayMenu.stillValid(player) || !relaySources.getFirst().getItem().isEmpty()) {
			throw helper.assertionException("Breaking a relay must invalidate its open storage menu");
		}
		relayMenu.removed(player);
		helper.succeed();
	}
}
