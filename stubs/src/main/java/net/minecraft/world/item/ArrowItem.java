// Stand-in for the game's type net.minecraft.world.item.ArrowItem: ammunition for bows.
package net.minecraft.world.item;

public class ArrowItem extends Item {
    protected ArrowItem() {
    }

    public ArrowItem(Item.Properties properties) {
        super(properties);
    }
}
