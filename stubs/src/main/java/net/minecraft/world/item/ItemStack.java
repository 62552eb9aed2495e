// Stand-in for the game's (or its loader's) type net.minecraft.world.item.ItemStack: a plain replacement written from the mod's calls, not the real code. Part P5.
package net.minecraft.world.item;

public class ItemStack {
    // Placeholder members inserted by P2 (level) so the level compiles before P5 lands its own; replace freely.
    public static final ItemStack EMPTY = new ItemStack((net.minecraft.world.level.ItemLike) null);
    public static final com.mojang.serialization.Codec<ItemStack> CODEC = com.mojang.serialization.Codec.INT.xmap(n -> EMPTY, s -> 0);
    public ItemStack(net.minecraft.world.level.ItemLike item) { }
    public boolean isEmpty() { return true; }
    public ItemStack split(int amount) { return EMPTY; }
}
