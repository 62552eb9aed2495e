/*
 * Activities with their duration in ticks; fromId maps an ordinal back to its activity, and
 * out-of-range ids map to FOLLOW.
 */
package com.telrenor.ghostworks.entity;

public enum LumaActivity {
    FOLLOW(0), ORBIT(200), APPROACH_ANIMAL(120), SNIFF(65), LAND(100), STALK(50), POUNCE(22),
    CHASE(65), STRETCH(65), GROOM(100), SIT(120), TAKEOFF(40), MEET_LUMA(100),
    PLAY_FIGHT(20), GREET_LUMA(30), RETURN_OWNER(80);
    public final int duration; LumaActivity(int duration) { this.duration = duration; }
    public static LumaActivity fromId(int id) { return id >= 0 && id < values().length ? values()[id] : FOLLOW; }
}
