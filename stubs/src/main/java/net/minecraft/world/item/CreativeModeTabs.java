// Stand-in for the game's type net.minecraft.world.item.CreativeModeTabs: the keys of the vanilla creative tabs and
// the rebuild of every registered tab's contents.
package net.minecraft.world.item;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = key("building_blocks");
    public static final ResourceKey<CreativeModeTab> COLORED_BLOCKS = key("colored_blocks");
    public static final ResourceKey<CreativeModeTab> NATURAL_BLOCKS = key("natural_blocks");
    public static final ResourceKey<CreativeModeTab> FUNCTIONAL_BLOCKS = key("functional_blocks");
    public static final ResourceKey<CreativeModeTab> REDSTONE_BLOCKS = key("redstone_blocks");
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = key("tools_and_utilities");
    public static final ResourceKey<CreativeModeTab> COMBAT = key("combat");
    public static final ResourceKey<CreativeModeTab> FOOD_AND_DRINKS = key("food_and_drinks");
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = key("ingredients");
    public static final ResourceKey<CreativeModeTab> SPAWN_EGGS = key("spawn_eggs");

    static {
        // Contents are picked by predicates over vanilla items in registry order, unlike the
        // game's hand-written, ordered lists, so an item may land in a different tab or position.
        register(BUILDING_BLOCKS, Items.STONE, item -> item instanceof BlockItem && !isNatural(item));
        register(COLORED_BLOCKS, Items.GLASS, item -> false);
        register(NATURAL_BLOCKS, Items.GRASS_BLOCK, item -> item instanceof BlockItem && isNatural(item));
        register(FUNCTIONAL_BLOCKS, Items.CRAFTING_TABLE, item -> false);
        register(REDSTONE_BLOCKS, Items.REDSTONE, item -> item == Items.REDSTONE || item == Items.REDSTONE_BLOCK);
        register(TOOLS_AND_UTILITIES, Items.IRON_PICKAXE, item -> isTool(item) || item == Items.BUCKET || item == Items.WATER_BUCKET
                || item == Items.LAVA_BUCKET || item == Items.COMPASS || item == Items.RECOVERY_COMPASS || item == Items.LEAD);
        register(COMBAT, Items.IRON_SWORD, item -> isCombat(item));
        registerTab(FOOD_AND_DRINKS, Items.APPLE, (parameters, output) -> {
            vanillaItems().filter(item -> item.components().containsKey(DataComponents.FOOD)).forEach(output::accept);
            for (Item bottle : java.util.List.of(Items.POTION, Items.SPLASH_POTION, Items.LINGERING_POTION)) {
                BuiltInRegistries.POTION.keySet().forEach(id -> BuiltInRegistries.POTION.get(id)
                        .ifPresent(potion -> output.accept(PotionContents.createItemStack(bottle, potion))));
            }
        });
        register(INGREDIENTS, Items.IRON_INGOT, item -> !(item instanceof BlockItem) && !isTool(item) && !isCombat(item)
                && !item.components().containsKey(DataComponents.FOOD) && !(item instanceof SpawnEggItem)
                && item != Items.POTION && item != Items.SPLASH_POTION && item != Items.LINGERING_POTION);
        // The icon here is air, while the game's spawn egg tab shows a real item.
        register(SPAWN_EGGS, Items.AIR, item -> item instanceof SpawnEggItem);
    }

    private static FeatureFlagSet builtFeatures;
    private static boolean builtWithPermissions;

    /** The vanilla items (the "minecraft" namespace) in registry order. */
    private static java.util.stream.Stream<Item> vanillaItems() {
        return BuiltInRegistries.ITEM.stream().filter(item -> item != Items.AIR
                && Identifier.DEFAULT_NAMESPACE.equals(BuiltInRegistries.ITEM.getKey(item).getNamespace()));
    }

    private static boolean isNatural(Item item) {
        String path = BuiltInRegistries.ITEM.getKey(item).getPath();
        return java.util.stream.Stream.of("dirt", "grass", "sand", "stone", "ore", "log", "leaves", "ice", "netherrack",
                "basalt", "blackstone", "obsidian", "moss", "vine", "mushroom", "flower", "poppy", "daisy", "rose",
                "sunflower", "pitcher", "torchflower", "pumpkin", "debris", "soul_sand").anyMatch(path::contains);
    }

    private static boolean isTool(Item item) {
        net.minecraft.world.item.component.Weapon weapon = (net.minecraft.world.item.component.Weapon) item.components().get(DataComponents.WEAPON);
        return item.components().containsKey(DataComponents.TOOL) && (weapon == null || weapon.itemDamagePerAttack() > 1);
    }

    private static boolean isCombat(Item item) {
        return item.components().containsKey(DataComponents.EQUIPPABLE) || item instanceof BowItem || item instanceof ShieldItem
                || item instanceof ArrowItem || item == Items.CROSSBOW || item == Items.TOTEM_OF_UNDYING
                || item.components().containsKey(DataComponents.TOOL) && !isTool(item);
    }

    private static void register(ResourceKey<CreativeModeTab> key, Item icon, java.util.function.Predicate<Item> shown) {
        registerTab(key, icon, (parameters, output) -> vanillaItems().filter(shown).forEach(output::accept));
    }

    /** A vanilla tab: its title, icon and the generator of its own items (mods add theirs through the event). */
    private static void registerTab(ResourceKey<CreativeModeTab> key, Item icon, CreativeModeTab.DisplayItemsGenerator generator) {
        net.minecraft.core.Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, key, CreativeModeTab.builder()
                .title(net.minecraft.network.chat.Component.translatable("itemGroup." + key.identifier().getPath()))
                .icon(() -> new ItemStack(icon))
                .displayItems(generator)
                .build());
    }

    private static ResourceKey<CreativeModeTab> key(String name) {
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace(name));
    }

    /** Rebuilds every registered tab's display items unless they were built with the same features and rights. */
    public static boolean tryRebuildTabContents(FeatureFlagSet features, boolean hasPermissions, HolderLookup.Provider holders) {
        // Only features and permissions are compared; the game also rebuilds when the holder
        // lookup changes, which this ignores.
        if (features.equals(builtFeatures) && hasPermissions == builtWithPermissions) {
            return false;
        }
        builtFeatures = features;
        builtWithPermissions = hasPermissions;
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(features, hasPermissions, holders);
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            ResourceKey<CreativeModeTab> key = BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(tab).orElseThrow();
            tab.buildContents(parameters, output ->
                    ModLoader.postEvent(new BuildCreativeModeTabContentsEvent(tab, key, parameters, output)));
        }
        return true;
    }
}
