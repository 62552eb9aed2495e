/*
 * Drives a bound, invulnerable flying companion that shadows one player and runs a three-branch
 * quest chain for them. Each server tick either plays out the farewell ritual or runs the follow
 * loop, which naps, chats, flies toward the owner and teleports when far, blocked or in another
 * dimension. Quest state lives in three per-branch arrays: a step is accepted, then finished by
 * handing in items, by counted kills, or by claiming it once a boss flag or a finished side branch
 * makes it ready. Finishing the last Balance step starts the ritual, which ends by discarding the
 * entity. Quest and owner state is written to the entity save and to a plain tag, and older save
 * layouts are migrated on read.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.GhostworksConfig;
import com.telrenor.ghostworks.item.LumaNestItem;
import com.telrenor.ghostworks.item.MoondewFlaskItem;
import com.telrenor.ghostworks.menu.LumaQuestMenu;

import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * The companion entity; apart from its quest arrays it keeps owner, nap and ritual counters that
 * the tick, interaction and save methods all share.
 */
public class FirstFaeEntity extends CuteCritterEntity {
    /**
     * Nap flag synced to clients, because the client side of tick only reads it to decide whether
     * to emit the sleepy END_ROD particles.
     */
    private static final EntityDataAccessor<Boolean> DATA_NAPPING =
            SynchedEntityData.defineId(FirstFaeEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Follow thresholds work as a band: the companion starts flying when farther than 3.5 blocks
     * (12.25 squared) and only brakes below 2.25 blocks (about 5.06 squared), so between the two
     * it keeps its current drift instead of jittering.
     */
    private static final double FOLLOW_START_DISTANCE = 3.5;
    private static final double FOLLOW_STOP_DISTANCE = 2.25;
    /**
     * Beyond 12 blocks (144 squared) the companion teleports instead of flying, when the teleport
     * config allows it.
     */
    private static final double TELEPORT_DISTANCE = 12.0;
    private static final double OWNER_HOVER_HEIGHT = 1.45;
    /**
     * Ticks of lost line of sight, while outside the follow band, before a blocked teleport is
     * allowed; 40 ticks is two seconds at the normal 20 ticks per second.
     */
    private static final int BLOCKED_TELEPORT_TICKS = 40;
    /**
     * 120 * 20 ticks is two minutes; the variance bound is one larger because Random.nextInt
     * excludes its bound, so the reset cooldown spans 2400 to 4800 ticks inclusive.
     */
    private static final int COMPANION_VOICE_MIN_COOLDOWN = 120 * 20;
    private static final int COMPANION_VOICE_COOLDOWN_VARIANCE = 120 * 20 + 1;

    /**
     * Branch indices into every per-branch array and into QUEST_BRANCHES; Balance is always open,
     * the other two unlock from progress (see isBranchUnlocked).
     */
    public static final int BALANCE_BRANCH = 0;
    public static final int HEARTH_BRANCH = 1;
    public static final int WANDERER_BRANCH = 2;
    public static final int QUEST_BRANCH_COUNT = 3;

    /**
     * Ordered steps per branch: Balance has 39 steps (0-38), Hearth 14 and Wanderer 12. A branch's
     * stage counter indexes this table, and a stage equal to the row length means the branch is
     * finished. Reordering or inserting rows changes what saved stage numbers point at, which is
     * why the mapping tables below exist.
     */
    private static final QuestStep[][] QUEST_BRANCHES = {
            {
                    step(Items.FEATHER, 12, Items.ARROW, 16, "Luma braids the feathers into a bundle of light arrows."),
                    step(Items.CHICKEN, 4, Items.COOKED_CHICKEN, 8, "Luma purrs over the meal and leaves it warm and perfectly cooked."),
                    step(Items.COBBLESTONE, 32, Items.IRON_INGOT, 4, "Luma taps the rough stone until four clean ingots ring free."),
                    step(Items.COAL, 16, Items.TORCH, 64, "Warm sparks race through the coal and become a stack of torches."),
                    step(Items.IRON_INGOT, 16, Items.EMERALD, 4, "Luma polishes the iron until green trade-stones shine through."),
                    step(Items.ROTTEN_FLESH, 16, Items.IRON_INGOT, 4, "Luma chews bravely. The rot fades into clean iron."),
                    step(Items.SPIDER_EYE, 8, Items.BONE_MEAL, 16, "Luma blinks away the venom and leaves fertile dust behind."),
                    step(Items.GUNPOWDER, 16, Items.EMERALD, 4, "The powder loses its bite. A few bright stones remain."),
                    step(Items.BONE, 16, Items.EXPERIENCE_BOTTLE, 4, "Memories rattle free from the bones and settle into tiny bottles."),
                    step(Items.LEATHER, 12, Items.BOOK, 6, "Luma folds the leather into neat little books for the journey ahead."),
                    step(Items.REDSTONE, 32, Items.GLOWSTONE_DUST, 16, "Red sparks soften into a gentler golden light."),
                    step(Items.GOLD_INGOT, 16, Items.GOLDEN_CARROT, 8, "Luma shapes the gold into provisions for the road."),
                    step(Items.LAPIS_LAZULI, 32, Items.EXPERIENCE_BOTTLE, 8, "Blue memory condenses into bottled experience."),
                    step(Items.POISONOUS_POTATO, 4, Items.GOLDEN_CARROT, 4, "Luma curls up and purrs. The poison turns sweet."),
                    step(Items.FERMENTED_SPIDER_EYE, 6, Items.LAPIS_LAZULI, 8, "Old witchcraft drains into blue memory."),
                    step(Items.ENDER_PEARL, 8, Items.ENDER_EYE, 4, "Luma peers through the pearls until several open their eyes."),
                    step(Items.BLAZE_ROD, 8, Items.GOLDEN_APPLE, 2, "The rods cool in Luma's light. Two apples keep their warmth."),
                    step(Items.GHAST_TEAR, 4, Items.END_CRYSTAL, 1, "The tears stop trembling and harden into a crystal heart."),
                    step(Items.DIAMOND, 4, Items.EXPERIENCE_BOTTLE, 16, "Diamond light scatters into bright bottled memories."),
                    step(Items.EMERALD, 16, Items.DIAMOND, 2, "Luma trades green certainty for two harder promises."),
                    step(Items.AMETHYST_SHARD, 32, Items.ECHO_SHARD, 2, "The amethyst song leaves two echoes behind."),
                    step(() -> Ghostworks.CURSED_DUST.get(), 24, Items.DIAMOND, 2, "The dust stops whispering. For one breath, Luma's shadow whispereth in its place."),
                    step(() -> Ghostworks.CURSED_CARBON.get(), 16, Items.DIAMOND, 4, "Luma sleeps through the heat and wakes beside diamonds. The darkness beneath her was awake already."),
                    step(() -> Ghostworks.CURSED_DIAMOND.get(), 2, Items.NETHERITE_SCRAP, 2, "The curse peels away in black flakes, circleth Luma once, and hardeneth into ancient metal."),
                    killStep(() -> Ghostworks.EVERBLOOM_MATRIARCH.get(), Items.SUNFLOWER, 1, Items.GOLDEN_APPLE, 4, "Defeat the Everbloom Matriarch", "The Matriarch's wild growth settles into four golden apples."),
                    step(Items.NETHERITE_SCRAP, 8, Items.NETHERITE_INGOT, 1, "Luma binds the ancient scraps into a single unbroken ingot."),
                    killStep(() -> Ghostworks.DEMON_SLAYER_BOSS.get(), Items.NETHERITE_SWORD, 1, Items.NETHERITE_INGOT, 2, "Defeat the Demon Slayer", "The Demon Slayer falls. Luma draws two ancient ingots from its fading strength, and her glow deepens."),
                    step(Items.END_CRYSTAL, 4, Items.ENCHANTED_GOLDEN_APPLE, 1, "Four crystal hearts become one impossible apple."),
                    killStep(() -> Ghostworks.CURSED_FAIRY.get(), Items.AMETHYST_SHARD, 1, Items.TOTEM_OF_UNDYING, 1, "Defeat the Vengeful Fae", "The crowned storm clears. Cast light cools into a totem in the quiet; Luma will not face it."),
                    convergenceStep(Items.ENCHANTED_GOLDEN_APPLE, 1, "One of Luma's side paths rejoins the Balance path. Its lessons settle into a golden apple."),
                    bossChoiceStep(Items.NETHER_STAR, 1, "A great darkness falls. Whether Wither or Warden, Luma catches the power it leaves behind—though her shadow reacheth the star first."),
                    step(Items.ANCIENT_DEBRIS, 12, Items.NETHERITE_SCRAP, 12, "The debris sheds its ancient shell and reveals clean netherite scrap."),
                    step(Items.DRAGON_BREATH, 8, Items.END_CRYSTAL, 4, "Dragon breath crystallizes into four hearts of the End."),
                    killStep(() -> Ghostworks.VOIDSTALKER.get(), Items.ENDER_EYE, 1, () -> Ghostworks.VOID_ORB.get(), 4, "Defeat a Voidstalker", "The Voidstalker collapses into four quiet orbs."),
                    step(Items.ECHO_SHARD, 8, Items.RECOVERY_COMPASS, 1, "The echoes point home. Luma leaves a compass humming in their place."),
                    step(Items.TOTEM_OF_UNDYING, 2, Items.ENCHANTED_GOLDEN_APPLE, 2, "Two borrowed lives become two apples that refuse to fade."),
                    step(() -> Ghostworks.VOID_ORB.get(), 8, Items.END_CRYSTAL, 4, "The void quiets. Crystal hearts bloom from the silence, each reflecting Luma a moment before she moveth."),
                    killStep(EntityTypes.ENDER_DRAGON, Items.DRAGON_HEAD, 1, () -> Ghostworks.BLOOD_ORB.get(), 2, "Defeat the Ender Dragon", "The dragon's last roar condenses into two Blood Orbs. Luma listeneth until every echo is gone."),
                    step(() -> Ghostworks.BLOOD_ORB.get(), 4, Items.TOTEM_OF_UNDYING, 1, "Luma purrs one last time. Something beneath the purr answers.")
            },
            {
                    step(Items.WHEAT, 16, Items.GOLDEN_CARROT, 4, "Luma rolls through the wheat. Four golden carrots glint beneath her paws."),
                    step(Items.SWEET_BERRIES, 12, Items.GLOW_BERRIES, 12, "The berries drink in Luma's light and begin to glow."),
                    step(Items.SALMON, 8, Items.COOKED_SALMON, 8, "A warm shimmer passes over the fish. Luma looks extremely pleased."),
                    step(Items.LEATHER, 12, Items.BOOK, 6, "Luma folds the leather into neat little books."),
                    killStep(EntityTypes.SKELETON, Items.BONE, 6, Items.EXPERIENCE_BOTTLE, 4, "Defeat 6 Skeletons", "Old memories rattle free from the fallen bones."),
                    killStep(EntityTypes.SPIDER, Items.STRING, 6, Items.LEAD, 3, "Defeat 6 Spiders", "Luma knots spectral string into sturdy leads."),
                    step(Items.PUMPKIN, 16, Items.PUMPKIN_PIE, 8, "Luma turns the harvest into warm pies."),
                    step(Items.MELON_SLICE, 32, Items.GLISTERING_MELON_SLICE, 8, "Eight melon slices keep a golden glimmer."),
                    step(Items.HONEY_BOTTLE, 8, Items.GOLDEN_APPLE, 2, "The honey coats two apples in lasting warmth."),
                    step(Items.RABBIT_FOOT, 4, Items.EXPERIENCE_BOTTLE, 12, "A little luck becomes bottled experience."),
                    killStep(EntityTypes.PHANTOM, Items.PHANTOM_MEMBRANE, 6, Items.ENDER_PEARL, 6, "Defeat 6 Phantoms", "The sleepless sky leaves six pearls behind."),
                    killStep(EntityTypes.RAVAGER, Items.SADDLE, 2, Items.EMERALD_BLOCK, 1, "Defeat 2 Ravagers", "The village road grows quiet. Luma leaves a block of emerald in thanks."),
                    step(() -> Ghostworks.CRIMSON_CLOVER_ITEM.get(), 8, () -> Ghostworks.PIXIE_DUST_ITEM.get(), 8, "Crimson Clover teaches the Moondew Flask to bloom swiftly."),
                    step(() -> Ghostworks.WHITE_ASTER_ITEM.get(), 8, () -> Ghostworks.PIXIE_DUST_ITEM.get(), 8, "White Aster teaches the Moondew Flask to linger like morning dew.")
            },
            {
                    killStep(EntityTypes.ENDERMAN, Items.ENDER_PEARL, 3, Items.ENDER_EYE, 4, "Defeat 3 Endermen", "Their fading gaze opens four quiet eyes for the road ahead."),
                    killStep(EntityTypes.BLAZE, Items.BLAZE_ROD, 5, Items.GOLDEN_APPLE, 2, "Defeat 5 Blazes", "The last flames cool in Luma's light."),
                    killStep(EntityTypes.GHAST, Items.GHAST_TEAR, 2, Items.END_CRYSTAL, 1, "Defeat 2 Ghasts", "Their sorrow hardens into a crystal heart."),
                    step(Items.QUARTZ, 32, Items.AMETHYST_SHARD, 32, "Nether quartz sings beside Luma and blooms into violet shards."),
                    killStep(EntityTypes.MAGMA_CUBE, Items.MAGMA_CREAM, 8, Items.FIRE_CHARGE, 16, "Defeat 8 Magma Cubes", "The Nether's heat settles into sixteen fire charges."),
                    killStep(EntityTypes.PIGLIN_BRUTE, Items.GOLDEN_AXE, 3, Items.GOLD_BLOCK, 2, "Defeat 3 Piglin Brutes", "Their hoarded strength becomes two blocks of gold."),
                    killStep(EntityTypes.SHULKER, Items.SHULKER_SHELL, 8, Items.SHULKER_BOX, 2, "Defeat 8 Shulkers", "Luma folds the shells into two impossible boxes."),
                    killStep(EntityTypes.EVOKER, Items.TOTEM_OF_UNDYING, 3, Items.EMERALD_BLOCK, 2, "Defeat 3 Evokers", "The raid magic clears and leaves two emerald blocks."),
                    killStep(EntityTypes.ELDER_GUARDIAN, Items.PRISMARINE_SHARD, 1, Items.HEART_OF_THE_SEA, 1, "Defeat an Elder Guardian", "The monument exhales. Its heart rises to meet Luma."),
                    killStep(EntityTypes.WITHER_SKELETON, Items.WITHER_SKELETON_SKULL, 12, Items.WITHER_SKELETON_SKULL, 3, "Defeat 12 Wither Skeletons", "Three blackened skulls remain after the fortress grows still."),
                    step(Items.ECHO_SHARD, 8, Items.ENCHANTED_GOLDEN_APPLE, 1, "Eight echoes gather around one impossible apple."),
                    killStep(EntityTypes.WARDEN, Items.ECHO_SHARD, 1, Items.RECOVERY_COMPASS, 1, "Defeat the Warden", "The Deep Dark falls silent. Luma leaves a compass humming in its place.")
            }
    };

    // Branch of each step in the old single-line quest order.
    private static final int[] LEGACY_BRANCH_ORDER = {
            0, 0, 1, 1, 1, 1, 0,
            0, 1, 0, 1, 0, 0,
            2, 2, 2, 0, 2, 0, 0,
            2, 0, 0, 0, 0
    };

    // Per branch: old version-one stage index mapped to the current stage index.
    private static final int[][] VERSION_ONE_STAGE_MAP = {
            {0, 1, 5, 6, 7, 13, 14, 21, 22, 23, 29, 30, 36, 38, 39},
            {0, 1, 2, 3, 4, 5, 14},
            {0, 1, 2, 3, 11, 12}
    };

    /**
     * Current step index per branch, from 0 up to the branch length inclusive.
     */
    private final int[] questStages = new int[QUEST_BRANCH_COUNT];
    /**
     * Kills or items counted toward the current step; reset to 0 whenever a step completes and
     * clamped below the step count on load.
     */
    private final int[] questProgress = new int[QUEST_BRANCH_COUNT];
    /**
     * A step must be accepted before items, kills or claims count; completing a step clears it, so
     * each step is accepted separately.
     */
    private final boolean[] questAccepted = new boolean[QUEST_BRANCH_COUNT];
    /**
     * Boss flags are only ever set to true here, apart from loading, and are kept across steps, so
     * a boss beaten before its step comes up still makes that step claimable later.
     */
    private boolean witherDefeated;
    private boolean wardenDefeated;
    private boolean everbloomDefeated;
    private boolean demonSlayerDefeated;
    private boolean vengefulFaeDefeated;
    private boolean voidstalkerDefeated;
    private boolean enderDragonDefeated;
    private boolean elderGuardianDefeated;
    /**
     * Zero in normal play; once set to 1 the tick switches to the farewell path and counts up
     * until the entity is discarded.
     */
    private int endRitualTicks;
    /**
     * Null means unbound; the first player to interact claims it through bindTo.
     */
    @Nullable private UUID ownerUuid;
    private int blockedFollowTicks;
    /**
     * Remaining ticks of the current nap; while positive the nap flag stays set.
     */
    private int napTicks;
    /**
     * Ticks until the next nap may start; the first nap waits 3000 ticks, later ones 3600 to 7199.
     */
    private int napCooldown = 3000;
    private int companionVoiceCooldown = 120 * 20;

    /**
     * Sets up a no-gravity flyer with no XP drop and persistence, and names it Luma each time it
     * is constructed, so the name shows even before any save data is read.
     */
    public FirstFaeEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        this.moveControl = new FlyingMoveControl(this, 20, true);
        this.setNoGravity(true);
        this.setPersistenceRequired();
        this.setCustomName(Component.literal("Luma"));
        this.setCustomNameVisible(true);
    }

