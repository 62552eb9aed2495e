// Stand-in for the game's type net.minecraft.sounds.SoundEvent (a named sound): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public class SoundEvent {
    private final Identifier location;

    protected SoundEvent() {
        this(Identifier.withDefaultNamespace("empty"));
    }

    private SoundEvent(Identifier location) {
        this.location = location;
    }

    /** A sound heard from a distance that depends on its volume. */
    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location);
    }

    public Identifier location() {
        return location;
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
