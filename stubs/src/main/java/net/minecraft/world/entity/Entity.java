// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.Entity: a plain replacement written from the mod's calls, not the real code. Part P3.
package net.minecraft.world.entity;

public class Entity {
    protected Entity() {}
    // Placeholder members inserted by P2 (level) so the level compiles before P3 lands its own; replace freely.
    public net.minecraft.world.entity.EntityType<?> getType() { return null; }
    public int getId() { return 0; }
    public java.util.UUID getUUID() { return null; }
    public net.minecraft.world.level.Level level() { return null; }
    public void setLevel(net.minecraft.world.level.Level level) { }
    public double getX() { return 0.0; }
    public double getY() { return 0.0; }
    public double getZ() { return 0.0; }
    public void snapTo(double x, double y, double z, float yRot, float xRot) { }
    public net.minecraft.world.phys.AABB getBoundingBox() { return null; }
    public void tick() { }
    public boolean isSpectator() { return false; }
    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return false; }
    public void onAddedToLevel() { }
    public double distanceToSqr(double x, double y, double z) { return 0.0; }
    public enum RemovalReason {
        ;
    }
}
