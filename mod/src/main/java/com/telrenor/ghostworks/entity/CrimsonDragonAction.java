package com.telrenor.ghostworks.entity;

public enum CrimsonDragonAction {
    /**
     * Values are frames: hit contact, end of the damaging window, and total length.
     */
    NONE(0, 0, 0, 0),
    SLASH_LEFT(24, 32, 56, 1),
    SLASH_RIGHT(24, 32, 56, -1),
    ROAR(28, 62, 90, 0);

    public final int contact, activeEnd, duration;
    /** Wing side of a slash, 1 or -1; 0 when the action is not a slash. */
    public final int side;

    CrimsonDragonAction(int contact, int activeEnd, int duration, int side) {
        this.contact = contact;
        this.activeEnd = activeEnd;
        this.duration = duration;
        this.side = side;
    }

    public boolean isSlash() { return side != 0; }
}
