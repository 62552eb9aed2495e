// Stand-in for the game's type net.minecraft.world.item.crafting.AbstractCookingRecipe: a furnace recipe (one
// ingredient to a result); "minecraft:smelting" reads it.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

/**
 * This class is concrete and always a smelting recipe; the game's is abstract, with one subclass
 * per cooking block.
 */
public class AbstractCookingRecipe implements Recipe<SingleRecipeInput> {
    public static final MapCodec<AbstractCookingRecipe> SMELTING_CODEC = RecordCodecBuilder.mapCodec(builder -> builder.group(
            Codec.STRING.optionalFieldOf("group", "").forGetter(AbstractCookingRecipe::group),
            Ingredient.CODEC.fieldOf("ingredient").forGetter(AbstractCookingRecipe::input),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(recipe -> recipe.result),
            Codec.FLOAT.optionalFieldOf("experience", 0.0F).forGetter(AbstractCookingRecipe::experience),
            Codec.INT.optionalFieldOf("cookingtime", 200).forGetter(AbstractCookingRecipe::cookingTime))
            .apply(builder, AbstractCookingRecipe::new));
    /**
     * The network form drops group, experience and cooking time, and the reader sets them to
     * empty, zero and 200; the game's stream codec sends them all.
     */
    public static final RecipeSerializer<AbstractCookingRecipe> SMELTING = Registry.register(BuiltInRegistries.RECIPE_SERIALIZER,
            Identifier.withDefaultNamespace("smelting"), new RecipeSerializer<>(SMELTING_CODEC, StreamCodec.composite(
                    Ingredient.CONTENTS_STREAM_CODEC, AbstractCookingRecipe::input,
                    ItemStackTemplate.STREAM_CODEC, recipe -> recipe.result,
                    (input, result) -> new AbstractCookingRecipe("", input, result, 0.0F, 200))));

    private final String group;
    private final Ingredient input;
    private final ItemStackTemplate result;
    private final float experience;
    private final int cookingTime;

    public AbstractCookingRecipe(String group, Ingredient input, ItemStackTemplate result, float experience, int cookingTime) {
        this.group = group;
        this.input = input;
        this.result = result;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    public Ingredient input() {
        return input;
    }

    public float experience() {
        return experience;
    }

    public int cookingTime() {
        return cookingTime;
    }

    @Override
    public boolean matches(SingleRecipeInput in, Level level) {
        return input.test(in.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput in) {
        return result.create();
    }

    @Override
    public RecipeSerializer<AbstractCookingRecipe> getSerializer() {
        return SMELTING;
    }

    @Override
    public RecipeType<AbstractCookingRecipe> getType() {
        return RecipeType.SMELTING;
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.create(java.util.List.of(input));
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        // Always the misc tab; the game picks food, blocks or misc from the recipe's category.
        return RecipeBookCategories.FURNACE_MISC;
    }

    @Override
    public String group() {
        return group;
    }
}
