/*
 * Runs a per-player challenge that awards the Stillveil Aegis once the player has stayed still for
 * 24 hours of real time, and runs the veil of a held aegis. tick is called per player and handles
 * the veil first, then the challenge. Accumulated milliseconds and the received flag live in the
 * player's persistent data. The last position, dimension, clock sample and knockback window live
 * in the static RUNTIME map, keyed by UUID. noteKnockback opens a grace window, and logout, death
 * and forced-movement hooks drop the runtime entry. While the veil is up, monsters near the player
 * that target them lose that target, except bosses that are immune.
 */
package com.telrenor.ghostworks;

import com.telrenor.ghostworks.entity.CursedFairyEntity;
import com.telrenor.ghostworks.entity.CursedKingEntity;
import com.telrenor.ghostworks.entity.DemonSlayerBossEntity;
import com.telrenor.ghostworks.entity.EverbloomMatriarchEntity;
import com.telrenor.ghostworks.entity.FirstCurseEntity;
import com.telrenor.ghostworks.entity.MoldkeeperEntity;
import com.telrenor.ghostworks.entity.SentinelOverlordEntity;
import com.telrenor.ghostworks.entity.VoidstalkerEntity;
import com.telrenor.ghostworks.item.StillveilAegisItem;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Tracks 24 hours of standing still, which awards the Stillveil Aegis,
 * and runs the veil of a held aegis.
 */
public final class StillveilChallenge {
    /**
     * Once true, tick skips the challenge entirely and discards runtime state, so the aegis is
     * awarded at most once.
     */
    public static final String RECEIVED_TAG = "ghostworks:received_stillveil_aegis";

    /**
     * Milliseconds of wall-clock stillness gathered so far; only resetProgress clears it.
     */
    public static final String PROGRESS_MILLIS_TAG = "ghostworks:stillveil_progress_millis";
    /**
     * The highest whole hour already announced, so each hour's message is sent once.
     */
    public static final String NOTIFIED_HOUR_TAG = "ghostworks:stillveil_notified_hour";
    /**
     * The game time until which the veil stays broken after breakVeil.
     */
    public static final String REVEALED_UNTIL_TAG = "ghostworks:stillveil_revealed_until";
    /**
     * 24 hours expressed in milliseconds: 86,400,000.
     */
    private static final long REQUIRED_MILLIS = 24L * 60L * 60L * 1_000L;
    private static final long HOUR_MILLIS = 60L * 60L * 1_000L;
    /**
     * A squared distance, so any move longer than 0.0001 blocks between samples counts as
     * movement.
     */
    private static final double POSITION_EPSILON_SQR = 1.0E-8D;
    /**
     * A squared distance: a jump of more than 2 blocks between samples is treated as a teleport
     * and always resets, even during knockback or sleep.
     */
    private static final double TELEPORT_DISTANCE_SQR = 4.0D;
    /**
     * Held only in memory and not synchronized. Each entry also holds the ServerPlayer object it
     * was made for, so a new player object for the same UUID gets a fresh entry.
     */
    private static final Map<UUID, RuntimeState> RUNTIME = new HashMap<>();

    private StillveilChallenge() {
    }

    /**
     * The veil is ticked before the received check, so players who already own the aegis still get
     * veil behaviour.
     */
    public static void tick(ServerPlayer player) {
        tickVeil(player);
        if (player.getPersistentData().getBooleanOr(RECEIVED_TAG, false)) {
            RUNTIME.remove(player.getUUID());
            return;
        }

        long now = System.currentTimeMillis();
        RuntimeState state = RUNTIME.get(player.getUUID());
        // The first sighting, or a different ServerPlayer object, only records a baseline and
        // returns, so that tick adds no progress.
        if (state == null || state.player != player) {
            RUNTIME.put(player.getUUID(), new RuntimeState(player, now));
            return;
        }

        // Wall-clock time since the last sample, clamped to 0..5000 ms. A clock going backwards
        // adds nothing, and a 30-second stall adds only 5 seconds.
        long elapsed = Math.clamp(now - state.sampleMillis, 0L, 5_000L);
        state.sampleMillis = now;

        boolean dimensionChanged = state.dimension != player.level().dimension();
        double dx = player.getX() - state.x;
        double dy = player.getY() - state.y;
        double dz = player.getZ() - state.z;
        double movedSqr = dx * dx + dy * dy + dz * dz;
        // A dimension change, riding, or swimming resets progress no matter how far the player
        // moved.
        boolean invalidState = dimensionChanged || player.isPassenger() || player.isSwimming();
        boolean teleported = movedSqr > TELEPORT_DISTANCE_SQR;

        // Small movement while sleeping or in the tick the player wakes up
        // does not count as voluntary movement.
        boolean sleepMovement = player.isSleeping() || state.wasSleeping;
        // Movement during the knockback window is excused, but a move past the teleport distance
        // still resets.
        boolean voluntaryMovement = movedSqr > POSITION_EPSILON_SQR && state.knockbackTicks <= 0 && !sleepMovement;
        if (invalidState || teleported || voluntaryMovement) {
            resetProgress(player);
        } else {
            // Progress is stored on every still tick, so it is kept across logouts along with the
            // rest of persistent data.
            long progress = player.getPersistentData().getLongOr(PROGRESS_MILLIS_TAG, 0L) + elapsed;
            player.getPersistentData().putLong(PROGRESS_MILLIS_TAG, progress);
            announceHourlyProgress(player, progress);
            if (progress >= REQUIRED_MILLIS) {
                complete(player);
            }
        }

        // The baseline is refreshed even after a reset, so the next tick measures from the
        // player's new spot.
        state.x = player.getX();
        state.y = player.getY();
        state.z = player.getZ();
        state.dimension = player.level().dimension();
        // Stored so that the tick after waking up is still treated as sleep movement.
        state.wasSleeping = player.isSleeping();
        // The knockback window counts down one per tick until it reaches zero.
        if (state.knockbackTicks > 0) {
            state.knockbackTicks--;
        }
    }

