// Stand-in for the loader's event net.neoforged.neoforge.client.event.ViewportEvent: posted while a frame's camera and fog are set up, so
// listeners can change the camera angles and the fog distances.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.environment.FogEnvironment;
import net.minecraft.world.level.material.FogType;
import net.neoforged.bus.api.Event;

/**
 * The loader's ViewportEvent also gives the GameRenderer, which this stub neither takes nor
 * offers.
 */
public abstract class ViewportEvent extends Event {
    private final Camera camera;
    private final float partialTick;

    protected ViewportEvent(Camera camera, float partialTick) {
        this.camera = camera;
        this.partialTick = partialTick;
    }

    public Camera getCamera() {
        return camera;
    }

    public float getPartialTick() {
        return partialTick;
    }

    public static class ComputeCameraAngles extends ViewportEvent {
        private float yaw;
        private float pitch;
        private float roll;

        public ComputeCameraAngles(Camera camera, float partialTick, float yaw, float pitch, float roll) {
            super(camera, partialTick);
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        public float getYaw() {
            return yaw;
        }

        public void setYaw(float yaw) {
            this.yaw = yaw;
        }

        public float getPitch() {
            return pitch;
        }

        public void setPitch(float pitch) {
            this.pitch = pitch;
        }

        public float getRoll() {
            return roll;
        }

        public void setRoll(float roll) {
            this.roll = roll;
        }
    }

    public static class RenderFog extends ViewportEvent {
        private final FogType type;
        private final FogEnvironment environment;
        private final FogData fogData;

        public RenderFog(Camera camera, float partialTick, FogType type, FogEnvironment environment, FogData fogData) {
            super(camera, partialTick);
            this.type = type;
            this.environment = environment;
            this.fogData = fogData;
        }

        public FogType getType() {
            return type;
        }

        public FogEnvironment getEnvironment() {
            return environment;
        }

        public FogData getFogData() {
            return fogData;
        }

        public float getFarPlaneDistance() {
            return fogData.environmentalEnd;
        }

        public void setFarPlaneDistance(float distance) {
            fogData.environmentalEnd = distance;
        }
    }
}
