// Stand-in for the game's (or its loader's) type net.minecraft.world.level.levelgen.densityfunction.DensityVolume: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.levelgen.densityfunction;

/** A box of block positions at which a density function is sampled, stored as one array. */
public class DensityVolume {
    private final int sizeX;
    private final int sizeY;
    private final int sizeZ;
    private final int minX;
    private final int minY;
    private final int minZ;

    public DensityVolume(int sizeX, int sizeY, int sizeZ, int minX, int minY, int minZ) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
    }

    public int sizeX() {
        return sizeX;
    }

    public int sizeY() {
        return sizeY;
    }

    public int sizeZ() {
        return sizeZ;
    }

    public int size() {
        return sizeX * sizeY * sizeZ;
    }

    public int blockX(int localX) {
        return minX + localX;
    }

    public int blockY(int localY) {
        return minY + localY;
    }

    public int blockZ(int localZ) {
        return minZ + localZ;
    }

    public int indexUnchecked(int localX, int localY, int localZ) {
        return (localX * sizeY + localY) * sizeZ + localZ;
    }
}
