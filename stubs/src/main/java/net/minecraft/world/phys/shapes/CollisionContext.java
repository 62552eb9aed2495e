// Stand-in for the game's type net.minecraft.world.phys.shapes.CollisionContext (who asks for a shape): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    /** A context with no entity. */
    static CollisionContext empty() {
        return new CollisionContext() {};
    }
}