    /**
     * Opens a 20-tick window in which small moves do not reset progress. It does nothing if this
     * exact player object has no runtime entry yet.
     */
    public static void noteKnockback(ServerPlayer player) {
        RuntimeState state = RUNTIME.get(player.getUUID());
        if (state != null && state.player == player) {
            state.knockbackTicks = 20;
        }
    }

    /**
     * Only the runtime entry is dropped. Persistent progress stays, and the next tick records a
     * new baseline.
     */
    public static void logout(Player player) {
        RUNTIME.remove(player.getUUID());
    }

    /**
     * Death clears both the runtime entry and the stored progress, so the count starts over.
     */
    public static void resetAfterDeath(Player player) {
        RUNTIME.remove(player.getUUID());
        resetProgress(player);
    }

    /** Forced movement breaks the challenge. */
    public static void resetForForcedMovement(Player player) {
        // Same effect as resetAfterDeath: the next tick starts a new baseline from zero progress.
        RUNTIME.remove(player.getUUID());
        resetProgress(player);
    }

    /**
     * The received flag and the veil reveal time are left untouched.
     */
    private static void resetProgress(Player player) {
        player.getPersistentData().remove(PROGRESS_MILLIS_TAG);
        player.getPersistentData().remove(NOTIFIED_HOUR_TAG);
    }

    private static void announceHourlyProgress(ServerPlayer player, long progress) {
        // Whole hours plus leftover minutes. For example, 9,000,000 ms gives 2 hours and 1,800,000
        // / 60,000 = 30 minutes.
        int completedHours = (int) (progress / HOUR_MILLIS);
        // Hour 0 is not announced, and neither is hour 24 or later; reaching 24 is handled by
        // complete instead.
        if (completedHours <= 0 || completedHours >= 24) return;
        int last = player.getPersistentData().getIntOr(NOTIFIED_HOUR_TAG, 0);
        // A later tick within the same hour, or an hour already announced, sends nothing.
        if (completedHours <= last) return;
        player.getPersistentData().putInt(NOTIFIED_HOUR_TAG, completedHours);
        long minuteRemainder = (progress % HOUR_MILLIS) / 60_000L;
        player.sendSystemMessage(Component.translatable(
                "message.ghostworks.stillveil_progress", completedHours, minuteRemainder
        ).withStyle(ChatFormatting.DARK_PURPLE));
    }

