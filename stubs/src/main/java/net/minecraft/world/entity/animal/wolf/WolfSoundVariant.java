// Stand-in for the game's type net.minecraft.world.entity.animal.wolf.WolfSoundVariant: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.animal.wolf;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

/** The sounds of a wolf variant. */
public record WolfSoundVariant(WolfSoundSet adultSounds) {
    public record WolfSoundSet(Holder<SoundEvent> ambientSound, Holder<SoundEvent> deathSound,
            Holder<SoundEvent> growlSound, Holder<SoundEvent> hurtSound, Holder<SoundEvent> pantSound) {
    }
}
