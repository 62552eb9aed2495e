// Stand-in for the game's (or its loader's) type net.minecraft.world.item.ItemStack: a plain replacement written from the mod's calls, not the real code. Part P5.
package net.minecraft.world.item;

public class ItemStack {
    // Placeholder members inserted by P2 (level) so the level compiles before P5 lands its own; replace freely.
    public static final ItemStack EMPTY = new ItemStack((net.minecraft.world.level.ItemLike) null);
    public static final com.mojang.serialization.Codec<ItemStack> CODEC = com.mojang.serialization.Codec.INT.xmap(n -> EMPTY, s -> 0);
    public ItemStack(net.minecraft.world.level.ItemLike item) { }
    public boolean isEmpty() { return true; }
    public ItemStack split(int amount) { return EMPTY; }
    // Placeholder members inserted by P3 (entities) so the entities compile before P5 lands its own; replace freely.
    public net.minecraft.world.item.Item getItem() { return null; }
    public int getCount() { return 0; }
    public void grow(int amount) { }
    public void shrink(int amount) { }
    public boolean is(net.minecraft.world.item.Item item) { return false; }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) { return false; }
}
