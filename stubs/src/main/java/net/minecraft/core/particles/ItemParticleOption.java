// Stand-in for the game's type net.minecraft.core.particles.ItemParticleOption: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.core.particles;

import net.minecraft.world.item.Item;

public record ItemParticleOption(ParticleType<ItemParticleOption> getType, Item item) implements ParticleOptions {
}
