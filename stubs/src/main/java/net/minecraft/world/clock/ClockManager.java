// Stand-in for the game's keeper of a level's clocks (the type the level's clockManager() answers): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.clock;

import java.util.function.LongConsumer;
import java.util.function.LongSupplier;

import net.minecraft.core.Holder;

/** The ticks counted by the clocks of a level; the level's day time is the clock they share. */
public class ClockManager {
    private final LongSupplier read;
    private final LongConsumer write;

    public ClockManager(LongSupplier read, LongConsumer write) {
        this.read = read;
        this.write = write;
    }

    public long getTotalTicks(Holder<WorldClock> clock) {
        return read.getAsLong();
    }

    public void setTotalTicks(Holder<WorldClock> clock, long ticks) {
        write.accept(ticks);
    }
}
