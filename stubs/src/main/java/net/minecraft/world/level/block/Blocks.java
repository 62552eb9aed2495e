// Stand-in for the game's type net.minecraft.world.level.block.Blocks: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.block;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

/**
 * The vanilla blocks that the mod names, each a real block registered under its id in the block
 * registry when this class is first used. Only the blocks the mod uses are here.
 */
public class Blocks {
    /**
     * Many entries are plain Block, BushBlock or RotatedPillarBlock with rounded strengths, where
     * the game gives the block its own class and hardness. For example, the game's anvil is an
     * AnvilBlock of strength 5.0, its furnace a FurnaceBlock and its sugar cane a SugarCaneBlock;
     * here they are a plain Block of strength 1.5, a plain Block and a BushBlock.
     */
    public static final Block AIR = register("air", AirBlock::new, Properties.of().noCollision().replaceable().noLootTable());
    public static final Block DIRT = register("dirt", Block::new, Properties.of().strength(0.5F));
    public static final Block ACACIA_LOG = register("acacia_log", RotatedPillarBlock::new, Properties.of().strength(2.0F));
    public static final Block ALLIUM = register("allium", FlowerBlock::new, Properties.of().noCollision().instabreak());
    public static final Block AMETHYST_BLOCK = register("amethyst_block", Block::new, Properties.of().strength(1.5F));
    public static final Block AMETHYST_CLUSTER = register("amethyst_cluster", Block::new, Properties.of().strength(1.5F));
    public static final Block ANDESITE = register("andesite", Block::new, Properties.of().strength(1.5F));
    public static final Block ANVIL = register("anvil", Block::new, Properties.of().strength(1.5F));
    public static final Block AZALEA = register("azalea", BushBlock::new, Properties.of().noCollision().instabreak());
    public static final Block AZALEA_LEAVES = register("azalea_leaves", LeavesBlock::new, Properties.of().strength(0.2F).noOcclusion().randomTicks());
    public static final Block AZURE_BLUET = register("azure_bluet", FlowerBlock::new, Properties.of().noCollision().instabreak());
    public static final Block BAMBOO_FENCE = register("bamboo_fence", Block::new, Properties.of().strength(1.5F));
    public static final Dyed<Block> BANNER = new Dyed<>("banner", Block::new, () -> Properties.of().strength(1.0F));
    public static final Block BARREL = register("barrel", BarrelBlock::new, Properties.of().strength(1.5F));
    public static final Block BASALT = register("basalt", RotatedPillarBlock::new, Properties.of().strength(2.0F));
    public static final Dyed<BedBlock> BED = new Dyed<>("bed", BedBlock::new, () -> Properties.of().strength(1.0F));
    public static final Block BEDROCK = register("bedrock", Block::new, Properties.of().strength(-1.0F, 3600000.0F).noLootTable());
    public static final Block BEE_NEST = register("bee_nest", Block::new, Properties.of().strength(1.5F));
    public static final Block BELL = register("bell", Block::new, Properties.of().strength(1.5F));
    public static final Block BIRCH_LOG = register("birch_log", RotatedPillarBlock::new, Properties.of().strength(2.0F));
    public static final Block BLACKSTONE = register("blackstone", Block::new, Properties.of().strength(1.5F));
    public static final Block BLAST_FURNACE = register("blast_furnace", Block::new, Properties.of().strength(1.5F));
    public static final Block BLUE_ICE = register("blue_ice", Block::new, Properties.of().strength(1.5F));
    public static final Block BLUE_ORCHID = register("blue_orchid", FlowerBlock::new, Properties.of().noCollision().instabreak());
    public static final Block BONE_BLOCK = register("bone_block", RotatedPillarBlock::new, Properties.of().strength(2.0F));
    public static final Block BOOKSHELF = register("bookshelf", Block::new, Properties.of().strength(1.5F));
    public static final Block BRAIN_CORAL_BLOCK = register("brain_coral_block", Block::new, Properties.of().strength(1.5F));
    public static final Block BRAIN_CORAL_FAN = register("brain_coral_fan", BushBlock::new, Properties.of().noCollision().instabreak());
    public static final Block BREWING_STAND = register("brewing_stand", Block::new, Properties.of().strength(1.5F));
    public static final Block BRICKS = register("bricks", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block BROWN_MUSHROOM = register("brown_mushroom", BushBlock::new, Properties.of().noCollision().instabreak());
    public static final Block BROWN_MUSHROOM_BLOCK = register("brown_mushroom_block", Block::new, Properties.of().strength(1.5F));
    public static final Block BUBBLE_COLUMN = register("bubble_column", BubbleColumnBlock::new, Properties.of().noCollision().replaceable().noLootTable());
    public static final Block BUBBLE_CORAL_BLOCK = register("bubble_coral_block", Block::new, Properties.of().strength(1.5F));
    public static final Block BUBBLE_CORAL_FAN = register("bubble_coral_fan", BushBlock::new, Properties.of().noCollision().instabreak());
    /**
     * The game's cactus is a CactusBlock of strength 0.4 with a collision box; here it is a
     * BushBlock with no collision that breaks instantly.
     */
    public static final Block CACTUS = register("cactus", BushBlock::new, Properties.of().noCollision().instabreak());
    public static final Block CALCITE = register("calcite", Block::new, Properties.of().strength(1.5F));
    /**
     * Light is 15 here whether the campfire is lit or not; the game's campfires give light only
     * while lit.
     */
    public static final Block CAMPFIRE = register("campfire", CampfireBlock::new, Properties.of().strength(2.0F).noOcclusion().lightLevel(state -> 15));
    /**
     * Light is 3 whenever the candle is lit, whatever the candle count. The game gives 3 per
     * candle, so four lit candles give 12 there but 3 here. The same holds for the dyed candles.
     */
    public static final Block CANDLE = register("candle", CandleBlock::new, Properties.of().strength(0.1F).noOcclusion().lightLevel(state -> state.getValue(CandleBlock.LIT) ? 3 : 0));
    public static final Dyed<CarpetBlock> CARPET = new Dyed<>("carpet", CarpetBlock::new, () -> Properties.of().strength(0.1F));
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table", Block::new, Properties.of().strength(1.5F));
    public static final Block CAULDRON = register("cauldron", Block::new, Properties.of().strength(1.5F));
    public static final Block CAVE_AIR = register("cave_air", AirBlock::new, Properties.of().noCollision().replaceable().noLootTable());
    public static final Block CAVE_VINES = register("cave_vines", CaveVinesBlock::new, Properties.of().noCollision().instabreak());
    public static final Block CAVE_VINES_PLANT = register("cave_vines_plant", CaveVinesBlock::new, Properties.of().noCollision().instabreak());
    public static final Block CHERRY_LOG = register("cherry_log", RotatedPillarBlock::new, Properties.of().strength(2.0F));
    public static final Block CHEST = register("chest", ChestBlock::new, Properties.of().strength(2.5F));
    public static final Block CHIPPED_ANVIL = register("chipped_anvil", Block::new, Properties.of().strength(1.5F));
    public static final Block CHISELED_BOOKSHELF = register("chiseled_bookshelf", ChiseledBookShelfBlock::new, Properties.of().strength(1.5F));
    public static final Block CHISELED_DEEPSLATE = register("chiseled_deepslate", Block::new, Properties.of().strength(1.5F));
    public static final Block CHISELED_NETHER_BRICKS = register("chiseled_nether_bricks", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block CHISELED_POLISHED_BLACKSTONE = register("chiseled_polished_blackstone", Block::new, Properties.of().strength(1.5F));
    public static final Block CHISELED_QUARTZ_BLOCK = register("chiseled_quartz_block", Block::new, Properties.of().strength(1.5F));
    public static final Block CHISELED_SANDSTONE = register("chiseled_sandstone", Block::new, Properties.of().strength(1.5F));
    public static final Block CHISELED_STONE_BRICKS = register("chiseled_stone_bricks", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block CLAY = register("clay", Block::new, Properties.of().strength(0.5F));
    public static final Block COAL_BLOCK = register("coal_block", Block::new, Properties.of().strength(1.5F));
    /**
     * The game gives the stone ores strength 3.0 and the deepslate ores 4.5, each with blast
     * resistance 3.0, not the 1.5 and 6.0 used for every ore here.
     */
    public static final Block COAL_ORE = register("coal_ore", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block COARSE_DIRT = register("coarse_dirt", Block::new, Properties.of().strength(0.5F));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    /**
     * The game's cobblestone has hardness 2.0, not 1.5.
     */
    public static final Block COBBLESTONE = register("cobblestone", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block COBBLESTONE_SLAB = register("cobblestone_slab", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block COBBLESTONE_STAIRS = register("cobblestone_stairs", StairBlock::new, Properties.of().strength(2.0F));
    /**
     * The game's cobweb is a WebBlock of strength 4.0 that needs the correct tool for drops; here
     * it is a plain Block of strength 0.3.
     */
    public static final Block COBWEB = register("cobweb", Block::new, Properties.of().strength(0.3F).noOcclusion().noCollision());
    public static final Block COMPOSTER = register("composter", Block::new, Properties.of().strength(1.5F));
    public static final Weathering<Block> COPPER_BLOCK = new Weathering<>("copper_block", Block::new, () -> Properties.of().requiresCorrectToolForDrops().strength(3.0F, 6.0F));
    public static final Block COPPER_ORE = register("copper_ore", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block CORNFLOWER = register("cornflower", FlowerBlock::new, Properties.of().noCollision().instabreak());
    public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block CRACKED_DEEPSLATE_TILES = register("cracked_deepslate_tiles", Block::new, Properties.of().strength(1.5F));
    public static final Block CRACKED_NETHER_BRICKS = register("cracked_nether_bricks", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block CRACKED_POLISHED_BLACKSTONE_BRICKS = register("cracked_polished_blackstone_bricks", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block CRAFTING_TABLE = register("crafting_table", Block::new, Properties.of().strength(1.5F));
    public static final Block CRIMSON_FUNGUS = register("crimson_fungus", FungusBlock::new, Properties.of().noCollision().instabreak());
    public static final Block CRIMSON_NYLIUM = register("crimson_nylium", NyliumBlock::new, Properties.of().requiresCorrectToolForDrops().strength(0.4F));
    public static final Block CRIMSON_PLANKS = register("crimson_planks", Block::new, Properties.of().strength(1.5F));
    public static final Block CRIMSON_ROOTS = register("crimson_roots", RootsBlock::new, Properties.of().noCollision().instabreak().replaceable());
    public static final Block CRIMSON_STEM = register("crimson_stem", RotatedPillarBlock::new, Properties.of().strength(2.0F));
    /**
     * Gives no light here; the game's crying obsidian emits light level 10.
     */
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", Block::new, Properties.of().requiresCorrectToolForDrops().strength(50.0F, 1200.0F));
    public static final Weathering<Block> CUT_COPPER = new Weathering<>("cut_copper", Block::new, () -> Properties.of().requiresCorrectToolForDrops().strength(3.0F, 6.0F));
    public static final Weathering<Block> CUT_COPPER_SLAB = new Weathering<>("cut_copper_slab", Block::new, () -> Properties.of().requiresCorrectToolForDrops().strength(3.0F, 6.0F));
    public static final Block CUT_SANDSTONE = register("cut_sandstone", Block::new, Properties.of().strength(1.5F));
    public static final Block DANDELION = register("dandelion", FlowerBlock::new, Properties.of().noCollision().instabreak());
    public static final Block DARK_OAK_FENCE = register("dark_oak_fence", Block::new, Properties.of().strength(1.5F));
    public static final Block DARK_OAK_FENCE_GATE = register("dark_oak_fence_gate", Block::new, Properties.of().strength(1.5F));
    public static final Block DARK_OAK_LEAVES = register("dark_oak_leaves", LeavesBlock::new, Properties.of().strength(0.2F).noOcclusion().randomTicks());
    public static final Block DARK_OAK_LOG = register("dark_oak_log", RotatedPillarBlock::new, Properties.of().strength(2.0F));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", Block::new, Properties.of().strength(1.5F));
    public static final Block DARK_OAK_SLAB = register("dark_oak_slab", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block DARK_OAK_STAIRS = register("dark_oak_stairs", StairBlock::new, Properties.of().strength(2.0F));
    public static final Block DARK_OAK_WALL_SIGN = register("dark_oak_wall_sign", WallSignBlock::new, Properties.of().noCollision().strength(1.0F));
    public static final Block DARK_PRISMARINE = register("dark_prismarine", Block::new, Properties.of().strength(1.5F));
    public static final Block DEEPSLATE = register("deepslate", RotatedPillarBlock::new, Properties.of().strength(2.0F));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block DEEPSLATE_BRICK_SLAB = register("deepslate_brick_slab", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block DEEPSLATE_BRICK_STAIRS = register("deepslate_brick_stairs", StairBlock::new, Properties.of().strength(2.0F));
    public static final Block DEEPSLATE_BRICK_WALL = register("deepslate_brick_wall", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block DEEPSLATE_LAPIS_ORE = register("deepslate_lapis_ore", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block DEEPSLATE_REDSTONE_ORE = register("deepslate_redstone_ore", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", Block::new, Properties.of().strength(1.5F));
    public static final Block DEEPSLATE_TILE_STAIRS = register("deepslate_tile_stairs", StairBlock::new, Properties.of().strength(2.0F));
    public static final Block DIAMOND_BLOCK = register("diamond_block", Block::new, Properties.of().strength(1.5F));
    public static final Block DIAMOND_ORE = register("diamond_ore", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block DIRT_PATH = register("dirt_path", Block::new, Properties.of().strength(0.5F));
    public static final Block DRAGON_EGG = register("dragon_egg", Block::new, Properties.of().strength(1.5F));
    public static final Block DRIPSTONE_BLOCK = register("dripstone_block", Block::new, Properties.of().strength(1.5F));
    public static final Dyed<CandleBlock> DYED_CANDLE = new Dyed<>("candle", CandleBlock::new, () -> Properties.of().strength(0.1F).noOcclusion().lightLevel(state -> state.getValue(CandleBlock.LIT) ? 3 : 0));
    public static final Dyed<Block> DYED_TERRACOTTA = new Dyed<>("terracotta", Block::new, () -> Properties.of().strength(1.0F));
    public static final Block EMERALD_BLOCK = register("emerald_block", Block::new, Properties.of().strength(1.5F));
    /**
     * Gives no light here; the game's enchanting table emits light level 7.
     */
    public static final Block ENCHANTING_TABLE = register("enchanting_table", Block::new, Properties.of().strength(1.5F));
    /**
     * The game's end stone has strength 3.0 and resistance 9.0, and its netherrack has strength
     * 0.4, not the 1.5 given to both here.
     */
    public static final Block END_STONE = register("end_stone", Block::new, Properties.of().strength(1.5F));
    public static final Block FERN = register("fern", BushBlock::new, Properties.of().noCollision().instabreak().replaceable());
    public static final Block FIRE = register("fire", Block::new, Properties.of().noCollision().instabreak().replaceable().noLootTable().lightLevel(state -> 15));
    public static final Block FIRE_CORAL_BLOCK = register("fire_coral_block", Block::new, Properties.of().strength(1.5F));
    public static final Block FIRE_CORAL_FAN = register("fire_coral_fan", BushBlock::new, Properties.of().noCollision().instabreak());
    public static final Block FLOWERING_AZALEA = register("flowering_azalea", BushBlock::new, Properties.of().noCollision().instabreak());
    public static final Block FLOWERING_AZALEA_LEAVES = register("flowering_azalea_leaves", LeavesBlock::new, Properties.of().strength(0.2F).noOcclusion().randomTicks());
    public static final Block FURNACE = register("furnace", Block::new, Properties.of().strength(1.5F));
    public static final Block GLASS = register("glass", Block::new, Properties.of().strength(0.3F).noOcclusion());
    public static final Block GLASS_PANE = register("glass_pane", Block::new, Properties.of().strength(0.3F).noOcclusion());
    public static final Block GLOWSTONE = register("glowstone", Block::new, Properties.of().strength(0.3F).lightLevel(state -> 15));
    public static final Block GOLD_BLOCK = register("gold_block", Block::new, Properties.of().strength(1.5F));
    public static final Block GOLD_ORE = register("gold_ore", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    /**
     * The game's grass block is a GrassBlock of strength 0.6 that spreads onto dirt; this is a
     * plain Block of strength 0.5 with random ticks.
     */
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, Properties.of().strength(0.5F).randomTicks());
    public static final Block GRAVEL = register("gravel", FallingBlock::new, Properties.of().strength(0.5F));
    public static final Block GRINDSTONE = register("grindstone", Block::new, Properties.of().strength(1.5F));
    public static final Block HANGING_ROOTS = register("hanging_roots", HangingRootsBlock::new, Properties.of().noCollision().instabreak());
    public static final Block HAY_BLOCK = register("hay_block", RotatedPillarBlock::new, Properties.of().strength(2.0F));
    public static final Block HEAVY_WEIGHTED_PRESSURE_PLATE = register("heavy_weighted_pressure_plate", Block::new, Properties.of().strength(1.5F));
    public static final Block HOPPER = register("hopper", HopperBlock::new, Properties.of().requiresCorrectToolForDrops().strength(3.0F, 4.8F).noOcclusion());
    public static final Block HORN_CORAL_BLOCK = register("horn_coral_block", Block::new, Properties.of().strength(1.5F));
    public static final Block HORN_CORAL_FAN = register("horn_coral_fan", BushBlock::new, Properties.of().noCollision().instabreak());
    public static final Block INFESTED_DEEPSLATE = register("infested_deepslate", InfestedBlock::new, Properties.of().strength(0.75F));
    public static final Block INFESTED_STONE = register("infested_stone", InfestedBlock::new, Properties.of().strength(0.75F));
    /**
     * The game's iron bars are an IronBarsBlock of strength 5.0 and resistance 6.0 that needs the
     * correct tool for drops; here they are a plain Block of strength 0.3.
     */
    public static final Block IRON_BARS = register("iron_bars", Block::new, Properties.of().strength(0.3F).noOcclusion());
    /**
     * The game's iron block has strength 5.0 and resistance 6.0 and needs the correct tool for
     * drops; here it has strength 1.5 and no tool need.
     */
    public static final Block IRON_BLOCK = register("iron_block", Block::new, Properties.of().strength(1.5F));
    public static final Block IRON_CHAIN = register("iron_chain", RotatedPillarBlock::new, Properties.of().strength(2.0F));
    public static final Block IRON_ORE = register("iron_ore", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block IRON_TRAPDOOR = register("iron_trapdoor", Block::new, Properties.of().strength(1.5F));
    public static final Block JUKEBOX = register("jukebox", Block::new, Properties.of().strength(1.5F));
    public static final Block JUNGLE_LEAVES = register("jungle_leaves", LeavesBlock::new, Properties.of().strength(0.2F).noOcclusion().randomTicks());
    public static final Block JUNGLE_LOG = register("jungle_log", RotatedPillarBlock::new, Properties.of().strength(2.0F));
    public static final Block KELP = register("kelp", BushBlock::new, Properties.of().noCollision().instabreak());
    public static final Block LADDER = register("ladder", LadderBlock::new, Properties.of().strength(0.4F).noOcclusion());
    public static final Block LANTERN = register("lantern", LanternBlock::new, Properties.of().strength(3.5F).noOcclusion().lightLevel(state -> 15));
    public static final Block LAPIS_BLOCK = register("lapis_block", Block::new, Properties.of().strength(1.5F));
    public static final Block LAPIS_ORE = register("lapis_ore", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block LAVA = register("lava", props -> new LiquidBlock(Fluids.LAVA, props), Properties.of().noCollision().replaceable().noLootTable().strength(100.0F).lightLevel(state -> 15));
    public static final Block LECTERN = register("lectern", LecternBlock::new, Properties.of().strength(2.5F));
    public static final Weathering<RotatedPillarBlock> LIGHTNING_ROD = new Weathering<>("lightning_rod", RotatedPillarBlock::new, () -> Properties.of().requiresCorrectToolForDrops().strength(3.0F, 6.0F));
    public static final Block LILY_OF_THE_VALLEY = register("lily_of_the_valley", FlowerBlock::new, Properties.of().noCollision().instabreak());
    /**
     * The game's lily pad has a thin collision box that entities can stand on; here it has none.
     */
    public static final Block LILY_PAD = register("lily_pad", BushBlock::new, Properties.of().noCollision().instabreak());
    public static final Block LOOM = register("loom", Block::new, Properties.of().strength(1.5F));
    /**
     * Gives no light here; the game's magma block emits light level 3.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", Block::new, Properties.of().strength(1.5F));
    public static final Block MANGROVE_LOG = register("mangrove_log", RotatedPillarBlock::new, Properties.of().strength(2.0F));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", Block::new, Properties.of().strength(1.5F));
    public static final Block MOSSY_COBBLESTONE_WALL = register("mossy_cobblestone_wall", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block MOSSY_STONE_BRICK_SLAB = register("mossy_stone_brick_slab", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block MOSSY_STONE_BRICK_STAIRS = register("mossy_stone_brick_stairs", StairBlock::new, Properties.of().strength(2.0F));
    public static final Block MOSSY_STONE_BRICK_WALL = register("mossy_stone_brick_wall", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block MOSS_BLOCK = register("moss_block", Block::new, Properties.of().strength(0.5F));
    public static final Block MOSS_CARPET = register("moss_carpet", CarpetBlock::new, Properties.of().strength(0.1F));
    public static final Block MUD = register("mud", Block::new, Properties.of().strength(0.5F));
    public static final Block MUDDY_MANGROVE_ROOTS = register("muddy_mangrove_roots", Block::new, Properties.of().strength(0.5F));
    public static final Block MUD_BRICKS = register("mud_bricks", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block MUD_BRICK_WALL = register("mud_brick_wall", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block MUSHROOM_STEM = register("mushroom_stem", RotatedPillarBlock::new, Properties.of().strength(2.0F));
    public static final Block MYCELIUM = register("mycelium", Block::new, Properties.of().strength(0.5F).randomTicks());
    public static final Block NETHERRACK = register("netherrack", Block::new, Properties.of().strength(1.5F));
    public static final Block NETHER_BRICKS = register("nether_bricks", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block NETHER_BRICK_FENCE = register("nether_brick_fence", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block NETHER_BRICK_SLAB = register("nether_brick_slab", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block NETHER_BRICK_WALL = register("nether_brick_wall", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block NETHER_PORTAL = register("nether_portal", Block::new, Properties.of().noCollision().strength(-1.0F).noLootTable().lightLevel(state -> 11));
    public static final Block NETHER_SPROUTS = register("nether_sprouts", RootsBlock::new, Properties.of().noCollision().instabreak().replaceable());
    public static final Block NETHER_WART_BLOCK = register("nether_wart_block", Block::new, Properties.of().strength(1.5F));
    public static final Block NOTE_BLOCK = register("note_block", Block::new, Properties.of().strength(1.5F));
    public static final Block OAK_FENCE = register("oak_fence", Block::new, Properties.of().strength(1.5F));
    public static final Block OAK_LEAVES = register("oak_leaves", LeavesBlock::new, Properties.of().strength(0.2F).noOcclusion().randomTicks());
    public static final Block OAK_LOG = register("oak_log", RotatedPillarBlock::new, Properties.of().strength(2.0F));
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, Properties.of().strength(1.5F));
    /**
     * Marked as needing the correct tool for drops, as are the dark oak and spruce slabs. The
     * game's wooden slabs do not need one and have strength 2.0 with resistance 3.0.
     */
    public static final Block OAK_SLAB = register("oak_slab", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block OAK_STAIRS = register("oak_stairs", StairBlock::new, Properties.of().strength(2.0F));
    public static final Block OAK_WOOD = register("oak_wood", RotatedPillarBlock::new, Properties.of().strength(2.0F));
    public static final Block OBSIDIAN = register("obsidian", Block::new, Properties.of().requiresCorrectToolForDrops().strength(50.0F, 1200.0F));
    public static final Block OCHRE_FROGLIGHT = register("ochre_froglight", Block::new, Properties.of().strength(0.3F).lightLevel(state -> 15));
    public static final Block ORANGE_TULIP = register("orange_tulip", FlowerBlock::new, Properties.of().noCollision().instabreak());
    public static final Block OXEYE_DAISY = register("oxeye_daisy", FlowerBlock::new, Properties.of().noCollision().instabreak());
    public static final Block PACKED_ICE = register("packed_ice", Block::new, Properties.of().strength(1.5F));
    public static final Block PACKED_MUD = register("packed_mud", Block::new, Properties.of().strength(1.5F));
    public static final Block PALE_MOSS_BLOCK = register("pale_moss_block", Block::new, Properties.of().strength(0.5F));
    public static final Block PEARLESCENT_FROGLIGHT = register("pearlescent_froglight", Block::new, Properties.of().strength(0.3F).lightLevel(state -> 15));
    public static final Block PINK_TULIP = register("pink_tulip", FlowerBlock::new, Properties.of().noCollision().instabreak());
    public static final Block PISTON = register("piston", Block::new, Properties.of().strength(1.5F));
    public static final Block PODZOL = register("podzol", Block::new, Properties.of().strength(0.5F));
    public static final Block POINTED_DRIPSTONE = register("pointed_dripstone", PointedDripstoneBlock::new, Properties.of().strength(1.5F, 3.0F).noOcclusion());
    public static final Block POLISHED_ANDESITE = register("polished_andesite", Block::new, Properties.of().strength(1.5F));
    public static final Block POLISHED_BASALT = register("polished_basalt", RotatedPillarBlock::new, Properties.of().strength(2.0F));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", Block::new, Properties.of().strength(1.5F));
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block POLISHED_BLACKSTONE_BRICK_STAIRS = register("polished_blackstone_brick_stairs", StairBlock::new, Properties.of().strength(2.0F));
    public static final Block POLISHED_BLACKSTONE_BRICK_WALL = register("polished_blackstone_brick_wall", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block POLISHED_BLACKSTONE_SLAB = register("polished_blackstone_slab", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", Block::new, Properties.of().strength(1.5F));
    public static final Block POLISHED_DEEPSLATE_STAIRS = register("polished_deepslate_stairs", StairBlock::new, Properties.of().strength(2.0F));
    public static final Block POLISHED_DEEPSLATE_WALL = register("polished_deepslate_wall", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block POLISHED_DIORITE = register("polished_diorite", Block::new, Properties.of().strength(1.5F));
    public static final Block POPPY = register("poppy", FlowerBlock::new, Properties.of().noCollision().instabreak());
    public static final Block POWDER_SNOW = register("powder_snow", Block::new, Properties.of().strength(0.25F).noOcclusion().noCollision());
    public static final Block PRISMARINE = register("prismarine", Block::new, Properties.of().strength(1.5F));
    public static final Block PRISMARINE_BRICKS = register("prismarine_bricks", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block PRISMARINE_BRICK_SLAB = register("prismarine_brick_slab", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block PRISMARINE_BRICK_STAIRS = register("prismarine_brick_stairs", StairBlock::new, Properties.of().strength(2.0F));
    public static final Block QUARTZ_BLOCK = register("quartz_block", Block::new, Properties.of().strength(1.5F));
    public static final Block QUARTZ_BRICKS = register("quartz_bricks", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block QUARTZ_PILLAR = register("quartz_pillar", RotatedPillarBlock::new, Properties.of().strength(2.0F));
    public static final Block RAIL = register("rail", Block::new, Properties.of().strength(1.5F));
    public static final Block REDSTONE_BLOCK = register("redstone_block", PoweredBlock::new, Properties.of().requiresCorrectToolForDrops().strength(5.0F, 6.0F));
    public static final Block REDSTONE_ORE = register("redstone_ore", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    /**
     * Light is always 7 here. The game's redstone torches, standing or on walls, carry a LIT
     * property and give 7 only while lit.
     */
    public static final Block REDSTONE_TORCH = register("redstone_torch", Block::new, Properties.of().noCollision().instabreak().lightLevel(state -> 7));
    public static final Block REDSTONE_WALL_TORCH = register("redstone_wall_torch", HorizontalDirectionalBlock::new, Properties.of().noCollision().instabreak().lightLevel(state -> 7));
    public static final Block RED_MUSHROOM = register("red_mushroom", BushBlock::new, Properties.of().noCollision().instabreak());
    public static final Block RED_MUSHROOM_BLOCK = register("red_mushroom_block", Block::new, Properties.of().strength(1.5F));
    public static final Block RED_NETHER_BRICKS = register("red_nether_bricks", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block RED_SANDSTONE = register("red_sandstone", Block::new, Properties.of().strength(1.5F));
    public static final Block ROOTED_DIRT = register("rooted_dirt", Block::new, Properties.of().strength(0.5F));
    public static final Block SAND = register("sand", FallingBlock::new, Properties.of().strength(0.5F));
    public static final Block SANDSTONE = register("sandstone", Block::new, Properties.of().strength(1.5F));
    public static final Block SANDSTONE_SLAB = register("sandstone_slab", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block SANDSTONE_STAIRS = register("sandstone_stairs", StairBlock::new, Properties.of().strength(2.0F));
    public static final Block SCULK = register("sculk", Block::new, Properties.of().strength(1.5F));
    public static final Block SEAGRASS = register("seagrass", BushBlock::new, Properties.of().noCollision().instabreak().replaceable());
    public static final Block SEA_LANTERN = register("sea_lantern", Block::new, Properties.of().strength(0.3F).lightLevel(state -> 15));
    public static final Block SEA_PICKLE = register("sea_pickle", BushBlock::new, Properties.of().noCollision().instabreak());
    public static final Block SHORT_GRASS = register("short_grass", BushBlock::new, Properties.of().noCollision().instabreak().replaceable());
    public static final Block SHROOMLIGHT = register("shroomlight", Block::new, Properties.of().strength(0.3F).lightLevel(state -> 15));
    public static final Block SKELETON_SKULL = register("skeleton_skull", SkullBlock::new, Properties.of().strength(1.0F));
    public static final Block SKELETON_WALL_SKULL = register("skeleton_wall_skull", HorizontalDirectionalBlock::new, Properties.of().strength(1.0F));
    public static final Block SMITHING_TABLE = register("smithing_table", Block::new, Properties.of().strength(1.5F));
    public static final Block SMOKER = register("smoker", Block::new, Properties.of().strength(1.5F));
    public static final Block SMOOTH_BASALT = register("smooth_basalt", Block::new, Properties.of().strength(1.5F));
    public static final Block SMOOTH_QUARTZ = register("smooth_quartz", Block::new, Properties.of().strength(1.5F));
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", Block::new, Properties.of().strength(1.5F));
    public static final Block SMOOTH_STONE = register("smooth_stone", Block::new, Properties.of().strength(1.5F));
    public static final Block SMOOTH_STONE_SLAB = register("smooth_stone_slab", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block SNOW = register("snow", SnowLayerBlock::new, Properties.of().strength(0.1F).replaceable());
    public static final Block SNOW_BLOCK = register("snow_block", Block::new, Properties.of().strength(1.5F));
    /**
     * Light is 15 here at all times; the game's soul campfire gives 10, and only while lit.
     */
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", CampfireBlock::new, Properties.of().strength(2.0F).noOcclusion().lightLevel(state -> 15));
    public static final Block SOUL_FIRE = register("soul_fire", Block::new, Properties.of().noCollision().instabreak().replaceable().noLootTable().lightLevel(state -> 15));
    /**
     * Light is 15 here; the game's soul lantern gives 10.
     */
    public static final Block SOUL_LANTERN = register("soul_lantern", LanternBlock::new, Properties.of().strength(3.5F).noOcclusion().lightLevel(state -> 15));
    public static final Block SOUL_SAND = register("soul_sand", Block::new, Properties.of().strength(0.5F));
    public static final Block SOUL_SOIL = register("soul_soil", Block::new, Properties.of().strength(0.5F));
    /**
     * Light is 14 here for both soul torches; the game's soul torch and soul wall torch give 10.
     */
    public static final Block SOUL_TORCH = register("soul_torch", Block::new, Properties.of().noCollision().instabreak().lightLevel(state -> 14));
    public static final Block SOUL_WALL_TORCH = register("soul_wall_torch", HorizontalDirectionalBlock::new, Properties.of().noCollision().instabreak().lightLevel(state -> 14));
    public static final Block SPAWNER = register("spawner", SpawnerBlock::new, Properties.of().requiresCorrectToolForDrops().strength(5.0F).noOcclusion());
    public static final Block SPORE_BLOSSOM = register("spore_blossom", BushBlock::new, Properties.of().noCollision().instabreak());
    public static final Block SPRUCE_FENCE = register("spruce_fence", Block::new, Properties.of().strength(1.5F));
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", LeavesBlock::new, Properties.of().strength(0.2F).noOcclusion().randomTicks());
    public static final Block SPRUCE_LOG = register("spruce_log", RotatedPillarBlock::new, Properties.of().strength(2.0F));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", Block::new, Properties.of().strength(1.5F));
    public static final Block SPRUCE_SLAB = register("spruce_slab", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block SPRUCE_STAIRS = register("spruce_stairs", StairBlock::new, Properties.of().strength(2.0F));
    public static final Block SPRUCE_TRAPDOOR = register("spruce_trapdoor", Block::new, Properties.of().strength(1.5F));
    public static final Dyed<Block> STAINED_GLASS = new Dyed<>("stained_glass", Block::new, () -> Properties.of().strength(1.0F).noOcclusion());
    public static final Block STONE = register("stone", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block STONECUTTER = register("stonecutter", Block::new, Properties.of().strength(1.5F));
    public static final Block STONE_BRICKS = register("stone_bricks", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block STONE_BRICK_SLAB = register("stone_brick_slab", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block STONE_BRICK_STAIRS = register("stone_brick_stairs", StairBlock::new, Properties.of().strength(2.0F));
    public static final Block STONE_BRICK_WALL = register("stone_brick_wall", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block STRIPPED_DARK_OAK_LOG = register("stripped_dark_oak_log", RotatedPillarBlock::new, Properties.of().strength(2.0F));
    public static final Block STRIPPED_DARK_OAK_WOOD = register("stripped_dark_oak_wood", RotatedPillarBlock::new, Properties.of().strength(2.0F));
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log", RotatedPillarBlock::new, Properties.of().strength(2.0F));
    public static final Block STRIPPED_OAK_WOOD = register("stripped_oak_wood", RotatedPillarBlock::new, Properties.of().strength(2.0F));
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", RotatedPillarBlock::new, Properties.of().strength(2.0F));
    public static final Block SUGAR_CANE = register("sugar_cane", BushBlock::new, Properties.of().noCollision().instabreak());
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", BushBlock::new, Properties.of().noCollision().instabreak());
    public static final Block TERRACOTTA = register("terracotta", Block::new, Properties.of().strength(1.5F));
    public static final Block TINTED_GLASS = register("tinted_glass", Block::new, Properties.of().strength(0.3F).noOcclusion());
    public static final Block TORCH = register("torch", Block::new, Properties.of().noCollision().instabreak().lightLevel(state -> 14));
    public static final Block TUBE_CORAL_BLOCK = register("tube_coral_block", Block::new, Properties.of().strength(1.5F));
    public static final Block TUBE_CORAL_FAN = register("tube_coral_fan", BushBlock::new, Properties.of().noCollision().instabreak());
    public static final Block TUFF = register("tuff", Block::new, Properties.of().strength(1.5F));
    public static final Block TUFF_BRICKS = register("tuff_bricks", Block::new, Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block TWISTING_VINES = register("twisting_vines", BushBlock::new, Properties.of().noCollision().instabreak());
    public static final Block VERDANT_FROGLIGHT = register("verdant_froglight", Block::new, Properties.of().strength(0.3F).lightLevel(state -> 15));
    public static final Block VINE = register("vine", VineBlock::new, Properties.of().noCollision().strength(0.2F).replaceable());
    public static final Dyed<WallBannerBlock> WALL_BANNER = new Dyed<>("wall_banner", WallBannerBlock::new, () -> Properties.of().strength(1.0F));
    public static final Block WALL_TORCH = register("wall_torch", HorizontalDirectionalBlock::new, Properties.of().noCollision().instabreak().lightLevel(state -> 14));
    public static final Block WARPED_DOOR = register("warped_door", DoorBlock::new, Properties.of().strength(3.0F).noOcclusion());
    public static final Block WARPED_FUNGUS = register("warped_fungus", FungusBlock::new, Properties.of().noCollision().instabreak());
    public static final Block WARPED_NYLIUM = register("warped_nylium", NyliumBlock::new, Properties.of().requiresCorrectToolForDrops().strength(0.4F));
    public static final Block WARPED_ROOTS = register("warped_roots", RootsBlock::new, Properties.of().noCollision().instabreak().replaceable());
    public static final Block WARPED_STEM = register("warped_stem", RotatedPillarBlock::new, Properties.of().strength(2.0F));
    public static final Block WARPED_WART_BLOCK = register("warped_wart_block", Block::new, Properties.of().strength(1.5F));
    public static final Block WATER = register("water", props -> new LiquidBlock(Fluids.WATER, props), Properties.of().noCollision().replaceable().noLootTable().strength(100.0F));
    public static final Block WEEPING_VINES = register("weeping_vines", BushBlock::new, Properties.of().noCollision().instabreak());
    public static final Block WEEPING_VINES_PLANT = register("weeping_vines_plant", BushBlock::new, Properties.of().noCollision().instabreak());
    public static final Block WET_SPONGE = register("wet_sponge", Block::new, Properties.of().strength(1.5F));
    public static final Block WHEAT = register("wheat", CropBlock::new, Properties.of().noCollision().instabreak().randomTicks());
    public static final Block WHITE_TULIP = register("white_tulip", FlowerBlock::new, Properties.of().noCollision().instabreak());
    public static final Block WITHER_ROSE = register("wither_rose", FlowerBlock::new, Properties.of().noCollision().instabreak());
    public static final Block WITHER_SKELETON_SKULL = register("wither_skeleton_skull", SkullBlock::new, Properties.of().strength(1.0F));
    public static final Block WITHER_SKELETON_WALL_SKULL = register("wither_skeleton_wall_skull", HorizontalDirectionalBlock::new, Properties.of().strength(1.0F));
    public static final Dyed<Block> WOOL = new Dyed<>("wool", Block::new, () -> Properties.of().strength(1.0F));
    public static final Block FARMLAND = register("farmland", props -> new FarmlandBlock(DIRT, props), Properties.of().strength(0.6F).randomTicks());
    public static final Block FLOWER_POT = register("flower_pot", props -> new FlowerPotBlock(AIR, props), Properties.of().instabreak().noOcclusion());
    public static final Block POTTED_AZURE_BLUET = register("potted_azure_bluet", props -> new FlowerPotBlock(AZURE_BLUET, props), Properties.of().instabreak().noOcclusion());
    public static final Block POTTED_BLUE_ORCHID = register("potted_blue_orchid", props -> new FlowerPotBlock(BLUE_ORCHID, props), Properties.of().instabreak().noOcclusion());
    public static final Block POTTED_BROWN_MUSHROOM = register("potted_brown_mushroom", props -> new FlowerPotBlock(BROWN_MUSHROOM, props), Properties.of().instabreak().noOcclusion());
    public static final Block POTTED_FERN = register("potted_fern", props -> new FlowerPotBlock(FERN, props), Properties.of().instabreak().noOcclusion());
    public static final Block POTTED_FLOWERING_AZALEA = register("potted_flowering_azalea", props -> new FlowerPotBlock(FLOWERING_AZALEA, props), Properties.of().instabreak().noOcclusion());
    public static final Block POTTED_ORANGE_TULIP = register("potted_orange_tulip", props -> new FlowerPotBlock(ORANGE_TULIP, props), Properties.of().instabreak().noOcclusion());
    public static final Block POTTED_RED_MUSHROOM = register("potted_red_mushroom", props -> new FlowerPotBlock(RED_MUSHROOM, props), Properties.of().instabreak().noOcclusion());
    public static final Block POTTED_WITHER_ROSE = register("potted_wither_rose", props -> new FlowerPotBlock(WITHER_ROSE, props), Properties.of().instabreak().noOcclusion());

    protected Blocks() {
    }

    private static <B extends Block> B register(String name, Function<Properties, B> factory, Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        B block = factory.apply(properties.setId(key));
        Registry.register(BuiltInRegistries.BLOCK, key, block);
        return block;
    }

    /** One block of a kind in each dye colour (wool, carpet, beds, ...), e.g. red_wool. */
    public static final class Dyed<B extends Block> {
        private final Map<DyeColor, B> blocks = new EnumMap<>(DyeColor.class);

        /**
         * Registers one block per DyeColor, in enum order, under the name colour_suffix: red with
         * wool gives red_wool. The game has a separate field for each, such as RED_WOOL, and no
         * grouping type.
         */
        Dyed(String suffix, Function<Properties, B> factory, Supplier<Properties> properties) {
            for (DyeColor color : DyeColor.values()) {
                blocks.put(color, register(color.name().toLowerCase(Locale.ROOT) + "_" + suffix, factory, properties.get()));
            }
        }

        public B pick(DyeColor color) {
            return blocks.get(color);
        }

        public B white() {
            return pick(DyeColor.WHITE);
        }

        public B orange() {
            return pick(DyeColor.ORANGE);
        }

        public B red() {
            return pick(DyeColor.RED);
        }

        public B green() {
            return pick(DyeColor.GREEN);
        }

        public B blue() {
            return pick(DyeColor.BLUE);
        }

        public B brown() {
            return pick(DyeColor.BROWN);
        }

        public B black() {
            return pick(DyeColor.BLACK);
        }
    }

    /** A copper block in its four weathering stages, e.g. copper_block and exposed_copper_block. */
    public static final class Weathering<B extends Block> {
        private final B unaffected;
        private final B exposed;
        private final B weathered;
        private final B oxidized;

        Weathering(String name, Function<Properties, B> factory, Supplier<Properties> properties) {
            // Only copper_block drops its suffix for the later stages, matching the game's names
            // exposed_copper, weathered_copper and oxidized_copper, while cut_copper gives
            // exposed_cut_copper. In the game each stage is its own field and a weathering copper
            // block that ages on random ticks. These entries set no random ticks, and no waxed
            // versions are registered.
            String base = name.equals("copper_block") ? "copper" : name;
            this.unaffected = register(name, factory, properties.get());
            this.exposed = register("exposed_" + base, factory, properties.get());
            this.weathered = register("weathered_" + base, factory, properties.get());
            this.oxidized = register("oxidized_" + base, factory, properties.get());
        }

        public Weathering<B> weathering() {
            return this;
        }

        public B unaffected() {
            return unaffected;
        }

        public B exposed() {
            return exposed;
        }

        public B weathered() {
            return weathered;
        }

        public B oxidized() {
            return oxidized;
        }
    }
}
