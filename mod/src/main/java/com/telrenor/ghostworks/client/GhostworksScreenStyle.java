/*
 * Stateless drawing helpers for the mod's container screens. Each helper either paints flat
 * rectangles with graphics.fill at offsets from a screen's left and top corner, or draws a string
 * cut down to a pixel width. Within a method, later fills paint over earlier ones, so the order of
 * calls decides which color wins where edges meet. A grey set and an incinerator set draw the same
 * shapes with different colors and bevel thickness, and the meters and tank scale an integer value
 * against a max, clamped to the track.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

final class GhostworksScreenStyle {
	static final int TEXT_PRIMARY = 0xFF404040;
	static final int TEXT_MUTED = 0xFF555555;

	static final int FRAME = 0xFF2D2D2D;
	static final int SURFACE = 0xFFC6C6C6;
	static final int SURFACE_LIGHT = 0xFFE0E0E0;
	static final int SURFACE_SHADOW = 0xFF8B8B8B;

	static final int SLOT_EDGE = 0xFF373737;
	static final int SLOT_FACE = 0xFF8F8F8F;
	static final int SLOT_HIGHLIGHT = 0xFFBDBDBD;

	static final int TRACK = 0xFF8F8F8F;
	static final int TRACK_DARK = 0xFF373737;

	static final int INCINERATOR_TEXT_PRIMARY = 0xFFFFE5C2;
	static final int INCINERATOR_TEXT_MUTED = 0xFFC9A98E;

	/**
	 * Private incinerator panel colors, read only by drawIncineratorScreen.
	 */
	private static final int INCINERATOR_FRAME = 0xFF160C0A;
	private static final int INCINERATOR_SURFACE = 0xFF35201B;
	private static final int INCINERATOR_SURFACE_LIGHT = 0xFF5B3527;
	private static final int INCINERATOR_SURFACE_SHADOW = 0xFF110807;

	private GhostworksScreenStyle() {
	}

	static void drawFittedText(
			GuiGraphicsExtractor graphics,
			Font font,
			Component text,
			int x,
			int y,
			int maxWidth,
			int color
	) {
		// A non-positive width returns before any text call, so nothing is drawn.
		if (maxWidth <= 0) return;
		String value = text.getString();
		// Overflowing text keeps the longest prefix that fits beside a "..." suffix. When even
		// "..." is wider than maxWidth, the suffix is dropped and the prefix alone fills the
		// width. For example, maxWidth 40 with a 9-pixel "..." keeps a prefix up to 31 pixels
		// wide.
		if (font.width(value) > maxWidth) {
			String suffix = maxWidth >= font.width("...") ? "..." : "";
			value = font.plainSubstrByWidth(value, Math.max(0, maxWidth - font.width(suffix))) + suffix;
		}
		graphics.text(font, Component.literal(value), x, y, color, false);
	}

	static void drawCenteredFittedText(
			GuiGraphicsExtractor graphics,
			Font font,
			Component text,
			int centerX,
			int y,
			int maxWidth,
			int color
	) {
		// Same truncation as drawFittedText but without its early return, so a non-positive
		// maxWidth clamps the prefix width to zero.
		String value = text.getString();
		if (font.width(value) > maxWidth) {
			String suffix = maxWidth >= font.width("...") ? "..." : "";
			value = font.plainSubstrByWidth(value, Math.max(0, maxWidth - font.width(suffix))) + suffix;
		}
		// Centers on the width of the possibly truncated string. Integer halving puts an odd extra
		// pixel right of centerX: a 9-pixel string spans 4 pixels left and 5 right.
		graphics.text(font, Component.literal(value), centerX - font.width(value) / 2, y, color, false);
	}

	static void drawScreen(GuiGraphicsExtractor graphics, int left, int top, int width, int height) {
		// A two-pixel frame ring with the surface inside, then one-pixel bevels inset four pixels.
		// The shadow fills come after the light ones, so the bottom-left and top-right corner
		// pixels end up in the shadow color.
		graphics.fill(left, top, left + width, top + height, FRAME);
		graphics.fill(left + 2, top + 2, left + width - 2, top + height - 2, SURFACE);
		graphics.fill(left + 4, top + 4, left + width - 4, top + 5, SURFACE_LIGHT);
		graphics.fill(left + 4, top + 4, left + 5, top + height - 4, SURFACE_LIGHT);
		graphics.fill(left + 4, top + height - 5, left + width - 4, top + height - 4, SURFACE_SHADOW);
		graphics.fill(left + width - 5, top + 4, left + width - 4, top + height - 4, SURFACE_SHADOW);
	}

	static void drawSection(GuiGraphicsExtractor graphics, int left, int top, int x, int y, int width, int height) {
		graphics.fill(left + x, top + y, left + x + width, top + y + height, SURFACE);
	}

	static void drawIncineratorScreen(GuiGraphicsExtractor graphics, int left, int top, int width, int height) {
		// Same layout as drawScreen but with two-pixel bevels, plus a one-pixel rule at top + 18
		// inset eight pixels on each side.
		graphics.fill(left, top, left + width, top + height, INCINERATOR_FRAME);
		graphics.fill(left + 2, top + 2, left + width - 2, top + height - 2, INCINERATOR_SURFACE);
		graphics.fill(left + 4, top + 4, left + width - 4, top + 6, INCINERATOR_SURFACE_LIGHT);
		graphics.fill(left + 4, top + 4, left + 6, top + height - 4, INCINERATOR_SURFACE_LIGHT);
		graphics.fill(left + 4, top + height - 6, left + width - 4, top + height - 4, INCINERATOR_SURFACE_SHADOW);
		graphics.fill(left + width - 6, top + 4, left + width - 4, top + height - 4, INCINERATOR_SURFACE_SHADOW);
		graphics.fill(left + 8, top + 18, left + width - 8, top + 19, 0xFFB9491C);
	}

	static void drawIncineratorSection(GuiGraphicsExtractor graphics, int left, int top, int x, int y, int width, int height) {
		graphics.fill(left + x, top + y, left + x + width, top + y + height, 0xFF1D1110);
		graphics.fill(left + x + 1, top + y + 1, left + x + width - 1, top + y + height - 1, 0xFF2A1916);
		graphics.fill(left + x + 2, top + y + 2, left + x + width - 2, top + y + 3, 0xFF49291F);
	}

	static void drawIncineratorSlot(GuiGraphicsExtractor graphics, int left, int top, int x, int y, int accentColor) {
		graphics.fill(left + x, top + y, left + x + 20, top + y + 20, 0xFF0D0706);
		graphics.fill(left + x + 1, top + y + 1, left + x + 19, top + y + 19, 0xFF241512);
		graphics.fill(left + x + 2, top + y + 2, left + x + 18, top + y + 3, accentColor);
		graphics.fill(left + x + 2, top + y + 3, left + x + 3, top + y + 18, 0xFF6B3B2B);
		graphics.fill(left + x + 17, top + y + 3, left + x + 18, top + y + 18, 0xFF120A08);
		graphics.fill(left + x + 3, top + y + 17, left + x + 18, top + y + 18, 0xFF120A08);
	}

	static void drawSlot(GuiGraphicsExtractor graphics, int left, int top, int x, int y, int accentColor) {
		graphics.fill(left + x, top + y, left + x + 20, top + y + 20, SLOT_EDGE);
		graphics.fill(left + x + 1, top + y + 1, left + x + 19, top + y + 19, SLOT_FACE);
		graphics.fill(left + x + 1, top + y + 1, left + x + 19, top + y + 2, SLOT_HIGHLIGHT);
		graphics.fill(left + x + 1, top + y + 1, left + x + 2, top + y + 19, SLOT_HIGHLIGHT);
		graphics.fill(left + x + 18, top + y + 2, left + x + 19, top + y + 19, 0xFF686868);
		graphics.fill(left + x + 2, top + y + 18, left + x + 19, top + y + 19, 0xFF686868);
	}

	static void drawMeter(GuiGraphicsExtractor graphics, int left, int top, int x, int y, int width, int value, int max, int color) {
		// Fill width is value scaled to the inner track (width - 2) and clamped to it. Negative
		// values count as zero, and max <= 0 leaves the track empty. For example, width 52, value
		// 30, max 100 gives 30 * 50 / 100 = 15 pixels.
		int filled = max <= 0 ? 0 : Math.min(width - 2, Math.max(0, value) * (width - 2) / max);

		graphics.fill(left + x, top + y, left + x + width, top + y + 7, SLOT_EDGE);
		graphics.fill(left + x + 1, top + y + 1, left + x + width - 1, top + y + 6, TRACK);
		graphics.fill(left + x + 1, top + y + 1, left + x + 1 + filled, top + y + 6, color);
	}

	static void drawLavaMeter(GuiGraphicsExtractor graphics, int left, int top, int x, int y, int width, int value, int max, float animationTicks) {
		// Same scaling as drawMeter but against width - 4, because the liquid sits inside a
		// two-pixel inset. For example, width 44, value 5, max 10 gives 20 pixels.
		int filled = max <= 0 ? 0 : Math.min(width - 4, Math.max(0, value) * (width - 4) / max);
		int innerLeft = left + x + 2;
		int innerTop = top + y + 2;

		graphics.fill(left + x, top + y, left + x + width, top + y + 11, 0xFF0C0503);
		graphics.fill(left + x + 1, top + y + 1, left + x + width - 1, top + y + 10, 0xFF4B1609);
		// An empty meter stops here, so no bands or moving highlights are drawn.
		if (filled <= 0) return;

		graphics.fill(innerLeft, innerTop, innerLeft + filled, innerTop + 7, 0xFFD9380B);
		graphics.fill(innerLeft, innerTop + 1, innerLeft + filled, innerTop + 4, 0xFFFF6A0A);
		graphics.fill(innerLeft, innerTop + 1, innerLeft + filled, innerTop + 2, 0xFFFFB21C);

		// floorMod keeps the phase in 0 to 7 even for negative ticks, so the highlights step one
		// pixel right per whole tick and repeat every 8 ticks.
		int waveOffset = Math.floorMod((int) animationTicks, 8);
		// Starts one 8-pixel period left of the liquid, so a highlight entering at the left edge
		// shows in part, and each 3-pixel highlight is clipped to the filled span. For example,
		// offset 6 starts at innerLeft - 2, so only the pixel at innerLeft shows.
		for (int waveX = innerLeft - 8 + waveOffset; waveX < innerLeft + filled; waveX += 8) {
			int start = Math.max(innerLeft, waveX);
			int end = Math.min(innerLeft + filled, waveX + 3);
			if (start < end) {
				graphics.fill(start, innerTop + 2, end, innerTop + 4, 0xFFFFD24A);
			}
		}

		// Drawn last so this line always covers the bottom row of the liquid.
		graphics.fill(innerLeft, innerTop + 6, innerLeft + filled, innerTop + 7, 0xFF8F1D08);
	}

	static void drawTank(GuiGraphicsExtractor graphics, int left, int top, int x, int y, int width, int height, int value, int max) {
		int filled = max <= 0 ? 0 : Math.min(height - 2, Math.max(0, value) * (height - 2) / max);

		graphics.fill(left + x, top + y, left + x + width, top + y + height, SLOT_EDGE);
		graphics.fill(left + x + 1, top + y + 1, left + x + width - 1, top + y + height - 1, TRACK);
		graphics.fill(left + x + 2, top + y + height - 1 - filled, left + x + width - 2, top + y + height - 1, 0xFF54C94A);
		// Drawn after the fill so this line stays visible even when the tank is full, whose fill
		// reaches one pixel higher.
		graphics.fill(left + x + 2, top + y + 2, left + x + width - 2, top + y + 3, SLOT_HIGHLIGHT);
	}

	static void drawStatusLight(GuiGraphicsExtractor graphics, int left, int top, int x, int y, boolean active) {
		graphics.fill(left + x, top + y, left + x + 7, top + y + 7, SLOT_EDGE);
		graphics.fill(left + x + 1, top + y + 1, left + x + 6, top + y + 6, active ? 0xFF4BA95F : 0xFF9A3B3B);
		graphics.fill(left + x + 2, top + y + 2, left + x + 4, top + y + 3, 0xFFCFCFCF);
	}
}
