// Stand-in for the game's type net.minecraft.util.FormattedCharSequence (a line of styled text ready to draw): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.util;

/** A line of text split off for drawing. */
public interface FormattedCharSequence {
    String text();
}
