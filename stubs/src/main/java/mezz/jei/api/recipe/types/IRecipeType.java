// Stand-in for JEI's interface mezz.jei.api.recipe.types.IRecipeType: names a kind of recipe and the class of its recipes.
package mezz.jei.api.recipe.types;

import net.minecraft.resources.Identifier;

public interface IRecipeType<T> {
    Identifier getUid();

    Class<? extends T> getRecipeClass();

    static <T> IRecipeType<T> create(String namespace, String path, Class<? extends T> recipeClass) {
        record Type<T>(Identifier getUid, Class<? extends T> getRecipeClass) implements IRecipeType<T> {
        }
        return new Type<>(Identifier.fromNamespaceAndPath(namespace, path), recipeClass);
    }
}
