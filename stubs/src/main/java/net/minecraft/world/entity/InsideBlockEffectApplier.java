// Stand-in for the game's type net.minecraft.world.entity.InsideBlockEffectApplier: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity;

import java.util.function.Consumer;

/** Collects what the blocks an entity stands in do to it; the stand-in applies each effect at once. */
public interface InsideBlockEffectApplier {
    void apply(Consumer<Entity> effect);

    InsideBlockEffectApplier NOOP = effect -> {
    };
}
