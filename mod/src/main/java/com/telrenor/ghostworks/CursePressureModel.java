/*
 * Holds the arithmetic behind curse pressure: a clamped State, a per-evaluation step that rises or
 * vents, a flat increase for a use, and a tier lookup.
 */
package com.telrenor.ghostworks;

/** Pure bounded rise, delay, vent, floor, and ceiling behavior. */
public final class CursePressureModel {
    public static final int MAX = 10_000;
    public static final int RECOVERY_DELAY = 10;

    private CursePressureModel() {}

    public record State(int pressure, int delay) {
        /**
         * Clamping in the constructor keeps every State in range, so callers may pass overshooting
         * sums such as 9990 + 150, which is stored as 10000.
         */
        public State {
            pressure = Math.clamp(pressure, 0, MAX);
            delay = Math.clamp(delay, 0, RECOVERY_DELAY);
        }
    }

    /** Rises toward the ceiling; otherwise waits out the delay, then vents down to the ceiling. */
    public static State step(State state, int rate, int ceiling, int recovery) {
        ceiling = Math.clamp(ceiling, 0, MAX);
        if (rate > 0 && state.pressure() < ceiling) {
            return new State(Math.min(ceiling, state.pressure() + rate), RECOVERY_DELAY);
        }
        if (state.delay() > 0) return new State(state.pressure(), state.delay() - 1);
        // Example: pressure 3000, ceiling 2000, recovery 35 gives 2965; from 2020 it stops at
        // 2000, and pressure already below the ceiling stays as it is.
        return new State(Math.min(state.pressure(), Math.max(ceiling, state.pressure() - Math.max(0, recovery))), 0);
    }

    public static State use(State state, int amount) {
        return new State(state.pressure() + Math.max(0, amount), RECOVERY_DELAY);
    }

    public static int tier(int pressure) {
        // Tier thresholds: 2500, 5000 and 7500 give tiers 1, 2 and 3; anything lower is 0.
        return pressure >= 7_500 ? 3 : pressure >= 5_000 ? 2 : pressure >= 2_500 ? 1 : 0;
    }
}
