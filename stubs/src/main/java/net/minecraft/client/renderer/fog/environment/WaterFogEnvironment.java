// Stand-in for the game's type net.minecraft.client.renderer.fog.environment.WaterFogEnvironment: the fog under water.
package net.minecraft.client.renderer.fog.environment;

public class WaterFogEnvironment extends FogEnvironment {
}
