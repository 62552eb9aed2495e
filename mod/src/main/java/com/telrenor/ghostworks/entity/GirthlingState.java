/*
 * Lists the stages of a girthling; four stages count as overturned, and LOSING_WEIGHT and SAVED
 * form the protected rescue sequence.
 */
package com.telrenor.ghostworks.entity;

public enum GirthlingState {
    OVERTURNED,
    ASKING_FOR_HELP,
    WAITING_FOR_TOOL,
    FLIPPED_ANGRY,
    DOOMED_WALK,
    BEING_FED,
    LOSING_WEIGHT,
    SAVED,
    DEAD;

    public boolean isOverturned() {
        return this == OVERTURNED || this == ASKING_FOR_HELP || this == WAITING_FOR_TOOL || this == BEING_FED;
    }

    public boolean isProtectedRescueSequence() {
        return this == LOSING_WEIGHT || this == SAVED;
    }
}
