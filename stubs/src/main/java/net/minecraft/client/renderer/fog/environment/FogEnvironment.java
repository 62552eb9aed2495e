// Stand-in for the game's type net.minecraft.client.renderer.fog.environment.FogEnvironment: a kind of fog the camera can be in.
package net.minecraft.client.renderer.fog.environment;

public abstract class FogEnvironment {
}
