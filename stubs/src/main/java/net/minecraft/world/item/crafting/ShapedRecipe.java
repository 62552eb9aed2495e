// Stand-in for the game's type net.minecraft.world.item.crafting.ShapedRecipe: a crafting recipe with a shape
// ("minecraft:crafting_shaped").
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

public class ShapedRecipe implements CraftingRecipe {
    /**
     * Reads no "category" or "show_notification" field, so every recipe here lands in the misc tab
     * and shows a notification, where the game reads both fields.
     */
    public static final MapCodec<ShapedRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(builder -> builder.group(
            Codec.STRING.optionalFieldOf("group", "").forGetter(ShapedRecipe::group),
            ShapedRecipePattern.MAP_CODEC.forGetter(recipe -> recipe.pattern),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(recipe -> recipe.result))
            .apply(builder, ShapedRecipe::new));
    /**
     * The decoder sets the group to "", though the game's network codec sends the group.
     */
    public static final RecipeSerializer<ShapedRecipe> SERIALIZER = Registry.register(BuiltInRegistries.RECIPE_SERIALIZER,
            Identifier.withDefaultNamespace("crafting_shaped"), new RecipeSerializer<>(MAP_CODEC, StreamCodec.composite(
                    ShapedRecipePattern.STREAM_CODEC, recipe -> recipe.pattern,
                    ItemStackTemplate.STREAM_CODEC, recipe -> recipe.result,
                    (pattern, result) -> new ShapedRecipe("", pattern, result))));

    private final String group;
    private final ShapedRecipePattern pattern;
    private final ItemStackTemplate result;

    public ShapedRecipe(String group, ShapedRecipePattern pattern, ItemStackTemplate result) {
        this.group = group;
        this.pattern = pattern;
        this.result = result;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return pattern.matches(input);
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.create();
    }

    @Override
    public RecipeSerializer<ShapedRecipe> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.createFromOptionals(pattern.ingredients());
    }

    @Override
    public String group() {
        return group;
    }
}
