// Stand-in for the game's (or its loader's) type net.minecraft.world.level.pathfinder.Path: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;

/** A route of block positions to a target, as a navigation found it. */
public class Path {
    private final List<BlockPos> nodes;
    private final BlockPos target;
    private final boolean reached;

    protected Path() {
        this(List.of(), null, false);
    }

    public Path(List<BlockPos> nodes, BlockPos target, boolean reached) {
        this.nodes = List.copyOf(nodes);
        this.target = target;
        this.reached = reached;
    }

    /** Whether the route ends at its target. */
    public boolean canReach() {
        return reached;
    }

    public BlockPos getTarget() {
        return target;
    }

    public List<BlockPos> getNodes() {
        return nodes;
    }

    public int getNodeCount() {
        return nodes.size();
    }
}
