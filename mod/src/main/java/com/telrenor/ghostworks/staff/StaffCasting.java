/*
 * Decides whether a staff cast may happen and starts it. cast() checks the held staff, the
 * player's state, unlock, cooldown and fuel. start() then spawns a StaffAttackEntity or summons a
 * guard. Only when start() succeeds are fuel taken and the 5-tick shared delay and per-spell
 * cooldown written to StaffProgress data. validTarget, visible and rayTarget are the shared
 * targeting checks that attack entities also use. The event handlers cancel normal attacking and
 * left-click block breaking with the staff, and they route main-hand right-clicks to the staff's
 * use.
 */
package com.telrenor.ghostworks.staff;

import com.telrenor.ghostworks.SoulWeaving;
import com.telrenor.ghostworks.entity.CursedSpiderEntity;
import com.telrenor.ghostworks.entity.FirstFaeEntity;
import com.telrenor.ghostworks.entity.VoidlingHatchlingEntity;

import java.util.Optional;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class StaffCasting {
    /**
     * Rejects the owner, dead or spectating entities, non-player allies, and creatures tied to the
     * owner through any of the ownership checks. Other players count only if they are not in
     * creative mode and canHarmPlayer allows it.
     */
    public static boolean validTarget(Player owner, LivingEntity target) {
        if (target == owner || !target.isAlive() || target.isSpectator()) return false;
        if (!(target instanceof Player) && target.isAlliedTo(owner)) return false;
        if (target instanceof OwnableEntity owned && owned.getRootOwner() == owner) return false;
        if (target instanceof FirstFaeEntity fae && fae.isOwnedBy(owner)) return false;
        if (target instanceof CursedSpiderEntity spider && spider.isOwnedBy(owner)) return false;
        if (target instanceof VoidlingHatchlingEntity item
                && owner.getUUID().equals(item.getOwnerUUID())) return false;
        if (target instanceof MossrotGuardEntity guard && guard.ownedBy(owner)) return false;
        return !(target instanceof Player player) || (!player.isCreative() && owner.canHarmPlayer(player));
    }

    /**
     * Blocks are tested by their collision shapes and fluids are ignored, so water never blocks
     * sight.
     */
    public static boolean visible(ServerLevel level, Entity owner, Vec3 from, Vec3 to) {
        return level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner))
                .getType() == HitResult.Type.MISS;
    }

    /**
     * Returns the valid entity whose box, inflated by 0.2, is met first along the segment. The
     * limit of squared length + 0.001 lets an entry exactly at the end still count. A box that
     * already contains the start counts at distance 0 and wins.
     */
    public static LivingEntity rayTarget(ServerLevel level, Player owner, Vec3 start, Vec3 end) {
        LivingEntity nearest = null;
        double nearestDistance = start.distanceToSqr(end) + 0.001;
        for (var candidate : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(start, end).inflate(0.35), e -> validTarget(owner, e))) {
            var box = candidate.getBoundingBox().inflate(0.2);
            var point = box.contains(start) ? Optional.of(start) : box.clip(start, end);
            if (point.isPresent() && start.distanceToSqr(point.get()) < nearestDistance) {
                nearest = candidate;
                nearestDistance = start.distanceToSqr(point.get());
            }
        }
        return nearest;
    }

    /**
     * Takes the later of the shared Delay and this spell's cooldown end, with missing keys read as
     * 0. For example, Delay 105, cooldown 140 and now 100 give 40.
     */
    public static long remaining(Player player, StaffSpell spell, long now) {
        var data = StaffProgress.data(player);
        return Math.max(0, Math.max(data.getLongOr("Delay", 0),
                data.getLongOr("Cooldown_" + spell.id, 0)) - now);
    }

    /**
     * Shows the message at most once per 10 ticks through the Feedback time, and always returns
     * false so callers can return its result directly.
     */
    private static boolean reject(ServerPlayer player, String key) {
        var data = StaffProgress.data(player);
        long now = StaffProgress.now(player.level());
        if (now >= data.getLongOr("Feedback", 0L)) {
            player.sendOverlayMessage(Component.translatable("message.ghostworks.staff_" + key));
            data.putLong("Feedback", now + 10);
        }
        return false;
    }

    public static boolean cast(ServerPlayer player) {
        var staff = player.getMainHandItem();
        // These failures return false without any message. The rotations must be finite because
        // they form the look ray used for aiming.
        if (!staff.is(CursedHeartContent.STAFF.get()) || !player.isAlive() || player.isSpectator()
            || player.isSleeping() || SoulWeaving.active(player)
            || player.containerMenu != player.inventoryMenu
            || !Float.isFinite(player.getXRot()) || !Float.isFinite(player.getYRot())) return false;

        // Initialising the stack comes before reading the selected spell from it.
        CursedHeartStaffItem.initialize(staff, player);
        var spell = CursedHeartStaffItem.selected(staff);
        if (!StaffProgress.unlocked(player, spell)) return reject(player, "locked");
        long now = StaffProgress.now(player.level());
        if (remaining(player, spell, now) > 0) return reject(player, "cooldown");
        if (!player.isCreative() && CursedHeartStaffItem.fuelCount(staff) < spell.carbon)
            return reject(player, "empty");
        // start runs before fuel and timestamps are written, so a failed aim costs neither fuel
        // nor cooldown.
        if (!start(player, spell)) return reject(player, "aim");

        // Creative players skip both the fuel check and fuel use, but they still receive the delay
        // and cooldown.
        if (!player.isCreative()) CursedHeartStaffItem.consumeFuel(staff, spell.carbon);
        StaffProgress.data(player).putLong("Delay", now + 5L);
        StaffProgress.data(player).putLong("Cooldown_" + spell.id, now + spell.cooldown);
        StaffStatusPayload.sync(player);
        StaffEffects.sound(player.level(), player.position(), spell, false);
        player.inventoryMenu.broadcastChanges();
        return true;
    }

    private static boolean start(ServerPlayer player, StaffSpell spell) {
        var level = player.level();
        var eye = player.getEyePosition();
        var look = player.getLookAngle();
        var block = level.clip(new ClipContext(eye, eye.add(look.scale(spell.range)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getLocation();
        // Guards are summoned directly and never create an attack entity; the summon result
        // decides success.
        if (spell == StaffSpell.MOSSROT_GUARD) return MossrotGuardEntity.summon(player);
        // The wave needs a solid block between 0.1 above and 0.6 below the feet, so it fails in
        // mid-air.
        if (spell == StaffSpell.SHIVERING_WAVE && level.clip(new ClipContext(player.position().add(0, 0.1, 0),
                player.position().add(0, -0.6, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                player)).getType() != HitResult.Type.BLOCK) return false;
        // Root targets come from a direct ray to the first block first, then from the aim cone
        // with alignment 0.96; if both fail, the cast fails.
        LivingEntity target = spell == StaffSpell.ROOT_GRASP ? rayTarget(level, player, eye, block) : null;
        if (spell == StaffSpell.ROOT_GRASP && target == null)
            target = StaffTargeting.closest(level, player, eye, look, spell.range, 0.96, eye, look);
        if (spell == StaffSpell.ROOT_GRASP && target == null) return false;

        // Projectiles and beams start at the eye, while other spells start at the feet.
        var origin = spell.projectile() || spell == StaffSpell.PRISM_BEAM || spell == StaffSpell.CURSE_BEAM
                ? eye : player.position();
        if (spell == StaffSpell.SOUL_TOMB) {
            var ground = level.clip(new ClipContext(eye, eye.add(look.scale(spell.range)),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            // The tomb must land on the upward face of a block within range, and it is raised 0.05
            // above that face.
            if (ground.getType() != HitResult.Type.BLOCK || ground.getDirection() != Direction.UP) return false;
            origin = ground.getLocation().add(0, 0.05, 0);
        }
        var attack = new StaffAttackEntity(level, player, spell, origin, look, target);
        return level.addFreshEntity(attack);
    }

    @SubscribeEvent
    public static void attack(AttackEntityEvent event) {
        if (event.getEntity().getMainHandItem().is(CursedHeartContent.STAFF.get())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void breakBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity().getMainHandItem().is(CursedHeartContent.STAFF.get())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void useBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only the main hand is intercepted. The event is marked handled on both sides, but the
        // staff's use runs only on the server.
        if (event.getHand() == InteractionHand.MAIN_HAND
                && event.getItemStack().is(CursedHeartContent.STAFF.get())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (!event.getLevel().isClientSide())
                ((CursedHeartStaffItem) CursedHeartContent.STAFF.get())
                        .use(event.getLevel(), event.getEntity(), event.getHand());
        }
    }

    @SubscribeEvent
    public static void useEntity(PlayerInteractEvent.EntityInteract event) {
        if (event.getHand() == InteractionHand.MAIN_HAND
                && event.getItemStack().is(CursedHeartContent.STAFF.get())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (!event.getLevel().isClientSide())
                ((CursedHeartStaffItem) CursedHeartContent.STAFF.get())
                        .use(event.getLevel(), event.getEntity(), event.getHand());
        }
    }
}
