// Stand-in for the game's (or its loader's) type net.minecraft.world.item.Item: a plain replacement written from the mod's calls, not the real code. Part P5.
package net.minecraft.world.item;

public class Item implements net.minecraft.world.level.ItemLike {
    protected Item() {}
    public static class Properties {
    }
    public interface TooltipContext {
    }
}
