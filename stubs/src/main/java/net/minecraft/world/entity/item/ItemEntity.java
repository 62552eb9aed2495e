// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.item.ItemEntity: a plain replacement written from the mod's calls, not the real code. Part P4.
package net.minecraft.world.entity.item;

public class ItemEntity extends net.minecraft.world.entity.Entity {
    private net.minecraft.world.item.ItemStack item = net.minecraft.world.item.ItemStack.EMPTY;

    public ItemEntity(net.minecraft.world.entity.EntityType<? extends ItemEntity> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }

    public ItemEntity(net.minecraft.world.level.Level level, double x, double y, double z, net.minecraft.world.item.ItemStack stack) {
        this(net.minecraft.world.entity.EntityTypes.ITEM, level);
        setPos(x, y, z);
        this.item = stack;
    }

    public net.minecraft.world.item.ItemStack getItem() {
        return item;
    }

    public void setDefaultPickUpDelay() {
    }
}
