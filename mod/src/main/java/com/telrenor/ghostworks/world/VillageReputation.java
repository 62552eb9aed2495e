/*
 * Tracks, in each player's persistent data, the bell of the village they sleep at, how many nights
 * they have been credited there and the last day credited. handleCompletedSleep filters wake-ups
 * to full overworld sleeps that end outside night in a village with a bell, then calls
 * creditVillageSleep. That method updates the counters, adds gossip to nearby villagers and sends
 * progress messages. Reaching NIGHTS_TO_RESIDENCY makes the player a resident, which
 * awardHeartAfterRaid requires. Holding the heart item makes tickHeartDiscount keep Hero of the
 * Village topped up. copyPersistentData carries the four tags over to a respawned player.
 */
package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class VillageReputation {
    public static final int NIGHTS_TO_RESIDENCY = 3;
    public static final int MAX_REPUTATION_NIGHTS = 10;
    public static final int HEART_DISCOUNT_AMPLIFIER = 4; // Level 5

    /**
     * The prefixed keys share the player's persistent data tag with other data and must stay
     * unchanged, or saved progress stops loading.
     */
    private static final String HOME_BELL_TAG = "GhostworksVillageHomeBell";
    private static final String HOME_DIMENSION_TAG = "GhostworksVillageHomeDimension";
    private static final String SLEEP_COUNT_TAG = "GhostworksVillageSleepCount";
    private static final String LAST_SLEEP_DAY_TAG = "GhostworksVillageLastSleepDay";

    private VillageReputation() {}

    public static void handleCompletedSleep(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return;
        // The night check rejects a wake-up while the clock is still between 13,000 and 23,000, so
        // only a sleep that carried the player past night counts.
        if (level.dimension() != Level.OVERWORLD || !player.isSleepingLongEnough() || isOverworldNight(level)) return;

        BlockPos bedPos = player.getSleepingPos().orElse(player.blockPosition());
        if (!level.isVillage(bedPos)) return;
        BlockPos bell = VillageGuardData.findNearestBell(level, bedPos);
        if (bell == null) return;

        // Integer division gives a day index; for example, a clock time of 50,000 gives day 2.
        long day = level.getOverworldClockTime() / 24_000L;
        creditVillageSleep(player, bell, day);
    }

    /**
     * Returns the player's count after the credit. A second credit at the same post and dimension
     * on the same day returns the current count and changes nothing, so sleeps do not stack within
     * one day.
     */
    public static int creditVillageSleep(ServerPlayer player, BlockPos bell, long day) {
        CompoundTag data = player.getPersistentData();
        String dimension = player.level().dimension().identifier().toString();
        // Long.MIN_VALUE and an empty string stand for no saved home. Both the bell and the
        // dimension must match for progress to continue.
        boolean samePost = data.getLong(HOME_BELL_TAG).orElse(Long.MIN_VALUE) == bell.asLong()
                && dimension.equals(data.getStringOr(HOME_DIMENSION_TAG, ""));
        long lastSleepDay = data.getLong(LAST_SLEEP_DAY_TAG).orElse(Long.MIN_VALUE);
        if (samePost && lastSleepDay == day) {
            return getSleepCount(player);
        }

        // Sleeping at a different bell restarts the count at 1 there.
        int previous = samePost ? getSleepCount(player) : 0;
        int count = Math.min(MAX_REPUTATION_NIGHTS, previous + 1);
        // Only a player who was already at the cap before this night is treated as maxed, which
        // silences the messages below.
        boolean alreadyResident = samePost && previous >= MAX_REPUTATION_NIGHTS;

        data.putLong(HOME_BELL_TAG, bell.asLong());
        data.putString(HOME_DIMENSION_TAG, dimension);
        data.putInt(SLEEP_COUNT_TAG, count);
        data.putLong(LAST_SLEEP_DAY_TAG, day);

        if (player.level() instanceof ServerLevel level) {
            spreadPositiveGossip(level, player, bell);
            level.playSound(null, player.blockPosition(), SoundEvents.VILLAGER_YES, SoundSource.PLAYERS, 0.65F, 1.08F);
        }

        // Example messages: going from 1 to 2 sends the reputation message with (2, 3); going from
        // 2 to 3 sends the resident message; going from 5 to 6 sends the growth message with (6,
        // 10); going from 9 to 10 sends (10, 10); later nights are silent.
        if (alreadyResident) {
            // Reputation already maxed, no further status messages
        } else if (previous < NIGHTS_TO_RESIDENCY && count >= NIGHTS_TO_RESIDENCY) {
            player.sendSystemMessage(Component.translatable("message.ghostworks.village_resident"));
        } else {
            player.sendSystemMessage(Component.translatable(
                    count < NIGHTS_TO_RESIDENCY ? "message.ghostworks.village_reputation" : "message.ghostworks.village_reputation_growth",
                    count, count < NIGHTS_TO_RESIDENCY ? NIGHTS_TO_RESIDENCY : MAX_REPUTATION_NIGHTS));
        }
        return count;
    }

    public static int getSleepCount(ServerPlayer player) {
        // Clamping keeps a missing or out-of-range stored value within 0 to 10.
        return Math.clamp(player.getPersistentData().getInt(SLEEP_COUNT_TAG).orElse(0), 0, MAX_REPUTATION_NIGHTS);
    }

    public static boolean isResident(ServerPlayer player) {
        return getSleepCount(player) >= NIGHTS_TO_RESIDENCY;
    }

    public static boolean awardHeartAfterRaid(ServerPlayer player) {
        // hasHeart checks only the player's inventory, so a resident who no longer carries a heart
        // can be awarded another.
        if (!isResident(player) || hasHeart(player)) return false;

        ItemStack heart = createHeartStack();
        // If the inventory cannot take the heart, it is dropped at the player instead.
        if (!player.addItem(heart)) player.drop(heart, false);

        player.sendSystemMessage(Component.translatable("message.ghostworks.heart_of_the_city_awarded"));
        if (player.level() instanceof ServerLevel level) {
            level.playSound(null, player.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                    SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        return true;
    }

    public static void tickHeartDiscount(ServerPlayer player) {
        // Runs once every 20 player ticks and only while a heart is in the inventory.
        if (player.tickCount % 20 != 0 || !hasHeart(player)) return;

        MobEffectInstance current = player.getEffect(MobEffects.HERO_OF_THE_VILLAGE);
        // The effect is refreshed when it is missing, weaker than level 5 or has under 30 ticks
        // left. The new 60-tick ambient effect, with no particles and a visible icon, outlasts the
        // 20-tick check interval, so it never lapses while the heart is held.
        if (current == null || current.getAmplifier() < HEART_DISCOUNT_AMPLIFIER || current.getDuration() < 30) {
            player.addEffect(new MobEffectInstance(MobEffects.HERO_OF_THE_VILLAGE, 60, HEART_DISCOUNT_AMPLIFIER, true, false, true));
        }
    }

    /**
     * Each tag is copied only if present, and a blank dimension is skipped, so a player who never
     * slept in a village keeps empty data.
     */
    public static void copyPersistentData(ServerPlayer original, ServerPlayer respawned) {
        CompoundTag source = original.getPersistentData();
        CompoundTag target = respawned.getPersistentData();
        source.getLong(HOME_BELL_TAG).ifPresent(value -> target.putLong(HOME_BELL_TAG, value));
        String dim = source.getStringOr(HOME_DIMENSION_TAG, "");
        if (!dim.isBlank()) target.putString(HOME_DIMENSION_TAG, dim);
        source.getInt(SLEEP_COUNT_TAG).ifPresent(value -> target.putInt(SLEEP_COUNT_TAG, value));
        source.getLong(LAST_SLEEP_DAY_TAG).ifPresent(value -> target.putLong(LAST_SLEEP_DAY_TAG, value));
    }

    private static void spreadPositiveGossip(ServerLevel level, ServerPlayer player, BlockPos bell) {
        // Gossip reaches living villagers in a 97×33×97 box around the bell.
        AABB village = new AABB(bell).inflate(48.0, 16.0, 48.0);
        for (Villager villager : level.getEntitiesOfClass(Villager.class, village, LivingEntity::isAlive)) {
            villager.getGossips().add(player.getUUID(), GossipType.MINOR_POSITIVE, 5);
        }
    }

    private static boolean isOverworldNight(ServerLevel level) {
        // Time of day wraps every 24,000 ticks; the bounds 13,000 to 23,000 are inclusive.
        long time = level.getOverworldClockTime() % 24_000L;
        return time >= 13_000L && time <= 23_000L;
    }

    private static boolean hasHeart(ServerPlayer player) {
        return player.getInventory().contains(Ghostworks.HEART_OF_THE_CITY.get().getDefaultInstance());
    }

    private static ItemStack createHeartStack() {
        return Ghostworks.HEART_OF_THE_CITY.get().getDefaultInstance();
    }
}
