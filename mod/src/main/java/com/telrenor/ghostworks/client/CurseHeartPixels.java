/*
 * Computes the color of each pixel of a 15x14 heart icon. MASK sets the shape. Mask pixels with a
 * neighbour outside the mask form the outline. Every interior pixel gets a fill threshold between
 * 1 and 10000, ordered by Manhattan distance to the nearest vein point. As pressure rises from 0
 * toward 10000, black fill therefore spreads outward from the veins. The thresholds are built
 * once, when the class loads.
 */
package com.telrenor.ghostworks.client;

import java.util.ArrayList;
import java.util.Comparator;

/** Pixel source for the 15x14 curse heart. */
public final class CurseHeartPixels {
    public static final int WIDTH = 15;
    public static final int HEIGHT = 14;

    private static final String[] MASK = {
        "..####...####..",
        ".######.######.",
        "###############",
        "###############",
        "###############",
        "###############",
        ".#############.",
        "..###########..",
        "...#########...",
        "....#######....",
        ".....#####.....",
        "......###......",
        ".......#.......",
        "..............."
    };

    private static final int[][] VEINS = {
        {6, 2}, {6, 3}, {7, 4}, {7, 5}, {6, 6}, {7, 7}, {7, 8}, {8, 9}, {7, 10},
        {5, 5}, {4, 5}, {3, 4}, {2, 4}, {8, 5}, {9, 4}, {10, 4}, {11, 3},
        {6, 8}, {5, 8}, {4, 7}, {9, 8}, {10, 7}, {11, 6}
    };

    private static final int[][] THRESHOLDS = thresholds();

    private CurseHeartPixels() {}

    /**
     * Out-of-range coordinates count as outside, so edge can probe past the grid, and a mask pixel
     * on the border counts as an edge.
     */
    private static boolean inside(int x, int y) {
        return x >= 0 && x < WIDTH && y >= 0 && y < HEIGHT
            && MASK[y].charAt(x) == '#';
    }

    private static int distance(int x, int y) {
        // 100 is larger than any distance this grid allows (at most 14 + 13), so the result comes
        // from a vein.
        int value = 100;
        for (int[] vein : VEINS) value = Math.min(value,
            Math.abs(x - vein[0]) + Math.abs(y - vein[1]));
        return value;
    }

    private static boolean edge(int x, int y) {
        return !inside(x - 1, y) || !inside(x + 1, y)
            || !inside(x, y - 1) || !inside(x, y + 1);
    }

    private static int[][] thresholds() {
        ArrayList<int[]> scale = new ArrayList<>();
        for (int y = 0; y < HEIGHT; y++) for (int x = 0; x < WIDTH; x++)
            if (inside(x, y) && !edge(x, y)) scale.add(new int[]{x, y});
        // Ties in distance break by row and then by column, which makes the order, and so every
        // threshold, fixed.
        scale.sort(Comparator.<int[]>comparingInt(p -> distance(p[0], p[1]))
            .thenComparingInt(p -> p[1]).thenComparingInt(p -> p[0]));
        int[][] value = new int[HEIGHT][WIDTH];
        for (int i = 0; i < scale.size(); i++) {
            int[] p = scale.get(i);
            // Spread thresholds evenly over the interior pixels, nearest to the veins first.
            value[p[1]][p[0]] = (i + 1) * 10_000 / scale.size();
        }
        return value;
    }

    /**
     * Returns the ARGB color of the pixel, or 0 outside the heart. Higher pressure
     * fills more of the interior with black, starting at the veins.
     */
    public static int color(int x, int y, int pressure, boolean bloodChasm) {
        if (!inside(x, y)) return 0x00000000;
        // Pressure is on the same 0–10000 scale, so the outline lights up from 7500.
        if (edge(x, y)) return pressure >= 75 * 100
            ? (bloodChasm ? 0xFF795491 : 0xFF51415F)
            : 0xFF302C36;
        int vein = distance(x, y);
        boolean voidFill = pressure >= THRESHOLDS[y][x];
        boolean organHighlight = (x == 3 || x == 4) && (y == 2 || y == 3);
        if (voidFill) {
            // From 6000, filled pixels that lie exactly on a vein glow instead of turning black.
            if (vein == 0 && pressure >= 60 * 100)
                return bloodChasm ? 0xFF80539A : 0xFF593A6E;
            // (x + y) % 4 == 0 picks a diagonal pattern of slightly lighter pixels in the black
            // fill.
            return ((x + y) % 4 == 0) ? 0xFF292A30 : 0xFF15151C;
        }
        if (organHighlight) return 0xFFFF9A98;
        // Unfilled interior pixels darken by row band: rows 0–4, 5–7, then 8 and below.
        return y <= 4 ? 0xFFF3444C
            : y <= 7 ? 0xFFD62637 : 0xFFA9152C;
    }
}
