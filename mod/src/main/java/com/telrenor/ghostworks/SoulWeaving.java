/*
 * Registers a soul fragment item, a neutral soulless effect and a potion that grants it, and
 * freezes any server player under that effect in place. On the first server pre-tick with the
 * effect, update snapshots an Anchor of position, dimension, rotation and gravity flag into
 * ANCHORS and copies the gravity flag into persistent data. Each pre-tick and post-tick then pins
 * the player back to that snapshot through hold. The freeze ends and gravity is restored once the
 * player is no longer active, after 100 counted ticks, or on a dimension change. Login, clone,
 * logout and dimension events strip the effect, and highest-priority handlers cancel attacks,
 * clicks, entity interactions and block breaking for active players.
 */
package com.telrenor.ghostworks;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class SoulWeaving {
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("ghostworks");
    private static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(
        Registries.MOB_EFFECT,
        "ghostworks"
    );
    private static final DeferredRegister<Potion> POTIONS = DeferredRegister.create(Registries.POTION, "ghostworks");

    public static final DeferredItem<Item> SOUL_FRAGMENT = ITEMS.register(
        "soul_fragment",
        key -> new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, key)).rarity(Rarity.UNCOMMON))
    );
    public static final DeferredHolder<MobEffect, MobEffect> SOULLESS = EFFECTS.register("soulless", () -> new MobEffect(
        MobEffectCategory.NEUTRAL,
        0xB195DC
    ) {
    });
    public static final DeferredHolder<Potion, Potion> MATTER_WEAVING = POTIONS.register(
        "matter_weaving",
        () -> new Potion("matter_weaving", new MobEffectInstance(SOULLESS, 100, 0))
    );

    /**
     * Keyed weakly so an entry for a player object that nothing else references can be dropped;
     * end still removes entries explicitly.
     */
    private static final Map<Player, Anchor> ANCHORS = new WeakHashMap<>();
    /**
     * Persistent copy of the pre-freeze noGravity flag, so login and clone can restore it when no
     * in-memory Anchor exists for that player object.
     */
    private static final String ORIGINAL_GRAVITY = "ghostworks:soulless_original_no_gravity";
    public static final int DURATION = 100;
    public static final double CAMERA_RANGE = 24;

    /**
     * Snapshot taken once when the freeze begins; only ticks changes afterwards, counting update
     * calls.
     */
    private static final class Anchor {
        final Vec3 position;
        final ResourceKey<Level> dimension;
        final float yaw;
        final float pitch;
        final boolean noGravity;
        int ticks;

        Anchor(Player player) {
            this.position = player.position();
            this.dimension = player.level().dimension();
            this.yaw = player.getYRot();
            this.pitch = player.getXRot();
            this.noGravity = player.isNoGravity();
        }
    }

    private SoulWeaving() {
    }

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        EFFECTS.register(bus);
        POTIONS.register(bus);
        bus.addListener(SoulWeaving::creative);
        NeoForge.EVENT_BUS.register(SoulWeaving.class);
    }

    private static void creative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(CreativeModeTabs.INGREDIENTS)) event.accept(SOUL_FRAGMENT.get());
    }

    /**
     * Dead or spectating players count as inactive even with the effect, which makes every tick
     * handler end their freeze.
     */
    public static boolean active(Player player) {
        return player.isAlive() && player.hasEffect(SOULLESS) && !player.isSpectator();
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Pre event) {
        if (event.getEntity() instanceof ServerPlayer player) update(player);
    }

    @SubscribeEvent
    public static void afterTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Re-holding after the tick undoes any movement applied during it; with no anchor, or an
        // inactive player, end runs and does nothing beyond clearing the persistent key.
        Anchor anchor = ANCHORS.get(player);
        if (anchor != null && active(player)) hold(player, anchor);
        else end(player);
    }

    public static void update(ServerPlayer player) {
        Anchor anchor = ANCHORS.get(player);
        if (!active(player)) {
            end(player);
            return;
        }
        // Checked before the increment: the anchor reaches ticks 1 on its first call, so on the
        // 101st call ticks is already 100 and the effect is removed, giving 100 held pre-ticks.
        if (anchor != null && (!anchor.dimension.equals(player.level().dimension()) || anchor.ticks >= DURATION)) {
            player.removeEffect(SOULLESS);
            end(player);
            return;
        }
        // Leaving vehicles, menus and item use comes before the snapshot, so the captured position
        // is taken after dismounting.
        if (anchor == null) {
            player.stopRiding();
            player.closeContainer();
            player.stopUsingItem();
            anchor = new Anchor(player);
            ANCHORS.put(player, anchor);
            // Written only when the anchor is created, so later calls cannot overwrite the
            // original flag with the forced true from hold.
            player.getPersistentData().putBoolean(ORIGINAL_GRAVITY, anchor.noGravity);
        }
        anchor.ticks++;
        hold(player, anchor);
    }

    private static void hold(ServerPlayer player, Anchor anchor) {
        // A dimension mismatch is left for update to resolve by removing the effect; holding would
        // teleport across dimensions.
        if (!anchor.dimension.equals(player.level().dimension())) return;
        player.setNoGravity(true);
        player.setDeltaMovement(Vec3.ZERO);
        player.setYRot(anchor.yaw);
        player.setXRot(anchor.pitch);
        player.setYHeadRot(anchor.yaw);
        player.setSprinting(false);
        // Squared distance 1e-6 is 0.001 blocks, so the teleport packet is sent only after real
        // drift, not on every tick.
        if (player.position().distanceToSqr(anchor.position) > 1e-6) {
            player.connection.teleport(anchor.position.x, anchor.position.y, anchor.position.z, anchor.yaw, anchor.pitch);
        }
    }

    public static void end(Player player) {
        Anchor anchor = ANCHORS.remove(player);
        // Gravity is restored only from a live anchor; the persistent key is cleared either way,
        // so repeated calls are harmless.
        if (anchor != null) player.setNoGravity(anchor.noGravity);
        player.getPersistentData().remove(ORIGINAL_GRAVITY);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        // Applies a flag left behind when the player was frozen without end running, then end
        // removes the key.
        player.getPersistentData().getBoolean(ORIGINAL_GRAVITY).ifPresent(player::setNoGravity);
        player.removeEffect(SOULLESS);
        end(player);
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // The flag is read from the old player and applied to the new one before end clears the
        // old player's anchor and key; the key is also removed from the new entity in case it
        // carries one.
        event.getOriginal().getPersistentData().getBoolean(ORIGINAL_GRAVITY).ifPresent(event.getEntity()::setNoGravity);
        end(event.getOriginal());
        event.getEntity().getPersistentData().remove(ORIGINAL_GRAVITY);
        event.getEntity().removeEffect(SOULLESS);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        event.getEntity().removeEffect(SOULLESS);
        end(event.getEntity());
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        event.getEntity().removeEffect(SOULLESS);
        end(event.getEntity());
    }

    /**
     * Highest priority cancels the attack before listeners at lower priorities see it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(AttackEntityEvent event) {
        if (active(event.getEntity())) event.setCanceled(true);
    }

    private static void interact(PlayerInteractEvent event) {
        // Only events that implement ICancellableEvent are cancelled; any others pass through
        // untouched.
        if (active(event.getEntity()) && event instanceof ICancellableEvent cancellable) cancellable.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rightBlock(PlayerInteractEvent.RightClickBlock event) {
        interact(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rightItem(PlayerInteractEvent.RightClickItem event) {
        interact(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void leftBlock(PlayerInteractEvent.LeftClickBlock event) {
        interact(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void entityInteract(PlayerInteractEvent.EntityInteract event) {
        interact(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void breakBlock(BreakBlockEvent event) {
        if (active(event.getPlayer())) event.setCanceled(true);
    }
}
