// Stand-in for the game's type net.minecraft.core.particles.DustParticleOptions (coloured dust): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.core.particles;

public record DustParticleOptions(int color, float scale) implements ParticleOptions {
    @Override
    public ParticleType<?> getType() {
        return ParticleTypes.DUST;
    }
}
