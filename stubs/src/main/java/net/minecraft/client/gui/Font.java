// Stand-in for the game's type net.minecraft.client.gui.Font: measures text with a fixed width per character and wraps it; nothing is drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** Width in pixels of every character. */
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    /** A line of wrapped text. */
    public record Line(String text) implements FormattedCharSequence {
    }

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(plain(text));
    }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        if (text.codePointCount(0, text.length()) <= chars) {
            return text;
        }
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** Wraps the text into lines no wider than the width, breaking between words where it can. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        return split(text.getString(), maxWidth);
    }

    public List<FormattedCharSequence> split(String text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                while (word.length() > perLine) {
                    if (!line.isEmpty()) {
                        lines.add(new Line(line.toString()));
                        line.setLength(0);
                    }
                    lines.add(new Line(word.substring(0, perLine)));
                    word = word.substring(perLine);
                }
                int needed = line.isEmpty() ? word.length() : line.length() + 1 + word.length();
                if (needed > perLine) {
                    lines.add(new Line(line.toString()));
                    line.setLength(0);
                }
                if (!line.isEmpty()) {
                    line.append(' ');
                }
                line.append(word);
            }
            lines.add(new Line(line.toString()));
        }
        return lines;
    }

    /** The plain text of a line this font made (or of any other sequence, by its string form). */
    public static String plain(FormattedCharSequence text) {
        return text instanceof Line line ? line.text() : String.valueOf(text);
    }
}
