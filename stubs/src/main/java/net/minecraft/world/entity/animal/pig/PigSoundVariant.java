// Stand-in for the game's type net.minecraft.world.entity.animal.pig.PigSoundVariant: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.animal.pig;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

/** The sounds of a pig variant. */
public record PigSoundVariant(PigSoundSet adultSounds) {
    public record PigSoundSet(Holder<SoundEvent> ambientSound, Holder<SoundEvent> hurtSound,
            Holder<SoundEvent> deathSound) {
    }
}
