/*
 * Registers the Hollowback content in the ghostworks namespace: four minion entity types built
 * from one factory by variant index, a large crab entity, spawn eggs for all five, a crown helmet
 * item, and a structure type with its piece type. Static initialisers queue every entry in
 * deferred registers. register(IEventBus) must then be called with the mod bus so those registers
 * fire, attributes are supplied and creative tabs are filled. The same call also hooks brood,
 * infestation and crown handlers onto the game event bus.
 */
package com.telrenor.ghostworks;

import com.telrenor.ghostworks.entity.HollowbackCrab;
import com.telrenor.ghostworks.entity.HollowbackMinion;
import com.telrenor.ghostworks.item.HollowbackCrownItem;
import com.telrenor.ghostworks.worldgen.HollowbackBrood;
import com.telrenor.ghostworks.worldgen.HollowbackInfestation;
import com.telrenor.ghostworks.worldgen.HollowbackPiece;
import com.telrenor.ghostworks.worldgen.HollowbackStructure;

import java.util.List;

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

/**
 * Fields initialise top to bottom, so NAMES and the four deferred registers must stay declared
 * before TYPES, EGGS and CRAB, or type(v) and egg(v) would read null during class initialisation.
 * STRUCTURE's type only hands back HollowbackStructure.CODEC, and PIECE rebuilds pieces through
 * the HollowbackPiece constructor. KEY is the registry key for the structure entry
 * ghostworks:hollowback, distinct from the STRUCTURE type.
 */
public final class Hollowback
{    public static final String[] NAMES={"brood_scavenger","brood_clawguard","brood_gardener","brood_archive_keeper"}; private static final DeferredRegister<EntityType<?>> ENTITIES=DeferredRegister.create(Registries.ENTITY_TYPE,"ghostworks"); private static final DeferredRegister.Items ITEMS=DeferredRegister.createItems("ghostworks"); private static final DeferredRegister<StructureType<?>> STRUCTURES=DeferredRegister.create(Registries.STRUCTURE_TYPE,"ghostworks"); private static final DeferredRegister<StructurePieceType> PIECES=DeferredRegister.create(Registries.STRUCTURE_PIECE,"ghostworks"); public static final DeferredHolder<StructureType<?>,StructureType<HollowbackStructure>> STRUCTURE=STRUCTURES.register("hollowback",()-> () -> HollowbackStructure.CODEC); public static final DeferredHolder<StructurePieceType,StructurePieceType> PIECE=PIECES.register("hollowback", () -> HollowbackPiece::new); public static final ResourceKey<Structure> KEY=ResourceKey.create(Registries.STRUCTURE,id("hollowback"));
    /**
     * Positions 0 to 3 in TYPES and EGGS line up with NAMES and with the variant index passed to
     * HollowbackMinion. Each egg supplier calls TYPES.get(v).get() only when the item is built,
     * after the entity holder is filled. The crab has a 4.5 by 3.3 block hitbox tracked from 12
     * chunks, against the minions' 8. The crown takes diamond helmet stats and equip sound but
     * renders with its own hollowback_crown equipment asset.
     */
    public static final List<DeferredHolder<EntityType<?>,EntityType<HollowbackMinion>>> TYPES=List.of(type(0),type(1),type(2),type(3)); public static final List<DeferredItem<SpawnEggItem>> EGGS=List.of(egg(0),egg(1),egg(2),egg(3)); public static final DeferredHolder<EntityType<?>,EntityType<HollowbackCrab>> CRAB=ENTITIES.register("hollowback_crab",()->EntityType.Builder.of(HollowbackCrab::new,MobCategory.MONSTER).sized(4.5F,3.3F).clientTrackingRange(12).notInPeaceful().build(ResourceKey.create(Registries.ENTITY_TYPE,id("hollowback_crab")))); public static final DeferredItem<SpawnEggItem> CRAB_EGG=ITEMS.register("hollowback_crab_spawn_egg",key->new SpawnEggItem(new Item.Properties().setId(ResourceKey.create(Registries.ITEM,key)).spawnEgg(CRAB.get()))); public static final DeferredItem<HollowbackCrownItem> CROWN=ITEMS.register("hollowback_crown",key->new HollowbackCrownItem(new Item.Properties().setId(ResourceKey.create(Registries.ITEM,key)).humanoidArmor(ArmorMaterials.DIAMOND,ArmorType.HELMET).component(DataComponents.EQUIPPABLE,Equippable.builder(EquipmentSlot.HEAD).setEquipSound(SoundEvents.ARMOR_EQUIP_DIAMOND).setAsset(ResourceKey.create(EquipmentAssets.ROOT_ID,id("hollowback_crown"))).build()).rarity(Rarity.RARE))); private Hollowback(){}

    /**
     * type(v) picks the hitbox by variant: 0 gives 0.85 by 0.9, 1 gives 1.8 by 1.3, and 2 or 3
     * give 1.2 by 0.9. register attaches the registers and the attribute and creative-tab
     * listeners to the given mod bus, while brood, infestation and crown handlers go on
     * NeoForge.EVENT_BUS. attributes loops v from 0 to 3 to match TYPES, then adds the crab.
     * creative puts the minion eggs, then the crab egg, in the spawn-egg tab and the crown in the
     * combat tab.
     */
    public static Identifier id(String name){return Identifier.fromNamespaceAndPath("ghostworks",name);} private static DeferredHolder<EntityType<?>,EntityType<HollowbackMinion>>type(int v){return ENTITIES.register(NAMES[v],()->EntityType.Builder.of((type,level)->new HollowbackMinion(type,level,v),MobCategory.MONSTER).sized(v==0?.85F:v==1?1.8F:1.2F,v==1?1.3F:.9F).clientTrackingRange(8).notInPeaceful().build(ResourceKey.create(Registries.ENTITY_TYPE,id(NAMES[v]))));} private static DeferredItem<SpawnEggItem> egg(int v){return ITEMS.register(NAMES[v]+"_spawn_egg",key->new SpawnEggItem(new Item.Properties().setId(ResourceKey.create(Registries.ITEM,key)).spawnEgg(TYPES.get(v).get())));} public static void register(IEventBus bus){ENTITIES.register(bus);ITEMS.register(bus);STRUCTURES.register(bus);PIECES.register(bus);bus.addListener(Hollowback::attributes);bus.addListener(Hollowback::creative);NeoForge.EVENT_BUS.addListener(HollowbackBrood::tick);NeoForge.EVENT_BUS.addListener(HollowbackInfestation::placementCheck);NeoForge.EVENT_BUS.addListener(HollowbackInfestation::positionCheck);NeoForge.EVENT_BUS.addListener(HollowbackCrownItem::tick);} private static void attributes(EntityAttributeCreationEvent event){for(int v=0;v<4;v++)event.put(TYPES.get(v).get(),HollowbackMinion.attributes(v).build());event.put(CRAB.get(),HollowbackCrab.attributes().build());} private static void creative(BuildCreativeModeTabContentsEvent event){if(event.getTabKey().equals(CreativeModeTabs.SPAWN_EGGS))EGGS.forEach(egg->event.accept(egg.get()));if(event.getTabKey().equals(CreativeModeTabs.SPAWN_EGGS))event.accept(CRAB_EGG.get());if(event.getTabKey().equals(CreativeModeTabs.COMBAT))event.accept(CROWN.get());}
}
