// Stand-in for the game's type net.minecraft.world.entity.animal.chicken.ChickenSoundVariants: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.animal.chicken;

/** The sound sets of chicken variants. */
public class ChickenSoundVariants {
    public enum SoundSet {
        CLASSIC
    }
}
