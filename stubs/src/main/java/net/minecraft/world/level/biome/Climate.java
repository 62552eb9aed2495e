// Stand-in for the game's (or its loader's) type net.minecraft.world.level.biome.Climate: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.biome;

/** The climate that picks biomes. The stand-in generates no terrain, so its sampler carries no noise. */
public class Climate {
    protected Climate() {
    }

    /** Samples the climate at a position. */
    public static class Sampler {
        public Sampler() {
        }
    }
}
