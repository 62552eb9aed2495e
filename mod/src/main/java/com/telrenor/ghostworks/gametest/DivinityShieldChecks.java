/*
 * Game tests for the Shield of Divinity. A fake survival player captures the shield's chat and
 * action-bar messages. Damage is applied directly, and player tick events are posted by hand to
 * drive the shield's timers. `balance` runs one long sequence in which each step depends on the
 * dust counts, persistent-data keys and game time left by the step before. `wake` uses scheduled
 * delays to test that use must be held for five continuous seconds.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.item.PixieBagItem;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

final class DivinityShieldChecks {
    /**
     * These keys are read and written directly in player persistent data, or in the shield stack's
     * custom data for ASLEEP, so they must match the keys the shield logic uses.
     */
    private static final String GRACE = "GhostworksDivinityShieldGraceUntil";
    private static final String COOLDOWN = "GhostworksDivinityShieldGraceCooldown";
    private static final String EXHAUSTED = "GhostworksDivinityShieldExhausted";
    private static final String ASLEEP = "GhostworksDivinityShieldAsleep";
    private static final String ACTIVE = "GhostworksDivinityShieldActive";
    private static final String WAKE = "GhostworksDivinityShieldWakeStarted";

    private DivinityShieldChecks() {
    }

    /**
     * Fails the test by throwing the helper's assertion exception with the given message.
     */
    private static void check(GameTestHelper h, boolean condition, String message) {
        if (!condition) {
            throw h.assertionException(message);
        }
    }

    /**
     * A player that only records messages starting with "Shield of Divinity:", kept apart by chat
     * and action bar, so tests can assert where status text went without noise from other
     * messages.
     */
    private static final class ShieldPlayer extends Player {
        final List<String> chat = new ArrayList<>();
        final List<String> overlay = new ArrayList<>();

        ShieldPlayer(GameTestHelper h) {
            super(h.getLevel(), new GameProfile(UUID.randomUUID(), "divinity-test"));
        }

        public GameType gameMode() {
            return GameType.SURVIVAL;
        }

        public boolean isClientAuthoritative() {
            return false;
        }

        @Override
        public void sendSystemMessage(Component message) {
            if (message.getString().startsWith("Shield of Divinity:")) {
                this.chat.add(message.getString());
            }
        }

        @Override
        public void sendOverlayMessage(Component message) {
            if (message.getString().startsWith("Shield of Divinity:")) {
                this.overlay.add(message.getString());
            }
        }
    }

    /**
     * Max health of 1000 keeps the player alive through every 8 and 40 damage hit in these tests,
     * and starts the player with the shield in the offhand.
     */
    private static ShieldPlayer player(GameTestHelper h) {
        ShieldPlayer player = new ShieldPlayer(h);
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0D);
        player.setHealth(1000.0F);
        player.setItemInHand(InteractionHand.OFF_HAND, Ghostworks.SHIELD_OF_DIVINITY.get().getDefaultInstance());
        return player;
    }

    /**
     * Posts only the post-tick event, not a full player tick, so the shield's countdowns advance
     * only when a test calls this.
     */
    private static void tick(Player player) {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
    }

    /**
     * Resets invulnerableTime so the hit is not swallowed by the window left by the previous hit,
     * then returns the health lost, for example 6 for an 8 damage hit cut by 25%.
     */
    private static float hit(GameTestHelper h, Player player, float amount) {
        player.invulnerableTime = 0;
        float before = player.getHealth();
        player.hurtServer(h.getLevel(), h.getLevel().damageSources().generic(), amount);
        return before - player.getHealth();
    }

    static void balance(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        ShieldPlayer player = player(h);
        // With no dust anywhere, the shield gives no reduction and no grace, so the full 8 lands.
        check(h, hit(h, player, 8.0F) == 8.0F && !player.getPersistentData().contains(GRACE),
                "Unfueled shield must not grant free grace");

        // Two loose dust in slot 0 and a bag holding one dust in slot 1 give three fueled hits
        // before depletion.
        ItemStack loose = new ItemStack((ItemLike) Ghostworks.PIXIE_DUST_ITEM.get(), 2);
        player.getInventory().setItem(0, loose);
        ItemStack bag = Ghostworks.PIXIE_BAG.get().getDefaultInstance();
        PixieBagItem.setDustCount(bag, 1);
        player.getInventory().setItem(1, bag);

        check(h, hit(h, player, 0.0F) == 0.0F && loose.getCount() == 2,
                "Zero damage must not spend dust");
        // 8 × 0.75 = 6 damage; the loose stack drops from 2 to 1 while the bag stays at 1.
        check(h, hit(h, player, 8.0F) == 6.0F && loose.getCount() == 1 && PixieBagItem.getDustCount(bag) == 1,
                "Passive protection must reduce damage by 25% and prefer loose dust");
        // invulnerableTime is not reset here, so this hit falls in the invulnerability window and
        // must cost nothing.
        player.hurtServer(level, level.damageSources().generic(), 8.0F);
        check(h, loose.getCount() == 1, "Ignored repeated hits must not spend dust");

        // The zombie stands two blocks along +Z, and yaw 0 faces +Z, so the attack comes from the
        // front where the raised shield blocks it.
        Zombie zombie = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.EVENT);
        zombie.setPos(player.getX(), player.getY(), player.getZ() + 2.0D);
        player.setYRot(0.0F);
        player.setYHeadRot(0.0F);
        player.getOffhandItem().getItem().use(level, player, InteractionHand.OFF_HAND);
        player.invulnerableTime = 0;
        float before = player.getHealth();
        player.hurtServer(level, level.damageSources().mobAttack(zombie), 6.0F);
        check(h, player.getHealth() == before && loose.getCount() == 1
                        && player.getOffhandItem().getDamageValue() > 0,
                "Normal blocking must preserve dust and wear shield durability");
        player.stopUsingItem();
        zombie.discard();

        // The first hit uses the last loose dust, so the second must draw the bag from 1 down to
        // 0.
        check(h, hit(h, player, 8.0F) == 6.0F && loose.isEmpty(),
                "Each damaging hit must cost one dust");
        check(h, hit(h, player, 8.0F) == 6.0F && PixieBagItem.getDustCount(bag) == 0,
                "Bag fuel must work with reduced damage");

        // Expected end times are offsets from this game time: 60 ticks is 3 s and 1200 ticks is 60
        // s at 20 ticks per second. The check assumes the hit happens in the same tick.
        long now = level.getServer().overworld().getGameTime();
        check(h, hit(h, player, 8.0F) == 0.0F, "Depletion must grant an emergency window");
        check(h, player.getPersistentData().getLongOr(GRACE, 0L) == now + 60
                        && player.getPersistentData().getLongOr(COOLDOWN, 0L) == now + 1200,
                "Grace must last 3 seconds and lock out another grace for 60 seconds");
        check(h, hit(h, player, 40.0F) == 0.0F, "Grace must cover subsequent damage");
        check(h, player.overlay.getLast().equals("Shield of Divinity: Protection - 3s"),
                "Grace must start in the action bar");
        // Moving the grace end to now + 40 leaves 40 ticks, shown as "2s". The following tick has
        // the same remaining second, so the overlay count must not grow.
        player.getPersistentData().putLong(GRACE, now + 40);
        tick(player);
        check(h, player.overlay.getLast().equals("Shield of Divinity: Protection - 2s"),
                "Countdown must update the action bar");
        int overlayMessages = player.overlay.size();
        tick(player);
        check(h, player.overlay.size() == overlayMessages,
                "Countdown must not resend the same second every tick");
        // A grace end equal to the current time counts as expired on the next tick.
        player.getPersistentData().putLong(GRACE, now);
        tick(player);
        check(h, player.overlay.getLast().equals("Shield of Divinity: I'm sleepy now."),
                "Expiry must replace the countdown with sleep status");

        // With the shield off, ticking drops GRACE, but COOLDOWN keeps its original end time.
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        tick(player);
        check(h, !player.getPersistentData().contains(GRACE)
                        && player.getPersistentData().getLongOr(COOLDOWN, 0L) == now + 1200,
                "Unequipping must not reset cooldown");
        player.setItemInHand(InteractionHand.OFF_HAND, Ghostworks.SHIELD_OF_DIVINITY.get().getDefaultInstance());
        // EXHAUSTED lives on the player, not the stack, so a fresh shield still takes the full 8.
        check(h, hit(h, player, 8.0F) == 8.0F, "Swapping shields must not bypass exhaustion");
        // Clearing exhaustion and adding one dust means the first hit costs the dust (6 damage).
        // The second is unfueled (8 damage) and gets no grace because the cooldown is still
        // running.
        player.getPersistentData().remove(EXHAUSTED);
        player.getInventory().setItem(0, new ItemStack((ItemLike) Ghostworks.PIXIE_DUST_ITEM.get()));
        check(h, hit(h, player, 8.0F) == 6.0F && hit(h, player, 8.0F) == 8.0F
                        && !player.getPersistentData().contains(GRACE),
                "Refueling must not chain emergency invulnerability during its cooldown");

        Player replacement = player(h);
        // The clone event with the death flag set must carry COOLDOWN over to the new player.
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(replacement, player, true));
        check(h, replacement.getPersistentData().getLongOr(COOLDOWN, 0L) == now + 1200,
                "Death must preserve grace cooldown");

        // Out-of-world damage bypasses invulnerability, so an active grace window must not stop
        // it.
        player.getPersistentData().putLong(GRACE, now + 60);
        player.invulnerableTime = 0;
        before = player.getHealth();
        player.hurtServer(level, level.damageSources().fellOutOfWorld(), 4.0F);
        check(h, player.getHealth() < before, "Divinity must not block damage that bypasses invulnerability");

        player.getPersistentData().remove(GRACE);
        player.getPersistentData().remove(EXHAUSTED);
        // A cooldown ending at now - 1 has expired. No dust is left, so this hit depletes the
        // shield and must open a new grace window with 0 damage.
        player.getPersistentData().putLong(COOLDOWN, now - 1);
        player.getPersistentData().putBoolean(ACTIVE, true);
        player.setItemInHand(InteractionHand.OFF_HAND, Ghostworks.SHIELD_OF_DIVINITY.get().getDefaultInstance());
        check(h, hit(h, player, 8.0F) == 0.0F,
                "Grace must become available after its cooldown");
        // Every status message so far must have gone to the action bar.
        check(h, player.chat.isEmpty(),
                "Shield protection and status must not spam chat");
        h.succeed();
    }

    static void wake(GameTestHelper h) {
        ShieldPlayer player = player(h);
        ItemStack shield = player.getOffhandItem();
        // The shield is put to sleep through its custom data and the player is marked exhausted;
        // dust in the inventory alone must not undo either.
        CustomData.update(DataComponents.CUSTOM_DATA, shield, tag -> tag.putBoolean(ASLEEP, true));
        player.getPersistentData().putBoolean(EXHAUSTED, true);
        ItemStack dust = new ItemStack((ItemLike) Ghostworks.PIXIE_DUST_ITEM.get(), 3);
        player.getInventory().setItem(0, dust);
        check(h, hit(h, player, 8.0F) == 8.0F && dust.getCount() == 3,
                "Adding dust must not automatically wake the shield");

        // Using the shield starts the wake, and the first tick reports the full 5 s.
        shield.getItem().use(h.getLevel(), player, InteractionHand.OFF_HAND);
        tick(player);
        check(h, player.overlay.getLast().equals("Shield of Divinity: Waking - 5s"),
                "Wake countdown must start in the action bar");
        // After 40 ticks, about 2 s, the wake is unfinished; releasing use and ticking must clear
        // the wake start time.
        h.runAfterDelay(40L, () -> {
            tick(player);
            check(h, player.getPersistentData().getBooleanOr(EXHAUSTED, false),
                    "Wake must not finish early");
            player.stopUsingItem();
            tick(player);
            check(h, !player.getPersistentData().contains(WAKE),
                    "Releasing use must reset the wake timer");
            // Use restarts here. The 99-tick and 100-tick callbacks are scheduled from the same
            // point, so they run one tick apart, just before and exactly at 5 s.
            shield.getItem().use(h.getLevel(), player, InteractionHand.OFF_HAND);
            tick(player);
            h.runAfterDelay(99L, () -> {
                tick(player);
                check(h, player.getPersistentData().getBooleanOr(EXHAUSTED, false)
                                && dust.getCount() == 3,
                        "Interrupted wake must require five new continuous seconds");
            });
            h.runAfterDelay(100L, () -> {
                tick(player);
                player.stopUsingItem();
                check(h, !player.getPersistentData().getBooleanOr(EXHAUSTED, false)
                                && dust.getCount() == 2,
                        "Completed wake must cost one dust and restore protection");
                check(h, player.overlay.getLast().equals("Shield of Divinity: I'm awake.")
                                && player.chat.isEmpty(),
                        "Wake completion must replace the action-bar countdown without chat messages");
                // After the wake, 2 dust remain; a hit must take one and deal 6, not 0.
                check(h, hit(h, player, 8.0F) == 6.0F && dust.getCount() == 1,
                        "Awakened shield must reduce damage, not negate it");
                h.succeed();
            });
        });
    }
}
