// Stand-in for the game's type net.minecraft.world.item.crafting.RecipeBookCategories: the vanilla recipe book
// tabs.
package net.minecraft.world.item.crafting;

/**
 * Plain objects; the game registers each tab and has more, such as the smoker's.
 */
public class RecipeBookCategories {
    public static final RecipeBookCategory CRAFTING_BUILDING_BLOCKS = new RecipeBookCategory("crafting_building_blocks");
    public static final RecipeBookCategory CRAFTING_REDSTONE = new RecipeBookCategory("crafting_redstone");
    public static final RecipeBookCategory CRAFTING_EQUIPMENT = new RecipeBookCategory("crafting_equipment");
    public static final RecipeBookCategory CRAFTING_MISC = new RecipeBookCategory("crafting_misc");
    public static final RecipeBookCategory FURNACE_FOOD = new RecipeBookCategory("furnace_food");
    public static final RecipeBookCategory FURNACE_BLOCKS = new RecipeBookCategory("furnace_blocks");
    public static final RecipeBookCategory FURNACE_MISC = new RecipeBookCategory("furnace_misc");
}
