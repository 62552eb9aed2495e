/*
 * Tracks one-time dialogue events as bit flags, split into pending and already spoken, and picks
 * at most one line key per tick. request queues new events and can shorten the shared cooldown.
 * tick counts that cooldown down and, when an audience is present and the cooldown is zero,
 * returns the highest-priority pending event's key. With nothing pending and carving true, it
 * cycles three combat keys instead. The getters and restore copy the four counters out and back
 * in, and restore forces them into range.
 */
package com.telrenor.ghostworks.entity;

public final class BoneCarverDialogue {
    public static final int APPROACH = 1;
    public static final int ARM_ONE = 2;
    public static final int ARM_TWO = 4;
    public static final int ARM_THREE = 8;
    public static final int FIRST_FIRE = 16;

    /**
     * ALL masks out unknown bits wherever events are accepted or restored.
     */
    private static final int ALL = APPROACH | FIRST_FIRE | ARM_ONE | ARM_TWO | ARM_THREE;
    /**
     * Priority differs from bit order: the first-fire line outranks the arm lines.
     */
    private static final int[] PRIORITY = {APPROACH, FIRST_FIRE, ARM_ONE, ARM_TWO, ARM_THREE};
    private static final String[] COMBAT = {"carve", "work", "likeness"};

    private int pending;
    private int spoken;
    private int cooldown;
    private int combatIndex;

    public void rememberArms(int phase) {
        // Phase is clamped to 0 to 3. Phase 2, for example, requests 1 << 1 and 1 << 2, which are
        // ARM_ONE and ARM_TWO.
        for (int arm = 1; arm <= Math.clamp(phase, 0, 3); arm++) {
            request(1 << arm);
        }
    }

    public void request(int event) {
        // Duplicates and events already spoken are dropped, so each event is said at most once.
        int fresh = event & ALL & ~(spoken | pending);
        if (fresh == 0) {
            return;
        }
        pending |= fresh;
        // A new event can only lower the cooldown, to 40 for first fire or 80 otherwise, and never
        // raises it.
        cooldown = Math.min(cooldown, (fresh & FIRST_FIRE) != 0 ? 40 : 80);
    }

    public String tick(boolean audience, boolean carving) {
        if (cooldown > 0) {
            cooldown--;
        }
        if (!audience) {
            return null;
        }
        // Approach is requested on every tick with an audience, but once spoken it is filtered out
        // in request.
        request(APPROACH);
        if (cooldown > 0) {
            return null;
        }

        for (int event : PRIORITY) {
            if ((pending & event) != 0) {
                pending &= ~event;
                spoken |= event;
                cooldown = 120;
                return switch (event) {
                    case APPROACH -> "approach";
                    case ARM_ONE -> "arm_1";
                    case ARM_TWO -> "arm_2";
                    case ARM_THREE -> "arm_3";
                    default -> "fire";
                };
            }
        }
        // Combat lines play only when no event is pending, and then hold the cooldown for 600
        // ticks.
        if (!carving) {
            return null;
        }
        String line = COMBAT[combatIndex];
        combatIndex = (combatIndex + 1) % COMBAT.length;
        cooldown = 600;
        return line;
    }

    public int pending() {
        return pending;
    }

    public int spoken() {
        return spoken;
    }

    public int cooldown() {
        return cooldown;
    }

    public int combatIndex() {
        return combatIndex;
    }

    public void restore(int pending, int spoken, int cooldown, int combatIndex) {
        this.spoken = spoken & ALL;
        // Events already spoken are removed from pending so they cannot replay after a restore.
        this.pending = pending & ALL & ~this.spoken;
        this.cooldown = Math.clamp(cooldown, 0, 600);
        // floorMod keeps the index valid even for negative input; -1 becomes 2.
        this.combatIndex = Math.floorMod(combatIndex, COMBAT.length);
    }
}
