/*
 * Summons a skeleton guard for a player and keeps its owner's UUID and an expiry time, both saved
 * with the entity. Each server tick dismisses it once the owner is unset or absent from this
 * level, or the time has run out. Each AI step takes the owner's latest valid fight as its target,
 * or walks back to the owner when idle and more than three blocks away. Summoning removes the
 * previous guard through StaffProgress and stores the new guard's UUID in the player's data under
 * "Guard".
 */
package com.telrenor.ghostworks.staff;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The Mossrot guard the staff's Mossrot Guard spell summons: a skeleton that follows its owner and attacks the
 * owner's combat targets until its time runs out. One guard serves a player at a time; it drops nothing.
 */
public class MossrotGuardEntity extends Skeleton {
    /**
     * Null when save data lacked StaffOwner; tick then discards the guard.
     */
    private UUID owner;
    /** The overworld game time at which the guard is dismissed. */
    private long expires;

    public MossrotGuardEntity(EntityType<? extends MossrotGuardEntity> type, Level level) {
        super(type, level);
    }

    /** Summons a new guard beside the player, replacing the one that served before. */
    public static boolean summon(ServerPlayer player) {
        ServerLevel level = player.level();
        MossrotGuardEntity guard = CursedHeartContent.GUARD.get().create(level, EntitySpawnReason.MOB_SUMMONED);
        if (guard == null) return false;
        var look = player.getLookAngle();
        // Placed 1.5 blocks along the look vector's horizontal part, at the player's feet height;
        // looking east puts it 1.5 blocks east, while looking steeply down shortens the offset.
        guard.snapTo(player.getX() + look.x * 1.5, player.getY(), player.getZ() + look.z * 1.5, player.getYRot(), 0.0F);
        guard.owner = player.getUUID();
        guard.expires = StaffProgress.now(level) + StaffSpell.MOSSROT_GUARD.duration;
        // The previous guard is removed before the new one enters the level.
        StaffProgress.removeGuard(player);
        if (!level.addFreshEntity(guard)) return false;
        // The stored UUID lets the next summon find and remove this guard.
        StaffProgress.data(player).putString("Guard", guard.getUUID().toString());
        return true;
    }

    public boolean ownedBy(Player player) {
        return player.getUUID().equals(owner);
    }

    @Override
    protected void registerGoals() {
        // No target goals of its own: it takes its owner's fights (customServerAiStep).
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
    }

    @Override
    public void tick() {
        // Server side only; getPlayerByUUID searches this level's players, so an owner who leaves
        // the dimension or logs off dismisses the guard.
        if (level() instanceof ServerLevel level
                && (owner == null || StaffProgress.now(level) >= expires || level.getPlayerByUUID(owner) == null)) {
            discard();
            return;
        }
        super.tick();
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // With no owner present no target is chosen; the next tick discards the guard.
        if (!(level.getPlayerByUUID(owner) instanceof Player player)) return;
        LivingEntity target = player.getLastHurtMob();
        // Prefers the mob the owner last hurt and falls back to the mob that last hurt the owner.
        if (target == null || !StaffCasting.validTarget(player, target)) target = player.getLastHurtByMob();
        if (target != null && StaffCasting.validTarget(player, target)) setTarget(target);
        else if (getTarget() != null && !StaffCasting.validTarget(player, getTarget())) setTarget(null);
        // A squared distance above 9.0 means farther than three blocks.
        if (getTarget() == null && distanceToSqr(player) > 9.0) getNavigation().moveTo(player, 1.2);
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // Counting the owner as an ally keeps the guard from fighting them.
        return other instanceof Player player && ownedBy(player) || super.isAlliedTo(other);
    }

    /** Guards leave no body, items or experience. */
    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Discards only once super.die has marked it dead, so no body remains.
        if (dead) discard();
    }

    @Override
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.storeNullable("StaffOwner", UUIDUtil.CODEC, owner);
        output.putLong("StaffExpires", expires);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        owner = input.read("StaffOwner", UUIDUtil.CODEC).orElse(null);
        // A missing expiry reads as 0, so the guard is dismissed on its first server tick once the
        // clock is past zero.
        expires = input.getLongOr("StaffExpires", 0L);
    }
}
