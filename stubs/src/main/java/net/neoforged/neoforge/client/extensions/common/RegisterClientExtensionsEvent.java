// Stand-in for the loader's event net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent: mods attach client hooks to
// items and effects; the hooks are then looked up by item or effect. Part P7.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

public class RegisterClientExtensionsEvent extends Event {
    private static final Map<Item, IClientItemExtensions> ITEMS = new HashMap<>();
    private static final Map<MobEffect, IClientMobEffectExtensions> EFFECTS = new HashMap<>();

    public void registerItem(IClientItemExtensions extensions, ItemLike... items) {
        for (ItemLike item : items) {
            if (ITEMS.putIfAbsent(item.asItem(), extensions) != null) {
                throw new IllegalStateException("Duplicate client extensions for item " + item);
            }
        }
    }

    public void registerMobEffect(IClientMobEffectExtensions extensions, MobEffect... effects) {
        for (MobEffect effect : effects) {
            if (EFFECTS.putIfAbsent(effect, extensions) != null) {
                throw new IllegalStateException("Duplicate client extensions for effect " + effect);
            }
        }
    }

    public static IClientItemExtensions of(Item item) {
        return ITEMS.getOrDefault(item, IClientItemExtensions.DEFAULT);
    }

    public static IClientMobEffectExtensions of(MobEffect effect) {
        return EFFECTS.getOrDefault(effect, IClientMobEffectExtensions.DEFAULT);
    }
}
