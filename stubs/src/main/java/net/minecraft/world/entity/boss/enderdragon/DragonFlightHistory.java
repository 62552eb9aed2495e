// Stand-in for the game's type net.minecraft.world.entity.boss.enderdragon.DragonFlightHistory: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.boss.enderdragon;

/** The last 64 recorded heights and headings of a dragon, kept in a ring; renderers copy it to pose the neck. */
public class DragonFlightHistory {
    private static final int LENGTH = 64;
    private final double[] ys = new double[LENGTH];
    private final float[] yRots = new float[LENGTH];
    private int head;

    public void record(double y, float yRot) {
        this.head = (this.head + 1) % LENGTH;
        this.ys[this.head] = y;
        this.yRots[this.head] = yRot;
    }

    public void copyFrom(DragonFlightHistory other) {
        System.arraycopy(other.ys, 0, this.ys, 0, LENGTH);
        System.arraycopy(other.yRots, 0, this.yRots, 0, LENGTH);
        this.head = other.head;
    }
}
