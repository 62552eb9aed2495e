// Stand-in for the game's (or its loader's) type net.minecraft.world.level.levelgen.blending.Blender: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.levelgen.blending;

/** Blends new terrain into old chunks; the stand-in generates no terrain, so there is nothing to blend. */
public class Blender {
    private static final Blender EMPTY = new Blender();

    protected Blender() {
    }

    public static Blender empty() {
        return EMPTY;
    }
}
