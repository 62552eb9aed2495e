// Stand-in for the game's type net.minecraft.world.entity.animal.chicken.ChickenSoundVariant: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.animal.chicken;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

/** The sounds of a chicken variant. */
public record ChickenSoundVariant(ChickenSoundSet adultSounds) {
    public record ChickenSoundSet(Holder<SoundEvent> ambientSound, Holder<SoundEvent> hurtSound,
            Holder<SoundEvent> deathSound) {
    }
}
