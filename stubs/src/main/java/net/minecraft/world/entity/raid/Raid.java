// Stand-in for the game's type net.minecraft.world.entity.raid.Raid: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.raid;

/** A village raid. The stand-in's levels have no villages, so none is ever under way. */
public class Raid {
    protected Raid() {
    }
}
