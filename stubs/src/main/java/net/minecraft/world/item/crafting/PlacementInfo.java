// Stand-in for the game's type net.minecraft.world.item.crafting.PlacementInfo: the ingredients a recipe places
// into a grid, for the recipe book.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Optional;

public record PlacementInfo(List<Ingredient> ingredients, boolean isImpossibleToPlace) {
    public static final PlacementInfo NOT_PLACEABLE = new PlacementInfo(List.of(), true);

    public static PlacementInfo create(List<Ingredient> ingredients) {
        return new PlacementInfo(List.copyOf(ingredients), ingredients.stream().anyMatch(Ingredient::isEmpty));
    }

    public static PlacementInfo createFromOptionals(List<Optional<Ingredient>> ingredients) {
        return create(ingredients.stream().flatMap(Optional::stream).toList());
    }
}
