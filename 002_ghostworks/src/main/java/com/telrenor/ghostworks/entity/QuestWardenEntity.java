/*
 * Runs a quest-giving guard mob that hands each player a random fetch quest and trades the items
 * for a reward. It turns on any player who attacks it. All per-player quest and lock state lives
 * in the entity's persistent data compound, keyed by player UUID, so mobInteract, hurtServer and
 * the combat goal all read the same records. Each server tick, the entity picks the nearest locked
 * player near its home as its target. The combat goal then fights that player with a sword up
 * close and a crossbow at range. When there is no target, a low-priority routine goal plays short
 * idle scenes around the home area.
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
 * A persistent, named mob whose synced fields tell clients about its weapon mode, look and current
 * scene.
 */
public final class QuestWardenEntity extends PathfinderMob {
    /**
     * True while the crossbow is equipped; only setRanged and the routine goal's stop change it,
     * and the routine goal refuses to start while it is set.
     */
    private static final EntityDataAccessor<Boolean> DATA_RANGED =
            SynchedEntityData.defineId(QuestWardenEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Holds one of four looks; both the setter and the getter reduce the value with floorMod 4.
     */
    private static final EntityDataAccessor<Integer> DATA_APPEARANCE =
            SynchedEntityData.defineId(QuestWardenEntity.class, EntityDataSerializers.INT);
    /**
     * Carries one of the ROUTINE_ constants; the grave value is only written once the warden has
     * reached the grave.
     */
    private static final EntityDataAccessor<Integer> DATA_ROUTINE =
            SynchedEntityData.defineId(QuestWardenEntity.class, EntityDataSerializers.INT);

    /**
     * Radius of the movement restriction; target checks add a margin to it, for example 18 + 6
     * gives 24 blocks.
     */
    public static final int HOME_RADIUS = 18;
    /**
     * Routine ids written to DATA_ROUTINE.
     */
    public static final int ROUTINE_IDLE = 0;
    public static final int ROUTINE_VISIT_GRAVE = 3;
    public static final int ROUTINE_SHARPEN = 4;
    public static final int ROUTINE_LEDGER = 5;

    /**
     * Each offer asks for between minimum and maximum items, both inclusive; the tier array is
     * chosen first, then one offer in it at even odds.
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
     * Null until the first server tick or a save load fills it in; while null, isInsideQuestArea
     * accepts every position.
     */
    private BlockPos questHome;
    /**
     * Game time before which the routine goal may not start again; it is not saved, so it is 0
     * after a reload.
     */
    private long nextRoutineTime;

    /**
     * Sets up a fresh warden: no experience drop, never despawned, a random look, a visible name
     * and a sword.
     */
    public QuestWardenEntity(EntityType<? extends QuestWardenEntity> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        this.setPersistenceRequired();
        // nextInt(4) gives 0 to 3, which is the full range the appearance accessors keep.
        this.setAppearanceVariant(random.nextInt(4));
        this.setCustomName(Component.translatable("entity.ghostworks.quest_warden"));
        this.setCustomNameVisible(true);
        // The main hand is still empty here, so setRanged skips its early return and equips the
        // iron sword.
        this.setRanged(false);
    }

    /**
     * Base stats; FOLLOW_RANGE of 48 matches the 48-block limit used in target search and by the
     * combat goal.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 32.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.34D)
                .add(Attributes.FOLLOW_RANGE, 48.0D)
                .add(Attributes.ATTACK_DAMAGE, 6.0D)
                .add(Attributes.ARMOR, 15.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.20D);
    }

    /**
     * Registers the three synced values with their defaults; the accessors above read and write
     * them.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_RANGED, false);
        builder.define(DATA_APPEARANCE, 0);
        builder.define(DATA_ROUTINE, ROUTINE_IDLE);
    }

    /**
     * Lower numbers win, so retaliation (1) takes MOVE and LOOK ahead of the return-home (4) and
     * routine (5) goals.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new RetaliationCombatGoal(this));
        this.goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 1.05D));
        this.goalSelector.addGoal(5, new ReclaimerRoutineGoal(this));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.78D));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    public boolean isRanged() {
        return this.entityData.get(DATA_RANGED);
    }

    /**
     * floorMod keeps stray saved values in range, for example -1 becomes 3 and 6 becomes 2.
     */
    public int getAppearanceVariant() {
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
     * Stores a copy of the position and also sets the mob's home restriction to HOME_RADIUS, which
     * MoveTowardsRestrictionGoal walks back toward.
     */
    public void setQuestHome(BlockPos pos) {
        this.questHome = pos.immutable();
        this.setHomeTo(this.questHome, HOME_RADIUS);
    }

    /**
     * Switches between crossbow and sword; an unarmed warden always gets a weapon even when the
     * flag already matches.
     */
    private void setRanged(boolean ranged) {
        // Returns early only when the mode is unchanged and something is held, so routine props
        // such as a book stay in hand when the flag is already false.
        if (this.entityData.get(DATA_RANGED) == ranged && !this.getMainHandItem().isEmpty()) {
            return;
        }

        this.entityData.set(DATA_RANGED, ranged);
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ranged ? Items.CROSSBOW : Items.IRON_SWORD));
        this.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        // A zero drop chance means the warden never drops the weapon when it dies.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    /**
     * Server-side target upkeep that runs after the normal entity tick.
     */
    @Override
    public void tick() {
        super.tick();
        // A warden with no saved home adopts the spot where it first ticks on the server.
        if (!this.level().isClientSide() && this.questHome == null) {
            this.setQuestHome(this.blockPosition());
        }

        if (this.level().isClientSide() || !(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        LivingEntity target = this.getTarget();
        // Drops a target that has died, is not locked, or stands more than 24 blocks (18 + 6) from
        // home.
        if (target != null
                && (!target.isAlive() || !this.isQuestLocked(target.getUUID()) || !this.isInsideQuestArea(target.blockPosition(), 6))) {
            this.setTarget(null);
            target = null;
        }
        if (target != null) {
            return;
        }

        // Pick the closest quest-locked player still near the home area
        ServerPlayer nearest = null;
        // Squared search cap of 48 blocks (2304); the loop keeps the closest living,
        // non-spectator, locked player inside the area.
        double nearestDistance = 48.0D * 48.0D;
        for (ServerPlayer player : serverLevel.players()) {
            double distance = this.distanceToSqr(player);
            if (player.isAlive()
                    && !player.isSpectator()
                    && this.isQuestLocked(player.getUUID())
                    && this.isInsideQuestArea(player.blockPosition(), 6)
                    && distance < nearestDistance) {
                nearest = player;
                nearestDistance = distance;
            }
        }

        if (nearest != null) {
            this.setTarget(nearest);
        } else {
            // With no target this runs every tick; once the sword is held and the flag is false,
            // it returns at once.
            this.setRanged(false);
        }
    }

    /**
     * Compares squared distances; with margin 6 the limit is 24² = 576, so a player 20 blocks away
     * on one axis (400) is inside.
     */
    private boolean isInsideQuestArea(BlockPos pos, int margin) {
        // Without a home, no area rule applies.
        if (this.questHome == null) {
            return true;
        }

        int allowedRadius = HOME_RADIUS + margin;
        return this.questHome.distSqr(pos) <= allowedRadius * allowedRadius;
    }

    /**
     * Handles a right-click in this order: locked players are refused, then a running cooldown is
     * reported, then a quest is given, then progress is reported or the quest is completed.
     */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The client only reports success; all quest logic runs on the server.
        if (this.level().isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }

        // A player who has hit the warden is refused service for good, because nothing in the
        // shown code removes an entry from the lock list.
        if (this.isQuestLocked(player.getUUID())) {
            player.sendSystemMessage(Component.translatable("message.ghostworks.quest_warden.locked")
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.SUCCESS_SERVER;
        }

        long cooldownUntil = this.questCooldown(player.getUUID());
        // Example: 45 ticks remaining gives (45 + 19) / 20 = 3 seconds.
        if (cooldownUntil > this.level().getGameTime()) {
            // Remaining ticks rounded up to whole seconds
            long seconds = Math.max(1L, (cooldownUntil - this.level().getGameTime() + 19L) / 20L);
            player.sendSystemMessage(Component.translatable("message.ghostworks.quest_warden.cooldown", seconds)
                    .withStyle(ChatFormatting.GRAY));
            return InteractionResult.SUCCESS_SERVER;
        }

        // No stored quest, so one is rolled, saved and announced; the player has to click again to
        // hand items in.
        Quest quest = this.getQuest(player.getUUID());
        if (quest == null) {
            quest = this.assignQuest(serverPlayer);
            this.announceQuest(serverPlayer, quest);
            return InteractionResult.SUCCESS_SERVER;
        }

        // Counts matching items across every inventory slot; a shortfall only reports progress and
        // consumes nothing.
        int have = countItem(serverPlayer, quest.item());
        if (have < quest.count()) {
            player.sendSystemMessage(Component.translatable(
                            "message.ghostworks.quest_warden.progress",
                            quest.item().getName(new ItemStack(quest.item())),
                            have,
                            quest.count())
                    .withStyle(ChatFormatting.GOLD));
            return InteractionResult.SUCCESS_SERVER;
        }

        // Safe to remove without a count check, because the player was just shown to hold at least
        // quest.count() of the item.
        consumeItem(serverPlayer, quest.item(), quest.count());
        ItemStack reward = this.createReward((ServerLevel) this.level(), quest.difficulty());
        // Name and count are taken before add, because add can shrink the stack as it merges it
        // into the inventory.
        Component rewardName = reward.getHoverName().copy();
        int rewardCount = reward.getCount();
        // Whatever does not fit into the inventory is dropped at the player.
        if (!serverPlayer.getInventory().add(reward)) {
            serverPlayer.drop(reward, false);
        }

        // Only the quest keys are removed; the cooldown key written next is a separate entry and
        // survives.
        this.clearQuest(player.getUUID());
        // For example, a HARD quest finished at game time 1000 blocks new quests until 13000.
        this.getPersistentData().putLong(key(player.getUUID(), "Cooldown"),
                this.level().getGameTime() + quest.difficulty().cooldownTicks);
        player.sendSystemMessage(Component.translatable(
                        "message.ghostworks.quest_warden.complete",
                        rewardCount,
                        rewardName)
                .withStyle(ChatFormatting.GREEN));
        this.playSound(SoundEvents.VILLAGER_CELEBRATE, 1.0F, 0.85F);
        ((ServerLevel) this.level()).sendParticles(ParticleTypes.ENCHANT, this.getX(), this.getY(0.75D), this.getZ(),
                18, 0.45D, 0.65D, 0.45D, 0.05D);
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Rolls a tier, an offer and an amount, and writes them under the player's Item, Count and
     * Difficulty keys.
     */
    private Quest assignQuest(ServerPlayer player) {
        int tierRoll = random.nextInt(100);
        // Rolls 0–54 give easy (55%), 55–86 give medium (32%), 87–99 give hard (13%).
        QuestOffer[] tier = tierRoll < 55 ? EASY_QUESTS : tierRoll < 87 ? MEDIUM_QUESTS : HARD_QUESTS;
        QuestOffer offer = tier[random.nextInt(tier.length)];
        // Inclusive range; for bone (12, 20), nextInt(9) gives 0–8, so the count is 12–20; a (1,
        // 1) offer always asks for 1.
        int count = offer.minimum + random.nextInt(offer.maximum - offer.minimum + 1);
        Identifier itemId = BuiltInRegistries.ITEM.getKey(offer.item);
        // The item is saved by registry id so that getQuest can resolve it again after a reload.
        this.getPersistentData().putString(key(player.getUUID(), "Item"), itemId.toString());
        this.getPersistentData().putInt(key(player.getUUID(), "Count"), count);
        this.getPersistentData().putInt(key(player.getUUID(), "Difficulty"), offer.difficulty.ordinal());
        return new Quest(offer.item, count, offer.difficulty);
    }

    /**
     * Sends two chat lines: the quest with its coloured difficulty, amount and item name, then a
     * grey reminder line.
     */
    private void announceQuest(ServerPlayer player, Quest quest) {
        player.sendSystemMessage(Component.translatable(
                        "message.ghostworks.quest_warden.assigned",
                        Component.translatable(quest.difficulty.translationKey).withStyle(quest.difficulty.color),
                        quest.count,
                        quest.item.getName(new ItemStack(quest.item)))
                .withStyle(ChatFormatting.GOLD));
        player.sendSystemMessage(Component.translatable("message.ghostworks.quest_warden.return")
                .withStyle(ChatFormatting.GRAY));
    }

    /**
     * Rebuilds a quest from persistent data and returns null when there is none.
     */
    private Quest getQuest(UUID playerId) {
        String itemId = this.getPersistentData().getStringOr(key(playerId, "Item"), "");
        Identifier id = Identifier.tryParse(itemId);
        Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
        // An absent id, an unparsable id, or one that resolves to nothing or to air all mean "no
        // quest".
        if (item == null || item == Items.AIR) {
            return null;
        }

        // A stored count below 1 is raised to 1, so a quest never asks for zero items.
        int count = Math.max(1, this.getPersistentData().getIntOr(key(playerId, "Count"), 1));
        // Clamping to 0–2 keeps the index inside the three Difficulty constants.
        int difficulty = Math.clamp(this.getPersistentData().getIntOr(key(playerId, "Difficulty"), 0), 0, 2);
        return new Quest(item, count, Difficulty.values()[difficulty]);
    }

    /**
     * Returns the game time when the cooldown ends; 0 when none was set, which is never later than
     * the current time.
     */
    private long questCooldown(UUID playerId) {
        return this.getPersistentData().getLongOr(key(playerId, "Cooldown"), 0L);
    }

    /**
     * Removes the active quest but keeps the cooldown and lock entries.
     */
    private void clearQuest(UUID playerId) {
        this.getPersistentData().remove(key(playerId, "Item"));
        this.getPersistentData().remove(key(playerId, "Count"));
        this.getPersistentData().remove(key(playerId, "Difficulty"));
    }

    /**
     * Sums the stack sizes of every slot in getContainerSize that holds the item.
     */
    private static int countItem(ServerPlayer player, Item item) {
        int count = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(item)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Takes items slot by slot from the lowest index until the amount is met.
     */
    private static void consumeItem(ServerPlayer player, Item item, int amount) {
        int remaining = amount;
        for (int slot = 0; slot < player.getInventory().getContainerSize() && remaining > 0; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.is(item)) {
                continue;
            }

            // Example: 20 needed with 16 in slot 2 and 16 in slot 5 takes 16, then 4, leaving 12
            // in slot 5.
            int removed = Math.min(remaining, stack.getCount());
            stack.shrink(removed);
            remaining -= removed;
        }
        // Marks the inventory changed once after all the in-place shrinks.
        player.getInventory().setChanged();
    }

    /**
     * Chooses between a book and a stack of ores; a book has a 42%, 58% or 72% chance by tier.
     */
    private ItemStack createReward(ServerLevel level, Difficulty difficulty) {
        float bookChance = switch (difficulty) {
            case EASY -> 0.42F;
            case MEDIUM -> 0.58F;
            case HARD -> 0.72F;
        };

        if (random.nextFloat() < bookChance) {
            return createEnchantmentReward(level, difficulty);
        }

        return createOreReward(difficulty);
    }

    /**
     * Picks one enchantment from the tier's pool and puts it on an enchanted book.
     */
    private ItemStack createEnchantmentReward(ServerLevel level, Difficulty difficulty) {
        List<ResourceKey<Enchantment>> pool = switch (difficulty) {
            case EASY -> List.of(Enchantments.UNBREAKING, Enchantments.PROTECTION, Enchantments.SHARPNESS,
                    Enchantments.EFFICIENCY, Enchantments.POWER, Enchantments.FEATHER_FALLING);
            case MEDIUM -> List.of(Enchantments.LOOTING, Enchantments.FORTUNE, Enchantments.RESPIRATION,
                    Enchantments.DEPTH_STRIDER, Enchantments.FIRE_PROTECTION, Enchantments.BLAST_PROTECTION,
                    Enchantments.QUICK_CHARGE);
            case HARD -> List.of(Enchantments.MENDING, Enchantments.SILK_TOUCH, Enchantments.INFINITY,
                    Enchantments.FORTUNE, Enchantments.LOOTING, Enchantments.SHARPNESS,
                    Enchantments.PROTECTION, Enchantments.EFFICIENCY);
        };

        // Each pool entry has the same odds.
        ResourceKey<Enchantment> key = pool.get(random.nextInt(pool.size()));
        // Mending, silk touch and infinity always get level 1; otherwise easy gives 1–2 and medium
        // gives 2–3.
        int level0;
        if (key == Enchantments.MENDING || key == Enchantments.SILK_TOUCH || key == Enchantments.INFINITY) {
            level0 = 1;
        } else if (difficulty == Difficulty.EASY) {
            level0 = 1 + random.nextInt(2);
        } else if (difficulty == Difficulty.MEDIUM) {
            level0 = 2 + random.nextInt(2);
        } else {
            // Hard: sharpness and efficiency get 4–5, protection gets 4, and the remaining hard
            // picks (fortune, looting) get 3.
            level0 = key == Enchantments.SHARPNESS || key == Enchantments.EFFICIENCY ? 4 + random.nextInt(2)
                    : key == Enchantments.PROTECTION ? 4 : 3;
        }

        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        // Enchantments are data-driven, so the key is turned into a holder through the level's
        // registry; getOrThrow fails if the key is not registered.
        Registry<Enchantment> enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        book.enchant(enchantments.getOrThrow(key), level0);
        // Gives the book a custom name in the colour of the difficulty.
        book.set(DataComponents.CUSTOM_NAME,
                Component.translatable("item.ghostworks.quest_warden_reward_book").withStyle(difficulty.color));
        return book;
    }

    /**
     * Four outcomes at even odds per tier, with inclusive amounts: easy gives iron 6–12, gold 4–8,
     * copper 12–24 or lapis 10–20; medium gives diamond 2–4, emerald 6–12, gold 10–16 or 1 debris;
     * hard gives diamond 5–8, debris 2–3, scrap 2–3 or emerald 16–24.
     */
    private ItemStack createOreReward(Difficulty difficulty) {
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

    /**
     * Player hits lock that player and cancel their quest; hits from other living attackers are
     * ignored; damage with no attacking entity is applied normally.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        Entity attacker = source.getEntity();
        if (attacker instanceof Player player) {
            // The lock is recorded before damage is applied, so it holds even if this hit kills
            // the warden.
            this.lockQuests(player.getUUID());
            this.clearQuest(player.getUUID());
            player.sendSystemMessage(Component.translatable("message.ghostworks.quest_warden.attacked")
                    .withStyle(ChatFormatting.DARK_RED));
            boolean hurt = super.hurtServer(level, source, amount);
            // The target is set after the base damage handling, so the attacking player ends up as
            // the target.
            this.setTarget(player);
            return hurt;
        }

        // Other living attackers cannot harm the warden
        if (attacker instanceof LivingEntity) {
            return false;
        }

        // Damage with no living attacker behind it, such as a fall or fire, goes through
        // unchanged.
        return super.hurtServer(level, source, amount);
    }

    // Locked players are stored as a comma-separated list of UUIDs
    private void lockQuests(UUID playerId) {
        // Adds the player's UUID once; a second hit from the same player leaves the string
        // unchanged.
        String locked = this.getPersistentData().getStringOr("LockedPlayers", "");
        if (this.isQuestLocked(playerId)) {
            return;
        }

        this.getPersistentData().putString("LockedPlayers", locked.isBlank() ? playerId.toString() : locked + "," + playerId);
    }

    /**
     * Looks the UUID up in the comma-separated LockedPlayers string.
     */
    public boolean isQuestLocked(UUID playerId) {
        String locked = this.getPersistentData().getStringOr("LockedPlayers", "");
        if (locked.isBlank()) {
            return false;
        }
        // Uses exact matches on UUID.toString(), so one UUID cannot match as part of another.
        for (String id : locked.split(",")) {
            if (id.equals(playerId.toString())) {
                return true;
            }
        }
        return false;
    }

    public boolean hasQuest(UUID playerId) {
        return this.getQuest(playerId) != null;
    }

    /**
     * Returns air when there is no quest; the difficulty getter below returns null in that case.
     */
    public Item getQuestItem(UUID playerId) {
        Quest quest = this.getQuest(playerId);
        return quest == null ? Items.AIR : quest.item;
    }

    public int getQuestCount(UUID playerId) {
        Quest quest = this.getQuest(playerId);
        return quest == null ? 0 : quest.count;
    }

    public Difficulty getQuestDifficulty(UUID playerId) {
        Quest quest = this.getQuest(playerId);
        return quest == null ? null : quest.difficulty;
    }

    public long getQuestCooldownUntil(UUID playerId) {
        return this.questCooldown(playerId);
    }

    /**
     * Builds per-player keys such as "Quest_<uuid>_Count".
     */
    private static String key(UUID playerId, String suffix) {
        return "Quest_" + playerId + "_" + suffix;
    }

    /**
     * Never despawns because of distance, which goes together with setPersistenceRequired.
     */
    @Override
    public boolean removeWhenFarAway(double distanceSquared) {
        return false;
    }

    /**
     * Reports the warden as never being an enemy to targeting checks.
     */
    @Override
    public boolean canBeSeenAsEnemy() {
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.VILLAGER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.VILLAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.VILLAGER_DEATH;
    }

    /**
     * Saves the look and the home position; quest and lock data live in the persistent data
     * compound and are not written here.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("QuestWardenAppearance", this.getAppearanceVariant());
        if (this.questHome != null) {
            output.putLong("QuestWardenHome", this.questHome.asLong());
        }
    }

    /**
     * Restores the look, keeping the current one as the default, and the home position.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.setAppearanceVariant(input.getIntOr("QuestWardenAppearance", this.getAppearanceVariant()));
        // Going through setQuestHome also restores the movement restriction; with no saved home,
        // tick sets one later.
        input.getLong("QuestWardenHome").ifPresent(value -> this.setQuestHome(BlockPos.of(value)));
        this.setPersistenceRequired();
        // Re-arms the sword in case the saved main hand held a routine prop or a crossbow.
        this.setRanged(false);
    }

    /**
     * Fires one arrow at the target, using the crossbow in the main hand as the weapon stack.
     */
    private void performRangedAttack(ServerLevel level, LivingEntity target) {
        Arrow arrow = new Arrow(level, this, new ItemStack(Items.ARROW), this.getMainHandItem());
        double horizontalTargetX = target.getX() - this.getX();
        // Aims at 45% of the target's height, measured from the arrow's spawn height.
        double horizontalTargetY = target.getY(0.45D) - arrow.getY();
        double horizontalTargetZ = target.getZ() - this.getZ();
        double horizontalDistance = Math.sqrt(horizontalTargetX * horizontalTargetX + horizontalTargetZ * horizontalTargetZ);
        arrow.setBaseDamage(3.5D);
        // Lifts the aim by 0.14 per block of horizontal distance, for example 2.1 blocks at 15
        // blocks away, to make up for drop; speed 1.65, spread 7.
        arrow.shoot(horizontalTargetX, horizontalTargetY + horizontalDistance * 0.14D, horizontalTargetZ, 1.65F, 7.0F);
        level.addFreshEntity(arrow);
        this.playSound(SoundEvents.ARROW_SHOOT, 1.0F, 0.9F + random.nextFloat() * 0.2F);
    }

    /**
     * Fights a locked player while both stay near home, switching weapons by distance.
     */
    private static final class RetaliationCombatGoal extends Goal {
        private final QuestWardenEntity warden;
        /**
         * Both counters are in ticks: attackCooldown spaces out hits and shots, pathCooldown
         * spaces out new navigation paths.
         */
        private int attackCooldown;
        private int pathCooldown;

        private RetaliationCombatGoal(QuestWardenEntity warden) {
            this.warden = warden;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * The warden must be within 19 blocks of home (18 + 1) and the player within 24, so a
         * warden that strays too far stops fighting and MoveTowardsRestrictionGoal can pull it
         * back.
         */
        @Override
        public boolean canUse() {
            LivingEntity target = this.warden.getTarget();
            return target instanceof Player
                    && target.isAlive()
                    && this.warden.isQuestLocked(target.getUUID())
                    && this.warden.isInsideQuestArea(this.warden.blockPosition(), 1)
                    && this.warden.isInsideQuestArea(target.blockPosition(), 6);
        }

        /**
         * Adds a 48-block leash on top of the canUse checks.
         */
        @Override
        public boolean canContinueToUse() {
            return this.canUse() && this.warden.distanceToSqr(this.warden.getTarget()) <= 48.0D * 48.0D;
        }

        @Override
        public void start() {
            // Gives a short 8-tick delay before the first swing or shot.
            this.attackCooldown = 8;
            this.pathCooldown = 0;
        }

        /**
         * Stops moving and goes back to the sword.
         */
        @Override
        public void stop() {
            this.warden.getNavigation().stop();
            this.warden.setRanged(false);
            LivingEntity target = this.warden.getTarget();
            // A live target still inside the area is kept, so this goal can start again once the
            // warden is back in range.
            if (target != null && (!target.isAlive() || !this.warden.isInsideQuestArea(target.blockPosition(), 6))) {
                this.warden.setTarget(null);
            }
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        /**
         * Runs every tick: picks the weapon, faces the target, paths, then attacks.
         */
        @Override
        public void tick() {
            LivingEntity target = this.warden.getTarget();
            if (target == null || !(this.warden.level() instanceof ServerLevel level)) {
                return;
            }

            double distanceSqr = this.warden.distanceToSqr(target);
            // More than 5 blocks (25 squared) means crossbow mode; 5 blocks or closer means sword
            // mode.
            boolean wantsBow = distanceSqr > 5.0D * 5.0D;
            this.warden.setRanged(wantsBow);
            this.warden.getLookControl().setLookAt(target, 40.0F, 40.0F);

            if (this.attackCooldown > 0) {
                this.attackCooldown--;
            }

            // Post-decrement: a counter of 0 paths right away, then resets to 10 ticks (ranged) or
            // 4 ticks (melee).
            if (this.pathCooldown-- <= 0) {
                // In ranged mode, back away from targets that are still fairly close
                if (wantsBow && distanceSqr < 9.0D * 9.0D) {
                    Vec3 away = this.warden.position().subtract(target.position());
                    // Skips retreating when the two positions almost overlap, because there is no
                    // direction to normalise.
                    if (away.lengthSqr() > 0.01D) {
                        Vec3 retreat = this.warden.position().add(away.normalize().scale(5.0D));
                        this.warden.getNavigation().moveTo(retreat.x, retreat.y, retreat.z, 1.05D);
                    }
                } else {
                    this.warden.getNavigation().moveTo(target, wantsBow ? 1.00D : 1.25D);
                }
                this.pathCooldown = wantsBow ? 10 : 4;
            }

            // Sword hits come every 17 ticks; shots come every 32 ticks and need line of sight
            // within 20 blocks.
            if (!wantsBow && this.attackCooldown <= 0 && this.warden.isWithinMeleeAttackRange(target)) {
                this.warden.swing(InteractionHand.MAIN_HAND);
                this.warden.doHurtTarget(level, target);
                this.attackCooldown = 17;
            } else if (wantsBow && this.attackCooldown <= 0 && distanceSqr <= 20.0D * 20.0D && this.warden.hasLineOfSight(target)) {
                this.warden.performRangedAttack(level, target);
                this.attackCooldown = 32;
            }
        }
    }

    /**
     * Plays idle scenes while no fight is going on: standing at a nearby grave, sharpening a
     * sword, or writing in a ledger.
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
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * Chooses a scene; the grave scene is used only if a grave marker is found.
         */
        @Override
        public boolean canUse() {
            if (!(this.warden.level() instanceof ServerLevel level)) {
                return false;
            }

            // Requires no target, sword mode, finished navigation and an expired wait, then passes
            // only 1 check in 100.
            if (this.warden.getTarget() != null
                    || this.warden.isRanged()
                    || !this.warden.getNavigation().isDone()
                    || level.getGameTime() < this.warden.nextRoutineTime
                    || this.warden.random.nextInt(100) != 0) {
                return false;
            }

            // With a grave found: 0–37 picks the grave (38%), 38–69 sharpening (32%), 70–99 the
            // ledger (30%); with none found, 0–69 picks sharpening.
            int choice = this.warden.random.nextInt(100);
            this.target = null;
            if (choice < 38) {
                this.routine = ROUTINE_VISIT_GRAVE;
                this.target = this.findNearestGrave();
            }

            // No grave nearby: fall back to an in-place routine
            if (this.target == null) {
                this.routine = choice < 70 ? ROUTINE_SHARPEN : ROUTINE_LEDGER;
                this.target = this.warden.blockPosition();
            }

            return true;
        }

        /**
         * Ends when the activity time runs out, after 260 ticks in total, or when a target
         * appears.
         */
        @Override
        public boolean canContinueToUse() {
            return this.target != null && this.activityTicks > 0 && this.totalTicks < 260 && this.warden.getTarget() == null;
        }

        /**
         * activityTicks is 110–200 ticks.
         */
        @Override
        public void start() {
            this.activityTicks = 110 + this.warden.random.nextInt(91);
            this.totalTicks = 0;
            this.repathTicks = 0;
            // Stays IDLE while walking to a grave; tick switches to the grave scene and its items
            // on arrival.
            this.warden.setRoutine(this.routine == ROUTINE_VISIT_GRAVE ? ROUTINE_IDLE : this.routine);
            if (this.routine != ROUTINE_VISIT_GRAVE) {
                this.equipRoutineItems();
            }
        }

        /**
         * Puts back idle state, the sword and an empty off hand directly, because setRanged(false)
         * would keep a held prop.
         */
        @Override
        public void stop() {
            this.warden.getNavigation().stop();
            this.warden.setRoutine(ROUTINE_IDLE);
            this.warden.entityData.set(DATA_RANGED, false);
            this.warden.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
            this.warden.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
            // The next scene can start 360–1080 ticks from now.
            this.warden.nextRoutineTime = this.warden.level().getGameTime() + 360L + this.warden.random.nextInt(721);
            this.target = null;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        /**
         * totalTicks counts every tick, but activityTicks only counts down once the warden is at
         * the scene, so a long walk ends the goal through the 260-tick cap.
         */
        @Override
        public void tick() {
            this.totalTicks++;
            if (this.routine == ROUTINE_VISIT_GRAVE) {
                this.warden.getLookControl().setLookAt(this.target.getX() + 0.5D, this.target.getY() + 0.45D,
                        this.target.getZ() + 0.5D, 15.0F, 20.0F);
                // More than √7 ≈ 2.6 blocks from the grave centre counts as still walking; a new
                // path is requested every 20 ticks, the first one right away.
                if (this.warden.distanceToSqr(this.target.getX() + 0.5D, this.target.getY() + 0.5D, this.target.getZ() + 0.5D) > 7.0D) {
                    if (this.repathTicks-- <= 0) {
                        this.warden.getNavigation().moveTo(this.target.getX() + 0.5D, this.target.getY(), this.target.getZ() + 0.5D, 0.72D);
                        this.repathTicks = 20;
                    }
                    return;
                }
                this.warden.getNavigation().stop();
                // Runs only once, on arrival at the grave.
                if (this.warden.getRoutine() != ROUTINE_VISIT_GRAVE) {
                    this.warden.setRoutine(ROUTINE_VISIT_GRAVE);
                    this.equipRoutineItems();
                }
            } else {
                this.warden.getNavigation().stop();
            }

            this.activityTicks--;
            if (!(this.warden.level() instanceof ServerLevel level)) {
                return;
            }

            // Effects repeat every 42, 22 or 36 activity ticks for grave, sharpening and ledger.
            if (this.routine == ROUTINE_VISIT_GRAVE && this.activityTicks % 42 == 0) {
                level.sendParticles(ParticleTypes.SOUL, this.target.getX() + 0.5D, this.target.getY() + 0.7D,
                        this.target.getZ() + 0.5D, 2, 0.20D, 0.18D, 0.20D, 0.008D);
                this.warden.playSound(SoundEvents.SOUL_ESCAPE.value(), 0.25F, 0.72F);
            } else if (this.routine == ROUTINE_SHARPEN && this.activityTicks % 22 == 0) {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.warden.getX(), this.warden.getY(0.58D), this.warden.getZ(),
                        3, 0.20D, 0.10D, 0.20D, 0.02D);
                this.warden.playSound(SoundEvents.GRINDSTONE_USE, 0.30F, 1.25F);
            } else if (this.routine == ROUTINE_LEDGER && this.activityTicks % 36 == 0) {
                level.sendParticles(ParticleTypes.ENCHANT, this.warden.getX(), this.warden.getY(0.62D), this.warden.getZ(),
                        2, 0.16D, 0.08D, 0.16D, 0.04D);
                this.warden.playSound(SoundEvents.BOOK_PAGE_TURN, 0.34F, 0.95F + this.warden.random.nextFloat() * 0.12F);
            }
        }

        /**
         * Props per scene: a wither rose; a sword with flint; or a writable book with a feather.
         */
        private void equipRoutineItems() {
            switch (this.routine) {
                case ROUTINE_VISIT_GRAVE -> {
                    this.warden.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.WITHER_ROSE));
                    this.warden.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
                }
                case ROUTINE_SHARPEN -> {
                    this.warden.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
                    this.warden.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.FLINT));
                }
                case ROUTINE_LEDGER -> {
                    this.warden.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.WRITABLE_BOOK));
                    this.warden.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.FEATHER));
                }
            }
        }

        /**
         * Scans a box 29 × 11 × 29 (9251 blocks) around home, or around the warden if no home is
         * set, and keeps the marker closest to the warden.
         */
        private BlockPos findNearestGrave() {
            BlockPos origin = this.warden.questHome == null ? this.warden.blockPosition() : this.warden.questHome;
            BlockPos nearest = null;
            double nearestDistance = Double.MAX_VALUE;

            for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-14, -5, -14), origin.offset(14, 5, 14))) {
                BlockState state = this.warden.level().getBlockState(pos);
                if (!isGraveMarker(state)) {
                    continue;
                }

                double distance = this.warden.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    // betweenClosed hands out one mutable position that it reuses, so the match
                    // has to be copied before it is kept.
                    nearest = pos.immutable();
                }
            }

            return nearest;
        }

        /**
         * Skulls, potted wither roses, soul sand and soul soil count as graves.
         */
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
     * Quest tiers; the ordinal is saved, so reordering the constants would change what saved
     * quests mean.
     */
    public enum Difficulty {
        /**
         * Cooldowns at 20 ticks per second: 5, 7.5 and 10 minutes.
         */
        EASY("quest.ghostworks.difficulty.easy", ChatFormatting.GREEN, 6_000L),
        MEDIUM("quest.ghostworks.difficulty.medium", ChatFormatting.GOLD, 9_000L),
        HARD("quest.ghostworks.difficulty.hard", ChatFormatting.RED, 12_000L);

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
     * One entry in a tier table; minimum and maximum are inclusive bounds on the amount asked.
     */
    private record QuestOffer(Item item, int minimum, int maximum, Difficulty difficulty) {
    }

    /**
     * A player's active quest, rolled by assignQuest or rebuilt by getQuest.
     */
    private record Quest(Item item, int count, Difficulty difficulty) {
    }
}
