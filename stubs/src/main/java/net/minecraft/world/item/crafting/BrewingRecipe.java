// Stand-in for the game's type net.minecraft.world.item.crafting.BrewingRecipe: a brewing stand recipe (a bottle
// of the input potion and a reagent make the same bottle of the result potion), "minecraft:brewing" in a data pack,
// where "input" and "result" name potions.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;

public class BrewingRecipe implements Recipe<BrewingInput> {
    private static final StreamCodec<RegistryFriendlyByteBuf, PotionContents> POTION_STREAM_CODEC = StreamCodec.of(
            (buffer, contents) -> buffer.writeIdentifier(contents.potion().orElseThrow().unwrapKey().orElseThrow().identifier()),
            buffer -> new PotionContents(BuiltInRegistries.POTION.get(buffer.readIdentifier()).orElseThrow()));
    public static final MapCodec<BrewingRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(builder -> builder.group(
            PotionContents.CODEC.fieldOf("input").forGetter(recipe -> recipe.input),
            Ingredient.CODEC.fieldOf("reagent").forGetter(recipe -> recipe.reagent),
            PotionContents.CODEC.fieldOf("result").forGetter(recipe -> recipe.result))
            .apply(builder, BrewingRecipe::new));
    public static final RecipeSerializer<BrewingRecipe> SERIALIZER = Registry.register(BuiltInRegistries.RECIPE_SERIALIZER,
            Identifier.withDefaultNamespace("brewing"), new RecipeSerializer<>(MAP_CODEC, StreamCodec.composite(
                    POTION_STREAM_CODEC, recipe -> recipe.input,
                    Ingredient.CONTENTS_STREAM_CODEC, recipe -> recipe.reagent,
                    POTION_STREAM_CODEC, recipe -> recipe.result,
                    BrewingRecipe::new)));

    private final PotionContents input;
    private final Ingredient reagent;
    private final PotionContents result;

    public BrewingRecipe(PotionContents input, Ingredient reagent, PotionContents result) {
        this.input = input;
        this.reagent = reagent;
        this.result = result;
    }

    @Override
    public boolean matches(BrewingInput in, Level level) {
        PotionContents contents = in.input().get(DataComponents.POTION_CONTENTS);
        return contents != null && contents.is(input.potion().orElseThrow()) && reagent.test(in.reagent());
    }

    @Override
    public ItemStack assemble(BrewingInput in) {
        return PotionContents.createItemStack(in.input().getItem(), result.potion().orElseThrow());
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
        return PlacementInfo.create(java.util.List.of(reagent));
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }
}
