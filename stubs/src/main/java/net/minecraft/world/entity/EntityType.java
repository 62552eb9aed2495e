// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.EntityType: a plain replacement written from the mod's calls, not the real code. Part P3.
package net.minecraft.world.entity;

public class EntityType<T extends net.minecraft.world.entity.Entity> {
    // Placeholder members inserted by P2 (level) so the level compiles before P3 lands its own; replace freely.
    public T create(net.minecraft.world.level.Level level, net.minecraft.world.entity.EntitySpawnReason reason) { return null; }
    public static class Builder<T extends net.minecraft.world.entity.Entity> {
    }
}
