/*
 * Runs a persistent, non-despawning nether trader mob that gives each player a fetch quest,
 * remembers it per player, and pays a random reward when the player comes back carrying enough of
 * the requested item. Quest, cooldown, greeting, warning and anger state all live as per-player
 * keys in the entity's persistent data tag, built by the key helpers and read back by getQuest,
 * questCooldown and isAngry. Server ticks greet nearby players every second, and right-clicks run
 * the quest flow in mobInteract. A first player hit only warns; a second hit within the warning
 * window turns the broker hostile, which feeds the target goal. When calm, BrokerRoutineGoal walks
 * it to nearby portal blocks or fires and sets a synced routine value for clients.
 */
package com.telrenor.ghostworks.entity;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class NetherBrokerEntity extends PathfinderMob {
    /**
     * Radius handed to setHomeTo, which keeps the mob near its portal home and lets
     * MoveTowardsRestrictionGoal pull it back.
     */
    public static final int HOME_RADIUS = 12;
    public static final int GREETING_RADIUS = 10;
    /**
     * Tick spans at 20 ticks per second: 12000 ticks between greetings to one player is 10
     * minutes, anger lasts 18000 ticks (15 minutes), and a warning stays live for 200 ticks (10
     * seconds).
     */
    public static final long GREETING_COOLDOWN = 12_000L;
    public static final long ANGER_COOLDOWN = 18_000L;
    public static final long WARNING_WINDOW = 200L;
    /**
     * Routine ids sent to clients through DATA_ROUTINE, telling them what the broker is doing
     * right now.
     */
    public static final int ROUTINE_IDLE = 0;
    public static final int ROUTINE_INSPECT_PORTAL = 1;
    public static final int ROUTINE_WARM_HANDS = 2;

    /**
     * Persistent-data key holding the game time at which anger ends, shared by every player.
     */
    private static final String ANGRY_UNTIL_TAG = "NetherBrokerAngryUntil";
    private static final EntityDataAccessor<Integer> DATA_APPEARANCE = SynchedEntityData.defineId(
            NetherBrokerEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_ROUTINE = SynchedEntityData.defineId(
            NetherBrokerEntity.class, EntityDataSerializers.INT);

    /**
     * Quest pools, one per difficulty; each offer asks for a random count between minimum and
     * maximum inclusive.
     */
    private static final QuestOffer[] EASY_QUESTS = {
            new QuestOffer(Items.NETHERRACK, 48, 64, Difficulty.EASY),
            new QuestOffer(Items.QUARTZ, 16, 32, Difficulty.EASY),
            new QuestOffer(Items.SOUL_SAND, 20, 36, Difficulty.EASY),
            new QuestOffer(Items.BASALT, 24, 40, Difficulty.EASY),
            new QuestOffer(Items.BLACKSTONE, 24, 40, Difficulty.EASY),
            new QuestOffer(Items.NETHER_BRICK, 16, 28, Difficulty.EASY),
            new QuestOffer(Items.GLOWSTONE_DUST, 12, 24, Difficulty.EASY),
    };

    private static final QuestOffer[] MEDIUM_QUESTS = {
            new QuestOffer(Items.NETHER_WART, 12, 20, Difficulty.MEDIUM),
            new QuestOffer(Items.MAGMA_CREAM, 8, 14, Difficulty.MEDIUM),
            new QuestOffer(Items.BLAZE_ROD, 5, 9, Difficulty.MEDIUM),
            new QuestOffer(Items.GHAST_TEAR, 2, 4, Difficulty.MEDIUM),
            new QuestOffer(Items.OBSIDIAN, 10, 18, Difficulty.MEDIUM),
            new QuestOffer(Items.CRYING_OBSIDIAN, 6, 12, Difficulty.MEDIUM),
            new QuestOffer(Items.GOLD_INGOT, 12, 20, Difficulty.MEDIUM),
    };

    private static final QuestOffer[] HARD_QUESTS = {
            new QuestOffer(Items.WITHER_SKELETON_SKULL, 1, 2, Difficulty.HARD),
            new QuestOffer(Items.ANCIENT_DEBRIS, 2, 4, Difficulty.HARD),
            new QuestOffer(Items.NETHERITE_SCRAP, 2, 3, Difficulty.HARD),
            new QuestOffer(Items.RESPAWN_ANCHOR, 1, 2, Difficulty.HARD),
            new QuestOffer(Items.LODESTONE, 1, 1, Difficulty.HARD),
            new QuestOffer(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE, 1, 1, Difficulty.HARD),
    };

    /**
     * Anchor for the home restriction and the routine block search; set on the first server tick
     * if nothing was loaded.
     */
    private BlockPos portalHome;
    /**
     * Game time before which BrokerRoutineGoal may not start again; written by the goal's stop.
     */
    private long nextRoutineTime;

    /**
     * Sets up a named, persistent mob that never drops its golden sword and gives no experience on
     * death.
     */
    public NetherBrokerEntity(EntityType<? extends NetherBrokerEntity> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        this.setPersistenceRequired();
        // Appearance is fixed at variant 3 both here and on load.
        this.setAppearanceVariant(3);
        this.setCustomName(Component.translatable("entity.ghostworks.nether_broker"));
        this.setCustomNameVisible(true);
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.GOLDEN_SWORD));
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 80.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.ARMOR, 20.0)
                .add(Attributes.ARMOR_TOUGHNESS, 8.0)
                .add(Attributes.ATTACK_DAMAGE, 7.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_APPEARANCE, 0);
        builder.define(DATA_ROUTINE, ROUTINE_IDLE);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Melee chases only a target picked by the target selector, which only picks players while
        // the broker is angry.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15, true));
        this.goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 1.0));
        this.goalSelector.addGoal(5, new BrokerRoutineGoal(this));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.68));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Arguments after Player.class are the random check interval, must-see and must-reach
        // flags; the predicate restricts targeting to the anger window.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<Player>(
                this,
                Player.class,
                5,
                true,
                false,
                (target, level) -> this.isAngry()));
    }

    public int getAppearanceVariant() {
        // floorMod keeps the value in 0..3 even if a negative number reached the synced field, for
        // example -1 reads as 3.
        return Math.floorMod(this.entityData.get(DATA_APPEARANCE), 4);
    }

    public void setAppearanceVariant(int variant) {
        this.entityData.set(DATA_APPEARANCE, Math.floorMod(variant, 4));
    }

    public int getRoutine() {
        return this.entityData.get(DATA_ROUTINE);
    }

    private void setRoutine(int routine) {
        this.entityData.set(DATA_ROUTINE, routine);
    }

    /**
     * Stores an immutable copy so a mutable position passed in cannot shift the home later, then
     * applies it as the restriction centre.
     */
    public void setPortalHome(BlockPos home) {
        this.portalHome = home.immutable();
        this.setHomeTo(this.portalHome, HOME_RADIUS);
    }

    @Override
    public void tick() {
        super.tick();
        // All quest, greeting and target logic is server side; clients only see the synced data.
        if (this.level().isClientSide()) {
            return;
        }
        if (this.portalHome == null) {
            this.setPortalHome(this.blockPosition());
        }
        // Drops any leftover target once anger has expired, so the melee goal stops chasing
        // without waiting for it to lose interest.
        if (!this.isAngry() && this.getTarget() != null) {
            this.setTarget(null);
            this.getNavigation().stop();
        }
        // Greeting checks run once per second (every 20 ticks) instead of every tick.
        if (this.tickCount % 20 == 0 && this.level() instanceof ServerLevel serverLevel) {
            this.greetNearbyPlayers(serverLevel);
        }
    }

    private void greetNearbyPlayers(ServerLevel level) {
        // Compared against a squared distance, so this means players within 10 blocks.
        double maximumDistance = 100.0;
        for (ServerPlayer player : level.players()) {
            // Spectators, far players and players greeted within the last GREETING_COOLDOWN ticks
            // are skipped.
            if (player.isSpectator() || this.distanceToSqr(player) > maximumDistance
                    || !this.isGreetingReady(player.getUUID(), level.getGameTime())) {
                continue;
            }
            // The greeting is recorded before the message is built, so each player gets at most
            // one greeting per cooldown.
            this.recordGreeting(player.getUUID(), level.getGameTime());
            Quest quest = this.getQuest(player.getUUID());
            Component message;
            // Message priority: anger first, then an open quest with its count and item, then a
            // reward cooldown, else a generic line.
            if (this.isAngry()) {
                message = Component.translatable("message.ghostworks.nether_broker.nearby_angry");
            } else if (quest != null) {
                message = Component.translatable("message.ghostworks.nether_broker.nearby_active",
                        quest.count(), quest.item().getName(new ItemStack(quest.item())));
            } else if (this.questCooldown(player.getUUID()) > level.getGameTime()) {
                message = Component.translatable("message.ghostworks.nether_broker.nearby_cooldown");
            } else {
                int line = Math.floorMod(player.getUUID().hashCode()
                        + (int) (level.getGameTime() / GREETING_COOLDOWN), 4);
                message = Component.translatable("message.ghostworks.nether_broker.nearby." + line);
            }
            player.sendSystemMessage(message.copy().withStyle(ChatFormatting.DARK_RED));
        }
    }

    public boolean isGreetingReady(UUID playerId, long gameTime) {
        // The default of minus one cooldown makes a never-greeted player ready right away: at game
        // time 0, 0 - (-12000) = 12000 meets the threshold.
        long lastGreeting = this.getPersistentData().getLongOr(greetingKey(playerId), -GREETING_COOLDOWN);
        return gameTime - lastGreeting >= GREETING_COOLDOWN;
    }

    /**
     * Stores the game time of the last greeting for this player; isGreetingReady measures from it.
     */
    public void recordGreeting(UUID playerId, long gameTime) {
        this.getPersistentData().putLong(greetingKey(playerId), gameTime);
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Clients report success without changing anything; the server does the real work.
        if (this.level().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }
        if (this.isAngry()) {
            // Remaining ticks are rounded up to whole seconds and never shown as less than 1; 21
            // ticks left gives (21 + 19) / 20 = 2 seconds.
            long seconds = Math.max(1L, (this.getAngryUntil() - this.level().getGameTime() + 19L) / 20L);
            player.sendSystemMessage(Component.translatable(
                    "message.ghostworks.nether_broker.angry_cooldown", seconds)
                    .withStyle(ChatFormatting.DARK_RED));
            return InteractionResult.SUCCESS_SERVER;
        }

        // Cooldown is an absolute game time written when a quest is turned in; 0 means none.
        long cooldown = this.questCooldown(player.getUUID());
        if (cooldown > this.level().getGameTime()) {
            long seconds = Math.max(1L, (cooldown - this.level().getGameTime() + 19L) / 20L);
            player.sendSystemMessage(Component.translatable(
                    "message.ghostworks.nether_broker.cooldown", seconds)
                    .withStyle(ChatFormatting.GRAY));
            return InteractionResult.SUCCESS_SERVER;
        }

        Quest quest = this.getQuest(player.getUUID());
        if (quest == null) {
            // With no stored quest a new one is rolled and saved, and the click ends there so the
            // player must return with the items.
            quest = this.assignQuest(serverPlayer);
            player.sendSystemMessage(Component.translatable(
                    "message.ghostworks.nether_broker.assigned",
                    Component.translatable(quest.difficulty().translationKey)
                            .withStyle(quest.difficulty().color),
                    quest.count(),
                    quest.item().getName(new ItemStack(quest.item()))).withStyle(ChatFormatting.GOLD));
            player.sendSystemMessage(Component.translatable("message.ghostworks.nether_broker.return")
                    .withStyle(ChatFormatting.DARK_GRAY));
            return InteractionResult.SUCCESS_SERVER;
        }

        // Counts across every inventory slot, so the items may be split over several stacks.
        int carried = countItem(serverPlayer, quest.item());
        if (carried < quest.count()) {
            player.sendSystemMessage(Component.translatable(
                    "message.ghostworks.nether_broker.progress",
                    quest.item().getName(new ItemStack(quest.item())),
                    carried,
                    quest.count()).withStyle(ChatFormatting.RED));
            return InteractionResult.SUCCESS_SERVER;
        }

        // Runs only after the count check above, so the full amount is there to remove.
        consumeItem(serverPlayer, quest.item(), quest.count());
        ItemStack reward = createReward(quest.difficulty());
        // The name is taken before the stack is handed to the inventory, which may shrink it while
        // merging.
        Component rewardName = reward.getHoverName().copy();
        // Whatever does not fit in the inventory is dropped at the player instead of being lost.
        if (!serverPlayer.getInventory().add(reward)) {
            serverPlayer.drop(reward, false);
        }
        this.clearQuest(player.getUUID());
        // The next quest is blocked until now plus the difficulty's cooldown, for example 4800
        // ticks (4 minutes) after an easy quest.
        this.getPersistentData().putLong(
                key(player.getUUID(), "Cooldown"),
                this.level().getGameTime() + quest.difficulty().cooldownTicks);
        player.sendSystemMessage(Component.translatable(
                "message.ghostworks.nether_broker.complete", rewardName)
                .withStyle(ChatFormatting.GREEN));
        this.playSound(SoundEvents.PIGLIN_CELEBRATE, 1.0F, 0.85F);
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.FLAME, this.getX(), this.getY(0.7), this.getZ(),
                    14, 0.4, 0.55, 0.4, 0.025);
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Rolls difficulty, then an offer, then a count, and writes all three to persistent data so
     * getQuest rebuilds the same quest later.
     */
    private Quest assignQuest(ServerPlayer player) {
        int roll = this.random.nextInt(100);
        // A roll of 0-49 gives easy (50%), 50-84 medium (35%) and 85-99 hard (15%).
        QuestOffer[] pool = roll < 50 ? EASY_QUESTS : roll < 85 ? MEDIUM_QUESTS : HARD_QUESTS;
        QuestOffer offer = pool[this.random.nextInt(pool.length)];
        // The count is inclusive of both ends; netherrack 48..64 adds nextInt(17), a value from 0
        // to 16.
        int count = offer.minimum() + this.random.nextInt(offer.maximum() - offer.minimum() + 1);
        Identifier itemId = BuiltInRegistries.ITEM.getKey(offer.item());
        // The item is stored as its registry id string so it can be looked up again.
        this.getPersistentData().putString(key(player.getUUID(), "Item"), itemId.toString());
        this.getPersistentData().putInt(key(player.getUUID(), "Count"), count);
        this.getPersistentData().putInt(key(player.getUUID(), "Difficulty"), offer.difficulty().ordinal());
        return new Quest(offer.item(), count, offer.difficulty());
    }

    /**
     * Rebuilds the quest from stored keys and returns null when no usable item is stored, which
     * callers treat as no active quest.
     */
    private Quest getQuest(UUID playerId) {
        String itemText = this.getPersistentData().getStringOr(key(playerId, "Item"), "");
        Identifier itemId = Identifier.tryParse(itemText);
        Item item = itemId == null ? null : BuiltInRegistries.ITEM.getValue(itemId);
        // An id that cannot be parsed, or that resolves to air, means no quest.
        if (item == null || item == Items.AIR) {
            return null;
        }
        // Stored values are guarded: the count is at least 1 and the difficulty is clamped to an
        // ordinal of 0..2 so the values() lookup cannot fail.
        int count = Math.max(1, this.getPersistentData().getIntOr(key(playerId, "Count"), 1));
        int difficulty = Math.clamp(this.getPersistentData().getIntOr(key(playerId, "Difficulty"), 0), 0, 2);
        return new Quest(item, count, Difficulty.values()[difficulty]);
    }

    /**
     * Returns the absolute game time the player's cooldown ends, or 0 if none was ever set.
     */
    private long questCooldown(UUID playerId) {
        return this.getPersistentData().getLongOr(key(playerId, "Cooldown"), 0L);
    }

    /**
     * Removes only the quest keys; the cooldown key stays so the next quest waits.
     */
    private void clearQuest(UUID playerId) {
        this.getPersistentData().remove(key(playerId, "Item"));
        this.getPersistentData().remove(key(playerId, "Count"));
        this.getPersistentData().remove(key(playerId, "Difficulty"));
    }

    /**
     * Adds up stack sizes in every inventory slot holding the item.
     */
    private static int countItem(ServerPlayer player, Item item) {
        int total = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(item)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /**
     * Takes from slots in index order until the amount is met; needing 20 from stacks of 10 and 15
     * takes 10, then 10, leaving 5.
     */
    private static void consumeItem(ServerPlayer player, Item item, int amount) {
        int remaining = amount;
        for (int slot = 0; slot < player.getInventory().getContainerSize() && remaining > 0; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.is(item)) {
                continue;
            }
            int taken = Math.min(remaining, stack.getCount());
            stack.shrink(taken);
            remaining -= taken;
        }
        // Marks the inventory changed after stacks were shrunk in place.
        player.getInventory().setChanged();
    }

    /**
     * Each difficulty has six rewards, one picked uniformly by nextInt(6); for a base plus
     * nextInt(n) the count ranges over base..base+n-1, so quartz gives 16..32.
     */
    private ItemStack createReward(Difficulty difficulty) {
        return switch (difficulty) {
            case EASY -> switch (this.random.nextInt(6)) {
                case 0 -> new ItemStack(Items.QUARTZ, 16 + this.random.nextInt(17));
                case 1 -> new ItemStack(Items.GLOWSTONE_DUST, 12 + this.random.nextInt(13));
                case 2 -> new ItemStack(Items.GOLD_NUGGET, 24 + this.random.nextInt(25));
                case 3 -> new ItemStack(Items.MAGMA_CREAM, 4 + this.random.nextInt(5));
                case 4 -> new ItemStack(Items.NETHER_WART, 12 + this.random.nextInt(9));
                default -> new ItemStack(Items.OBSIDIAN, 2 + this.random.nextInt(3));
            };
            case MEDIUM -> switch (this.random.nextInt(6)) {
                case 0 -> new ItemStack(Items.ANCIENT_DEBRIS, 1);
                case 1 -> new ItemStack(Items.CRYING_OBSIDIAN, 6 + this.random.nextInt(5));
                case 2 -> new ItemStack(Items.BLAZE_ROD, 6 + this.random.nextInt(5));
                case 3 -> new ItemStack(Items.GHAST_TEAR, 3 + this.random.nextInt(3));
                case 4 -> new ItemStack(Items.OBSIDIAN, 8 + this.random.nextInt(5));
                default -> new ItemStack(Items.GOLD_INGOT, 12 + this.random.nextInt(9));
            };
            case HARD -> switch (this.random.nextInt(6)) {
                case 0 -> new ItemStack(Items.ANCIENT_DEBRIS, 3 + this.random.nextInt(3));
                case 1 -> new ItemStack(Items.NETHERITE_SCRAP, 2 + this.random.nextInt(3));
                case 2 -> new ItemStack(Items.WITHER_SKELETON_SKULL, 1 + this.random.nextInt(2));
                case 3 -> new ItemStack(Items.LODESTONE);
                case 4 -> new ItemStack(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE);
                default -> new ItemStack(Items.RESPAWN_ANCHOR);
            };
        };
    }

    /**
     * Helpers that expose quest state by player id, with null-safe defaults: air, 0 or null when
     * no quest is active.
     */
    public boolean hasQuest(UUID playerId) {
        return this.getQuest(playerId) != null;
    }

    public Item getQuestItem(UUID playerId) {
        Quest quest = this.getQuest(playerId);
        return quest == null ? Items.AIR : quest.item();
    }

    public int getQuestCount(UUID playerId) {
        Quest quest = this.getQuest(playerId);
        return quest == null ? 0 : quest.count();
    }

    public Difficulty getQuestDifficulty(UUID playerId) {
        Quest quest = this.getQuest(playerId);
        return quest == null ? null : quest.difficulty();
    }

    public long getQuestCooldownUntil(UUID playerId) {
        return this.questCooldown(playerId);
    }

    /**
     * Game time anger ends, or 0 when the broker was never angered.
     */
    public long getAngryUntil() {
        return this.getPersistentData().getLongOr(ANGRY_UNTIL_TAG, 0L);
    }

    /**
     * Anger is derived from game time, so it ends on its own without any reset step.
     */
    public boolean isAngry() {
        return this.getAngryUntil() > this.level().getGameTime();
    }

    public boolean isQuestLocked() {
        return this.isAngry();
    }

    /**
     * Per-player persistent-data keys; the UUID in the key keeps each player's quest separate.
     */
    private static String key(UUID playerId, String field) {
        return "NetherQuest_" + playerId + "_" + field;
    }

    private static String greetingKey(UUID playerId) {
        return "NetherGreeting_" + playerId;
    }

    private static String warningKey(UUID playerId) {
        return "NetherBrokerWarning_" + playerId;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        Entity attacker = source.getEntity();
        // Only a damage source whose entity is a player counts as a player hit.
        if (attacker instanceof Player player) {
            long gameTime = level.getGameTime();
            // While already angry, hits just deal damage and retarget without touching the warning
            // state.
            if (!this.isAngry()) {
                String warningKey = warningKey(player.getUUID());
                long warnedUntil = this.getPersistentData().getLongOr(warningKey, 0L);
                // A second hit inside the warning window angers the broker; a hit at tick 1000
                // warns until 1200, so another at 1150 sets anger until 1150 + 18000 = 19150.
                if (warnedUntil > gameTime) {
                    // The warning is removed so it cannot count toward anger again.
                    this.getPersistentData().remove(warningKey);
                    this.getPersistentData().putLong(ANGRY_UNTIL_TAG, gameTime + ANGER_COOLDOWN);
                    player.sendSystemMessage(Component.translatable("message.ghostworks.nether_broker.angered")
                            .withStyle(ChatFormatting.DARK_RED));
                    this.playSound(SoundEvents.PIGLIN_ANGRY, 1.15F, 0.72F);
                } else {
                    // A first hit, or a hit after the window ran out, only opens a fresh 200-tick
                    // warning.
                    this.getPersistentData().putLong(warningKey, gameTime + WARNING_WINDOW);
                    player.sendSystemMessage(Component.translatable("message.ghostworks.nether_broker.warning")
                            .withStyle(ChatFormatting.GOLD));
                    this.playSound(SoundEvents.PIGLIN_HURT, 0.9F, 0.8F);
                }
            }
            // Damage is applied in every player case; the target is set afterwards so it follows
            // anger that this hit may have just started.
            boolean hurt = super.hurtServer(level, source, damage);
            if (this.isAngry()) {
                this.setTarget(player);
            }
            return hurt;
        }
        if (attacker instanceof LivingEntity) {
            // Returning false means any non-player living attacker cannot hurt the broker.
            return false;
        }
        return super.hurtServer(level, source, damage);
    }

    @Override
    public boolean canBeSeenAsEnemy() {
        return false;
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // While angry, players are valid targets unless in creative or spectator mode or dead;
        // otherwise the parent rule applies.
        if (target instanceof Player player && this.isAngry()) {
            return !player.isCreative() && !player.isSpectator() && player.isAlive();
        }
        return super.canAttack(target);
    }

    @Override
    public boolean removeWhenFarAway(double distanceSquared) {
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.PIGLIN_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PIGLIN_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PIGLIN_DEATH;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("NetherBrokerAppearance", this.getAppearanceVariant());
        output.putBoolean("NetherBrokerDurabilityV2", true);
        if (this.portalHome != null) {
            output.putLong("NetherBrokerHome", this.portalHome.asLong());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Loading data without the marker while at 30 health or less restores full health.
        if (!input.getBooleanOr("NetherBrokerDurabilityV2", false) && this.getHealth() <= 30.0F) {
            this.setHealth(this.getMaxHealth());
        }
        // Appearance is forced back to 3 whatever was saved.
        this.setAppearanceVariant(3);
        // setPortalHome also reapplies the home restriction; with no saved home, tick sets one at
        // the current position.
        input.getLong("NetherBrokerHome").ifPresent(value -> this.setPortalHome(BlockPos.of(value)));
        this.setPersistenceRequired();
        // Re-equips the sword with zero drop chance so a routine that ended mid-swap is undone on
        // load.
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.GOLDEN_SWORD));
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    /**
     * Each difficulty carries its name key, chat color and turn-in cooldown in ticks: 4800 (4
     * min), 8400 (7 min) and 14400 (12 min).
     */
    public enum Difficulty {
        EASY("quest.ghostworks.nether_difficulty.easy", ChatFormatting.GREEN, 4800L),
        MEDIUM("quest.ghostworks.nether_difficulty.medium", ChatFormatting.GOLD, 8400L),
        HARD("quest.ghostworks.nether_difficulty.hard", ChatFormatting.RED, 14400L);

        private final String translationKey;
        private final ChatFormatting color;
        private final long cooldownTicks;

        Difficulty(String translationKey, ChatFormatting color, long cooldownTicks) {
            this.translationKey = translationKey;
            this.color = color;
            this.cooldownTicks = cooldownTicks;
        }
    }

    /**
     * Pool entry: item with an inclusive count range and the difficulty it belongs to.
     */
    private record QuestOffer(Item item, int minimum, int maximum, Difficulty difficulty) {
    }

    /**
     * Quest as rebuilt from persistent data, with the count already chosen.
     */
    private record Quest(Item item, int count, Difficulty difficulty) {
    }

    /**
     * Idle goal that sends the calm broker to a nearby portal-frame block or fire, plays effects
     * there, and sets the synced routine value.
     */
    private static final class BrokerRoutineGoal extends Goal {
        private final NetherBrokerEntity broker;
        private BlockPos target;
        private int routine;
        /**
         * activityTicks counts down only while at the target; totalTicks caps the whole run
         * including walking; repathTicks spaces out path requests.
         */
        private int activityTicks;
        private int totalTicks;
        private int repathTicks;

        private BrokerRoutineGoal(NetherBrokerEntity broker) {
            this.broker = broker;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * Starts only on the server, while calm, without a target, not moving, after the cooldown,
         * and then only with a 1-in-80 chance per check.
         */
        @Override
        public boolean canUse() {
            if (!(this.broker.level() instanceof ServerLevel level)
                    || this.broker.isAngry()
                    || this.broker.getTarget() != null
                    || !this.broker.getNavigation().isDone()
                    || level.getGameTime() < this.broker.nextRoutineTime
                    || this.broker.random.nextInt(80) != 0) {
                return false;
            }
            // A random routine is tried first; if no matching block is nearby the other is tried,
            // and the goal starts only if one of them finds a target.
            boolean warmFirst = this.broker.random.nextBoolean();
            this.routine = warmFirst ? ROUTINE_WARM_HANDS : ROUTINE_INSPECT_PORTAL;
            this.target = this.findRoutineTarget(this.routine);
            if (this.target == null) {
                this.routine = warmFirst ? ROUTINE_INSPECT_PORTAL : ROUTINE_WARM_HANDS;
                this.target = this.findRoutineTarget(this.routine);
            }
            return this.target != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Ends after 240 ticks in total even if the broker never reached the target, or when
            // activity runs out, anger starts or a target appears.
            return this.target != null
                    && this.totalTicks < 240
                    && this.activityTicks > 0
                    && !this.broker.isAngry()
                    && this.broker.getTarget() == null;
        }

        @Override
        public void start() {
            // Activity lasts 100..180 ticks spent at the target.
            this.activityTicks = 100 + this.broker.random.nextInt(81);
            this.totalTicks = 0;
            this.repathTicks = 0;
            // The routine stays idle until the broker arrives, so clients do not show it while
            // walking.
            this.broker.setRoutine(ROUTINE_IDLE);
        }

        @Override
        public void stop() {
            this.broker.getNavigation().stop();
            this.broker.setRoutine(ROUTINE_IDLE);
            this.broker.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.GOLDEN_SWORD));
            this.broker.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
            this.broker.nextRoutineTime = this.broker.level().getGameTime() + 300L + this.broker.random.nextInt(601);
            this.target = null;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            this.totalTicks++;
            this.broker.getLookControl().setLookAt(
                    this.target.getX() + 0.5, this.target.getY() + 0.5, this.target.getZ() + 0.5, 18.0F, 18.0F);
            // Squared stop distances: 8.0 is about 2.83 blocks for fires, 6.25 is 2.5 blocks for
            // portal blocks.
            double stopDistance = this.routine == ROUTINE_WARM_HANDS ? 8.0 : 6.25;
            if (this.broker.distanceToSqr(this.target.getX() + 0.5, this.target.getY() + 0.5, this.target.getZ() + 0.5)
                    > stopDistance) {
                this.broker.setRoutine(ROUTINE_IDLE);
                // repathTicks starts at 0, so the first path is requested at once and then every
                // 20 ticks while out of range.
                if (this.repathTicks-- <= 0) {
                    this.broker.getNavigation().moveTo(this.target.getX() + 0.5, this.target.getY(),
                            this.target.getZ() + 0.5, 0.82);
                    this.repathTicks = 20;
                }
                return;
            }

            this.broker.getNavigation().stop();
            // Items and routine are only changed on arrival or after walking away, not every tick.
            if (this.broker.getRoutine() != this.routine) {
                this.broker.setRoutine(this.routine);
                if (this.routine == ROUTINE_INSPECT_PORTAL) {
                    // Inspecting holds a compass; warming hands leaves both hands empty.
                    this.broker.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.COMPASS));
                    this.broker.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
                } else {
                    this.broker.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
                    this.broker.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
                }
            }

            this.activityTicks--;
            if (!(this.broker.level() instanceof ServerLevel level)) {
                return;
            }
            // Effects fire when the countdown is a multiple of 36 for portals or 28 for fires, so
            // about every 1.8 or 1.4 seconds.
            if (this.routine == ROUTINE_INSPECT_PORTAL && this.activityTicks % 36 == 0) {
                level.sendParticles(ParticleTypes.PORTAL, this.target.getX() + 0.5, this.target.getY() + 0.7,
                        this.target.getZ() + 0.5, 5, 0.18, 0.35, 0.18, 0.08);
                this.broker.playSound(SoundEvents.RESPAWN_ANCHOR_AMBIENT, 0.32F, 0.72F);
            } else if (this.routine == ROUTINE_WARM_HANDS && this.activityTicks % 28 == 0) {
                level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.95F, 0.24F, 0.06F),
                        this.broker.getX(), this.broker.getY(0.55), this.broker.getZ(), 3, 0.18, 0.12, 0.18, 0.01);
                this.broker.playSound(SoundEvents.FIRE_AMBIENT, 0.28F, 0.9F + this.broker.random.nextFloat() * 0.2F);
            }
        }

        /**
         * Scans a 17 x 9 x 17 box (2601 positions) around home and returns the matching block
         * closest to the broker itself, or null if none.
         */
        private BlockPos findRoutineTarget(int wantedRoutine) {
            BlockPos origin = this.broker.portalHome == null ? this.broker.blockPosition() : this.broker.portalHome;
            BlockPos nearest = null;
            double nearestDistance = Double.MAX_VALUE;
            for (BlockPos candidate : BlockPos.betweenClosed(origin.offset(-8, -4, -8), origin.offset(8, 4, 8))) {
                BlockState state = this.broker.level().getBlockState(candidate);
                boolean matches = wantedRoutine == ROUTINE_INSPECT_PORTAL
                        ? state.is(Blocks.NETHER_PORTAL) || state.is(Blocks.OBSIDIAN) || state.is(Blocks.CRYING_OBSIDIAN)
                        : isWarmBlock(state);
                if (!matches) {
                    continue;
                }
                double distance = this.broker.distanceToSqr(candidate.getX() + 0.5, candidate.getY() + 0.5,
                        candidate.getZ() + 0.5);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    // betweenClosed reuses one mutable position, so the best match must be copied
                    // to survive the loop.
                    nearest = candidate.immutable();
                }
            }
            return nearest;
        }

        /**
         * Fire and soul fire always count; a campfire counts if lit or if its state has no lit
         * property.
         */
        private static boolean isWarmBlock(BlockState state) {
            return state.is(Blocks.FIRE)
                    || state.is(Blocks.SOUL_FIRE)
                    || (state.is(BlockTags.CAMPFIRES)
                    && (!state.hasProperty(CampfireBlock.LIT) || state.getValue(CampfireBlock.LIT)));
        }
    }
}
