/*
 * Tracks which staff spells each player has earned by fighting bosses, as booleans in the player's
 * persistent data. Damage events stamp each attacking player onto the boss with the current
 * overworld time. When the boss dies, players stamped within the last 2400 ticks who are online,
 * alive, in the same level and within 128 blocks get every spell tied to that boss's name. mask
 * turns the stored flags into a bit set after a one-time migration, and unlocked tests a single
 * bit. Other handlers copy the data across respawn and remove a player's guard entity on logout or
 * dimension change.
 */
package com.telrenor.ghostworks.staff;

import com.telrenor.ghostworks.entity.AbyssalGuardianEntity;
import com.telrenor.ghostworks.entity.BoneCarverEntity;
import com.telrenor.ghostworks.entity.CrimsonFirstEvilDragonEntity;
import com.telrenor.ghostworks.entity.CursedKingEntity;
import com.telrenor.ghostworks.entity.DemonSlayerBossEntity;
import com.telrenor.ghostworks.entity.DuneJackalEntity;
import com.telrenor.ghostworks.entity.FirstCurseEntity;
import com.telrenor.ghostworks.entity.GraveboundEntity;
import com.telrenor.ghostworks.entity.MoldkeeperEntity;

import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class StaffProgress {
    public static final String DATA = "GhostworksStaff";
    public static final String PARTICIPANTS = "GhostworksStaffParticipants";

    /**
     * Reads the overworld clock from every dimension, so timestamps written in one level compare
     * correctly in another.
     */
    public static long now(ServerLevel level) {
        return level.getServer().overworld().getGameTime();
    }

    public static CompoundTag data(Player player) {
        CompoundTag root = player.getPersistentData();
        // Creating the compound first means the orElseThrow below always finds it, and writes to
        // the returned tag stay in the player's data.
        if (!root.contains(DATA)) {
            root.put(DATA, new CompoundTag());
        }
        return root.getCompound(DATA).orElseThrow();
    }

    public static int mask(Player player) {
        CompoundTag tag = data(player);
        // One-time migration of the older dragon-kill flag
        if (!tag.getBooleanOr("Migrated", false)) {
            // A player carrying the old dragon flag gets CRIMSON_ORB. The Migrated flag is set
            // whether or not they had it, so this block runs once per player.
            if (player.getPersistentData().getBooleanOr(
                    "GhostworksCrimsonDragonDefeated",
                    false)) {
                tag.putBoolean(StaffSpell.CRIMSON_ORB.id, true);
            }
            tag.putBoolean("Migrated", true);
        }
        if (player.isCreative()) {
            // Creative players get all twelve bits, 4095, but nothing is written, so leaving
            // creative restores the earned set.
            return 0b111111111111;
        }
        int mask = 0;
        // Each stored true flag sets its spell's bit; stored flags for only blue_fire and
        // root_grasp give 1 | 8 = 9.
        for (StaffSpell spell : StaffSpell.values()) {
            if (tag.getBooleanOr(spell.id, false)) {
                mask |= spell.bit();
            }
        }
        return mask;
    }

    public static boolean unlocked(Player player, StaffSpell spell) {
        return (mask(player) & spell.bit()) != 0;
    }

    /**
     * These strings must match the boss field of StaffSpell exactly, because grant compares them;
     * the empty string marks a non-boss and makes record and death return early.
     */
    public static String boss(LivingEntity entity) {
        if (entity instanceof BoneCarverEntity) {
            return "Bone Carver";
        }
        if (entity instanceof CursedKingEntity) {
            return "Cursed King";
        }
        if (entity instanceof AbyssalGuardianEntity) {
            return "Abyssal Custodian";
        }
        if (entity instanceof DuneJackalEntity) {
            return "Dune Jackal";
        }
        if (entity instanceof GraveboundEntity) {
            return "Gravebound";
        }
        if (entity instanceof DemonSlayerBossEntity) {
            return "Demon Slayer Boss";
        }
        if (entity instanceof MoldkeeperEntity) {
            return "Moldkeeper";
        }
        if (entity instanceof FirstCurseEntity) {
            return "First Evil (first form)";
        }
        if (entity instanceof CrimsonFirstEvilDragonEntity) {
            return "First Evil (final form)";
        }
        return "";
    }

    public static Player attacker(DamageSource source) {
        Entity entity = source.getEntity();
        if (entity instanceof Player player) {
            return player;
        }
        // Damage from an owned creature credits the player at the root of its owner chain.
        if (entity instanceof OwnableEntity owned && owned.getRootOwner() instanceof Player owner) {
            return owner;
        }
        return null;
    }

    public static void record(LivingEntity boss, DamageSource source) {
        if (boss(boss).isEmpty() || !(boss.level() instanceof ServerLevel level)) {
            return;
        }
        Player player = attacker(source);
        if (player == null || player.isSpectator()) {
            return;
        }
        // The tag maps player UUID strings to the game time of their last hit; a fresh tag from
        // orElseGet is not attached to the boss, which is why it is put back below.
        CompoundTag participants = boss.getPersistentData().getCompound(PARTICIPANTS).orElseGet(CompoundTag::new);
        long now = now(level);
        // Forget players whose last hit is outside the encounter window
        for (String key : Set.copyOf(participants.keySet())) {
            if (now - participants.getLongOr(key, 0L) > 2400L) {
                participants.remove(key);
            }
        }
        // Writing after the sweep keeps the current attacker even on their first hit, and a repeat
        // hit only refreshes the time.
        participants.putLong(player.getUUID().toString(), now);
        boss.getPersistentData().put(PARTICIPANTS, participants);
    }

    @SubscribeEvent
    public static void damage(LivingDamageEvent.Post event) {
        // Hits whose inflicted damage came to zero do not make a player a participant.
        if (event.getInflictedDamage() > 0.0f) {
            record(event.getEntity(), event.getSource());
        }
    }

    /**
     * Records the hit on the first form, then copies its whole participant list onto the dragon.
     * Players who fought only the first form can then be credited when the dragon dies, and the
     * copy keeps the two tags separate.
     */
    public static void carry(FirstCurseEntity first, CrimsonFirstEvilDragonEntity dragon, DamageSource source) {
        record(first, source);
        first.getPersistentData().getCompound(PARTICIPANTS).ifPresent(tag -> dragon.getPersistentData().put(
                PARTICIPANTS,
                tag.copy()));
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // A canceled death grants nothing.
        if (event.isCanceled() || boss(dead).isEmpty() || !(dead.level() instanceof ServerLevel level)) {
            return;
        }
        // Recording the killing blow first keeps the killer in the list even if all their earlier
        // hits have expired.
        record(dead, event.getSource());
        CompoundTag participants = dead.getPersistentData().getCompound(PARTICIPANTS).orElseGet(CompoundTag::new);
        for (String key : participants.keySet()) {
            // Uses the same 2400-tick window as record; stale entries are skipped here, not
            // removed.
            if (now(level) - participants.getLongOr(key, 0L) > 2400L) {
                continue;
            }
            ServerPlayer target;
            try {
                // A key that is not a valid UUID is skipped instead of ending the loop.
                target = level.getServer().getPlayerList().getPlayer(UUID.fromString(key));
            } catch (IllegalArgumentException ignored) {
                continue;
            }
            // The distance test uses the square, 128 × 128 = 16384, so a player exactly 128 blocks
            // away still qualifies.
            if (target != null
                    && target.level() == level
                    && target.isAlive()
                    && !target.isSpectator()
                    && !(target.distanceToSqr(dead) > 128.0 * 128.0)) {
                grant(target, boss(dead));
            }
        }
    }

    public static void grant(Player player, String boss) {
        // Called for its side effects: it creates the data tag and runs the migration before any
        // flag is written.
        mask(player);
        boolean changed = false;
        for (StaffSpell spell : StaffSpell.values()) {
            // Every spell with this boss name unlocks at once, which is three for Bone Carver and
            // two for Abyssal Custodian; spells already held are left as they are.
            if (spell.boss.equals(boss) && !data(player).getBooleanOr(spell.id, false)) {
                data(player).putBoolean(spell.id, true);
                changed = true;
            }
        }
        // The message goes out only when at least one spell was new, so repeat kills stay silent.
        if (changed) {
            player.sendSystemMessage(Component.translatable("message.ghostworks.staff_unlock", boss));
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // Copies the whole staff tag, unlock flags and stored guard id alike, from the old player
        // entity to the new one.
        event.getOriginal().getPersistentData().getCompound(DATA).ifPresent(tag -> event.getEntity().getPersistentData().put(
                DATA,
                tag.copy()));
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // Runs the migration as soon as the player joins.
        mask(event.getEntity());
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        removeGuard(event.getEntity());
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        removeGuard(event.getEntity());
    }

    public static void removeGuard(Player player) {
        // The key is removed before the lookup, so the guard id is forgotten even when the id does
        // not parse or no entity is found.
        String old = data(player).getStringOr("Guard", "");
        data(player).remove("Guard");
        if (old.isEmpty() || !(player instanceof ServerPlayer server)) {
            return;
        }
        try {
            UUID id = UUID.fromString(old);
            // Searches every level because the guard may be in a different dimension from the
            // player, and discards an entity only if it is a MossrotGuardEntity.
            for (ServerLevel level : server.level().getServer().getAllLevels()) {
                Entity guard = level.getEntity(id);
                if (guard instanceof MossrotGuardEntity) {
                    guard.discard();
                }
            }
        } catch (IllegalArgumentException ignored) {
        }
    }
}
