// Stand-in for the game's type net.minecraft.world.item.crafting.ShapelessRecipe: a crafting recipe of a set of
// ingredients in any cells ("minecraft:crafting_shapeless").
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    /**
     * Reads only group, result and ingredients; the game's codec also reads an optional "category"
     * (the crafting book tab), which this stub has no field for.
     */
    public static final MapCodec<ShapelessRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(builder -> builder.group(
            Codec.STRING.optionalFieldOf("group", "").forGetter(ShapelessRecipe::group),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(recipe -> recipe.result),
            Ingredient.CODEC.listOf().fieldOf("ingredients").forGetter(recipe -> recipe.ingredients))
            .apply(builder, ShapelessRecipe::new));
    public static final RecipeSerializer<ShapelessRecipe> SERIALIZER = Registry.register(BuiltInRegistries.RECIPE_SERIALIZER,
            Identifier.withDefaultNamespace("crafting_shapeless"), new RecipeSerializer<>(MAP_CODEC, StreamCodec.composite(
                    ItemStackTemplate.STREAM_CODEC, recipe -> recipe.result,
                    StreamCodec.<net.minecraft.network.RegistryFriendlyByteBuf, List<Ingredient>>of(
                            (buffer, list) -> {
                                buffer.writeVarInt(list.size());
                                list.forEach(ingredient -> Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, ingredient));
                            },
                            buffer -> {
                                List<Ingredient> list = new ArrayList<>();
                                for (int i = buffer.readVarInt(); i > 0; i--) {
                                    list.add(Ingredient.CONTENTS_STREAM_CODEC.decode(buffer));
                                }
                                return list;
                            }), recipe -> recipe.ingredients,
                    (result, ingredients) -> new ShapelessRecipe("", result, ingredients))));

    private final String group;
    private final ItemStackTemplate result;
    private final List<Ingredient> ingredients;

    public ShapelessRecipe(String group, ItemStackTemplate result, List<Ingredient> ingredients) {
        this.group = group;
        this.result = result;
        this.ingredients = List.copyOf(ingredients);
    }

    /** Each filled cell must take a different ingredient, and every ingredient must be taken. */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.ingredientCount() != ingredients.size()) {
            return false;
        }
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemStack stack : input.items()) {
            if (!stack.isEmpty()) {
                stacks.add(stack);
            }
        }
        return assign(stacks, 0, new boolean[ingredients.size()]);
    }

    private boolean assign(List<ItemStack> stacks, int index, boolean[] used) {
        if (index == stacks.size()) {
            return true;
        }
        for (int i = 0; i < ingredients.size(); i++) {
            if (!used[i] && ingredients.get(i).test(stacks.get(index))) {
                used[i] = true;
                if (assign(stacks, index + 1, used)) {
                    return true;
                }
                used[i] = false;
            }
        }
        return false;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.create();
    }

    @Override
    public RecipeSerializer<ShapelessRecipe> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.create(ingredients);
    }

    @Override
    public String group() {
        return group;
    }
}
