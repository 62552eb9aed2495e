// Stand-in for the game's type net.minecraft.world.item.component.Consumables: the common ways to consume an item.
package net.minecraft.world.item.component;

public final class Consumables {
    public static final Consumable DEFAULT_FOOD = Consumable.DEFAULT_FOOD;
    public static final Consumable DEFAULT_DRINK = Consumable.DEFAULT_DRINK;

    private Consumables() {
    }
}
