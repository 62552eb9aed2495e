// Stand-in for the game's type net.minecraft.world.item.crafting.BrewingRecipe: a brewing stand recipe (a bottle
// and a reagent to a result), "minecraft:brewing" in a data pack. Part P5.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

public class BrewingRecipe implements Recipe<BrewingInput> {
    public static final MapCodec<BrewingRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(builder -> builder.group(
            Ingredient.CODEC.fieldOf("input").forGetter(recipe -> recipe.input),
            Ingredient.CODEC.fieldOf("reagent").forGetter(recipe -> recipe.reagent),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(recipe -> recipe.result))
            .apply(builder, BrewingRecipe::new));
    public static final RecipeSerializer<BrewingRecipe> SERIALIZER = Registry.register(BuiltInRegistries.RECIPE_SERIALIZER,
            Identifier.withDefaultNamespace("brewing"), new RecipeSerializer<>(MAP_CODEC, StreamCodec.composite(
                    Ingredient.CONTENTS_STREAM_CODEC, recipe -> recipe.input,
                    Ingredient.CONTENTS_STREAM_CODEC, recipe -> recipe.reagent,
                    ItemStackTemplate.STREAM_CODEC, recipe -> recipe.result,
                    BrewingRecipe::new)));

    private final Ingredient input;
    private final Ingredient reagent;
    private final ItemStackTemplate result;

    public BrewingRecipe(Ingredient input, Ingredient reagent, ItemStackTemplate result) {
        this.input = input;
        this.reagent = reagent;
        this.result = result;
    }

    @Override
    public boolean matches(BrewingInput in, Level level) {
        return input.test(in.input()) && reagent.test(in.reagent());
    }

    @Override
    public ItemStack assemble(BrewingInput in) {
        return result.create();
    }

    @Override
    public RecipeSerializer<BrewingRecipe> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public RecipeType<BrewingRecipe> getType() {
        return RecipeType.BREWING;
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.create(java.util.List.of(input, reagent));
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }
}
