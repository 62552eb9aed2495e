// Stand-in for the game's type net.minecraft.util.TimeUtil: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.util;

import net.minecraft.util.valueproviders.UniformInt;

public class TimeUtil {
    public static final int TICKS_PER_SECOND = 20;

    protected TimeUtil() {}

    /** A range of ticks from min to max seconds. */
    public static UniformInt rangeOfSeconds(int min, int max) {
        return UniformInt.of(min * TICKS_PER_SECOND, max * TICKS_PER_SECOND);
    }
}
