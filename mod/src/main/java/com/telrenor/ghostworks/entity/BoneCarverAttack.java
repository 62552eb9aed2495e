/*
 * Maps an attack id to a tick count. Ids 1 to 8 have values and any other id gives 0.
 */
package com.telrenor.ghostworks.entity;

public final class BoneCarverAttack {
    private BoneCarverAttack() {}

    public static int duration(int attack) {
        return switch (attack) {
            case 1 -> 36;
            case 2 -> 80;
            case 6 -> 24;
            case 3 -> 84;
            case 8 -> 40;
            case 4 -> 36;
            case 5 -> 80;
            case 7 -> 50;
            // Unknown ids give 0 ticks rather than an error.
            default -> 0;
        };
    }
}