    private static void complete(ServerPlayer player) {
        // The flag is set and the runtime entry removed before the item is given, so later ticks
        // skip the challenge.
        player.getPersistentData().putBoolean(RECEIVED_TAG, true);
        resetProgress(player);
        RUNTIME.remove(player.getUUID());

        ItemStack shield = StillveilAegisItem.bindTo(Ghostworks.STILLVEIL_AEGIS.get().getDefaultInstance(), player);
        // If the inventory is full, the aegis drops at the player's feet. It aims at the owner's
        // UUID, has a 40-tick pickup delay, and never expires.
        if (!player.addItem(shield)) {
            ItemEntity drop = new ItemEntity(player.level(), player.getX(), player.getY() + 0.25D, player.getZ(), shield);
            drop.setPickUpDelay(40);
            drop.setTarget(player.getUUID());
            drop.setUnlimitedLifetime();
            player.level().addFreshEntity(drop);
        }

        // The advancement is looked up by ID, and the award is skipped if the server has no such
        // advancement.
        AdvancementHolder advancement = player.level().getServer().getAdvancements()
                .get(Identifier.fromNamespaceAndPath("ghostworks", "still_as_the_forgotten"));
        if (advancement != null) {
            player.getAdvancements().award(advancement, "earned");
        }
        Component announcement = Component.translatable(
                "message.ghostworks.stillveil_earned", player.getDisplayName()
        ).withStyle(ChatFormatting.LIGHT_PURPLE);
        // The announcement goes to every player on the server, not only the winner.
        player.level().getServer().getPlayerList().broadcastSystemMessage(announcement, false);
        player.level().playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 1.2F, 0.62F);
        player.level().sendParticles(ParticleTypes.SOUL_FIRE_FLAME, player.getX(), player.getY() + 1.0D, player.getZ(),
                60, 0.8D, 1.0D, 0.8D, 0.04D);
    }

    public static void breakVeil(Player player) {
        // Does nothing unless a usable aegis is held. Otherwise it hides the veil for the next 100
        // game ticks, and each call pushes that end time forward.
        if (!isHoldingUsableAegis(player)) return;
        player.getPersistentData().putLong(REVEALED_UNTIL_TAG, player.level().getGameTime() + 100L);
    }

    public static boolean isVeilActive(Player player) {
        // All three must hold: a usable aegis in either hand, the reveal time reached (0 when
        // unset), and the aegis not being actively used.
        return isHoldingUsableAegis(player)
                && player.level().getGameTime() >= player.getPersistentData().getLongOr(REVEALED_UNTIL_TAG, 0L)
                && (!player.isUsingItem() || !player.getUseItem().is(Ghostworks.STILLVEIL_AEGIS.get()));
    }

    private static boolean isHoldingUsableAegis(Player player) {
        ItemStack main = player.getMainHandItem();
        // The main hand is checked first. An offhand aegis counts only if the main hand has no
        // usable one.
        if (main.is(Ghostworks.STILLVEIL_AEGIS.get()) && StillveilAegisItem.canUseVeil(main, player)) return true;
        ItemStack offhand = player.getOffhandItem();
        return offhand.is(Ghostworks.STILLVEIL_AEGIS.get()) && StillveilAegisItem.canUseVeil(offhand, player);
    }

    private static void tickVeil(ServerPlayer player) {
        // Letting go of the aegis clears any pending reveal time, so picking it up again starts
        // with the veil up.
        if (!isHoldingUsableAegis(player)) {
            player.getPersistentData().remove(REVEALED_UNTIL_TAG);
            return;
        }
        // Using the aegis calls breakVeil every tick, so the veil returns 100 ticks after use
        // stops.
        if (player.isUsingItem() && player.getUseItem().is(Ghostworks.STILLVEIL_AEGIS.get())) breakVeil(player);

        ServerLevel level = player.level();
        if (!isVeilActive(player)) {
            // While the veil is broken, a particle burst shows every 10 player ticks.
            if (player.tickCount % 10 == 0) {
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + 0.15D, player.getZ(),
                        3, 0.35D, 0.08D, 0.35D, 0.01D);
            }
            return;
        }

        // Covers 64 blocks horizontally and 32 vertically beyond the player's bounding box.
        AABB area = player.getBoundingBox().inflate(64.0D, 32.0D, 64.0D);
        for (Monster monster : level.getEntitiesOfClass(Monster.class, area, mob -> !isImmuneBoss(mob))) {
            Entity target = monster.getTarget();
            // Only monsters whose current target is this player, matched by UUID, lose their
            // target and stop pathing. The clearing is repeated every tick.
            if (target != null && target.getUUID().equals(player.getUUID())) {
                monster.setTarget(null);
                monster.getNavigation().stop();
            }
        }
        // While the veil is up, faint soul particles show every 40 ticks.
        if (player.tickCount % 40 == 0) {
            level.sendParticles(ParticleTypes.SOUL, player.getX(), player.getY() + 0.08D, player.getZ(),
                    2, 0.42D, 0.04D, 0.42D, 0.005D);
        }
    }

    private static boolean isImmuneBoss(Monster mob) {
        // Because && binds tighter than ||, a Voidstalker is immune only when ascended. Every
        // other listed type is always immune.
        return mob instanceof WitherBoss || mob instanceof Warden
                || mob instanceof DemonSlayerBossEntity
                || mob instanceof CursedFairyEntity || mob instanceof EverbloomMatriarchEntity
                || mob instanceof MoldkeeperEntity || mob instanceof SentinelOverlordEntity
                || mob instanceof CursedKingEntity || mob instanceof FirstCurseEntity
                || mob instanceof VoidstalkerEntity w && w.isAscended();
    }

    /** Whether the entity is a boss that ignores the veil. */
    public static boolean isImmuneBoss(Entity entity) {
        // Also covers the Ender Dragon, which the Monster overload does not name.
        return entity instanceof EnderDragon || entity instanceof WitherBoss || entity instanceof Warden
                || entity instanceof Monster m && isImmuneBoss(m);
    }

    /**
     * Per-player sample from the previous tick, used to measure movement and elapsed time.
     * knockbackTicks starts at 0.
     */
    private static final class RuntimeState {
        private final ServerPlayer player;
        private double x;
        private double y;
        private double z;
        private ResourceKey<Level> dimension;
        private long sampleMillis;
        private int knockbackTicks;
        private boolean wasSleeping;

        private RuntimeState(ServerPlayer player, long now) {
            this.player = player;
            this.x = player.getX();
            this.y = player.getY();
            this.z = player.getZ();
            this.dimension = player.level().dimension();
            this.sampleMillis = now;
            this.wasSleeping = player.isSleeping();
        }
    }
}
