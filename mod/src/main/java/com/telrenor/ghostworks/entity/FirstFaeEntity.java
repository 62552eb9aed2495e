/*
 * Runs a flying companion entity that binds to one player, follows them, naps, and hands out
 * quests from three fixed branches of steps, ending in two scripted farewell sequences. On the
 * server, each tick runs one of three things: the reveal sequence, the farewell ritual, or normal
 * following. The client tick only eases animation weights and spawns particles. Quest state lives
 * in a LumaQuestJournal keyed by a flat quest id, with per-branch stage, progress and accepted
 * arrays kept as a mirror: ensureQuestBoard builds the journal from those arrays once, and
 * refreshLegacyCounters copies it back after each change. Item submissions and mob kills feed
 * progress, and completed quests drop their reward at Luma's position. The same fields go into
 * entity saves and the nest tag, and several save versions are migrated on load.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.GhostworksConfig;
import com.telrenor.ghostworks.item.GhostworksGuideItem;
import com.telrenor.ghostworks.item.LumaNestItem;
import com.telrenor.ghostworks.item.MoondewFlaskItem;
import com.telrenor.ghostworks.menu.LumaQuestMenu;

import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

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
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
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
 * The First Fae - Luma, the quest-giving companion.
 *
 * Luma has exactly ONE per PLAYER. She binds to the player who first
 * interacts with her and follows only that player. Her owner and quest
 * journal are saved with the entity and with the Luma Nest.
 */
public class FirstFaeEntity extends CuteCritterEntity {
	/**
	 * Synced to clients so the client tick can ease getSleepAmount and spawn nap particles; the
	 * server sets it in tickFloatingNap, followOwnerAcrossDimension and on load.
	 */
	private static final EntityDataAccessor<Boolean> DATA_NAPPING = SynchedEntityData.defineId(FirstFaeEntity.class,
			EntityDataSerializers.BOOLEAN);
	/**
	 * Holds the ordinal of the current LumaActivity, turned back into an activity by
	 * LumaActivity.fromId; it starts at FOLLOW.
	 */
	private static final EntityDataAccessor<Integer> DATA_ACTIVITY = SynchedEntityData.defineId(
			FirstFaeEntity.class, EntityDataSerializers.INT);
	/**
	 * Game time of the last activity change, written by setActivity and read by getActivityTicks
	 * to time animations.
	 */
	private static final EntityDataAccessor<Long> DATA_ACTIVITY_START = SynchedEntityData.defineId(
			FirstFaeEntity.class, EntityDataSerializers.LONG);
	/**
	 * Runs the non-follow activities; tickCompanionFollow lets it act before plain following, and
	 * the teleport, nap, offline-owner and sequence paths reset it, while an interaction cancels
	 * it.
	 */
	private final LumaCompanionBehavior companionBehavior = new LumaCompanionBehavior(this);
	/**
	 * Client-only animation blend with one slot per LumaActivity ordinal; tick moves the current
	 * activity's weight toward 1 and the others toward 0, and the previous copy lets
	 * getActivityWeight interpolate within a frame.
	 */
	private final float[] activityWeights = new float[LumaActivity.values().length];
	private final float[] previousActivityWeights = new float[LumaActivity.values().length];
	// Follow the owner like a tame wolf, but keep her floating in the player's
	// head/body area instead of trailing far behind on the ground.
	private static final double FOLLOW_START_DISTANCE = 3.5;
	private static final double FOLLOW_STOP_DISTANCE = 2.25;
	/**
	 * Compared squared (144) against distanceToSqr; beyond it Luma teleports instead of flying,
	 * when the config allows teleports.
	 */
	private static final double TELEPORT_DISTANCE = 12.0;
	/**
	 * Added to the owner's bounding-box height, so the follow target sits 1.45 blocks above the
	 * top of the owner's hitbox.
	 */
	private static final double OWNER_HOVER_HEIGHT = 1.45;
	/**
	 * Ticks of blocked line of sight, counted only while farther than FOLLOW_START_DISTANCE,
	 * before a teleport is allowed; the teleport also needs the owner more than 5 blocks away.
	 */
	private static final int BLOCKED_TELEPORT_TICKS = 40;
	private static final int COMPANION_VOICE_MIN_COOLDOWN = 2400; // 2 min
	/**
	 * Passed to nextInt, so the random part runs from 0 to 2400 and each voice cooldown falls
	 * between 2400 and 4800 ticks.
	 */
	private static final int COMPANION_VOICE_COOLDOWN_VARIANCE = 2401;

	/**
	 * Branch indices serve both as the first index into QUEST_BRANCHES and as the order of ids in
	 * the flat numbering built by questId.
	 */
	public static final int BALANCE_BRANCH = 0;
	public static final int HEARTH_BRANCH = 1;
	public static final int WANDERER_BRANCH = 2;
	public static final int QUEST_BRANCH_COUNT = 3;

	/**
	 * Each row is one branch, read in order by stage. questId numbers them flat: Balance ids 0 to
	 * 38, Hearth 39 to 52 and Wanderer 53 to 64. Saves key journal entries by these ids, so
	 * inserting or reordering steps shifts the meaning of every saved id after that point.
	 */
	private static final QuestStep[][] QUEST_BRANCHES = {
			{ // Balance: the required main path, ending in Luma's final request.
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
				bossChoiceStep(Items.NETHER_STAR, 1, "A great darkness falls. Whether Wither or Warden, Luma catches the power it leaves behind\u2014though her shadow reacheth the star first."),
				step(Items.ANCIENT_DEBRIS, 12, Items.NETHERITE_SCRAP, 12, "The debris sheds its ancient shell and reveals clean netherite scrap."),
				step(Items.DRAGON_BREATH, 8, Items.END_CRYSTAL, 4, "Dragon breath crystallizes into four hearts of the End."),
				killStep(() -> Ghostworks.VOIDSTALKER.get(), Items.ENDER_EYE, 1, () -> Ghostworks.VOID_ORB.get(), 4, "Defeat a Voidstalker", "The Voidstalker collapses into four quiet orbs."),
				step(Items.ECHO_SHARD, 8, Items.RECOVERY_COMPASS, 1, "The echoes point home. Luma leaves a compass humming in their place."),
				step(Items.TOTEM_OF_UNDYING, 2, Items.ENCHANTED_GOLDEN_APPLE, 2, "Two borrowed lives become two apples that refuse to fade."),
			step(() -> Ghostworks.VOID_ORB.get(), 8, Items.END_CRYSTAL, 4, "The void quiets. Crystal hearts bloom from the silence, each reflecting Luma a moment before she moveth."),
			killStep(EntityTypes.ENDER_DRAGON, Items.DRAGON_HEAD, 1, () -> Ghostworks.BLOOD_ORB.get(), 2, "Defeat the Ender Dragon", "The dragon's last roar condenses into two Blood Orbs. Luma listeneth until every echo is gone."),
			step(() -> Ghostworks.BLOOD_ORB.get(), 4, Items.TOTEM_OF_UNDYING, 1, "Luma purrs one last time. Something beneath the purr answers.") },
			{ // Hearth: land, food, shelter, and renewable-materials path.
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
				step(() -> Ghostworks.WHITE_ASTER_ITEM.get(), 8, () -> Ghostworks.PIXIE_DUST_ITEM.get(), 8, "White Aster teaches the Moondew Flask to linger like morning dew.") },
			{ // Wanderer: explores Nether, End, deep waters, and monument combat.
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
				killStep(EntityTypes.WARDEN, Items.ECHO_SHARD, 1, Items.RECOVERY_COMPASS, 1, "Defeat the Warden", "The Deep Dark falls silent. Luma leaves a compass humming in its place.") }
	};

	/**
	 * Read only when a save has no QuestBranchVersion: entry i names the branch that combined
	 * stage i counted toward. It holds 14 Balance, 6 Hearth and 5 Wanderer entries, so a finished
	 * combined stage of 25 becomes stages 14, 6 and 5 before VERSION_ONE_STAGE_MAP is applied.
	 */
	private static final int[] LEGACY_BRANCH_ORDER = { 0, 0, 1, 1, 1, 1, 0, 0, 1, 0, 1, 0, 0, 2, 2, 2, 0, 2, 0, 0, 2, 0, 0, 0, 0 };
	/**
	 * Per branch, maps a version-one stage number to the current stage index. The last entries,
	 * 39, 14 and 12, equal the branch lengths, so a finished version-one branch stays finished.
	 * For example, version-one Balance stage 2 becomes stage 5 and Hearth stage 3 stays 3.
	 */
	private static final int[][] VERSION_ONE_STAGE_MAP = {
			{ 0, 1, 5, 6, 7, 13, 14, 21, 22, 23, 29, 30, 36, 38, 39 },
			{ 0, 1, 2, 3, 4, 5, 14 },
			{ 0, 1, 2, 3, 11, 12 }
	};

	/**
	 * Number of journal board slots, written and read as JournalSlot0 to JournalSlot4.
	 */
	public static final int MAX_ACTIVE_QUESTS = 5;
	/**
	 * Sized from the three branch lengths, 39, 14 and 12. The quest methods read and write this
	 * journal, and the per-branch arrays below are derived from it; ensureQuestBoard fills it
	 * lazily, or loadJournal fills it directly.
	 */
	private final LumaQuestJournal journal = new LumaQuestJournal(
			getQuestCount(0), getQuestCount(1), getQuestCount(2));
	/**
	 * False until ensureQuestBoard or loadJournal has filled the journal; loadJournal clears it so
	 * a later ensureQuestBoard can rebuild from the arrays when the save carries no journal keys.
	 */
	private boolean journalInitialized;
	/**
	 * Per-branch mirrors of the journal. A stage equal to the branch length means the branch is
	 * finished; progress counts toward the current step; the accepted flag belongs to the current
	 * step. refreshLegacyCounters rewrites all three from the journal.
	 */
	private final int[] questStages = new int[QUEST_BRANCH_COUNT];
	private final int[] questProgress = new int[QUEST_BRANCH_COUNT];
	private final boolean[] questAccepted = new boolean[QUEST_BRANCH_COUNT];
	/**
	 * Boss flags are set only by recordUniqueBossKill or by loading. One-kill boss quests and the
	 * Wither-or-Warden step read these flags instead of kill progress, so a boss killed before its
	 * quest was accepted still counts.
	 */
	private boolean witherDefeated;
	private boolean wardenDefeated;
	private boolean everbloomDefeated;
	private boolean demonSlayerDefeated;
	private boolean vengefulFaeDefeated;
	private boolean voidstalkerDefeated;
	private boolean enderDragonDefeated;
	private boolean elderGuardianDefeated;

