/*
 * Declares the bone carver's blocks, items, sounds, mob effect, entity types, structure type and
 * structure piece as DeferredRegister entries under the ghostworks namespace. Each static field
 * passes a supplier to its register. The supplier only runs once register(IEventBus) has attached
 * that register to the mod bus and the game fires registration, so get() on any holder is valid
 * only after that. Static fields initialize in text order, so each register must be declared above
 * the first field that registers into it. flower() in turn needs BLOCKS to be set already.
 */
package com.telrenor.ghostworks;

import com.telrenor.ghostworks.block.FrozenFlowerBlock;
import com.telrenor.ghostworks.effect.ShiveringEffect;
import com.telrenor.ghostworks.entity.BoneCarverEntity;
import com.telrenor.ghostworks.entity.BoneCarverEruptionEntity;
import com.telrenor.ghostworks.entity.BoneCarverProjectile;
import com.telrenor.ghostworks.entity.CarversLastSpikeEntity;
import com.telrenor.ghostworks.item.CarversLastSpikeItem;
import com.telrenor.ghostworks.world.BoneCarverWorldData;
import com.telrenor.ghostworks.worldgen.BoneCarverPiece;
import com.telrenor.ghostworks.worldgen.BoneCarverStructure;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class BoneCarversTomb {
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("ghostworks");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("ghostworks");
    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "ghostworks");
    /**
     * Variable-range events scale their audible distance with the volume they are played at
     * instead of using a fixed range. The Identifier repeats the register name, so the event's
     * location equals its registry id.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ARM_BREAK_SOUND = SOUNDS.register(
            "bone_carver_arm_break",
            () -> SoundEvent.createVariableRangeEvent(
                    Identifier.fromNamespaceAndPath("ghostworks", "bone_carver_arm_break")));
    public static final DeferredHolder<SoundEvent, SoundEvent> MOVEMENT_SOUND = SOUNDS.register(
            "bone_carver_movement",
            () -> SoundEvent.createVariableRangeEvent(
                    Identifier.fromNamespaceAndPath("ghostworks", "bone_carver_movement")));
    /**
     * Declared directly above SHIVERING because fields initialize in order; placed below it,
     * SHIVERING would call register on a null field during class initialization.
     */
    private static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, "ghostworks");
    public static final DeferredHolder<MobEffect, ShiveringEffect> SHIVERING = EFFECTS.register("shivering", ShiveringEffect::new);
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "ghostworks");
    private static final DeferredRegister<StructureType<?>> STRUCTURES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "ghostworks");
    private static final DeferredRegister<StructurePieceType> PIECES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, "ghostworks");

    /**
     * Each call adds an entry to BLOCKS while the class initializes, but the FrozenFlowerBlock
     * objects themselves are only built when the block registry fires.
     */
    public static final DeferredBlock<FrozenFlowerBlock> FROZEN_ROSE = flower("frozen_rose");
    public static final DeferredBlock<FrozenFlowerBlock> FROZEN_POPPY = flower("frozen_poppy");
    public static final DeferredBlock<FrozenFlowerBlock> FROSTBELL = flower("frostbell");

    /**
     * registerSimpleBlockItem reuses the given name, so each item id equals its block id and the
     * item places that block.
     */
    public static final DeferredItem<BlockItem> FROZEN_ROSE_ITEM =
            ITEMS.registerSimpleBlockItem("frozen_rose", FROZEN_ROSE);
    public static final DeferredItem<BlockItem> FROZEN_POPPY_ITEM =
            ITEMS.registerSimpleBlockItem("frozen_poppy", FROZEN_POPPY);
    public static final DeferredItem<BlockItem> FROSTBELL_ITEM =
            ITEMS.registerSimpleBlockItem("frostbell", FROSTBELL);
    public static final DeferredItem<Item> FROZEN_MARROW = ITEMS.register(
            "frozen_marrow",
            key -> new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, key))
                    .rarity(Rarity.RARE)));
    /**
     * FROZEN_MARROW.get() sits inside the supplier, so it runs at item registration and not during
     * class initialization, when the marrow registered earlier into ITEMS can already be resolved.
     * With durability 512 and Weapon(1) costing one point per attack, the spike lasts 512 hits
     * from full if nothing else wears it. enchantable(12) sets its enchanting-table value.
     */
    public static final DeferredItem<CarversLastSpikeItem> LAST_SPIKE = ITEMS.register(
            "carvers_last_spike",
            key -> new CarversLastSpikeItem(new Item.Properties()
                    .setId(ResourceKey.create(Registries.ITEM, key))
                    .durability(512)
                    .rarity(Rarity.EPIC)
                    .repairable(FROZEN_MARROW.get())
                    .enchantable(12)
                    .attributes(CarversLastSpikeItem.attributes())
                    .component(DataComponents.WEAPON, new Weapon(1))));
    /**
     * A 0.5-block box, tracked by clients within 8 chunks, with updateInterval(1) sending its
     * position every tick so a moving thrown spike stays in step on clients.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CarversLastSpikeEntity>> LAST_SPIKE_ENTITY =
            ENTITIES.register("carvers_last_spike", () -> EntityType.Builder.of(CarversLastSpikeEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE,
                            Identifier.fromNamespaceAndPath("ghostworks", "carvers_last_spike"))));
    /**
     * The boss is 3.2 blocks wide and 6 tall and tracked from 16 chunks, so it is sent to clients
     * much farther away than the projectiles. notInPeaceful keeps this type from existing on
     * Peaceful difficulty.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BoneCarverEntity>> BOSS =
            ENTITIES.register("bone_carver", () -> EntityType.Builder.of(BoneCarverEntity::new, MobCategory.MONSTER)
                    .sized(3.2f, 6f).clientTrackingRange(16).notInPeaceful()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE,
                            Identifier.fromNamespaceAndPath("ghostworks", "bone_carver"))));
    /**
     * BOSS.get() is called inside the item supplier, so the egg looks up the entity type only when
     * items are registered, not while this class initializes.
     */
    public static final DeferredItem<SpawnEggItem> BOSS_EGG = ITEMS.register(
            "bone_carver_spawn_egg",
            key -> new SpawnEggItem(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, key))
                    .spawnEgg(BOSS.get())));
    public static final DeferredHolder<EntityType<?>, EntityType<BoneCarverProjectile>> SPIKE =
            ENTITIES.register("bone_carver_spike", () -> EntityType.Builder.of(BoneCarverProjectile::new, MobCategory.MISC)
                    .sized(0.35f, 0.35f)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE,
                            Identifier.fromNamespaceAndPath("ghostworks", "bone_carver_spike"))));
    /**
     * noSave keeps eruptions out of chunk saves, so any still alive when their chunk unloads or
     * the world closes are dropped and never reloaded.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BoneCarverEruptionEntity>> ERUPTION =
            ENTITIES.register("bone_carver_eruption", () -> EntityType.Builder.of(BoneCarverEruptionEntity::new, MobCategory.MISC)
                    .sized(2.6f, 2.7f)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .noSave()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE,
                            Identifier.fromNamespaceAndPath("ghostworks", "bone_carver_eruption"))));

    /**
     * The outer lambda is the register's supplier; the inner lambda is the StructureType itself,
     * whose single method returns the codec used to read the structure from data.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<BoneCarverStructure>> STRUCTURE =
            STRUCTURES.register("bone_carvers_tomb", () -> () -> BoneCarverStructure.CODEC);
    /**
     * BoneCarverPiece::new acts as the StructurePieceType, so that constructor has to match the
     * piece type's load signature; saved tomb pieces are rebuilt through it.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> PIECE =
            PIECES.register("bone_carvers_tomb", () -> BoneCarverPiece::new);
    /**
     * Only a key into the data-driven structure registry; this class registers nothing under it,
     * it just names the structure for lookups.
     */
    public static final ResourceKey<Structure> KEY =
            ResourceKey.create(Registries.STRUCTURE, Identifier.fromNamespaceAndPath("ghostworks", "bone_carvers_tomb"));

    /**
     * The three frozen flowers share these properties: no collision, no face culling of
     * neighbours, instant breaking and grass sounds. The key comes from the register, so setId
     * always matches the registry name.
     */
    private static DeferredBlock<FrozenFlowerBlock> flower(String name) {
        return BLOCKS.register(name, key -> new FrozenFlowerBlock(BlockBehaviour.Properties.of()
                .setId(ResourceKey.create(Registries.BLOCK, key)).noCollision().noOcclusion()
                .instabreak().sound(SoundType.GRASS)));
    }

    /**
     * Call once while the mod is being constructed, before registration events fire; a
     * DeferredRegister only takes part in registration after being attached to the bus here.
     */
    public static void register(IEventBus bus) {
        BoneCarverWorldData.registerEvents();
        BLOCKS.register(bus);
        ITEMS.register(bus);
        SOUNDS.register(bus);
        EFFECTS.register(bus);
        ENTITIES.register(bus);
        STRUCTURES.register(bus);
        PIECES.register(bus);
        // Living entity types need default attributes; this listener supplies the boss's, built
        // from BoneCarverEntity.attributes() when the event fires.
        bus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), BoneCarverEntity.attributes().build()));
    }

    private BoneCarversTomb() {
    }
}
