/*
 * Stores and runs boss revival rites for one level, saved through the level's data storage as a
 * list of Ritual records. A player starts a rite from a 9×9 frame of Cursed Blocks around a single
 * chest holding an exact offering. Each call to tick then advances the SUMMONING rites: the
 * corners and the chest are consumed over time, and the boss spawns and is tagged with its origin.
 * completeRitualBoss matches a tagged boss back to its ACTIVE rite and places a reward chest. Once
 * that chest is emptied or gone, the rite is dropped, which frees its site and its boss for a new
 * rite.
 */
package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.CursedKingEntity;
import com.telrenor.ghostworks.entity.MoonEaterEntity;
import com.telrenor.ghostworks.entity.SentinelOverlordEntity;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.Vec3;

public final class BossRevivalData extends SavedData {
    /**
     * Horizontal range in blocks around a boss structure's center within which forPosition accepts
     * a rite site; it is compared as a squared distance, so 256 becomes 65536.
     */
    public static final int RITUAL_RADIUS = 256;

    /**
     * Elapsed tick count at which the boss spawns; the consumption steps at 40, 80, 120, 160 and
     * 180 all come before it.
     */
    private static final long RITUAL_DURATION = 200L;
    /**
     * Keys in the spawned boss's persistent data: a marker flag, the rite center packed with
     * BlockPos.asLong, and the BossRitual constant name.
     */
    private static final String RITUAL_TAG = "GhostworksRevivalRitual";
    private static final String RITUAL_ORIGIN_TAG = "GhostworksRevivalOrigin";
    private static final String RITUAL_BOSS_TAG = "GhostworksRevivalBoss";
    /**
     * Enum names are saved in lowercase and upper-cased again before valueOf, so a saved name that
     * matches no constant makes valueOf throw.
     */
    private static final Codec<RitualState> RITUAL_STATE_CODEC = Codec.STRING.xmap(
            value -> RitualState.valueOf(value.toUpperCase(Locale.ROOT)),
            value -> value.name().toLowerCase(Locale.ROOT)
    );
    private static final Codec<BossRitual> BOSS_RITUAL_CODEC = Codec.STRING.xmap(
            value -> BossRitual.valueOf(value.toUpperCase(Locale.ROOT)),
            value -> value.name().toLowerCase(Locale.ROOT)
    );

