// Stand-in for the game's type net.minecraft.world.entity.animal.cow.CowSoundVariants: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.animal.cow;

/** The sound sets of cow variants. */
public class CowSoundVariants {
    public enum SoundSet {
        CLASSIC
    }
}
