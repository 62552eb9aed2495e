// Stand-in for the game's type net.minecraft.client.Camera: the view point, following the camera entity's eyes.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();
    private float fov = 70.0F;

    /** Moves the camera to the entity's eyes and turns it to the given yaw and pitch (degrees). */
    public void setup(Entity entity, float yRot, float xRot, float fov) {
        this.entity = entity;
        this.position = entity.getEyePosition();
        this.fov = fov;
        rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0.0F);
    }

    public Entity entity() {
        return entity;
    }

    public Vec3 position() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public float getFov() {
        return fov;
    }
}
