// Stand-in for the game's type net.minecraft.world.item.alchemy.Potions: the vanilla potions the stand-in knows, as
// holders in the potion registry.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Registers just these six; the game's Potions also registers the other vanilla potions, such as
 * healing and swiftness with their strong and long forms.
 */
public class Potions {
    public static final Holder<Potion> WATER = register("water", new Potion("water"));
    public static final Holder<Potion> AWKWARD = register("awkward", new Potion("awkward"));
    public static final Holder<Potion> FIRE_RESISTANCE = register("fire_resistance",
            new Potion("fire_resistance", new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 3600)));
    public static final Holder<Potion> LONG_FIRE_RESISTANCE = register("long_fire_resistance",
            new Potion("fire_resistance", new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 9600)));
    public static final Holder<Potion> POISON = register("poison",
            new Potion("poison", new MobEffectInstance(MobEffects.POISON, 900)));
    public static final Holder<Potion> WEAVING = register("weaving",
            new Potion("weaving", new MobEffectInstance(MobEffects.WEAVING, 3600)));

    private static Holder<Potion> register(String name, Potion potion) {
        return ((MappedRegistry<Potion>) BuiltInRegistries.POTION)
                .register(ResourceKey.create(Registries.POTION, Identifier.withDefaultNamespace(name)), potion);
    }
}
