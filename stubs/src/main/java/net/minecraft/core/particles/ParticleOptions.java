// Stand-in for the game's type net.minecraft.core.particles.ParticleOptions (a particle kind with its settings): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
