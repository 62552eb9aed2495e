// Stand-in for the game's type net.minecraft.world.entity.animal.pig.PigSoundVariants: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.animal.pig;

/** The sound sets of pig variants. */
public class PigSoundVariants {
    public enum SoundSet {
        CLASSIC
    }
}
