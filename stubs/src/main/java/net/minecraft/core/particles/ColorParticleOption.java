// Stand-in for the game's type net.minecraft.core.particles.ColorParticleOption (a particle tinted red/green/blue): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.core.particles;

public record ColorParticleOption(ParticleType<ColorParticleOption> getType, float red, float green, float blue) implements ParticleOptions {
    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, float red, float green, float blue) {
        return new ColorParticleOption(type, red, green, blue);
    }
}
