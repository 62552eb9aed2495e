// Stand-in for the game's type net.minecraft.world.item.ItemCooldowns: a player's item cooldowns, counted in ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    public ItemCooldowns() {
    }

    public boolean isOnCooldown(ItemStack stack) {
        return getCooldownPercent(stack) > 0.0F;
    }

    public float getCooldownPercent(ItemStack stack) {
        Integer end = endTicks.get(stack.getItem());
        return end == null || end <= tickCount ? 0.0F : 1.0F;
    }

    public void addCooldown(ItemStack stack, int ticks) {
        endTicks.put(stack.getItem(), tickCount + ticks);
    }

    public void removeCooldown(Item item) {
        endTicks.remove(item);
    }

    /** One game tick passes (the player's tick calls this). */
    public void tick() {
        tickCount++;
        endTicks.values().removeIf(end -> end <= tickCount);
    }
}