	// Persisted so the finale finishes even if Luma unloads mid-ritual.
	private int endRitualTicks = 0;
	/**
	 * Non-zero while the reveal sequence runs; it counts up from 1 and takes priority over the
	 * farewell ritual in tick.
	 */
	private int firstEvilRevealTicks = 0;
	/**
	 * Player who must be present in the End, within 96 blocks, for the reveal to advance.
	 */
	@Nullable
	private UUID firstEvilRevealOwner;
	@Nullable
	private UUID ownerUuid; // the one player this Luma follows
	/**
	 * Consecutive ticks the owner was out of sight and beyond follow distance; reset to zero on
	 * any other tick and after each teleport.
	 */
	private int blockedFollowTicks;
	/**
	 * Remaining nap ticks; while positive, tickFloatingNap counts down and skips the nap and voice
	 * timers.
	 */
	private int napTicks;
	/**
	 * Ticks until the next nap may start: the first nap waits 3000 ticks, later ones 3600 to 7199.
	 */
	private int napCooldown = 3000;
	private int companionVoiceCooldown = 2400;
	/**
	 * Client-side sleep blend from 0 to 1, eased from the synced napping flag; the previous value
	 * lets getSleepAmount interpolate.
	 */
	private float clientSleepAmount;
	private float previousClientSleepAmount;

