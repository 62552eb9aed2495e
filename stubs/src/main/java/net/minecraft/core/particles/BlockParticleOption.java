// Stand-in for the game's type net.minecraft.core.particles.BlockParticleOption: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public record BlockParticleOption(ParticleType<BlockParticleOption> getType, BlockState state) implements ParticleOptions {
}
