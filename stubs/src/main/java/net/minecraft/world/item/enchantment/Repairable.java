// Stand-in for the game's type net.minecraft.world.item.enchantment.Repairable: the items that repair an item in
// an anvil (an item or an item tag).
package net.minecraft.world.item.enchantment;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record Repairable(Item item, TagKey<Item> tag) {
    public boolean isValidRepairItem(ItemStack stack) {
        return item != null ? stack.is(item) : tag != null && stack.is(tag);
    }
}
