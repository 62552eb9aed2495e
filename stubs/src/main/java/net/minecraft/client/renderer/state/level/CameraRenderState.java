// Stand-in for the game's type net.minecraft.client.renderer.state.level.CameraRenderState: where the camera is for one frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class CameraRenderState {
    public Vec3 pos;
    public Quaternionf orientation = new Quaternionf();

    public CameraRenderState() {}
}
