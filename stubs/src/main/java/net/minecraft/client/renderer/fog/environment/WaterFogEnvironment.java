// Stand-in for the game's type net.minecraft.client.renderer.fog.environment.WaterFogEnvironment: the fog under water. Part P6.
package net.minecraft.client.renderer.fog.environment;

public class WaterFogEnvironment extends FogEnvironment {
}
