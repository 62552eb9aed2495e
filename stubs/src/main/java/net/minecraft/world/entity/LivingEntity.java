// Stand-in for the game's type net.minecraft.world.entity.LivingEntity: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * An entity with health from its attributes, damage with invulnerability frames, death and drops, effects that
 * tick down, and items in hands and equipment slots.
 */
public class LivingEntity extends Entity {
    /**
     * Default attributes per entity type, filled by the loader's EntityAttributeCreationEvent (the mod's
     * createAttributes suppliers); a living entity takes its base values from here.
     */
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> DEFAULT_ATTRIBUTES = new HashMap<>();

    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final EnumMap<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** What each slot held at the last tick: the items whose attribute modifiers the entity has. */
    private final EnumMap<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    protected boolean dead;
    /** Ticks since the last attack swing (players' attack strength grows with it). */
    protected int attackStrengthTicker;
    public int deathTime;
    public int hurtTime;
    protected float lastHurt;
    public float yBodyRot;
    public float yHeadRot;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    public boolean swinging;
    public InteractionHand swingingArm;
    public int swingTime;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private Player lastHurtByPlayer;
    private int lastHurtByPlayerMemoryTime;
    private LivingEntity lastHurtMob;
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedHand;
    private int useItemRemaining;
    private int ticksUsingItem;
    private BlockPos sleepingPos;
    private float speed;

    protected LivingEntity() {
        this.health = getMaxHealth();
    }

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    /** Attributes every living entity has (health, armour, speed, ...), with the game's base values. */
    public static AttributeSupplier.Builder createLivingAttributes() {
        AttributeSupplier.Builder builder = AttributeSupplier.builder();
        // This has only six attributes, while the game's living defaults hold more, among them
        // jump strength, gravity, scale and absorption.
        for (Holder<Attribute> attribute : List.of(Attributes.MAX_HEALTH, Attributes.KNOCKBACK_RESISTANCE,
                Attributes.MOVEMENT_SPEED, Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS, Attributes.STEP_HEIGHT)) {
            builder.add(attribute, attribute.value().getDefaultValue());
        }
        return builder;
    }

    // ---- attributes and health ----

