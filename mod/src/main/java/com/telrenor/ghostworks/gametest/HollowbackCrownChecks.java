/*
 * Game-test checks for the crown helmet item and for the crab loot table that awards it. run
 * builds a small water pool and compares the crown's components with a diamond helmet. It then
 * moves a player between water, air and spectator mode, reading attribute values to check that the
 * underwater bonus is added once and removed again. Last, it rolls the loot table with and without
 * a killing player over fixed seeds. The queen only serves as the loot context entity and, like
 * the player, is removed in the finally block.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Hollowback;
import com.telrenor.ghostworks.entity.HollowbackCrab;
import com.telrenor.ghostworks.item.HollowbackCrownItem;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

final class HollowbackCrownChecks {
	private static void check(GameTestHelper h, boolean ok, String message) { if (!ok) throw h.assertionException(message); }
	/**
	 * ServerPlayer splits its per-tick work between tick and doTick; calling both gives one full
	 * step of equipment and attribute updates for a test player.
	 */
	private static void tick(ServerPlayer player) { player.tick(); player.doTick(); }

	static void run(GameTestHelper h) {
		ServerLevel level = h.getLevel();
		BlockPos origin = h.absolutePos(new BlockPos(1400, 12, 1400));
		// 5 by 5 pool: stone at y - 1, water at y 0 to 2 and air at 3 and 4, so origin y is
		// submerged and origin y + 3 is dry.
		for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
			level.setBlock(origin.offset(x, -1, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
			for (int y = 0; y < 5; y++) level.setBlock(origin.offset(x, y, z), y < 3 ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
		}
		ServerPlayer player = HollowbackGameTests.player(h, origin.above(3));
		// Without gravity the player stays at each snapTo position, so sinking cannot change
		// whether it is underwater between checks.
		player.setNoGravity(true);
		// Never added to the level; it is only referenced by the loot parameters below.
		HollowbackCrab queen = Hollowback.CRAB.get().create(level, EntitySpawnReason.EVENT);
		try {
			ItemStack crown = Hollowback.CROWN.get().getDefaultInstance();
			ItemStack diamond = Items.DIAMOND_HELMET.getDefaultInstance();
			check(h, crown.getMaxDamage() == diamond.getMaxDamage() && crown.getMaxStackSize() == 1, "Crown must have diamond durability and be unstackable");
			// Comparing whole component values with the diamond helmet's checks every modifier at
			// once rather than field by field.
			check(h, crown.get(DataComponents.ATTRIBUTE_MODIFIERS).equals(diamond.get(DataComponents.ATTRIBUTE_MODIFIERS)), "Crown needs exactly diamond helmet base armor and toughness");
			check(h, crown.get(DataComponents.ENCHANTABLE).equals(diamond.get(DataComponents.ENCHANTABLE))
				&& crown.get(DataComponents.REPAIRABLE).equals(diamond.get(DataComponents.REPAIRABLE)), "Crown must keep diamond enchanting and repair support");
			check(h, crown.is(ItemTags.HEAD_ARMOR), "Crown must be tagged for helmet enchantments");
			Equippable equippable = crown.get(DataComponents.EQUIPPABLE);
			check(h, equippable.slot() == EquipmentSlot.HEAD
					&& equippable.assetId().orElseThrow().identifier().equals(Hollowback.id("hollowback_crown")), "Crown must equip with its own armor asset");

			player.setItemSlot(EquipmentSlot.HEAD, crown);
			tick(player);
			double dryToughness = player.getAttributeValue(Attributes.ARMOR_TOUGHNESS), dryKnockback = player.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
			// 2 toughness and 3 armor are the dry baseline that the underwater sums below build
			// on.
			check(h, dryToughness == 2 && player.getAttributeValue(Attributes.ARMOR) == 3, "Dry crown must supply diamond-level protection");
			player.snapTo(origin.getX() + 0.5D, origin.getY(), origin.getZ() + 0.5D, 0.0F, 0.0F);
			// Three steps at origin y, inside the water layer, before the submerged checks.
			for (int i = 0; i < 3; i++) tick(player);
			check(h, player.isUnderWater(), "Use a genuinely submerged player for Pressure Shell");
			// Exact double equality works here because +2 and +0.25 are exactly representable, so
			// no tolerance is needed.
			check(h, player.getAttributeValue(Attributes.ARMOR_TOUGHNESS) == dryToughness + 2.0D
					&& player.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) == dryKnockback + 0.25D,
				"Submersion must grant exactly +2 toughness and +25% knockback resistance");
			// Calling update directly 30 times checks that the bonus is replaced in place:
			// toughness must still be 2 + 2 = 4, not 2 + 30 * 2.
			for (int i = 0; i < 30; i++) HollowbackCrownItem.update(player);
			check(h, player.getAttributeValue(Attributes.ARMOR_TOUGHNESS) == 4.0D, "Underwater bonuses must not stack each tick");
			check(h, !player.hasEffect(MobEffects.NIGHT_VISION), "Crab's Eye must not grant Night Vision");
			player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
			tick(player);
			// Both values must reach 0 because the crown was the only equipment worn.
			check(h, player.getAttributeValue(Attributes.ARMOR_TOUGHNESS) == 0.0D && player.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) == 0.0D,
				"Unequipping underwater must remove both bonuses");
			player.setItemSlot(EquipmentSlot.HEAD, crown);
			tick(player);
			// origin y + 3 is above the water, so this step surfaces the player while still
			// wearing the crown.
			player.snapTo(origin.getX() + 0.5D, origin.getY() + 3, origin.getZ() + 0.5D, 0.0F, 0.0F);
			tick(player);
			check(h, !player.isUnderWater() && player.getAttributeValue(Attributes.ARMOR_TOUGHNESS) == 2.0D
					&& player.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) == 0.0D, "Surfacing must restore ordinary armor stats");
			player.snapTo(origin.getX() + 0.5D, origin.getY(), origin.getZ() + 0.5D, 0.0F, 0.0F);
			tick(player);
			// The player is back underwater first, so the spectator check starts from an active
			// bonus and must fall to the dry value of 2.
			player.setGameMode(GameType.SPECTATOR);
			tick(player);
			check(h, player.getAttributeValue(Attributes.ARMOR_TOUGHNESS) == 2.0D, "Spectators must not retain Pressure Shell");
			player.setGameMode(GameType.SURVIVAL);

		LootTable table = level.getServer().reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE, Hollowback.id("entities/hollowback_crab")));
		// killed carries a player attack and LAST_DAMAGE_PLAYER, while natural has a generic
		// damage source and no player, so only killed can meet a player-kill condition.
		LootParams killed = new LootParams.Builder(level)
				.withParameter(LootContextParams.THIS_ENTITY, queen).withParameter(LootContextParams.ORIGIN, player.position())
				.withParameter(LootContextParams.DAMAGE_SOURCE, queen.damageSources().playerAttack(player))
				.withParameter(LootContextParams.LAST_DAMAGE_PLAYER, player).create(LootContextParamSets.ENTITY);
		LootParams natural = new LootParams.Builder(level).withParameter(LootContextParams.THIS_ENTITY, queen)
				.withParameter(LootContextParams.ORIGIN, player.position())
				.withParameter(LootContextParams.DAMAGE_SOURCE, queen.damageSources().generic()).create(LootContextParamSets.ENTITY);
		// Fixed seeds 1 to 32 make each roll repeatable; summing counts means two crowns in one
		// stack fail just as two separate stacks would.
		for (long seed = 1; seed <= 32; seed++) {
			ObjectArrayList<ItemStack> loot = table.getRandomItems(killed, seed);
			check(h, loot.stream().filter(s -> s.is(Hollowback.CROWN.get())).mapToInt(ItemStack::getCount).sum() == 1,
				"Every queen player kill must award exactly one crown");
			check(h, table.getRandomItems(natural, seed).stream().noneMatch(s -> s.is(Hollowback.CROWN.get())),
				"Crown reward must require a player kill");
		}
		} finally {
			// Runs even on failure, so the unspawned queen and the test player are released before
			// the exception leaves run.
			queen.discard();
			level.getServer().getPlayerList().remove(player);
		}
		h.succeed();
	}
}
