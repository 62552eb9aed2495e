/*
 * Drives a stuck, overweight mob that players can rescue by feeding it or doom with a strong
 * shovel. Three synced values (state, weight stage and a sequence tick counter) drive everything:
 * tick calls tickDiscovery for proximity dialogue and then tickState, which runs the timed script
 * for the current state, while mobInteract sends golden food to feed and shovels to useShovel.
 * Feeding until either the golden carrot or the golden apple count reaches its random requirement
 * leads through LOSING_WEIGHT and SAVED to grantReward and discard. A diamond-tier shovel flips
 * the mob into an angry walk away from the primary player that ends in kill. The first player to
 * feed or dig becomes the primary player, and setState always zeroes the sequence counter, so each
 * script counts from its own start.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class GildedGirthlingEntity extends PathfinderMob {
    /**
     * Inclusive bounds for each of the two random feeding requirements; randomRequirement draws
     * from 10 to 25, and loading clamps saved values back into this range.
     */
    public static final int MIN_REQUIRED_FOOD = 10;
    public static final int MAX_REQUIRED_FOOD = 25;
    /**
     * Durability cost of a successful diamond-tier shovel use; useShovel caps it at the shovel's
     * own max damage, so a 1561-durability shovel loses 64 while one with max damage 40 loses 40.
     */
    public static final int DIAMOND_SHOVEL_DAMAGE = 64;
    /** Shovels that always count as diamond tier or better. */
    public static final TagKey<Item> RESCUE_SHOVELS = ItemTags.create(
            Identifier.fromNamespaceAndPath("ghostworks", "girthling_rescue_shovels"));

    /**
     * The current GirthlingState as an ordinal, synced to clients and read back through getState's
     * clamp.
     */
    private static final EntityDataAccessor<Integer> DATA_STATE = SynchedEntityData.defineId(
            GildedGirthlingEntity.class, EntityDataSerializers.INT);
    /**
     * Weight stage from 0 to 4; feeding sets 0 to 3, and only the end of LOSING_WEIGHT sets 4.
     */
    private static final EntityDataAccessor<Integer> DATA_WEIGHT_STAGE = SynchedEntityData.defineId(
            GildedGirthlingEntity.class, EntityDataSerializers.INT);
    /**
     * Ticks since the current scripted step began; setState zeroes it, tickState counts it up, and
     * each state reads its own thresholds from it.
     */
    private static final EntityDataAccessor<Integer> DATA_SEQUENCE_TICKS = SynchedEntityData.defineId(
            GildedGirthlingEntity.class, EntityDataSerializers.INT);

    /**
     * Translation keys for the speech pools; sendRandomLine picks one per call and avoids the
     * index it used last.
     */
    private static final String[] CARROT_LINES = {
            "message.ghostworks.girthling.feed.carrot.0",
            "message.ghostworks.girthling.feed.carrot.1",
            "message.ghostworks.girthling.feed.carrot.2",
            "message.ghostworks.girthling.feed.carrot.3",
            "message.ghostworks.girthling.feed.carrot.4"
    };
    private static final String[] APPLE_LINES = {
            "message.ghostworks.girthling.feed.apple.0",
            "message.ghostworks.girthling.feed.apple.1",
            "message.ghostworks.girthling.feed.apple.2",
            "message.ghostworks.girthling.feed.apple.3",
            "message.ghostworks.girthling.feed.apple.4"
    };
    private static final String[] GENERAL_FEED_LINES = {
            "message.ghostworks.girthling.feed.general.0",
            "message.ghostworks.girthling.feed.general.1",
            "message.ghostworks.girthling.feed.general.2",
            "message.ghostworks.girthling.feed.general.3"
    };
    private static final String[] WEAK_SHOVEL_LINES = {
            "message.ghostworks.girthling.weak_shovel.0",
            "message.ghostworks.girthling.weak_shovel.1",
            "message.ghostworks.girthling.weak_shovel.2",
            "message.ghostworks.girthling.weak_shovel.3"
    };
    private static final String[] USELESS_LINES = {
            "message.ghostworks.girthling.useless.0",
            "message.ghostworks.girthling.useless.1",
            "message.ghostworks.girthling.useless.2"
    };
    private static final String[] WALK_AWAY_LINES = {
            "message.ghostworks.girthling.walk_away.0",
            "message.ghostworks.girthling.walk_away.1",
            "message.ghostworks.girthling.walk_away.2"
    };

    /**
     * Running counts of each golden food eaten; each counts only toward its own requirement, never
     * toward the other.
     */
    private int goldenCarrotsFed;
    private int goldenApplesFed;
    /**
     * Random targets from randomRequirement, rolled at spawn and saved; reaching either one ends
     * the feeding.
     */
    private int requiredGoldenCarrots;
    private int requiredGoldenApples;
    /**
     * UUID of the first player to feed or use a shovel; once set, other players are turned away
     * while the mob is overturned, and only this player can receive the reward.
     */
    private UUID primaryPlayerId;
    /**
     * Cached live player for primaryPlayerId, not saved; findPrimaryPlayer falls back to a lookup
     * when it is null, removed or holds a different UUID.
     */
    private transient ServerPlayer primaryPlayerReference;
    /**
     * Set once any player comes within 24 blocks or interacts; it marks the mob persistent and
     * blocks despawning.
     */
    private boolean encounterStarted;
    private boolean shovelOutcomeBegun;
    /**
     * rewardGranted prevents a second reward and suppresses death loot; disappearing makes
     * mobInteract refuse input once the vanish starts.
     */
    private boolean rewardGranted;
    private boolean disappearing;

    /**
     * Index into the intro lines; it keeps climbing past 4, which only selects the last line again
     * and switches the dialogue cooldown to the long value.
     */
    private int dialogueStep;
    /**
     * Server ticks until the next intro or walk-away line; not saved, so it restarts at zero after
     * a reload.
     */
    private int dialogueCooldown;
    /**
     * Index of the last line chosen by sendRandomLine, shared by every pool; -1 means none yet.
     */
    private int lastComplaint = -1;
    /**
     * Whether a player was within 24 blocks on the previous tick, used to notice someone walking
     * away.
     */
    private boolean playerWasNear;
    /**
     * Horizontal destination of the doomed walk; not saved, so after a reload tickState picks a
     * new one on the next DOOMED_WALK tick.
     */
    private Vec3 doomedTarget;

    /**
     * Each spawn rolls its own carrot and apple requirements and drops no experience. The
     * translatable name stays hidden until tickDiscovery sees a player within 14 blocks.
     */
    public GildedGirthlingEntity(EntityType<? extends GildedGirthlingEntity> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        this.requiredGoldenCarrots = randomRequirement();
        this.requiredGoldenApples = randomRequirement();
        setCustomName(Component.translatable("entity.ghostworks.gilded_girthling"));
        setCustomNameVisible(false);
    }

    /**
     * Base attributes: 12 health, slow movement, and a 24-block follow range, the same distance at
     * which tickDiscovery notices players.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 12.0)
                .add(Attributes.MOVEMENT_SPEED, 0.19)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.55);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // A new entity starts overturned at weight stage 0 with the sequence clock at zero.
        builder.define(DATA_STATE, GirthlingState.OVERTURNED.ordinal());
        builder.define(DATA_WEIGHT_STAGE, 0);
        builder.define(DATA_SEQUENCE_TICKS, 0);
    }

    @Override
    protected void registerGoals() {
        // Only look goals are registered; the one movement in this class is the navigation and
        // push that tickState drives during the doomed walk.
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
    }

    @Override
    public void tick() {
        super.tick();
        if (this.dialogueCooldown > 0) {
            this.dialogueCooldown--;
        }

        // Runs on both sides: while overturned or in a protected sequence, horizontal motion is
        // wiped each tick so knockback and navigation cannot shift the mob, while the kept
        // vertical component lets gravity still apply.
        if (getState().isOverturned() || getState().isProtectedRescueSequence()) {
            this.getNavigation().stop();
            Vec3 motion = getDeltaMovement();
            setDeltaMovement(0.0, motion.y, 0.0);
        }

        // Everything below changes state, sends chat or spawns server particles, so the client
        // stops after the cooldown and motion handling.
        if (this.level().isClientSide()) {
            return;
        }

        ServerLevel level = (ServerLevel) this.level();
        tickDiscovery(level);
        tickState(level);
        // Ambient struggling effect: checked every 44 ticks and played on 55 percent of those
        // checks.
        if (getState().isOverturned() && this.tickCount % 44 == 0 && this.random.nextFloat() < 0.55F) {
            level.sendParticles(ParticleTypes.DUST_PLUME, getX(), getY() + 0.08, getZ(),
                    3, 0.32, 0.03, 0.32, 0.01);
            playSound(SoundEvents.SILVERFISH_AMBIENT, 0.45F, 0.65F + this.random.nextFloat() * 0.2F);
        }
    }

    private void tickDiscovery(ServerLevel level) {
        // Two radii: within 14 blocks the name shows, the intro runs and OVERTURNED first moves to
        // ASKING_FOR_HELP; within 24 blocks the encounter starts and the player still counts as
        // near.
        Player close = level.getNearestPlayer(this, 14.0);
        Player notice = level.getNearestPlayer(this, 24.0);
        setCustomNameVisible(close != null);

        if (notice != null && !this.encounterStarted) {
            this.encounterStarted = true;
            this.setPersistenceRequired();
        }

        if (close != null && getState() == GirthlingState.OVERTURNED) {
            setState(GirthlingState.ASKING_FOR_HELP);
        }

        // Intro dialogue runs only in states the enum reports as overturned.
        if (close != null && getState().isOverturned() && this.dialogueCooldown <= 0) {
            String key = switch (Math.min(this.dialogueStep, 4)) {
                case 0 -> "message.ghostworks.girthling.intro.0";
                case 1 -> "message.ghostworks.girthling.intro.1";
                case 2 -> "message.ghostworks.girthling.intro.2";
                case 3 -> "message.ghostworks.girthling.intro.3";
                default -> "message.ghostworks.girthling.intro.4";
            };
            sendLine(key);
            this.dialogueStep++;
            // Worked example: lines intro.0 to intro.4 come 65 ticks apart as the step goes from 1
            // to 5; from the sixth line on, intro.4 repeats every 360 ticks.
            this.dialogueCooldown = this.dialogueStep <= 5 ? 65 : 360;
            // After the fifth line the mob stops asking and waits for a tool; this only moves on
            // from ASKING_FOR_HELP, never from a feeding or scripted state.
            if (this.dialogueStep >= 5 && getState() == GirthlingState.ASKING_FOR_HELP) {
                setState(GirthlingState.WAITING_FOR_TOOL);
            }
        }

        // Fires on the tick the last player leaves the 24-block radius. Requiring the cooldown to
        // be 300 or lower and then setting it to 500 spaces walk-away lines at least 200 ticks
        // apart, and also holds back the next intro line for 500 ticks.
        if (this.playerWasNear && notice == null && getState().isOverturned() && this.dialogueCooldown <= 300) {
            sendRandomLine(WALK_AWAY_LINES);
            this.dialogueCooldown = 500;
        }
        this.playerWasNear = notice != null;
    }

    private void tickState(ServerLevel level) {
        GirthlingState state = getState();
        int sequence = getSequenceTicks();

        // After a weak shovel, useShovel sets the counter to 1; it climbs to 20 and then drops to
        // 0, so this branch holds for about 20 ticks and the zero value ends it.
        if (state == GirthlingState.WAITING_FOR_TOOL && sequence > 0) {
            // Short reaction window after a failed shovel attempt.
            setSequenceTicks(sequence >= 20 ? 0 : sequence + 1);
            return;
        }

        // feed resets the counter to 0; on the tick it reads 16 the state returns to
        // WAITING_FOR_TOOL, which also zeroes the counter. Another feed during this window
        // restarts it.
        if (state == GirthlingState.BEING_FED) {
            setSequenceTicks(sequence + 1);
            if (sequence >= 16) {
                setState(GirthlingState.WAITING_FOR_TOOL);
            }
            return;
        }

        // Angry script: lines at ticks 12 and 35, then at 55 beginDoomedWalk switches state and
        // picks a target.
        if (state == GirthlingState.FLIPPED_ANGRY) {
            setSequenceTicks(sequence + 1);
            if (sequence == 12) sendLine("message.ghostworks.girthling.flipped.0");
            if (sequence == 35) sendLine("message.ghostworks.girthling.flipped.1");
            if (sequence >= 55) beginDoomedWalk(level);
            return;
        }

        if (state == GirthlingState.DOOMED_WALK) {
            setSequenceTicks(sequence + 1);
            if (this.doomedTarget == null) {
                chooseDoomedTarget(level);
            }
            // Speed and push both step down at ticks 65 and 120, so the walk slows from fast to a
            // crawl before it ends at 160.
            double speed = sequence < 65 ? 0.82 : sequence < 120 ? 0.52 : 0.28;
            if (this.doomedTarget != null) {
                // The path is refreshed only every 20 ticks, so a blocked route is retried at most
                // once a second.
                if (sequence % 20 == 0) {
                    getNavigation().moveTo(this.doomedTarget.x, this.doomedTarget.y, this.doomedTarget.z, speed);
                }
                Vec3 toward = this.doomedTarget.subtract(position());
                Vec3 horizontal = new Vec3(toward.x, 0.0, toward.z);
                // 0.16 is 0.4 squared: the push stops once the mob is within 0.4 blocks
                // horizontally, so it does not jitter around the target.
                if (horizontal.lengthSqr() > 0.16) {
                    // Small direct push toward the target, weakening as the walk goes on.
                    double push = sequence < 65 ? 0.075 : sequence < 120 ? 0.05 : 0.028;
                    Vec3 motion = getDeltaMovement();
                    Vec3 direction = horizontal.normalize();
                    setDeltaMovement(direction.x * push, motion.y, direction.z * push);
                }
            }
            if (sequence == 8) sendLine("message.ghostworks.girthling.doomed.0");
            if (sequence == 65) sendLine("message.ghostworks.girthling.doomed.1");
            if (sequence == 118) sendLine("message.ghostworks.girthling.doomed.2");
            // Setting DEAD before kill keeps mobInteract refusing input while the death plays out.
            if (sequence >= 160) {
                sendLine("message.ghostworks.girthling.doomed.3");
                setState(GirthlingState.DEAD);
                level.sendParticles(ParticleTypes.DUST_PLUME, getX(), getY() + 0.2, getZ(),
                        12, 0.5, 0.12, 0.5, 0.025);
                this.playSound(SoundEvents.ROOTED_DIRT_BREAK, 1.0F, 0.55F);
                // kill() deals generic kill damage, which the damage protection lets through.
                this.kill(level);
            }
            return;
        }

        // Rescue script: lines at ticks 1 and 42, particles every fifth tick, and at 95 the final
        // weight stage 4 and the switch to SAVED.
        if (state == GirthlingState.LOSING_WEIGHT) {
            setSequenceTicks(sequence + 1);
            if (sequence == 1) sendLine("message.ghostworks.girthling.saved.0");
            if (sequence == 42) sendLine("message.ghostworks.girthling.saved.1");
            if (sequence % 5 == 0) {
                level.sendParticles(ParticleTypes.ENCHANT, getX(), getY(0.55), getZ(), 5, 0.42, 0.3, 0.42, 0.025);
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY(0.50), getZ(), 2, 0.28, 0.18, 0.28, 0.01);
            }
            if (sequence >= 95) {
                setWeightStage(4);
                setState(GirthlingState.SAVED);
                sendLine("message.ghostworks.girthling.saved.2");
                playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 1.0F, 1.35F);
            }
            return;
        }

        if (state == GirthlingState.SAVED) {
            setSequenceTicks(sequence + 1);
            // The reward waits until tick 18 and only goes to the primary player; while that
            // player cannot be found, the counter is pinned at 18, so every later step of SAVED
            // waits too.
            if (!this.rewardGranted && sequence >= 18) {
                ServerPlayer recipient = findPrimaryPlayer(level);
                if (recipient == null) {
                    // Wait until the primary player can be found; the reward only goes to them.
                    setSequenceTicks(18);
                    return;
                }
                grantReward(level, recipient);
                this.rewardGranted = true;
                sendLine("message.ghostworks.girthling.saved.3");
            }
            // The follow-up line and the vanish both require rewardGranted, so the mob only
            // disappears after paying out.
            if (this.rewardGranted && sequence == 55) {
                sendLine("message.ghostworks.girthling.saved.4");
            }
            // discard removes the entity without a death, so dropCustomDeathLoot does not run.
            if (this.rewardGranted && sequence >= 85) {
                this.disappearing = true;
                sendLine("message.ghostworks.girthling.vanish");
                level.sendParticles(ParticleTypes.ENCHANT, getX(), getY(0.5), getZ(), 24, 0.55, 0.42, 0.55, 0.045);
                playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.9F, 1.75F);
                discard();
            }
        }
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Refuses every hand interaction once the mob is vanishing, dead or in a protected script.
        if (this.disappearing || getState().isProtectedRescueSequence() || getState() == GirthlingState.DEAD) {
            return InteractionResult.FAIL;
        }
        // Once upright, interaction falls back to the normal mob handling.
        if (!getState().isOverturned()) {
            return super.mobInteract(player, hand);
        }

        ItemStack held = player.getItemInHand(hand);

        // primaryPlayerId is assigned by startEncounter or loaded from save, so this lock applies
        // once someone has fed or dug; the 100-tick cooldown keeps repeated clicks from spamming
        // the rejection line.
        if (this.primaryPlayerId != null && !this.primaryPlayerId.equals(player.getUUID())) {
            if (!this.level().isClientSide() && this.dialogueCooldown <= 0) {
                sendLine("message.ghostworks.girthling.not_yours");
                this.dialogueCooldown = 100;
            }
            return InteractionResult.FAIL;
        }

        // Food is checked before shovels; both handlers return SUCCESS early on the client.
        if (held.is(Items.GOLDEN_CARROT) || held.is(Items.GOLDEN_APPLE)) {
            return feed(player, hand, held);
        }

        if (isShovel(held)) {
            return useShovel(player, hand, held);
        }

        // Any other item or an empty hand only talks: it starts the encounter without claiming a
        // primary player and sets a 70-tick dialogue cooldown.
        if (this.level().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        activateEncounter();
        if (held.isEmpty()) {
            sendLine("message.ghostworks.girthling.intro.3");
        } else {
            sendRandomLine(USELESS_LINES);
        }
        this.dialogueCooldown = 70;
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Eats one item, counts it, recomputes the weight stage and enters BEING_FED, then sends chat.
     * Worked example with 12 carrots and 20 apples required: the sixth carrot gives progress 0.5
     * and stage 2; the total of 6 is a multiple of 3 but not of 4, so a carrot line and hint.1 are
     * sent. The twelfth carrot meets the requirement and switches to LOSING_WEIGHT.
     */
    private InteractionResult feed(Player player, InteractionHand hand, ItemStack food) {
        if (this.level().isClientSide()) return InteractionResult.SUCCESS;
        // Feeding claims the mob for the feeder if nobody has claimed it yet.
        startEncounter(player);

        boolean carrot = food.is(Items.GOLDEN_CARROT);
        // Creative players keep the item.
        if (!player.hasInfiniteMaterials()) {
            food.shrink(1);
        }
        if (carrot) this.goldenCarrotsFed++;
        else this.goldenApplesFed++;
        updateWeightStage();
        setState(GirthlingState.BEING_FED);
        setSequenceTicks(0);

        player.swing(hand);
        playSound(SoundEvents.GENERIC_EAT.value(), 0.95F, 0.76F + this.random.nextFloat() * 0.12F);
        ServerLevel level = (ServerLevel) this.level();
        level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, carrot ? Items.GOLDEN_CARROT : Items.GOLDEN_APPLE),
                getX(), getY(0.55), getZ(), 8, 0.24, 0.20, 0.24, 0.055);
        level.sendParticles(ParticleTypes.ENCHANT, getX(), getY(0.55), getZ(), 5, 0.28, 0.18, 0.28, 0.025);

        // Every fourth item in total swaps the food-specific line for a general one.
        String[] foodLines = carrot ? CARROT_LINES : APPLE_LINES;
        if ((this.goldenCarrotsFed + this.goldenApplesFed) % 4 == 0) {
            sendRandomLine(GENERAL_FEED_LINES);
        } else {
            sendRandomLine(foodLines);
        }
        // Hints follow the food line on every third item at stages 1 and 2, and on every second
        // item at stage 3, so one feed can send two chat lines.
        if (getWeightStage() == 1 && totalFed() % 3 == 0) {
            sendLine("message.ghostworks.girthling.hint.0");
        }
        if (getWeightStage() == 2 && totalFed() % 3 == 0) {
            sendLine("message.ghostworks.girthling.hint.1");
        }
        if (getWeightStage() == 3 && totalFed() % 2 == 0) {
            sendLine("message.ghostworks.girthling.hint.2");
        }

        // Either requirement alone is enough; because this check runs after BEING_FED was set, the
        // rescue script replaces the feeding pause at once.
        if (this.goldenCarrotsFed >= this.requiredGoldenCarrots || this.goldenApplesFed >= this.requiredGoldenApples) {
            setState(GirthlingState.LOSING_WEIGHT);
            setSequenceTicks(0);
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Picks one of the two shovel outcomes through isDiamondTierOrBetter; creative players and
     * players that are not ServerPlayer lose no durability.
     */
    private InteractionResult useShovel(Player player, InteractionHand hand, ItemStack shovel) {
        if (this.level().isClientSide()) return InteractionResult.SUCCESS;
        startEncounter(player);
        player.swing(hand);
        ServerLevel level = (ServerLevel) this.level();

        if (!isDiamondTierOrBetter(shovel)) {
            if (!player.hasInfiniteMaterials() && player instanceof ServerPlayer serverPlayer) {
                // Applies damage larger than the shovel's whole durability; the floor of 1 covers
                // items whose max damage is 0.
                shovel.hurtAndBreak(Math.max(1, shovel.getMaxDamage() + 1), level, serverPlayer, ignored -> {});
            }
            playSound(SoundEvents.ITEM_BREAK.value(), 1.0F, 0.62F);
            level.sendParticles(ParticleTypes.CRIT, getX(), getY(0.55), getZ(), 8, 0.35, 0.22, 0.35, 0.05);
            sendRandomLine(WEAK_SHOVEL_LINES);
            setState(GirthlingState.WAITING_FOR_TOOL);
            // setState zeroes the counter, so it is set to 1 afterwards to open tickState's
            // 20-tick reaction window.
            setSequenceTicks(1);
            return InteractionResult.SUCCESS_SERVER;
        }

        if (!player.hasInfiniteMaterials() && player instanceof ServerPlayer serverPlayer) {
            shovel.hurtAndBreak(Math.min(DIAMOND_SHOVEL_DAMAGE, Math.max(1, shovel.getMaxDamage())),
                    level, serverPlayer, ignored -> {});
        }
        this.shovelOutcomeBegun = true;
        // A strong shovel flips the mob and drops the weight stage to 0; tickState then runs the
        // angry and doomed scripts through to its death.
        setState(GirthlingState.FLIPPED_ANGRY);
        setSequenceTicks(0);
        setWeightStage(0);
        level.sendParticles(ParticleTypes.DUST_PLUME, getX(), getY() + 0.2, getZ(), 18, 0.6, 0.2, 0.6, 0.04);
        playSound(SoundEvents.ROOTED_DIRT_BREAK, 1.35F, 0.42F);
        return InteractionResult.SUCCESS_SERVER;
    }

    private void startEncounter(Player player) {
        // Claims the mob for the first player only; the cached reference is refreshed just for
        // that player.
        if (this.primaryPlayerId == null) {
            this.primaryPlayerId = player.getUUID();
        }
        if (player instanceof ServerPlayer serverPlayer && this.primaryPlayerId.equals(player.getUUID())) {
            this.primaryPlayerReference = serverPlayer;
        }
        activateEncounter();
    }

    private void activateEncounter() {
        this.encounterStarted = true;
        this.setPersistenceRequired();
    }

    private void beginDoomedWalk(ServerLevel level) {
        setState(GirthlingState.DOOMED_WALK);
        setSequenceTicks(0);
        chooseDoomedTarget(level);
    }

    /**
     * Aims the target away from the primary player on the horizontal plane, or along the look
     * direction when nobody is found. Example: with the player at (0,64,0) and the mob at
     * (3,64,4), the direction normalizes to (0.6,0,0.8), and a roll of 10 blocks puts the target
     * at (9,64,12).
     */
    private void chooseDoomedTarget(ServerLevel level) {
        ServerPlayer participant = findPrimaryPlayer(level);
        Vec3 away = participant == null ? getLookAngle() : position().subtract(participant.position());
        away = new Vec3(away.x, 0.0, away.z);
        // A squared length below 0.01, which is 0.1 squared, cannot be normalized reliably, so +X
        // is used instead.
        if (away.lengthSqr() < 0.01) away = new Vec3(1.0, 0.0, 0.0);
        away = away.normalize();
        // Distance runs from 5 to 12 blocks.
        double distance = 5.0 + this.random.nextDouble() * 7.0;
        this.doomedTarget = position().add(away.scale(distance));
    }

    /**
     * Prefers the cached reference while it is live and matches, then a player with that UUID in
     * this level, then the server-wide list, which may return the player in another dimension.
     * Returns null when no primary player is set or that player is offline.
     */
    private ServerPlayer findPrimaryPlayer(ServerLevel level) {
        if (this.primaryPlayerId == null) return null;
        if (this.primaryPlayerReference != null
                && !this.primaryPlayerReference.isRemoved()
                && this.primaryPlayerReference.getUUID().equals(this.primaryPlayerId)) {
            return this.primaryPlayerReference;
        }
        return level.players().stream()
                .filter(player -> player.getUUID().equals(this.primaryPlayerId))
                .min(Comparator.comparingDouble(player -> player.distanceToSqr(this)))
                .orElseGet(() -> level.getServer().getPlayerList().getPlayer(this.primaryPlayerId));
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Damage rules by state: protected scripts accept only administrative damage; an
        // overturned mob dies at once to damage traced to a player or a player's tamed pet and
        // ignores other non-administrative damage; any other state takes damage normally.
        if (getState().isProtectedRescueSequence()) {
            // During scripted sequences only void, world-border and kill damage get through.
            return isAdministrativeDamage(source) && super.hurtServer(level, source, damage);
        }
        if (getState().isOverturned()) {
            if (isPlayerOwnedDamage(source)) {
                sendLine(this.random.nextBoolean()
                        ? "message.ghostworks.girthling.accidental_death.0"
                        : "message.ghostworks.girthling.accidental_death.1");
                setState(GirthlingState.DEAD);
                // Raises the hit to at least 1000, or to health plus one if that is larger, so one
                // tap kills: with 12 health the amount is 1000.
                return super.hurtServer(level, source, Math.max(1000.0F, getHealth() + 1.0F));
            }
            if (!isAdministrativeDamage(source)) {
                // Ordinary environmental damage is ignored.
                return false;
            }
        }
        return super.hurtServer(level, source, damage);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // Drops at most one plain item, and none after the reward was given: 55 percent of deaths
        // roll, and three in four of those give a rabbit, slime ball or leather, about 41 percent
        // overall.
        if (this.rewardGranted || this.random.nextFloat() >= 0.55F) return;
        Item ordinary = switch (this.random.nextInt(4)) {
            case 0 -> Items.RABBIT;
            case 1 -> Items.SLIME_BALL;
            case 2 -> Items.LEATHER;
            default -> null;
        };
        if (ordinary != null) {
            spawnAtLocation(level, new ItemStack(ordinary));
        }
    }

    /**
     * Builds one cursed armor piece with one to three distinct enchantments, names it by slot and
     * gives it to the player, dropping it from the player when the inventory is full.
     */
    private void grantReward(ServerLevel level, ServerPlayer player) {
        Item[] armor = {
                Ghostworks.CURSED_HELMET.get(), Ghostworks.CURSED_CHESTPLATE.get(),
                Ghostworks.CURSED_LEGGINGS.get(), Ghostworks.CURSED_BOOTS.get()
        };
        int selected = this.random.nextInt(armor.length);
        ItemStack reward = new ItemStack(armor[selected]);
        Registry<Enchantment> enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);

        // Removing each pick from this mutable copy keeps the enchantments distinct; three picks
        // from a pool of four always succeed.
        List<ResourceKey<Enchantment>> pool = new ArrayList<>(List.of(
                Enchantments.PROTECTION, Enchantments.UNBREAKING,
                Enchantments.MENDING, Enchantments.THORNS));
        int count = 1 + this.random.nextInt(3);
        for (int index = 0; index < count; index++) {
            int picked = this.random.nextInt(pool.size());
            ResourceKey<Enchantment> enchantment = pool.remove(picked);
            int levelValue;
            // Levels: Protection 2 to 3, or 2 to 4 when a 15 percent roll widens the range;
            // Unbreaking 2 to 3; Thorns 1 to 2, or 1 to 3 on the same roll; Mending always 1.
            if (enchantment == Enchantments.PROTECTION) {
                levelValue = 2 + this.random.nextInt(this.random.nextFloat() < 0.15F ? 3 : 2);
            } else if (enchantment == Enchantments.UNBREAKING) {
                levelValue = 2 + this.random.nextInt(2);
            } else if (enchantment == Enchantments.THORNS) {
                levelValue = 1 + this.random.nextInt(this.random.nextFloat() < 0.15F ? 3 : 2);
            } else {
                levelValue = 1;
            }
            reward.enchant(enchantments.getOrThrow(enchantment), levelValue);
        }

        // The name index follows the armor array order, so slot and name match.
        String nameKey = switch (selected) {
            case 0 -> "item.ghostworks.girthling_reward.helmet";
            case 1 -> "item.ghostworks.girthling_reward.chestplate";
            case 2 -> "item.ghostworks.girthling_reward.leggings";
            default -> "item.ghostworks.girthling_reward.boots";
        };
        reward.set(DataComponents.CUSTOM_NAME, Component.translatable(nameKey).withStyle(ChatFormatting.GOLD));
        reward.set(DataComponents.LORE, new ItemLore(List.of(
                Component.translatable("tooltip.ghostworks.girthling_reward").withStyle(ChatFormatting.DARK_PURPLE))));

        if (!player.getInventory().add(reward)) {
            player.drop(reward, false);
        }
    }

    /**
     * Empty stacks are rejected first; any item in the shovels tag counts.
     */
    public static boolean isShovel(ItemStack stack) {
        return !stack.isEmpty() && stack.is(ItemTags.SHOVELS);
    }

    /**
     * Walks the tool component's rules in order and returns on the first drop-denying rule that
     * names a vanilla incorrect-for tag. If no such rule decides, the custom-tier fallback
     * applies: for example, a top speed of 9 with 1000 durability passes, while the same speed
     * with 500 durability fails.
     */
    public static boolean isDiamondTierOrBetter(ItemStack stack) {
        if (!isShovel(stack)) return false;
        if (stack.is(RESCUE_SHOVELS)) return true;
        Tool tool = stack.get(DataComponents.TOOL);
        if (tool == null) return false;

        boolean customTier = false;
        float maximumSpeed = 0.0F;
        for (Tool.Rule rule : tool.rules()) {
            if (rule.speed().isPresent()) {
                maximumSpeed = Math.max(maximumSpeed, rule.speed().get());
            }
            // An unset correctForDrops counts as true, so only rules that deny drops go on, after
            // their speed has been recorded.
            if (Boolean.TRUE.equals(rule.correctForDrops().orElse(true))) {
                continue;
            }
            // Rules over a direct block list have no tag key and are skipped.
            Optional<TagKey<Block>> key = rule.blocks().unwrapKey();
            if (key.isEmpty()) continue;
            // The diamond or netherite incorrect-for tag means diamond tier or better.
            if (key.get().equals(BlockTags.INCORRECT_FOR_DIAMOND_TOOL)
                    || key.get().equals(BlockTags.INCORRECT_FOR_NETHERITE_TOOL)) {
                return true;
            }
            // Any lower-tier incorrect-for tag means a weaker tool.
            if (key.get().equals(BlockTags.INCORRECT_FOR_WOODEN_TOOL)
                    || key.get().equals(BlockTags.INCORRECT_FOR_STONE_TOOL)
                    || key.get().equals(BlockTags.INCORRECT_FOR_GOLD_TOOL)
                    || key.get().equals(BlockTags.INCORRECT_FOR_COPPER_TOOL)
                    || key.get().equals(BlockTags.INCORRECT_FOR_IRON_TOOL)) {
                return false;
            }
            // A drop-denying rule on some other tag marks a custom tier for the fallback below.
            customTier = true;
        }
        // Fallback for custom data-driven tools that avoid vanilla incorrect-for tags.
        return customTier && maximumSpeed >= 8.0F && stack.getMaxDamage() >= 700;
    }

    /**
     * Covers direct player damage and damage from a tamed animal whose owner is a player.
     */
    private static boolean isPlayerOwnedDamage(DamageSource source) {
        Entity attacker = source.getEntity();
        return attacker instanceof Player || attacker instanceof TamableAnimal tamable && tamable.getOwner() instanceof Player;
    }

    /**
     * Void, world-border and /kill damage; these get through every state check in hurtServer.
     */
    private static boolean isAdministrativeDamage(DamageSource source) {
        return source.is(DamageTypes.FELL_OUT_OF_WORLD)
                || source.is(DamageTypes.OUTSIDE_BORDER)
                || source.is(DamageTypes.GENERIC_KILL);
    }

    /**
     * Progress is the larger of the two ratios, not their sum: 9 of 12 carrots and 0 apples gives
     * 0.75, and floor(3.0) is stage 3. A full 1.0 would give 4 but is capped at 3, which leaves
     * stage 4 to the end of LOSING_WEIGHT.
     */
    private void updateWeightStage() {
        double progress = Math.max(
                (double) this.goldenCarrotsFed / (double) this.requiredGoldenCarrots,
                (double) this.goldenApplesFed / (double) this.requiredGoldenApples);
        setWeightStage(Math.clamp((int) Math.floor(progress * 4.0), 0, 3));
    }

    /**
     * Uniform in 10 to 25 inclusive, since nextInt(16) gives 0 to 15.
     */
    private int randomRequirement() {
        return MIN_REQUIRED_FOOD + this.random.nextInt(MAX_REQUIRED_FOOD - MIN_REQUIRED_FOOD + 1);
    }

    private int totalFed() {
        return this.goldenCarrotsFed + this.goldenApplesFed;
    }

    /**
     * Rerolls away from the last index: with 4 keys and last index 2, a repeat becomes (2 + 1 + r)
     * mod 4 for r in 0 to 2, so 3, 0 or 1. The last index is shared across pools, so switching
     * pools can also trigger the shift.
     */
    private void sendRandomLine(String[] keys) {
        int index = this.random.nextInt(keys.length);
        if (keys.length > 1 && index == this.lastComplaint) {
            index = (index + 1 + this.random.nextInt(keys.length - 1)) % keys.length;
        }
        this.lastComplaint = index;
        sendLine(keys[index]);
    }

    /**
     * Wraps the line in the speech template with the display name and sends it to living
     * non-spectator players whose boxes meet the mob's box grown by 24 blocks, a cube rather than
     * a sphere.
     */
    private void sendLine(String key) {
        Component line = Component.translatable("message.ghostworks.girthling.speech",
                        getDisplayName(), Component.translatable(key).withStyle(ChatFormatting.ITALIC))
                .withStyle(ChatFormatting.GOLD);
        for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(24.0),
                candidate -> candidate.isAlive() && !candidate.isSpectator())) {
            player.sendSystemMessage(line);
        }
    }

    /**
     * Clamps the synced ordinal so a stray value maps to the first or last state instead of
     * throwing.
     */
    public GirthlingState getState() {
        return GirthlingState.values()[Math.clamp(this.entityData.get(DATA_STATE), 0, GirthlingState.values().length - 1)];
    }

    /**
     * Every state change restarts the sequence clock; callers that need a nonzero start set it
     * afterwards.
     */
    public void setState(GirthlingState state) {
        this.entityData.set(DATA_STATE, state.ordinal());
        this.entityData.set(DATA_SEQUENCE_TICKS, 0);
    }

    public int getWeightStage() {
        return this.entityData.get(DATA_WEIGHT_STAGE);
    }

    private void setWeightStage(int stage) {
        // Keeps the stage within 0 to 4.
        this.entityData.set(DATA_WEIGHT_STAGE, Math.clamp(stage, 0, 4));
    }

    public int getSequenceTicks() {
        return this.entityData.get(DATA_SEQUENCE_TICKS);
    }

    private void setSequenceTicks(int ticks) {
        // Negative values are floored to 0.
        this.entityData.set(DATA_SEQUENCE_TICKS, Math.max(0, ticks));
    }

    public int getGoldenCarrotsFed() { return this.goldenCarrotsFed; }
    public int getGoldenApplesFed() { return this.goldenApplesFed; }
    public int getRequiredGoldenCarrots() { return this.requiredGoldenCarrots; }
    public int getRequiredGoldenApples() { return this.requiredGoldenApples; }
    public UUID getPrimaryPlayerId() { return this.primaryPlayerId; }
    public boolean isEncounterStarted() { return this.encounterStarted; }
    public boolean hasShovelOutcomeBegun() { return this.shovelOutcomeBegun; }
    public boolean hasGrantedReward() { return this.rewardGranted; }
    public boolean isDisappearing() { return this.disappearing; }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distanceSquared) {
        // Despawns only before any encounter and only beyond 64 blocks, compared as squares.
        return !this.encounterStarted && distanceSquared > 64.0 * 64.0;
    }

    @Override
    public boolean requiresCustomPersistence() {
        // A started encounter also counts as persistent for despawn checks.
        return this.encounterStarted || super.requiresCustomPersistence();
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.SILVERFISH_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SILVERFISH_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SILVERFISH_DEATH;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Never deals melee damage.
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("GirthlingState", getState().ordinal());
        output.putInt("GoldenCarrotsFed", this.goldenCarrotsFed);
        output.putInt("GoldenApplesFed", this.goldenApplesFed);
        output.putInt("RequiredGoldenCarrots", this.requiredGoldenCarrots);
        output.putInt("RequiredGoldenApples", this.requiredGoldenApples);
        output.putBoolean("EncounterStarted", this.encounterStarted);
        output.putBoolean("ShovelOutcomeBegun", this.shovelOutcomeBegun);
        output.putBoolean("RewardGranted", this.rewardGranted);
        output.putBoolean("Disappearing", this.disappearing);
        output.putInt("ScriptedSequenceTicks", getSequenceTicks());
        output.putInt("DialogueStep", this.dialogueStep);
        if (this.primaryPlayerId != null) {
            output.putString("PrimaryPlayer", this.primaryPlayerId.toString());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        int state = input.getIntOr("GirthlingState", GirthlingState.OVERTURNED.ordinal());
        this.entityData.set(DATA_STATE, Math.clamp(state, 0, GirthlingState.values().length - 1));
        this.goldenCarrotsFed = Math.max(0, input.getIntOr("GoldenCarrotsFed", 0));
        this.goldenApplesFed = Math.max(0, input.getIntOr("GoldenApplesFed", 0));
        this.requiredGoldenCarrots = Math.clamp(input.getIntOr("RequiredGoldenCarrots", randomRequirement()),
                MIN_REQUIRED_FOOD, MAX_REQUIRED_FOOD);
        this.requiredGoldenApples = Math.clamp(input.getIntOr("RequiredGoldenApples", randomRequirement()),
                MIN_REQUIRED_FOOD, MAX_REQUIRED_FOOD);
        this.encounterStarted = input.getBooleanOr("EncounterStarted", false);
        this.shovelOutcomeBegun = input.getBooleanOr("ShovelOutcomeBegun", false);
        this.rewardGranted = input.getBooleanOr("RewardGranted", false);
        this.disappearing = input.getBooleanOr("Disappearing", false);
        this.entityData.set(DATA_SEQUENCE_TICKS, Math.max(0, input.getIntOr("ScriptedSequenceTicks", 0)));
        this.dialogueStep = Math.max(0, input.getIntOr("DialogueStep", 0));
        String owner = input.getStringOr("PrimaryPlayer", "");
        try {
            this.primaryPlayerId = owner.isBlank() ? null : UUID.fromString(owner);
        } catch (IllegalArgumentException ignored) {
            this.primaryPlayerId = null;
        }
        // The weight stage comes from the restored counters, so it is at most 3 after loading.
        updateWeightStage();
        if (this.encounterStarted) this.setPersistenceRequired();
        // The translated name is set again, replacing whatever name the base load restored.
        setCustomName(Component.translatable("entity.ghostworks.gilded_girthling"));
    }
}
