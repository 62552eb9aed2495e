// Stand-in for the game's type net.minecraft.world.item.crafting.RecipeManager: the data-pack recipes, read from
// data/<namespace>/recipe/**/*.json on the class path through the codec of the serializer each file's "type" names
// (so the mod's registered serializers read its recipes), and the lookups by type and input. A plain replacement
// written from the mod's calls, not the real code.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.DataPackFiles;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);
    public static final ResourceKey<? extends Registry<Recipe<?>>> RECIPE_REGISTRY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("recipe"));

    static {
        // The vanilla serializers register themselves when their classes load.
        List.of(ShapedRecipe.SERIALIZER, ShapelessRecipe.SERIALIZER, AbstractCookingRecipe.SMELTING, BrewingRecipe.SERIALIZER);
    }

    private RecipeMap recipes;

    public RecipeManager() {
    }

    /** The recipes, read from the data packs on first use. */
    public RecipeMap recipeMap() {
        if (recipes == null) {
            recipes = RecipeMap.create(load());
        }
        return recipes;
    }

    /** Reads the data packs again, as /reload does. */
    public void reload() {
        recipes = null;
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return recipeMap().values();
    }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) {
        return recipeMap().values().stream().filter(holder -> holder.id().equals(key)).findFirst();
    }

    /** The first recipe of the type that matches the input. */
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return recipeMap().getRecipesFor(type, input, level).findFirst();
    }

    /** The items a group of recipes accepts (the furnace's inputs). */
    public RecipePropertySet propertySet(ResourceKey<RecipePropertySet> key) {
        if (key.equals(RecipePropertySet.FURNACE_INPUT)) {
            List<Ingredient> inputs = new ArrayList<>();
            for (RecipeHolder<AbstractCookingRecipe> holder : recipeMap().byType(RecipeType.SMELTING)) {
                inputs.add(holder.value().input());
            }
            return new RecipePropertySet(inputs);
        }
        return RecipePropertySet.EMPTY;
    }

    private static List<RecipeHolder<?>> load() {
        Map<Identifier, JsonElement> files = DataPackFiles.read("recipe");
        List<RecipeHolder<?>> loaded = new ArrayList<>();
        files.forEach((id, json) -> {
            DataResult<Recipe<?>> recipe = Recipe.CODEC.parse(JsonOps.INSTANCE, json);
            if (recipe.isError()) {
                LOGGER.error("Couldn't parse recipe {}: {}", id, recipe);
                return;
            }
            loaded.add(new RecipeHolder<>(ResourceKey.create(RECIPE_REGISTRY, id), recipe.getOrThrow()));
        });
        return loaded;
    }
}
