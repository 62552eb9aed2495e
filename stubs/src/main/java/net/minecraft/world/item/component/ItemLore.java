// Stand-in for the game's type net.minecraft.world.item.component.ItemLore: extra tooltip lines.
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines) {
    public static final ItemLore EMPTY = new ItemLore(List.of());
}
