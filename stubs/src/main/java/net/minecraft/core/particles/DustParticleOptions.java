// Stand-in for the game's (or its loader's) type net.minecraft.core.particles.DustParticleOptions: a plain replacement written from the mod's calls, not the real code. Part P1.
package net.minecraft.core.particles;

public class DustParticleOptions implements net.minecraft.core.particles.ParticleOptions {
}
