// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.vehicle.boat.AbstractBoat: a plain replacement written from the mod's calls, not the real code. Part P4.
package net.minecraft.world.entity.vehicle.boat;

public class AbstractBoat extends net.minecraft.world.entity.Entity {
}