    /** The entity's instance of the attribute, made from its type's default attributes on first use. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) {
            AttributeSupplier supplier = getType() == null ? null : DEFAULT_ATTRIBUTES.get(getType());
            // An attribute the type lacks still gets an instance at its default value here, while
            // in the game getAttribute gives null for an attribute the entity does not have.
            instance = supplier != null && supplier.hasAttribute(attribute) ? supplier.createInstance(attribute)
                    : new AttributeInstance(attribute, attribute.value().getDefaultValue());
            attributes.put(attribute, instance);
        }
        return instance;
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getValue();
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getBaseValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    /**
     * No heal event is posted here, while with NeoForge the game posts one that may change or
     * cancel the healing.
     */
    public void heal(float amount) {
        if (health > 0.0F) {
            setHealth(health + amount);
        }
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    public int getArmorValue() {
        return (int) Math.floor(getAttributeValue(Attributes.ARMOR));
    }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) {
            return;
        }
        if (level() instanceof ServerLevel) detectEquipmentUpdates();
        updatingUsingItem();
        // A swing always lasts six ticks here, while in the game haste shortens it and mining
        // fatigue lengthens it.
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
        aiStep();
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (health > getMaxHealth()) {
            health = getMaxHealth();
        }
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (lastHurtByPlayerMemoryTime > 0 && --lastHurtByPlayerMemoryTime == 0) {
            lastHurtByPlayer = null;
        }
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) {
            lastHurtByMob = null;
        }
        if (level() instanceof ServerLevel serverLevel) {
            tickEffects(serverLevel);
        }
        if (isDeadOrDying() && !isRemoved()) {
            tickDeath();
        }
    }

    /** A dead entity lies for 20 ticks and is then removed. */
    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved() && !(this instanceof Player)) {
            remove(RemovalReason.KILLED);
        }
    }

    /** Movement and AI; on the server the AI step runs here, then the entity jumps if asked and travels by its input. */
    public void aiStep() {
        if (level() instanceof ServerLevel serverLevel && !isDeadOrDying()) {
            serverAiStep();
        }
        if (level() instanceof ServerLevel && isEffectiveAi()) {
            if (jumping && onGround()) {
                jumpFromGround();
            }
            xxa *= 0.98F;
            zza *= 0.98F;
            travel(new Vec3(xxa, yya, zza));
        }
    }

    /** The server moves every living entity but a player, whose own client moves it. */
    @Override
    public boolean isEffectiveAi() {
        return !(this instanceof Player);
    }

    protected void jumpFromGround() {
        Vec3 motion = getDeltaMovement();
        // The jump is a fixed upward speed here; in the game it comes from the jump strength
        // attribute and the block's jump factor, jump boost adds to it, and sprinting adds a
        // forward push.
        setDeltaMovement(motion.x, getJumpPower(), motion.z);
    }

    protected void serverAiStep() {
    }

    /** The speed the movement controls set for walking. */
    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    public void setXxa(float xxa) {
        this.xxa = xxa;
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    public void setYya(float yya) {
        this.yya = yya;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    /**
     * Moves by the travel input: on the ground it speeds up by the entity's speed and slows by the ground's
     * friction, in the air by 0.02 and the air's drag; then the motion moves it, and gravity pulls it down, or, for
     * one with none (a flyer), the same drag slows its climb or descent.
     */
    public void travel(Vec3 travelVector) {
        // Every ground block drags like plain ground here (0.6 friction), so ice and slime are not
        // slippery, and water and lava move the entity like air; in the game the block's own
        // friction sets both the drag and the walking acceleration.
        float drag = onGround() ? 0.6F * 0.91F : 0.91F;
        moveRelative(onGround() ? getSpeed() : 0.02F, travelVector);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 motion = getDeltaMovement();
        double fall = isNoGravity() ? motion.y * drag : (motion.y - 0.08) * 0.98;
        setDeltaMovement(motion.x * drag, fall, motion.z * drag);
    }

    protected float getWaterSlowDown() {
        return 0.8F;
    }

    protected void doPush(Entity other) {
        // Only the other entity is pushed here, by a fixed 0.05 on each axis, while in the game
        // both entities move apart along the line between them.
        other.push(this.getX() < other.getX() ? 0.05 : -0.05, 0.0, this.getZ() < other.getZ() ? 0.05 : -0.05);
    }

    /** The height this entity steps up without jumping: its step height attribute. */
    public float maxUpStep() {
        return (float) getAttributeValue(Attributes.STEP_HEIGHT);
    }

    protected float getJumpPower() {
        return 0.42F;
    }

    public boolean canBreatheUnderwater() {
        return false;
    }

    // ---- damage and death ----

    /**
     * Damage on the server. Within the invulnerability frames a hit no stronger than the last one is ignored
     * (before any listener hears of it) and a stronger one hurts by the difference; otherwise the incoming-damage
     * event may change or cancel it; armour and resistance reduce it; at no health left the entity dies.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying()) {
            return false;
        }
        // Fire resistance blocks just these three damage types here, while the game tests the
        // whole fire damage tag, which also holds hot floor, fireballs and campfires.
        if (source.is(net.minecraft.world.damagesource.DamageTypes.IN_FIRE) || source.is(
                net.minecraft.world.damagesource.DamageTypes.ON_FIRE) || source.is(
                net.minecraft.world.damagesource.DamageTypes.LAVA)) {
            if (hasEffect(MobEffects.FIRE_RESISTANCE)) {
                return false;
            }
        }
        boolean inFrames = invulnerableTime > 10;
        if (inFrames && amount <= lastHurt) {
            return false;
        }
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) {
            return false;
        }
        amount = incoming.getAmount();
        float blocked = blockedByItem(source, amount);
        if (blocked > 0.0F) {
            amount -= blocked;
            if (amount <= 0.0F) {
                return false;
            }
        }
        if (inFrames) {
            if (amount <= lastHurt) {
                return false;
            }
            actuallyHurt(level, source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(level, source, amount);
            hurtTime = 10;
        }
        // A hit neither knocks the entity back nor plays a hurt sound here, while in the game a
        // hit from an attacker pushes the target away from it.
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living && attacker != this) {
            setLastHurtByMob(living);
            living.setLastHurtMob(this);
        }
        resolvePlayerResponsibleForDamage(source);
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source)) {
            return;
        }
        amount = getDamageAfterArmorAbsorb(source, amount);
        amount = getDamageAfterMagicAbsorb(source, amount);
        if (amount <= 0.0F) {
            return;
        }
        amount = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount)).getNewDamage();
        if (amount <= 0.0F) {
            return;
        }
        setHealth(getHealth() - amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount));
    }

    /** Armour takes away up to 80% of the damage, less against harder hits, more with toughness. */
    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        float armor = (float) getAttributeValue(Attributes.ARMOR);
        if (armor <= 0.0F || source.is(net.minecraft.world.damagesource.DamageTypes.GENERIC_KILL)
                || source.is(net.minecraft.world.damagesource.DamageTypes.FELL_OUT_OF_WORLD)
                || source.is(net.minecraft.world.damagesource.DamageTypes.MAGIC)) {
            return amount;
        }
        // The hit does not wear down the armour here, while in the game the absorbing armour
        // pieces take durability damage.
        float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float effective = Math.max(armor / 5.0F, armor - 4.0F * amount / (toughness + 8.0F));
        effective = Math.min(20.0F, effective);
        return amount * (1.0F - effective / 25.0F);
    }

    /** Resistance takes away a fifth of the damage per level. */
    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        // Only resistance counts here, while in the game protection enchantments and absorption
        // hearts also take part of the damage.
        MobEffectInstance resistance = getEffect(MobEffects.RESISTANCE);
        if (resistance == null || source.is(net.minecraft.world.damagesource.DamageTypes.GENERIC_KILL)
                || source.is(net.minecraft.world.damagesource.DamageTypes.FELL_OUT_OF_WORLD)) {
            return amount;
        }
        return Math.max(0.0F, amount * (1.0F - (resistance.getAmplifier() + 1) * 0.2F));
    }

    /** Dies: the death event may cancel it; otherwise the entity drops its loot and is removed after a while. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        dead = true;
        if (level() instanceof ServerLevel serverLevel) {
            dropAllDeathLoot(serverLevel, source);
        }
    }

    /** Loot and experience fall only while the mob-drops game rule is on. */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        if (!level.getGameRules().get(net.minecraft.world.level.gamerules.GameRules.MOB_DROPS)) {
            return;
        }
        boolean recentlyHit = lastHurtByPlayerMemoryTime > 0;
        java.util.List<net.minecraft.world.entity.item.ItemEntity> drops = new java.util.ArrayList<>();
        captureDrops(drops);
        dropFromLootTable(level, source, recentlyHit);
        dropCustomDeathLoot(level, source, recentlyHit);
        captureDrops(null);
        if (!NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingDropsEvent(this, source, drops, recentlyHit)).isCanceled()) {
            drops.forEach(level::addFreshEntity);
        }
        dropExperience(level, source.getEntity());
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    /** Rolls the entity type's loot table, entities/<id> in its namespace; a player's recent hit counts as theirs. */
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean recentlyHit) {
        net.minecraft.resources.Identifier id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(getType());
        var table = level.getServer().reloadableRegistries().getLootTable(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.LOOT_TABLE,
                net.minecraft.resources.Identifier.fromNamespaceAndPath(id.getNamespace(), "entities/" + id.getPath())));
        var params = new net.minecraft.world.level.storage.loot.LootParams.Builder(level)
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, this)
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, position())
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.DAMAGE_SOURCE, source);
        if (recentlyHit && lastHurtByPlayer != null) {
            params.withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.LAST_DAMAGE_PLAYER, lastHurtByPlayer);
        }
        table.getRandomItems(params.create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.ENTITY), random)
                .forEach(stack -> spawnAtLocation(level, stack));
    }

    protected void dropExperience(ServerLevel level, Entity killer) {
        int experience = getExperienceReward(level, killer);
        if (experience > 0 && lastHurtByPlayer != null) {
            var event = NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent(this, lastHurtByPlayer, experience));
            if (!event.isCanceled() && event.getDroppedExperience() > 0) {
                ExperienceOrb.award(level, position(), event.getDroppedExperience());
            }
        }
    }

    protected int getExperienceReward(ServerLevel level, Entity killer) {
        return 0;
    }

    @Override
    public void kill(ServerLevel level) {
        hurtServer(level, damageSources().genericKill(), Float.MAX_VALUE);
    }

    /**
     * Both this and getDeathSound give null here, while in the game they default to the generic
     * hurt and death sounds.
     */
    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    protected SoundEvent getDeathSound() {
        return null;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    public float getVoicePitch() {
        // The pitch is fixed here, while in the game it varies at random around 1 and babies speak
        // higher.
        return 1.0F;
    }

    /** The player to credit for the damage (the attacker, or a tamed animal's owner); remembered as such. */
    protected Player resolvePlayerResponsibleForDamage(DamageSource source) {
        Entity attacker = source.getEntity();
        Player player = attacker instanceof Player direct ? direct
                : attacker instanceof OwnableEntity owned && owned.getOwner() instanceof Player owner ? owner : null;
        if (player != null) {
            setLastHurtByPlayer(player, 100);
        }
        return player;
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public Player getLastHurtByPlayer() {
        return lastHurtByPlayer;
    }

    public void setLastHurtByPlayer(Player player, int memoryTime) {
        this.lastHurtByPlayer = player;
        this.lastHurtByPlayerMemoryTime = memoryTime;
    }

    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public void setLastHurtMob(Entity entity) {
        this.lastHurtMob = entity instanceof LivingEntity living ? living : null;
    }

    public void resetCurrentImpulseContext() {
    }

    /** Attacks the target with this entity's attack damage. */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean hurt = target.hurtServer(level, damageSources().mobAttack(this), damage);
        if (hurt) {
            setLastHurtMob(target);
        }
        return hurt;
    }

    public boolean canAttack(LivingEntity target) {
        return !(target instanceof Player player && (player.isCreative() || player.isSpectator())) && target.canBeSeenAsEnemy();
    }

    public boolean canBeSeenAsEnemy() {
        return !isInvulnerable() && canBeSeenByAnyone();
    }

    public boolean canBeSeenByAnyone() {
        return !isSpectator() && isAlive();
    }

    /** Pushes away from the given direction; knockback resistance lowers it. */
    public void knockback(double strength, double x, double z) {
        // Only the event's cancellation is used here, while with NeoForge the game also takes the
        // strength and direction a listener sets.
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent(this, (float) strength)).isCanceled()) {
            return;
        }
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) {
            return;
        }
        hurtMarked = true;
        Vec3 motion = getDeltaMovement();
        double length = Math.sqrt(x * x + z * z);
        if (length < 1.0E-5) {
            return;
        }
        double pushX = x / length * strength;
        double pushZ = z / length * strength;
        setDeltaMovement(motion.x / 2.0 - pushX, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
                motion.z / 2.0 - pushZ);
    }

    /** Knockback from a given damage; the source and amount do not change it. */
    public void knockback(double strength, double x, double z, DamageSource source, float amount) {
        knockback(strength, x, z);
    }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) {
            return false;
        }
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        if (from.distanceToSqr(to) > 128.0 * 128.0) {
            return false;
        }
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    public float getAttackAnim(float partialTick) {
        return swinging ? swingTime / 6.0F : 0.0F;
    }

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        swinging = true;
        swingTime = 0;
        swingingArm = hand;
    }

    // A swing played with the given animation (the stand-in keeps only that the arm swings).
    public void swing(InteractionHand hand, net.minecraft.world.item.component.SwingAnimation animation) {
        swing(hand, false);
    }

    /**
     * Moves to the position if it stands on a block with room above; answers whether it moved. Drops down to the
     * first block below the position, like landing after a teleport.
     */
    public boolean randomTeleport(double x, double y, double z, boolean broadcast) {
        Level level = level();
        BlockPos pos = BlockPos.containing(x, y, z);
        int floor = level.getMinY();
        // Only air counts as empty here, so grass, water or snow layers stop the fall or the move,
        // while in the game the entity falls through any block that does not block motion and must
        // not collide where it lands; the broadcast flag is ignored.
        while (pos.getY() > floor && level.getBlockState(pos.below()).isAir()) {
            pos = pos.below();
        }
        if (pos.getY() <= floor || !level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir()) {
            return false;
        }
        teleportTo(x, pos.getY(), z);
        return true;
    }

    public boolean randomTeleport(double x, double y, double z, boolean broadcast, ItemStack usedItem) {
        return randomTeleport(x, y, z, broadcast);
    }

    // ---- effects ----

    protected void tickEffects(ServerLevel level) {
        for (MobEffectInstance instance : List.copyOf(activeEffects.values())) {
            if (!instance.tickServer(level, this)) {
                removeEffectInstance(instance);
            }
        }
    }

    public boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    /** Adds or strengthens an effect if the entity can take it and no listener refuses it. */
    public boolean addEffect(MobEffectInstance instance, Entity source) {
        MobEffectEvent.Applicable event = NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, instance));
        if (!event.getApplicationResult(canBeAffected(instance))) {
            return false;
        }
        MobEffect effect = instance.getEffect().value();
        MobEffectInstance existing = activeEffects.get(effect);
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, existing, instance, source));
        if (existing == null) {
            MobEffectInstance added = new MobEffectInstance(instance);
            activeEffects.put(effect, added);
            added.onEffectStarted(this);
            effect.addAttributeModifiers(this, added.getAmplifier());
            added.onEffectAdded(this);
            return true;
        }
        if (existing.update(instance)) {
            effect.addAttributeModifiers(this, existing.getAmplifier());
            return true;
        }
        return false;
    }

    public void forceAddEffect(MobEffectInstance instance, Entity source) {
        MobEffect effect = instance.getEffect().value();
        MobEffectInstance added = new MobEffectInstance(instance);
        activeEffects.put(effect, added);
        effect.addAttributeModifiers(this, added.getAmplifier());
        added.onEffectAdded(this);
    }

    public boolean canBeAffected(MobEffectInstance instance) {
        // Any effect applies here, while in the game types tagged for it ignore poison and
        // regeneration, infested or oozing.
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance instance = activeEffects.get(effect.value());
        if (instance == null) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.MobEffectEvent.Remove(this, instance)).isCanceled()) {
            return false;
        }
        removeEffectInstance(instance);
        return true;
    }

    private void removeEffectInstance(MobEffectInstance instance) {
        MobEffect effect = instance.getEffect().value();
        activeEffects.remove(effect);
        effect.removeAttributeModifiers(this);
    }

    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) {
            return false;
        }
        for (MobEffectInstance instance : List.copyOf(activeEffects.values())) {
            removeEffectInstance(instance);
        }
        return true;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return List.copyOf(activeEffects.values());
    }

    // ---- hands and equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    /**
     * Moves the attribute modifiers of what changed in each slot since the last tick: the item taken off loses its
     * modifiers for the slot, the item put on gives its own.
     */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack current = getItemBySlot(slot);
            // No equipment change event is posted here, while with NeoForge the game posts one for
            // each changed slot.
            if (ItemStack.matches(last, current)) continue;
            for (var entry : last.getOrDefault(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS,
                    net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY).modifiers()) {
                if (entry.slot().test(slot)) getAttribute(entry.attribute()).removeModifier(entry.modifier().id());
            }
            for (var entry : current.getOrDefault(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS,
                    net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY).modifiers()) {
                if (!entry.slot().test(slot)) continue;
                AttributeInstance instance = getAttribute(entry.attribute());
                instance.removeModifier(entry.modifier().id());
                instance.addTransientModifier(entry.modifier());
            }
            lastEquipment.put(slot, current.copy());
        }
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public boolean isHolding(net.minecraft.world.item.Item item) {
        return getMainHandItem().is(item) || getOffhandItem().is(item);
    }

    /** Called when the item in the slot broke while this entity used it. */
    public void onEquippedItemBroken(net.minecraft.world.item.Item item, EquipmentSlot slot) {
    }

    public HumanoidArm getMainArm() {
        // It is always the right arm here, while in the game players choose their main arm and
        // mobs can be left-handed.
        return HumanoidArm.RIGHT;
    }

    public void startUsingItem(InteractionHand hand) {
        // No use-item events are posted at start, tick or finish here, while with NeoForge the
        // game posts them so listeners can change the duration or the result.
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) {
            return;
        }
        useItem = stack;
        usedHand = hand;
        ticksUsingItem = 0;
        useItemRemaining = stack.getItem().getUseDuration(stack, this);
    }

    private void updatingUsingItem() {
        if (!isUsingItem()) {
            return;
        }
        ticksUsingItem++;
        // The held stack must be the very same object here, so a copy stops the use; the game
        // keeps going while the hand holds the same item and calls the item's per-tick use hook,
        // which is never called here.
        if (getItemInHand(usedHand) != useItem) {
            stopUsingItem();
        } else if (--useItemRemaining == 0) {
            completeUsingItem();
        }
    }

    protected void completeUsingItem() {
        if (level() instanceof ServerLevel) {
            ItemStack result = useItem.getItem().finishUsingItem(useItem, level(), this);
            if (result != useItem) {
                setItemInHand(usedHand, result);
            }
        }
        stopUsingItem();
    }

    public void releaseUsingItem() {
        if (isUsingItem()) {
            useItem.getItem().releaseUsing(useItem, level(), this, useItemRemaining);
        }
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        usedHand = null;
        useItemRemaining = 0;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public InteractionHand getUsedItemHand() {
        return usedHand == null ? InteractionHand.MAIN_HAND : usedHand;
    }

    public int getTicksUsingItem() {
        return isUsingItem() ? ticksUsingItem : 0;
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    /**
     * The damage a raised blocking item stops: its blocking component decides by the angle between the view and
     * the source's position (none without a position); the item wears by 1 plus the whole damage blocked.
     */
    private float blockedByItem(DamageSource source, float amount) {
        if (amount <= 0.0F || !isBlocking() || source.getSourcePosition() == null) {
            return 0.0F;
        }
        net.minecraft.world.item.component.BlocksAttacks blocks = useItem.get(net.minecraft.core.component.DataComponents.BLOCKS_ATTACKS);
        if (blocks == null) {
            return 0.0F;
        }
        Vec3 toSource = source.getSourcePosition().subtract(position());
        Vec3 view = getLookAngle();
        double horizontal = Math.sqrt(toSource.x * toSource.x + toSource.z * toSource.z)
                * Math.sqrt(view.x * view.x + view.z * view.z);
        double angle = horizontal < 1.0E-7 ? 0.0 : Math.acos(Math.max(-1.0, Math.min(1.0, (toSource.x * view.x + toSource.z * view.z) / horizontal)));
        float blocked = blocks.resolveBlockedDamage(source, amount, angle);
        if (blocked > 0.0F) {
            useItem.hurtAndBreak(1 + (int) Math.floor(blocked), this, getUsedItemHand());
        }
        return blocked;
    }

    /**
     * Only shields block here, and from the first tick of use, while in the game any item with the
     * blocking component blocks once its block delay has passed.
     */
    public boolean isBlocking() {
        return isUsingItem() && useItem.getItem() instanceof ShieldItem;
    }

    // ---- sleeping, flying ----

    public Optional<BlockPos> getSleepingPos() {
        return Optional.ofNullable(sleepingPos);
    }

    public void setSleepingPos(BlockPos pos) {
        this.sleepingPos = pos;
    }

    public void clearSleepingPos() {
        this.sleepingPos = null;
    }

    public boolean isSleeping() {
        return sleepingPos != null;
    }

    /**
     * It is always false here, while in the game it is true while gliding with elytra.
     */
    public boolean isFallFlying() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator();
    }

    @Override
    public boolean isAttackable() {
        return true;
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // Teams are ignored here, while in the game entities on the same team are allied.
        return false;
    }

    // ---- save and load ----

    /** The attributes whose base values are saved, by name (the stand-in's attributes have no registry). */
    private static final Map<String, Holder<Attribute>> SAVED_ATTRIBUTES = Map.ofEntries(
            Map.entry("armor", Attributes.ARMOR), Map.entry("armor_toughness", Attributes.ARMOR_TOUGHNESS),
            Map.entry("attack_damage", Attributes.ATTACK_DAMAGE), Map.entry("attack_knockback", Attributes.ATTACK_KNOCKBACK),
            Map.entry("attack_speed", Attributes.ATTACK_SPEED), Map.entry("follow_range", Attributes.FOLLOW_RANGE),
            Map.entry("knockback_resistance", Attributes.KNOCKBACK_RESISTANCE), Map.entry("max_health", Attributes.MAX_HEALTH),
            Map.entry("movement_speed", Attributes.MOVEMENT_SPEED));

    @Override
    protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {
        output.putFloat("Health", health);
        output.putShort("HurtTime", (short) hurtTime);
        output.putShort("DeathTime", (short) deathTime);
        // What the entity wears and holds, one entry a slot
        equipment.forEach((slot, stack) -> {
            if (!stack.isEmpty()) output.store("Equipment." + slot.name(), ItemStack.CODEC, stack);
        });
        // and the base values of its attributes
        SAVED_ATTRIBUTES.forEach((name, attribute) -> {
            AttributeInstance instance = attributes.get(attribute);
            if (instance != null) output.putDouble("Attribute." + name, instance.getBaseValue());
        });
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {
        health = input.getFloatOr("Health", getMaxHealth());
        hurtTime = input.getShortOr("HurtTime", (short) 0);
        deathTime = input.getShortOr("DeathTime", (short) 0);
        for (EquipmentSlot slot : EquipmentSlot.values())
            input.read("Equipment." + slot.name(), ItemStack.CODEC).ifPresent(stack -> equipment.put(slot, stack));
        SAVED_ATTRIBUTES.forEach((name, attribute) -> {
            double base = input.getDoubleOr("Attribute." + name, Double.NaN);
            if (!Double.isNaN(base)) getAttribute(attribute).setBaseValue(base);
        });
    }
}
