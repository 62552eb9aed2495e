// Stand-in for the game's type net.minecraft.world.level.block.Mirror: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** The rotation that mirroring a thing facing this way amounts to. */
    public Rotation getRotation(Direction facing) {
        boolean alongX = facing.getAxis() == Direction.Axis.X;
        return switch (this) {
            case LEFT_RIGHT -> alongX ? Rotation.NONE : Rotation.CLOCKWISE_180;
            case FRONT_BACK -> alongX ? Rotation.CLOCKWISE_180 : Rotation.NONE;
            default -> Rotation.NONE;
        };
    }
}
