/*
 * Runs a non-hostile quest-giving mob that hands each player a random gathering quest, checks and
 * takes the items on return, and pays out an enchanted book or a stack of ore. Quest state,
 * cooldowns and a list of locked players are kept as string-keyed entries in the entity's
 * persistent data, one set per player UUID. A player who hurts it is locked out of quests and
 * becomes its combat target. The server tick and the combat goal then keep that target only while
 * the player stays near the warden's home. When not fighting, an idle-routine goal plays short
 * scripted scenes with held props. The combat goal and the routine goal both write the hand slots
 * and the ranged flag, so each resets them when it ends.
 */
package com.telrenor.ghostworks.entity;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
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
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Home-bound quest NPC; the home position is set on its first server tick if nothing else set it,
 * and is saved with the entity.
 */
public final class QuestWardenEntity extends PathfinderMob {
    /**
     * Block radius passed to setHomeTo; the quest area checks add a per-call padding to it.
     */
    public static final int HOME_RADIUS = 18;
    /**
     * Synced flag for crossbow mode versus sword mode; the routine goal reads it to stay idle
     * while the warden is in ranged stance.
     */
    private static final EntityDataAccessor<Boolean> DATA_RANGED =
            SynchedEntityData.defineId(QuestWardenEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Synced cosmetic variant, always kept in 0..3 by the accessors.
     */
    private static final EntityDataAccessor<Integer> DATA_APPEARANCE =
            SynchedEntityData.defineId(QuestWardenEntity.class, EntityDataSerializers.INT);
    /**
     * Synced routine id; the values are the ROUTINE_ constants, and ROUTINE_IDLE is the resting
     * value.
     */
    private static final EntityDataAccessor<Integer> DATA_ROUTINE =
            SynchedEntityData.defineId(QuestWardenEntity.class, EntityDataSerializers.INT);
    public static final int ROUTINE_IDLE = 0;
    public static final int ROUTINE_VISIT_GRAVE = 3;
    public static final int ROUTINE_SHARPEN = 4;
    public static final int ROUTINE_LEDGER = 5;
    /**
     * Each offer gives an inclusive min/max item count, and assignQuest picks an offer uniformly
     * within the pool chosen by difficulty.
     */
    private static final QuestOffer[] EASY_QUESTS = {
            new QuestOffer(Items.ROTTEN_FLESH, 12, 24, Difficulty.EASY),
            new QuestOffer(Items.BONE, 12, 20, Difficulty.EASY),
            new QuestOffer(Items.STRING, 10, 18, Difficulty.EASY),
            new QuestOffer(Items.GUNPOWDER, 6, 12, Difficulty.EASY),
            new QuestOffer(Items.LEATHER, 8, 16, Difficulty.EASY),
            new QuestOffer(Items.COAL, 12, 24, Difficulty.EASY),
            new QuestOffer(Items.COPPER_INGOT, 12, 24, Difficulty.EASY)
    };
    private static final QuestOffer[] MEDIUM_QUESTS = {
            new QuestOffer(Items.IRON_INGOT, 10, 18, Difficulty.MEDIUM),
            new QuestOffer(Items.GOLD_INGOT, 6, 12, Difficulty.MEDIUM),
            new QuestOffer(Items.ENDER_PEARL, 3, 6, Difficulty.MEDIUM),
            new QuestOffer(Items.BLAZE_ROD, 3, 6, Difficulty.MEDIUM),
            new QuestOffer(Items.QUARTZ, 16, 28, Difficulty.MEDIUM),
            new QuestOffer(Items.AMETHYST_SHARD, 12, 24, Difficulty.MEDIUM),
            new QuestOffer(Items.PRISMARINE_SHARD, 12, 20, Difficulty.MEDIUM)
    };
    /**
     * Some hard offers have minimum equal to maximum, so assignQuest always asks for exactly that
     * many, e.g. one skull.
     */
    private static final QuestOffer[] HARD_QUESTS = {
            new QuestOffer(Items.DIAMOND, 2, 4, Difficulty.HARD),
            new QuestOffer(Items.ANCIENT_DEBRIS, 1, 2, Difficulty.HARD),
            new QuestOffer(Items.NETHERITE_SCRAP, 1, 2, Difficulty.HARD),
            new QuestOffer(Items.ECHO_SHARD, 2, 4, Difficulty.HARD),
            new QuestOffer(Items.GHAST_TEAR, 3, 5, Difficulty.HARD),
            new QuestOffer(Items.WITHER_SKELETON_SKULL, 1, 1, Difficulty.HARD),
            new QuestOffer(Items.HEART_OF_THE_SEA, 1, 1, Difficulty.HARD)
    };

    /**
     * Centre of the quest area; null only until the first server tick or a load that had no saved
     * home.
     */
    private BlockPos questHome;
    /**
     * Game time before which the routine goal will not start again; set in that goal's stop.
     */
    private long nextRoutineTime;

    public QuestWardenEntity(EntityType<? extends QuestWardenEntity> type, Level level) {
        super(type, level);
        // No experience is dropped, and persistence keeps it from despawning.
        xpReward = 0;
        setPersistenceRequired();
        // Picks a variant 0..3 at construction; readAdditionalSaveData later replaces it with the
        // saved one.
        setAppearanceVariant(random.nextInt(4));
        setCustomName(Component.translatable("entity.ghostworks.quest_warden"));
        setCustomNameVisible(true);
        // The ranged flag starts false and the main hand starts empty, so setRanged does not
        // return early and equips the iron sword.
        setRanged(false);
    }

    /**
     * Base attributes; FOLLOW_RANGE 48 matches the 48-block search radius used in tick and in the
     * combat goal.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 32.0)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.ARMOR, 15.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.20);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_RANGED, false);
        builder.define(DATA_APPEARANCE, 0);
        builder.define(DATA_ROUTINE, ROUTINE_IDLE);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new RetaliationCombatGoal(this));
        goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 1.05));
        goalSelector.addGoal(5, new ReclaimerRoutineGoal(this));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.78));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10.0f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean removeWhenFarAway(double distanceSquared) {
        return false;
    }

    @Override
    public boolean canBeSeenAsEnemy() {
        return false;
    }

    public boolean isRanged() {
        return entityData.get(DATA_RANGED);
    }

    public int getAppearanceVariant() {
        // floorMod maps any stored int into 0..3, e.g. -1 becomes 3, so a bad value still gives a
        // valid variant.
        return Math.floorMod(entityData.get(DATA_APPEARANCE), 4);
    }

    public void setAppearanceVariant(int variant) {
        entityData.set(DATA_APPEARANCE, Math.floorMod(variant, 4));
    }

    public int getRoutine() {
        return entityData.get(DATA_ROUTINE);
    }

    private void setRoutine(int routine) {
        entityData.set(DATA_ROUTINE, routine);
    }

    /**
     * Stores an immutable copy and restricts wandering to HOME_RADIUS around it, which
     * MoveTowardsRestrictionGoal then enforces.
     */
    public void setQuestHome(BlockPos home) {
        questHome = home.immutable();
        setHomeTo(questHome, HOME_RADIUS);
    }

    /**
     * Swaps the held weapon to match the stance and sets the sword's drop chance to zero. It skips
     * the work only when the flag already matches and something is in the main hand. Emptying the
     * main hand therefore forces the weapon to be equipped again. While a routine prop is held and
     * the flag is false, setRanged(false) leaves the prop alone, which is why the routine goal's
     * stop writes the slots directly.
     */
    private void setRanged(boolean ranged) {
        if (entityData.get(DATA_RANGED) == ranged && !getMainHandItem().isEmpty()) {
            return;
        }

        entityData.set(DATA_RANGED, ranged);
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ranged ? Items.CROSSBOW : Items.IRON_SWORD));
        setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        setDropChance(EquipmentSlot.MAINHAND, 0.0f);
    }

    @Override
    public void tick() {
        super.tick();

        // Adopts the current block as home the first time the server ticks an entity that has no
        // home yet.
        if (!level().isClientSide() && questHome == null) {
            setQuestHome(blockPosition());
        }

        if (level().isClientSide() || !(level() instanceof ServerLevel serverLevel)) {
            return;
        }

        LivingEntity currentTarget = getTarget();
        // Drops a target that died, is not locked (only locked players are fought), or has moved
        // more than 24 blocks (radius 18 plus padding 6) from home.
        if (currentTarget != null && (!currentTarget.isAlive() || !isQuestLocked(currentTarget.getUUID())
                || !isInsideQuestArea(currentTarget.blockPosition(), 6))) {
            setTarget(null);
            currentTarget = null;
        }

        // While a valid target remains, the search below is skipped.
        if (currentTarget != null) {
            return;
        }

        ServerPlayer aggressor = null;
        // Squared distance, so only players within 48 blocks can be picked; each closer match
        // lowers the bound, leaving the nearest one.
        double closestDistance = 48.0 * 48.0;
        for (ServerPlayer candidate : serverLevel.players()) {
            double distance = distanceToSqr(candidate);
            if (candidate.isAlive()
                    && !candidate.isSpectator()
                    && isQuestLocked(candidate.getUUID())
                    && isInsideQuestArea(candidate.blockPosition(), 6)
                    && distance < closestDistance) {
                aggressor = candidate;
                closestDistance = distance;
            }
        }

        if (aggressor != null) {
            setTarget(aggressor);
        } else {
            // With no aggressor it returns to sword stance; this does nothing if the flag is
            // already false and a hand item is present.
            setRanged(false);
        }
    }

    /**
     * Padding widens HOME_RADIUS; with padding 6 the test is distSqr <= 576. With no home yet,
     * every position counts as inside.
     */
    private boolean isInsideQuestArea(BlockPos position, int padding) {
        if (questHome == null) {
            return true;
        }

        int radius = HOME_RADIUS + padding;
        return questHome.distSqr(position) <= radius * radius;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (level().isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }

        if (isQuestLocked(player.getUUID())) {
            player.sendSystemMessage(Component.translatable("message.ghostworks.quest_warden.locked")
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.SUCCESS_SERVER;
        }

        long cooldown = questCooldown(player.getUUID());
        if (cooldown > level().getGameTime()) {
            // Rounds the remaining ticks up to whole seconds: 21 ticks left gives (21+19)/20 = 2
            // seconds.
            long seconds = Math.max(1, (cooldown - level().getGameTime() + 19) / 20);
            player.sendSystemMessage(Component.translatable("message.ghostworks.quest_warden.cooldown", seconds)
                    .withStyle(ChatFormatting.GRAY));
            return InteractionResult.SUCCESS_SERVER;
        }

        Quest quest = getQuest(player.getUUID());
        if (quest == null) {
            quest = assignQuest(serverPlayer);
            announceQuest(serverPlayer, quest);
            return InteractionResult.SUCCESS_SERVER;
        }

        // Counts across the whole inventory, so items split over several stacks all count.
        int carried = countItem(serverPlayer, quest.item());
        if (carried < quest.count()) {
            player.sendSystemMessage(Component.translatable("message.ghostworks.quest_warden.progress",
                            quest.item().getName(new ItemStack(quest.item())), carried, quest.count())
                    .withStyle(ChatFormatting.GOLD));
            return InteractionResult.SUCCESS_SERVER;
        }

        // Runs only after the count check above, so consumeItem always finds enough items to take.
        consumeItem(serverPlayer, quest.item(), quest.count());
        ItemStack reward = createReward((ServerLevel) level(), quest.difficulty());
        // Name and count are read first because Inventory.add can shrink the stack while merging
        // it into slots.
        Component rewardName = reward.getHoverName().copy();
        int rewardCount = reward.getCount();
        // When the inventory cannot take it all, the stack is dropped into the world instead of
        // being lost.
        if (!serverPlayer.getInventory().add(reward)) {
            serverPlayer.drop(reward, false);
        }

        clearQuest(player.getUUID());
        // The cooldown is stored as an absolute game time, e.g. now plus 6000 ticks for an easy
        // quest, and is compared against getGameTime in later interactions.
        getPersistentData().putLong(key(player.getUUID(), "Cooldown"),
                level().getGameTime() + quest.difficulty().cooldownTicks);
        player.sendSystemMessage(Component.translatable("message.ghostworks.quest_warden.complete",
                        rewardCount, rewardName)
                .withStyle(ChatFormatting.GREEN));
        playSound(SoundEvents.VILLAGER_CELEBRATE, 1.0f, 0.85f);
        ((ServerLevel) level()).sendParticles(ParticleTypes.ENCHANT, getX(), getY(0.75), getZ(), 18, 0.45, 0.65, 0.45, 0.05);
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Rolls 0..99: 0..54 picks easy (55%), 55..86 picks medium (32%), 87..99 picks hard (13%). The
     * count is drawn inclusively, e.g. bone 12..20 uses nextInt(9) giving 0..8. The quest is
     * written to persistent data so it survives until it is turned in or the player attacks.
     */
    private Quest assignQuest(ServerPlayer player) {
        int roll = random.nextInt(100);
        QuestOffer[] pool = roll < 55 ? EASY_QUESTS : roll < 87 ? MEDIUM_QUESTS : HARD_QUESTS;
        QuestOffer offer = pool[random.nextInt(pool.length)];
        int count = offer.minimum + random.nextInt(offer.maximum - offer.minimum + 1);
        Identifier itemId = BuiltInRegistries.ITEM.getKey(offer.item);
        // The item is stored by registry id and the difficulty by ordinal; getQuest reverses both.
        getPersistentData().putString(key(player.getUUID(), "Item"), itemId.toString());
        getPersistentData().putInt(key(player.getUUID(), "Count"), count);
        getPersistentData().putInt(key(player.getUUID(), "Difficulty"), offer.difficulty.ordinal());
        return new Quest(offer.item, count, offer.difficulty);
    }

    private void announceQuest(ServerPlayer player, Quest quest) {
        player.sendSystemMessage(Component.translatable("message.ghostworks.quest_warden.assigned",
                        Component.translatable(quest.difficulty.translationKey).withStyle(quest.difficulty.color),
                        quest.count(),
                        quest.item().getName(new ItemStack(quest.item())))
                .withStyle(ChatFormatting.GOLD));
        player.sendSystemMessage(Component.translatable("message.ghostworks.quest_warden.return")
                .withStyle(ChatFormatting.GRAY));
    }

    /**
     * Rebuilds the player's quest from persistent data; a missing or unparsable id, or one that
     * resolves to null or air, means no quest.
     */
    private Quest getQuest(UUID playerId) {
        String itemText = getPersistentData().getStringOr(key(playerId, "Item"), "");
        Identifier itemId = Identifier.tryParse(itemText);
        Item item = itemId == null ? null : BuiltInRegistries.ITEM.getValue(itemId);
        if (item == null || item == Items.AIR) {
            return null;
        }

        // Count is forced to at least 1 and the difficulty ordinal is clamped to 0..2, so indexing
        // Difficulty.values() cannot go out of range.
        int count = Math.max(1, getPersistentData().getIntOr(key(playerId, "Count"), 1));
        int difficulty = Math.clamp(getPersistentData().getIntOr(key(playerId, "Difficulty"), 0), 0, 2);
        return new Quest(item, count, Difficulty.values()[difficulty]);
    }

    private long questCooldown(UUID playerId) {
        // Zero when the player has never finished a quest, which is never greater than the game
        // time, so there is no wait.
        return getPersistentData().getLongOr(key(playerId, "Cooldown"), 0L);
    }

    /**
     * Removes the quest fields only; the cooldown entry stays, so attacking does not reset an
     * active cooldown.
     */
    private void clearQuest(UUID playerId) {
        getPersistentData().remove(key(playerId, "Item"));
        getPersistentData().remove(key(playerId, "Count"));
        getPersistentData().remove(key(playerId, "Difficulty"));
    }

    /**
     * Sums the matching stacks in every slot the inventory container reports.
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
     * Takes items from slots in index order until the amount is met, shrinking partial stacks,
     * e.g. 20 wanted from stacks of 16 and 64 leaves 0 and 60.
     */
    private static void consumeItem(ServerPlayer player, Item item, int amount) {
        int remaining = amount;
        for (int slot = 0; slot < player.getInventory().getContainerSize() && remaining > 0; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(item)) {
                int taken = Math.min(remaining, stack.getCount());
                stack.shrink(taken);
                remaining -= taken;
            }
        }
        player.getInventory().setChanged();
    }

    private ItemStack createReward(ServerLevel level, Difficulty difficulty) {
        // Chance of an enchanted book rather than ore rises with difficulty: 42%, 58%, 72%.
        float enchantChance = switch (difficulty) {
            case EASY -> 0.42f;
            case MEDIUM -> 0.58f;
            case HARD -> 0.72f;
        };

        return random.nextFloat() < enchantChance
                ? createEnchantmentReward(level, difficulty)
                : createOreReward(difficulty);
    }

    private ItemStack createEnchantmentReward(ServerLevel level, Difficulty difficulty) {
        List<ResourceKey<Enchantment>> pool = switch (difficulty) {
            case EASY -> List.of(Enchantments.UNBREAKING, Enchantments.PROTECTION,
                    Enchantments.SHARPNESS, Enchantments.EFFICIENCY, Enchantments.POWER, Enchantments.FEATHER_FALLING);
            case MEDIUM -> List.of(Enchantments.LOOTING, Enchantments.FORTUNE, Enchantments.RESPIRATION,
                    Enchantments.DEPTH_STRIDER, Enchantments.FIRE_PROTECTION, Enchantments.BLAST_PROTECTION,
                    Enchantments.QUICK_CHARGE);
            case HARD -> List.of(Enchantments.MENDING, Enchantments.SILK_TOUCH, Enchantments.INFINITY,
                    Enchantments.FORTUNE, Enchantments.LOOTING, Enchantments.SHARPNESS, Enchantments.PROTECTION,
                    Enchantments.EFFICIENCY);
        };
        // Picks uniformly from the difficulty's list; fortune, looting, sharpness, protection and
        // efficiency appear in more than one list and get levels by the rules below.
        ResourceKey<Enchantment> selected = pool.get(random.nextInt(pool.size()));

        int enchantmentLevel;
        // These three are always level 1 and appear only in the hard list. Other easy picks get
        // 1..2 and other medium picks get 2..3. Hard sharpness or efficiency gets 4..5 and hard
        // protection gets 4. The remaining hard picks, fortune and looting, get 3.
        if (selected == Enchantments.MENDING || selected == Enchantments.SILK_TOUCH || selected == Enchantments.INFINITY) {
            enchantmentLevel = 1;
        } else if (difficulty == Difficulty.EASY) {
            enchantmentLevel = 1 + random.nextInt(2);
        } else if (difficulty == Difficulty.MEDIUM) {
            enchantmentLevel = 2 + random.nextInt(2);
        } else if (selected == Enchantments.SHARPNESS || selected == Enchantments.EFFICIENCY) {
            enchantmentLevel = 4 + random.nextInt(2);
        } else if (selected == Enchantments.PROTECTION) {
            enchantmentLevel = 4;
        } else {
            enchantmentLevel = 3;
        }

        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        // Looks up the enchantment holder in the level's registry; the Enchantments constants are
        // keys, not instances.
        Registry<Enchantment> enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        book.enchant(enchantments.getOrThrow(selected), enchantmentLevel);
        // Custom name colored by the difficulty's chat color.
        book.set(DataComponents.CUSTOM_NAME,
                Component.translatable("item.ghostworks.quest_warden_reward_book").withStyle(difficulty.color));
        return book;
    }

    private ItemStack createOreReward(Difficulty difficulty) {
        // Each difficulty picks one of four stacks with equal odds. The counts are inclusive
        // ranges, e.g. easy iron is 6 + nextInt(7) giving 6..12, and hard emerald is 16..24.
        return switch (difficulty) {
            case EASY -> switch (random.nextInt(4)) {
                case 0 -> new ItemStack(Items.IRON_INGOT, 6 + random.nextInt(7));
                case 1 -> new ItemStack(Items.GOLD_INGOT, 4 + random.nextInt(5));
                case 2 -> new ItemStack(Items.COPPER_INGOT, 12 + random.nextInt(13));
                default -> new ItemStack(Items.LAPIS_LAZULI, 10 + random.nextInt(11));
            };
            case MEDIUM -> switch (random.nextInt(4)) {
                case 0 -> new ItemStack(Items.DIAMOND, 2 + random.nextInt(3));
                case 1 -> new ItemStack(Items.EMERALD, 6 + random.nextInt(7));
                case 2 -> new ItemStack(Items.GOLD_INGOT, 10 + random.nextInt(7));
                default -> new ItemStack(Items.ANCIENT_DEBRIS, 1);
            };
            case HARD -> switch (random.nextInt(4)) {
                case 0 -> new ItemStack(Items.DIAMOND, 5 + random.nextInt(4));
                case 1 -> new ItemStack(Items.ANCIENT_DEBRIS, 2 + random.nextInt(2));
                case 2 -> new ItemStack(Items.NETHERITE_SCRAP, 2 + random.nextInt(2));
                default -> new ItemStack(Items.EMERALD, 16 + random.nextInt(9));
            };
        };
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        Entity attacker = source.getEntity();
        if (attacker instanceof Player player) {
            lockQuests(player.getUUID());
            clearQuest(player.getUUID());
            player.sendSystemMessage(Component.translatable("message.ghostworks.quest_warden.attacked")
                    .withStyle(ChatFormatting.DARK_RED));
            boolean damaged = super.hurtServer(level, source, damage);
            setTarget(player);
            return damaged;
        }

        if (attacker instanceof LivingEntity) {
            return false;
        }

        return super.hurtServer(level, source, damage);
    }

    /**
     * Appends the UUID to a comma-separated list in persistent data, skipping players already
     * listed so entries are not duplicated; nothing in this class removes an entry.
     */
    private void lockQuests(UUID playerId) {
        String current = getPersistentData().getStringOr("LockedPlayers", "");
        if (!isQuestLocked(playerId)) {
            getPersistentData().putString("LockedPlayers", current.isBlank() ? playerId.toString() : current + "," + playerId);
        }
    }

    /**
     * Splits the stored list on commas and compares each entry with the UUID's string form
     * exactly.
     */
    public boolean isQuestLocked(UUID playerId) {
        String stored = getPersistentData().getStringOr("LockedPlayers", "");
        if (stored.isBlank()) {
            return false;
        }

        for (String entry : stored.split(",")) {
            if (entry.equals(playerId.toString())) {
                return true;
            }
        }
        return false;
    }

    public boolean hasQuest(UUID playerId) {
        return getQuest(playerId) != null;
    }

    /**
     * Returns air when there is no quest, and getQuestDifficulty returns null, so callers must
     * handle both.
     */
    public Item getQuestItem(UUID playerId) {
        Quest quest = getQuest(playerId);
        return quest == null ? Items.AIR : quest.item();
    }

    public int getQuestCount(UUID playerId) {
        Quest quest = getQuest(playerId);
        return quest == null ? 0 : quest.count();
    }

    public Difficulty getQuestDifficulty(UUID playerId) {
        Quest quest = getQuest(playerId);
        return quest == null ? null : quest.difficulty();
    }

    public long getQuestCooldownUntil(UUID playerId) {
        return questCooldown(playerId);
    }

    /**
     * Builds per-player keys such as Quest_<uuid>_Count, keeping each player's fields apart in one
     * shared tag.
     */
    private static String key(UUID playerId, String field) {
        return "Quest_" + playerId + "_" + field;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.VILLAGER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.VILLAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.VILLAGER_DEATH;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("QuestWardenAppearance", getAppearanceVariant());
        if (questHome != null) {
            output.putLong("QuestWardenHome", questHome.asLong());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setAppearanceVariant(input.getIntOr("QuestWardenAppearance", getAppearanceVariant()));
        // Going through setQuestHome also restores the wander restriction around the saved home.
        input.getLong("QuestWardenHome").ifPresent(value -> setQuestHome(BlockPos.of(value)));
        setPersistenceRequired();
        // The warden always loads with melee gear, so a save taken mid-fight or mid-routine does
        // not keep the crossbow or routine props: the emptied hand makes setRanged equip the sword.
        setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        setRanged(false);
    }

    /**
     * Fires an arrow at 0.45 of the target's height. The arrow is aimed higher by 0.14 per block
     * of horizontal distance to allow for drop, e.g. 2.24 blocks higher at 16 blocks. Velocity is
     * 1.65 and inaccuracy is 7.
     */
    private void performRangedAttack(ServerLevel level, LivingEntity target) {
        Arrow arrow = new Arrow(level, this, new ItemStack(Items.ARROW), getMainHandItem());
        double x = target.getX() - getX();
        double y = target.getY(0.45) - arrow.getY();
        double z = target.getZ() - getZ();
        double horizontal = Math.sqrt(x * x + z * z);
        arrow.setBaseDamage(3.5);
        arrow.shoot(x, y + horizontal * 0.14, z, 1.65f, 7.0f);
        level.addFreshEntity(arrow);
        playSound(SoundEvents.ARROW_SHOOT, 1.0f, 0.9f + random.nextFloat() * 0.2f);
    }

    /**
     * Each difficulty carries a translation key, a chat color and the cooldown applied after a
     * quest is completed.
     */
    public enum Difficulty {
        /**
         * Cooldowns in ticks at 20 per second: 6000 (5 min), 9000 (7.5 min), 12000 (10 min).
         */
        EASY("quest.ghostworks.difficulty.easy", ChatFormatting.GREEN, 20 * 60 * 5L),
        MEDIUM("quest.ghostworks.difficulty.medium", ChatFormatting.GOLD, 20 * 60 * 7L + 20 * 30L),
        HARD("quest.ghostworks.difficulty.hard", ChatFormatting.RED, 20 * 60 * 10L);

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
     * Quest template; minimum and maximum are inclusive bounds on the requested count.
     */
    private record QuestOffer(Item item, int minimum, int maximum, Difficulty difficulty) {
    }

    /**
     * A concrete assigned quest, rebuilt from persistent data on each lookup.
     */
    private record Quest(Item item, int count, Difficulty difficulty) {
    }

    /**
     * Idle scenes that run only when there is no target, the warden is in sword stance and idle,
     * and the cooldown has passed. The grave visit walks to a nearby marker block before acting.
     * Sharpening and the ledger play in place. Each scene shows its props and plays periodic
     * particles and sounds.
     */
    private static final class ReclaimerRoutineGoal extends Goal {
        private final QuestWardenEntity warden;
        private BlockPos target;
        private int routine;
        private int activityTicks;
        private int totalTicks;
        private int repathTicks;

        private ReclaimerRoutineGoal(QuestWardenEntity warden) {
            this.warden = warden;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (!(warden.level() instanceof ServerLevel level)) {
                return false;
            }

            // Waits for an empty navigation so a scene does not cut into an active path such as
            // the walk back home.
            if (warden.getTarget() != null || warden.isRanged() || !warden.getNavigation().isDone()) {
                return false;
            }

            // Even after the cooldown, only a 1-in-100 roll per check starts a scene.
            if (level.getGameTime() < warden.nextRoutineTime || warden.random.nextInt(100) != 0) {
                return false;
            }

            // Rolls 0..37 try a grave, falling back to sharpening if none is found. Rolls 38..69
            // sharpen and 70..99 open the ledger, so sharpening takes 32%, or 70% when no grave is
            // in range.
            int roll = warden.random.nextInt(100);
            target = null;
            if (roll < 38) {
                routine = ROUTINE_VISIT_GRAVE;
                target = findNearestGrave();
            }
            if (target == null) {
                routine = roll < 70 ? ROUTINE_SHARPEN : ROUTINE_LEDGER;
                target = warden.blockPosition();
            }
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            // Ends when activity runs out, after 260 ticks in total including walking time, or as
            // soon as a target exists.
            return target != null && activityTicks > 0 && totalTicks < 260 && warden.getTarget() == null;
        }

        @Override
        public void start() {
            // Activity lasts 110..200 ticks. A grave visit shows idle until arrival, when tick
            // switches to the grave routine and its props.
            activityTicks = 110 + warden.random.nextInt(91);
            totalTicks = 0;
            repathTicks = 0;
            warden.setRoutine(routine == ROUTINE_VISIT_GRAVE ? ROUTINE_IDLE : routine);
            if (routine != ROUTINE_VISIT_GRAVE) {
                equipRoutineItems();
            }
        }

        @Override
        public void stop() {
            // Writes the slots and flag directly because setRanged(false) would keep the routine
            // prop, as the flag is already false and the hand is not empty.
            warden.getNavigation().stop();
            warden.setRoutine(ROUTINE_IDLE);
            warden.entityData.set(DATA_RANGED, false);
            warden.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
            warden.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
            // Next scene can start no sooner than 360..1080 ticks from now.
            warden.nextRoutineTime = warden.level().getGameTime() + 360L + warden.random.nextInt(721);
            target = null;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            totalTicks++;

            if (routine == ROUTINE_VISIT_GRAVE) {
                warden.getLookControl().setLookAt(target.getX() + 0.5, target.getY() + 0.45, target.getZ() + 0.5, 15.0f, 20.0f);
                // Walks until within sqrt 7, about 2.6 blocks, of the block centre. The path is
                // reissued every 21 ticks: the counter starts at 0 and resets to 20. The return
                // keeps walking time out of activityTicks, though it still counts toward the 260
                // limit.
                if (warden.distanceToSqr(target.getX() + 0.5, target.getY() + 0.5, target.getZ() + 0.5) > 7.0) {
                    if (repathTicks-- <= 0) {
                        warden.getNavigation().moveTo(target.getX() + 0.5, target.getY(), target.getZ() + 0.5, 0.72);
                        repathTicks = 20;
                    }
                    return;
                }

                warden.getNavigation().stop();
                // Props are equipped only once, on the first tick after arrival.
                if (warden.getRoutine() != ROUTINE_VISIT_GRAVE) {
                    warden.setRoutine(ROUTINE_VISIT_GRAVE);
                    equipRoutineItems();
                }
            } else {
                warden.getNavigation().stop();
            }

            activityTicks--;
            if (!(warden.level() instanceof ServerLevel level)) {
                return;
            }

            // Effects fire when activityTicks is a multiple of 42, 22 or 36, depending on the
            // routine.
            if (routine == ROUTINE_VISIT_GRAVE && activityTicks % 42 == 0) {
                level.sendParticles(ParticleTypes.SOUL, target.getX() + 0.5, target.getY() + 0.7, target.getZ() + 0.5, 2, 0.20, 0.18, 0.20, 0.008);
                warden.playSound(SoundEvents.SOUL_ESCAPE.value(), 0.25f, 0.72f);
            } else if (routine == ROUTINE_SHARPEN && activityTicks % 22 == 0) {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, warden.getX(), warden.getY(0.58), warden.getZ(), 3, 0.20, 0.10, 0.20, 0.02);
                warden.playSound(SoundEvents.GRINDSTONE_USE, 0.30f, 1.25f);
            } else if (routine == ROUTINE_LEDGER && activityTicks % 36 == 0) {
                level.sendParticles(ParticleTypes.ENCHANT, warden.getX(), warden.getY(0.62), warden.getZ(), 2, 0.16, 0.08, 0.16, 0.04);
                warden.playSound(SoundEvents.BOOK_PAGE_TURN, 0.34f, 0.95f + warden.random.nextFloat() * 0.12f);
            }
        }

        /**
         * Sets both hands for the current routine; an unknown routine leaves them unchanged.
         */
        private void equipRoutineItems() {
            switch (routine) {
                case ROUTINE_VISIT_GRAVE -> {
                    warden.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.WITHER_ROSE));
                    warden.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
                }
                case ROUTINE_SHARPEN -> {
                    warden.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
                    warden.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.FLINT));
                }
                case ROUTINE_LEDGER -> {
                    warden.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.WRITABLE_BOOK));
                    warden.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.FEATHER));
                }
                default -> {
                }
            }
        }

        /**
         * Scans a 29 by 11 by 29 box around home, or around the warden if there is no home, and
         * keeps the marker nearest the warden, not the one nearest home. Returns null when none
         * are found.
         */
        private BlockPos findNearestGrave() {
            BlockPos origin = warden.questHome == null ? warden.blockPosition() : warden.questHome;
            BlockPos nearest = null;
            double nearestDistance = Double.MAX_VALUE;
            for (BlockPos candidate : BlockPos.betweenClosed(origin.offset(-14, -5, -14), origin.offset(14, 5, 14))) {
                BlockState state = warden.level().getBlockState(candidate);
                if (!isGraveMarker(state)) {
                    continue;
                }

                double distance = warden.distanceToSqr(candidate.getX() + 0.5, candidate.getY() + 0.5, candidate.getZ() + 0.5);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    // betweenClosed reuses one mutable position, so the kept result must be
                    // copied.
                    nearest = candidate.immutable();
                }
            }
            return nearest;
        }

        private static boolean isGraveMarker(BlockState state) {
            return state.is(Blocks.SKELETON_SKULL)
                    || state.is(Blocks.SKELETON_WALL_SKULL)
                    || state.is(Blocks.WITHER_SKELETON_SKULL)
                    || state.is(Blocks.WITHER_SKELETON_WALL_SKULL)
                    || state.is(Blocks.POTTED_WITHER_ROSE)
                    || state.is(Blocks.SOUL_SAND)
                    || state.is(Blocks.SOUL_SOIL);
        }
    }

    /**
     * Fights a locked player while the warden is within 19 blocks of home and the target within
     * 24. Inside 5 blocks it uses the sword; beyond that it switches to the crossbow and backs off
     * if the target is closer than 9 blocks.
     */
    private static final class RetaliationCombatGoal extends Goal {
        private final QuestWardenEntity warden;
        private int attackCooldown;
        private int pathCooldown;

        private RetaliationCombatGoal(QuestWardenEntity warden) {
            this.warden = warden;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = warden.getTarget();
            return target instanceof Player
                    && target.isAlive()
                    && warden.isQuestLocked(target.getUUID())
                    && warden.isInsideQuestArea(warden.blockPosition(), 1)
                    && warden.isInsideQuestArea(target.blockPosition(), 6);
        }

        @Override
        public boolean canContinueToUse() {
            // Adds a 48-block leash on top of the start conditions.
            return canUse() && warden.distanceToSqr(warden.getTarget()) <= 48.0 * 48.0;
        }

        @Override
        public void start() {
            // A short delay before the first swing or shot.
            attackCooldown = 8;
            pathCooldown = 0;
        }

        @Override
        public void stop() {
            warden.getNavigation().stop();
            warden.setRanged(false);
            LivingEntity target = warden.getTarget();
            // The target is kept if it is only the warden's own position that ended the goal; a
            // target that died or left the area is cleared.
            if (target != null && (!target.isAlive() || !warden.isInsideQuestArea(target.blockPosition(), 6))) {
                warden.setTarget(null);
            }
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = warden.getTarget();
            if (target == null || !(warden.level() instanceof ServerLevel level)) {
                return;
            }

            double distanceSqr = warden.distanceToSqr(target);
            // Switches to ranged beyond 5 blocks, using squared distance 25; setRanged returns
            // early when the stance is unchanged.
            boolean ranged = distanceSqr > 25.0;
            warden.setRanged(ranged);
            warden.getLookControl().setLookAt(target, 40.0f, 40.0f);

            if (attackCooldown > 0) {
                attackCooldown--;
            }

            // Repaths every 11 ticks at range and every 5 in melee, because the counter is checked
            // before it is decremented.
            if (pathCooldown-- <= 0) {
                if (ranged && distanceSqr < 81.0) {
                    Vec3 away = warden.position().subtract(target.position());
                    // Skips the retreat when the two positions nearly coincide, so the zero-length
                    // offset is never normalized.
                    if (away.lengthSqr() > 0.01) {
                        // Moves toward a point 5 blocks further from the target along the line
                        // between them.
                        Vec3 retreat = warden.position().add(away.normalize().scale(5.0));
                        warden.getNavigation().moveTo(retreat.x, retreat.y, retreat.z, 1.05);
                    }
                } else {
                    warden.getNavigation().moveTo(target, ranged ? 1.0 : 1.25);
                }
                pathCooldown = ranged ? 10 : 4;
            }

            // Melee and ranged share one cooldown: 17 ticks after a swing and 32 after a shot.
            // Shots need a distance of 20 blocks or less and a clear line of sight.
            if (!ranged && attackCooldown <= 0 && warden.isWithinMeleeAttackRange(target)) {
                warden.swing(InteractionHand.MAIN_HAND);
                warden.doHurtTarget(level, target);
                attackCooldown = 17;
            } else if (ranged && attackCooldown <= 0 && distanceSqr <= 400.0 && warden.hasLineOfSight(target)) {
                warden.performRangedAttack(level, target);
                attackCooldown = 32;
            }
        }
    }
}
