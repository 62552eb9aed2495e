// Stand-in for the game's type net.minecraft.world.item.alchemy.PotionBrewing: the brewing stand's mixes (a
// reagent turns one potion into another, or one bottle kind into another). The vanilla mixes the stand-in knows
// are built in; mods add theirs through RegisterBrewingRecipesEvent, or as brewing recipes in a data pack, which the
// server's recipe manager holds and which are asked first.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.BrewingInput;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;

public class PotionBrewing {
    private final List<Item> containers;
    private final List<Mix<Potion>> potionMixes;
    private final List<Mix<Item>> containerMixes;
    private RecipeManager recipes;

    PotionBrewing(List<Item> containers, List<Mix<Potion>> potionMixes, List<Mix<Item>> containerMixes) {
        this.containers = List.copyOf(containers);
        this.potionMixes = List.copyOf(potionMixes);
        this.containerMixes = List.copyOf(containerMixes);
    }

    /** The vanilla mixes plus the ones mods register on the game bus. */
    public static PotionBrewing bootstrap() {
        Builder builder = new Builder();
        builder.addContainer(Items.POTION);
        builder.addContainer(Items.SPLASH_POTION);
        builder.addContainer(Items.LINGERING_POTION);
        builder.addContainerRecipe(Items.POTION, Items.GUNPOWDER, Items.SPLASH_POTION);
        builder.addContainerRecipe(Items.SPLASH_POTION, Items.DRAGON_BREATH, Items.LINGERING_POTION);
        builder.addStartMix(Items.NETHER_WART, Potions.AWKWARD);
        builder.addMix(Potions.AWKWARD, Items.MAGMA_CREAM, Potions.FIRE_RESISTANCE);
        builder.addMix(Potions.FIRE_RESISTANCE, Items.REDSTONE, Potions.LONG_FIRE_RESISTANCE);
        builder.addMix(Potions.AWKWARD, Items.SPIDER_EYE, Potions.POISON);
        NeoForge.EVENT_BUS.post(new RegisterBrewingRecipesEvent(builder));
        return builder.build();
    }

    /** The mixes above, and the data-pack brewing recipes of the recipe manager. */
    public static PotionBrewing bootstrap(RecipeManager recipes) {
        PotionBrewing brewing = bootstrap();
        brewing.recipes = recipes;
        return brewing;
    }

    /** What a data-pack brewing recipe makes of the potion stack and reagent, if one matches. */
    private Optional<ItemStack> brewed(ItemStack reagent, ItemStack potion) {
        BrewingInput input = new BrewingInput(potion, reagent);
        return recipes == null ? Optional.empty()
                : recipes.getRecipeFor(RecipeType.BREWING, input, null).map(recipe -> recipe.value().assemble(input));
    }

    private static Holder<Potion> potionOf(ItemStack stack) {
        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
        return contents == null ? null : contents.potion().orElse(null);
    }

    private static boolean same(Holder<Potion> a, Holder<Potion> b) {
        return a != null && b != null && (a.equals(b) || a.value() == b.value());
    }

    public boolean isContainer(ItemStack stack) {
        return containers.contains(stack.getItem());
    }

    public boolean isIngredient(ItemStack stack) {
        return potionMixes.stream().anyMatch(mix -> stack.is(mix.ingredient))
                || containerMixes.stream().anyMatch(mix -> stack.is(mix.ingredient));
    }

    /** Whether the reagent brews the potion stack into something. */
    public boolean hasMix(ItemStack potion, ItemStack reagent) {
        if (!isContainer(potion)) {
            return false;
        }
        if (brewed(reagent, potion).isPresent()) {
            return true;
        }
        Holder<Potion> from = potionOf(potion);
        for (Mix<Item> mix : containerMixes) {
            if (potion.is(mix.from.value()) && reagent.is(mix.ingredient)) {
                return true;
            }
        }
        for (Mix<Potion> mix : potionMixes) {
            if (same(mix.from, from) && reagent.is(mix.ingredient)) {
                return true;
            }
        }
        return false;
    }

    /** The potion stack after the reagent is brewed into it (the stack itself when nothing mixes). */
    public ItemStack mix(ItemStack reagent, ItemStack potion) {
        if (potion.isEmpty()) {
            return potion;
        }
        Optional<ItemStack> brewed = brewed(reagent, potion);
        if (brewed.isPresent()) {
            return brewed.get();
        }
        Holder<Potion> from = potionOf(potion);
        if (from == null) {
            return potion;
        }
        for (Mix<Item> mix : containerMixes) {
            if (potion.is(mix.from.value()) && reagent.is(mix.ingredient)) {
                return PotionContents.createItemStack(mix.to.value(), from);
            }
        }
        for (Mix<Potion> mix : potionMixes) {
            if (same(mix.from, from) && reagent.is(mix.ingredient)) {
                return PotionContents.createItemStack(potion.getItem(), mix.to);
            }
        }
        return potion;
    }

    record Mix<T>(Holder<T> from, Item ingredient, Holder<T> to) {
    }

    /** Collects containers and mixes (the RegisterBrewingRecipesEvent hands it to mods). */
    public static class Builder {
        private final List<Item> containers = new ArrayList<>();
        private final List<Mix<Potion>> potionMixes = new ArrayList<>();
        private final List<Mix<Item>> containerMixes = new ArrayList<>();

        public Builder() {
        }

        public void addContainer(Item container) {
            containers.add(container);
        }

        public void addContainerRecipe(Item from, Item ingredient, Item to) {
            containerMixes.add(new Mix<>(Holder.direct(from), ingredient, Holder.direct(to)));
        }

        public void addMix(Holder<Potion> from, Item ingredient, Holder<Potion> to) {
            potionMixes.add(new Mix<>(from, ingredient, to));
        }

        public void addStartMix(Item ingredient, Holder<Potion> to) {
            addMix(Potions.WATER, ingredient, to);
        }

        public PotionBrewing build() {
            return new PotionBrewing(containers, potionMixes, containerMixes);
        }
    }
}
