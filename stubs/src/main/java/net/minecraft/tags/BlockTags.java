// Stand-in for the game's type net.minecraft.tags.BlockTags (the game's block tags that the mod reads): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;

/**
 * Declares only these twenty block tags, while the game's class declares many more. Each is built
 * with the same registry and plain id the game uses, but membership here comes from
 * TagKey.contains, which reads the tag JSON files on the class path rather than tags bound when
 * data packs load.
 */
public class BlockTags {
    public static final TagKey<Block> ANIMALS_SPAWNABLE_ON = create(Identifier.withDefaultNamespace("animals_spawnable_on"));
    public static final TagKey<Block> BADLANDS_TERRACOTTA = create(Identifier.withDefaultNamespace("badlands_terracotta"));
    public static final TagKey<Block> CAMPFIRES = create(Identifier.withDefaultNamespace("campfires"));
    public static final TagKey<Block> DIRT = create(Identifier.withDefaultNamespace("dirt"));
    public static final TagKey<Block> FLOWERS = create(Identifier.withDefaultNamespace("flowers"));
    public static final TagKey<Block> GRASS_BLOCKS = create(Identifier.withDefaultNamespace("grass_blocks"));
    public static final TagKey<Block> INCORRECT_FOR_COPPER_TOOL = create(Identifier.withDefaultNamespace("incorrect_for_copper_tool"));
    public static final TagKey<Block> INCORRECT_FOR_DIAMOND_TOOL = create(Identifier.withDefaultNamespace("incorrect_for_diamond_tool"));
    public static final TagKey<Block> INCORRECT_FOR_GOLD_TOOL = create(Identifier.withDefaultNamespace("incorrect_for_gold_tool"));
    public static final TagKey<Block> INCORRECT_FOR_IRON_TOOL = create(Identifier.withDefaultNamespace("incorrect_for_iron_tool"));
    public static final TagKey<Block> INCORRECT_FOR_NETHERITE_TOOL = create(Identifier.withDefaultNamespace("incorrect_for_netherite_tool"));
    public static final TagKey<Block> INCORRECT_FOR_STONE_TOOL = create(Identifier.withDefaultNamespace("incorrect_for_stone_tool"));
    public static final TagKey<Block> INCORRECT_FOR_WOODEN_TOOL = create(Identifier.withDefaultNamespace("incorrect_for_wooden_tool"));
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = create(Identifier.withDefaultNamespace("mineable/pickaxe"));
    public static final TagKey<Block> LEAVES = create(Identifier.withDefaultNamespace("leaves"));
    public static final TagKey<Block> LOGS = create(Identifier.withDefaultNamespace("logs"));
    public static final TagKey<Block> NYLIUM = create(Identifier.withDefaultNamespace("nylium"));
    public static final TagKey<Block> RAILS = create(Identifier.withDefaultNamespace("rails"));
    public static final TagKey<Block> REPLACEABLE_BY_TREES = create(Identifier.withDefaultNamespace("replaceable_by_trees"));
    public static final TagKey<Block> SAND = create(Identifier.withDefaultNamespace("sand"));

    protected BlockTags() {}

    private static TagKey<Block> create(Identifier id) {
        return TagKey.create(Registries.BLOCK, id);
    }
}
