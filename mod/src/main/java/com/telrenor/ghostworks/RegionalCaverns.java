/*
 * Registers the cavern content of the "ghostworks" namespace through NeoForge deferred registers:
 * three monster entity types, a spawn egg for each, two relic armor pieces, and a structure type
 * and structure piece type for each of the two cavern themes. The static fields only queue
 * suppliers, so nothing is built until register hands the four registers to the mod event bus and
 * hooks the attribute and creative-tab listeners. structureType and pieceType map a layout theme
 * back to its registered type, and id builds identifiers in the namespace.
 */
package com.telrenor.ghostworks;

import com.telrenor.ghostworks.entity.AbyssalGuardianEntity;
import com.telrenor.ghostworks.entity.DiamondDuneSkeletonEntity;
import com.telrenor.ghostworks.entity.DuneJackalEntity;
import com.telrenor.ghostworks.item.RegionalRelicArmorItem;
import com.telrenor.ghostworks.worldgen.RegionalCavernLayout;
import com.telrenor.ghostworks.worldgen.RegionalCavernPiece;
import com.telrenor.ghostworks.worldgen.RegionalCavernStructure;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.skeleton.WitherSkeleton;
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
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RegionalCaverns {
    /**
     * All four registers share the namespace; an entry queued on one of them takes effect only
     * after register(bus) has been called.
     */
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "ghostworks");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("ghostworks");
    private static final DeferredRegister<StructureType<?>> STRUCTURES = DeferredRegister.create(Registries.STRUCTURE_TYPE, "ghostworks");
    private static final DeferredRegister<StructurePieceType> PIECES = DeferredRegister.create(Registries.STRUCTURE_PIECE, "ghostworks");

    /**
     * The builder runs inside the supplier at registration time, not at class load, and the key
     * passed to build repeats the registered name so both agree.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DuneJackalEntity>> DUNE_JACKAL = ENTITIES.register("dune_jackal",
            () -> EntityType.Builder.of(DuneJackalEntity::new, MobCategory.MONSTER).sized(1.25f, 2.8f)
                    .clientTrackingRange(12).fireImmune().notInPeaceful()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, id("dune_jackal"))));
    public static final DeferredHolder<EntityType<?>, EntityType<AbyssalGuardianEntity>> ABYSSAL_GUARDIAN = ENTITIES.register("abyssal_guardian",
            () -> EntityType.Builder.of(AbyssalGuardianEntity::new, MobCategory.MONSTER).sized(2.4f, 2.0f)
                    .clientTrackingRange(12).notInPeaceful()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, id("abyssal_guardian"))));
    /**
     * Hitbox is 0.6 wide by 1.99 tall, with a tracking range of 8 where the other two use 12.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DiamondDuneSkeletonEntity>> DIAMOND_DUNE_SKELETON = ENTITIES.register("diamond_dune_skeleton",
            () -> EntityType.Builder.of(DiamondDuneSkeletonEntity::new, MobCategory.MONSTER).sized(0.6f, 1.99f)
                    .clientTrackingRange(8).fireImmune().notInPeaceful()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, id("diamond_dune_skeleton"))));

    /**
     * Eggs are declared after the entity holders they read; egg resolves the holder only inside
     * its item supplier, by which point the entity type is registered.
     */
    public static final DeferredItem<SpawnEggItem> DUNE_JACKAL_EGG = egg("dune_jackal", DUNE_JACKAL);
    public static final DeferredItem<SpawnEggItem> ABYSSAL_GUARDIAN_EGG = egg("abyssal_guardian", ABYSSAL_GUARDIAN);
    public static final DeferredItem<SpawnEggItem> DIAMOND_DUNE_SKELETON_EGG = egg("diamond_dune_skeleton", DIAMOND_DUNE_SKELETON);
    /**
     * The leggings pair the LEGS slot with the FIREPROOF power, while the boots pair FEET with
     * TIDEBORNE.
     */
    public static final DeferredItem<RegionalRelicArmorItem> DUNE_WALKER_LEGGINGS = armor("dune_walker_leggings", ArmorType.LEGGINGS, RegionalRelicArmorItem.Power.FIREPROOF, "dune_walker");
    public static final DeferredItem<RegionalRelicArmorItem> TIDEBOUND_BOOTS = armor("tidebound_boots", ArmorType.BOOTS, RegionalRelicArmorItem.Power.TIDEBORNE, "tidebound");
    /**
     * The outer lambda is the registry supplier and the inner one implements StructureType, whose
     * codec method returns the theme's codec, so each theme has its own type.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<RegionalCavernStructure>> RUINED_DUNES = STRUCTURES.register("ruined_dunes", () -> () -> RegionalCavernStructure.RUINED_DUNES_CODEC);
    public static final DeferredHolder<StructureType<?>, StructureType<RegionalCavernStructure>> FORSAKEN_DEEP = STRUCTURES.register("forsaken_deep", () -> () -> RegionalCavernStructure.FORSAKEN_DEEP_CODEC);
    /**
     * When a saved piece is reloaded, the theme it gets depends only on which piece type it was
     * saved under. A piece must therefore be created with pieceType for its own theme, or it
     * reloads as the other theme.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> RUINED_DUNES_PIECE = PIECES.register("ruined_dunes", () -> (context, tag) -> new RegionalCavernPiece(context, tag, RegionalCavernLayout.Theme.RUINED_DUNES));
    public static final DeferredHolder<StructurePieceType, StructurePieceType> FORSAKEN_DEEP_PIECE = PIECES.register("forsaken_deep", () -> (context, tag) -> new RegionalCavernPiece(context, tag, RegionalCavernLayout.Theme.FORSAKEN_DEEP));
    /**
     * Creating these keys registers nothing; they only name entries in the structure registry so
     * other code can look them up.
     */
    public static final ResourceKey<Structure> RUINED_DUNES_KEY = ResourceKey.create(Registries.STRUCTURE, id("ruined_dunes"));
    public static final ResourceKey<Structure> FORSAKEN_DEEP_KEY = ResourceKey.create(Registries.STRUCTURE, id("forsaken_deep"));

    private RegionalCaverns() {
    }

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("ghostworks", path);
    }

    /**
     * Each register must be attached to this bus before registration fires, or its holders would
     * never be filled.
     */
    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
        ITEMS.register(bus);
        STRUCTURES.register(bus);
        PIECES.register(bus);
        bus.addListener(RegionalCaverns::attributes);
        bus.addListener(RegionalCaverns::creative);
    }

    /**
     * The item name gains a suffix, so "dune_jackal" becomes "dune_jackal_spawn_egg", and key is
     * that item's full identifier, used as the item id.
     */
    private static <T extends Mob> DeferredItem<SpawnEggItem> egg(String name, DeferredHolder<EntityType<?>, EntityType<T>> type) {
        return ITEMS.register(name + "_spawn_egg", key -> new SpawnEggItem(new Item.Properties()
                .setId(ResourceKey.create(Registries.ITEM, key)).spawnEgg(type.get())));
    }

    private static DeferredItem<RegionalRelicArmorItem> armor(String name, ArmorType type,
            RegionalRelicArmorItem.Power power, String asset) {
        // Only LEGGINGS is mapped explicitly; every other type, including BOOTS, gets the FEET
        // slot.
        EquipmentSlot slot = type == ArmorType.LEGGINGS ? EquipmentSlot.LEGS : EquipmentSlot.FEET;
        // Stats come from the diamond material, while the equippable component sets the slot,
        // equip sound and the look under id(asset), such as ghostworks:dune_walker. The power is
        // handed to the item for its effect.
        return ITEMS.register(name, key -> new RegionalRelicArmorItem(new Item.Properties()
                .setId(ResourceKey.create(Registries.ITEM, key)).humanoidArmor(ArmorMaterials.DIAMOND, type)
                .component(DataComponents.EQUIPPABLE, Equippable.builder(slot)
                        .setEquipSound(SoundEvents.ARMOR_EQUIP_DIAMOND)
                        .setAsset(ResourceKey.create(EquipmentAssets.ROOT_ID, id(asset))).build())
                .fireResistant().rarity(Rarity.EPIC), power));
    }

    /**
     * Every registered living entity type needs an attribute set here; the skeleton reuses the
     * wither skeleton's set instead of defining its own.
     */
    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(DUNE_JACKAL.get(), DuneJackalEntity.attributes().build());
        event.put(ABYSSAL_GUARDIAN.get(), AbyssalGuardianEntity.attributes().build());
        event.put(DIAMOND_DUNE_SKELETON.get(), WitherSkeleton.createAttributes().build());
    }

    private static void creative(BuildCreativeModeTabContentsEvent event) {
        // The event fires once per tab, so each check appends items only to its own tab and leaves
        // the others unchanged.
        if (event.getTabKey().equals(CreativeModeTabs.SPAWN_EGGS)) {
            event.accept(DUNE_JACKAL_EGG.get());
            event.accept(ABYSSAL_GUARDIAN_EGG.get());
            event.accept(DIAMOND_DUNE_SKELETON_EGG.get());
        }
        if (event.getTabKey().equals(CreativeModeTabs.COMBAT)) {
            event.accept(DUNE_WALKER_LEGGINGS.get());
            event.accept(TIDEBOUND_BOOTS.get());
        }
    }

    /**
     * Any theme other than RUINED_DUNES resolves to the forsaken deep type; calling this before
     * registration completes would fail on get().
     */
    public static StructureType<?> structureType(RegionalCavernLayout.Theme theme) {
        return theme == RegionalCavernLayout.Theme.RUINED_DUNES ? RUINED_DUNES.get() : FORSAKEN_DEEP.get();
    }

    public static StructurePieceType pieceType(RegionalCavernLayout.Theme theme) {
        return theme == RegionalCavernLayout.Theme.RUINED_DUNES ? RUINED_DUNES_PIECE.get() : FORSAKEN_DEEP_PIECE.get();
    }
}
