/*
 * Registers the Gravebound content in the ghostworks namespace: a monster entity type, its spawn
 * egg, a fire-resistant chestplate, and a structure type with its piece type. Each of these sits
 * in a deferred holder that resolves only after its registry fires. register(bus) attaches the
 * four deferred registers to the given bus and adds the attribute and creative-tab handlers there.
 * It also hooks the herd and chestplate handlers on the NeoForge game bus. None of the holders may
 * be read before their registries have run.
 */
package com.telrenor.ghostworks;

import com.telrenor.ghostworks.entity.GraveboundEntity;
import com.telrenor.ghostworks.item.GraveboundChestplateItem;
import com.telrenor.ghostworks.worldgen.GraveboundHerd;
import com.telrenor.ghostworks.worldgen.GraveboundPiece;
import com.telrenor.ghostworks.worldgen.GraveboundStructure;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.equipment.ArmorMaterials;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class Gravebound {

	private static final DeferredRegister<EntityType<?>> ENTITIES =
		DeferredRegister.create(Registries.ENTITY_TYPE, "ghostworks");
	private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("ghostworks");
	private static final DeferredRegister<StructureType<?>> STRUCTURES =
		DeferredRegister.create(Registries.STRUCTURE_TYPE, "ghostworks");
	private static final DeferredRegister<StructurePieceType> PIECES =
		DeferredRegister.create(Registries.STRUCTURE_PIECE, "ghostworks");

	public static final DeferredHolder<StructureType<?>, StructureType<GraveboundStructure>> STRUCTURE =
		STRUCTURES.register("gravebound", () -> () -> GraveboundStructure.CODEC);
	public static final DeferredHolder<StructurePieceType, StructurePieceType> PIECE =
		PIECES.register("gravebound", () -> GraveboundPiece::new);
	/**
	 * This is only a key, and this class registers no Structure under it.
	 */
	public static final ResourceKey<Structure> KEY =
		ResourceKey.create(Registries.STRUCTURE, id("gravebound"));

	public static final DeferredHolder<EntityType<?>, EntityType<GraveboundEntity>> ENTITY =
		ENTITIES.register("gravebound", () -> EntityType.Builder
			.of(GraveboundEntity::new, MobCategory.MONSTER).sized(1.65F, 3.15F).clientTrackingRange(12)
			.notInPeaceful().build(ResourceKey.create(Registries.ENTITY_TYPE, id("gravebound"))));

	public static final DeferredItem<SpawnEggItem> EGG = ITEMS.register("gravebound_spawn_egg",
		key -> new SpawnEggItem(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, key))
			.spawnEgg(ENTITY.get())));

	public static final DeferredItem<GraveboundChestplateItem> CHESTPLATE =
		ITEMS.register("gravebound_chestplate", key -> new GraveboundChestplateItem(new Item.Properties()
			.setId(ResourceKey.create(Registries.ITEM, key))
			.humanoidArmor(ArmorMaterials.NETHERITE, ArmorType.CHESTPLATE)
			.component(DataComponents.EQUIPPABLE,
				Equippable.builder(EquipmentSlot.CHEST).setEquipSound(SoundEvents.ARMOR_EQUIP_NETHERITE)
					.setAsset(ResourceKey.create(EquipmentAssets.ROOT_ID,
						id("gravebound_chestplate"))).build())
			.fireResistant().rarity(Rarity.EPIC)));

	private Gravebound() {
	}

	public static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath("ghostworks", path);
	}

	/**
	 * Call this once with the mod event bus. The game-bus listeners go on NeoForge.EVENT_BUS
	 * whatever bus is passed in.
	 */
	public static void register(IEventBus bus) {
		ENTITIES.register(bus);
		ITEMS.register(bus);
		STRUCTURES.register(bus);
		PIECES.register(bus);
		bus.addListener(Gravebound::attributes);
		bus.addListener(Gravebound::creative);
		NeoForge.EVENT_BUS.addListener(GraveboundHerd::tick);
		NeoForge.EVENT_BUS.addListener(GraveboundChestplateItem::tick);
		NeoForge.EVENT_BUS.addListener(GraveboundChestplateItem::afterHurt);
	}

	/**
	 * Supplies the attribute set that the entity type needs before any Gravebound can be created.
	 */
	private static void attributes(EntityAttributeCreationEvent event) {
		event.put(ENTITY.get(), GraveboundEntity.attributes().build());
	}

	/**
	 * Runs once for each tab being built. The two checks are independent: the egg goes into Spawn
	 * Eggs and the chestplate into Combat.
	 */
	private static void creative(BuildCreativeModeTabContentsEvent event) {
		if (event.getTabKey().equals(CreativeModeTabs.SPAWN_EGGS)) {
			event.accept(EGG.get());
		}
		if (event.getTabKey().equals(CreativeModeTabs.COMBAT)) {
			event.accept(CHESTPLATE.get());
		}
	}
}
