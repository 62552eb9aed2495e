/*
 * A 120-health skeleton boss with a green boss bar, guards summoned once at half health, and
 * periodic spore bursts that hurt nearby players. Each server tick, aiStep first discards a
 * freshly spawned duplicate, then updates the bar progress and refreshes its viewers each second,
 * fires the one-time guard summon, and counts down the spore timer. The seen/unseen hooks keep the
 * viewer list current between refreshes, and die and remove clear the bar. The guard flag and
 * spore countdown are saved, so a reload neither summons the guards again nor restarts the
 * countdown.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.GhostworksConfig;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class MoldkeeperEntity extends MossrotSkeletonEntity {
    private static final double MAX_HEALTH = 120.0D;

    /**
     * Built in the constructor with this entity's UUID. Viewers are managed only by this class:
     * the periodic refresh, the seen/unseen hooks, and the clears on death or removal.
     */
    private final ServerBossEvent bossEvent;

    /**
     * One-shot latch for the half-health summon; it is saved so the guards appear at most once per
     * boss.
     */
    private boolean minionsSummoned;
    /**
     * Ticks until the next spore burst; it starts at 80 and is reset to 90 after each burst.
     */
    private int sporeCooldown = 80;

    public MoldkeeperEntity(EntityType<? extends Skeleton> entityType, Level level) {
        super(entityType, level);
        this.bossEvent = new ServerBossEvent(
                this.getUUID(),
                Component.literal("The Moldkeeper"),
                BossEvent.BossBarColor.GREEN,
                BossEvent.BossBarOverlay.NOTCHED_10
        );
        this.bossEvent.setDarkenScreen(false);
        this.xpReward = 90;
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return MossrotSkeletonEntity.createAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.ATTACK_DAMAGE, 8.0D)
                .add(Attributes.ARMOR, 8.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.65D)
                .add(Attributes.FOLLOW_RANGE, 48.0D);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Boss bar, summons and spores run only on the server side, and not after death.
        if (!(this.level() instanceof ServerLevel serverLevel) || !this.isAlive()) {
            return;
        }

        // Only during the first five ticks: when two bosses overlap, the one with the higher
        // entity id finds the other and removes itself, while the lower-id one finds no older boss
        // and stays, so exactly one survives.
        if (this.tickCount <= 5 && hasOlderNearbyMoldkeeper(serverLevel)) {
            this.discard();
            return;
        }

        // Fraction of health left, clamped to 0..1; for example, 60 of 120 health shows a
        // half-full bar.
        this.bossEvent.setProgress(Mth.clamp(this.getHealth() / this.getMaxHealth(), 0.0F, 1.0F));
        if (this.tickCount % 20 == 0) {
            updateBossBarViewers(serverLevel);
        }

        // With the default 120 max health this fires at or below 60, once, because the flag is set
        // before summoning.
        if (!this.minionsSummoned && this.getHealth() <= this.getMaxHealth() * 0.50F) {
            this.minionsSummoned = true;
            summonMossrotGuard(serverLevel, -1.8D);
            summonMossrotGuard(serverLevel, 1.8D);
            this.playSound(SoundEvents.SCULK_SHRIEKER_SHRIEK, 1.0F, 0.7F);
        }

        // Pre-decrement, so from the starting 80 the first burst comes on the 80th server tick;
        // later bursts come 90 ticks apart.
        if (--this.sporeCooldown <= 0) {
            this.sporeCooldown = 90;
            releaseSpores(serverLevel);
        }
    }

    /**
     * Searches a box reaching 192 blocks sideways and 96 up and down around this boss for another
     * living Moldkeeper with a smaller entity id.
     */
    private boolean hasOlderNearbyMoldkeeper(ServerLevel serverLevel) {
        return serverLevel.getEntitiesOfClass(
                MoldkeeperEntity.class,
                this.getBoundingBox().inflate(192.0D, 96.0D, 192.0D),
                other -> other != this && other.isAlive() && other.getId() < this.getId()
        ).size() > 0;
    }

    /**
     * Rebuilds the viewer list from scratch: every non-spectator player within the configured
     * range is added. Squared distances are compared, so a range of 64 means 4096.
     */
    private void updateBossBarViewers(ServerLevel serverLevel) {
        this.bossEvent.removeAllPlayers();

        double range = GhostworksConfig.BOSS_BAR_RANGE.get();
        for (ServerPlayer player : serverLevel.players()) {
            if (!player.isSpectator() && player.distanceToSqr(this) <= range * range) {
                this.bossEvent.addPlayer(player);
            }
        }
    }

    /**
     * Places one bowman 1.8 blocks to either side on X, with a Z offset in [-1, 1) and a random
     * yaw. It gives the guard the boss's current target, which may be null, so it joins the fight
     * at once. If create returns null, nothing spawns.
     */
    private void summonMossrotGuard(ServerLevel serverLevel, double side) {
        MossrotSkeletonEntity minion = Ghostworks.MOSSROT_SKELETON.get().create(serverLevel, EntitySpawnReason.MOB_SUMMONED);
        if (minion == null) {
            return;
        }

        double x = this.getX() + side;
        double z = this.getZ() + (this.random.nextDouble() - 0.5D) * 2.0D;
        minion.snapTo(x, this.getY(), z, this.random.nextFloat() * 360.0F, 0.0F);
        minion.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        minion.setTarget(this.getTarget());
        serverLevel.addFreshEntity(minion);
        serverLevel.sendParticles(
                ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.32F, 0.58F, 0.18F),
                minion.getX(), minion.getY(0.55D), minion.getZ(), 20, 0.35D, 0.55D, 0.35D, 0.02D
        );
    }

    private void releaseSpores(ServerLevel serverLevel) {
        serverLevel.sendParticles(
                ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.30F, 0.62F, 0.16F),
                this.getX(), this.getY(0.65D), this.getZ(), 48, 3.8D, 1.1D, 3.8D, 0.02D
        );

        for (Player player : serverLevel.getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(7.5D))) {
            if (player.isCreative() || player.isSpectator()) {
                continue;
            }
            player.hurtServer(serverLevel, this.damageSources().mobAttack(this), 3.0F);
            player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 0, false, true, true));
        }
        this.playSound(SoundEvents.SPORE_BLOSSOM_BREAK, 1.1F, 0.7F);
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        double range = GhostworksConfig.BOSS_BAR_RANGE.get();
        if (player.distanceToSqr(this) <= range * range) {
            this.bossEvent.addPlayer(player);
        }
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    @Override
    public void die(DamageSource damageSource) {
        this.bossEvent.removeAllPlayers();
        super.die(damageSource);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        this.bossEvent.removeAllPlayers();
        super.remove(reason);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("MinionsSummoned", this.minionsSummoned);
        output.putInt("SporeCooldown", this.sporeCooldown);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.minionsSummoned = input.getBooleanOr("MinionsSummoned", false);
        this.sporeCooldown = input.getIntOr("SporeCooldown", 80);
    }
}
