// Stand-in for the game's type net.minecraft.world.item.ItemUtils: helpers for items used up into another item.
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;

public class ItemUtils {
    private ItemUtils() {
    }

    /**
     * One of the stack becomes the result: a creative player keeps the stack (and gets the result if they lack it),
     * else the stack shrinks and the result goes to the hand (if the stack ran out) or the inventory.
     */
    public static ItemStack createFilledResult(ItemStack stack, Player player, ItemStack result) {
        if (player.hasInfiniteMaterials()) {
            player.getInventory().add(result);
            return stack;
        }
        stack.shrink(1);
        if (stack.isEmpty()) {
            return result;
        }
        if (!player.getInventory().add(result)) {
            player.drop(result, false);
        }
        return stack;
    }
}
