// Stand-in for the game's type net.minecraft.world.item.component.ChargedProjectiles: the ammunition a crossbow holds
// loaded. A plain replacement written from the crossbow's calls, not the real code.
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public record ChargedProjectiles(List<ItemStack> items) {
}
