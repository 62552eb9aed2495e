// Stand-in for the game's (or its loader's) type net.minecraft.client.model.geom.builders.MeshDefinition: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.model.geom.builders;

public class MeshDefinition {
}
