// Stand-in for the game's type net.minecraft.world.entity.ai.navigation.PathNavigation: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Ground navigation: moveTo finds a path over a grid of blocks a mob can stand on (a step of one block up, a drop
 * of up to three) to a block within reach of the destination, hands each node in turn to the mob's move control (a
 * node counts as passed within half the mob's width) up to the bottom centre of the last, and is done (the path
 * dropped) once the mob stands there (within half a block across and a block up or down), after stop(), or when the
 * mob makes no headway for two seconds. A destination no path reaches is refused.
 */
public class PathNavigation {
    private static final int MAX_VISITED = 2048;
    private static final int MAX_DROP = 3;

    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double targetX;
    protected double targetY;
    protected double targetZ;
    protected double speedModifier;
    private int nodeIndex;
    private int ticksSinceProgress;
    private Vec3 progressCheck = Vec3.ZERO;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public Path createPath(BlockPos pos, int accuracy) {
        if (!this.canReachNear(pos, accuracy)) {
            return new Path(List.of(pos), pos, false);
        }
        List<BlockPos> nodes = this.findNodes(this.mob.blockPosition(), pos, accuracy);
        return nodes == null ? new Path(List.of(pos), pos, false) : new Path(nodes, pos, true);
    }

    public Path createPath(Entity entity, int accuracy) {
        return this.createPath(entity.blockPosition(), accuracy);
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return this.moveTo(this.createPath(BlockPos.containing(x, y, z), 1), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        return this.moveTo(this.createPath(entity, 1), speed);
    }

    /**
     * Follows the path to the bottom centre of its last block (within reach of its target); one that does not reach
     * its target is refused.
     */
    public boolean moveTo(Path path, double speed) {
        if (!path.canReach()) {
            this.path = null;
            return false;
        }
        if (path != this.path) {
            this.nodeIndex = 0;
            this.ticksSinceProgress = 0;
            this.progressCheck = this.mob.position();
        }
        BlockPos target = path.getNodes().getLast();
        this.path = path;
        this.targetX = target.getX() + 0.5;
        this.targetY = target.getY();
        this.targetZ = target.getZ() + 0.5;
        this.speedModifier = speed;
        return true;
    }

    public Path getPath() {
        return this.path;
    }

    public boolean isDone() {
        return this.path == null;
    }

    public boolean isInProgress() {
        return !this.isDone();
    }

    public void stop() {
        this.path = null;
    }

    public void tick() {
        if (this.isDone()) {
            return;
        }
        if (++this.ticksSinceProgress >= 40) {
            if (this.mob.position().distanceToSqr(this.progressCheck) < 0.0625) {
                this.path = null;
                return;
            }
            this.ticksSinceProgress = 0;
            this.progressCheck = this.mob.position();
        }
        List<BlockPos> nodes = this.path.getNodes();
        while (this.nodeIndex < nodes.size() - 1 && this.reached(Vec3.atBottomCenterOf(nodes.get(this.nodeIndex)),
                Math.max(0.5, this.mob.getBbWidth() / 2.0))) {
            this.nodeIndex++;
        }
        if (this.nodeIndex < nodes.size() - 1) {
            Vec3 node = Vec3.atBottomCenterOf(nodes.get(this.nodeIndex));
            this.mob.getMoveControl().setWantedPosition(node.x, node.y, node.z, this.speedModifier);
        } else if (this.reached(new Vec3(this.targetX, this.targetY, this.targetZ), 0.5)) {
            this.path = null;
        } else {
            this.mob.getMoveControl().setWantedPosition(this.targetX, this.targetY, this.targetZ, this.speedModifier);
        }
    }

    /** Whether the mob stands at the point: within the reach across, and a block up or down. */
    private boolean reached(Vec3 point, double reach) {
        double dx = point.x - this.mob.getX();
        double dz = point.z - this.mob.getZ();
        return dx * dx + dz * dz < reach * reach && Math.abs(point.y - this.mob.getY()) < 1.0;
    }

    /** A mob on the ground can stand where the block below is not air. */
    public boolean isStableDestination(BlockPos pos) {
        return !this.level.getBlockState(pos.below()).isAir();
    }

    private boolean canReachNear(BlockPos pos, int accuracy) {
        for (int dx = -accuracy; dx <= accuracy; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -accuracy; dz <= accuracy; dz++) {
                    if (this.isStableDestination(pos.offset(dx, dy, dz))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The nodes from the start to a standing place within the accuracy of the end (and a block of its height),
     * found by a best-first search over the grid; null when none is found within the search's bounds.
     */
    protected List<BlockPos> findNodes(BlockPos start, BlockPos end, int accuracy) {
        Map<BlockPos, BlockPos> cameFrom = new HashMap<>();
        Map<BlockPos, Integer> cost = new HashMap<>();
        PriorityQueue<BlockPos> open = new PriorityQueue<>(
                (a, b) -> Integer.compare(cost.get(a) + distance(a, end), cost.get(b) + distance(b, end)));
        cost.put(start, 0);
        open.add(start);
        while (!open.isEmpty() && cost.size() < MAX_VISITED) {
            BlockPos at = open.poll();
            if (Math.abs(at.getX() - end.getX()) <= accuracy && Math.abs(at.getZ() - end.getZ()) <= accuracy
                    && Math.abs(at.getY() - end.getY()) <= 1) {
                ArrayDeque<BlockPos> nodes = new ArrayDeque<>();
                for (BlockPos node = at; node != null; node = cameFrom.get(node)) {
                    nodes.addFirst(node);
                }
                return new ArrayList<>(nodes);
            }
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos next = this.step(at, at.relative(direction));
                if (next != null && !cost.containsKey(next)) {
                    cost.put(next, cost.get(at) + 1);
                    cameFrom.put(next, at);
                    open.add(next);
                }
            }
        }
        return null;
    }

    /** Where a mob standing at the position ends up walking into the column beside it: a step up, level, or a drop; null if blocked. */
    private BlockPos step(BlockPos from, BlockPos beside) {
        int height = Math.max(1, (int) Math.ceil(this.mob.getBbHeight()));
        if (this.isFree(beside, height)) {
            for (int drop = 0; drop <= MAX_DROP; drop++) {
                BlockPos below = beside.below(drop);
                if (!this.isFree(below, 1)) {
                    return null;
                }
                if (this.isStableDestination(below)) {
                    return below;
                }
            }
            return null;
        }
        BlockPos up = beside.above();
        return this.isFree(from.above(height), 1) && this.isFree(up, height) && this.isStableDestination(up) ? up : null;
    }

    private boolean isFree(BlockPos pos, int height) {
        for (int i = 0; i < height; i++) {
            BlockPos at = pos.above(i);
            if (!this.level.getBlockState(at).getCollisionShape(this.level, at).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static int distance(BlockPos a, BlockPos b) {
        return Math.abs(a.getX() - b.getX()) + Math.abs(a.getY() - b.getY()) + Math.abs(a.getZ() - b.getZ());
    }
}
