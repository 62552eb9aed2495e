/*
 * Renders a PNG of twelve horizontal slices through the generated Hollowback blocks, one per tier,
 * laid out as six columns of two panels. write samples HollowbackEcology.blockAt over a fixed x,z
 * window just above each tier's floor and colours each cell with color. Cells that
 * HollowbackLayout.interior reports as closed are darkened, and each room of the tier is marked
 * with a white dot.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.worldgen.HollowbackEcology;
import com.telrenor.ghostworks.worldgen.HollowbackLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

final class HollowbackRegionPreview {
    static void write() {
        BufferedImage image = new BufferedImage(1690, 660, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x15191d));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setFont(new Font("SansSerif", Font.BOLD, 19));
        g.setColor(Color.WHITE);
        g.drawString("Hollowback: actual regional cave plans", 22, 28);
        String[] titles = {"ROOTED THRESHOLD", "FUNGAL GARDENS", "CLAY CAVERNS", "MINING GALLERIES", "CRYSTAL ARCHIVES", "INHABITED DEPTHS"};
        // Panel t sits in column t/2 and row t%2, and its floor is 101 minus 9 per tier. For t 3
        // the panel starts at pixel 298,360 and slices floor 74. Titles are also chosen by t/2, so
        // each title covers two consecutive tiers.
        for (int t = 0; t < 12; t++) {
            int ox = 20 + (t / 2) * 278;
            int oy = 65 + (t % 2) * 295;
            int floor = 101 - t * 9;
            g.setFont(new Font("SansSerif", Font.BOLD, 13));
            g.setColor(new Color(0xe1e5e8));
            g.drawString(titles[t / 2] + " / " + (t + 1), ox, oy - 9);
            // x -64 to 64 and z -70 to 56 give 129 by 127 cells, each drawn as a 2-pixel square. A
            // panel is therefore 258 by 254 pixels, inside the 278 by 295 panel spacing.
            for (int x = -64; x <= 64; x++) for (int z = -70; z <= 56; z++) {
                BlockState s = HollowbackEcology.blockAt(x, floor + 1, z);
                if (s == null) continue;
                boolean open = HollowbackLayout.interior(x, floor + 1, z);
                // Open air shows the floor block beneath instead; that lookup can give null, which
                // color turns into dark grey.
                if (s.isAir()) s = HollowbackEcology.blockAt(x, floor, z);
                Color color = new Color(color(s));
                // Two darkening steps set rock apart from cave space.
                if (!open) color = color.darker().darker();
                g.setColor(color);
                g.fillRect(ox + (x + 64) * 2, oy + (z + 70) * 2, 2, 2);
            }
            for (HollowbackLayout.Room r : HollowbackLayout.ROOMS) if (r.tier() == t) {
                g.setColor(Color.WHITE);
                // Subtracting 2 centres the 4-pixel dot on the room's cell.
                g.fillOval(ox + (r.x() + 64) * 2 - 2, oy + (r.z() + 70) * 2 - 2, 4, 4);
            }
        }
        g.setFont(new Font("SansSerif", Font.PLAIN, 13));
        g.setColor(new Color(0xaeb9bd));
        g.drawString("Each panel is a horizontal slice. White points mark chambers; dark rock separates caves. This is a generated-block plan, not an in-game screenshot.",
                22, 644);
        g.dispose();
        // The path is resolved against the working directory, one level up; a write failure is
        // rethrown as an unchecked exception.
        try { ImageIO.write(image, "png", Path.of("../hollowback-regions.png").toFile()); }
        catch (IOException e) { throw new RuntimeException(e); }
    }

    /**
     * The first substring of the block's registry path that matches wins, so order matters.
     * deepslate_gold_ore gets the gold colour before the ore or deepslate checks are reached, and
     * coal_ore gets coal rather than ore. Unmatched blocks get grey-green.
     */
    private static int color(BlockState s) {
        if (s == null) return 0x25292c;
        String n = BuiltInRegistries.BLOCK.getKey(s.getBlock()).getPath();
        if (n.contains("crimson") || n.equals("netherrack") || n.equals("nether_wart_block")) return 0x963f4c;
        if (n.contains("warped") || n.equals("nether_sprouts")) return 0x328e87;
        if (n.contains("azalea") || n.equals("fern")) return 0x608747;
        if (n.contains("water")) return 0x368eac;
        if (n.contains("moss") || n.contains("grass")) return 0x678343;
        if (n.contains("mycelium") || n.contains("mushroom")) return 0x92719c;
        if (n.contains("clay")) return 0x91a1aa;
        if (n.contains("calcite")) return 0xc4c5b5;
        if (n.contains("amethyst")) return 0xa37bd5;
        if (n.contains("quartz")) return 0xeee9dd;
        if (n.contains("gold")) return 0xd6ae43;
        if (n.contains("coal")) return 0x393b3c;
        if (n.contains("copper")) return 0xb47957;
        if (n.contains("iron")) return 0xb5aaa0;
        if (n.contains("bone")) return 0xd7d1b5;
        if (n.contains("planks")) return 0x816341;
        if (n.contains("ore")) return 0xc39253;
        if (n.contains("deepslate") || n.contains("basalt")) return 0x53606b;
        if (n.contains("log") || n.contains("dirt") || n.contains("mud")) return 0x795b42;
        if (n.contains("wheat") || n.contains("carrot") || n.contains("potato") || n.contains("farmland")) return 0xa1a957;
        if (n.contains("light") || n.contains("lantern") || n.contains("glowstone")) return 0xefcd76;
        if (n.contains("chest") || n.contains("barrel") || n.contains("shelf") || n.contains("slab")) return 0xbd8e58;
        return 0x899084;
    }
}
