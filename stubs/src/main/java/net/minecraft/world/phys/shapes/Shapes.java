// Stand-in for the game's type net.minecraft.world.phys.shapes.Shapes (building block shapes): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    protected Shapes() {}

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> boxes = new ArrayList<>(first.toAabbs());
        for (VoxelShape other : others) {
            boxes.addAll(other.toAabbs());
        }
        return new VoxelShape(boxes);
    }

    /** Same boxes (a plain comparison of the parts, not of the space they cover). */
    public static boolean equal(VoxelShape a, VoxelShape b) {
        return a.equals(b);
    }

    /** The shape (made facing north) turned about the block's centre to face each horizontal direction. */
    public static Map<Direction, VoxelShape> rotateHorizontal(VoxelShape north) {
        Map<Direction, VoxelShape> out = new EnumMap<>(Direction.class);
        VoxelShape shape = north;
        for (Direction facing : List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST)) {
            out.put(facing, shape);
            List<AABB> turned = new ArrayList<>();
            for (AABB b : shape.toAabbs()) {
                // A quarter turn clockwise seen from above: (x, z) -> (1 - z, x).
                turned.add(new AABB(1 - b.maxZ, b.minY, b.minX, 1 - b.minZ, b.maxY, b.maxX));
            }
            shape = new VoxelShape(turned);
        }
        return out;
    }
}
