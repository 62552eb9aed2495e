// Stand-in for the game's (or its loader's) type net.minecraft.world.damagesource.DamageSources: a plain replacement written from the mod's calls, not the real code. Part P3.
package net.minecraft.world.damagesource;

public class DamageSources {
    // Placeholder members inserted by P2 (level) so the level compiles before P3 lands its own; replace freely.
    public DamageSources(net.minecraft.core.RegistryAccess registryAccess) { }
}
