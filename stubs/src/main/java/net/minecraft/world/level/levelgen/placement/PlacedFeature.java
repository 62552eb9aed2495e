// Stand-in for the game's type net.minecraft.world.level.levelgen.placement.PlacedFeature: a plain replacement written from the
// mod's calls, not the real code. Part P9. Only its registry key is named (the burial game test looks placed features up).
package net.minecraft.world.level.levelgen.placement;

/** A configured feature with its placement rules, as read from a data pack; no member is called. */
public class PlacedFeature {
    protected PlacedFeature() {}
}
