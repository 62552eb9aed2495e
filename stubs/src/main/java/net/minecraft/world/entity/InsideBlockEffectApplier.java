// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.InsideBlockEffectApplier: a plain replacement written from the mod's calls, not the real code. Part P3.
package net.minecraft.world.entity;

public interface InsideBlockEffectApplier {
    // Placeholder members inserted by P2 (level) so the level compiles before P3 lands its own; replace freely.
    void apply(java.util.function.Consumer<net.minecraft.world.entity.Entity> effect);
}
