// Stand-in for the game's scheduled-tick store of a level (the type the game names LevelTicks): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;

/** Ticks scheduled for a position and a type (e.g. a block), run by the level when they fall due. */
public class LevelTicks<T> {
    private record Scheduled<T>(BlockPos pos, T type, long due, long order) {
    }

    private final PriorityQueue<Scheduled<T>> queue = new PriorityQueue<>(
            (a, b) -> a.due != b.due ? Long.compare(a.due, b.due) : Long.compare(a.order, b.order));
    private long order;

    /** Queues a tick unless the same one is already waiting. */
    public void schedule(BlockPos pos, T type, long due) {
        if (!hasScheduledTick(pos, type)) queue.add(new Scheduled<>(pos.immutable(), type, due, order++));
    }

    public boolean hasScheduledTick(BlockPos pos, T type) {
        for (Scheduled<T> tick : queue) {
            if (tick.pos.equals(pos) && tick.type == type) return true;
        }
        return false;
    }

    public int count() {
        return queue.size();
    }

    /** Runs every tick that is due at the given game time, in order. */
    public void tick(long gameTime, BiConsumer<BlockPos, T> runner) {
        List<Scheduled<T>> due = new ArrayList<>();
        while (!queue.isEmpty() && queue.peek().due <= gameTime) due.add(queue.poll());
        for (Scheduled<T> tick : due) runner.accept(tick.pos, tick.type);
    }
}
