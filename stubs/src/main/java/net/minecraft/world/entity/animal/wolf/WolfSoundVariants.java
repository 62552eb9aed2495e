// Stand-in for the game's type net.minecraft.world.entity.animal.wolf.WolfSoundVariants: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.animal.wolf;

/** The sound sets of wolf variants. */
public class WolfSoundVariants {
    public enum SoundSet {
        CLASSIC
    }
}
