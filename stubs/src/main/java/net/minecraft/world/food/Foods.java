// Stand-in for the game's type net.minecraft.world.food.Foods (the game's foods the mod compares with): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.food;

public class Foods {
    public static final FoodProperties BREAD = new FoodProperties(5, 6.0F, false);

    protected Foods() {}
}
