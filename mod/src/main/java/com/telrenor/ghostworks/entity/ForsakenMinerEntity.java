/*
 * Defines a stationary ghost trader built on the wandering trader. It sells ores and mining goods
 * for pixie dust and runs its own server-side behaviour every tick. aiStep runs the parent step,
 * keeps the entity persistent and visible, and then does one of two things. If a farewell
 * countdown is running, it only advances that countdown until the entity discards itself.
 * Otherwise it runs, in order, held-item handling, ore inspection, cobweb and candle upkeep, the
 * hopeful greeting and idle dialogue. These steps share the cooldown counters, inspectedOre,
 * snackTicks and the current target. Chat goes out as translatable system messages, either to one
 * player or to every live non-spectator player within a 24-block box.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.UseItemGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.EventHooks;

public final class ForsakenMinerEntity extends WanderingTrader {
    /**
     * Length of the farewell countdown in ticks. tickFarewell fires events when the countdown
     * reaches 45, 24 and 0.
     */
    private static final int FAREWELL_TICKS = 70;
    /**
     * Horizontal half-width of the ore scan. With the fixed vertical range of -4..4, one scan
     * reads 15 × 9 × 15 = 2025 block states.
     */
    private static final int ORE_SEARCH_RADIUS = 7;
    /**
     * Each dialogue array holds translation keys, and a line is picked uniformly with
     * nextInt(keys.length). No array may be empty, because nextInt needs a positive bound.
     */
    private static final String[] FIRST_MEETING_LINES = {
            "message.ghostworks.forsaken_miner_greeting.1",
            "message.ghostworks.forsaken_miner_greeting.2",
            "message.ghostworks.forsaken_miner_greeting.3"
    };
    private static final String[] RETURN_WITH_DUST_LINES = {
            "message.ghostworks.forsaken_miner_return_dust.1",
            "message.ghostworks.forsaken_miner_return_dust.2",
            "message.ghostworks.forsaken_miner_return_dust.3"
    };
    private static final String[] RETURN_WITHOUT_DUST_LINES = {
            "message.ghostworks.forsaken_miner_return_empty.1",
            "message.ghostworks.forsaken_miner_return_empty.2",
            "message.ghostworks.forsaken_miner_return_empty.3"
    };
    private static final String[] TRADE_LINES = {
            "message.ghostworks.forsaken_miner_trade.1",
            "message.ghostworks.forsaken_miner_trade.2",
            "message.ghostworks.forsaken_miner_trade.3",
            "message.ghostworks.forsaken_miner_trade.4"
    };
    private static final String[] ORE_LINES = {
            "message.ghostworks.forsaken_miner_ore.1",
            "message.ghostworks.forsaken_miner_ore.2",
            "message.ghostworks.forsaken_miner_ore.3"
    };
    private static final String[] REST_LINES = {
            "message.ghostworks.forsaken_miner_rest.1",
            "message.ghostworks.forsaken_miner_rest.2"
    };
    private static final String[] AMBIENT_LINES = {
        "message.ghostworks.forsaken_miner_ambient.1",
        "message.ghostworks.forsaken_miner_ambient.2",
        "message.ghostworks.forsaken_miner_ambient.3",
        "message.ghostworks.forsaken_miner_ambient.4",
        "message.ghostworks.forsaken_miner_ambient.5"
    };
    private static final String[] HOPEFUL_LINES = {
        "message.ghostworks.forsaken_miner_hopeful.1",
        "message.ghostworks.forsaken_miner_hopeful.2",
        "message.ghostworks.forsaken_miner_hopeful.3"
    };
    private static final String[] ATTACKED_LINES = {
            "message.ghostworks.forsaken_miner_attacked.1",
            "message.ghostworks.forsaken_miner_attacked.2",
            "message.ghostworks.forsaken_miner_attacked.3"
    };

    /**
     * A value above zero means the farewell is in progress. While it is, aiStep skips every normal
     * behaviour and mobInteract stays silent.
     */
    private int farewellTicks;
    /**
     * The next three counters start at 0, so a new entity may search for ore or do upkeep on its
     * first server tick. Only snackCooldown and dialogueCooldown are saved. The rest return to
     * these initial values after a reload.
     */
    private int inspectCooldown;
    private int utilityCooldown;
    private int snackCooldown = 900;
    private int snackTicks;
    private int dialogueCooldown = 500;
    private int hopefulDialogueCooldown;
    private int attackedDialogueCooldown;
    /**
     * The ore currently being walked to or inspected, or null. While it is set, the entity holds a
     * pickaxe, talks with ore lines and does not count down its snack.
     */
    private BlockPos inspectedOre;
    private boolean greeted;
    /**
     * Makes the custom death drops happen once even if dropCustomDeathLoot runs more than once.
     * The flag is not saved.
     */
    private boolean deathDropsMade;

    /**
     * The entity gives no experience, cannot time out through the despawn delay and is kept when
     * far from players. It starts with a soul lantern in its hand.
     */
    public ForsakenMinerEntity(final EntityType<? extends ForsakenMinerEntity> entityType, final Level level) {
        super(entityType, level);
        this.xpReward = 0;
        this.setDespawnDelay(Integer.MAX_VALUE);
        this.setPersistenceRequired();
        this.equipLantern();
    }

    public boolean isInspectingOre() {
        return this.inspectedOre != null;
    }

    public boolean isEatingBread() {
        return this.snackTicks > 0;
    }

    /**
     * 28 health is fourteen hearts. Attack damage is added so that the melee goal registered below
     * can hit.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 28.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0);
    }

    @Override
    protected void registerGoals() {
        // The parent's goals are kept except every UseItemGoal it added. A melee goal at priority
        // 0 (speed 1.15, following a target it can't see) and retaliation against whoever hurt it
        // are added on top.
        super.registerGoals();
        this.goalSelector.removeAllGoals(goal -> goal instanceof UseItemGoal);
        this.goalSelector.addGoal(0, new MeleeAttackGoal(this, 1.15, true));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    @Override
    protected void updateTrades(final ServerLevel level) {
        // Fills the offer list with 4 to 6 trades. The code first takes 3 or 4 common trades, then
        // 1 or 2 uncommon ones, capped by the slots left. It may then add one rare trade. Any
        // slots still empty are filled from the remaining common trades, then the uncommon ones.
        // Example: target 5 and commonCount 3 give uncommonCount = min(1 or 2, 5 - 3).
        final MerchantOffers offers = this.getOffers();
        final RandomSource random = this.random;
        final int targetCount = 4 + random.nextInt(3);

        final List<TradeSpec> common = new ArrayList<>(List.of(
                new TradeSpec(2, Items.COAL, 8, 2, 3),
                new TradeSpec(2, Items.COPPER_ORE, 12, 2, 3),
                new TradeSpec(3, Items.IRON_ORE, 8, 1, 3),
                new TradeSpec(3, Items.RAW_IRON, 10, 1, 3),
                new TradeSpec(3, Items.RAIL, 16, 2, 3)
        ));
        final List<TradeSpec> uncommon = new ArrayList<>(List.of(
            new TradeSpec(5, Items.GOLD_ORE, 6, 1, 2),
            new TradeSpec(5, Items.RAW_GOLD, 8, 1, 2),
            new TradeSpec(5, Items.REDSTONE, 16, 1, 2),
            new TradeSpec(6, Items.LAPIS_LAZULI, 6, 1, 2)
        ));

        // The shuffles use java.util.Random seeded from the entity's own RandomSource, so the
        // trade order still comes from the entity's random state. remove(0) after the shuffle
        // takes a random spec with no repeats.
        Collections.shuffle(common, new Random(random.nextLong()));
        Collections.shuffle(uncommon, new Random(random.nextLong()));

        final int commonCount = Math.min(3 + random.nextInt(2), targetCount);
        for (int i = 0; i < commonCount; i++) {
            addTrade(offers, common.remove(0), random);
        }

        final int uncommonCount = Math.min(1 + random.nextInt(2), targetCount - offers.size());
        for (int i = 0; i < uncommonCount; i++) {
            addTrade(offers, uncommon.remove(0), random);
        }

        // The two nextFloat calls are separate draws. The golden apple therefore has a 1% chance,
        // and a diamond or emerald has 0.99 × 0.35 ≈ 34.7%, split evenly between the two.
        if (offers.size() < targetCount) {
            if (random.nextFloat() < 0.01F) {
                addTrade(offers, new TradeSpec(10, Items.ENCHANTED_GOLDEN_APPLE, 1, 1, 1), random);
            } else if (random.nextFloat() < 0.35F) {
                final TradeSpec rare = random.nextBoolean()
                    ? new TradeSpec(8, Items.DIAMOND, 2, 1, 1)
                    : new TradeSpec(8, Items.EMERALD, 2, 1, 1);
                addTrade(offers, rare, random);
            }
        }

        // The pools hold 9 specs in total, more than the maximum target of 6. This loop never
        // calls remove(0) on an empty list.
        while (offers.size() < targetCount) {
            final List<TradeSpec> source = common.isEmpty() ? uncommon : common;
            final TradeSpec next = source.remove(0);
            addTrade(offers, next, random);
        }
    }

    /**
     * The use count is drawn from minUses to maxUses inclusive. For example, (2, 3) gives 2 +
     * nextInt(2), which is 2 or 3. Every offer costs dustCost pixie dust and gives 1 experience. A
     * price multiplier of 0 cancels the demand-based price increase, which is scaled by it.
     */
    private static void addTrade(final MerchantOffers offers, final TradeSpec trade, final RandomSource random) {
        final int uses = trade.minUses + random.nextInt(trade.maxUses - trade.minUses + 1);
        offers.add(new MerchantOffer(
                new ItemCost(Ghostworks.PIXIE_DUST_ITEM.get(), trade.dustCost),
                new ItemStack(trade.reward, trade.rewardCount),
                uses,
                1,
            0.0F
        ));
    }

    @Override
    public InteractionResult mobInteract(final Player player, final InteractionHand hand) {
        // Speaks only on the server and not during the farewell. The first interaction always gets
        // a first-meeting line. Later ones depend on whether the player carries pixie dust.
        // greeted is saved, so a reload does not repeat the first greeting.
        if (!this.level().isClientSide() && this.farewellTicks <= 0) {
            final boolean hasDust = player.getInventory().contains(new ItemStack(Ghostworks.PIXIE_DUST_ITEM.get()));
            final String[] lines = !this.greeted
                ? FIRST_MEETING_LINES
                : (hasDust ? RETURN_WITH_DUST_LINES : RETURN_WITHOUT_DUST_LINES);
            this.sendRandomLine(player, lines);
            this.greeted = true;
        }

        return super.mobInteract(player, hand);
    }

    @Override
    public void notifyTrade(final MerchantOffer offer) {
        // The parent records the use first, so the exhaustion check sees this trade. If the trade
        // used up the last offer, the farewell starts. Otherwise everyone nearby hears a trade
        // line.
        super.notifyTrade(offer);
        if (!this.level().isClientSide() && this.allOffersExhausted()) {
            this.beginFarewell();
        } else if (!this.level().isClientSide()) {
            this.broadcastRandomLine(TRADE_LINES);
        }
    }

    private boolean allOffersExhausted() {
        final MerchantOffers offers = this.getOffers();
        // An empty offer list counts as not exhausted, so a trader with no offers never starts the
        // farewell this way.
        return !offers.isEmpty() && offers.stream().allMatch(offer -> offer.getUses() >= offer.getMaxUses());
    }

    private void beginFarewell() {
        // Guards against restarting the countdown if another trade lands while the farewell is
        // already running.
        if (this.farewellTicks > 0) {
            return;
        }

        this.farewellTicks = FAREWELL_TICKS;
        // Ends trading, drops the target and halts movement so the entity stands still during the
        // countdown. The farewell message is sent once.
        this.stopTrading();
        this.setTarget(null);
        this.getNavigation().stop();
        this.broadcastNearby(Component.translatable("message.ghostworks.forsaken_miner_farewell"));
    }

    @Override
    public void aiStep() {
        super.aiStep();

        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }

        // The despawn delay is reset to the maximum on every tick, so the parent's despawn
        // countdown never runs out. Invisibility from any source is cleared at once.
        this.setDespawnDelay(Integer.MAX_VALUE);
        if (this.isInvisible()) {
            this.setInvisible(false);
        }

        // This cooldown falls even during the farewell, so the attacked-line limit keeps running.
        if (this.attackedDialogueCooldown > 0) {
            this.attackedDialogueCooldown--;
        }

        // During the farewell none of the behaviour steps below run. That keeps the held item,
        // inspection and dialogue frozen.
        if (this.farewellTicks > 0) {
            this.tickFarewell(level);
            return;
        }

        // The order matters. tickHeldItem reads inspectedOre and the target as they stood before
        // this tick's inspection step changed them.
        this.tickHeldItem(level);
        this.tickOreInspection(level);
        this.tickMineUtility(level);
        this.tickHopefulGreeting(level);
        this.tickDialogue(level);
    }

    private void tickDialogue(final ServerLevel level) {
        // The post-decrement lowers the counter on every call, even while trading or fighting. The
        // counter can go below zero, and a line then fires as soon as both are clear. With no
        // non-spectator player within 10 blocks, the entity tries again after 240 ticks.
        if (this.dialogueCooldown-- > 0 || this.isTrading() || this.getTarget() != null) {
            return;
        }

        final Player nearest = level.getNearestPlayer(this, 10.0);
        if (nearest == null || nearest.isSpectator()) {
            this.dialogueCooldown = 240;
            return;
        }

        // Line choice follows the current activity: ore lines win over rest lines, and rest lines
        // win over ambient lines. After any line the next one waits 1000 to 1999 ticks.
        if (this.inspectedOre != null) {
            this.sendRandomLine(nearest, ORE_LINES);
        } else if (this.snackTicks > 0) {
            this.sendRandomLine(nearest, REST_LINES);
        } else {
            this.sendRandomLine(nearest, AMBIENT_LINES);
        }

        this.dialogueCooldown = 1000 + this.random.nextInt(1000);
    }

    private void tickFarewell(final ServerLevel level) {
        // The counter is lowered before the checks, so from 70 the first tick sees 69. Particles
        // then appear at 65, 60, and so on down to 0. farewellTicks is saved, so a reload resumes
        // the countdown.
        this.farewellTicks--;
        this.getNavigation().stop();
        if (this.farewellTicks % 5 == 0) {
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, this.getX(), this.getY() + 1.0, this.getZ(), 4, 0.45, 0.8, 0.45, 0.02);
        }

        if (this.farewellTicks == 45) {
            level.playSound(null, this.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, 1.2F, 0.75F);
        }

        if (this.farewellTicks == 24) {
            this.broadcastNearby(Component.translatable("message.ghostworks.forsaken_miner_farewell_final"));
        }

        // At zero the entity bursts into soul particles, plays a teleport sound and is removed
        // without dying. No death drops happen on this path.
        if (this.farewellTicks <= 0) {
            level.sendParticles(ParticleTypes.SOUL, this.getX(), this.getY() + 1.0, this.getZ(), 38, 0.6, 0.9, 0.6, 0.08);
            level.playSound(null, this.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.NEUTRAL, 0.9F, 1.35F);
            this.discard();
        }
    }

    private void tickHeldItem(final ServerLevel level) {
        // A snack runs only while the entity is not fighting and not inspecting. Otherwise
        // snackTicks holds its value and the snack resumes later. Starting from 36, the eating
        // sound plays at 24, 12 and 0, but only by day. The early return also pauses
        // snackCooldown.
        if (this.snackTicks > 0 && this.getTarget() == null && this.inspectedOre == null) {
            this.snackTicks--;
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BREAD));
            if (!isNight(level) && this.snackTicks % 12 == 0) {
                this.playSound(SoundEvents.GENERIC_EAT.value(), 0.18F, 0.9F + this.random.nextFloat() * 0.12F);
            }
            return;
        }

        // The cooldown falls by one per call and a snack starts once it reaches zero, but only
        // while the entity is not trading and has no target. The next snack then waits 1000 to
        // 2199 ticks.
        if (this.snackCooldown-- <= 0 && !this.isTrading() && this.getTarget() == null) {
            this.snackTicks = 36;
            this.snackCooldown = 1000 + this.random.nextInt(1200);
        }

        if (this.getTarget() == null && this.inspectedOre == null) {
            this.equipLantern();
        } else {
            // The pickaxe shown while fighting or inspecting is set to 72% of its maximum damage.
            // For an iron pickaxe, (int)(250 × 0.72) = 180. A fresh stack is set on every tick,
            // and a drop chance of 0 keeps either held item from dropping.
            final ItemStack pickaxe = new ItemStack(Items.IRON_PICKAXE);
            pickaxe.setDamageValue((int) (pickaxe.getMaxDamage() * 0.72F));
            this.setItemSlot(EquipmentSlot.MAINHAND, pickaxe);
        }
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    private void equipLantern() {
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.SOUL_LANTERN));
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    private void tickOreInspection(final ServerLevel level) {
        if (this.inspectedOre != null) {
            // The target is dropped if its block is no longer one of the listed ores, or if it is
            // more than 14 blocks away (196 = 14²).
            if (!isOre(level.getBlockState(this.inspectedOre)) || this.inspectedOre.distSqr(this.blockPosition()) > 196.0) {
                this.inspectedOre = null;
                return;
            }

            // Within 2.5 blocks (6.25 = 2.5²) the entity looks at the block centre and swings
            // every 36 ticks. It plays a stone-hit sound only by day.
            if (this.inspectedOre.distSqr(this.blockPosition()) <= 6.25) {
                this.getLookControl().setLookAt(this.inspectedOre.getX() + 0.5, this.inspectedOre.getY() + 0.5, this.inspectedOre.getZ() + 0.5);
                if (this.tickCount % 36 == 0) {
                    this.swing(InteractionHand.MAIN_HAND);
                    if (!isNight(level)) {
                        level.playSound(null, this.inspectedOre, SoundEvents.STONE_HIT, SoundSource.NEUTRAL, 0.16F, 0.82F);
                    }
                }
                // The end time comes from the global tickCount, so a stay at the ore lasts from 1
                // to 80 ticks. It then waits 160 to 379 ticks before the next search.
                if (this.tickCount % 80 == 0) {
                    this.inspectedOre = null;
                    this.inspectCooldown = 160 + this.random.nextInt(220);
                }
            } else {
                // Walking continues even while trading or fighting. Those checks only guard the
                // search below.
                this.getNavigation().moveTo(this.inspectedOre.getX() + 0.5, this.inspectedOre.getY(), this.inspectedOre.getZ() + 0.5, 0.62);
            }
            return;
        }

        // A search needs the cooldown spent, no trading and no target. A failed search waits 100
        // ticks. A found ore sets the cooldown to 0 so the next search can follow right after that
        // inspection ends.
        if (this.inspectCooldown-- > 0 || this.isTrading() || this.getTarget() != null) {
            return;
        }

        this.inspectedOre = this.findNearbyOre(level);
        this.inspectCooldown = this.inspectedOre == null ? 100 : 0;
    }

    /**
     * Returns the closest matching block by squared block distance, or null if there is none. A
     * strict < keeps the first block found on ties, in x, then y, then z order from the negative
     * corner. For example, an ore at offset (3, 0, 4) scores 25 and beats (0, -4, 4) at 32.
     */
    private BlockPos findNearbyOre(final ServerLevel level) {
        final BlockPos origin = this.blockPosition();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;

        for (int x = -ORE_SEARCH_RADIUS; x <= ORE_SEARCH_RADIUS; x++) {
            for (int y = -4; y <= 4; y++) {
                for (int z = -ORE_SEARCH_RADIUS; z <= ORE_SEARCH_RADIUS; z++) {
                    cursor.setWithOffset(origin, x, y, z);
                    if (!isOre(level.getBlockState(cursor))) {
                        continue;
                    }

                    final double distance = cursor.distSqr(origin);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        // The cursor is mutable and reused on each iteration, so the best position
                        // is copied out.
                        best = cursor.immutable();
                    }
                }
            }
        }

        return best;
    }

    /**
     * Matches exactly fourteen blocks: the stone and deepslate ores of coal, copper, iron, gold,
     * redstone, lapis and diamond. Any other block, emerald ore included, does not count.
     */
    private static boolean isOre(final BlockState state) {
        return state.is(Blocks.COAL_ORE) || state.is(Blocks.DEEPSLATE_COAL_ORE)
            || state.is(Blocks.COPPER_ORE) || state.is(Blocks.DEEPSLATE_COPPER_ORE)
            || state.is(Blocks.IRON_ORE) || state.is(Blocks.DEEPSLATE_IRON_ORE)
            || state.is(Blocks.GOLD_ORE) || state.is(Blocks.DEEPSLATE_GOLD_ORE)
            || state.is(Blocks.REDSTONE_ORE) || state.is(Blocks.DEEPSLATE_REDSTONE_ORE)
            || state.is(Blocks.LAPIS_ORE) || state.is(Blocks.DEEPSLATE_LAPIS_ORE)
            || state.is(Blocks.DIAMOND_ORE) || state.is(Blocks.DEEPSLATE_DIAMOND_ORE);
    }

    private void tickMineUtility(final ServerLevel level) {
        if (this.utilityCooldown-- > 0 || this.isTrading() || this.getTarget() != null) {
            return;
        }

        // The cooldown of 180 to 399 ticks is set before the griefing check. A refusal therefore
        // waits just as long before asking again.
        this.utilityCooldown = 180 + this.random.nextInt(220);
        if (!EventHooks.canEntityGrief(level, this)) {
            return;
        }

        // Scans the bounding box grown by 4 blocks horizontally and 2 vertically, and skips
        // positions in unloaded chunks. Each run does at most one action: it breaks the first
        // cobweb without drops or lights the first unlit candle, then returns.
        final AABB area = this.getBoundingBox().inflate(4.0, 2.0, 4.0);
        for (final BlockPos pos : BlockPos.betweenClosed(
                BlockPos.containing(area.minX, area.minY, area.minZ),
                BlockPos.containing(area.maxX, area.maxY, area.maxZ))) {
            if (!level.hasChunkAt(pos)) {
                continue;
            }

            final BlockState state = level.getBlockState(pos);
            if (state.is(Blocks.COBWEB)) {
                level.destroyBlock(pos, false, this);
                this.swing(InteractionHand.MAIN_HAND);
                return;
            }

            if (state.getBlock() instanceof CandleBlock && state.hasProperty(CandleBlock.LIT) && !state.getValue(CandleBlock.LIT)) {
                // Flag 3 sends the block update to neighbours and to clients. The ignite sound
                // plays only by day.
                level.setBlock(pos, state.setValue(CandleBlock.LIT, true), 3);
                if (!isNight(level)) {
                    level.playSound(null, pos, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 0.22F, 1.3F);
                }
                return;
            }
        }

    }

    private void tickHopefulGreeting(final ServerLevel level) {
        // The line cooldown falls on every tick. Sighting runs only every 40 ticks of tickCount
        // and not while trading.
        if (this.hopefulDialogueCooldown > 0) {
            this.hopefulDialogueCooldown--;
        }

        if (this.tickCount % 40 != 0 || this.isTrading()) {
            return;
        }

        final Player nearest = level.getNearestPlayer(this, 12.0);
        if (nearest == null || !nearest.getInventory().contains(new ItemStack(Ghostworks.PIXIE_DUST_ITEM.get()))) {
            return;
        }

        // Any player within 12 blocks who carries pixie dust gets a look, an arm swing and two
        // particles every 40 ticks. A spoken line comes at most every 700 to 1199 ticks.
        this.getLookControl().setLookAt(nearest, 30.0F, 30.0F);
        this.swing(InteractionHand.MAIN_HAND);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, this.getX(), this.getY() + 1.8, this.getZ(), 2, 0.25, 0.2, 0.25, 0.0);

        if (this.hopefulDialogueCooldown <= 0) {
            this.sendRandomLine(nearest, HOPEFUL_LINES);
            this.hopefulDialogueCooldown = 700 + this.random.nextInt(500);
        }
    }

    @Override
    public boolean hurtServer(final ServerLevel level, final DamageSource source, final float damage) {
        // When the damage comes from a player, that player becomes the target and a plain pickaxe
        // is put in hand. On the next tick tickHeldItem replaces it with the worn one. This runs
        // before the parent handles the damage, so it happens even when the parent then refuses
        // the hit. An attacked line goes out at most once per 100 ticks.
        final Entity attacker = source.getEntity();
        if (attacker instanceof Player player) {
            this.setTarget(player);
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_PICKAXE));
            if (this.attackedDialogueCooldown <= 0) {
                this.broadcastRandomLine(ATTACKED_LINES);
                this.attackedDialogueCooldown = 100;
            }
        }

        return super.hurtServer(level, source, damage);
    }

    @Override
    protected void dropCustomDeathLoot(final ServerLevel level, final DamageSource source, final boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);

        if (this.deathDropsMade) {
            return;
        }

        // The pickaxe is left at max damage minus 3, for example 247 of 250. Math.max keeps the
        // damage at least 1. Leather and 1 or 2 coal drop with it, and a death message goes out.
        this.deathDropsMade = true;
        final ItemStack brokenPickaxe = new ItemStack(Items.IRON_PICKAXE);
        brokenPickaxe.setDamageValue(Math.max(1, brokenPickaxe.getMaxDamage() - 3));
        brokenPickaxe.set(DataComponents.CUSTOM_NAME, Component.translatable("item.ghostworks.broken_pickaxe"));
        this.spawnAtLocation(level, brokenPickaxe);
        this.spawnAtLocation(level, new ItemStack(Items.LEATHER, 1));
        this.spawnAtLocation(level, new ItemStack(Items.COAL, 1 + this.random.nextInt(2)));
        this.broadcastNearby(Component.translatable("message.ghostworks.forsaken_miner_death"));
    }

    /**
     * The range is a box grown by 24 blocks on every axis, not a sphere. Dead players and
     * spectators are left out.
     */
    private void broadcastNearby(final Component message) {
        for (final Player player : this.level().getEntitiesOfClass(
                Player.class,
                this.getBoundingBox().inflate(24.0),
                candidate -> candidate.isAlive() && !candidate.isSpectator())) {
            player.sendSystemMessage(message);
        }
    }

    private void broadcastRandomLine(final String[] keys) {
        this.broadcastNearby(Component.translatable(keys[this.random.nextInt(keys.length)]));
    }

    private void sendRandomLine(final Player player, final String[] keys) {
        player.sendSystemMessage(Component.translatable(keys[this.random.nextInt(keys.length)]));
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Silent at night. On a client this always returns null, because the night check needs the
        // server level.
        if (this.level() instanceof ServerLevel serverLevel) {
            return isNight(serverLevel) ? null : SoundEvents.WANDERING_TRADER_AMBIENT;
        }
        return null;
    }

    // Night spans the second part of the 24000-tick day, from tick 13000 on.
    private static boolean isNight(final ServerLevel level) {
        // floorMod keeps the time within 0..23999 even for negative values. For example, 37000
        // maps to 13000, which is night, and -1000 maps to 23000, also night.
        final long dayTime = Math.floorMod(level.getOverworldClockTime(), 24000L);
        return dayTime >= 13000L;
    }

    @Override
    protected SoundEvent getHurtSound(final DamageSource damageSource) {
        return SoundEvents.WANDERING_TRADER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.WANDERING_TRADER_DEATH;
    }

    @Override
    public boolean removeWhenFarAway(final double distanceSquared) {
        // Never removed for distance, which matches the persistence set in the constructor.
        return false;
    }

    @Override
    protected void addAdditionalSaveData(final ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only these four fields are saved. inspectedOre, the other cooldowns, snackTicks and
        // deathDropsMade return to their initial values after a reload.
        output.putInt("FarewellTicks", this.farewellTicks);
        output.putBoolean("Greeted", this.greeted);
        output.putInt("SnackCooldown", this.snackCooldown);
        output.putInt("DialogueCooldown", this.dialogueCooldown);
    }

    @Override
    protected void readAdditionalSaveData(final ValueInput input) {
        super.readAdditionalSaveData(input);
        // The fallback values match the field initializers, so data missing a key behaves like a
        // new entity. The despawn delay and persistence are applied again after the parent has
        // read its data.
        this.farewellTicks = input.getIntOr("FarewellTicks", 0);
        this.greeted = input.getBooleanOr("Greeted", false);
        this.snackCooldown = input.getIntOr("SnackCooldown", 900);
        this.dialogueCooldown = input.getIntOr("DialogueCooldown", 500);
        this.setDespawnDelay(Integer.MAX_VALUE);
        this.setPersistenceRequired();
    }

    /**
     * One trade template: dust price, reward item and count, and the inclusive range for the
     * offer's maximum uses. minUses must not exceed maxUses, because addTrade passes maxUses -
     * minUses + 1 to nextInt.
     */
    private record TradeSpec(int dustCost, Item reward, int rewardCount, int minUses, int maxUses) {
    }
}
