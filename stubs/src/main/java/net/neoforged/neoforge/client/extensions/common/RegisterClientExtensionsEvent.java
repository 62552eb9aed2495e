// Stand-in for the loader's event net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent: mods attach client hooks to
// items and effects; the client keeps them by item and effect.
package net.neoforged.neoforge.client.extensions.common;

import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

public class RegisterClientExtensionsEvent extends Event {
    private final Map<Item, IClientItemExtensions> items;
    private final Map<MobEffect, IClientMobEffectExtensions> effects;

    public RegisterClientExtensionsEvent(Map<Item, IClientItemExtensions> items,
                                         Map<MobEffect, IClientMobEffectExtensions> effects) {
        this.items = items;
        this.effects = effects;
    }

    public void registerItem(IClientItemExtensions extensions, ItemLike... registered) {
        for (ItemLike item : registered) {
            if (items.putIfAbsent(item.asItem(), extensions) != null) {
                throw new IllegalStateException("Duplicate client extensions for item " + item);
            }
        }
    }

    public void registerMobEffect(IClientMobEffectExtensions extensions, MobEffect... registered) {
        for (MobEffect effect : registered) {
            if (effects.putIfAbsent(effect, extensions) != null) {
                throw new IllegalStateException("Duplicate client extensions for effect " + effect);
            }
        }
    }
}
