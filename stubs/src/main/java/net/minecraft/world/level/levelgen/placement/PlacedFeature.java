// Stand-in for the game's type net.minecraft.world.level.levelgen.placement.PlacedFeature: a plain replacement written from the
// mod's calls, not the real code. The server registers one for each data pack file (the burial game test looks them up).
package net.minecraft.world.level.levelgen.placement;

/** A configured feature with its placement rules, as read from a data pack; no member is called (the stand-in places none). */
public class PlacedFeature {
    public PlacedFeature() {}
}
