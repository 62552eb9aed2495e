// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.entity.PartEntity: a plain replacement written from the mod's calls, not the real code. Part P4.
package net.neoforged.neoforge.entity;

public class PartEntity<T extends net.minecraft.world.entity.Entity> extends net.minecraft.world.entity.Entity {
}