    /**
     * An older entry without state or elapsed_ticks loads as SUMMONING at tick 0, and an empty
     * bossUuid is left out of the saved data.
     */
    public static final Codec<Ritual> RITUAL_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BlockPos.CODEC.fieldOf("center").forGetter(Ritual::center),
            BOSS_RITUAL_CODEC.fieldOf("boss").forGetter(Ritual::boss),
            RITUAL_STATE_CODEC.optionalFieldOf("state", RitualState.SUMMONING).forGetter(Ritual::state),
            Codec.LONG.fieldOf("start_time").forGetter(Ritual::startTime),
            Codec.INT.optionalFieldOf("elapsed_ticks", 0).forGetter(Ritual::elapsedTicks),
            UUIDUtil.CODEC.optionalFieldOf("boss_uuid").forGetter(Ritual::bossUuid)
    ).apply(instance, Ritual::new));
    /**
     * Wraps the list in a "rituals" field that defaults to an empty list; it decodes through the
     * private constructor and encodes through rituals().
     */
    public static final Codec<BossRevivalData> CODEC =
            RITUAL_CODEC.listOf().optionalFieldOf("rituals", java.util.List.of())
                    .xmap(BossRevivalData::new, BossRevivalData::rituals)
                    .codec();
    /**
     * The no-argument constructor gives a fresh empty instance when the level has no saved copy
     * yet.
     */
    public static final SavedDataType<BossRevivalData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ghostworks", "boss_revivals"),
            BossRevivalData::new,
            CODEC
    );

    /**
     * Mutable and kept in insertion order; tryStart allows at most one rite per center and one per
     * boss, in any state.
     */
    private final List<Ritual> rituals = new ArrayList<>();

    public BossRevivalData() {
    }

    /**
     * Copies into the mutable list, because the decoded list can be the immutable List.of()
     * default and tick must be able to add to it and remove from it.
     */
    private BossRevivalData(List<Ritual> rituals) {
        this.rituals.addAll(rituals);
    }

    /**
     * One instance per level, created on first use and shared by every later call for that level.
     */
    public static BossRevivalData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Returns an immutable snapshot, so changes made by callers cannot reach the live list; the
     * codec also reads from it when saving.
     */
    public List<Ritual> rituals() {
        return List.copyOf(this.rituals);
    }

    /**
     * Takes a corner block and tests the four centers four blocks away diagonally. For example,
     * corner (10,64,10) tries (6,64,6), (6,64,14), (14,64,6) and (14,64,14). The first valid frame
     * is handed to tryStart, and the method returns even if tryStart then refuses.
     */
    public void tryStartFromCorner(ServerLevel level, BlockPos corner, Player player) {
        for (int x : new int[]{-4, 4}) {
            for (int z : new int[]{-4, 4}) {
                BlockPos center = corner.offset(x, 0, z);
                if (isValidFrame(level, center)) {
                    tryStart(level, center, player);
                    return;
                }
            }
        }

        // Reached only when none of the four candidate centers forms a valid frame.
        player.sendSystemMessage(Component.literal(
                "Four Cursed Blocks must stand at the corners of a 9×9 rite."));
    }

    /**
     * Runs its checks in order, and the first failure messages the player and returns. Nothing is
     * consumed or recorded unless every check passes.
     */
    private void tryStart(ServerLevel level, BlockPos center, Player player) {
        if (level.dimension() != Level.OVERWORLD) {
            player.sendSystemMessage(Component.literal(
                    "The old castle spirits cannot hear thee beyond the Overworld."));
            return;
        }

        if (level.getDifficulty() == Difficulty.PEACEFUL) {
            player.sendSystemMessage(Component.literal(
                    "No hostile spirit may return while the world is peaceful."));
            return;
        }

        // A site still holding a rite in any state, including a reward chest that has not been
        // emptied, cannot start another.
        if (this.rituals.stream().anyMatch(ritual -> ritual.center().equals(center))) {
            player.sendSystemMessage(Component.literal(
                    "This ritual site is already bound to an unfinished rite."));
            return;
        }

        // The site's location picks the boss; a site outside every structure's radius gets none.
        BossRitual boss = BossRitual.forPosition(level, center).orElse(null);
        if (boss == null) {
            player.sendSystemMessage(Component.literal(
                    "This spirit cannot hear thy call from this land."));
            return;
        }

        // A revival is allowed only after that structure's own boss is recorded as defeated in its
        // structure data.
        if (!boss.hasNaturallyFallen(level)) {
            player.sendSystemMessage(Component.literal(
                    "The old guardian hath not yet fallen. Its echo cannot return."));
            return;
        }
        // Only one rite per boss may exist at a time; the message tells the player when the
        // blocking rite is a reward chest still waiting to be emptied.
        if (this.rituals.stream().anyMatch(ritual -> ritual.boss() == boss)) {
            boolean rewardWaiting = this.rituals.stream()
                    .anyMatch(ritual -> ritual.boss() == boss && ritual.state() == RitualState.REWARD);
            player.sendSystemMessage(Component.literal(rewardWaiting
                    ? "The previous reward chest must be emptied before this spirit may return."
                    : "That guardian is already answering another call."));
            return;
        }

        // The four blocks above the chest (y+1 to y+4) must all be air.
        if (!hasClearSummonSpace(level, center)) {
            player.sendSystemMessage(Component.literal(
                    "The rite requires four clear blocks above the central chest."));
            return;
        }

        if (!(level.getBlockEntity(center) instanceof ChestBlockEntity chest) || !boss.matches(chest)) {
            player.sendSystemMessage(Component.literal(
                    "The chest doth not hold the exact offering for " + boss.displayName + "."));
            return;
        }

        // The offering is taken as soon as the rite starts, but the chest block stays until
        // consumeChest at tick 180.
        chest.clearContent();
        chest.setChanged();
        // immutable() stores a fixed copy in case the caller passed a mutable position; the rite
        // starts at tick 0 with no boss UUID.
        this.rituals.add(new Ritual(center.immutable(), boss, RitualState.SUMMONING, level.getGameTime(),
                0, Optional.empty()));
        this.setDirty();

        level.playSound(null, center, SoundEvents.RESPAWN_ANCHOR_CHARGE,
                SoundSource.BLOCKS, 1.1F, 0.58F);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, center.getX() + 0.5,
                center.getY() + 0.5, center.getZ() + 0.5, 72, 2.8, 0.25, 2.8, 0.055);
        announce(level, center, Component.literal("The Cursed Blocks begin to drink the offering..."));
    }

    /**
     * Passes the iterator on so that handlers can remove the current rite while the loop runs.
     * replaceRitual only calls set, which is not a structural change, so the iterator stays valid.
     * ACTIVE rites are skipped here, and each rite's RuntimeException is logged on its own so the
     * other rites still advance.
     */
    public void tick(ServerLevel level) {
        if (this.rituals.isEmpty()) {
            return;
        }

        Iterator<Ritual> iterator = this.rituals.iterator();
        while (iterator.hasNext()) {
            Ritual ritual = iterator.next();
            try {
                if (ritual.state() == RitualState.SUMMONING) {
                    tickSummoning(level, ritual, iterator);
                } else if (ritual.state() == RitualState.REWARD) {
                    tickRewardChest(level, ritual, iterator);
                }
            } catch (RuntimeException exception) {
                Ghostworks.LOGGER.error(
                        "Boss revival ritual at {} failed.", ritual.center(), exception);
            }
        }
    }

    private void tickSummoning(ServerLevel level, Ritual ritual, Iterator<Ritual> iterator) {
        // Progress pauses while the center or any corner chunk is unloaded, and the stored count
        // means timing resumes where it stopped.
        if (!isRitualAreaLoaded(level, ritual.center())) {
            return;
        }

        long elapsed = ritual.elapsedTicks() + 1L;
        Ritual progressed = ritual.withElapsed((int) elapsed);
        // Stores the advanced record before anything else, so the count is saved even if a later
        // step throws.
        this.replaceRitual(ritual, progressed);
        this.emitSummoningVisuals(level, progressed, elapsed);

        // The corners are consumed one by one, then the offering chest, before the boss appears.
        if (elapsed >= 40L) {
            // Every threshold already passed is checked again on each tick. For example, at tick
            // 130 corners 0 to 2 are checked, but consumeCorner and consumeChest do nothing once
            // their block is gone, so the repeats are harmless.
            consumeCorner(level, progressed.center(), 0);
        }
        if (elapsed >= 80L) {
            consumeCorner(level, progressed.center(), 1);
        }
        if (elapsed >= 120L) {
            consumeCorner(level, progressed.center(), 2);
        }
        if (elapsed >= 160L) {
            consumeCorner(level, progressed.center(), 3);
        }
        if (elapsed >= 180L) {
            consumeChest(level, progressed.center());
        }
        if (elapsed < RITUAL_DURATION) {
            return;
        }

        // Spawning happens once: the state switches to ACTIVE below, and tick never sends ACTIVE
        // rites back through this method.
        Entity boss = progressed.boss().spawn(level, progressed.center());
        // When the spawn fails, the rite is dropped; the corners and the offering were already
        // consumed and are not given back.
        if (boss == null) {
            announce(level, progressed.center(), Component.literal(
                    "The rite falters and leaves only cold ash."));
            iterator.remove();
            this.setDirty();
            return;
        }

        // Tags the boss so that completeRitualBoss can later map it back to this center.
        tagRitualBoss(boss, progressed.center(), progressed.boss());
        // Must replace progressed, the record stored above, because indexOf matches by record
        // equality and the older record is no longer in the list.
        this.replaceRitual(progressed, progressed.withActiveBoss(boss.getUUID()));
        level.playSound(null, progressed.center(), SoundEvents.END_PORTAL_SPAWN,
                SoundSource.HOSTILE, 1.35F, 0.66F);
        level.sendParticles(ParticleTypes.EXPLOSION, boss.getX(), boss.getY(0.6),
                boss.getZ(), 8, 1.6, 1.0, 1.6, 0.05);
        level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.20F, 0.95F, 0.86F),
                boss.getX(), boss.getY(0.8), boss.getZ(), 120, 1.7, 1.7, 1.7, 0.03);
        announce(level, progressed.center(), Component.literal(
                progressed.boss().displayName + " answers the Rite of Returning."));
    }

    private void tickRewardChest(ServerLevel level, Ritual ritual, Iterator<Ritual> iterator) {
        // Waits while the chunk is unloaded. If the chest was broken, the rite is dropped without
        // removing anything.
        if (!level.hasChunkAt(ritual.center())) {
            return;
        }

        if (!(level.getBlockEntity(ritual.center()) instanceof ChestBlockEntity chest)) {
            iterator.remove();
            this.setDirty();
            return;
        }

        // A chest that still holds items keeps the rite waiting, and its boss stays blocked from a
        // new rite.
        if (!chest.isEmpty()) {
            return;
        }

        // Removing the emptied chest and the rite frees both the site and the boss for a new rite.
        level.removeBlock(ritual.center(), false);
        level.sendParticles(ParticleTypes.END_ROD, ritual.center().getX() + 0.5,
                ritual.center().getY() + 0.8, ritual.center().getZ() + 0.5, 32, 0.35, 0.5, 0.35, 0.04);
        iterator.remove();
        this.setDirty();
    }

    private void emitSummoningVisuals(ServerLevel level, Ritual ritual, long elapsed) {
        BlockPos center = ritual.center();
        // The focus point rises by elapsed/130 blocks, capped at 1.2, which it reaches at tick
        // 156; at tick 65 it sits 1.25 blocks above the chest's base.
        Vec3 focus = new Vec3(center.getX() + 0.5,
                center.getY() + 0.75 + Math.min(1.2D, elapsed / 130.0D),
                center.getZ() + 0.5);

        for (BlockPos corner : corners(center)) {
            Vec3 start = Vec3.atCenterOf(corner).add(0.0D, 0.2D, 0.0D);
            // Loops from 0 to 27/28 every 28 ticks, so the particles travel from each corner
            // toward the focus; at tick 42 they are halfway (14/28).
            double progress = (elapsed % 28L) / 28.0D;
            Vec3 point = start.lerp(focus, progress);
            level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT,
                    0.46F, 0.08F, 0.94F), point.x, point.y, point.z, 2, 0.04, 0.04, 0.04, 0.0);
        }

        // Every 10 ticks shows one ingredient in turn. For the five SENTINEL ingredients, tick 70
        // gives index 7 % 5 = 2, the pixie dust; stack(1) is only used to get the item.
        if (elapsed % 10L == 0L) {
            ItemStack visual = ritual.boss().ingredients()
                    .get((int) ((elapsed / 10L) % ritual.boss().ingredients().size()))
                    .stack(1);
            level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, visual.getItem()),
                    focus.x, focus.y + 0.32, focus.z, 9, 0.42, 0.35, 0.42, 0.045);
        }

        if (elapsed % 20L == 0L) {
            // Pitch rises from 0.62 by elapsed/180, capped at 0.95 extra: tick 90 gives 1.12, and
            // from tick 171 on it stays at 1.57.
            float pitch = 0.62F + Math.min(0.95F, elapsed / 180.0F);
            level.playSound(null, center, SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.BLOCKS, 0.72F, pitch);
        }
        // From tick 140 on, extra portal particles mark the final stretch.
        if (elapsed >= 140L) {
            level.sendParticles(ParticleTypes.PORTAL, focus.x, focus.y, focus.z,
                    18, 0.8, 0.65, 0.8, 0.11);
        }
    }

    /**
     * The index follows the order of corners(): 0 (-4,-4), 1 (+4,-4), 2 (-4,+4), 3 (+4,+4). A
     * corner that is no longer a Cursed Block is skipped silently, and the pitch rises 0.09 per
     * index.
     */
    private void consumeCorner(ServerLevel level, BlockPos center, int index) {
        BlockPos corner = corners(center)[index];
        if (level.getBlockState(corner).is(Ghostworks.CURSED_BLOCK.get())) {
            level.removeBlock(corner, false);
            level.playSound(null, corner, SoundEvents.SCULK_BLOCK_BREAK,
                    SoundSource.BLOCKS, 0.85F, 0.72F + index * 0.09F);
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, corner.getX() + 0.5,
                    corner.getY() + 0.5, corner.getZ() + 0.5, 52, 0.45, 0.45, 0.45, 0.06);
        }
    }

    private void consumeChest(ServerLevel level, BlockPos center) {
        if (level.getBlockEntity(center) instanceof ChestBlockEntity chest) {
            // Clears the chest before removing it, so anything put back in after the rite began is
            // cleared along with it.
            chest.clearContent();
            level.removeBlock(center, false);
            level.playSound(null, center, SoundEvents.CHEST_CLOSE,
                    SoundSource.BLOCKS, 1.0F, 0.52F);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, center.getX() + 0.5,
                    center.getY() + 0.45, center.getZ() + 0.5, 48, 0.55, 0.35, 0.55, 0.035);
        }
    }

    public static boolean isRitualBoss(Entity entity) {
        // A missing tag reads as false.
        return entity.getPersistentData().getBoolean(RITUAL_TAG).orElse(false);
    }

    /**
     * The center is packed into one long so completeRitualBoss can rebuild it with BlockPos.of.
     * Mobs are marked persistence-required so the boss does not despawn.
     */
    private static void tagRitualBoss(Entity entity, BlockPos center, BossRitual boss) {
        entity.getPersistentData().putBoolean(RITUAL_TAG, true);
        entity.getPersistentData().putLong(RITUAL_ORIGIN_TAG, center.asLong());
        entity.getPersistentData().putString(RITUAL_BOSS_TAG, boss.name());

        if (entity instanceof Mob mob) {
            mob.setPersistenceRequired();
        }
    }

    /**
     * Ignores bosses that are untagged or have no origin. Rewards only the first rite whose
     * center, ACTIVE state and stored UUID all match, so a tagged entity with a different UUID
     * earns nothing.
     */
    public void completeRitualBoss(ServerLevel level, LivingEntity boss) {
        if (!isRitualBoss(boss)) {
            return;
        }

        // Long.MIN_VALUE stands for a missing origin value.
        long origin = boss.getPersistentData().getLong(RITUAL_ORIGIN_TAG).orElse(Long.MIN_VALUE);
        if (origin == Long.MIN_VALUE) {
            return;
        }

        BlockPos center = BlockPos.of(origin);
        UUID uuid = boss.getUUID();

        for (int index = 0; index < this.rituals.size(); index++) {
            Ritual ritual = this.rituals.get(index);
            if (ritual.center().equals(center)
                    && ritual.state() == RitualState.ACTIVE
                    && !ritual.bossUuid().isEmpty()
                    && ritual.bossUuid().get().equals(uuid)) {
                createRewardChest(level, ritual);
                this.rituals.set(index, ritual.withReward());
                this.setDirty();
                return;
            }
        }
    }

    private void createRewardChest(ServerLevel level, Ritual ritual) {
        BlockPos center = ritual.center();
        // Replaces whatever block now stands at the center with a north-facing chest.
        level.setBlock(center, Blocks.CHEST.defaultBlockState()
                .setValue(ChestBlock.FACING, Direction.NORTH), Block.UPDATE_ALL);

        if (level.getBlockEntity(center) instanceof ChestBlockEntity chest) {
            List<ItemStack> rewards = ritual.boss().createRewards(level.getRandom());
            // Rewards fill slots in order from 0, limited by the chest's size.
            for (int slot = 0; slot < rewards.size() && slot < chest.getContainerSize(); slot++) {
                chest.setItem(slot, rewards.get(slot));
            }
            chest.setChanged();
        }

        level.playSound(null, center, SoundEvents.CHEST_OPEN,
                SoundSource.BLOCKS, 1.15F, 0.66F);
        level.sendParticles(ParticleTypes.END_ROD, center.getX() + 0.5,
                center.getY() + 0.8, center.getZ() + 0.5, 90, 0.72, 0.85, 0.72, 0.06);
        announce(level, center, Component.literal(
                "A single shared reward chest rises from the completed rite."));
    }

    /**
     * Looks the old record up by record equality; if it is not in the list, nothing changes and
     * nothing is marked dirty.
     */
    private void replaceRitual(Ritual oldRitual, Ritual newRitual) {
        int index = this.rituals.indexOf(oldRitual);
        if (index >= 0) {
            this.rituals.set(index, newRitual);
            this.setDirty();
        }
    }

    private static boolean isValidFrame(ServerLevel level, BlockPos center) {
        // The center must be a single plain chest with its block entity, so a half of a double
        // chest fails.
        if (!(level.getBlockEntity(center) instanceof ChestBlockEntity)
                || !level.getBlockState(center).is(Blocks.CHEST)
                || level.getBlockState(center).getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
            return false;
        }

        for (BlockPos corner : corners(center)) {
            if (!level.getBlockState(corner).is(Ghostworks.CURSED_BLOCK.get())) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasClearSummonSpace(ServerLevel level, BlockPos center) {
        for (int y = 1; y <= 4; y++) {
            if (!level.getBlockState(center.above(y)).isAir()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the center chunk and all four corner chunks, since every one of them is read or
     * changed during summoning.
     */
    private static boolean isRitualAreaLoaded(ServerLevel level, BlockPos center) {
        if (!level.hasChunkAt(center)) {
            return false;
        }
        for (BlockPos corner : corners(center)) {
            if (!level.hasChunkAt(corner)) {
                return false;
            }
        }
        return true;
    }

    private static BlockPos[] corners(BlockPos center) {
        // The order fixes which corner consumeCorner removes at each step.
        return new BlockPos[]{
                center.offset(-4, 0, -4), center.offset(4, 0, -4),
                center.offset(-4, 0, 4), center.offset(4, 0, 4)
        };
    }

    private static void announce(ServerLevel level, BlockPos pos, Component message) {
        for (ServerPlayer player : level.players()) {
            // Reaches non-spectator players within 72 blocks, measured as a 3D squared distance of
            // at most 5184.
            if (!player.isSpectator() && player.blockPosition().distSqr(pos) <= 72.0D * 72.0D) {
                player.sendSystemMessage(message);
            }
        }
    }

    /**
     * Immutable; each with* method returns a copy. A rite moves from SUMMONING to ACTIVE to REWARD
     * and is then removed from the list.
     */
    public record Ritual(BlockPos center, BossRitual boss, RitualState state, long startTime,
                         int elapsedTicks, Optional<UUID> bossUuid) {
        Ritual withElapsed(int elapsedTicks) {
            return new Ritual(this.center, this.boss, this.state,
                    this.startTime, elapsedTicks, this.bossUuid);
        }

        Ritual withActiveBoss(UUID uuid) {
            return new Ritual(this.center, this.boss, RitualState.ACTIVE,
                    this.startTime, this.elapsedTicks, Optional.of(uuid));
        }

        Ritual withReward() {
            return new Ritual(this.center, this.boss, RitualState.REWARD,
                    this.startTime, this.elapsedTicks, this.bossUuid);
        }
    }

    /**
     * Only SUMMONING and REWARD are handled by tick; ACTIVE rites wait for completeRitualBoss.
     */
    public enum RitualState {
        SUMMONING,
        ACTIVE,
        REWARD
    }

    /**
     * Each constant holds a display name used in messages and the exact offering its chest must
     * hold.
     */
    public enum BossRitual {
        SENTINEL("the Sentinel Overlord", 2_000, 2_000, List.of(
                new Ingredient(Ghostworks.REVIVAL_ETHER.get(), 1),
                new Ingredient(Items.NETHER_STAR, 1),
                new Ingredient(Ghostworks.PIXIE_DUST_ITEM.get(), 32),
                new Ingredient(Items.GOLD_BLOCK, 4),
                new Ingredient(Items.CRACKED_STONE_BRICKS, 16))),
        CURSED_KING("the Cursed King", -2_000, -2_000, List.of(
                new Ingredient(Ghostworks.REVIVAL_ETHER.get(), 1),
                new Ingredient(Items.NETHER_STAR, 1),
                new Ingredient(Ghostworks.PIXIE_DUST_ITEM.get(), 32),
                new Ingredient(Items.DARK_OAK_LOG, 64),
                new Ingredient(Items.MOSS_BLOCK, 32),
                new Ingredient(Items.VINE, 16))),
        MOON_EATER("the Moon-Eater", 2_000, -2_000, List.of(
                new Ingredient(Ghostworks.REVIVAL_ETHER.get(), 1),
                new Ingredient(Items.NETHER_STAR, 1),
                new Ingredient(Ghostworks.PIXIE_DUST_ITEM.get(), 32),
                new Ingredient(Items.PRISMARINE_BRICKS, 32),
                new Ingredient(Items.CRYING_OBSIDIAN, 8),
                new Ingredient(Items.WATER_BUCKET, 4)));

        private final String displayName;
        private final int regionX;
        private final int regionZ;
        private final List<Ingredient> ingredients;

        BossRitual(String displayName, int regionX, int regionZ, List<Ingredient> ingredients) {
            this.displayName = displayName;
            this.regionX = regionX;
            this.regionZ = regionZ;
            this.ingredients = ingredients;
        }

        // Picks the first boss whose structure center lies within RITUAL_RADIUS of the position.
        public static Optional<BossRitual> forPosition(ServerLevel level, BlockPos pos) {
            for (BossRitual ritual : BossRitual.values()) {
                // The distances are kept as long values so squaring them cannot overflow. A site
                // 100 blocks east of a center gives 10000, which is within 65536.
                long dx = pos.getX() - switch (ritual) {
                    case SENTINEL -> RuinedCastleData.get(level).getCenterX();
                    case CURSED_KING -> TreeLibraryData.get(level).getCenterX();
                    case MOON_EATER -> MoonEaterKeepData.get(level).getCenterX();
                };
                long dz = pos.getZ() - switch (ritual) {
                    case SENTINEL -> RuinedCastleData.get(level).getCenterZ();
                    case CURSED_KING -> TreeLibraryData.get(level).getCenterZ();
                    case MOON_EATER -> MoonEaterKeepData.get(level).getCenterZ();
                };
                if (dx * dx + dz * dz <= (long) RITUAL_RADIUS * RITUAL_RADIUS) {
                    return Optional.of(ritual);
                }
            }
            return Optional.empty();
        }

        public List<Ingredient> ingredients() {
            return this.ingredients;
        }

        /**
         * Reads the defeat flag of the matching structure's own saved data.
         */
        boolean hasNaturallyFallen(ServerLevel level) {
            return switch (this) {
                case SENTINEL -> RuinedCastleData.get(level).isBossDefeated();
                case CURSED_KING -> TreeLibraryData.get(level).isBossDefeated();
                case MOON_EATER -> MoonEaterKeepData.get(level).isBossDefeated();
            };
        }

        // The chest must hold exactly the required items and counts, nothing more.
        boolean matches(ChestBlockEntity chest) {
            // Adds up counts across slots for each item, so 32 pixie dust split as 20+12 still
            // matches; only the Item is compared, not other stack data.
            Map<Item, Integer> contents = new HashMap<>();
            for (int slot = 0; slot < chest.getContainerSize(); slot++) {
                ItemStack stack = chest.getItem(slot);
                if (!stack.isEmpty()) {
                    contents.merge(stack.getItem(), stack.getCount(), Integer::sum);
                }
            }

            Map<Item, Integer> required = new HashMap<>();
            for (Ingredient ingredient : this.ingredients) {
                // Required counts are merged the same way, in case an item is listed twice.
                required.merge(ingredient.item(), ingredient.count(), Integer::sum);
            }
            // Map equality rejects any extra item type and any count that is off by even one.
            return contents.equals(required);
        }

        /**
         * Each branch creates the boss for a spawn event, puts it at the middle of the center
         * block at the chest's height, and restores full health before adding it to the level. If
         * adding fails, it discards the boss and returns null. The Sentinel gets a random facing;
         * the others face 180 degrees.
         */
        Entity spawn(ServerLevel level, BlockPos center) {
            return switch (this) {
                case SENTINEL -> {
                    SentinelOverlordEntity boss = Ghostworks.SENTINEL_OVERLORD.get()
                            .create(level, EntitySpawnReason.EVENT);
                    if (boss != null) {
                        boss.snapTo(center.getX() + 0.5D, center.getY(),
                                center.getZ() + 0.5D, level.getRandom().nextFloat() * 360.0F, 0.0F);
                        boss.setHealth(boss.getMaxHealth());
                        if (!level.addFreshEntity(boss)) {
                            boss.discard();
                            boss = null;
                        }
                    }
                    yield boss;
                }
                case CURSED_KING -> {
                    CursedKingEntity boss = Ghostworks.CURSED_KING.get()
                            .create(level, EntitySpawnReason.EVENT);
                    if (boss != null) {
                        boss.snapTo(center.getX() + 0.5D, center.getY(),
                                center.getZ() + 0.5D, 180.0F, 0.0F);
                        boss.setHealth(boss.getMaxHealth());
                        if (!level.addFreshEntity(boss)) {
                            boss.discard();
                            boss = null;
                        }
                    }
                    yield boss;
                }
                case MOON_EATER -> {
                    MoonEaterEntity boss = Ghostworks.MOON_EATER.get()
                            .create(level, EntitySpawnReason.EVENT);
                    if (boss != null) {
                        boss.snapTo(center.getX() + 0.5D, center.getY(),
                                center.getZ() + 0.5D, 180.0F, 0.0F);
                        boss.setHealth(boss.getMaxHealth());
                        if (!level.addFreshEntity(boss)) {
                            boss.discard();
                            boss = null;
                        }
                    }
                    yield boss;
                }
            };
        }

        /**
         * nextInt(n) gives 0 to n-1, so 2 + nextInt(3) yields 2 to 4. The Sentinel sword drops
         * with a 35% chance, the Cursed King gives one of two items, and the Moon-Eater fang is
         * always added.
         */
        List<ItemStack> createRewards(RandomSource random) {
            List<ItemStack> rewards = new ArrayList<>();
            switch (this) {
                case SENTINEL -> {
                    rewards.add(stack(Items.GOLD_BLOCK, 2 + random.nextInt(3)));
                    rewards.add(stack(Items.IRON_BLOCK, 3 + random.nextInt(4)));
                    rewards.add(stack(Ghostworks.PIXIE_DUST_ITEM.get(), 16 + random.nextInt(17)));
                    rewards.add(stack(Items.DIAMOND, 3 + random.nextInt(3)));
                    if (random.nextFloat() < 0.35F) {
                        rewards.add(Ghostworks.SENTINEL_SWORD.get().getDefaultInstance());
                    }
                }
                case CURSED_KING -> {
                    rewards.add(stack(Items.EMERALD_BLOCK, 2 + random.nextInt(3)));
                    rewards.add(stack(Items.MOSS_BLOCK, 16 + random.nextInt(17)));
                    rewards.add(stack(Ghostworks.PIXIE_DUST_ITEM.get(), 24 + random.nextInt(17)));
                    rewards.add(stack(Items.DIAMOND, 4 + random.nextInt(4)));
                    if (random.nextBoolean()) {
                        rewards.add(Ghostworks.TOTEM_OF_SATISFACTION.get().getDefaultInstance());
                    } else {
                        rewards.add(Ghostworks.COLOSSAL_ROOT_HAMMER.get().getDefaultInstance());
                    }
                }
                case MOON_EATER -> {
                    rewards.add(stack(Items.PRISMARINE_CRYSTALS, 12 + random.nextInt(13)));
                    rewards.add(stack(Items.CRYING_OBSIDIAN, 3 + random.nextInt(4)));
                    rewards.add(stack(Ghostworks.PIXIE_DUST_ITEM.get(), 24 + random.nextInt(17)));
                    rewards.add(stack(Items.DIAMOND, 4 + random.nextInt(4)));
                    rewards.add(Ghostworks.MOON_EATER_FANG.get().getDefaultInstance());
                }
            }
            return rewards;
        }

        /**
         * Sets the count without clamping it; the counts rolled above go up to 40.
         */
        private static ItemStack stack(net.minecraft.world.item.Item item, int count) {
            ItemStack stack = new ItemStack(item);
            stack.setCount(count);
            return stack;
        }
    }

    /**
     * stack clamps the amount to the item's default max stack size, so a water bucket asked for 4
     * yields 1.
     */
    public record Ingredient(net.minecraft.world.item.Item item, int count) {
        ItemStack stack(int amount) {
            return new ItemStack(this.item, Math.min(amount, this.item.getDefaultMaxStackSize()));
        }
    }
}
