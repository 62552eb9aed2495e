/*
 * Runs a mob that guards a 4-block radius against players and, when it has no target, stands
 * beside a nearby solid block and swings at it. The block is never changed. Each server tick,
 * aiStep first picks or keeps a player target and then runs the normal AI. Only when no target
 * remains does it advance the wall-work cycle: wait out a search cooldown, scan for a site, walk
 * to the stand spot, face the wall and swing, and give up after a random time. The site fields,
 * the tick counter and the cooldown hold that cycle between ticks. Death adds extra loot, with a
 * small chance of an enchanted, almost broken pickaxe.
 */
package com.telrenor.ghostworks.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class SkeletonMinerEntity extends PathfinderMob
{
    /**
     * Horizontal half-width of the site scan; with y from -2 to 2 the scan covers 19 × 19 × 5 =
     * 1805 positions.
     */
    private static final int WALL_SEARCH_RADIUS = 9;
    private static final int SLOW_SWING_INTERVAL = 38;
    /**
     * Squared distance, so players count as intruders only within 4 blocks.
     */
    private static final double DEFENSE_RANGE_SQR = 16.0D;
    private static final float ENCHANTED_PICK_DROP_CHANCE = 0.08F;

    /**
     * Set and cleared together with standTarget; the wall is the block faced, the stand is the air
     * column beside it.
     */
    private BlockPos wallTarget;
    private BlockPos standTarget;
    /**
     * Ticks left before the next site scan; it counts down only while there is no site.
     */
    private int wallSearchCooldown;
    private int workTicks;

    public SkeletonMinerEntity(EntityType<? extends SkeletonMinerEntity> entityType, Level level)
    {
        super(entityType, level);
        // The held pickaxe is left with 18% of its durability; for an iron pickaxe's 250, that is
        // 205 damage and 45 uses left.
        this.xpReward = 2;
        ItemStack pickaxe = new ItemStack(Items.IRON_PICKAXE);
        pickaxe.setDamageValue((int) (pickaxe.getMaxDamage() * 0.82F));
        this.setItemSlot(EquipmentSlot.MAINHAND, pickaxe);
        // The held pickaxe never drops; death loot builds its own pickaxe instead.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes()
    {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 18.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.21D)
                .add(Attributes.FOLLOW_RANGE, 18.0D)
                .add(Attributes.ARMOR, 2.0D)
                .add(Attributes.ATTACK_DAMAGE, 5.0D);
    }

    @Override
    protected void registerGoals()
    {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Runs whenever updateNearbyPlayerTarget has set a target, and outranks the stroll and
        // look goals.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 0.92D, true));
        this.goalSelector.addGoal(7, new RandomStrollGoal(this, 0.62D, 90));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    @Override
    public void aiStep()
    {
        // Picking the target before super.aiStep lets the goal selector act on it in the same
        // tick.
        if (this.level() instanceof ServerLevel level) updateNearbyPlayerTarget(level);
        super.aiStep();
        // Wall work runs only with no target, so its navigation calls never compete with the melee
        // goal's.
        if (this.level() instanceof ServerLevel level && this.getTarget() == null) tickWallWork(level);
    }

    private void updateNearbyPlayerTarget(ServerLevel level)
    {
        Player current = this.getTarget() instanceof Player player ? player : null;
        // A target that stays valid is kept, so the mob does not switch between players who are
        // both in range.
        if (isAttackableInWorkArea(current))
        {
            this.setAggressive(true);
            return;
        }
        Player nearest = null;
        // Seeding with the range limit means only players within range can win; with <=, a later
        // player at an equal distance replaces an earlier one.
        double nearestDistance = DEFENSE_RANGE_SQR;
        for (Player player : level.players())
        {
            double distance = this.distanceToSqr(player);
            if (distance <= nearestDistance && isAttackableInWorkArea(player))
            {
                nearest = player;
                nearestDistance = distance;
            }
        }
        // This also clears any non-player target, because nothing is found when no player
        // qualifies.
        this.setTarget(nearest);
        this.setAggressive(nearest != null);
    }

    private boolean isAttackableInWorkArea(Player player)
    {
        return player != null
                && player.isAlive()
                && !player.isCreative()
                && !player.isSpectator()
                && this.distanceToSqr(player) <= DEFENSE_RANGE_SQR;
    }

    private void tickWallWork(ServerLevel level)
    {
        // A site becomes invalid once the wall is no longer a full solid block or either block of
        // the stand column is no longer air.
        if (this.wallTarget != null && !isWorkSiteValid(level)) clearWorkSite();
        if (this.wallTarget == null)
        {
            // Post-decrement: the scan runs on the tick the counter reads 0, leaving it at -1.
            if (this.wallSearchCooldown-- > 0) return;
            findWorkSite(level);
            // A found site leaves 20 ticks, used only if that site later becomes invalid; a failed
            // scan waits 80 to 159 ticks.
            this.wallSearchCooldown = this.wallTarget == null ? 80 + this.random.nextInt(80) : 20;
            return;
        }
        double standDistance = this.distanceToSqr(this.standTarget.getX() + 0.5D, this.standTarget.getY(), this.standTarget.getZ() + 0.5D);
        // 1.8 squared-blocks is about 1.34 blocks from the stand spot's centre at floor level.
        if (standDistance > 1.8D)
        {
            // Resetting here means only ticks spent at the stand spot count toward swings and the
            // give-up time.
            this.workTicks = 0;
            this.getNavigation().moveTo(this.standTarget.getX() + 0.5D, this.standTarget.getY(), this.standTarget.getZ() + 0.5D, 0.72D);
            return;
        }

        this.getNavigation().stop();
        this.getLookControl().setLookAt(this.wallTarget.getX() + 0.5D, this.wallTarget.getY() + 0.75D, this.wallTarget.getZ() + 0.5D, 30.0F, 30.0F);
        this.workTicks++;
        // Swings fall on work ticks 38, 76, 114 and so on.
        if (this.workTicks % SLOW_SWING_INTERVAL == 0)
        {
            this.swing(InteractionHand.MAIN_HAND);
            level.playSound(null, this.wallTarget, SoundEvents.STONE_HIT, SoundSource.HOSTILE, 0.48F, 0.62F + this.random.nextFloat() * 0.12F);
        }

        // A fresh random bound is drawn every tick, so work ends somewhere between tick 361 and
        // tick 600.
        if (this.workTicks > 360 + this.random.nextInt(240))
        {
            clearWorkSite();
            // This longer rest replaces the 20-tick value set when the site was found.
            this.wallSearchCooldown = 80 + this.random.nextInt(100);
        }
    }

    private boolean isWorkSiteValid(ServerLevel level)
    {
        if (this.wallTarget == null || this.standTarget == null) return false;
        BlockState wall = level.getBlockState(this.wallTarget);
        return !wall.isAir()
                && wall.isCollisionShapeFullBlock(level, this.wallTarget)
                && level.getBlockState(this.standTarget).isAir()
                && level.getBlockState(this.standTarget.above()).isAir();
    }

    // Picks the closest solid block that has a free two-block column with firm ground beside it.
    private void findWorkSite(ServerLevel level)
    {
        BlockPos origin = this.blockPosition();
        double bestDistance = Double.MAX_VALUE;
        BlockPos bestWall = null;
        BlockPos bestStand = null;

        // Candidates are scanned in y, x, z order; the strict comparison below keeps the first one
        // found when distances tie.
        for (int y = -2; y <= 2; y++)
        {
            for (int x = -WALL_SEARCH_RADIUS; x <= WALL_SEARCH_RADIUS; x++)
            {
                for (int z = -WALL_SEARCH_RADIUS; z <= WALL_SEARCH_RADIUS; z++)
                {
                    BlockPos wall = origin.offset(x, y, z);
                    BlockState state = level.getBlockState(wall);
                    if (state.isAir() || !state.isCollisionShapeFullBlock(level, wall)) continue;

                    for (Direction direction : Direction.Plane.HORIZONTAL)
                    {
                        BlockPos stand = wall.relative(direction);
                        if (!level.getBlockState(stand).isAir()) continue;
                        if (!level.getBlockState(stand.above()).isAir()) continue;
                        // The block under the stand column must have a sturdy top face to stand
                        // on.
                        if (!level.getBlockState(stand.below()).isFaceSturdy(level, stand.below(), Direction.UP)) continue;
                        // Distance is measured from the mob's block to the stand spot, not to the
                        // wall.
                        double distance = stand.distSqr(origin);
                        if (distance >= bestDistance || !this.getNavigation().isStableDestination(stand)) continue;
                        bestDistance = distance;
                        bestWall = wall.immutable();
                        bestStand = stand.immutable();
                    }
                }
            }
        }

        this.wallTarget = bestWall;
        this.standTarget = bestStand;
    }

    private void clearWorkSite()
    {
        this.wallTarget = null;
        this.standTarget = null;
        this.workTicks = 0;
        // Stopping here drops any walk toward the cleared stand spot.
        this.getNavigation().stop();
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit)
    {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // Bones drop 1–3, ice 1–2 and iron nuggets 1–4, on top of the loot from super.
        this.spawnAtLocation(level, new ItemStack(Items.BONE, 1 + this.random.nextInt(3)));
        this.spawnAtLocation(level, new ItemStack(Items.ICE, 1 + this.random.nextInt(2)));
        this.spawnAtLocation(level, new ItemStack(Items.IRON_NUGGET, 1 + this.random.nextInt(4)));
        if (this.random.nextFloat() < ENCHANTED_PICK_DROP_CHANCE)
        {
            this.spawnAtLocation(level, createEnchantedBrokenPickaxe(level));
        }
    }

    private ItemStack createEnchantedBrokenPickaxe(ServerLevel level)
    {
        ItemStack pickaxe = new ItemStack(Items.IRON_PICKAXE);
        // Quality 0–3 sets Efficiency 1–4 and limits the optional enchantments that follow.
        int quality = this.random.nextInt(4);
        Registry<Enchantment> enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);

        pickaxe.enchant(enchantments.getOrThrow(Enchantments.EFFICIENCY), 1 + quality);

        if (quality >= 1 && this.random.nextBoolean())
        {
            // Unbreaking at level 1–3, equal to quality, with a 50% chance.
            pickaxe.enchant(enchantments.getOrThrow(Enchantments.UNBREAKING), quality);
        }

        if (quality >= 2 && this.random.nextFloat() < 0.45F)
        {
            // Fortune 1 or 2, only at quality 2 or 3, with a 45% chance.
            pickaxe.enchant(enchantments.getOrThrow(Enchantments.FORTUNE), quality - 1);
        }

        // Quality 0 leaves 35–42 durability and quality 3 leaves 8–15; max(1, …) keeps at least
        // one use.
        int maximumRemaining = 42 - quality * 9;
        int remainingDurability = maximumRemaining - this.random.nextInt(8);
        pickaxe.setDamageValue(pickaxe.getMaxDamage() - Math.max(1, remainingDurability));
        return pickaxe;
    }

    /**
     * Ambient, hurt and death sounds reuse the plain skeleton sound events.
     */
    @Override
    protected SoundEvent getAmbientSound()
    {
        return SoundEvents.SKELETON_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source)
    {
        return SoundEvents.SKELETON_HURT;
    }

    @Override
    protected SoundEvent getDeathSound()
    {
        return SoundEvents.SKELETON_DEATH;
    }
}
