// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.monster.zombie.ZombifiedPiglin: a plain replacement written from the mod's calls, not the real code. Part P4.
package net.minecraft.world.entity.monster.zombie;

public class ZombifiedPiglin extends net.minecraft.world.entity.monster.zombie.Zombie implements net.minecraft.world.entity.NeutralMob {
    // Placeholder members inserted by P3 (entities) so the entities compile before P4 lands its own; replace freely.
    public long getPersistentAngerEndTime() { return 0L; }
    public void setPersistentAngerEndTime(long endTime) { }
    public net.minecraft.world.entity.EntityReference<net.minecraft.world.entity.LivingEntity> getPersistentAngerTarget() { return null; }
    public void setPersistentAngerTarget(net.minecraft.world.entity.EntityReference<net.minecraft.world.entity.LivingEntity> target) { }
    public void startPersistentAngerTimer() { }
}