	/**
	 * Luma gives no experience, moves through a flying move control with gravity off, and is
	 * marked persistent, with the name Luma always shown.
	 */
	public FirstFaeEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
		super(entityType, level);
		this.xpReward = 0;
		this.moveControl = new FlyingMoveControl(this, 20, true);
		this.setNoGravity(true);
		this.setPersistenceRequired();
		this.setCustomName(Component.literal("Luma"));
		this.setCustomNameVisible(true);
	}

	/**
	 * Builds on the parent attributes; a knockback resistance of 1.0 means hits never push her.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return CuteCritterEntity.createAttributes()
				.add(Attributes.FLYING_SPEED, 0.52D)
				.add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
	}

	/**
	 * Each synced key must be defined here before entityData.get or set can use it; Luma starts
	 * awake and following, with an activity start time of 0.
	 */
	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_NAPPING, false);
		builder.define(DATA_ACTIVITY, LumaActivity.FOLLOW.ordinal());
		builder.define(DATA_ACTIVITY_START, 0L);
	}

	@Override
	protected void registerGoals() {
		// Movement is driven directly from tick(); only idle looking is goal-based.
		this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
	}

	public LumaActivity getActivity() {
		return LumaActivity.fromId(this.entityData.get(DATA_ACTIVITY));
	}

	LumaCompanionBehavior companionBehavior() {
		return this.companionBehavior;
	}

	/**
	 * Writes the activity and its start time only on a real change, so repeated calls with the
	 * same activity don't restart getActivityTicks.
	 */
	void setActivity(LumaActivity activity) {
		if (getActivity() == activity) {
			return;
		}
		this.entityData.set(DATA_ACTIVITY, activity.ordinal());
		this.entityData.set(DATA_ACTIVITY_START, this.level().getGameTime());
	}

	/**
	 * Elapsed ticks since DATA_ACTIVITY_START plus the frame fraction, clamped so it never goes
	 * negative. For example, a start of 1000, game time 1012 and partialTick 0.5 give 12.5.
	 */
	public float getActivityTicks(float partialTick) {
		return Math.max(0.0F, (float)(this.level().getGameTime() - this.entityData.get(DATA_ACTIVITY_START)) + partialTick);
	}

	/**
	 * Blends last tick's weight with this tick's by partialTick; both arrays are filled only by
	 * the client branch of tick, so on the server this stays 0.
	 */
	public float getActivityWeight(LumaActivity activity, float partialTick) {
		int index = activity.ordinal();
		return Mth.lerp(partialTick, this.previousActivityWeights[index], this.activityWeights[index]);
	}

	public boolean isNapping() {
		return this.entityData.get(DATA_NAPPING);
	}

	/**
	 * Interpolates the client sleep blend that tick eases toward the napping flag.
	 */
	public float getSleepAmount(float partialTicks) {
		return Mth.lerp(partialTicks, this.previousClientSleepAmount, this.clientSleepAmount);
	}

	/**
	 * Flying navigation that won't open doors; tickCompanionFollow moves Luma by setting velocity
	 * and stops this navigation on its follow and nap branches.
	 */
	protected PathNavigation createNavigation(Level level) {
		FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
		nav.setCanOpenDoors(false);
		nav.setCanFloat(true);
		return nav;
	}

	/**
	 * Gravity and fall distance are forced off every tick on both sides before any branching.
	 */
	@Override
	public void tick() {
		super.tick();

		// Keep Luma airborne and never let fall distance build up.
		this.setNoGravity(true);
		this.fallDistance = 0.0D;
		// The client only animates. Each weight steps 0.14 per tick, so a newly chosen activity
		// reaches full weight in 8 ticks; sleep rises 0.05 per tick (20 ticks) but falls 0.08 (13
		// ticks). The early return keeps server logic off the client.
		if (this.level().isClientSide()) {
			for (LumaActivity activity : LumaActivity.values()) {
				int index = activity.ordinal();
				this.previousActivityWeights[index] = this.activityWeights[index];
				float target = getActivity() == activity ? 1.0F : 0.0F;
				this.activityWeights[index] = Mth.clamp(this.activityWeights[index]
						+ (target > this.activityWeights[index] ? 0.14F : -0.14F), 0.0F, 1.0F);
			}
			this.previousClientSleepAmount = this.clientSleepAmount;
			this.clientSleepAmount = Mth.clamp(this.clientSleepAmount + (this.isNapping() ? 0.05F : -0.08F), 0.0F, 1.0F);
			// Roughly one tick in 14 while napping, and one in 18 at any time, spawns a slowly
			// rising particle.
			if (this.isNapping() && this.random.nextInt(14) == 0) {
				this.level().addParticle(ParticleTypes.END_ROD,
						this.getRandomX(0.2D), this.getY() + 0.4D, this.getRandomZ(0.2D), 0.0D, 0.006D, 0.0D);
			}
			if (this.random.nextInt(18) == 0) {
				this.level().addParticle(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 1.0F, 0.82F, 0.96F),
						this.getRandomX(0.45D), this.getRandomY() + 0.12D, this.getRandomZ(0.45D), 0.0D, 0.012D, 0.0D);
			}
			return;
		}
		// Order matters: a running reveal outranks the farewell ritual, both reset companion
		// behavior and skip following, and only when neither is active does Luma follow her owner.
		if (this.firstEvilRevealTicks > 0 && this.level() instanceof ServerLevel serverLevel) {
			this.companionBehavior.reset();
			tickFirstEvilReveal(serverLevel);
		} else if (this.endRitualTicks > 0 && this.level() instanceof ServerLevel serverLevel) {
			this.companionBehavior.reset();
			tickEndRitualFarewell(serverLevel);
		} else if (this.level() instanceof ServerLevel serverLevel) {
			tickCompanionFollow(serverLevel);
		}
	}

	/**
	 * Decides the result of a right-click: binding, refusal, nest capture or opening the quest
	 * menu.
	 */
	@Override
	protected InteractionResult mobInteract(Player player, InteractionHand hand) {
		// The client returns success without acting, leaving every decision to the server.
		if (this.level().isClientSide()) {
			return InteractionResult.SUCCESS;
		}
		// During either sequence Luma only answers with a line and opens nothing.
		if (this.firstEvilRevealTicks > 0) {
			player.sendSystemMessage(Component.literal("Luma looketh through thee as though thou wert already gone."));
			return InteractionResult.SUCCESS_SERVER;
		}
		if (this.endRitualTicks > 0) {
			player.sendSystemMessage(Component.literal("Luma hath curled into thy shadow. The End awaiteth."));
			return InteractionResult.SUCCESS_SERVER;
		}

		// First interaction: bind Luma to THIS player so she follows them
		// alone. Once bound, only that player may interact or capture her.
		if (this.ownerUuid == null) {
			// If LumaNestItem.findActiveLuma returns a different Luma for this player, that one is
			// summoned to the player and this one stays unbound.
			FirstFaeEntity existing = LumaNestItem.findActiveLuma((ServerLevel) this.level(), player.getUUID());
			if (existing != null && existing != this) {
				player.sendSystemMessage(Component.literal("You already have a Luma bound to you."));
				existing.summonNearOwner((ServerLevel) this.level(), player);
				return InteractionResult.SUCCESS_SERVER;
			}
			// bindTo fails when the global binding claim rejects this entity, and Luma then stays
			// unowned.
			if (!bindTo(player)) {
				player.sendSystemMessage(Component.literal("Your Luma is already bound to you somewhere in the world."));
				return InteractionResult.SUCCESS_SERVER;
			}
			player.sendSystemMessage(Component.literal("Luma recognizes you and flutters to your side."));
		} else if (!isOwnedBy(player)) {
			player.sendSystemMessage(Component.literal("Luma is bound to another player."));
			return InteractionResult.SUCCESS_SERVER;
		}

		// Runs on every accepted interaction, so guide milestones catch up even without a quest
		// change; cancelling companion behavior stops any activity in progress.
		syncNarrativeMilestones(player);
		this.companionBehavior.cancel();

		ItemStack held = player.getItemInHand(hand);
		// Holding a Luma Nest captures her instead of opening the quest menu.
		if (held.is(Ghostworks.LUMA_NEST.get())) {
			return LumaNestItem.capture(held, player, hand, this);
		}

		// The server menu is built with this entity, and the entity's network id is written into
		// the menu's extra data.
		if (player instanceof ServerPlayer serverPlayer) {
			serverPlayer.openMenu(new SimpleMenuProvider(
					(containerId, inventory, menuPlayer) -> new LumaQuestMenu(containerId, inventory, this),
					Component.translatable("container.ghostworks.luma_quests")
			), buffer -> buffer.writeInt(this.getId()));
		}
		return InteractionResult.SUCCESS_SERVER;
	}

	/**
	 * Server tick for normal following. When the owner is offline Luma hovers; when the global
	 * binding is not hers she is discarded; when the owner is in another level she jumps there.
	 * Otherwise the nap timer runs, then she either teleports, hovers for a nap, lets companion
	 * behavior act, or follows.
	 */
	private void tickCompanionFollow(ServerLevel level) {
		Player owner = getOwner(level);
		if (owner == null) {
			this.companionBehavior.reset();
			hoverInPlace();
			// Owner is offline; keep Luma intact and bound.
			return;
		}
		// A false claim means the owner's binding belongs to another entity, so this one is
		// discarded.
		if (!Ghostworks.claimFirstFaeBinding(owner, this.getUUID())) {
			discard();
			return;
		}
		// The owner is in another level: Luma jumps there at once and the distance checks are
		// skipped.
		if (owner.level() != level && owner instanceof ServerPlayer serverOwner) {
			teleportNearOwner(serverOwner.level(), owner);
			this.blockedFollowTicks = 0;
			return;
		}

		tickFloatingNap(level, owner);

		// Distances stay squared, so FOLLOW_START_DISTANCE 3.5 becomes 12.25. The blocked counter
		// grows only while sight is blocked and the owner is beyond that distance, so standing
		// close behind a wall never counts.
		double distanceSqr = this.distanceToSqr(owner);
		boolean lineOfSightBlocked = !this.getSensing().hasLineOfSight(owner);
		this.blockedFollowTicks = lineOfSightBlocked && distanceSqr > FOLLOW_START_DISTANCE * FOLLOW_START_DISTANCE
				? this.blockedFollowTicks + 1
				: 0;

		// Luma teleports when the owner is beyond 12 blocks, or after 40 blocked ticks when beyond
		// 5 blocks. An owner 6 blocks away behind a wall (36 squared) triggers it after 40 ticks;
		// one 4 blocks away (16) never does, because 16 is not above 25.
		if ((boolean) GhostworksConfig.LUMA_TELEPORTS.get()
				&& (distanceSqr > TELEPORT_DISTANCE * TELEPORT_DISTANCE
						|| (this.blockedFollowTicks >= BLOCKED_TELEPORT_TICKS && distanceSqr > 25.0D))) {
			teleportNearOwner(level, owner);
			this.blockedFollowTicks = 0;
		} else if (this.isNapping()) {
			this.companionBehavior.reset();
			double wobble = Math.sin(((double) this.tickCount + this.getId()) * 0.05D) * 0.32D;
			Vec3 napHover = owner.position().add(wobble, owner.getBbHeight() + 0.92D, 0.38D);
			if (distanceSqr > 16.0D) {
				this.getNavigation().stop();
				flyToward(napHover, 0.3D);
			} else {
				this.getNavigation().stop();
				flyToward(napHover, 0.13D);
			}
		} else if (!this.companionBehavior.tick(level, owner)) {
			if (distanceSqr > FOLLOW_START_DISTANCE * FOLLOW_START_DISTANCE) {
				Vec3 hoverPos = owner.position().add(0.0D, owner.getBbHeight() + OWNER_HOVER_HEIGHT, 0.0D);
				this.getNavigation().stop();
				flyToward(hoverPos, distanceSqr > 64.0D ? 0.48D : 0.36D);
			} else {
				this.getNavigation().stop();
				hoverInPlace();
			}
		}
	}

	/**
	 * A nap lasts 200 to 360 ticks. When it ends, the flag clears, a new cooldown of 3600 to 7199
	 * ticks starts and an idle sound plays. The return means the nap and voice timers freeze while
	 * she sleeps.
	 */
	private void tickFloatingNap(ServerLevel level, Player owner) {
		if (this.napTicks > 0) {
			this.napTicks--;
			this.entityData.set(DATA_NAPPING, true);
			if (this.napTicks == 0) {
				this.entityData.set(DATA_NAPPING, false);
				this.napCooldown = 3600 + this.random.nextInt(3600);
				this.playSound(Ghostworks.LUMA_IDLE.get(), (float)(double)GhostworksConfig.LUMA_SOUND_VOLUME.get() * 0.55F, 1.08F);
			}
			return;
		}

		// Cleared on every waking tick, which keeps the synced flag in step with napTicks.
		this.entityData.set(DATA_NAPPING, false);
		// Once the cooldown reaches zero it keeps falling until Luma is following and the owner is
		// not swimming, gliding or riding, so the nap begins on the first tick those conditions
		// hold.
		if (--this.napCooldown <= 0 && getActivity() == LumaActivity.FOLLOW && !owner.isSwimming() && !owner.isFallFlying()
				&& !owner.isPassenger()) {
			this.napTicks = 200 + this.random.nextInt(161);
			this.entityData.set(DATA_NAPPING, true);
			this.getNavigation().stop();
			this.playSound(Ghostworks.LUMA_SLEEPING.get(), (float)(double)GhostworksConfig.LUMA_SOUND_VOLUME.get() * 0.62F, 0.96F);
			level.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 0.25D,
					this.getZ(), 10, 0.3D, 0.18D, 0.3D, 0.008D);
		}
		// Voice lines play every 2400 to 4800 waking ticks, at a pitch between 0.92 and 1.08.
		if (--this.companionVoiceCooldown <= 0) {
			this.companionVoiceCooldown = COMPANION_VOICE_MIN_COOLDOWN + this.random.nextInt(COMPANION_VOICE_COOLDOWN_VARIANCE);
			this.playSound(Ghostworks.LUMA_RANDOM.get(), (float)(double)GhostworksConfig.LUMA_SOUND_VOLUME.get() * 0.42F,
					0.92F + this.random.nextFloat() * 0.16F);
		}
	}

	/**
	 * Blends 68% of the current velocity with 32% of the wanted one. From rest at speed 0.36 the
	 * first tick moves 0.115 blocks, and velocity settles at 0.36. Within 0.2 blocks of the goal
	 * (0.04 squared) she just hovers. Yaw turns at most 20 degrees per tick toward her heading.
	 */
	private void flyToward(Vec3 goal, double speed) {
		Vec3 delta = goal.subtract(this.position());
		if (delta.lengthSqr() < 0.04D) {
			hoverInPlace();
			return;
		}
		Vec3 desired = delta.normalize().scale(speed);
		this.setDeltaMovement(this.getDeltaMovement().scale(0.68D).add(desired.scale(0.32D)));
		float targetYaw = (float)(Mth.atan2(this.getDeltaMovement().z, this.getDeltaMovement().x) * 180.0D / Math.PI) - 90.0F;
		this.setYRot(Mth.rotateIfNecessary(this.getYRot(), targetYaw, 20.0F));
		this.yBodyRot = this.getYRot();
	}

	/**
	 * Damps velocity by 0.72 each tick and adds a vertical bob of up to 0.012 that cycles about
	 * every 31 ticks; adding the entity id shifts the phase per entity.
	 */
	private void hoverInPlace() {
		double wobble = Math.sin(((double)this.tickCount + this.getId()) * 0.2D) * 0.012D;
		this.setDeltaMovement(this.getDeltaMovement().scale(0.72D).add(0.0D, wobble, 0.0D));
	}

	/**
	 * Tries 12 random spots on a ring 1.25 to 3 blocks from the owner, 0.75 above the owner's
	 * head; each must lie inside the world border and leave her box free of collisions. If none
	 * fits, she goes to a spot 0.55 above the owner's head without those checks, and the method
	 * returns what that teleport reports.
	 */
	private boolean teleportNearOwner(ServerLevel level, Player owner) {
		this.companionBehavior.reset();
		Vec3 oldPos = this.position();
		for (int attempt = 0; attempt < 12; attempt++) {
			double angle = this.random.nextDouble() * Math.PI * 2.0D;
			double radius = 1.25D + this.random.nextDouble() * 1.75D;
			double x = owner.getX() + Math.cos(angle) * radius;
			double y = owner.getY() + owner.getBbHeight() + 0.75D;
			double z = owner.getZ() + Math.sin(angle) * radius;
			BlockPos pos = BlockPos.containing(x, y, z);
			if (level.getWorldBorder().isWithinBounds(pos)
					&& level.noCollision(this, this.getBoundingBox().move(x - this.getX(), y - this.getY(), z - this.getZ()))
					&& teleportToLevel(level, x, y, z)) {
				this.getNavigation().stop();
				level.sendParticles(ParticleTypes.REVERSE_PORTAL, oldPos.x, oldPos.y + 0.3D, oldPos.z, 14, 0.25D, 0.2D, 0.25D, 0.04D);
				level.sendParticles(ParticleTypes.END_ROD, x, y + 0.3D, z, 14, 0.25D, 0.2D, 0.25D, 0.04D);
				return true;
			}
		}

		boolean teleported = teleportToLevel(level, owner.getX(), owner.getY() + owner.getBbHeight() + 0.55D, owner.getZ());
		this.getNavigation().stop();
		return teleported;
	}

	/**
	 * Refuses when the player is not the owner, a farewell ritual is running, or they already
	 * share a level; it also ends any nap so Luma arrives awake.
	 */
	public boolean followOwnerAcrossDimension(ServerPlayer owner) {
		if (!isOwnedBy(owner) || !canBeNested() || owner.level() == this.level()) {
			return false;
		}
		this.blockedFollowTicks = 0;
		this.napTicks = 0;
		this.entityData.set(DATA_NAPPING, false);
		return teleportNearOwner(owner.level(), owner);
	}

	/**
	 * Within the same level this is a plain move that always reports success; across levels the
	 * teleportTo result is returned, with the current yaw and pitch kept.
	 */
	private boolean teleportToLevel(ServerLevel destination, double x, double y, double z) {
		if (this.level() == destination) {
			this.teleportTo(x, y, z);
			return true;
		}
		return this.teleportTo(destination, x, y, z, Set.of(), this.getYRot(), this.getXRot(), true);
	}

	/**
	 * Looks the owner up among online players by UUID, so the result is null both when Luma is
	 * unbound and when the owner is offline.
	 */
	@Nullable
	private Player getOwner(ServerLevel level) {
		return this.ownerUuid == null ? null : level.getServer().getPlayerList().getPlayer(this.ownerUuid);
	}

	/**
	 * Succeeds only if Luma is unbound or already bound to this player, and only if the global
	 * claim accepts this entity; binding the same player again repeats the claim.
	 */
	public boolean bindTo(Player player) {
		if (this.ownerUuid != null && !this.ownerUuid.equals(player.getUUID())) return false;
		if (!Ghostworks.claimFirstFaeBinding(player, this.getUUID())) return false;
		this.ownerUuid = player.getUUID();
		return true;
	}

	/**
	 * Takes ownership unconditionally and replaces the player's global binding with this entity,
	 * where bindTo could refuse.
	 */
	public void bindToReplacingNestedLuma(Player player) {
		this.ownerUuid = player.getUUID();
		Ghostworks.replaceFirstFaeBinding(player, this.getUUID());
	}

	@Nullable
	public UUID getOwnerUuid() { return this.ownerUuid; }

	/**
	 * False during the farewell ritual, which also blocks summoning and cross-level following.
	 */
	public boolean canBeNested() { return this.endRitualTicks <= 0; }

	/**
	 * Tries 12 fixed spots fanned around the owner's yaw. Angles step 0.45 radians from 6 steps
	 * before that yaw to 5 after, radii cycle through 1.0, 1.45 and 1.9, and attempts 6 to 11 sit
	 * 0.35 higher. There is no fallback here, so the method returns false when every spot is
	 * blocked.
	 */
	public boolean summonNearOwner(ServerLevel level, Player owner) {
		if (!isOwnedBy(owner) || !canBeNested()) return false;
		this.companionBehavior.reset();
		Vec3 oldPos = this.position();
		for (int attempt = 0; attempt < 12; attempt++) {
			double angle = owner.getYRot() * Mth.DEG_TO_RAD + (attempt - 6) * 0.45D;
			double radius = 1.0D + (attempt % 3) * 0.45D;
			double x = owner.getX() + Math.sin(angle) * radius;
			double y = owner.getY() + owner.getBbHeight() + 0.55D + (attempt / 6) * 0.35D;
			double z = owner.getZ() - Math.cos(angle) * radius;
			BlockPos pos = BlockPos.containing(x, y, z);
			if (level.getWorldBorder().isWithinBounds(pos)
					&& level.noCollision(this, this.getBoundingBox().move(x - this.getX(), y - this.getY(), z - this.getZ()))
					&& teleportToLevel(level, x, y, z)) {
				this.getNavigation().stop();
				level.sendParticles(ParticleTypes.REVERSE_PORTAL, oldPos.x, oldPos.y + 0.3D, oldPos.z, 12, 0.22D, 0.18D, 0.22D, 0.035D);
				level.sendParticles(ParticleTypes.END_ROD, x, y + 0.35D, z, 16, 0.28D, 0.2D, 0.28D, 0.04D);
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the same quest keys as addAdditionalSaveData, without the ritual, reveal, nap or
	 * voice timers. The journal is built and the arrays refreshed first so both forms agree. Slots
	 * are stored plus one, so a stored 0, which is also what a missing key reads as, loads back as
	 * -1.
	 */
	public void saveNestData(CompoundTag tag) {
		ensureQuestBoard();
		refreshLegacyCounters();
		if (this.ownerUuid != null) tag.putString("OwnerUuid", this.ownerUuid.toString());
		tag.putInt("QuestBranchVersion", 4);
		for (int branch = 0; branch < QUEST_BRANCH_COUNT; branch++) {
			tag.putInt("QuestStage" + branch, this.questStages[branch]);
			tag.putInt("QuestProgress" + branch, this.questProgress[branch]);
			tag.putBoolean("QuestAccepted" + branch, this.questAccepted[branch]);
		}
		for (int i = 0; i < this.journal.size(); i++) {
			tag.putBoolean("JournalDone" + i, this.journal.completed(i));
			tag.putBoolean("JournalActive" + i, this.journal.accepted(i));
			tag.putInt("JournalProgress" + i, this.journal.progress(i));
		}
		for (int slot = 0; slot < MAX_ACTIVE_QUESTS; slot++)
			tag.putInt("JournalSlot" + slot, this.journal.slot(slot) + 1);
		tag.putBoolean("WitherDefeated", this.witherDefeated);
		tag.putBoolean("WardenDefeated", this.wardenDefeated);
		tag.putBoolean("EverbloomDefeated", this.everbloomDefeated);
		tag.putBoolean("DemonSlayerDefeated", this.demonSlayerDefeated);
		tag.putBoolean("VengefulFaeDefeated", this.vengefulFaeDefeated);
		tag.putBoolean("VoidstalkerDefeated", this.voidstalkerDefeated);
		tag.putBoolean("EnderDragonDefeated", this.enderDragonDefeated);
		tag.putBoolean("ElderGuardianDefeated", this.elderGuardianDefeated);
	}

	/**
	 * Each stage is clamped to 0 through the branch length, and progress to 0 through one below
	 * the current step's count, or 0 for a finished branch. Below version 3 the accepted flag is
	 * derived: true for an unlocked, unfinished branch.
	 */
	public void loadNestData(CompoundTag tag) {
		final int branchVersion = tag.getInt("QuestBranchVersion").orElse(0);
		for (int branch = 0; branch < QUEST_BRANCH_COUNT; branch++) {
			this.questStages[branch] = Math.clamp(tag.getInt("QuestStage" + branch).orElse(0), 0, QUEST_BRANCHES[branch].length);
			int savedMaximum = this.questStages[branch] < QUEST_BRANCHES[branch].length
					? QUEST_BRANCHES[branch][this.questStages[branch]].count() - 1 : 0;
			this.questProgress[branch] = Math.clamp(tag.getInt("QuestProgress" + branch).orElse(0), 0, savedMaximum);
			this.questAccepted[branch] = branchVersion >= 3 ? tag.getBoolean("QuestAccepted" + branch).orElse(false)
					: isBranchUnlocked(branch, this.questStages[0], this.questStages[1])
							&& this.questStages[branch] < QUEST_BRANCHES[branch].length;
		}
		this.witherDefeated = tag.getBoolean("WitherDefeated").orElse(false);
		this.wardenDefeated = tag.getBoolean("WardenDefeated").orElse(false);
		this.everbloomDefeated = tag.getBoolean("EverbloomDefeated").orElse(false);
		this.demonSlayerDefeated = tag.getBoolean("DemonSlayerDefeated").orElse(false);
		this.vengefulFaeDefeated = tag.getBoolean("VengefulFaeDefeated").orElse(false);
		this.voidstalkerDefeated = tag.getBoolean("VoidstalkerDefeated").orElse(false);
		this.enderDragonDefeated = tag.getBoolean("EnderDragonDefeated").orElse(false);
		this.elderGuardianDefeated = tag.getBoolean("ElderGuardianDefeated").orElse(false);
		// A missing or malformed owner string leaves Luma unbound instead of throwing.
		String storedOwner = tag.getStringOr("OwnerUuid", "");
		try {
			this.ownerUuid = storedOwner.isEmpty() ? null : UUID.fromString(storedOwner);
		} catch (IllegalArgumentException ignored) {
			this.ownerUuid = null;
		}
		// A Luma loaded from a nest always starts with no ritual running, full health and
		// persistence set; loadJournal then fills the journal from the version-4 keys or from the
		// arrays above.
		this.endRitualTicks = 0;
		loadJournal(branchVersion, key -> tag.getIntOr(key, 0), key -> tag.getBooleanOr(key, false));
		this.setPersistenceRequired();
		this.setHealth(this.getMaxHealth());
	}

	/**
	 * Feeds a matching stack toward the branch's current quest. Returns how
	 * many items Luma consumed from the stack.
	 */
	public int submitQuestItems(int branch, ItemStack stack, Player player) {
		// Turns the branch's current stage into a flat id and delegates to the journal-based
		// submission.
		return submitJournalItems(questId(branch, getQuestStage(branch)), stack, player);
	}

	/**
	 * Nothing is taken unless the player owns Luma, the quest is accepted and offered, no ritual
	 * is running, and the quest asks for this exact item. For example, 10 feathers against a
	 * 12-feather step at progress 5 take 7 and leave 3 in the stack; progress reaches 12 and the
	 * quest completes.
	 */
	public int submitJournalItems(int id, ItemStack stack, Player player) {
		ensureQuestBoard();
		if (!isOwnedBy(player) || !this.journal.accepted(id) || !this.journal.offered(id) || this.endRitualTicks > 0) {
			return 0;
		}
		final QuestStep step = journalStep(id);
		if (step.objective() != ObjectiveKind.ITEM || !stack.is(step.required().get())) {
			return 0;
		}
		final int consumed = Math.min(stack.getCount(), step.count() - this.journal.progress(id));
		if (consumed <= 0) return 0;
		stack.shrink(consumed);
		this.journal.progress(id, this.journal.progress(id) + consumed);
		if (this.journal.progress(id) >= step.count()) completeJournalQuest(id, player);
		// Runs after any completion too, so the branch arrays show the new stage.
		refreshLegacyCounters();
		return consumed;
	}

	/**
	 * Banks the boss flag first, then adds one kill to every accepted, offered kill quest for this
	 * type, so six Skeleton kills finish the six-Skeleton quest. One-kill quests on a boss type
	 * are not advanced here; they become claimable through the boss flag instead.
	 */
	public boolean creditMobKill(Player player, EntityType<?> killedType) {
		if (!isOwnedBy(player) || this.endRitualTicks > 0) return false;
		ensureQuestBoard();
		// recordUniqueBossKill returns true for any of the eight boss types, whether or not its
		// flag was already set.
		final boolean newBoss = recordUniqueBossKill(killedType);
		boolean creditedActiveQuest = false;
		for (int id = 0; id < this.journal.size(); id++) {
			if (!this.journal.accepted(id) || !this.journal.offered(id)) continue;
			final QuestStep step = journalStep(id);
			if (step.objective() != ObjectiveKind.KILL || step.killTarget() == null
					|| step.killTarget().get() != killedType) {
				continue;
			}
			// Set even when the one-kill boss path skips progress, so the caller still learns that
			// the kill matched a quest.
			creditedActiveQuest = true;
			final boolean oneOffBoss = isBankedBossType(killedType) && step.count() == 1;
			if (oneOffBoss) continue;
			this.journal.progress(id, this.journal.progress(id) + 1);
			if (this.journal.progress(id) >= step.count()) completeJournalQuest(id, player);
		}
		refreshLegacyCounters();
		// The ready message goes out only for boss kills, and only when some quest can be claimed
		// by any route.
		if (newBoss && hasAnyReadyQuest()) player.sendSystemMessage(
				Component.literal("Luma felt that victory. A quest reward is ready to claim."));
		return creditedActiveQuest || newBoss;
	}

	public boolean isOwnedBy(Player player) {
		return this.ownerUuid != null && this.ownerUuid.equals(player.getUUID());
	}

	/**
	 * Unlock states are taken before journal.complete so announceBranchUnlock can compare them
	 * afterward. If the journal refuses the completion, nothing happens. Otherwise the reward
	 * drops, the arrays refresh, the board refills through journalQuestUnlocked, and the guide
	 * milestones and flask progress are synced.
	 */
	private void completeJournalQuest(int id, Player player) {
		final int branch = this.journal.branch(id);
		final QuestStep step = journalStep(id);
		boolean hearthUnlockedBefore = isBranchUnlocked(HEARTH_BRANCH, this.questStages[BALANCE_BRANCH], this.questStages[HEARTH_BRANCH]);
		boolean wandererUnlockedBefore = isBranchUnlocked(WANDERER_BRANCH, this.questStages[BALANCE_BRANCH], this.questStages[HEARTH_BRANCH]);
		if (!this.journal.complete(id)) return;

		dropReward(step.reward().get(), step.rewardCount());
		refreshLegacyCounters();
		this.journal.refill(this::journalQuestUnlocked);
		syncNarrativeMilestones(player);
		syncMoondewProgress(player);

		// Finishing the last Balance quest raises the Balance stage to 39, the branch length. That
		// skips the usual chat lines and starts the farewell ritual after the sound and unlock
		// notices.
		final boolean finalFarewell = branch == BALANCE_BRANCH && this.questStages[branch] >= getQuestCount(branch);
		if (!finalFarewell) {
			player.sendSystemMessage(Component.literal(step.message()));
			player.sendSystemMessage(Component.literal("Quest complete - a new request is available in Luma's journal."));
		}
		this.playSound(SoundEvents.ALLAY_AMBIENT_WITH_ITEM, (float)(double)GhostworksConfig.LUMA_SOUND_VOLUME.get(), 1.65F);
		announceBranchUnlock(player, hearthUnlockedBefore, wandererUnlockedBefore);

		if (finalFarewell && this.level() instanceof ServerLevel serverLevel) {
			beginEndRitualFarewell(serverLevel, player);
		}
	}

	/**
	 * Sends the total completed count across all three branches, then the Hearth and Wanderer
	 * counts separately.
	 */
	public void syncMoondewProgress(Player player) {
		ensureQuestBoard();
		MoondewFlaskItem.syncQuestProgress(player,
				this.journal.completedCount(BALANCE_BRANCH) + this.journal.completedCount(HEARTH_BRANCH)
						+ this.journal.completedCount(WANDERER_BRANCH),
				this.journal.completedCount(HEARTH_BRANCH),
				this.journal.completedCount(WANDERER_BRANCH));
	}

	/**
	 * Completing the first Balance quest raises Balance to 1, so Hearth goes from locked to
	 * unlocked and its message plays at pitch 1.45; Wanderer opens at Balance 2 or Hearth 1.
	 */
	private void announceBranchUnlock(Player player, boolean hearthUnlockedBefore, boolean wandererUnlockedBefore) {
		boolean hearthUnlockedAfter = isBranchUnlocked(HEARTH_BRANCH, this.questStages[BALANCE_BRANCH], this.questStages[HEARTH_BRANCH]);
		boolean wandererUnlockedAfter = isBranchUnlocked(WANDERER_BRANCH, this.questStages[BALANCE_BRANCH], this.questStages[HEARTH_BRANCH]);
		if (!hearthUnlockedBefore && hearthUnlockedAfter) {
			player.sendSystemMessage(Component.literal("A new path opens: Hearth."));
			this.playSound(SoundEvents.PLAYER_LEVELUP, 0.7F, 1.45F);
		}
		if (!wandererUnlockedBefore && wandererUnlockedAfter) {
			player.sendSystemMessage(Component.literal("A new path opens: Wanderer."));
			this.playSound(SoundEvents.PLAYER_LEVELUP, 0.7F, 1.65F);
		}
	}

	// Guide discovery bits unlocked by Balance milestones and finished side paths.
	private void syncNarrativeMilestones(Player player) {
		int balanceStage = this.questStages[BALANCE_BRANCH];
		// Each Balance threshold adds its own bit, and all reached bits are sent together; at
		// stage 12 the bits for 5 and 10 are set. A finished Hearth or Wanderer branch sends its
		// own bit, and the Wanderer one is the sign bit.
		int milestones = 0;
		if (balanceStage >= 5) milestones |= 0x2000000;
		if (balanceStage >= 10) milestones |= 0x4000000;
		if (balanceStage >= 16) milestones |= 0x8000000;
		if (balanceStage >= 24) milestones |= 0x10000000;
		if (balanceStage >= 30) milestones |= 0x20000000;
		if (milestones != 0) GhostworksGuideItem.discover(player, milestones);
		if (this.questStages[HEARTH_BRANCH] >= QUEST_BRANCHES[HEARTH_BRANCH].length) {
			GhostworksGuideItem.discover(player, 0x40000000);
		}
		if (this.questStages[WANDERER_BRANCH] >= QUEST_BRANCHES[WANDERER_BRANCH].length) {
			GhostworksGuideItem.discover(player, Integer.MIN_VALUE);
		}
	}

	public boolean isQuestReadyToClaim(int branch) {
		return isJournalQuestReady(questId(branch, getQuestStage(branch)));
	}

	/**
	 * Only non-item quests can be ready, because item quests finish inside submitJournalItems.
	 * One-kill boss quests read the banked flag, the boss-choice step needs the Wither or Warden
	 * flag, and the convergence step needs Hearth or Wanderer finished. Multi-kill quests are
	 * never ready here, since their kills complete them directly.
	 */
	public boolean isJournalQuestReady(int id) {
		ensureQuestBoard();
		if (!this.journal.accepted(id) || !this.journal.offered(id) || this.endRitualTicks > 0) return false;
		final QuestStep step = journalStep(id);
		return switch (step.objective()) {
			case KILL -> step.count() == 1 && step.killTarget() != null
					&& hasRecordedBossKill(step.killTarget().get());
			case BOSS_CHOICE -> this.witherDefeated || this.wardenDefeated;
			case CONVERGENCE -> this.questStages[HEARTH_BRANCH] >= getQuestCount(HEARTH_BRANCH)
					|| this.questStages[WANDERER_BRANCH] >= getQuestCount(WANDERER_BRANCH);
			case ITEM -> false;
		};
	}

	public boolean claimReadyQuest(int branch, Player player) {
		return claimJournalQuest(questId(branch, getQuestStage(branch)), player);
	}

	/**
	 * Ownership is checked before readiness, so only the owner can trigger a claimed reward.
	 */
	public boolean claimJournalQuest(int id, Player player) {
		if (!isOwnedBy(player) || !isJournalQuestReady(id)) return false;
		completeJournalQuest(id, player);
		return true;
	}

	public boolean acceptQuest(int branch, Player player) {
		return acceptJournalQuest(questId(branch, getQuestStage(branch)), player);
	}

	/**
	 * Beyond ownership and the ritual check, whether a quest can be accepted is left to
	 * journal.accept; success refreshes the arrays and plays a page-turn sound.
	 */
	public boolean acceptJournalQuest(int id, Player player) {
		ensureQuestBoard();
		if (isOwnedBy(player) && this.endRitualTicks <= 0 && this.journal.accept(id)) {
			refreshLegacyCounters();
			this.playSound(SoundEvents.BOOK_PAGE_TURN, (float)(double)GhostworksConfig.LUMA_SOUND_VOLUME.get() * 0.6F, 1.35F);
			return true;
		}
		return false;
	}

	public boolean isQuestAccepted(int branch) {
		return isJournalQuestAccepted(questId(branch, getQuestStage(branch)));
	}

	public boolean isJournalQuestAccepted(int id) {
		ensureQuestBoard();
		return this.journal.accepted(id);
	}

	public int getJournalProgress(int id) {
		ensureQuestBoard();
		return this.journal.progress(id);
	}

	public boolean isJournalQuestCompleted(int id) {
		ensureQuestBoard();
		return this.journal.completed(id);
	}

	/**
	 * Returns the quest id the journal holds in the given board slot.
	 */
	public int getQuestBoardId(int slot) {
		ensureQuestBoard();
		return this.journal.slot(slot);
	}

	public int getActiveQuestCount() {
		ensureQuestBoard();
		return this.journal.activeCount();
	}

	/**
	 * Sums completed quests over the three branches.
	 */
	public int getCompletedQuestCount() {
		ensureQuestBoard();
		return this.journal.completedCount(BALANCE_BRANCH)
				+ this.journal.completedCount(HEARTH_BRANCH)
				+ this.journal.completedCount(WANDERER_BRANCH);
	}

	/**
	 * Refuses for non-owners, during either sequence, or when the final Balance quest, id 38, is
	 * already done. Otherwise it marks every other quest completed and the final one accepted at
	 * zero progress, refills the board, and reports whether the final quest ended up offered and
	 * accepted.
	 */
	public boolean prepareFinalRequestForTesting(Player player) {
		if (!isOwnedBy(player) || this.endRitualTicks > 0 || this.firstEvilRevealTicks > 0) return false;
		ensureQuestBoard();
		final int finalId = questId(BALANCE_BRANCH, getQuestCount(BALANCE_BRANCH) - 1);
		if (this.journal.completed(finalId)) return false;
		this.journal.clear();
		for (int id = 0; id < this.journal.size(); id++) {
			this.journal.restoreQuest(id, id != finalId, id == finalId, 0);
		}
		this.journal.refill(this::journalQuestUnlocked);
		refreshLegacyCounters();
		syncNarrativeMilestones(player);
		syncMoondewProgress(player);
		return this.journal.offered(finalId) && this.journal.accepted(finalId);
	}

	/**
	 * Checks each id in turn; during a ritual it returns false because isJournalQuestReady does.
	 */
	private boolean hasAnyReadyQuest() {
		for (int id = 0; id < this.journal.size(); id++) {
			if (isJournalQuestReady(id)) return true;
		}
		return false;
	}

	public static int totalQuestCount() {
		return getQuestCount(BALANCE_BRANCH) + getQuestCount(HEARTH_BRANCH) + getQuestCount(WANDERER_BRANCH);
	}

	/**
	 * Flattens a branch and stage into one id by adding the lengths of earlier branches, so
	 * questId(1, 2) is 2 + 39 = 41. Input out of range, including a stage equal to the branch
	 * length, gives -1.
	 */
	public static int questId(int branch, int stage) {
		if (!isValidBranch(branch) || stage < 0 || stage >= getQuestCount(branch)) return -1;
		for (int i = 0; i < branch; i++) stage += getQuestCount(i);
		return stage;
	}

	/**
	 * Walks the branches subtracting lengths: id 41 is not below 39, so it drops to 2, which is
	 * below 14, giving Hearth.
	 */
	public static int questBranch(int id) {
		if (id < 0 || id >= totalQuestCount()) return -1;
		for (int branch = 0; branch < QUEST_BRANCH_COUNT; branch++) {
			if (id < getQuestCount(branch)) return branch;
			id -= getQuestCount(branch);
		}
		return -1;
	}

	/**
	 * Returns the stage within the branch, which is the id minus the lengths of earlier branches;
	 * id 41 gives 2.
	 */
	public static int questIndex(int id) {
		if (id < 0 || id >= totalQuestCount()) return -1;
		for (int branch = 0; branch < QUEST_BRANCH_COUNT; branch++) {
			if (id < getQuestCount(branch)) return id;
			id -= getQuestCount(branch);
		}
		return -1;
	}

	/**
	 * Finds the step through the journal's own branch and stage for the id.
	 */
	private QuestStep journalStep(int id) {
		return QUEST_BRANCHES[this.journal.branch(id)][this.journal.stage(id)];
	}

	/**
	 * Used as the refill filter. A quest needs its branch unlocked by the journal's Balance and
	 * Hearth prefixes. The final Balance quest, stage 38, also needs the Balance prefix to equal
	 * 38.
	 */
	private boolean journalQuestUnlocked(int id) {
		final int branch = this.journal.branch(id);
		final int stage = this.journal.stage(id);
		if (!isBranchUnlocked(branch, this.journal.prefix(BALANCE_BRANCH), this.journal.prefix(HEARTH_BRANCH))) {
			return false;
		}
		return branch != BALANCE_BRANCH || stage != getQuestCount(BALANCE_BRANCH) - 1
				|| this.journal.prefix(BALANCE_BRANCH) == stage;
	}

	/**
	 * Runs once until loadJournal clears the flag. For each branch, stages below the saved stage
	 * are restored as completed and the current one with its accepted flag and progress; then the
	 * board is refilled. Public accessors call it first so they read the rebuilt journal.
	 */
	private void ensureQuestBoard() {
		if (this.journalInitialized) return;
		this.journal.clear();
		for (int branch = 0; branch < QUEST_BRANCH_COUNT; branch++) {
			for (int stage = 0; stage < this.questStages[branch]; stage++) {
				this.journal.restoreQuest(questId(branch, stage), true, false, 0);
			}
			this.journal.restoreQuest(questId(branch, this.questStages[branch]), false,
					this.questAccepted[branch], this.questProgress[branch]);
		}
		this.journalInitialized = true;
		this.journal.refill(this::journalQuestUnlocked);
	}

	/**
	 * Copies the journal back into the per-branch arrays; it has to run after each journal change
	 * so saves and the branch-based getters match.
	 */
	private void refreshLegacyCounters() {
		for (int branch = 0; branch < QUEST_BRANCH_COUNT; branch++) {
			this.questStages[branch] = this.journal.prefix(branch);
			final int id = questId(branch, this.questStages[branch]);
			this.questProgress[branch] = this.journal.progress(id);
			this.questAccepted[branch] = this.journal.accepted(id);
		}
	}

	/**
	 * From version 4 it reads each quest's done, active and progress keys, then the five slots.
	 * Progress is clamped below the step count, so a quest can't load holding its full count while
	 * unfinished. Earlier versions rebuild from the already migrated arrays. Clearing
	 * journalInitialized first lets ensureQuestBoard run again.
	 */
	private void loadJournal(int branchVersion, ToIntFunction<String> intReader, Predicate<String> booleanReader) {
		this.journalInitialized = false;
		if (branchVersion >= 4) {
			this.journal.clear();
			for (int id = 0; id < this.journal.size(); id++) {
				this.journal.restoreQuest(id, booleanReader.test("JournalDone" + id),
						booleanReader.test("JournalActive" + id),
						Math.clamp(intReader.applyAsInt("JournalProgress" + id), 0, journalStep(id).count() - 1));
			}
			for (int slot = 0; slot < MAX_ACTIVE_QUESTS; slot++) {
				this.journal.restoreSlot(slot, intReader.applyAsInt("JournalSlot" + slot) - 1);
			}
			this.journalInitialized = true;
			this.journal.refill(this::journalQuestUnlocked);
			refreshLegacyCounters();
			return;
		}
		ensureQuestBoard();
		refreshLegacyCounters();
	}

	/**
	 * Sets the flag for one of the eight boss types and reports whether the type was one of them.
	 */
	private boolean recordUniqueBossKill(EntityType<?> killedType) {
		if (killedType == EntityTypes.WITHER) this.witherDefeated = true;
		else if (killedType == EntityTypes.WARDEN) this.wardenDefeated = true;
		else if (killedType == Ghostworks.EVERBLOOM_MATRIARCH.get()) this.everbloomDefeated = true;
		else if (killedType == Ghostworks.DEMON_SLAYER_BOSS.get()) this.demonSlayerDefeated = true;
		else if (killedType == Ghostworks.CURSED_FAIRY.get()) this.vengefulFaeDefeated = true;
		else if (killedType == Ghostworks.VOIDSTALKER.get()) this.voidstalkerDefeated = true;
		else if (killedType == EntityTypes.ENDER_DRAGON) this.enderDragonDefeated = true;
		else if (killedType == EntityTypes.ELDER_GUARDIAN) this.elderGuardianDefeated = true;
		else return false;
		return true;
	}

	/**
	 * The same eight types; kill quests on them with a count of 1 finish through the banked flag
	 * instead of progress.
	 */
	private static boolean isBankedBossType(EntityType<?> type) {
		return type == EntityTypes.WITHER || type == EntityTypes.WARDEN || type == EntityTypes.ENDER_DRAGON
				|| type == EntityTypes.ELDER_GUARDIAN || type == Ghostworks.EVERBLOOM_MATRIARCH.get()
				|| type == Ghostworks.DEMON_SLAYER_BOSS.get() || type == Ghostworks.CURSED_FAIRY.get()
				|| type == Ghostworks.VOIDSTALKER.get();
	}

	/**
	 * Mirrors isBankedBossType; any other type reads false.
	 */
	private boolean hasRecordedBossKill(EntityType<?> type) {
		if (type == EntityTypes.WITHER) return this.witherDefeated;
		if (type == EntityTypes.WARDEN) return this.wardenDefeated;
		if (type == EntityTypes.ENDER_DRAGON) return this.enderDragonDefeated;
		if (type == EntityTypes.ELDER_GUARDIAN) return this.elderGuardianDefeated;
		if (type == Ghostworks.EVERBLOOM_MATRIARCH.get()) return this.everbloomDefeated;
		if (type == Ghostworks.DEMON_SLAYER_BOSS.get()) return this.demonSlayerDefeated;
		if (type == Ghostworks.CURSED_FAIRY.get()) return this.vengefulFaeDefeated;
		return type == Ghostworks.VOIDSTALKER.get() && this.voidstalkerDefeated;
	}

	/**
	 * Returns 0 for an invalid branch; a value equal to the branch length means the branch is
	 * finished.
	 */
	public int getQuestStage(int branch) {
		ensureQuestBoard();
		return isValidBranch(branch) ? this.questStages[branch] : 0;
	}

	public int getQuestProgress(int branch) {
		ensureQuestBoard();
		return isValidBranch(branch) ? this.questProgress[branch] : 0;
	}

	public static int getQuestCount(int branch) {
		return isValidBranch(branch) ? QUEST_BRANCHES[branch].length : 0;
	}

	/**
	 * Only item quests give an item to hand in; kill, boss-choice and convergence steps return an
	 * empty stack.
	 */
	public static ItemStack getQuestItem(int branch, int stage) {
		if (!isValidBranch(branch) || stage < 0 || stage >= QUEST_BRANCHES[branch].length) {
			return ItemStack.EMPTY;
		}
		final QuestStep step = QUEST_BRANCHES[branch][stage];
		return step.objective() == ObjectiveKind.ITEM ? step.required().get().getDefaultInstance() : ItemStack.EMPTY;
	}

	/**
	 * Unlike getQuestItem, returns the stored display item for every kind of step, such as the
	 * sunflower for the Everbloom Matriarch quest.
	 */
	public static ItemStack getQuestDisplayItem(int branch, int stage) {
		if (!isValidBranch(branch) || stage < 0 || stage >= QUEST_BRANCHES[branch].length) return ItemStack.EMPTY;
		return QUEST_BRANCHES[branch][stage].required().get().getDefaultInstance();
	}

	public static ItemStack getQuestRewardItem(int branch, int stage) {
		if (!isValidBranch(branch) || stage < 0 || stage >= QUEST_BRANCHES[branch].length) {
			return ItemStack.EMPTY;
		}
		return QUEST_BRANCHES[branch][stage].reward().get().getDefaultInstance();
	}

	public static int getQuestRewardCount(int branch, int stage) {
		if (!isValidBranch(branch) || stage < 0 || stage >= QUEST_BRANCHES[branch].length) return 0;
		return QUEST_BRANCHES[branch][stage].rewardCount();
	}

	/**
	 * The boss-choice step counts as a kill quest for display; convergence does not.
	 */
	public static boolean isKillQuest(int branch, int stage) {
		return isValidBranch(branch) && stage >= 0 && stage < QUEST_BRANCHES[branch].length
				&& (QUEST_BRANCHES[branch][stage].objective() == ObjectiveKind.KILL
				|| QUEST_BRANCHES[branch][stage].objective() == ObjectiveKind.BOSS_CHOICE);
	}

	/**
	 * Every non-item step, convergence included, progresses without handing items in.
	 */
	public static boolean isAutomaticQuest(int branch, int stage) {
		return isValidBranch(branch) && stage >= 0 && stage < QUEST_BRANCHES[branch].length
				&& QUEST_BRANCHES[branch][stage].objective() != ObjectiveKind.ITEM;
	}

	/**
	 * Item steps have an empty label, so the text is built from the count and the item's hover
	 * name, for example 12 followed by the feather's name; other steps use their fixed label.
	 */
	public static String getQuestObjectiveLabel(int branch, int stage) {
		if (!isValidBranch(branch) || stage < 0 || stage >= QUEST_BRANCHES[branch].length) return "Complete";
		final QuestStep step = QUEST_BRANCHES[branch][stage];
		return step.objectiveLabel().isEmpty() ? step.count() + "x "
				+ step.required().get().getDefaultInstance().getHoverName().getString() : step.objectiveLabel();
	}

	public static int getQuestRequiredCount(int branch, int stage) {
		return isValidBranch(branch) && stage >= 0
				&& stage < QUEST_BRANCHES[branch].length ? QUEST_BRANCHES[branch][stage].count() : 0;
	}

	public static String getBranchName(int branch) {
		return switch (branch) {
			case 0 -> "Balance";
			case 1 -> "Hearth";
			case 2 -> "Wanderer";
			default -> "Unknown";
		};
	}

	public static boolean isOptionalBranch(int branch) {
		return branch == HEARTH_BRANCH || branch == WANDERER_BRANCH;
	}

	/**
	 * Balance is always open, Hearth opens after one Balance quest, and Wanderer after two Balance
	 * or one Hearth; callers here pass either the stage arrays or the journal prefixes.
	 */
	public static boolean isBranchUnlocked(int branch, int balanceStage, int hearthStage) {
		return switch (branch) {
			case BALANCE_BRANCH -> true;
			case HEARTH_BRANCH -> balanceStage >= 1;
			case WANDERER_BRANCH -> balanceStage >= 2 || hearthStage >= 1;
			default -> false;
		};
	}

	/**
	 * Display text matching the thresholds in isBranchUnlocked.
	 */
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
	 * Spawns the stack 0.35 above Luma's feet with a small upward toss, instead of putting it into
	 * the player's inventory.
	 */
	private void dropReward(Item rewardItem, int rewardCount) {
		ItemStack reward = rewardItem.getDefaultInstance();
		reward.setCount(rewardCount);

		ItemEntity rewardEntity = new ItemEntity(this.level(), this.getX(), this.getY() + 0.35D, this.getZ(), reward);
		rewardEntity.setDeltaMovement(0.0D, 0.14D, 0.0D);
		this.level().addFreshEntity(rewardEntity);
	}

	/**
	 * Setting endRitualTicks to 1 makes tick run the farewell from the next server tick. The
	 * player's binding is cleared and the ritual flagged as ready before the notices go out.
	 */
	private void beginEndRitualFarewell(ServerLevel level, Player player) {
		this.endRitualTicks = 1;
		Ghostworks.markFirstFaeEndRitualReady(player);
		Ghostworks.clearFirstFaeBinding(player, this.getUUID());
		if (player instanceof ServerPlayer serverPlayer) {
			serverPlayer.connection.send(new ClientboundSetActionBarTextPacket(
					Component.literal("Luma's Final Request").withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD)
							.append(Component.literal(" \u2014 Oldest Wound unlocked").withStyle(ChatFormatting.GRAY))));
		}
		player.sendSystemMessage(Component.literal("Oldest Wound unlocked")
				.withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD)
				.append(Component.literal(" \u2014 Open the Guide for the End rite.").withStyle(ChatFormatting.GRAY)));
		level.playSound(null, this.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, 1.0F, 0.45F);
	}

	/**
	 * Freezes Luma's AI and records who must witness the reveal; tick then runs
	 * tickFirstEvilReveal instead of following.
	 */
	public void beginFirstEvilReveal(ServerPlayer player) {
		this.firstEvilRevealOwner = player.getUUID();
		this.firstEvilRevealTicks = 1;
		this.setNoAi(true);
		this.setPersistenceRequired();
	}

	public boolean isFirstEvilReveal() {
		return this.firstEvilRevealTicks > 0;
	}

	/**
	 * Advances only in the End while the witness is online, in the same level and within 96
	 * blocks; otherwise the count waits. Lines fire at ticks 20, 60, 100 and 140. From 175 it
	 * calls completeFirstFaeEndRitual: on success Luma is discarded, on failure the count drops to
	 * 174 so the call is retried next tick.
	 */
	private void tickFirstEvilReveal(ServerLevel level) {
		if (level.dimension() != Level.END || this.firstEvilRevealOwner == null) return;
		ServerPlayer witness = level.getServer().getPlayerList().getPlayer(this.firstEvilRevealOwner);
		if (witness == null || witness.level() != level || witness.distanceToSqr(this) > 96.0 * 96.0) return;

		this.setDeltaMovement(Vec3.ZERO);
		this.firstEvilRevealTicks++;
		if (this.firstEvilRevealTicks == 20) {
			this.playSound(SoundEvents.CAT_PURR_BABY.value(), 0.80F, 0.72F);
			broadcastOverlay(level, "Luma purrs. For a moment, she soundeth just as she always hath.");
		} else if (this.firstEvilRevealTicks == 60) {
			this.playSound(SoundEvents.WITCH_CELEBRATE, 1.1F, 0.60F);
			speakReveal(level, "The purr breaketh into a low, knowing laugh.");
		} else if (this.firstEvilRevealTicks == 100) {
			speakReveal(level, "<Luma> Thou foolish mortal. Didst thou truly think I was thine to save?");
		} else if (this.firstEvilRevealTicks == 140) {
			speakReveal(level, "<Luma> I was the First Evil ere thou gavest me a name. Thy kindness brought me home.");
		} else if (this.firstEvilRevealTicks >= 175) {
			if (Ghostworks.completeFirstFaeEndRitual(level, this, witness)) { this.discard(); } else { this.firstEvilRevealTicks = 174; }
		}
		// Every 5 ticks a burst of particles appears, growing with the count: at tick 120 there
		// are 3 + 10 = 13.
		if (this.firstEvilRevealTicks % 5 == 0) {
			level.sendParticles(ParticleTypes.REVERSE_PORTAL,
					this.getX(), this.getY(0.5D), this.getZ(), 3 + this.firstEvilRevealTicks / 12,
					0.20D, 0.20D, 0.20D, 0.025D);
		}
	}

	/**
	 * Chat lines go to every player in the level within 96 blocks, not only the witness.
	 */
	private void speakReveal(ServerLevel level, String line) {
		Component message = Component.literal(line).withStyle(ChatFormatting.DARK_PURPLE);
		for (ServerPlayer player : level.players()) {
			if (player.distanceToSqr(this) <= 96.0 * 96.0) player.sendSystemMessage(message);
		}
	}

	/**
	 * Counts from 1 to 170, with notices at 50, 100 and 150 and particles every tick, then removes
	 * Luma; at 20 ticks a second that is about 8.5 seconds.
	 */
	private void tickEndRitualFarewell(ServerLevel level) {
		this.endRitualTicks++;
		if (this.endRitualTicks == 50) {
			broadcastOverlay(level, "Warm pawprints vanish into thy shadow.");
		} else if (this.endRitualTicks == 100) {
			broadcastOverlay(level, "The End remembereth Luma.");
		} else if (this.endRitualTicks == 150) {
			broadcastOverlay(level, "A cleansing circle. A threshold.");
		}

		level.sendParticles(ParticleTypes.END_ROD,
				this.getX(), this.getY(0.55D), this.getZ(), 8, 0.35D, 0.22D, 0.35D, 0.04D);

		if (this.endRitualTicks >= 170) discard();
	}

	/**
	 * Action-bar text for every player in this level within 96 blocks.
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
	 * Damage never lands: health is reset to full and the hit is reported as not taken. Together
	 * with isInvulnerableTo and die, Luma cannot be killed through these paths.
	 */
	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		this.setHealth(this.getMaxHealth());
		return false;
	}

	public boolean isInvulnerableTo(ServerLevel level, DamageSource source) { return true; }

	@Override
	public void die(DamageSource damageSource) { this.setHealth(this.getMaxHealth()); }

	/**
	 * No fall damage either: the fall distance is cleared wherever it would apply.
	 */
	public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource damageSource) {
		this.resetFallDistance();
		return false;
	}

	protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) { this.resetFallDistance(); }

	/**
	 * Luma flies, so she makes no footstep sounds.
	 */
	protected void playStepSound(BlockPos pos, BlockState state) { }

	/**
	 * Never despawns by distance, in line with the persistence set in the constructor and on load.
	 */
	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return false;
	}

	@Override
	public boolean requiresCustomPersistence() {
		return true;
	}

	/**
	 * No built-in ambient, hurt or death sounds; her sounds are played directly by the nap, quest
	 * and reveal code.
	 */
	@Override
	protected SoundEvent getAmbientSound() { return null; }

	@Override
	protected SoundEvent getHurtSound(DamageSource damageSource) { return null; }

	@Override
	protected SoundEvent getDeathSound() { return null; }

	/**
	 * Writes version 4: first the branch arrays, which loading reads before the journal, then the
	 * full per-quest journal, the slots stored plus one, the boss flags, the sequence and nap
	 * timers, and the owner.
	 */
	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		ensureQuestBoard();
		refreshLegacyCounters();
		output.putInt("QuestBranchVersion", 4);
		for (int branch = 0; branch < QUEST_BRANCH_COUNT; branch++) {
			output.putInt("QuestStage" + branch, this.questStages[branch]);
			output.putInt("QuestProgress" + branch, this.questProgress[branch]);
			output.putBoolean("QuestAccepted" + branch, this.questAccepted[branch]);
		}
		for (int i = 0; i < this.journal.size(); i++) {
			output.putBoolean("JournalDone" + i, this.journal.completed(i));
			output.putBoolean("JournalActive" + i, this.journal.accepted(i));
			output.putInt("JournalProgress" + i, this.journal.progress(i));
		}
		for (int slot = 0; slot < MAX_ACTIVE_QUESTS; slot++) {
			output.putInt("JournalSlot" + slot, this.journal.slot(slot) + 1);
		}
		output.putBoolean("WitherDefeated", this.witherDefeated);
		output.putBoolean("WardenDefeated", this.wardenDefeated);
		output.putBoolean("EverbloomDefeated", this.everbloomDefeated);
		output.putBoolean("DemonSlayerDefeated", this.demonSlayerDefeated);
		output.putBoolean("VengefulFaeDefeated", this.vengefulFaeDefeated);
		output.putBoolean("VoidstalkerDefeated", this.voidstalkerDefeated);
		output.putBoolean("EnderDragonDefeated", this.enderDragonDefeated);
		output.putBoolean("ElderGuardianDefeated", this.elderGuardianDefeated);
		output.putInt("EndRitualTicks", this.endRitualTicks);
		output.putInt("FirstEvilRevealTicks", this.firstEvilRevealTicks);
		if (this.firstEvilRevealOwner != null) output.putString("FirstEvilRevealOwner", this.firstEvilRevealOwner.toString());
		output.putInt("NapTicks", this.napTicks);
		output.putInt("NapCooldown", this.napCooldown);
		output.putInt("CompanionVoiceCooldown", this.companionVoiceCooldown);
		if (this.ownerUuid != null) output.putString("OwnerUuid", this.ownerUuid.toString());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// Three formats. Version 2 and up store per-branch keys. Version 1 stores per-branch
		// stages in the old numbering, remapped through VERSION_ONE_STAGE_MAP. A save with no
		// version stores one combined stage, split by LEGACY_BRANCH_ORDER and then remapped. For
		// version 4 and up, loadJournal then overrides the arrays from the journal keys.
		final int branchVersion = input.getIntOr("QuestBranchVersion", 0);
		if (branchVersion >= 2) {
			for (int branch = 0; branch < QUEST_BRANCH_COUNT; branch++) {
				this.questStages[branch] = Math.clamp(input.getIntOr("QuestStage" + branch, 0),
						0, QUEST_BRANCHES[branch].length);
				int savedMaximum = this.questStages[branch] < QUEST_BRANCHES[branch].length
						? QUEST_BRANCHES[branch][this.questStages[branch]].count() - 1 : 0;
				this.questProgress[branch] = Math.clamp(input.getIntOr("QuestProgress" + branch, 0),
						0, savedMaximum);
				this.questAccepted[branch] = branchVersion >= 3
						? input.getBooleanOr("QuestAccepted" + branch, false)
						: isBranchUnlocked(branch, this.questStages[0], this.questStages[1])
								&& this.questStages[branch] < QUEST_BRANCHES[branch].length;
			}
		} else if (branchVersion == 1) {
			for (int branch = 0; branch < QUEST_BRANCH_COUNT; branch++) {
				this.questStages[branch] = input.getIntOr("QuestStage" + branch, 0);
				this.questProgress[branch] = input.getIntOr("QuestProgress" + branch, 0);
			}
			remapVersionOneState();
			restoreLegacyAcceptedQuests();
		} else {
			// Example: combined stage 3 gives Balance 2 and Hearth 1, and the progress goes to
			// Hearth, the branch of entry 3; the remap then makes Balance 5 and leaves Hearth at
			// 1.
			migrateLegacyQuestState(
					Math.clamp(input.getIntOr("QuestStage", 0), 0, LEGACY_BRANCH_ORDER.length),
					Math.max(0, input.getIntOr("QuestProgress", 0)));
			remapVersionOneState();
			restoreLegacyAcceptedQuests();
		}
		loadJournal(branchVersion, key -> input.getIntOr(key, 0), key -> input.getBooleanOr(key, false));
		this.witherDefeated = input.getBooleanOr("WitherDefeated", false);
		this.wardenDefeated = input.getBooleanOr("WardenDefeated", false);
		this.everbloomDefeated = input.getBooleanOr("EverbloomDefeated", false);
		this.demonSlayerDefeated = input.getBooleanOr("DemonSlayerDefeated", false);
		this.vengefulFaeDefeated = input.getBooleanOr("VengefulFaeDefeated", false);
		this.voidstalkerDefeated = input.getBooleanOr("VoidstalkerDefeated", false);
		this.enderDragonDefeated = input.getBooleanOr("EnderDragonDefeated", false);
		this.elderGuardianDefeated = input.getBooleanOr("ElderGuardianDefeated", false);
		// Falls back to the CorruptionTicks key when EndRitualTicks is absent, so a ritual in
		// progress resumes.
		this.endRitualTicks = input.getIntOr("EndRitualTicks", input.getIntOr("CorruptionTicks", 0));
		this.firstEvilRevealTicks = input.getIntOr("FirstEvilRevealTicks", 0);
		String revealOwner = input.getStringOr("FirstEvilRevealOwner", "");
		try { this.firstEvilRevealOwner = revealOwner.isBlank() ? null : UUID.fromString(revealOwner); }
		catch (IllegalArgumentException ignored) { this.firstEvilRevealOwner = null; }
		// A resumed reveal needs its AI switched off again.
		if (this.firstEvilRevealTicks > 0) this.setNoAi(true);
		this.napTicks = Math.max(0, input.getIntOr("NapTicks", 0));
		// Timers are floored on load, the nap cooldown at 200 ticks and the voice cooldown at
		// 2400, and the synced napping flag is rebuilt from the nap ticks.
		this.napCooldown = Math.max(200, input.getIntOr("NapCooldown", 3000));
		this.companionVoiceCooldown = Math.max(2400, input.getIntOr("CompanionVoiceCooldown", 2400));
		this.entityData.set(DATA_NAPPING, this.napTicks > 0);
		String storedOwner = input.getStringOr("OwnerUuid", "");
		try {
			this.ownerUuid = storedOwner.isEmpty() ? null : UUID.fromString(storedOwner);
		} catch (IllegalArgumentException ignored) {
			this.ownerUuid = null;
		}
		this.setPersistenceRequired();
	}

	/**
	 * Counts each of the first legacyStage entries toward its branch and gives the leftover
	 * progress to the branch of the next entry; at stage 25 every entry is counted and no progress
	 * is kept.
	 */
	private void migrateLegacyQuestState(int legacyStage, int legacyProgress) {
		for (int stage = 0; stage < legacyStage; stage++) {
			this.questStages[LEGACY_BRANCH_ORDER[stage]]++;
		}
		if (legacyStage < LEGACY_BRANCH_ORDER.length) {
			final int branch = LEGACY_BRANCH_ORDER[legacyStage];
			this.questProgress[branch] = legacyProgress;
		}
	}

	/**
	 * Clamps each old stage into the map's range and replaces it with the mapped stage. Progress
	 * is then clamped below the new step's count, or zeroed when the mapped stage is past the end.
	 */
	private void remapVersionOneState() {
		for (int branch = 0; branch < QUEST_BRANCH_COUNT; branch++) {
			final int[] map = VERSION_ONE_STAGE_MAP[branch];
			final int oldStage = Math.clamp(this.questStages[branch], 0, map.length - 1);
			this.questStages[branch] = map[oldStage];
			if (this.questStages[branch] >= QUEST_BRANCHES[branch].length) {
				this.questProgress[branch] = 0;
			} else {
				this.questProgress[branch] = Math.clamp(this.questProgress[branch], 0,
						QUEST_BRANCHES[branch][this.questStages[branch]].count() - 1);
			}
		}
	}

	// Older saves had no accepted flags; the current quest of every unlocked,
	// unfinished branch is treated as accepted.
	private void restoreLegacyAcceptedQuests() {
		for (int branch = 0; branch < QUEST_BRANCH_COUNT; branch++) {
			this.questAccepted[branch] = isBranchUnlocked(branch, this.questStages[0], this.questStages[1])
					&& this.questStages[branch] < QUEST_BRANCHES[branch].length;
		}
	}

	/**
	 * These overloads wrap plain items in suppliers so every step stores suppliers; registry
	 * entries given as suppliers are only looked up when a step is read, not when QUEST_BRANCHES
	 * is built.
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
	 * Kill steps keep the display item in the required slot; getQuestDisplayItem shows it and
	 * getQuestItem hides it.
	 */
	private static QuestStep killStep(EntityType<?> target, Item displayItem, int count, Item reward,
			int rewardCount, String label, String message) {
		return killStep(() -> target, displayItem, count, () -> reward, rewardCount, label, message);
	}

	private static QuestStep killStep(EntityType<?> target, Item displayItem, int count,
			Supplier<Item> reward, int rewardCount, String label, String message) {
		return killStep(() -> target, displayItem, count, reward, rewardCount, label, message);
	}

	private static QuestStep killStep(Supplier<EntityType<?>> target, Item displayItem, int count, Item reward,
			int rewardCount, String label, String message) {
		return killStep(target, displayItem, count, () -> reward, rewardCount, label, message);
	}

	private static QuestStep killStep(Supplier<EntityType<?>> target, Item displayItem, int count,
			Supplier<Item> reward, int rewardCount, String label, String message) {
		return new QuestStep(() -> displayItem, count, reward, rewardCount, message, ObjectiveKind.KILL, target, label);
	}

	/**
	 * Needs one kill of either the Wither or the Warden, read from the boss flags; the skull is
	 * only its display item.
	 */
	private static QuestStep bossChoiceStep(Item reward, int rewardCount, String message) {
		return new QuestStep(() -> Items.WITHER_SKELETON_SKULL, 1, () -> reward, rewardCount,
				message, ObjectiveKind.BOSS_CHOICE, null, "Defeat the Wither OR Warden");
	}

	/**
	 * Becomes ready once Hearth or Wanderer is finished; the compass is only its display item.
	 */
	private static QuestStep convergenceStep(Item reward, int rewardCount, String message) {
		return new QuestStep(() -> Items.COMPASS, 1, () -> reward, rewardCount, message,
				ObjectiveKind.CONVERGENCE, null, "Complete Hearth OR Wanderer");
	}

	/**
	 * killTarget is set only for kill steps, and objectiveLabel is empty only for item steps.
	 * count is the number of items or kills needed, and 1 for the boss-choice and convergence
	 * steps.
	 */
	private record QuestStep(Supplier<Item> required, int count, Supplier<Item> reward,
			int rewardCount, String message, ObjectiveKind objective,
			@Nullable Supplier<EntityType<?>> killTarget, String objectiveLabel) {}

	/**
	 * Decides how progress is earned: submitted items, counted kills, a Wither or Warden flag, or
	 * a finished side branch.
	 */
	private enum ObjectiveKind { ITEM, KILL, BOSS_CHOICE, CONVERGENCE }
}
