// Stand-in for the game's type net.minecraft.client.gui.GuiGraphicsExtractor: records what a screen or HUD draws (text, blits, fills, outlines,
// items, tooltips) at its place after the current pose, so a caller can read it back; nothing is drawn.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    /** One recorded drawing: its kind, place, size, colour and what it shows (text, texture id or item). */
    public record Drawn(String kind, int x, int y, int width, int height, int color, String text, Identifier texture,
                        ItemStack item) {
    }

    private final int guiWidth;
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public List<Drawn> drawn() {
        return drawn;
    }

    /** All recorded text, in drawing order. */
    public List<String> texts() {
        return drawn.stream().filter(d -> d.text() != null).map(Drawn::text).toList();
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissors.push(new int[] {x1, y1, x2, y2});
    }

    public void disableScissor() {
        scissors.pop();
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record("fill", Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color, null, null, null);
    }

    public void outline(int x, int y, int width, int height, int color) {
        record("outline", x, y, width, height, color, null, null, null);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        record("blit", x, y, width, height, -1, null, texture, null);
    }

    /**
     * The shadow flag is not recorded, though the game draws a shadow when it is true.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        record("text", x, y, font.width(text), font.lineHeight, color, text, null, null);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, Font.plain(text), x, y, color, shadow);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    /** Text wrapped to the width, one line under the other. */
    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) {
            text(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    public void item(ItemStack stack, int x, int y) {
        record("item", x, y, 16, 16, -1, null, null, stack);
    }

    public void fakeItem(ItemStack stack, int x, int y) {
        record("item", x, y, 16, 16, -1, null, null, stack);
    }

    /**
     * Each tooltip call is recorded, pose-placed and scissor-tested like a drawing; the game keeps
     * one deferred tooltip per frame.
     */
    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        record("tooltip", x, y, font.width(text), font.lineHeight, -1, text.getString(), null, null);
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y) {
        StringBuilder text = new StringBuilder();
        for (FormattedCharSequence line : lines) {
            text.append(text.isEmpty() ? "" : "\n").append(Font.plain(line));
        }
        record("tooltip", x, y, 0, lines.size() * font.lineHeight, -1, text.toString(), null, null);
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        record("tooltip", x, y, 0, font.lineHeight, -1, null, null, stack);
    }

    private void record(String kind, int x, int y, int width, int height, int color, String text, Identifier texture,
                        ItemStack item) {
        // Only the position goes through the pose; width and height stay unscaled, unlike the
        // game's scaled drawing.
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        int px = Math.round(at.x);
        int py = Math.round(at.y);
        int[] clip = scissors.peek();
        // Drops a drawing only if wholly outside the top scissor, else keeps it whole; the game
        // clips pixels to all nested scissors intersected.
        if (clip != null && (px >= clip[2] || py >= clip[3] || px + width <= clip[0] || py + height <= clip[1])) {
            return;
        }
        drawn.add(new Drawn(kind, px, py, width, height, color, text, texture, item));
    }
}
