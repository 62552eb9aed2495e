// Stand-in for the game's (or its loader's) type net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.levelgen.structure.pools;

/** One element of a template pool, which a pool piece places. */
public abstract class StructurePoolElement {
    protected StructurePoolElement() {
    }
}
