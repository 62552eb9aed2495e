// Stand-in for the game's type net.minecraft.world.item.Items: the vanilla items the mod names, each a real Item
// with its id (minecraft:name) and its stack size, durability, armour or rarity. A plain replacement written from
// the mod's calls, not the real code.
package net.minecraft.world.item;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.equipment.ArmorMaterials;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.item.equipment.ArmorType;

public class Items {
    public static final Item AIR = register("air", id -> new Item(props(id)));
    public static final Item AMETHYST_SHARD = register("amethyst_shard", id -> new Item(props(id)));
    public static final Item ANCIENT_DEBRIS = register("ancient_debris", id -> new Item(props(id).fireResistant()));
    public static final Item APPLE = register("apple", id -> new Item(props(id).food(new FoodProperties(4, 2.4F, false))));
    public static final Item ARROW = register("arrow", id -> new ArrowItem(props(id)));
    public static final Item BAKED_POTATO = register("baked_potato", id -> new Item(props(id).food(new FoodProperties(5, 6.0F, false))));
    public static final Item BARREL = register("barrel", id -> new Item(props(id)));
    public static final Item BASALT = register("basalt", id -> new Item(props(id)));
    public static final Item BEETROOT_SEEDS = register("beetroot_seeds", id -> new Item(props(id)));
    public static final Item BELL = register("bell", id -> new Item(props(id)));
    public static final Item BIRCH_PLANKS = register("birch_planks", id -> new Item(props(id)));
    public static final Item BLACKSTONE = register("blackstone", id -> new Item(props(id)));
    public static final Item BLAZE_POWDER = register("blaze_powder", id -> new Item(props(id)));
    public static final Item BLAZE_ROD = register("blaze_rod", id -> new Item(props(id)));
    public static final Item BLUE_ICE = register("blue_ice", id -> new Item(props(id)));
    public static final Item BONE = register("bone", id -> new Item(props(id)));
    public static final Item BONE_MEAL = register("bone_meal", id -> new BoneMealItem(props(id)));
    public static final Item BOOK = register("book", id -> new Item(props(id)));
    public static final Item BOOKSHELF = register("bookshelf", id -> new Item(props(id)));
    public static final Item BOW = register("bow", id -> new BowItem(props(id).durability(384)));
    public static final Item BOWL = register("bowl", id -> new Item(props(id)));
    public static final Item BREAD = register("bread", id -> new Item(props(id).food(Foods.BREAD)));
    public static final Item BROWN_MUSHROOM = register("brown_mushroom", id -> new Item(props(id)));
    public static final Item BUCKET = register("bucket", id -> new Item(props(id).stacksTo(16)));
    /**
     * In the game carrots and potatoes plant their crops; here they are only food.
     */
    public static final Item CARROT = register("carrot", id -> new Item(props(id).food(new FoodProperties(3, 3.6F, false))));
    public static final Item CARTOGRAPHY_TABLE = register("cartography_table", id -> new Item(props(id)));
    public static final Item CARVED_PUMPKIN = register("carved_pumpkin", id -> new Item(props(id)));
    public static final Item CHAINMAIL_BOOTS = register("chainmail_boots", id -> new Item(props(id).humanoidArmor(ArmorMaterials.CHAINMAIL, ArmorType.BOOTS)));
    public static final Item CHAINMAIL_CHESTPLATE = register("chainmail_chestplate", id -> new Item(props(id).humanoidArmor(ArmorMaterials.CHAINMAIL, ArmorType.CHESTPLATE)));
    public static final Item CHAINMAIL_HELMET = register("chainmail_helmet", id -> new Item(props(id).humanoidArmor(ArmorMaterials.CHAINMAIL, ArmorType.HELMET)));
    public static final Item CHAINMAIL_LEGGINGS = register("chainmail_leggings", id -> new Item(props(id).humanoidArmor(ArmorMaterials.CHAINMAIL, ArmorType.LEGGINGS)));
    public static final Item CHARCOAL = register("charcoal", id -> new Item(props(id)));
    public static final Item CHEST = register("chest", id -> new Item(props(id)));
    public static final Item CHICKEN = register("chicken", id -> new Item(props(id).food(new FoodProperties(2, 1.2F, false))));
    public static final Item CHISELED_BOOKSHELF = register("chiseled_bookshelf", id -> new Item(props(id)));
    public static final Item CHISELED_QUARTZ_BLOCK = register("chiseled_quartz_block", id -> new Item(props(id)));
    public static final Item CHORUS_FRUIT = register("chorus_fruit", id -> new Item(props(id).food(new FoodProperties(4, 2.4F, true))));
    public static final Item CLAY_BALL = register("clay_ball", id -> new Item(props(id)));
    public static final Item COAL = register("coal", id -> new Item(props(id)));
    public static final Item COAL_BLOCK = register("coal_block", id -> new Item(props(id)));
    public static final Item COBBLESTONE = register("cobblestone", id -> new Item(props(id)));
    public static final Item COBWEB = register("cobweb", id -> new Item(props(id)));
    public static final Item COMPASS = register("compass", id -> new Item(props(id)));
    public static final Item COOKED_CHICKEN = register("cooked_chicken", id -> new Item(props(id).food(new FoodProperties(6, 7.2F, false))));
    public static final Item COOKED_SALMON = register("cooked_salmon", id -> new Item(props(id).food(new FoodProperties(6, 9.6F, false))));
    public static final Item COPPER_INGOT = register("copper_ingot", id -> new Item(props(id)));
    public static final Item COPPER_ORE = register("copper_ore", id -> new Item(props(id)));
    public static final Item CRACKED_STONE_BRICKS = register("cracked_stone_bricks", id -> new Item(props(id)));
    public static final Item CRAFTING_TABLE = register("crafting_table", id -> new Item(props(id)));
    public static final Item CROSSBOW = register("crossbow", id -> new CrossbowItem(props(id).durability(465)));
    public static final Item CRYING_OBSIDIAN = register("crying_obsidian", id -> new Item(props(id)));
    public static final Item DARK_OAK_LOG = register("dark_oak_log", id -> new Item(props(id)));
    public static final Item DEEPSLATE_BRICKS = register("deepslate_bricks", id -> new Item(props(id)));
    public static final Item DIAMOND = register("diamond", id -> new Item(props(id)));
    public static final Item DIAMOND_AXE = register("diamond_axe", id -> new Item(props(id).durability(1561).component(DataComponents.TOOL, tool("diamond", "axe", 8.0F)).component(DataComponents.WEAPON, new Weapon(2))));
    public static final Item DIAMOND_BOOTS = register("diamond_boots", id -> new Item(props(id).humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.BOOTS)));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", id -> new Item(props(id).humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.CHESTPLATE)));
    public static final Item DIAMOND_HELMET = register("diamond_helmet", id -> new Item(props(id).humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.HELMET)));
    public static final Item DIAMOND_HOE = register("diamond_hoe", id -> new Item(props(id).durability(1561).component(DataComponents.TOOL, tool("diamond", "hoe", 8.0F)).component(DataComponents.WEAPON, new Weapon(2))));
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings", id -> new Item(props(id).humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.LEGGINGS)));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", id -> new Item(props(id).durability(1561).component(DataComponents.TOOL, tool("diamond", "pickaxe", 8.0F)).component(DataComponents.WEAPON, new Weapon(2))));
    public static final Item DIAMOND_SHOVEL = register("diamond_shovel", id -> new Item(props(id).durability(1561).component(DataComponents.TOOL, tool("diamond", "shovel", 8.0F)).component(DataComponents.WEAPON, new Weapon(2))));
    public static final Item DIAMOND_SWORD = register("diamond_sword", id -> new Item(props(id).durability(1561).component(DataComponents.TOOL, sword()).component(DataComponents.WEAPON, new Weapon(1))));
    public static final Item DIRT = register("dirt", id -> new Item(props(id)));
    public static final Item DRAGON_BREATH = register("dragon_breath", id -> new Item(props(id).rarity(Rarity.UNCOMMON)));
    public static final Item DRAGON_HEAD = register("dragon_head", id -> new Item(props(id).rarity(Rarity.EPIC)));
    public static final Item DRIED_KELP = register("dried_kelp", id -> new Item(props(id).food(new FoodProperties(1, 0.6F, false))));
    public static final Item ECHO_SHARD = register("echo_shard", id -> new Item(props(id).rarity(Rarity.UNCOMMON)));
    public static final Item EMERALD = register("emerald", id -> new Item(props(id)));
    public static final Item EMERALD_BLOCK = register("emerald_block", id -> new Item(props(id)));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", id -> new Item(props(id).stacksTo(1).rarity(Rarity.UNCOMMON)));
    /**
     * The game marks the enchanted golden apple epic, not rare.
     */
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", id -> new Item(props(id).food(new FoodProperties(4, 9.6F, true)).rarity(Rarity.RARE)));
    /**
     * The game's eye of ender stacks to 64, not 16.
     */
    public static final Item ENDER_EYE = register("ender_eye", id -> new Item(props(id).stacksTo(16)));
    public static final Item ENDER_PEARL = register("ender_pearl", id -> new Item(props(id).stacksTo(16)));
    public static final Item END_CRYSTAL = register("end_crystal", id -> new Item(props(id).rarity(Rarity.RARE)));
    public static final Item END_STONE = register("end_stone", id -> new Item(props(id)));
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", id -> new Item(props(id).rarity(Rarity.UNCOMMON)));
    public static final Item FEATHER = register("feather", id -> new Item(props(id)));
    public static final Item FERMENTED_SPIDER_EYE = register("fermented_spider_eye", id -> new Item(props(id)));
    public static final Item FIRE_CHARGE = register("fire_charge", id -> new Item(props(id)));
    public static final Item FLETCHING_TABLE = register("fletching_table", id -> new Item(props(id)));
    public static final Item FLINT = register("flint", id -> new Item(props(id)));
    public static final Item GHAST_TEAR = register("ghast_tear", id -> new Item(props(id)));
    public static final Item GLASS = register("glass", id -> new Item(props(id)));
    public static final Item GLASS_BOTTLE = register("glass_bottle", id -> new Item(props(id)));
    public static final Item GLISTERING_MELON_SLICE = register("glistering_melon_slice", id -> new Item(props(id)));
    public static final Item GLOWSTONE_DUST = register("glowstone_dust", id -> new Item(props(id)));
    public static final Item GLOW_BERRIES = register("glow_berries", id -> new Item(props(id).food(new FoodProperties(2, 0.4F, false))));
    public static final Item GOLDEN_APPLE = register("golden_apple", id -> new Item(props(id).food(new FoodProperties(4, 9.6F, true)).rarity(Rarity.RARE)));
    public static final Item GOLDEN_AXE = register("golden_axe", id -> new Item(props(id).durability(32).component(DataComponents.TOOL, tool("gold", "axe", 12.0F)).component(DataComponents.WEAPON, new Weapon(2))));
    public static final Item GOLDEN_BOOTS = register("golden_boots", id -> new Item(props(id).humanoidArmor(ArmorMaterials.GOLD, ArmorType.BOOTS)));
    public static final Item GOLDEN_CARROT = register("golden_carrot", id -> new Item(props(id).food(new FoodProperties(6, 14.4F, false))));
    public static final Item GOLDEN_CHESTPLATE = register("golden_chestplate", id -> new Item(props(id).humanoidArmor(ArmorMaterials.GOLD, ArmorType.CHESTPLATE)));
    public static final Item GOLDEN_HELMET = register("golden_helmet", id -> new Item(props(id).humanoidArmor(ArmorMaterials.GOLD, ArmorType.HELMET)));
    public static final Item GOLDEN_HOE = register("golden_hoe", id -> new Item(props(id).durability(32).component(DataComponents.TOOL, tool("gold", "hoe", 12.0F)).component(DataComponents.WEAPON, new Weapon(2))));
    public static final Item GOLDEN_LEGGINGS = register("golden_leggings", id -> new Item(props(id).humanoidArmor(ArmorMaterials.GOLD, ArmorType.LEGGINGS)));
    public static final Item GOLDEN_PICKAXE = register("golden_pickaxe", id -> new Item(props(id).durability(32).component(DataComponents.TOOL, tool("gold", "pickaxe", 12.0F)).component(DataComponents.WEAPON, new Weapon(2))));
    public static final Item GOLDEN_SHOVEL = register("golden_shovel", id -> new Item(props(id).durability(32).component(DataComponents.TOOL, tool("gold", "shovel", 12.0F)).component(DataComponents.WEAPON, new Weapon(2))));
    public static final Item GOLDEN_SWORD = register("golden_sword", id -> new Item(props(id).durability(32).component(DataComponents.TOOL, sword()).component(DataComponents.WEAPON, new Weapon(1))));
    public static final Item GOLD_BLOCK = register("gold_block", id -> new Item(props(id)));
    public static final Item GOLD_INGOT = register("gold_ingot", id -> new Item(props(id)));
    public static final Item GOLD_NUGGET = register("gold_nugget", id -> new Item(props(id)));
    public static final Item GOLD_ORE = register("gold_ore", id -> new Item(props(id)));
    public static final Item GRASS_BLOCK = register("grass_block", id -> new Item(props(id)));
    public static final Item GUNPOWDER = register("gunpowder", id -> new Item(props(id)));
    public static final Item HEART_OF_THE_SEA = register("heart_of_the_sea", id -> new Item(props(id).rarity(Rarity.UNCOMMON)));
    public static final Item HONEY_BOTTLE = register("honey_bottle", id -> new Item(props(id).food(new FoodProperties(6, 1.2F, true)).stacksTo(16)));
    public static final Item ICE = register("ice", id -> new Item(props(id)));
    public static final Item IRON_AXE = register("iron_axe", id -> new Item(props(id).durability(250).component(DataComponents.TOOL, tool("iron", "axe", 6.0F)).component(DataComponents.WEAPON, new Weapon(2))));
    public static final Item IRON_BARS = register("iron_bars", id -> new Item(props(id)));
    public static final Item IRON_BLOCK = register("iron_block", id -> new Item(props(id)));
    public static final Item IRON_BOOTS = register("iron_boots", id -> new Item(props(id).humanoidArmor(ArmorMaterials.IRON, ArmorType.BOOTS)));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", id -> new Item(props(id).humanoidArmor(ArmorMaterials.IRON, ArmorType.CHESTPLATE)));
    public static final Item IRON_HELMET = register("iron_helmet", id -> new Item(props(id).humanoidArmor(ArmorMaterials.IRON, ArmorType.HELMET)));
    public static final Item IRON_HOE = register("iron_hoe", id -> new Item(props(id).durability(250).component(DataComponents.TOOL, tool("iron", "hoe", 6.0F)).component(DataComponents.WEAPON, new Weapon(2))));
    public static final Item IRON_INGOT = register("iron_ingot", id -> new Item(props(id)));
    public static final Item IRON_LEGGINGS = register("iron_leggings", id -> new Item(props(id).humanoidArmor(ArmorMaterials.IRON, ArmorType.LEGGINGS)));
    public static final Item IRON_NUGGET = register("iron_nugget", id -> new Item(props(id)));
    public static final Item IRON_ORE = register("iron_ore", id -> new Item(props(id)));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", id -> new Item(props(id).durability(250).component(DataComponents.TOOL, tool("iron", "pickaxe", 6.0F)).component(DataComponents.WEAPON, new Weapon(2))));
    public static final Item IRON_SHOVEL = register("iron_shovel", id -> new Item(props(id).durability(250).component(DataComponents.TOOL, tool("iron", "shovel", 6.0F)).component(DataComponents.WEAPON, new Weapon(2))));
    public static final Item IRON_SWORD = register("iron_sword", id -> new Item(props(id).durability(250).component(DataComponents.TOOL, sword()).component(DataComponents.WEAPON, new Weapon(1))));
    public static final Item LADDER = register("ladder", id -> new Item(props(id)));
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", id -> new Item(props(id)));
    public static final Item LAVA_BUCKET = register("lava_bucket", id -> new Item(props(id).stacksTo(1)));
    public static final Item LEAD = register("lead", id -> new Item(props(id)));
    public static final Item LEATHER = register("leather", id -> new Item(props(id)));
    public static final Item LEATHER_BOOTS = register("leather_boots", id -> new Item(props(id).humanoidArmor(ArmorMaterials.LEATHER, ArmorType.BOOTS)));
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate", id -> new Item(props(id).humanoidArmor(ArmorMaterials.LEATHER, ArmorType.CHESTPLATE)));
    public static final Item LEATHER_HELMET = register("leather_helmet", id -> new Item(props(id).humanoidArmor(ArmorMaterials.LEATHER, ArmorType.HELMET)));
    public static final Item LEATHER_LEGGINGS = register("leather_leggings", id -> new Item(props(id).humanoidArmor(ArmorMaterials.LEATHER, ArmorType.LEGGINGS)));
    public static final Item LECTERN = register("lectern", id -> new Item(props(id)));
    public static final Item LINGERING_POTION = register("lingering_potion", id -> new Item(props(id).stacksTo(1)));
    public static final Item LODESTONE = register("lodestone", id -> new Item(props(id)));
    public static final Item LOOM = register("loom", id -> new Item(props(id)));
    public static final Item MAGMA_CREAM = register("magma_cream", id -> new Item(props(id)));
    public static final Item MELON_SEEDS = register("melon_seeds", id -> new Item(props(id)));
    public static final Item MELON_SLICE = register("melon_slice", id -> new Item(props(id).food(new FoodProperties(2, 1.2F, false))));
    public static final Item MOSS_BLOCK = register("moss_block", id -> new Item(props(id)));
    public static final Item NETHERITE_CHESTPLATE = register("netherite_chestplate", id -> new Item(props(id).humanoidArmor(ArmorMaterials.NETHERITE, ArmorType.CHESTPLATE)));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", id -> new Item(props(id).fireResistant()));
    /**
     * The game's netherite tools resist fire; the netherite pickaxe, shovel and sword entries here
     * set no fire resistance.
     */
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", id -> new Item(props(id).durability(2031).component(DataComponents.TOOL, tool("netherite", "pickaxe", 9.0F)).component(DataComponents.WEAPON, new Weapon(2))));
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", id -> new Item(props(id).fireResistant()));
    public static final Item NETHERITE_SHOVEL = register("netherite_shovel", id -> new Item(props(id).durability(2031).component(DataComponents.TOOL, tool("netherite", "shovel", 9.0F)).component(DataComponents.WEAPON, new Weapon(2))));
    public static final Item NETHERITE_SWORD = register("netherite_sword", id -> new Item(props(id).durability(2031).component(DataComponents.TOOL, sword()).component(DataComponents.WEAPON, new Weapon(1))));
    public static final Item NETHERITE_UPGRADE_SMITHING_TEMPLATE = register("netherite_upgrade_smithing_template", id -> new Item(props(id).rarity(Rarity.UNCOMMON)));
    public static final Item NETHERRACK = register("netherrack", id -> new Item(props(id)));
    public static final Item NETHER_BRICK = register("nether_brick", id -> new Item(props(id)));
    public static final Item NETHER_STAR = register("nether_star", id -> new Item(props(id).rarity(Rarity.RARE)));
    public static final Item NETHER_WART = register("nether_wart", id -> new Item(props(id)));
    public static final Item OAK_LEAVES = register("oak_leaves", id -> new Item(props(id)));
    public static final Item OAK_LOG = register("oak_log", id -> new Item(props(id)));
    public static final Item OAK_PLANKS = register("oak_planks", id -> new Item(props(id)));
    public static final Item OBSIDIAN = register("obsidian", id -> new Item(props(id)));
    public static final Item OXEYE_DAISY = register("oxeye_daisy", id -> new Item(props(id)));
    public static final Item PHANTOM_MEMBRANE = register("phantom_membrane", id -> new Item(props(id)));
    public static final Item PITCHER_PLANT = register("pitcher_plant", id -> new Item(props(id)));
    public static final Item POISONOUS_POTATO = register("poisonous_potato", id -> new Item(props(id).food(new FoodProperties(2, 1.2F, false))));
    public static final Item POPPY = register("poppy", id -> new Item(props(id)));
    public static final Item POTATO = register("potato", id -> new Item(props(id).food(new FoodProperties(1, 0.6F, false))));
    public static final Item POTION = register("potion", id -> new Item(props(id).stacksTo(1)
            .component(DataComponents.CONSUMABLE, net.minecraft.world.item.component.Consumable.DEFAULT_DRINK)));
    public static final Item PRISMARINE_BRICKS = register("prismarine_bricks", id -> new Item(props(id)));
    public static final Item PRISMARINE_CRYSTALS = register("prismarine_crystals", id -> new Item(props(id)));
    public static final Item PRISMARINE_SHARD = register("prismarine_shard", id -> new Item(props(id)));
    public static final Item PUMPKIN = register("pumpkin", id -> new Item(props(id)));
    public static final Item PUMPKIN_PIE = register("pumpkin_pie", id -> new Item(props(id).food(new FoodProperties(8, 4.8F, false))));
    public static final Item PUMPKIN_SEEDS = register("pumpkin_seeds", id -> new Item(props(id)));
    public static final Item QUARTZ = register("quartz", id -> new Item(props(id)));
    public static final Item RABBIT = register("rabbit", id -> new Item(props(id).food(new FoodProperties(3, 1.8F, false))));
    public static final Item RABBIT_FOOT = register("rabbit_foot", id -> new Item(props(id)));
    public static final Item RAIL = register("rail", id -> new Item(props(id)));
    public static final Item RAW_COPPER = register("raw_copper", id -> new Item(props(id)));
    public static final Item RAW_GOLD = register("raw_gold", id -> new Item(props(id)));
    public static final Item RAW_IRON = register("raw_iron", id -> new Item(props(id)));
    public static final Item RECOVERY_COMPASS = register("recovery_compass", id -> new Item(props(id).rarity(Rarity.UNCOMMON)));
    /**
     * In the game redstone places redstone wire and string places tripwire; both are plain items
     * here.
     */
    public static final Item REDSTONE = register("redstone", id -> new Item(props(id)));
    public static final Item REDSTONE_BLOCK = register("redstone_block", id -> new Item(props(id)));
    public static final Item RED_MUSHROOM = register("red_mushroom", id -> new Item(props(id)));
    public static final Item RESPAWN_ANCHOR = register("respawn_anchor", id -> new Item(props(id)));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", id -> new Item(props(id).food(new FoodProperties(4, 0.8F, false))));
    public static final Item SADDLE = register("saddle", id -> new Item(props(id).stacksTo(1)));
    public static final Item SALMON = register("salmon", id -> new Item(props(id).food(new FoodProperties(2, 0.4F, false))));
    public static final Item SAND = register("sand", id -> new Item(props(id)));
    public static final Item SCAFFOLDING = register("scaffolding", id -> new Item(props(id)));
    public static final Item SHIELD = register("shield", id -> new ShieldItem(props(id).durability(336)));
    /**
     * The game's shulker box stacks to one; neither this factory nor the block path in register
     * sets a stack size.
     */
    public static final Item SHULKER_BOX = register("shulker_box", id -> new Item(props(id)));
    public static final Item SHULKER_SHELL = register("shulker_shell", id -> new Item(props(id)));
    public static final Item SKELETON_SKULL = register("skeleton_skull", id -> new Item(props(id).rarity(Rarity.UNCOMMON)));
    public static final Item SLIME_BALL = register("slime_ball", id -> new Item(props(id)));
    public static final Item SMITHING_TABLE = register("smithing_table", id -> new Item(props(id)));
    public static final Item SOUL_LANTERN = register("soul_lantern", id -> new Item(props(id)));
    public static final Item SOUL_SAND = register("soul_sand", id -> new Item(props(id)));
    public static final Item SPIDER_EYE = register("spider_eye", id -> new Item(props(id).food(new FoodProperties(2, 3.2F, false))));
    public static final Item SPLASH_POTION = register("splash_potion", id -> new Item(props(id).stacksTo(1)));
    public static final Item STICK = register("stick", id -> new Item(props(id)));
    public static final Item STONE = register("stone", id -> new Item(props(id)));
    public static final Item STONE_AXE = register("stone_axe", id -> new Item(props(id).durability(131).component(DataComponents.TOOL, tool("stone", "axe", 4.0F)).component(DataComponents.WEAPON, new Weapon(2))));
    public static final Item STONE_HOE = register("stone_hoe", id -> new Item(props(id).durability(131).component(DataComponents.TOOL, tool("stone", "hoe", 4.0F)).component(DataComponents.WEAPON, new Weapon(2))));
    public static final Item STONE_PICKAXE = register("stone_pickaxe", id -> new Item(props(id).durability(131).component(DataComponents.TOOL, tool("stone", "pickaxe", 4.0F)).component(DataComponents.WEAPON, new Weapon(2))));
    public static final Item STONE_SHOVEL = register("stone_shovel", id -> new Item(props(id).durability(131).component(DataComponents.TOOL, tool("stone", "shovel", 4.0F)).component(DataComponents.WEAPON, new Weapon(2))));
    public static final Item STONE_SWORD = register("stone_sword", id -> new Item(props(id).durability(131).component(DataComponents.TOOL, sword()).component(DataComponents.WEAPON, new Weapon(1))));
    public static final Item STRING = register("string", id -> new Item(props(id)));
    public static final Item SUNFLOWER = register("sunflower", id -> new Item(props(id)));
    public static final Item SWEET_BERRIES = register("sweet_berries", id -> new Item(props(id).food(new FoodProperties(2, 0.4F, false))));
    public static final Item TNT = register("tnt", id -> new Item(props(id)));
    public static final Item TORCH = register("torch", id -> new Item(props(id)));
    public static final Item TORCHFLOWER = register("torchflower", id -> new Item(props(id)));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", id -> new Item(props(id).stacksTo(1).rarity(Rarity.UNCOMMON)));
    public static final Item TRAPPED_CHEST = register("trapped_chest", id -> new Item(props(id)));
    public static final Item VINE = register("vine", id -> new Item(props(id)));
    public static final Item WATER_BUCKET = register("water_bucket", id -> new Item(props(id).stacksTo(1)));
    public static final Item WHEAT = register("wheat", id -> new Item(props(id)));
    /**
     * The game's wheat seeds, like its beetroot, melon and pumpkin seeds, are block items that
     * plant their crop; here all four are plain items.
     */
    public static final Item WHEAT_SEEDS = register("wheat_seeds", id -> new Item(props(id)));
    public static final Item WITHER_ROSE = register("wither_rose", id -> new Item(props(id)));
    public static final Item WITHER_SKELETON_SKULL = register("wither_skeleton_skull", id -> new Item(props(id).rarity(Rarity.RARE)));
    public static final Item WOODEN_AXE = register("wooden_axe", id -> new Item(props(id).durability(59).component(DataComponents.TOOL, tool("wooden", "axe", 2.0F)).component(DataComponents.WEAPON, new Weapon(2))));
    public static final Item WOODEN_HOE = register("wooden_hoe", id -> new Item(props(id).durability(59).component(DataComponents.TOOL, tool("wooden", "hoe", 2.0F)).component(DataComponents.WEAPON, new Weapon(2))));
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", id -> new Item(props(id).durability(59).component(DataComponents.TOOL, tool("wooden", "pickaxe", 2.0F)).component(DataComponents.WEAPON, new Weapon(2))));
    public static final Item WOODEN_SHOVEL = register("wooden_shovel", id -> new Item(props(id).durability(59).component(DataComponents.TOOL, tool("wooden", "shovel", 2.0F)).component(DataComponents.WEAPON, new Weapon(2))));
    public static final Item WOODEN_SWORD = register("wooden_sword", id -> new Item(props(id).durability(59).component(DataComponents.TOOL, sword()).component(DataComponents.WEAPON, new Weapon(1))));
    public static final Item WRITABLE_BOOK = register("writable_book", id -> new Item(props(id).stacksTo(1)));
    public static final Item WRITTEN_BOOK = register("written_book", id -> new Item(props(id).stacksTo(16)));

    static {
        // Every other vanilla block gets its plain block item, as in the game (fluids, fire, portals, wall-mounted and
        // potted forms, and growing plants have none).
        for (Identifier id : java.util.List.copyOf(BuiltInRegistries.BLOCK.keySet())) {
            String path = id.getPath();
            // The filter lets through block names such as carrots, potatoes, redstone_wire,
            // tripwire, cocoa, piston_head, moving_piston or end_portal, so those blocks, if
            // registered, get a block item here, though the game gives them none.
            if (id.getNamespace().equals(Identifier.DEFAULT_NAMESPACE) && !BuiltInRegistries.ITEM.containsKey(id)
                    && !path.matches("air|cave_air|void_air|water|lava|fire|soul_fire|nether_portal|bubble_column|wheat|"
                    + "sweet_berry_bush|farmland|.*_plant|potted_.*|.*wall_.*|.*_wall_.*")) {
                // Each of these gets bare default properties, so blocks the game limits or marks,
                // such as beds and signs with smaller stacks, fire-resistant netherite blocks or a
                // rare beacon, act here as plain block items.
                Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(BuiltInRegistries.BLOCK.getValue(id), props(id)));
            }
        }
    }

    /** A mining tool: blocks of the tier's incorrect tag drop nothing, the kind's mineable blocks mine fast and drop. */
    private static Tool tool(String tier, String mineable, float speed) {
        return new Tool(List.of(
                new Tool.Rule(blockTag("incorrect_for_" + tier + "_tool"), Optional.empty(), Optional.of(false)),
                new Tool.Rule(blockTag("mineable/" + mineable), Optional.of(speed), Optional.of(true))), 1.0F, 1);
    }

    /** A sword cuts cobwebs fast and drops them. */
    private static Tool sword() {
        return new Tool(List.of(new Tool.Rule(blockTag("sword_efficient"), Optional.of(1.5F), Optional.empty()),
                new Tool.Rule(HolderSet.direct(List.of(BuiltInRegistries.BLOCK.wrapAsHolder(Blocks.COBWEB))), Optional.of(15.0F), Optional.of(true))),
                1.0F, 2);
    }

    private static HolderSet<Block> blockTag(String name) {
        return HolderSet.named(TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name)));
    }

    private static Item.Properties props(Identifier id) {
        return new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id));
    }

    /** Registers the item; a name that is also a vanilla block's gets that block's BlockItem. */
    private static Item register(String name, Function<Identifier, Item> factory) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Block block = Blocks.AIR != null && !name.equals("wheat") ? BuiltInRegistries.BLOCK.getValue(id) : null;
        // When the name is a registered block the factory is never run, so what it sets is lost,
        // for example ANCIENT_DEBRIS's fire resistance or DRAGON_HEAD's rarity; the game keeps
        // such properties on the block item.
        Item item = block != null ? new BlockItem(block, props(id)) : factory.apply(id);
        return Registry.register(BuiltInRegistries.ITEM, id, item);
    }
}
