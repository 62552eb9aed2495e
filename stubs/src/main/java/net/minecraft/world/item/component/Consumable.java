// Stand-in for the game's type net.minecraft.world.item.component.Consumable: an item eaten or drunk over some
// seconds.
package net.minecraft.world.item.component;

public record Consumable(float consumeSeconds) {
    public static final Consumable DEFAULT_FOOD = new Consumable(1.6F);
    public static final Consumable DEFAULT_DRINK = new Consumable(1.6F);
}
