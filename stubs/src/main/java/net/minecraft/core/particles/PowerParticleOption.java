// Stand-in for the game's type net.minecraft.core.particles.PowerParticleOption (a particle with a strength): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.core.particles;

public record PowerParticleOption(ParticleType<PowerParticleOption> getType, float power) implements ParticleOptions {
    public static PowerParticleOption create(ParticleType<PowerParticleOption> type, float power) {
        return new PowerParticleOption(type, power);
    }
}
