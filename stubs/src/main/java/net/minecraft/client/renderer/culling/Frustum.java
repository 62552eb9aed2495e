// Stand-in for the game's type net.minecraft.client.renderer.culling.Frustum: the camera's view volume. The stand-in has no view, so it is a
// box around the camera of the given reach; boxes that touch it count as visible.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Frustum {
    private final Vec3 camera;
    private final double reach;

    public Frustum(Vec3 camera, double reach) {
        this.camera = camera;
        this.reach = reach;
    }

    public boolean isVisible(AABB box) {
        return box.intersects(new AABB(camera.x - reach, camera.y - reach, camera.z - reach,
                camera.x + reach, camera.y + reach, camera.z + reach));
    }
}
