// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.item.ItemEntity: a plain replacement written from the mod's calls, not the real code. Part P4.
package net.minecraft.world.entity.item;

public class ItemEntity extends net.minecraft.world.entity.Entity {
    // Placeholder members inserted by P2 (level) so the level compiles before P4 lands its own; replace freely.
    public ItemEntity(net.minecraft.world.level.Level level, double x, double y, double z, net.minecraft.world.item.ItemStack stack) { }
    public void setDefaultPickUpDelay() { }
}
