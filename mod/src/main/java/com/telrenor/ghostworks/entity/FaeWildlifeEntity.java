/*
 * One entity class serves six kinds of small ambient creature, and it takes the kind from its
 * registered entity type each time it asks. On the server, each tick restores or rolls the wisp's
 * corrupted flag, steers the flying kinds toward chosen points, removes fireflies in daylight, and
 * runs the nixie and fox item trades. On the client, each tick may add a particle that depends on
 * the kind. Trades from dropped items and trades by right-click use the same cooldown timestamps
 * in persistent data, so a trade made either way blocks both. Spawn rules are chosen per type.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.FaeMoonEvents;
import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.world.RuinedCastleData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public final class FaeWildlifeEntity extends PathfinderMob {
    public enum Kind { WISP, MOTH, NIXIE, FOX, FIREFLY, DRAGONFLY }
    /**
     * Synced so the client can choose the wisp's particle. It is written only in
     * initializeVariant, so it stays false for every kind except wisps.
     */
    private static final EntityDataAccessor<Boolean> CORRUPTED =
            SynchedEntityData.defineId(FaeWildlifeEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Both fields start empty, so on the first flying tick the cooldown drops to -1 and a real
     * target is picked at once.
     */
    private Vec3 flightTarget = Vec3.ZERO;
    private int targetCooldown;
    public FaeWildlifeEntity(EntityType<? extends FaeWildlifeEntity> type, Level level) {
        super(type, level);
        xpReward = 0;
    }
    /**
     * Any type that does not match the first five, the dragonfly type included, falls through to
     * DRAGONFLY.
     */
    public Kind kind() {
        if (getType() == Ghostworks.LANTERN_WISP.get()) return Kind.WISP;
        if (getType() == Ghostworks.MOONWING_MOTH.get()) return Kind.MOTH;
        if (getType() == Ghostworks.RIVER_NIXIE.get()) return Kind.NIXIE;
        if (getType() == Ghostworks.FAE_FOX.get()) return Kind.FOX;
        if (getType() == Ghostworks.FIREFLY.get()) return Kind.FIREFLY;
        return Kind.DRAGONFLY;
    }
    public boolean isCorrupted() { return entityData.get(CORRUPTED); }
    /**
     * All six kinds share these attributes. Only behaviour differs by kind.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.FOLLOW_RANGE, 28.0);
    }
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The default must be registered here, or isCorrupted would find no value to read.
        builder.define(CORRUPTED, false);
    }
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new PanicGoal(this, 1.35));
        goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Monster.class, 8.0F, 1.0, 1.35));
        // Only the fox gets a ground stroll goal. Flying kinds move through tickFlying, and the
        // nixie moves through the nudges in tickNixie.
        if (kind() == Kind.FOX) {
            goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.72));
        }
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 9.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }
    @Override
    public void tick() {
        Kind kind = kind();
        // Gravity is switched off before super.tick, so this tick's movement already runs without
        // it.
        if (isFlying(kind)) setNoGravity(true);
        super.tick();
        if (!level().isClientSide()) {
            // This runs every tick but does nothing for non-wisps. After the first roll it only
            // copies the stored flag back into synced data.
            initializeVariant();
            if (isFlying(kind)) tickFlying(kind);
            // The daylight check comes after flight steering, and its return skips the rest of the
            // tick for a firefly that is removed.
            if (kind == Kind.FIREFLY && isDaylight()) {
                discard();
                return;
            }
            if (kind == Kind.NIXIE) tickNixie();
            if (kind == Kind.FOX) tickFox();
        } else if (random.nextInt(kind == Kind.WISP || kind == Kind.FIREFLY ? 2 : 7) == 0) {
            spawnAmbientParticle(kind);
        }
    }
    private static boolean isFlying(Kind kind) {
        return kind == Kind.WISP || kind == Kind.MOTH || kind == Kind.FIREFLY || kind == Kind.DRAGONFLY;
    }
    private boolean isDaylight() {
        if (!(level() instanceof ServerLevel serverLevel)) return false;
        // floorMod keeps the value in 0..23999 even if the clock is negative. For example, 13000
        // counts as night and 23800 as day. On a client level this method returns false.
        long withinDay = Math.floorMod(serverLevel.getOverworldClockTime(), 24000L);
        return withinDay < 12500L || withinDay > 23500L;
    }
    private void initializeVariant() {
        if (kind() != Kind.WISP) return;
        // Once the first roll is stored, later ticks and reloads reuse the stored result instead
        // of rolling again.
        if (getPersistentData().getBoolean("GhostworksWispInitialized").orElse(false)) {
            entityData.set(CORRUPTED, getPersistentData().getBoolean("GhostworksWispCorrupted").orElse(false));
            return;
        }
        getPersistentData().putBoolean("GhostworksWispInitialized", true);
        // Corruption chance is 8% while the fae moon is active and 22% otherwise, rolled once per
        // wisp.
        boolean corrupted = random.nextFloat() < (FaeMoonEvents.isActive(level()) ? 0.08F : 0.22F);
        entityData.set(CORRUPTED, corrupted);
        getPersistentData().putBoolean("GhostworksWispCorrupted", corrupted);
    }
    private void tickFlying(Kind kind) {
        // Stopping the navigator keeps pathfinding from working against the velocity set by hand
        // below.
        getNavigation().stop();
        // A new target is picked when the 45..99 tick cooldown runs out or when the mob is within
        // 2 blocks of its target (squared distance 4).
        if (--targetCooldown <= 0 || flightTarget.distanceToSqr(position()) < 4.0) {
            targetCooldown = 45 + random.nextInt(55);
            flightTarget = switch (kind) {
                case WISP -> chooseWispDestination();
                case MOTH -> chooseMothDestination();
                case DRAGONFLY -> chooseDragonflyDestination();
                // Fireflies reach this default and drift within 5 blocks.
                default -> randomAirPoint(5.0);
            };
        }
        Vec3 delta = flightTarget.subtract(position());
        // Near the target, within about 0.32 blocks (squared 0.1), steering stops and the existing
        // motion carries on.
        if (delta.lengthSqr() > 0.1) {
            double speed = switch (kind) {
                case WISP -> 0.085;
                case FIREFLY -> 0.035;
                case DRAGONFLY -> 0.12;
                default -> 0.065;
            };
            Vec3 desired = delta.normalize().scale(speed);
            // The old velocity is damped by 0.82 before the step toward the target is added, so
            // the mob curves toward a new target instead of turning at once. The yaw formula turns
            // the heading from atan2 into Minecraft's yaw convention.
            setDeltaMovement(getDeltaMovement().scale(0.82).add(desired));
            setYRot((float) (Math.atan2(getDeltaMovement().z, getDeltaMovement().x) * 180.0 / Math.PI) - 90.0F);
        }
    }
    private Vec3 chooseWispDestination() {
        // With no player within 28 blocks the wisp drifts at random. Otherwise a corrupted wisp
        // leads toward monsters, and a normal wisp leads toward an elder or the castle.
        Player player = level().getNearestPlayer(this, 28.0);
        if (player == null) return randomAirPoint(12.0);
        if (isCorrupted()) {
            List<Monster> threats = level().getEntitiesOfClass(Monster.class, getBoundingBox().inflate(52.0), Entity::isAlive);
            if (!threats.isEmpty()) {
                // A random live monster within 52 blocks is chosen, and the wisp aims 1.5 blocks
                // above its feet.
                Monster threat = threats.get(random.nextInt(threats.size()));
                return threat.position().add(0.0, 1.5, 0.0);
            }
            // With no monster nearby, the corrupted wisp picks a point up to 15 blocks from the
            // player on each horizontal axis and 3 blocks below the player.
            return player.position().add(random.nextInt(31) - 15, -3.0, random.nextInt(31) - 15);
        }
        List<OldVillagerEntity> elders = level().getEntitiesOfClass(OldVillagerEntity.class, getBoundingBox().inflate(96.0), Entity::isAlive);
        // The first live old villager in the list within 96 blocks wins, with the aim 1.8 blocks
        // above its position.
        if (!elders.isEmpty()) return elders.getFirst().position().add(0.0, 1.8, 0.0);
        int castleX = 2000;
        int castleZ = 2000;
        if (level() instanceof ServerLevel serverLevel) {
            RuinedCastleData castle = RuinedCastleData.get(serverLevel);
            castleX = castle.getCenterX();
            castleZ = castle.getCenterZ();
        }
        // The wisp moves 12 blocks along the horizontal direction to the castle centre and 1 block
        // up. For example, dx=30 and dz=-40 give length 50 and an offset of (7.2, 1, -9.6). The
        // max with 1.0 prevents a divide by zero at the centre itself.
        double dx = castleX - getX();
        double dz = castleZ - getZ();
        double length = Math.max(1.0, Math.sqrt(dx * dx + dz * dz));
        return position().add(dx / length * 12.0, 1.0, dz / length * 12.0);
    }
    private Vec3 chooseMothDestination() {
        BlockPos origin = blockPosition();
        // Eighteen random samples are taken in a box of ±12 horizontally and ±4 vertically. The
        // moth aims 0.8 above the centre of the first flower it finds.
        for (int attempt = 0; attempt < 18; attempt++) {
            BlockPos pos = origin.offset(random.nextInt(25) - 12, random.nextInt(9) - 4, random.nextInt(25) - 12);
            if (level().getBlockState(pos).is(BlockTags.FLOWERS)) return Vec3.atCenterOf(pos).add(0.0, 0.8, 0.0);
        }
        return randomAirPoint(10.0);
    }
    private Vec3 chooseDragonflyDestination() {
        BlockPos origin = blockPosition();
        for (int attempt = 0; attempt < 24; attempt++) {
            // Twenty-four samples are taken in ±14 horizontally and ±3 vertically, looking for
            // water with air above it. The dragonfly hovers 0.45 to 1.45 above the centre of that
            // air block.
            BlockPos water = origin.offset(random.nextInt(29) - 14, random.nextInt(7) - 3, random.nextInt(29) - 14);
            if (level().getBlockState(water).is(Blocks.WATER) && level().getBlockState(water.above()).isAir()) {
                return Vec3.atCenterOf(water.above()).add(0.0, 0.45 + random.nextDouble(), 0.0);
            }
        }
        return randomAirPoint(8.0);
    }
    private Vec3 randomAirPoint(double radius) {
        // The horizontal offset is within ±radius on each axis. The vertical offset runs from
        // -2.25 to +2.75, leaning slightly upward.
        return position().add((random.nextDouble() - 0.5) * radius * 2.0, (random.nextDouble() - 0.45) * 5.0,
                (random.nextDouble() - 0.5) * radius * 2.0);
    }
    private void tickNixie() {
        setNoGravity(false);
        Player player = level().getNearestPlayer(this, 7.0);
        if (player != null && isInWater()) {
            // In water, a player within 7 blocks pushes the nixie away horizontally by 0.055 per
            // tick, with a small lift.
            Vec3 away = position().subtract(player.position()).normalize().scale(0.055);
            setDeltaMovement(getDeltaMovement().add(away.x, 0.018, away.z));
        } else if (isInWater() && tickCount % 30 == 0) {
            setDeltaMovement(getDeltaMovement().add((random.nextDouble() - 0.5) * 0.08,
                    (random.nextDouble() - 0.45) * 0.045, (random.nextDouble() - 0.5) * 0.08));
        }
        // Checked once a second. A missing timestamp reads as 0, so a new nixie can trade at once.
        // The cast works because tickNixie runs only from the server branch of tick.
        if (tickCount % 20 == 0 && level().getGameTime() >= getPersistentData().getLongOr("GhostworksNixieTradeReady", 0L)) {
            // Only items that are themselves in water and within 3 blocks count as offerings.
            List<ItemEntity> offerings = level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(3.0),
                    item -> item.isInWater() && (item.getItem().is(Items.AMETHYST_SHARD) || item.getItem().is(Items.GOLD_NUGGET)));
            if (!offerings.isEmpty()) {
                consumeOne(offerings.getFirst());
                rewardNixie((ServerLevel) level());
            }
        }
    }
    private void tickFox() {
        // The fox accepts items on land as well, including emeralds, within 4 blocks. The return
        // after a gift skips following the player on that tick.
        if (tickCount % 20 == 0 && level().getGameTime() >= getPersistentData().getLongOr("GhostworksFaeFoxGiftReady", 0L)) {
            List<ItemEntity> shinies = level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(4.0),
                    item -> item.getItem().is(Items.AMETHYST_SHARD) || item.getItem().is(Items.GOLD_NUGGET) || item.getItem().is(Items.EMERALD));
            if (!shinies.isEmpty()) {
                consumeOne(shinies.getFirst());
                rewardFox((ServerLevel) level());
                return;
            }
        }
        // Every 80 ticks the fox walks to the nearest player within 10 blocks who holds an
        // amethyst shard in the main hand.
        if (tickCount % 80 != 0) return;
        Player player = level().getNearestPlayer(this, 10.0);
        if (player != null && player.getMainHandItem().is(Items.AMETHYST_SHARD)) getNavigation().moveTo(player, 0.85);
    }
    /**
     * Takes one item from the stack, and removes the item entity only when its stack runs out.
     */
    private static void consumeOne(ItemEntity item) {
        item.getItem().shrink(1);
        if (item.getItem().isEmpty()) item.discard();
    }
    private void rewardNixie(ServerLevel level) {
        // The cooldown is 6000 ticks. Pixie dust drops 1 time in 12, and otherwise prismarine
        // crystals or glow berries at even odds.
        getPersistentData().putLong("GhostworksNixieTradeReady", level.getGameTime() + 6000L);
        ItemStack reward = new ItemStack(random.nextInt(12) == 0 ? Ghostworks.PIXIE_DUST_ITEM.get()
                : random.nextBoolean() ? Items.PRISMARINE_CRYSTALS : Items.GLOW_BERRIES);
        spawnAtLocation(level, reward);
        level.sendParticles(ParticleTypes.GLOW, getX(), getY() + 0.6, getZ(), 12, 0.35, 0.35, 0.35, 0.02);
    }
    private void rewardFox(ServerLevel level) {
        getPersistentData().putLong("GhostworksFaeFoxGiftReady", level.getGameTime() + 2400L);
        // The cooldown is 2400 ticks, shorter than the nixie's. The gift is 1..3 of emerald (1 in
        // 6) or glow berries.
        ItemStack gift = new ItemStack(random.nextInt(6) == 0 ? Items.EMERALD : Items.GLOW_BERRIES, 1 + random.nextInt(3));
        spawnAtLocation(level, gift);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 0.55, getZ(), 6, 0.3, 0.25, 0.3, 0.01);
    }
    private void spawnAmbientParticle(Kind kind) {
        if (kind == Kind.WISP) {
            if (isCorrupted()) level().addParticle(ParticleTypes.WITCH, getRandomX(0.4), getRandomY(), getRandomZ(0.4), 0.0, 0.01, 0.0);
            else level().addParticle(ParticleTypes.END_ROD, getRandomX(0.35), getRandomY(), getRandomZ(0.35), 0.0, 0.01, 0.0);
        } else if (kind == Kind.MOTH) {
            level().addParticle(ParticleTypes.GLOW, getRandomX(0.6), getRandomY(), getRandomZ(0.6), 0.0, 0.005, 0.0);
        } else if (kind == Kind.FIREFLY) {
            level().addParticle(ParticleTypes.END_ROD, getRandomX(0.22), getRandomY(), getRandomZ(0.22), 0.0, 0.002, 0.0);
        } else if (kind == Kind.DRAGONFLY) {
            level().addParticle(ParticleTypes.SPLASH, getRandomX(0.32), getY(), getRandomZ(0.32), 0.0, 0.002, 0.0);
        } else if (kind == Kind.NIXIE) {
            level().addParticle(ParticleTypes.BUBBLE, getRandomX(0.4), getY(0.5), getRandomZ(0.4), 0.0, 0.01, 0.0);
        } else {
            level().addParticle(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.62F, 0.92F, 0.72F),
                    getRandomX(0.5), getRandomY(), getRandomZ(0.5), 0.0, 0.005, 0.0);
        }
    }
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (kind() == Kind.NIXIE && (held.is(Items.AMETHYST_SHARD) || held.is(Items.GOLD_NUGGET))) {
            long readyAt = getPersistentData().getLongOr("GhostworksNixieTradeReady", 0L);
            if (level().getGameTime() < readyAt) return InteractionResult.SUCCESS;
            if (!player.getAbilities().instabuild) held.shrink(1);
            if (!level().isClientSide()) rewardNixie((ServerLevel) level());
            return InteractionResult.SUCCESS;
        }
        // By hand the fox takes only amethyst shards, although its ground pickup also accepts gold
        // nuggets and emeralds.
        if (kind() == Kind.FOX && held.is(Items.AMETHYST_SHARD)) {
            long readyAt = getPersistentData().getLongOr("GhostworksFaeFoxGiftReady", 0L);
            if (level().getGameTime() < readyAt) return InteractionResult.SUCCESS;
            if (!player.getAbilities().instabuild) held.shrink(1);
            if (!level().isClientSide()) rewardFox((ServerLevel) level());
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }
    @Override public boolean canBreatheUnderwater() { return kind() == Kind.NIXIE || super.canBreatheUnderwater(); }
    /**
     * None of the kinds ever deals melee damage.
     */
    @Override public boolean doHurtTarget(ServerLevel level, Entity target) { return false; }
    /**
     * Fireflies reject all damage on the server. Other kinds take damage normally.
     */
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        return kind() != Kind.FIREFLY && super.hurtServer(level, source, damage);
    }
    @Override public boolean isPushable() { return kind() != Kind.FIREFLY && super.isPushable(); }
    /**
     * Unnamed mobs may despawn at any distance handed in. Named ones never do.
     */
    @Override public boolean removeWhenFarAway(double distanceSquared) { return !hasCustomName(); }
    @Override protected SoundEvent getAmbientSound() {
        return switch (kind()) {
            case WISP -> SoundEvents.ALLAY_AMBIENT_WITHOUT_ITEM;
            case MOTH -> SoundEvents.AMETHYST_BLOCK_CHIME;
            case NIXIE -> SoundEvents.AXOLOTL_IDLE_WATER;
            case FOX -> SoundEvents.FOX_AMBIENT;
            // Fireflies make no ambient sound.
            case FIREFLY -> null;
            case DRAGONFLY -> SoundEvents.BEE_LOOP;
        };
    }
    @Override protected SoundEvent getHurtSound(DamageSource source) {
        // Every kind except the fox uses allay hurt and death sounds.
        return kind() == Kind.FOX ? SoundEvents.FOX_HURT : SoundEvents.ALLAY_HURT;
    }
    @Override protected SoundEvent getDeathSound() {
        return kind() == Kind.FOX ? SoundEvents.FOX_DEATH : SoundEvents.ALLAY_DEATH;
    }
    public static boolean checkSpawnRules(EntityType<FaeWildlifeEntity> type, ServerLevelAccessor level,
                                          EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Spawn eggs and commands skip every placement check.
        if (reason == EntitySpawnReason.SPAWN_ITEM_USE || reason == EntitySpawnReason.COMMAND) return true;
        if (type == Ghostworks.RIVER_NIXIE.get()) {
            // A nixie needs two water blocks stacked.
            return level.getBlockState(pos).is(Blocks.WATER) && level.getBlockState(pos.above()).is(Blocks.WATER);
        }
        if (type == Ghostworks.LANTERN_WISP.get() || type == Ghostworks.MOONWING_MOTH.get()
                || type == Ghostworks.FIREFLY.get()) {
            // Wisps, moths and fireflies need two air blocks. They also need either an active fae
            // moon or a raw light level of at most 7, read with a darkening amount of 0.
            return level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir()
                    && (FaeMoonEvents.isActive(level.getLevel()) || level.getRawBrightness(pos, 0) <= 7);
        }
        if (type == Ghostworks.DRAGONFLY.get()) {
            if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir()) return false;
            // A dragonfly needs two air blocks and at least one water block in the 11×5×11 box
            // from 3 below to 1 above.
            for (BlockPos nearby : BlockPos.betweenClosed(pos.offset(-5, -3, -5), pos.offset(5, 1, 5))) {
                if (level.getBlockState(nearby).is(Blocks.WATER)) return true;
            }
            return false;
        }
        // The remaining kind, the fox, needs a block below that animals can spawn on and two air
        // blocks.
        return level.getBlockState(pos.below()).is(BlockTags.ANIMALS_SPAWNABLE_ON)
                && level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir();
    }
}
