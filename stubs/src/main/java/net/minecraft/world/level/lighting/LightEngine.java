// Stand-in for the game's (or its loader's) type net.minecraft.world.level.lighting.LightEngine: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.lighting;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/** Light spreading between blocks. */
public class LightEngine {
    protected LightEngine() {
    }

    /** How much light is lost going from one block into the next: the next block's own dampening, at least 1. */
    public static int getLightDampeningInto(BlockState from, BlockState to, Direction direction, int toDampening) {
        return Math.max(1, toDampening);
    }
}