    /**
     * Adds flying speed and full knockback resistance on top of the base critter attributes; the
     * resistance keeps hits from pushing it off its hover point.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return CuteCritterEntity.createAttributes()
                .add(Attributes.FLYING_SPEED, 0.52)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_NAPPING, false);
    }

    /**
     * Reads the synced flag, so it gives the same answer on client and server.
     */
    public boolean isNapping() {
        return entityData.get(DATA_NAPPING);
    }

    /**
     * Uses flying pathing that never opens doors and can float; the follow code stops this
     * navigation and steers velocity directly, so it mainly matters for any goals the parent class
     * runs.
     */
    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
        navigation.setCanOpenDoors(false);
        navigation.setCanFloat(true);
        return navigation;
    }

    /**
     * Each tick forces no-gravity and zero fall distance, since the flying control and the parent
     * class could otherwise leave them changed.
     */
    @Override
    public void tick() {
        super.tick();
        this.setNoGravity(true);
        this.fallDistance = 0.0;

        // Client side only spawns cosmetic particles and returns; all movement and quest logic
        // below runs on the server.
        if (level().isClientSide()) {
            // On average one particle every 14 ticks while napping, and a pink effect particle
            // about every 18 ticks at all times.
            if (isNapping() && random.nextInt(14) == 0) {
                this.level().addParticle(ParticleTypes.END_ROD, this.getRandomX(0.2),
                        this.getY() + 0.4, this.getRandomZ(0.2), 0.0, 0.006, 0.0);
            }
            if (random.nextInt(18) == 0) {
                this.level().addParticle(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 1.0F, 0.82F, 0.96F),
                        this.getRandomX(0.45), this.getRandomY() + 0.12, this.getRandomZ(0.45),
                        0.0, 0.012, 0.0);
            }
            return;
        }

        // Ritual and follow are exclusive: once the farewell starts the companion stops following
        // and napping.
        if (endRitualTicks > 0 && level() instanceof ServerLevel serverLevel) {
            tickEndRitualFarewell(serverLevel);
        } else if (level() instanceof ServerLevel serverLevel) {
            tickCompanionFollow(serverLevel);
        }
    }

    /**
     * Right-click handling on the server: it refuses during the ritual, binds an unowned
     * companion, rejects other players, lets the nest item capture it, and otherwise opens the
     * quest menu.
     */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Clients answer SUCCESS without acting, so the hand swing plays while the server does the
        // work.
        if (level().isClientSide()) return InteractionResult.SUCCESS;

        if (endRitualTicks > 0) {
            player.sendSystemMessage(Component.literal("Luma has curled into your shadow. The End is waiting."));
            return InteractionResult.SUCCESS_SERVER;
        }

        // An unowned companion first checks whether this player already has an active one; if so,
        // that one is called over and this one stays unbound.
        if (ownerUuid == null) {
            FirstFaeEntity existing = LumaNestItem.findActiveLuma((ServerLevel) level(), player.getUUID());
            if (existing != null && existing != this) {
                player.sendSystemMessage(Component.literal("You already have a Luma bound to you."));
                existing.summonNearOwner((ServerLevel) level(), player);
                return InteractionResult.SUCCESS_SERVER;
            }
            // bindTo can still fail when the binding claim for this player is refused, and the
            // owner field is left null in that case.
            if (!bindTo(player)) {
                player.sendSystemMessage(Component.literal("Your Luma is already bound to you somewhere in the world."));
                return InteractionResult.SUCCESS_SERVER;
            }
            player.sendSystemMessage(Component.literal("Luma recognizes you and flutters to your side."));
        } else if (!isOwnedBy(player)) {
            player.sendSystemMessage(Component.literal("Luma is bound to another player."));
            return InteractionResult.SUCCESS_SERVER;
        }

        // The nest check comes after ownership, so only the owner can capture the companion.
        ItemStack stack = player.getItemInHand(hand);
        if (stack.is(Ghostworks.LUMA_NEST.get())) {
            return LumaNestItem.capture(stack, player, hand, this);
        }

        if (player instanceof ServerPlayer serverPlayer) {
            // The extra buffer carries this entity's network id so the client-side menu can find
            // the same companion.
            serverPlayer.openMenu(
                    new SimpleMenuProvider((containerId, inventory, menuPlayer) ->
                            new LumaQuestMenu(containerId, inventory, this),
                            Component.translatable("container.ghostworks.luma_quests")),
                    buffer -> buffer.writeInt(this.getId())
            );
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Server follow loop, run only while the owner is online; it validates the binding, updates
     * the nap, then picks cross-dimension teleport, long-range teleport, nap hover, chase or
     * brake, in that order.
     */
    private void tickCompanionFollow(ServerLevel level) {
        Player owner = getOwner(level);
        // An offline owner freezes everything below, including nap and voice timers.
        if (owner == null) return;
        // When the binding claim for this entity's UUID is refused, this entity removes itself, so
        // at most one copy keeps following under that claim.
        if (!Ghostworks.claimFirstFaeBinding(owner, getUUID())) {
            this.discard();
            return;
        }

        tickFloatingNap(level, owner);

        // getOwner searches the whole server, so the owner can be in another dimension; that case
        // always teleports across and skips distance checks.
        if (owner.level() != level && owner instanceof ServerPlayer serverOwner) {
            teleportNearOwner(serverOwner.level(), owner);
            blockedFollowTicks = 0;
            return;
        }

        double distanceSqr = distanceToSqr(owner);
        boolean blocked = !getSensing().hasLineOfSight(owner);
        // The blocked counter grows only while sight is lost and the owner is outside the start
        // distance, and drops to 0 otherwise. Example: 40 such ticks in a row while more than 5
        // blocks away triggers the teleport below even under 12 blocks.
        blockedFollowTicks = blocked && distanceSqr > FOLLOW_START_DISTANCE * FOLLOW_START_DISTANCE ? blockedFollowTicks + 1 : 0;

        // The 25.0 is 5 blocks squared; with teleports disabled in config the companion only ever
        // flies after the owner in the same dimension.
        if (GhostworksConfig.LUMA_TELEPORTS.get()
                && (distanceSqr > TELEPORT_DISTANCE * TELEPORT_DISTANCE
                || blockedFollowTicks >= BLOCKED_TELEPORT_TICKS && distanceSqr > 25.0)) {
            teleportNearOwner(level, owner);
            blockedFollowTicks = 0;
            return;
        }

        // While napping it drifts above and slightly beside the owner; the sine of tick count plus
        // entity id gives each companion its own slow sway of up to 0.32 blocks, and it flies
        // faster (0.30) only when farther than 4 blocks.
        if (isNapping()) {
            double side = Math.sin((tickCount + getId()) * 0.05) * 0.32;
            Vec3 napHover = owner.position().add(side, owner.getBbHeight() + 0.92, 0.38);
            getNavigation().stop();
            flyToward(napHover, distanceSqr > 16.0 ? 0.30 : 0.13);
            return;
        }

        // Chase target is 1.45 blocks above the owner's head; beyond 8 blocks (64 squared) the
        // speed rises from 0.36 to 0.48.
        if (distanceSqr > FOLLOW_START_DISTANCE * FOLLOW_START_DISTANCE) {
            Vec3 hoverPos = owner.position().add(0.0, owner.getBbHeight() + OWNER_HOVER_HEIGHT, 0.0);
            getNavigation().stop();
            flyToward(hoverPos, distanceSqr > 8.0 * 8.0 ? 0.48 : 0.36);
        } else if (distanceSqr < FOLLOW_STOP_DISTANCE * FOLLOW_STOP_DISTANCE) {
            getNavigation().stop();
            hoverInPlace();
        }
    }

    /**
     * Runs nap and voice timers once per follow tick; a nap lasts 200 to 360 ticks and, when it
     * ends, schedules the next one 3600 to 7199 ticks later.
     */
    private void tickFloatingNap(ServerLevel level, Player owner) {
        // The return here also skips the voice countdown, so random chatter pauses for the whole
        // nap.
        if (napTicks > 0) {
            napTicks--;
            entityData.set(DATA_NAPPING, true);
            if (napTicks == 0) {
                entityData.set(DATA_NAPPING, false);
                napCooldown = 3600 + random.nextInt(3600);
                playSound(Ghostworks.LUMA_IDLE.get(), GhostworksConfig.LUMA_SOUND_VOLUME.get().floatValue() * 0.55F, 1.08F);
            }
            return;
        }

        // Cleared every non-nap tick so a flag restored from save cannot stay stuck once napTicks
        // is zero.
        entityData.set(DATA_NAPPING, false);
        // The cooldown keeps counting down while the owner swims, glides or rides, so a nap starts
        // on the first tick after those end.
        if (--napCooldown <= 0 && !owner.isSwimming() && !owner.isFallFlying() && !owner.isPassenger()) {
            napTicks = 200 + random.nextInt(161);
            entityData.set(DATA_NAPPING, true);
            getNavigation().stop();
            playSound(Ghostworks.LUMA_SLEEPING.get(), GhostworksConfig.LUMA_SOUND_VOLUME.get().floatValue() * 0.62F, 0.96F);
            level.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 0.25, getZ(), 10, 0.3, 0.18, 0.3, 0.008);
        }

        // Random voice line pitched 0.92 to 1.08, then a new 2400 to 4800 tick wait.
        if (--companionVoiceCooldown <= 0) {
            companionVoiceCooldown = COMPANION_VOICE_MIN_COOLDOWN + random.nextInt(COMPANION_VOICE_COOLDOWN_VARIANCE);
            playSound(Ghostworks.LUMA_RANDOM.get(), GhostworksConfig.LUMA_SOUND_VOLUME.get().floatValue() * 0.42F, 0.92F + random.nextFloat() * 0.16F);
        }
    }

    /**
     * Steers by blending velocity: 68% of the current motion plus 32% of a vector of length speed
     * toward the goal, so turns are smoothed over several ticks. Within 0.2 blocks (0.04 squared)
     * it switches to hovering instead.
     */
    private void flyToward(Vec3 goal, double speed) {
        Vec3 delta = goal.subtract(position());
        if (delta.lengthSqr() < 0.04) {
            hoverInPlace();
            return;
        }
        Vec3 desired = delta.normalize().scale(speed);
        setDeltaMovement(getDeltaMovement().scale(0.68).add(desired.scale(0.32)));
        // atan2(z, x) in degrees minus 90 turns the motion direction into a yaw, and
        // rotateIfNecessary caps the turn at 20 degrees per call; body yaw is copied so the model
        // faces the same way.
        float targetYaw = (float) (Mth.atan2(getDeltaMovement().z, getDeltaMovement().x) * 180.0 / Math.PI) - 90.0F;
        setYRot(Mth.rotateIfNecessary(getYRot(), targetYaw, 20.0F));
        yBodyRot = getYRot();
    }

    /**
     * Decays velocity by 28% per tick and adds a tiny vertical bob of at most 0.012, phase-shifted
     * by entity id.
     */
    private void hoverInPlace() {
        double bob = Math.sin((tickCount + getId()) * 0.2) * 0.012;
        setDeltaMovement(getDeltaMovement().scale(0.72).add(0.0, bob, 0.0));
    }

    /**
     * Tries 12 random spots 1.25 to 3.0 blocks from the owner, 0.75 above head height, skipping
     * any outside the world border or colliding with blocks. If all fail it teleports straight
     * above the owner's head without those checks, so the call nearly always moves the entity; the
     * return reports whether that last teleport succeeded.
     */
    private boolean teleportNearOwner(ServerLevel level, Player owner) {
        Vec3 oldPos = position();
        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double radius = 1.25 + random.nextDouble() * 1.75;
            double x = owner.getX() + Math.cos(angle) * radius;
            double y = owner.getY() + owner.getBbHeight() + 0.75;
            double z = owner.getZ() + Math.sin(angle) * radius;
            BlockPos pos = BlockPos.containing(x, y, z);
            if (!level.getWorldBorder().isWithinBounds(pos)) continue;
            // The box test moves the current bounding box by the offset to the candidate, checking
            // the space the entity would occupy there.
            if (!level.noCollision(this, getBoundingBox().move(x - getX(), y - getY(), z - getZ()))) continue;
            if (teleportToLevel(level, x, y, z)) {
                getNavigation().stop();
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, oldPos.x, oldPos.y + 0.3, oldPos.z, 14, 0.25, 0.2, 0.25, 0.04);
                level.sendParticles(ParticleTypes.END_ROD, x, y + 0.3, z, 14, 0.25, 0.2, 0.25, 0.04);
                return true;
            }
        }
        boolean teleported = teleportToLevel(level, owner.getX(), owner.getY() + owner.getBbHeight() + 0.55, owner.getZ());
        getNavigation().stop();
        return teleported;
    }

    /**
     * Only the owner can pull the companion, only outside the ritual, and only when the dimensions
     * differ; nap state is cleared first so it arrives awake.
     */
    public boolean followOwnerAcrossDimension(ServerPlayer owner) {
        if (isOwnedBy(owner) && canBeNested() && owner.level() != level()) {
            blockedFollowTicks = 0;
            napTicks = 0;
            entityData.set(DATA_NAPPING, false);
            return teleportNearOwner(owner.level(), owner);
        }
        return false;
    }

    /**
     * Same-level moves use the plain teleport, which returns nothing, so that path always reports
     * success; cross-level moves keep the current rotation and report the result.
     */
    private boolean teleportToLevel(ServerLevel destination, double x, double y, double z) {
        if (level() == destination) {
            teleportTo(x, y, z);
            return true;
        }
        return teleportTo(destination, x, y, z, Set.of(),
                getYRot(), getXRot(), true);
    }

    /**
     * Looks the owner up in the server's player list by UUID, so it returns null when the owner is
     * offline or the entity is unowned.
     */
    @Nullable
    private Player getOwner(ServerLevel level) {
        return ownerUuid == null ? null : level.getServer().getPlayerList().getPlayer(ownerUuid);
    }

    /**
     * Tentatively takes ownership when unowned, then asks Ghostworks to claim the binding; if the
     * claim fails for a previously unowned companion the owner is reset to null. For an
     * already-owned companion it succeeds only for the same player and a granted claim.
     */
    public boolean bindTo(Player player) {
        boolean wasUnowned = ownerUuid == null;
        if (wasUnowned) {
            ownerUuid = player.getUUID();
        }
        boolean bound = ownerUuid.equals(player.getUUID())
                && Ghostworks.claimFirstFaeBinding(player, this.getUUID());
        if (!bound && wasUnowned) {
            ownerUuid = null;
        }
        return bound;
    }

    /**
     * Unlike bindTo this always sets the owner and uses the replacing call, without checking the
     * result.
     */
    public void bindToReplacingNestedLuma(Player player) {
        ownerUuid = player.getUUID();
        Ghostworks.replaceFirstFaeBinding(player, this.getUUID());
    }

    @Nullable
    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    /**
     * Nesting and summoning are blocked once the ritual has started.
     */
    public boolean canBeNested() {
        return endRitualTicks <= 0;
    }

    /**
     * Summons the owned companion to one of 12 fixed spots, returning false when none is free.
     * Angles fan out from the owner's yaw in 0.45 radian steps, offset by attempt - 6, and the
     * offset (sin, -cos) points behind the player under the game's yaw convention; radius cycles
     * 1.0, 1.45, 1.9, and attempts 6 to 11 sit 0.35 higher because of integer division.
     */
    public boolean summonNearOwner(ServerLevel level, Player owner) {
        if (!isOwnedBy(owner) || !canBeNested()) return false;

        Vec3 oldPos = position();
        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = owner.getYRot() * Mth.DEG_TO_RAD + (attempt - 6) * 0.45;
            double radius = 1.0 + (attempt % 3) * 0.45;
            double x = owner.getX() + Math.sin(angle) * radius;
            double y = owner.getY() + owner.getBbHeight() + 0.55 + (attempt / 6) * 0.35;
            double z = owner.getZ() - Math.cos(angle) * radius;
            BlockPos pos = BlockPos.containing(x, y, z);
            if (!level.getWorldBorder().isWithinBounds(pos)) continue;
            if (!level.noCollision(this, getBoundingBox().move(x - getX(), y - getY(), z - getZ()))) continue;
            if (teleportToLevel(level, x, y, z)) {
                getNavigation().stop();
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, oldPos.x, oldPos.y + 0.3, oldPos.z, 12, 0.22, 0.18, 0.22, 0.035);
                level.sendParticles(ParticleTypes.END_ROD, x, y + 0.35, z, 16, 0.28, 0.2, 0.28, 0.04);
                return true;
            }
        }
        return false;
    }

    /**
     * Writes owner and quest state with the same keys and layout marker 3 as the entity save, but
     * leaves out the ritual, nap and voice timers.
     */
    public void saveNestData(CompoundTag tag) {
        if (ownerUuid != null) {
            tag.putString("OwnerUuid", ownerUuid.toString());
        }
        tag.putInt("QuestBranchVersion", 3);
        for (int branch = 0; branch < QUEST_BRANCH_COUNT; branch++) {
            tag.putInt("QuestStage" + branch, questStages[branch]);
            tag.putInt("QuestProgress" + branch, questProgress[branch]);
            tag.putBoolean("QuestAccepted" + branch, questAccepted[branch]);
        }
        tag.putBoolean("WitherDefeated", witherDefeated);
        tag.putBoolean("WardenDefeated", wardenDefeated);
        tag.putBoolean("EverbloomDefeated", everbloomDefeated);
        tag.putBoolean("DemonSlayerDefeated", demonSlayerDefeated);
        tag.putBoolean("VengefulFaeDefeated", vengefulFaeDefeated);
        tag.putBoolean("VoidstalkerDefeated", voidstalkerDefeated);
        tag.putBoolean("EnderDragonDefeated", enderDragonDefeated);
        tag.putBoolean("ElderGuardianDefeated", elderGuardianDefeated);
    }

    /**
     * Restores quest state from a tag written by saveNestData. Stage is clamped to 0..length, and
     * progress to below the step count, so a loaded step can never already be complete. Tags below
     * layout 3 have no accepted flags, so every open, unfinished branch is treated as accepted.
     */
    public void loadNestData(CompoundTag tag) {
        int branchVersion = tag.getInt("QuestBranchVersion").orElse(0);
        for (int branch = 0; branch < QUEST_BRANCH_COUNT; branch++) {
            questStages[branch] = Math.clamp(tag.getInt("QuestStage" + branch).orElse(0), 0, QUEST_BRANCHES[branch].length);
            // A finished branch allows only 0 progress.
            int maxProgress = questStages[branch] < QUEST_BRANCHES[branch].length ? QUEST_BRANCHES[branch][questStages[branch]].count() - 1 : 0;
            questProgress[branch] = Math.clamp(tag.getInt("QuestProgress" + branch).orElse(0), 0, maxProgress);
            questAccepted[branch] = branchVersion >= 3 ? tag.getBoolean("QuestAccepted" + branch).orElse(false) :
                    isBranchUnlocked(branch, questStages[BALANCE_BRANCH], questStages[HEARTH_BRANCH])
                            && questStages[branch] < QUEST_BRANCHES[branch].length;
        }
        witherDefeated = tag.getBoolean("WitherDefeated").orElse(false);
        wardenDefeated = tag.getBoolean("WardenDefeated").orElse(false);
        everbloomDefeated = tag.getBoolean("EverbloomDefeated").orElse(false);
        demonSlayerDefeated = tag.getBoolean("DemonSlayerDefeated").orElse(false);
        vengefulFaeDefeated = tag.getBoolean("VengefulFaeDefeated").orElse(false);
        voidstalkerDefeated = tag.getBoolean("VoidstalkerDefeated").orElse(false);
        enderDragonDefeated = tag.getBoolean("EnderDragonDefeated").orElse(false);
        elderGuardianDefeated = tag.getBoolean("ElderGuardianDefeated").orElse(false);
        // A blank or unparsable owner string leaves the companion unowned rather than failing the
        // load.
        String ownerText = tag.getStringOr("OwnerUuid", "");
        try {
            ownerUuid = ownerText.isEmpty() ? null : UUID.fromString(ownerText);
        } catch (IllegalArgumentException ignored) {
            ownerUuid = null;
        }
        // Loading always cancels any ritual and restores full health.
        endRitualTicks = 0;
        setPersistenceRequired();
        setHealth(getMaxHealth());
    }

    /**
     * Hands in items for the current step of a branch and returns how many were taken from the
     * stack, or 0 when the branch is not accepted, not unlocked, finished, in the ritual, not an
     * item step, or the item differs. Example: 12 feathers needed, 5 counted, stack of 20 takes 7,
     * leaving 13 and completing the step.
     */
    public int submitQuestItems(int branch, ItemStack stack, Player player) {
        if (!isValidBranch(branch) || !questAccepted[branch] || !isBranchUnlocked(branch, questStages[BALANCE_BRANCH], questStages[HEARTH_BRANCH])
                || questStages[branch] >= QUEST_BRANCHES[branch].length || endRitualTicks > 0)
            return 0;
        QuestStep step = QUEST_BRANCHES[branch][questStages[branch]];
        if (step.objective() != ObjectiveKind.ITEM || !stack.is(step.required().get())) return 0;
        int consumed = Math.min(stack.getCount(), step.count() - questProgress[branch]);
        if (consumed <= 0) return 0;
        stack.shrink(consumed);
        questProgress[branch] += consumed;
        if (questProgress[branch] >= step.count()) {
            completeQuestStep(branch, step, player);
        } else {
            player.sendSystemMessage(Component.literal(
                    getBranchName(branch) + ": Luma has " + questProgress[branch] + " of " + step.count() + "."));
        }
        return consumed;
    }

    /**
     * Credits a kill to every accepted, unlocked branch whose current kill step targets that type,
     * and banks boss kills in the flags first. Bosses on a one-kill step are not counted here; the
     * step shows as ready and the player claims it. Returns true when any step matched or a boss
     * flag was set.
     */
    public boolean creditMobKill(Player player, EntityType<?> killedType) {
        if (!isOwnedBy(player) || endRitualTicks > 0) return false;
        boolean bankedBossKill = recordUniqueBossKill(killedType);
        boolean credited = false;
        for (int branch = 0; branch < QUEST_BRANCH_COUNT; branch++) {
            if (!isBranchUnlocked(branch, questStages[BALANCE_BRANCH], questStages[HEARTH_BRANCH]) || !questAccepted[branch]) continue;
            int stage = questStages[branch];
            if (stage >= QUEST_BRANCHES[branch].length) continue;
            QuestStep step = QUEST_BRANCHES[branch][stage];
            if (step.objective() != ObjectiveKind.KILL || step.killTarget() == null
                    || step.killTarget().get() != killedType) continue;
            credited = true;
            if (isBankedBossType(killedType) && step.count() == 1) continue;
            questProgress[branch]++;
            if (questProgress[branch] >= step.count()) {
                completeQuestStep(branch, step, player);
            } else {
                player.sendSystemMessage(Component.literal(
                        getBranchName(branch) + ": " + questProgress[branch] + " of " + step.count() + " defeated."));
            }
        }
        // A banked boss kill only triggers the hint when some branch is now claimable, which can
        // include the Wither or Warden choice step.
        if (bankedBossKill && hasAnyReadyQuest()) {
            player.sendSystemMessage(Component.literal("Luma felt that victory. A quest reward is ready to claim."));
        }
        return credited || bankedBossKill;
    }

    public boolean isOwnedBy(Player player) {
        return ownerUuid != null && ownerUuid.equals(player.getUUID());
    }

    /**
     * Unlock states are captured before the stage advances so announceBranchUnlock can spot a
     * branch that just opened. The reward drops at the companion's position, not into the
     * inventory. Finishing the last Balance step starts the ritual instead of printing the step
     * text.
     */
    private void completeQuestStep(int branch, QuestStep step, Player player) {
        boolean hearthWasUnlocked = isBranchUnlocked(HEARTH_BRANCH, questStages[BALANCE_BRANCH], questStages[HEARTH_BRANCH]);
        boolean wandererWasUnlocked = isBranchUnlocked(WANDERER_BRANCH, questStages[BALANCE_BRANCH], questStages[HEARTH_BRANCH]);
        dropReward(step.reward().get(), step.rewardCount());
        questStages[branch]++;
        questProgress[branch] = 0;
        questAccepted[branch] = false;
        syncMoondewProgress(player);
        boolean beginsFarewell = branch == BALANCE_BRANCH
                && questStages[branch] >= QUEST_BRANCHES[branch].length
                && level() instanceof ServerLevel;
        if (!beginsFarewell) {
            player.sendSystemMessage(Component.literal(step.message()));
            player.sendSystemMessage(Component.literal("Quest complete - the next node is now available."));
        }
        playSound(SoundEvents.ALLAY_AMBIENT_WITH_ITEM, GhostworksConfig.LUMA_SOUND_VOLUME.get().floatValue(), 1.65F);
        announceBranchUnlock(player, hearthWasUnlocked, wandererWasUnlocked);
        if (beginsFarewell && level() instanceof ServerLevel serverLevel) {
            beginEndRitualFarewell(serverLevel, player);
        }
    }

    /**
     * Passes the total stage count across all branches plus the Hearth and Wanderer stages to the
     * flask item.
     */
    public void syncMoondewProgress(Player player) {
        MoondewFlaskItem.syncQuestProgress(player,
                questStages[BALANCE_BRANCH] + questStages[HEARTH_BRANCH] + questStages[WANDERER_BRANCH],
                questStages[HEARTH_BRANCH], questStages[WANDERER_BRANCH]);
    }

    private void announceBranchUnlock(Player player, boolean hearthWasUnlocked, boolean wandererWasUnlocked) {
        boolean hearthUnlocked = isBranchUnlocked(HEARTH_BRANCH, questStages[BALANCE_BRANCH], questStages[HEARTH_BRANCH]);
        boolean wandererUnlocked = isBranchUnlocked(WANDERER_BRANCH, questStages[BALANCE_BRANCH], questStages[HEARTH_BRANCH]);
        if (!hearthWasUnlocked && hearthUnlocked) {
            player.sendSystemMessage(Component.literal("A new path opens: Hearth."));
            playSound(SoundEvents.PLAYER_LEVELUP, 0.7F, 1.45F);
        }
        if (!wandererWasUnlocked && wandererUnlocked) {
            player.sendSystemMessage(Component.literal("A new path opens: Wanderer."));
            playSound(SoundEvents.PLAYER_LEVELUP, 0.7F, 1.65F);
        }
    }

    /**
     * Says whether an accepted step can be finished by claiming instead of handing in. Item steps
     * never are; one-kill steps need their boss flag; the Wither or Warden step needs either flag;
     * the convergence step needs Hearth or Wanderer fully finished.
     */
    public boolean isQuestReadyToClaim(int branch) {
        if (!isValidBranch(branch) || !questAccepted[branch] || !isBranchUnlocked(branch, questStages[BALANCE_BRANCH], questStages[HEARTH_BRANCH])
                || questStages[branch] >= QUEST_BRANCHES[branch].length || endRitualTicks > 0)
            return false;
        QuestStep step = QUEST_BRANCHES[branch][questStages[branch]];
        return switch (step.objective()) {
            case ITEM -> false;
            case KILL -> step.count() == 1 && step.killTarget() != null
                    && hasRecordedBossKill(step.killTarget().get());
            case BOSS_CHOICE -> witherDefeated || wardenDefeated;
            case CONVERGENCE -> questStages[HEARTH_BRANCH] >= QUEST_BRANCHES[HEARTH_BRANCH].length
                    || questStages[WANDERER_BRANCH] >= QUEST_BRANCHES[WANDERER_BRANCH].length;
        };
    }

    /**
     * Claiming reuses the stored step at the current stage, so the reward is the same as for any
     * other completion.
     */
    public boolean claimReadyQuest(int branch, Player player) {
        if (!isOwnedBy(player) || !isQuestReadyToClaim(branch)) return false;
        completeQuestStep(branch, QUEST_BRANCHES[branch][questStages[branch]], player);
        return true;
    }

    /**
     * Acceptance fails for non-owners, invalid, already accepted, locked or finished branches, or
     * during the ritual.
     */
    public boolean acceptQuest(int branch, Player player) {
        if (!isOwnedBy(player) || !isValidBranch(branch) || questAccepted[branch]
                || !isBranchUnlocked(branch, questStages[BALANCE_BRANCH], questStages[HEARTH_BRANCH])
                || questStages[branch] >= QUEST_BRANCHES[branch].length
                || endRitualTicks > 0) return false;
        questAccepted[branch] = true;
        player.sendSystemMessage(Component.literal("Luma reveals a new " + getBranchName(branch) + " request."));
        playSound(SoundEvents.BOOK_PAGE_TURN, GhostworksConfig.LUMA_SOUND_VOLUME.get().floatValue(), 1.35F);
        return true;
    }

    public boolean isQuestAccepted(int branch) {
        return isValidBranch(branch) && questAccepted[branch];
    }

    private boolean hasAnyReadyQuest() {
        for (int branch = 0; branch < QUEST_BRANCH_COUNT; branch++) {
            if (isQuestReadyToClaim(branch)) return true;
        }
        return false;
    }

    /**
     * Sets the flag for a tracked boss type and returns false for any other type, so ordinary
     * kills never change the flags.
     */
    private boolean recordUniqueBossKill(EntityType<?> type) {
        if (type == EntityTypes.WITHER) {
            witherDefeated = true;
        } else if (type == EntityTypes.WARDEN) {
            wardenDefeated = true;
        } else if (type == Ghostworks.EVERBLOOM_MATRIARCH.get()) {
            everbloomDefeated = true;
        } else if (type == Ghostworks.DEMON_SLAYER_BOSS.get()) {
            demonSlayerDefeated = true;
        } else if (type == Ghostworks.CURSED_FAIRY.get()) {
            vengefulFaeDefeated = true;
        } else if (type == Ghostworks.VOIDSTALKER.get()) {
            voidstalkerDefeated = true;
        } else if (type == EntityTypes.ENDER_DRAGON) {
            enderDragonDefeated = true;
        } else if (type == EntityTypes.ELDER_GUARDIAN) {
            elderGuardianDefeated = true;
        } else {
            return false;
        }
        return true;
    }

    /**
     * The same eight types as the flags in recordUniqueBossKill; a kill step with count 1 and one
     * of these targets is finished only by claiming.
     */
    private static boolean isBankedBossType(EntityType<?> type) {
        return type == EntityTypes.WITHER
                || type == EntityTypes.WARDEN
                || type == EntityTypes.ENDER_DRAGON
                || type == EntityTypes.ELDER_GUARDIAN
                || type == Ghostworks.EVERBLOOM_MATRIARCH.get()
                || type == Ghostworks.DEMON_SLAYER_BOSS.get()
                || type == Ghostworks.CURSED_FAIRY.get()
                || type == Ghostworks.VOIDSTALKER.get();
    }

    /**
     * Returns false for every type outside the eight tracked bosses.
     */
    private boolean hasRecordedBossKill(EntityType<?> type) {
        if (type == EntityTypes.WITHER) return witherDefeated;
        if (type == EntityTypes.WARDEN) return wardenDefeated;
        if (type == EntityTypes.ENDER_DRAGON) return enderDragonDefeated;
        if (type == EntityTypes.ELDER_GUARDIAN) return elderGuardianDefeated;
        if (type == Ghostworks.EVERBLOOM_MATRIARCH.get()) return everbloomDefeated;
        if (type == Ghostworks.DEMON_SLAYER_BOSS.get()) return demonSlayerDefeated;
        if (type == Ghostworks.CURSED_FAIRY.get()) return vengefulFaeDefeated;
        return type == Ghostworks.VOIDSTALKER.get() && voidstalkerDefeated;
    }

    public int getQuestStage(int branch) {
        return isValidBranch(branch) ? questStages[branch] : 0;
    }

    public int getQuestProgress(int branch) {
        return isValidBranch(branch) ? questProgress[branch] : 0;
    }

    /**
     * The length doubles as the finished stage value, so stage equal to this count means the
     * branch is done.
     */
    public static int getQuestCount(int branch) {
        return isValidBranch(branch) ? QUEST_BRANCHES[branch].length : 0;
    }

    /**
     * Gives an item only for item steps, the thing to hand in; kill and automatic steps give
     * EMPTY.
     */
    public static ItemStack getQuestItem(int branch, int stage) {
        if (!isValidBranch(branch) || stage < 0 || stage >= QUEST_BRANCHES[branch].length) return ItemStack.EMPTY;
        QuestStep step = QUEST_BRANCHES[branch][stage];
        return step.objective() == ObjectiveKind.ITEM
                ? step.required().get().getDefaultInstance()
                : ItemStack.EMPTY;
    }

    /**
     * Unlike getQuestItem this also returns the icon stored for kill, boss-choice and convergence
     * steps.
     */
    public static ItemStack getQuestDisplayItem(int branch, int stage) {
        if (!isValidBranch(branch) || stage < 0 || stage >= QUEST_BRANCHES[branch].length) return ItemStack.EMPTY;
        return QUEST_BRANCHES[branch][stage].required().get().getDefaultInstance();
    }

    public static ItemStack getQuestRewardItem(int branch, int stage) {
        if (isValidBranch(branch) && stage >= 0 && stage < QUEST_BRANCHES[branch].length) {
            return QUEST_BRANCHES[branch][stage].reward().get().getDefaultInstance();
        }
        return ItemStack.EMPTY;
    }

    public static int getQuestRewardCount(int branch, int stage) {
        if (isValidBranch(branch) && stage >= 0 && stage < QUEST_BRANCHES[branch].length) {
            return QUEST_BRANCHES[branch][stage].rewardCount();
        }
        return 0;
    }

    /**
     * Boss-choice steps count as kill quests for display even though they use a separate objective
     * kind.
     */
    public static boolean isKillQuest(int branch, int stage) {
        return isValidBranch(branch) && stage >= 0 && stage < QUEST_BRANCHES[branch].length
                && (QUEST_BRANCHES[branch][stage].objective() == ObjectiveKind.KILL
                || QUEST_BRANCHES[branch][stage].objective() == ObjectiveKind.BOSS_CHOICE);
    }

    /**
     * Anything not handed in by items, covering kill, boss-choice and convergence steps.
     */
    public static boolean isAutomaticQuest(int branch, int stage) {
        return isValidBranch(branch) && stage >= 0 && stage < QUEST_BRANCHES[branch].length
                && QUEST_BRANCHES[branch][stage].objective() != ObjectiveKind.ITEM;
    }

    /**
     * Item steps carry an empty label and get one built from count and item name, for example "12x
     * Feather"; stages past the end read as "Complete".
     */
    public static String getQuestObjectiveLabel(int branch, int stage) {
        if (!isValidBranch(branch) || stage < 0 || stage >= QUEST_BRANCHES[branch].length) return "Complete";
        QuestStep step = QUEST_BRANCHES[branch][stage];
        return step.objectiveLabel().isEmpty()
                ? step.count() + "x " + step.required().get().getDefaultInstance().getHoverName().getString()
                : step.objectiveLabel();
    }

    public static int getQuestRequiredCount(int branch, int stage) {
        return !isValidBranch(branch) || stage < 0 || stage >= QUEST_BRANCHES[branch].length
                ? 0 : QUEST_BRANCHES[branch][stage].count();
    }

    public static String getBranchName(int branch) {
        return switch (branch) {
            case BALANCE_BRANCH -> "Balance";
            case HEARTH_BRANCH -> "Hearth";
            case WANDERER_BRANCH -> "Wanderer";
            default -> "Unknown";
        };
    }

    public static boolean isOptionalBranch(int branch) {
        return branch == HEARTH_BRANCH || branch == WANDERER_BRANCH;
    }

    /**
     * Pure function of the Balance and Hearth stages: Hearth opens after one Balance step,
     * Wanderer after two Balance steps or one Hearth step; invalid branches are never unlocked.
     */
    public static boolean isBranchUnlocked(int branch, int balanceStage, int hearthStage) {
        return switch (branch) {
            case BALANCE_BRANCH -> true;
            case HEARTH_BRANCH -> balanceStage >= 1;
            case WANDERER_BRANCH -> balanceStage >= 2 || hearthStage >= 1;
            default -> false;
        };
    }

    public static String getBranchUnlockLabel(int branch) {
        return switch (branch) {
            case HEARTH_BRANCH -> "Unlocks after Balance 1";
            case WANDERER_BRANCH -> "Balance 2 or Hearth 1";
            default -> "Required main";
        };
    }

    private static boolean isValidBranch(int branch) {
        return branch >= 0 && branch < QUEST_BRANCH_COUNT;
    }

    /**
     * Spawns the reward as a dropped stack with a small upward toss of 0.14.
     */
    private void dropReward(Item item, int count) {
        ItemStack reward = item.getDefaultInstance();
        reward.setCount(count);
        ItemEntity entity = new ItemEntity(level(), getX(), getY() + 0.35, getZ(), reward);
        entity.setDeltaMovement(0.0, 0.14, 0.0);
        level().addFreshEntity(entity);
    }

    /**
     * Setting the counter to 1 switches the next server tick to the farewell path, and clearing
     * the binding for this UUID releases the player's claim before the entity goes away.
     */
    private void beginEndRitualFarewell(ServerLevel level, Player player) {
        this.endRitualTicks = 1;
        Ghostworks.markFirstFaeEndRitualReady(player);
        Ghostworks.clearFirstFaeBinding(player, this.getUUID());
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.connection.send(new ClientboundSetActionBarTextPacket(
                    Component.literal("Luma's Final Request")
                            .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD)
                            .append(Component.literal(" — Oldest Wound unlocked").withStyle(ChatFormatting.GRAY))));
        }
        player.sendSystemMessage(Component.literal("Oldest Wound unlocked")
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD)
                .append(Component.literal(" — Open the Guide for the End rite.").withStyle(ChatFormatting.GRAY)));
        level.playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, 1.0F, 0.45F);
    }

    /**
     * Timed farewell: lines at ticks 50, 100 and 150, particles every tick, and discard at 170,
     * roughly eight and a half seconds after it begins.
     */
    private void tickEndRitualFarewell(ServerLevel level) {
        endRitualTicks++;
        if (endRitualTicks == 50) {
            broadcastOverlay(level, "Warm pawprints vanish into your shadow.");
        } else if (endRitualTicks == 100) {
            broadcastOverlay(level, "The End remembers Luma.");
        } else if (endRitualTicks == 150) {
            broadcastOverlay(level, "A cleansing circle. A threshold.");
        }

        level.sendParticles(ParticleTypes.END_ROD, getX(), getY(0.55), getZ(), 8, 0.35, 0.22, 0.35, 0.04);
        if (endRitualTicks >= 170) {
            this.discard();
        }
    }

    /**
     * Shows the line on the action bar of every player in this level within 96 blocks (9216
     * squared), not only the owner.
     */
    private void broadcastOverlay(ServerLevel level, String message) {
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(this) <= 96.0 * 96.0) {
                player.connection.send(new ClientboundSetActionBarTextPacket(
                        Component.literal(message).withStyle(ChatFormatting.LIGHT_PURPLE)));
            }
        }
    }

    /**
     * Refilling health and returning false means no hit ever lowers its health.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        setHealth(getMaxHealth());
        return false;
    }

    /**
     * Reports immunity to every damage source.
     */
    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return true;
    }

    /**
     * Dying only refills health, so the normal death handling of the parent class never runs.
     */
    @Override
    public void die(DamageSource damageSource) {
        setHealth(getMaxHealth());
    }

    /**
     * Both fall hooks just reset the fall distance, so no fall damage is ever taken.
     */
    @Override
    public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource damageSource) {
        resetFallDistance();
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        resetFallDistance();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {}

    /**
     * Never despawns by distance, matching the persistence flag set in the constructor and on
     * load.
     */
    @Override
    public boolean removeWhenFarAway(double distSqr) {
        return false;
    }

    @Override
    public boolean requiresCustomPersistence() {
        return true;
    }

    /**
     * Returning null silences the default ambient, hurt and death sounds; its voice comes only
     * from the explicit playSound calls.
     */
    @Override
    protected SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return null;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return null;
    }

    /**
     * Saves with layout marker 3 and per-branch keys, plus the timers that the nest tag leaves
     * out; readAdditionalSaveData relies on the marker to pick its migration path.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("QuestBranchVersion", 3);
        for (int branch = 0; branch < QUEST_BRANCH_COUNT; branch++) {
            output.putInt("QuestStage" + branch, questStages[branch]);
            output.putInt("QuestProgress" + branch, questProgress[branch]);
            output.putBoolean("QuestAccepted" + branch, questAccepted[branch]);
        }
        output.putBoolean("WitherDefeated", witherDefeated);
        output.putBoolean("WardenDefeated", wardenDefeated);
        output.putBoolean("EverbloomDefeated", everbloomDefeated);
        output.putBoolean("DemonSlayerDefeated", demonSlayerDefeated);
        output.putBoolean("VengefulFaeDefeated", vengefulFaeDefeated);
        output.putBoolean("VoidstalkerDefeated", voidstalkerDefeated);
        output.putBoolean("EnderDragonDefeated", enderDragonDefeated);
        output.putBoolean("ElderGuardianDefeated", elderGuardianDefeated);
        output.putInt("EndRitualTicks", endRitualTicks);
        output.putInt("NapTicks", napTicks);
        output.putInt("NapCooldown", napCooldown);
        output.putInt("CompanionVoiceCooldown", companionVoiceCooldown);
        if (ownerUuid != null) {
            output.putString("OwnerUuid", ownerUuid.toString());
        }
    }

    /**
     * Reads three save layouts: marker 2 or more stores current per-branch stages, marker 1 stores
     * per-branch stages in the older step numbering, and anything else holds one combined stage.
     * Only marker 3 stores accepted flags; older data derives them from unlock state.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        int branchVersion = input.getIntOr("QuestBranchVersion", 0);
        if (branchVersion >= 2) {
            for (int branch = 0; branch < QUEST_BRANCH_COUNT; branch++) {
                questStages[branch] = Math.clamp(input.getIntOr("QuestStage" + branch, 0), 0, QUEST_BRANCHES[branch].length);
                int maxProgress = questStages[branch] < QUEST_BRANCHES[branch].length ? QUEST_BRANCHES[branch][questStages[branch]].count() - 1 : 0;
                questProgress[branch] = Math.clamp(input.getIntOr("QuestProgress" + branch, 0), 0, maxProgress);
                questAccepted[branch] = branchVersion >= 3
                        ? input.getBooleanOr("QuestAccepted" + branch, false)
                        : isBranchUnlocked(branch, questStages[BALANCE_BRANCH], questStages[HEARTH_BRANCH])
                                && questStages[branch] < QUEST_BRANCHES[branch].length;
            }
        } else if (branchVersion == 1) {
            for (int branch = 0; branch < QUEST_BRANCH_COUNT; branch++) {
                questStages[branch] = input.getIntOr("QuestStage" + branch, 0);
                questProgress[branch] = input.getIntOr("QuestProgress" + branch, 0);
            }
            remapVersionOneState();
            restoreLegacyAcceptedQuests();
        } else {
            // The combined stage is clamped to the legacy length of 25 and progress to
            // non-negative before splitting it across branches.
            migrateLegacyQuestState(Math.clamp(input.getIntOr("QuestStage", 0), 0, LEGACY_BRANCH_ORDER.length),
                    Math.max(0, input.getIntOr("QuestProgress", 0)));
            // Legacy data goes through the same remap as layout 1, since migrateLegacyQuestState
            // produces stages in that older numbering.
            remapVersionOneState();
            restoreLegacyAcceptedQuests();
        }
        witherDefeated = input.getBooleanOr("WitherDefeated", false);
        wardenDefeated = input.getBooleanOr("WardenDefeated", false);
        everbloomDefeated = input.getBooleanOr("EverbloomDefeated", false);
        demonSlayerDefeated = input.getBooleanOr("DemonSlayerDefeated", false);
        vengefulFaeDefeated = input.getBooleanOr("VengefulFaeDefeated", false);
        voidstalkerDefeated = input.getBooleanOr("VoidstalkerDefeated", false);
        enderDragonDefeated = input.getBooleanOr("EnderDragonDefeated", false);
        elderGuardianDefeated = input.getBooleanOr("ElderGuardianDefeated", false);
        // Falls back to a CorruptionTicks key when EndRitualTicks is absent, so ritual progress
        // under that key is still resumed.
        endRitualTicks = input.getIntOr("EndRitualTicks", input.getIntOr("CorruptionTicks", 0));
        // Lower bounds keep a stored value from starting a nap or a voice line at once after
        // loading: nap cooldown at least 200 ticks, voice at least 2400.
        napTicks = Math.max(0, input.getIntOr("NapTicks", 0));
        napCooldown = Math.max(200, input.getIntOr("NapCooldown", 3000));
        companionVoiceCooldown = Math.max(COMPANION_VOICE_MIN_COOLDOWN,
                input.getIntOr("CompanionVoiceCooldown", COMPANION_VOICE_MIN_COOLDOWN));
        // The synced flag is rebuilt from the counter so clients see the nap right after loading.
        entityData.set(DATA_NAPPING, napTicks > 0);
        String ownerText = input.getStringOr("OwnerUuid", "");
        try {
            ownerUuid = ownerText.isEmpty() ? null : UUID.fromString(ownerText);
        } catch (IllegalArgumentException ignored) {
            ownerUuid = null;
        }
        setPersistenceRequired();
    }

    /**
     * Replays the combined order: each completed legacy step adds one to its branch, and the
     * progress goes to the branch of the next step. Example: legacy stage 3 walks branches 0, 0,
     * 1, giving Balance 2 and Hearth 1, and the progress goes to Hearth.
     */
    private void migrateLegacyQuestState(int legacyStage, int legacyProgress) {
        for (int stage = 0; stage < legacyStage; stage++) {
            questStages[LEGACY_BRANCH_ORDER[stage]]++;
        }
        if (legacyStage < LEGACY_BRANCH_ORDER.length) {
            int branch = LEGACY_BRANCH_ORDER[legacyStage];
            questProgress[branch] = legacyProgress;
        }
    }

    /**
     * Translates older per-branch stages through VERSION_ONE_STAGE_MAP, clamping out-of-range
     * stages to the last entry. Progress is cut to below the new step's count, or zeroed when the
     * branch comes out finished. Example: old Balance stage 2 becomes stage 5.
     */
    private void remapVersionOneState() {
        for (int branch = 0; branch < QUEST_BRANCH_COUNT; branch++) {
            int[] map = VERSION_ONE_STAGE_MAP[branch];
            int oldStage = Math.clamp(questStages[branch], 0, map.length - 1);
            questStages[branch] = map[oldStage];
            if (questStages[branch] >= QUEST_BRANCHES[branch].length) {
                questProgress[branch] = 0;
            } else {
                questProgress[branch] = Math.clamp(questProgress[branch], 0,
                        QUEST_BRANCHES[branch][questStages[branch]].count() - 1);
            }
        }
    }

    /**
     * Older saves have no accepted flags, so every unlocked, unfinished branch starts accepted so
     * players keep their open steps.
     */
    private void restoreLegacyAcceptedQuests() {
        for (int branch = 0; branch < QUEST_BRANCH_COUNT; branch++) {
            questAccepted[branch] = isBranchUnlocked(branch, questStages[BALANCE_BRANCH], questStages[HEARTH_BRANCH])
                    && questStages[branch] < QUEST_BRANCHES[branch].length;
        }
    }

    /**
     * Item-step helpers wrap plain items in suppliers; the lambdas that call registry getters
     * delay those calls until a step is read, not when this static table is built.
     */
    private static QuestStep step(Item required, int count, Item reward, int rewardCount, String message) {
        return step(() -> required, count, () -> reward, rewardCount, message);
    }

    private static QuestStep step(Supplier<Item> required, int count, Item reward, int rewardCount, String message) {
        return step(required, count, () -> reward, rewardCount, message);
    }

    private static QuestStep step(Supplier<Item> required, int count, Supplier<Item> reward, int rewardCount, String message) {
        return new QuestStep(required, count, reward, rewardCount, message, ObjectiveKind.ITEM, null, "");
    }

    /**
     * Kill-step overloads only differ in which of target and reward arrive as suppliers; the
     * display item is stored as the step's required item so menus have an icon.
     */
    private static QuestStep killStep(EntityType<?> target, Item displayItem, int count, Item reward, int rewardCount, String label, String message) {
        return killStep(() -> target, displayItem, count, () -> reward, rewardCount, label, message);
    }

    private static QuestStep killStep(EntityType<?> target, Item displayItem, int count, Supplier<Item> reward, int rewardCount, String label, String message) {
        return killStep(() -> target, displayItem, count, reward, rewardCount, label, message);
    }

    private static QuestStep killStep(Supplier<EntityType<?>> target, Item displayItem, int count, Item reward, int rewardCount, String label, String message) {
        return killStep(target, displayItem, count, () -> reward, rewardCount, label, message);
    }

    private static QuestStep killStep(Supplier<EntityType<?>> target, Item displayItem, int count, Supplier<Item> reward, int rewardCount, String label, String message) {
        return new QuestStep(() -> displayItem, count, reward, rewardCount, message, ObjectiveKind.KILL, target, label);
    }

    /**
     * Boss-choice steps need one Wither or Warden kill, detected through the two boss flags
     * instead of a kill target.
     */
    private static QuestStep bossChoiceStep(Item reward, int rewardCount, String message) {
        return new QuestStep(() -> Items.WITHER_SKELETON_SKULL, 1, () -> reward, rewardCount, message,
                ObjectiveKind.BOSS_CHOICE, null, "Defeat the Wither OR Warden");
    }

    /**
     * Convergence steps have no target either; isQuestReadyToClaim checks whether Hearth or
     * Wanderer is finished.
     */
    private static QuestStep convergenceStep(Item reward, int rewardCount, String message) {
        return new QuestStep(() -> Items.COMPASS, 1, () -> reward, rewardCount, message,
                ObjectiveKind.CONVERGENCE, null, "Complete Hearth OR Wanderer");
    }

    /**
     * Selects how a step completes: handed-in items, counted or banked kills, either of two boss
     * flags, or a finished side branch.
     */
    private enum ObjectiveKind {
        ITEM,
        KILL,
        BOSS_CHOICE,
        CONVERGENCE
    }

    /**
     * One quest step; required is the hand-in item for item steps and only an icon otherwise,
     * killTarget is null except for kill steps, and an empty objectiveLabel makes the menu build
     * one from count and item.
     */
    private record QuestStep(Supplier<Item> required, int count, Supplier<Item> reward, int rewardCount,
                             String message, ObjectiveKind objective, @Nullable Supplier<EntityType<?>> killTarget,
                             String objectiveLabel) {
    }
}
