// Stand-in for the game's type net.minecraft.sounds.SoundSource (a sound's volume category): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER,
    MUSIC,
    RECORDS,
    WEATHER,
    BLOCKS,
    HOSTILE,
    NEUTRAL,
    PLAYERS,
    AMBIENT,
    VOICE,
    UI
}
