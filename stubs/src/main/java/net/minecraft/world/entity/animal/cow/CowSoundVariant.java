// Stand-in for the game's type net.minecraft.world.entity.animal.cow.CowSoundVariant: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.animal.cow;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

/** The sounds of a cow variant. */
public record CowSoundVariant(Holder<SoundEvent> ambientSound, Holder<SoundEvent> hurtSound,
        Holder<SoundEvent> deathSound) {
}
