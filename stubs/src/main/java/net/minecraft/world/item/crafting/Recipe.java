// Stand-in for the game's type net.minecraft.world.item.crafting.Recipe: a data-pack recipe; saved as JSON with the
// "type" naming its serializer, whose codec reads the rest.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    /** The serializer named by id, through the recipe serializer registry. */
    Codec<RecipeSerializer<?>> SERIALIZER_CODEC = Codec.STRING.comapFlatMap(name -> {
        Identifier id = Identifier.tryParse(name);
        RecipeSerializer<?> serializer = id == null ? null : BuiltInRegistries.RECIPE_SERIALIZER.getValue(id);
        return serializer == null ? DataResult.error(() -> "Unknown recipe serializer: " + name) : DataResult.success(serializer);
    }, serializer -> String.valueOf(BuiltInRegistries.RECIPE_SERIALIZER.getKey(serializer)));

    @SuppressWarnings({"unchecked", "rawtypes"})
    Codec<Recipe<?>> CODEC = SERIALIZER_CODEC.<Recipe<?>>dispatch(recipe -> recipe.getSerializer(),
            serializer -> (MapCodec) serializer.codec());

    /**
     * Marks the serializer by its identifier string, where the game writes its numeric registry
     * id, so both ends must use this codec.
     */
    StreamCodec<RegistryFriendlyByteBuf, Recipe<?>> STREAM_CODEC = StreamCodec.of(
            (buffer, recipe) -> writeRecipe(buffer, recipe),
            buffer -> {
                RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.getValue(buffer.readIdentifier());
                return serializer.streamCodec().decode(buffer);
            });

    @SuppressWarnings("unchecked")
    private static <R extends Recipe<?>> void writeRecipe(RegistryFriendlyByteBuf buffer, R recipe) {
        RecipeSerializer<R> serializer = (RecipeSerializer<R>) recipe.getSerializer();
        buffer.writeIdentifier(BuiltInRegistries.RECIPE_SERIALIZER.getKey(serializer));
        serializer.streamCodec().encode(buffer, recipe);
    }

    boolean matches(T input, Level level);

    ItemStack assemble(T input);

    RecipeSerializer<? extends Recipe<T>> getSerializer();

    RecipeType<? extends Recipe<T>> getType();

    PlacementInfo placementInfo();

    RecipeBookCategory recipeBookCategory();

    default boolean isSpecial() {
        return false;
    }

    default boolean showNotification() {
        return true;
    }

    default String group() {
        return "";
    }
}
