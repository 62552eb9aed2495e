package com.telrenor.ghostworks.staff;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds every registry entry of the Cursed Heart staff: the Heart the First Evil's final form drops, the staff the
 * Cursed Forge makes from it, the staff's fuel menu, the summoned Mossrot guard and the transient spell entity.
 * Each register here is attached to the mod bus only by register(IEventBus).
 */
public final class CursedHeartContent {
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("ghostworks");
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "ghostworks");
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "ghostworks");

    public static final DeferredItem<Item> HEART = ITEMS.register("cursed_heart",
            key -> new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, key))
                    .rarity(Rarity.EPIC).fireResistant()));
    public static final DeferredItem<Item> STAFF = ITEMS.register("cursed_heart_staff",
            key -> new CursedHeartStaffItem(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, key))
                    .stacksTo(1).rarity(Rarity.EPIC).fireResistant()));
    /** The menu is built from the player's own hand on both sides, so it needs no extra data. */
    public static final DeferredHolder<MenuType<?>, MenuType<CursedHeartStaffMenu>> MENU = MENUS.register(
            "cursed_heart_staff", () -> IMenuTypeExtension.create((id, inventory, buffer) -> new CursedHeartStaffMenu(id, inventory)));
    public static final DeferredHolder<EntityType<?>, EntityType<MossrotGuardEntity>> GUARD =
            ENTITIES.register("mossrot_guard", () -> EntityType.Builder.of(MossrotGuardEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.99f).clientTrackingRange(8)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, id("mossrot_guard"))));
    public static final DeferredHolder<EntityType<?>, EntityType<StaffAttackEntity>> ATTACK =
            ENTITIES.register("staff_attack", () -> EntityType.Builder.<StaffAttackEntity>of(StaffAttackEntity::new, MobCategory.MISC)
                    .sized(0.25f, 0.25f).clientTrackingRange(8).updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, id("staff_attack"))));

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("ghostworks", path);
    }

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        MENUS.register(bus);
        ENTITIES.register(bus);
        // The guard is a skeleton with the spell's health and damage.
        bus.addListener((EntityAttributeCreationEvent event) -> event.put(GUARD.get(), Skeleton.createAttributes()
                .add(Attributes.MAX_HEALTH, StaffSpell.GUARD_HEALTH)
                .add(Attributes.ATTACK_DAMAGE, StaffSpell.MOSSROT_GUARD.damage)
                .add(Attributes.FOLLOW_RANGE, 32.0).build()));
    }

    private CursedHeartContent() {
    }
}
