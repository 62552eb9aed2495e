/*
 * Adds two herbal flowers and their items, a blend item, a freeze-resistance effect with normal
 * and long potions, two patch features and two biome tag keys, all under the ghostworks namespace.
 * While an entity has the effect, three game-bus handlers guard it from cold. Each tick resets its
 * frozen ticks and strips SHIVERING, SHIVERING is refused when applied, and freeze damage is
 * cancelled. protectedFromCold is the one check they share. register attaches the deferred
 * registers and mod-bus listeners, then registers the class so its static @SubscribeEvent methods
 * get game events.
 */
package com.telrenor.ghostworks;

import com.telrenor.ghostworks.block.HerbalFlowerBlock;
import com.telrenor.ghostworks.gametest.HerbalismGameTests;
import com.telrenor.ghostworks.worldgen.HerbalPatchFeature;
import com.telrenor.ghostworks.worldgen.SimpleFeature;
import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class Herbalism {
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("ghostworks");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("ghostworks");
    private static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "ghostworks");
    private static final DeferredRegister<Potion> POTIONS =
            DeferredRegister.create(Registries.POTION, "ghostworks");
    private static final DeferredRegister<MapCodec<? extends Feature>> FEATURES =
            DeferredRegister.create(Registries.FEATURE_TYPE, "ghostworks");

    /**
     * Tag keys only; which biomes belong to each is defined by biome tag data, not here.
     */
    public static final TagKey<Biome> SHORES =
            TagKey.create(Registries.BIOME, id("elderberry_habitats"));
    public static final TagKey<Biome> CAVES =
            TagKey.create(Registries.BIOME, id("pelargonium_habitats"));

    /**
     * The boolean becomes HerbalFlowerBlock's cave flag; of the two, only PELARGONIUM sets it,
     * which matches the true passed to PELARGONIUM_PATCH below.
     */
    public static final DeferredBlock<HerbalFlowerBlock> ELDERBERRY =
            flower("elderberry", false);
    public static final DeferredBlock<HerbalFlowerBlock> PELARGONIUM =
            flower("pelargonium", true);
    /**
     * The items carry their own names, distinct from their blocks'. useItemDescriptionPrefix gives
     * them an item translation key instead of the block's, so the held item can be named apart
     * from the placed flower.
     */
    public static final DeferredItem<BlockItem> ELDERBERRY_FLOWER = ITEMS.register(
            "elderberry_flower",
            key -> new BlockItem(ELDERBERRY.get(), new Item.Properties()
                    .setId(ResourceKey.create(Registries.ITEM, key)).useItemDescriptionPrefix()));
    public static final DeferredItem<BlockItem> PELARGONIUM_ROOTS = ITEMS.register(
            "pelargonium_roots",
            key -> new BlockItem(PELARGONIUM.get(), new Item.Properties()
                    .setId(ResourceKey.create(Registries.ITEM, key)).useItemDescriptionPrefix()));
    public static final DeferredItem<Item> HERBAL_BLEND = ITEMS.register(
            "herbal_blend",
            key -> new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, key))));

    /**
     * onEffectAdded thaws at once, so an entity that is already frozen is cleared the moment the
     * effect lands instead of waiting for the next post-tick handler.
     */
    public static final DeferredHolder<MobEffect, MobEffect> FREEZE_RESISTANCE =
            EFFECTS.register("freeze_resistance", () -> new MobEffect(
                    MobEffectCategory.BENEFICIAL, 0x9EDCD6) {
                @Override
                public void onEffectAdded(LivingEntity entity, int amplifier) {
                    super.onEffectAdded(entity, amplifier);
                    thaw(entity);
                }
            });
    /**
     * Durations are in ticks: 3600 is three minutes and 9600 eight minutes at 20 ticks per second.
     * Both potions pass the base name freeze_resistance, so the long one shares the normal one's
     * display names.
     */
    public static final DeferredHolder<Potion, Potion> POTION =
            POTIONS.register("freeze_resistance", () -> new Potion("freeze_resistance",
                    new MobEffectInstance(FREEZE_RESISTANCE, 3600)));
    public static final DeferredHolder<Potion, Potion> LONG_POTION =
            POTIONS.register("long_freeze_resistance", () -> new Potion("freeze_resistance",
                    new MobEffectInstance(FREEZE_RESISTANCE, 9600)));

    /**
     * The boolean mirrors the cave flag given to the flower blocks: false for elderberry, true for
     * pelargonium.
     */
    public static final Supplier<HerbalPatchFeature> ELDERBERRY_PATCH =
            SimpleFeature.register(FEATURES, "elderberry_patch",
                    () -> new HerbalPatchFeature(false));
    public static final Supplier<HerbalPatchFeature> PELARGONIUM_PATCH =
            SimpleFeature.register(FEATURES, "pelargonium_patch",
                    () -> new HerbalPatchFeature(true));

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("ghostworks", path);
    }

    /**
     * cave is handed to HerbalFlowerBlock as its first argument. The properties match the frozen
     * flowers': no collision, no culling, instant break, grass sounds.
     */
    private static DeferredBlock<HerbalFlowerBlock> flower(String name, boolean cave) {
        return BLOCKS.register(name, key -> new HerbalFlowerBlock(cave,
                BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, key))
                        .noCollision().noOcclusion().instabreak().sound(SoundType.GRASS)));
    }

    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        EFFECTS.register(bus);
        POTIONS.register(bus);
        FEATURES.register(bus);
        bus.addListener(Herbalism::creative);
        HerbalismGameTests.FUNCTIONS.register(bus);
        bus.addListener(HerbalismGameTests::registerTests);
        NeoForge.EVENT_BUS.register(Herbalism.class);
    }

    /**
     * The event fires once per creative tab, so the two checks are separate ifs. Any tab other
     * than natural blocks or ingredients gets nothing.
     */
    private static void creative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(CreativeModeTabs.NATURAL_BLOCKS)) {
            event.accept(ELDERBERRY_FLOWER);
            event.accept(PELARGONIUM_ROOTS);
        }
        if (event.getTabKey().equals(CreativeModeTabs.INGREDIENTS)) {
            event.accept(HERBAL_BLEND);
        }
    }

    /**
     * Protection lasts exactly as long as the effect does; its amplifier and remaining duration
     * play no part.
     */
    public static boolean protectedFromCold(LivingEntity entity) {
        return entity.hasEffect(FREEZE_RESISTANCE);
    }

    /**
     * Zero frozen ticks ends freezing on whichever side runs this. Removing SHIVERING is limited
     * to the server, which holds effect state and sends changes to clients.
     */
    private static void thaw(LivingEntity entity) {
        entity.setTicksFrozen(0);
        if (!entity.level().isClientSide()) entity.removeEffect(BoneCarversTomb.SHIVERING);
    }

    @SubscribeEvent
    public static void tick(EntityTickEvent.Post event) {
        // Runs after every entity tick, so frozen ticks gained during that tick, for example while
        // standing in powder snow, are cleared before the next one. Entities that aren't
        // LivingEntity are skipped by the pattern.
        if (event.getEntity() instanceof LivingEntity entity && protectedFromCold(entity)) {
            thaw(entity);
        }
    }

    @SubscribeEvent
    public static void shivering(MobEffectEvent.Applicable event) {
        // DO_NOT_APPLY refuses the effect before it is added, so a protected entity never gains
        // SHIVERING; other effects are left alone.
        if (event.getEffectInstance().is(BoneCarversTomb.SHIVERING)
                && protectedFromCold(event.getEntity())) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    @SubscribeEvent
    public static void freezingDamage(LivingIncomingDamageEvent event) {
        // Cancelling drops the whole hit, so freeze damage never reaches a protected entity even
        // if frozen ticks built up between thaws.
        if (event.getSource().is(DamageTypes.FREEZE)
                && protectedFromCold(event.getEntity())) {
            event.setCanceled(true);
        }
    }
}
