// Stand-in for the game's type net.minecraft.world.entity.ai.goal.GoalSelector: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Goals by priority (lower runs first). Each tick: running goals that can no longer continue are stopped; goals whose
 * canUse holds and whose flags are free (or held by a goal of a worse priority, which is then stopped) are started;
 * then the running goals tick.
 */
public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();
    private final Map<Goal.Flag, Entry> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public GoalSelector() {
    }

    public void addGoal(int priority, Goal goal) {
        this.goals.add(new Entry(priority, goal));
        this.goals.sort((a, b) -> Integer.compare(a.priority, b.priority));
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        for (Entry entry : List.copyOf(this.goals)) {
            if (filter.test(entry.goal)) {
                this.stop(entry);
                this.goals.remove(entry);
            }
        }
    }

    public void tick() {
        for (Entry entry : List.copyOf(this.goals)) {
            if (entry.running && !entry.goal.canContinueToUse()) {
                this.stop(entry);
            }
        }
        for (Entry entry : List.copyOf(this.goals)) {
            if (!entry.running && this.flagsFree(entry) && entry.goal.canUse()) {
                for (Goal.Flag flag : entry.goal.getFlags()) {
                    Entry holder = this.lockedFlags.get(flag);
                    if (holder != null && holder != entry) {
                        this.stop(holder);
                    }
                    this.lockedFlags.put(flag, entry);
                }
                entry.running = true;
                entry.goal.start();
            }
        }
        for (Entry entry : List.copyOf(this.goals)) {
            if (entry.running) {
                entry.goal.tick();
            }
        }
    }

    private boolean flagsFree(Entry entry) {
        for (Goal.Flag flag : entry.goal.getFlags()) {
            Entry holder = this.lockedFlags.get(flag);
            if (holder != null && holder != entry && (holder.priority <= entry.priority || !holder.goal.isInterruptable())) {
                return false;
            }
        }
        return true;
    }

    private void stop(Entry entry) {
        if (!entry.running) {
            return;
        }
        entry.running = false;
        entry.goal.stop();
        this.lockedFlags.values().removeIf(holder -> holder == entry);
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
