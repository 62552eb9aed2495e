// Stand-in for the game's (or its loader's) type net.minecraft.world.level.dimension.DimensionType: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.dimension;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.clock.WorldClock;

/** What a dimension is like: here, the clock that counts its time of day. */
public class DimensionType {
    /** The lowest block height any dimension may have. */
    public static final int MIN_Y = -2032;

    private final Holder<WorldClock> clock;

    protected DimensionType() {
        this(Holder.direct(new WorldClock("overworld")));
    }

    public DimensionType(Holder<WorldClock> clock) {
        this.clock = clock;
    }

    /** The clock the dimension's time of day is read from. */
    public Optional<Holder<WorldClock>> defaultClock() {
        return Optional.ofNullable(clock);
    }
}
