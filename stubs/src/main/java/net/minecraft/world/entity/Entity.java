// Stand-in for the game's type net.minecraft.world.entity.Entity: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

/**
 * Something that lives in a level: position, rotation, motion, a box sized from its type, a tick counter,
 * persistent data, names and tags, riding, removal and save/load. Motion moves the entity only through
 * {@link #move}, which stops at blocks; a living entity's travel calls it each tick.
 */
public class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    /** Persistent data is kept as the compound it is (entities are saved to NBT). */
    private static final Codec<CompoundTag> PERSISTENT_DATA_CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag input) {
            return ops.empty() instanceof Tag ? DataResult.success((T) input.copy())
                    : DataResult.error(() -> "Persistent data is written to NBT only");
        }

        @Override
        public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
            return input instanceof CompoundTag tag ? DataResult.success(tag.copy())
                    : DataResult.error(() -> "Not a compound tag: " + input);
        }
    };

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    /** Seeded from the entity's id, so a run of the stand-in repeats itself. */
    protected final RandomSource random = RandomSource.create(id * 0x9E3779B97F4A7C15L);
    protected final SynchedEntityData entityData;
    private double x;
    private double y;
    private double z;
    public double xo;
    public double yo;
    public double zo;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private EntityDimensions dimensions;
    private AABB bb;
    public int tickCount;
    public int invulnerableTime;
    public boolean hurtMarked;
    public boolean noPhysics;
    public boolean horizontalCollision;
    public double fallDistance;
    private boolean onGround;
    private CompoundTag persistentData;
    private Component customName;
    private boolean customNameVisible;
    private final Set<String> tags = new HashSet<>();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private RemovalReason removalReason;
    private boolean invulnerable;
    private boolean noGravity;
    private boolean silent;
    private boolean glowingTag;
    private boolean invisible;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private boolean swimming;
    private int remainingFireTicks;
    private int airSupply = 300;
    private int ticksFrozen;

    protected Entity() {
        this(null, null);
    }

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type != null ? type.getDimensions() : EntityDimensions.scalable(0.6F, 1.8F);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0, 0.0, 0.0);
    }

    // ---- identity ----

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public RandomSource getRandom() {
        return random;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public boolean is(Entity entity) {
        return this == entity;
    }

    public net.minecraft.core.RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    // ---- position and rotation ----

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** Height inside the box: 0 gives the feet, 1 the top. */
    public double getY(double scale) {
        return y + getBbHeight() * scale;
    }

    public double getX(double scale) {
        return x + getBbWidth() * scale;
    }

    public double getZ(double scale) {
        return z + getBbWidth() * scale;
    }

    public double getRandomX(double scale) {
        return getX((2.0 * random.nextDouble() - 1.0) * scale);
    }

    public double getRandomY() {
        return getY(random.nextDouble());
    }

    public double getRandomZ(double scale) {
        return getZ((2.0 * random.nextDouble() - 1.0) * scale);
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public BlockPos getOnPos() {
        return BlockPos.containing(x, y - 0.2, z);
    }

    public ChunkPos chunkPosition() {
        return ChunkPos.containing(blockPosition());
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public float getEyeHeight() {
        return dimensions.eyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public Vec3 getEyePosition(float partialTick) {
        // The partial tick is ignored; the game's version interpolates between the previous and
        // current positions.
        return getEyePosition();
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = dimensions.makeBoundingBox(x, y, z);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void setOldPosAndRot() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
    }

    /** Places the entity and sets its rotation, resetting the previous-tick values too. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void snapTo(Vec3 pos) {
        snapTo(pos.x, pos.y, pos.z, yRot, xRot);
    }

    public void snapTo(BlockPos pos, float yRot, float xRot) {
        snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot);
    }

    public void absSnapTo(double x, double y, double z, float yRot, float xRot) {
        // Unlike the game's absSnapTo, the yaw is not wrapped modulo 360 and the pitch is not
        // clamped to -90..90.
        snapTo(x, y, z, yRot, xRot);
    }

    public void teleportTo(double x, double y, double z) {
        snapTo(x, y, z, yRot, xRot);
    }

    /** Moves the entity, into another level if the target differs from its own. */
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<Relative> relatives, float yRot,
            float xRot, boolean setCamera) {
        // The relatives set and setCamera are ignored, so coordinates are always absolute, and the
        // same object moves into the target level; the game adds relative parts to the current
        // position and replaces a non-player entity crossing levels with a new copy.
        if (target != level) {
            if (level != null) {
                leaveLevel(RemovalReason.CHANGED_DIMENSION);
            }
            this.removalReason = null;
            Level from = this.level;
            this.level = target;
            snapTo(x, y, z, yRot, xRot);
            target.addFreshEntity(this);
            if (this instanceof net.minecraft.world.entity.player.Player player && from != null) {
                net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                        new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent(
                                player, from.dimension(), target.dimension()));
            }
        } else {
            snapTo(x, y, z, yRot, xRot);
        }
        return true;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    /** The rotation between the last tick's and this tick's. */
    public float getYRot(float partialTick) {
        // A plain linear blend: with yRotO 170, yRot -170 and partialTick 0.5 this gives 0, where
        // the game's wrap-aware blend gives 180.
        return partialTick == 1.0F ? yRot : yRotO + (yRot - yRotO) * partialTick;
    }

    public float getXRot(float partialTick) {
        return partialTick == 1.0F ? xRot : xRotO + (xRot - xRotO) * partialTick;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getYHeadRot() {
        return yRot;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    /** The horizontal direction the entity faces. */
    public net.minecraft.core.Direction getDirection() {
        return net.minecraft.core.Direction.from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3);
    }

    /** Whether the entity uses things the secondary way (a player sneaking). */
    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public Vec3 getLookAngle() {
        return calculateViewVector(xRot, yRot);
    }

    public Vec3 getViewVector(float partialTick) {
        // The partial tick is ignored; the game builds this vector from the interpolated pitch and
        // yaw.
        return getLookAngle();
    }

    public Vec3 getForward() {
        return getLookAngle();
    }

    public final Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    // ---- motion ----

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void addDeltaMovement(Vec3 add) {
        setDeltaMovement(deltaMovement.add(add));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        // The game's push sets hasImpulse, not hurtMarked.
        this.hurtMarked = true;
    }

    public void push(Vec3 vec) {
        push(vec.x, vec.y, vec.z);
    }

    public boolean verticalCollision;

    /**
     * Moves by the given amount as far as the collision boxes of blocks let it (all the way with noPhysics),
     * stepping up to {@link #maxUpStep} where a low block stops it on the ground. Sets onGround and the collision
     * flags, and stops the motion along an axis that met a block.
     */
    public void move(MoverType type, Vec3 movement) {
        // The MoverType is ignored; the game limits piston moves here and scales the motion by the
        // stuck speed of blocks such as cobwebs.
        if (noPhysics || level == null) {
            setPos(x + movement.x, y + movement.y, z + movement.z);
            return;
        }
        Vec3 allowed = collide(bb, movement);
        boolean blocked = allowed.x != movement.x || allowed.z != movement.z;
        boolean landing = onGround || movement.y < 0.0 && allowed.y != movement.y;
        if (blocked && landing && maxUpStep() > 0.0F) {
            Vec3 up = collide(bb, new Vec3(0.0, maxUpStep(), 0.0));
            Vec3 across = collide(bb.move(up), new Vec3(movement.x, 0.0, movement.z));
            Vec3 down = collide(bb.move(up).move(across), new Vec3(0.0, -up.y + Math.min(0.0, movement.y), 0.0));
            if (across.horizontalDistanceSqr() > allowed.horizontalDistanceSqr()) {
                allowed = new Vec3(across.x, up.y + down.y, across.z);
            }
        }
        horizontalCollision = allowed.x != movement.x || allowed.z != movement.z;
        verticalCollision = allowed.y != movement.y;
        onGround = verticalCollision && movement.y < 0.0;
        setPos(x + allowed.x, y + allowed.y, z + allowed.z);
        checkFallDamage(allowed.y, onGround, level.getBlockState(getOnPos()), getOnPos());
        setDeltaMovement(allowed.x != movement.x ? 0.0 : deltaMovement.x,
                verticalCollision ? 0.0 : deltaMovement.y, allowed.z != movement.z ? 0.0 : deltaMovement.z);
    }

    /** How far of the movement the box can go before it meets a block's collision box: up or down first, then along x, then z. */
    private Vec3 collide(AABB box, Vec3 movement) {
        // Only block shapes are gathered; the game also collides with the world border and with
        // entities that have a collision box, such as boats and shulkers.
        List<AABB> blocks = new ArrayList<>();
        AABB reach = box.expandTowards(movement);
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(reach.minX, reach.minY - 1.0, reach.minZ),
                BlockPos.containing(reach.maxX, reach.maxY, reach.maxZ))) {
            net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
            if (!state.isAir()) {
                for (AABB part : state.getCollisionShape(level, pos).toAabbs()) {
                    blocks.add(part.move(pos.getX(), pos.getY(), pos.getZ()));
                }
            }
        }
        double dy = movement.y;
        for (AABB block : blocks) {
            if (block.maxX > box.minX && block.minX < box.maxX && block.maxZ > box.minZ && block.minZ < box.maxZ) {
                dy = dy > 0.0 && box.maxY <= block.minY + 1.0E-7 ? Math.min(dy, block.minY - box.maxY)
                        : dy < 0.0 && box.minY >= block.maxY - 1.0E-7 ? Math.max(dy, block.maxY - box.minY) : dy;
            }
        }
        box = box.move(0.0, dy, 0.0);
        // Here x is always resolved before z; the game resolves z first when the z movement is the
        // larger, so a diagonal move into a corner can end at a different place.
        double dx = movement.x;
        for (AABB block : blocks) {
            if (block.maxY > box.minY && block.minY < box.maxY && block.maxZ > box.minZ && block.minZ < box.maxZ) {
                dx = dx > 0.0 && box.maxX <= block.minX + 1.0E-7 ? Math.min(dx, block.minX - box.maxX)
                        : dx < 0.0 && box.minX >= block.maxX - 1.0E-7 ? Math.max(dx, block.maxX - box.minX) : dx;
            }
        }
        box = box.move(dx, 0.0, 0.0);
        double dz = movement.z;
        for (AABB block : blocks) {
            if (block.maxY > box.minY && block.minY < box.maxY && block.maxX > box.minX && block.minX < box.maxX) {
                dz = dz > 0.0 && box.maxZ <= block.minZ + 1.0E-7 ? Math.min(dz, block.minZ - box.maxZ)
                        : dz < 0.0 && box.minZ >= block.maxZ - 1.0E-7 ? Math.max(dz, block.maxZ - box.minZ) : dz;
            }
        }
        return new Vec3(dx, dy, dz);
    }

    /** The height the entity steps up without jumping; a plain entity steps up nothing. */
    public float maxUpStep() {
        return 0.0F;
    }

    /** Adds the input (x sideways, y up, z forward, at most length 1) times the amount to the motion, turned by the yaw. */
    public void moveRelative(float amount, Vec3 input) {
        double length = input.lengthSqr();
        if (length < 1.0E-7) {
            return;
        }
        Vec3 scaled = (length > 1.0 ? input.normalize() : input).scale(amount);
        double sin = Math.sin(Math.toRadians(yRot));
        double cos = Math.cos(Math.toRadians(yRot));
        setDeltaMovement(deltaMovement.add(scaled.x * cos - scaled.z * sin, scaled.y, scaled.z * cos + scaled.x * sin));
    }

    /** Whether this entity's own AI moves it on this side; a living entity's says so. */
    public boolean isEffectiveAi() {
        return false;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void resetFallDistance() {
        this.fallDistance = 0.0;
    }

    protected void checkFallDamage(double y, boolean onGround, net.minecraft.world.level.block.state.BlockState state,
            BlockPos pos) {
        // Landing only clears the fall distance; the game first passes it to the block's fallOn,
        // which by default calls causeFallDamage, so no fall damage comes from here.
        if (onGround) {
            resetFallDistance();
        } else if (y < 0.0) {
            fallDistance -= y;
        }
    }

    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    // ---- size ----

    public AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type != null ? type.getDimensions() : dimensions;
    }

    /** Re-reads the dimensions (for example after a scale change) and rebuilds the box. */
    public void refreshDimensions() {
        this.dimensions = getDimensions(Pose.STANDING);
        this.bb = dimensions.makeBoundingBox(x, y, z);
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    // ---- ticking ----

    public void tick() {
        baseTick();
        if (level != null && !isRemoved()) level.applyInsideBlocks(this); // in its own tick, as in the game
    }

    /** Removes the entity if it is one that leaves when far from every player (the server's level asks each tick, before the entity's own); none does by default. */
    public void checkDespawn() {
    }

    /** Counts the tick, keeps the previous position, updates the ground contact and burns. */
    public void baseTick() {
        setOldPosAndRot();
        tickCount++;
        // Unlike the game's baseTick, falling below the world does not kill the entity here.
        if (level != null && !level.isClientSide()) {
            // The ground flag is overwritten each tick from the block just below the feet, so any
            // non-air block there, a flower say, counts as ground; the game takes it from the
            // collisions in move.
            onGround = !level.getBlockState(BlockPos.containing(x, y - 0.01, z)).isAir();
            if (remainingFireTicks > 0) {
                if (fireImmune()) {
                    remainingFireTicks = Math.max(0, remainingFireTicks - 4);
                } else {
                    if (remainingFireTicks % 20 == 0 && level instanceof ServerLevel serverLevel) {
                        hurtServer(serverLevel, damageSources().onFire(), 1.0F);
                    }
                    remainingFireTicks--;
                }
            }
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
    }

    // ---- persistent data, names, tags ----

    /** The loader's per-entity compound that mods keep their own data in; saved and loaded with the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component customName) {
        this.customName = customName;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public Component getName() {
        if (customName != null) {
            return customName;
        }
        return getTypeName();
    }

    protected Component getTypeName() {
        return type != null ? type.getDescription() : Component.literal("entity");
    }

    public Component getDisplayName() {
        return getName();
    }

    public String getScoreboardName() {
        return getStringUUID();
    }

    /** The entity's scoreboard tags. */
    public Set<String> entityTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    // ---- flags ----

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean hasGlowingTag() {
        return glowingTag;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowingTag = glowing;
    }

    public boolean isCurrentlyGlowing() {
        return glowingTag;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isCrouching() {
        // Tied to the shift key here; the game answers whether the pose is crouching.
        return shiftKeyDown;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean isAlliedTo(Entity other) {
        return false;
    }

    public boolean isPushedByFluid() {
        return true;
    }

    public boolean isPushedByFluid(net.neoforged.neoforge.fluids.FluidType type) {
        return isPushedByFluid();
    }

    public net.minecraft.world.level.material.PushReaction getPistonPushReaction() {
        return net.minecraft.world.level.material.PushReaction.NORMAL;
    }

    /** Whether a fall onto farmland at the position tramples it. */
    public boolean canTrample(ServerLevel level, net.minecraft.world.level.block.state.BlockState state, BlockPos pos,
            double fallDistance) {
        return fallDistance > 0.5;
    }

    /** Entities made of several parts answer true and list the parts. */
    public boolean isMultipartEntity() {
        return false;
    }

    public net.neoforged.neoforge.entity.PartEntity<?>[] getParts() {
        return null;
    }

    public ItemStack getPickResult() {
        return null;
    }

    public boolean fireImmune() {
        return type != null && type.fireImmune();
    }

    public boolean shouldBeSaved() {
        return removalReason == null || removalReason.shouldSave();
    }

    // ---- fluids, fire and frost ----

    public boolean isInWater() {
        // Only a water block at the feet counts; the game tracks fluid over the whole box each
        // tick, so waterlogged blocks and water touching higher up count there.
        return level != null && level.getBlockState(blockPosition()).is(Blocks.WATER);
    }

    public boolean isUnderWater() {
        return level != null && level.getBlockState(BlockPos.containing(x, getEyeY(), z)).is(Blocks.WATER);
    }

    public boolean isInLava() {
        return level != null && level.getBlockState(blockPosition()).is(Blocks.LAVA);
    }

    public boolean isInWaterOrRain() {
        // Rain and bubble columns, which the game's version also counts, are ignored.
        return isInWater();
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0 && !fireImmune();
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        igniteForTicks((int) Math.floor(seconds * 20.0F));
    }

    public void igniteForTicks(int ticks) {
        if (remainingFireTicks < ticks) {
            remainingFireTicks = ticks;
        }
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int airSupply) {
        this.airSupply = airSupply;
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        this.ticksFrozen = ticks;
    }

    public int getTicksRequiredToFreeze() {
        return 140;
    }

    public boolean isFullyFrozen() {
        return ticksFrozen >= getTicksRequiredToFreeze();
    }

    public boolean canFreeze() {
        return true;
    }

    // ---- damage ----

    /** Damage on the server side; a plain entity takes none. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    /** Applies damage on the server; on the client nothing changes. */
    public boolean hurtOrSimulate(DamageSource source, float amount) {
        return level instanceof ServerLevel serverLevel && hurtServer(serverLevel, source, amount);
    }

    public boolean isInvulnerableToBase(DamageSource source) {
        return isRemoved() || invulnerable && !source.isCreativePlayer()
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return isInvulnerableToBase(source);
    }

    public void kill(ServerLevel level) {
        remove(RemovalReason.KILLED);
    }

    // ---- interaction ----

    /** What happens when a player uses this entity; a plain entity does nothing. */
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return InteractionResult.PASS;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return interact(player, hand, position());
    }

    public void playerTouch(Player player) {
    }

    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    /** Sounds change nothing in the stand-in. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    public void playSound(SoundEvent sound) {
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    private java.util.Collection<ItemEntity> capturedDrops;

    /** Drops the stack as an item entity at this entity's feet. */
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        return spawnAtLocation(level, stack, 0.0F);
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float yOffset) {
        if (stack.isEmpty()) {
            return null;
        }
        // No pickup delay is set; the game's spawnAtLocation gives the item the default delay of
        // ten ticks.
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        if (capturedDrops != null) {
            capturedDrops.add(item);
        } else {
            level.addFreshEntity(item);
        }
        return item;
    }

    /** While a collection is set, the items this entity drops are gathered into it instead of the level (a dying entity's loot). */
    public java.util.Collection<ItemEntity> captureDrops(java.util.Collection<ItemEntity> drops) {
        java.util.Collection<ItemEntity> previous = capturedDrops;
        capturedDrops = drops;
        return previous;
    }

    // ---- riding ----

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false, true);
    }

    public boolean startRiding(Entity vehicle, boolean force, boolean sendEvent) {
        // Riding checks less than the game: force is ignored, and there is no canRide or
        // canAddPassenger check, no mount event despite sendEvent, and no check that the vehicle
        // rides this entity, so a cycle of riders can form.
        if (vehicle == this || vehicle == this.vehicle) {
            return false;
        }
        if (isPassenger()) {
            stopRiding();
        }
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(passengers)) {
            passenger.stopRiding();
        }
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.getFirst();
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    // ---- removal ----

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    /** Marks the entity removed; the level drops it and listeners hear that it left. */
    public void setRemoved(RemovalReason reason) {
        if (removalReason != null) {
            return;
        }
        leaveLevel(reason);
    }

    private void leaveLevel(RemovalReason reason) {
        boolean inLevel = level != null && level.getEntity(uuid) == this;
        this.removalReason = reason;
        ejectPassengers();
        // Always dismounts; the game's setRemoved leaves a vehicle only when the reason destroys
        // the entity, so an unloaded or dimension-changing rider keeps its vehicle there.
        stopRiding();
        if (inLevel) {
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(this, level));
            onRemovedFromLevel();
        }
    }

    /** Called by the level once the entity was added to it. */
    public void onAddedToLevel() {
    }

    /** Called when the entity left its level. */
    public void onRemovedFromLevel() {
    }

    // ---- distances ----

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.getX(), other.getY(), other.getZ());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean closerThan(Entity other, double distance) {
        return distanceToSqr(other) < distance * distance;
    }

    // ---- save and load ----

    /** Writes the entity's state (without its type id). */
    public void saveWithoutId(ValueOutput output) {
        // Keys and layout differ from the game's: there position, motion and rotation are lists
        // under Pos, Motion and Rotation, the UUID is an int array and tags a list, and air, fall
        // distance and on-ground are saved too.
        output.putDouble("PosX", x);
        output.putDouble("PosY", y);
        output.putDouble("PosZ", z);
        output.putDouble("MotionX", deltaMovement.x);
        output.putDouble("MotionY", deltaMovement.y);
        output.putDouble("MotionZ", deltaMovement.z);
        output.putFloat("Yaw", yRot);
        output.putFloat("Pitch", xRot);
        output.putString("UUID", uuid.toString());
        output.putInt("Fire", remainingFireTicks);
        output.putInt("TicksFrozen", ticksFrozen);
        output.putBoolean("Invulnerable", invulnerable);
        output.putBoolean("NoGravity", noGravity);
        output.putBoolean("Silent", silent);
        output.putBoolean("Glowing", glowingTag);
        output.putBoolean("CustomNameVisible", customNameVisible);
        if (customName != null) {
            // Only the plain text is kept, so formatting is lost on load; the game saves the whole
            // component.
            output.putString("CustomName", customName.getString());
        }
        if (!tags.isEmpty()) {
            // Tags are joined with line breaks into one string and split again in load, so a tag
            // containing a line break comes back as several.
            output.putString("Tags", String.join("\n", tags));
        }
        if (persistentData != null) {
            output.store("NeoForgeData", PERSISTENT_DATA_CODEC, persistentData);
        }
        addAdditionalSaveData(output);
    }

    /** Reads what {@link #saveWithoutId} wrote. */
    public void load(ValueInput input) {
        setPos(input.getDoubleOr("PosX", x), input.getDoubleOr("PosY", y), input.getDoubleOr("PosZ", z));
        setDeltaMovement(input.getDoubleOr("MotionX", 0.0), input.getDoubleOr("MotionY", 0.0),
                input.getDoubleOr("MotionZ", 0.0));
        setYRot(input.getFloatOr("Yaw", yRot));
        setXRot(input.getFloatOr("Pitch", xRot));
        setOldPosAndRot();
        String savedUuid = input.getStringOr("UUID", "");
        if (!savedUuid.isEmpty()) {
            this.uuid = UUID.fromString(savedUuid);
        }
        remainingFireTicks = input.getIntOr("Fire", 0);
        ticksFrozen = input.getIntOr("TicksFrozen", 0);
        invulnerable = input.getBooleanOr("Invulnerable", false);
        noGravity = input.getBooleanOr("NoGravity", false);
        silent = input.getBooleanOr("Silent", false);
        glowingTag = input.getBooleanOr("Glowing", false);
        customNameVisible = input.getBooleanOr("CustomNameVisible", false);
        String name = input.getStringOr("CustomName", "");
        customName = name.isEmpty() ? null : Component.literal(name);
        tags.clear();
        String savedTags = input.getStringOr("Tags", "");
        if (!savedTags.isEmpty()) {
            tags.addAll(List.of(savedTags.split("\n")));
        }
        input.read("NeoForgeData", PERSISTENT_DATA_CODEC).ifPresent(data -> this.persistentData = data);
        readAdditionalSaveData(input);
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getId() + " at " + x + ", " + y + ", " + z + "]";
    }

    /** Why an entity left its level. */
    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
