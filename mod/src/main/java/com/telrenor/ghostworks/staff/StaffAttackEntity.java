/*
 * Carries one cast staff spell through the world on the server, acting out its behaviour over
 * several ticks. Depending on the spell, it moves as a steered projectile, fires one instant beam
 * after a wind-up, holds a root on a single target, waits and then strikes a patch of ground, or
 * spreads an expanding area pulse. Each tick it first checks that its owning player is still
 * loaded, alive and not a spectator, and it discards itself otherwise or once its age passes 65
 * ticks. Targets are filtered through StaffCasting and struck through StaffEffects. Nothing is
 * saved, so a reloaded attack disappears at once.
 */
package com.telrenor.ghostworks.staff;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class StaffAttackEntity extends Entity {
    private UUID ownerId;
    private StaffSpell spell = StaffSpell.CRIMSON_ORB;
    private Vec3 direction = Vec3.ZERO;
    private Vec3 launch = Vec3.ZERO;
    private Vec3 launchDirection = Vec3.ZERO;
    private double travelled;
    private int age;
    /**
     * A value of -1 stands for no target; projectiles overwrite this field on their own
     * retargeting ticks.
     */
    private int targetId = -1;
    /**
     * Ids of entities already struck by area(); this set is filled only there and keeps each
     * entity from being hit twice by one attack.
     */
    private final Set<Integer> hit = new HashSet<>();

    public StaffAttackEntity(EntityType<? extends StaffAttackEntity> type, Level level) { super(type, level); }

    /**
     * The launch point and launch direction are kept fixed as the reference for
     * StaffTargeting.closest, while the position and direction fields change as the attack moves
     * or steers.
     */
    public StaffAttackEntity(ServerLevel level, ServerPlayer owner, StaffSpell spell, Vec3 origin, Vec3 direction,
                             LivingEntity target) {
        this(CursedHeartContent.ATTACK.get(), level);
        this.ownerId = owner.getUUID();
        this.spell = spell;
        this.direction = direction.normalize();
        setPos(origin);
        if (target != null) this.targetId = target.getId();
        this.launch = origin;
        this.launchDirection = this.direction;
    }

    /**
     * Always returns false, so the attack entity takes no damage.
     */
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    @Override protected void addAdditionalSaveData(ValueOutput output) { }
    /**
     * With no save data, a loaded copy would have no owner, so it is dropped on load instead.
     */
    @Override protected void readAdditionalSaveData(ValueInput input) { discard(); }

    @Override
    public void tick() {
        super.tick();
        age++;
        // Age still counts on the client, but all behaviour runs only on the server.
        if (!(level() instanceof ServerLevel level)) return;
        var owner = ownerId == null ? null : level.getPlayerByUUID(ownerId);
        // The 65-tick cap applies to every spell, so any spell duration above 65 ends early at
        // this point.
        if (!(owner instanceof ServerPlayer player) || !player.isAlive() || player.isSpectator() || age > 65) {
            discard();
            return;
        }
        if (spell.projectile()) {
            projectile(level, player);
            return;
        }
        switch (spell) {
            case PRISM_BEAM, CURSE_BEAM -> {
                // Beams charge for ages 1 to 9 and show 1 + age/4 points on even ages (age 8 gives
                // 3), then fire once at age 10.
                if (age < 10) {
                    if (age % 2 == 0) StaffEffects.point(level, spell, position().add(direction.scale(0.9)),
                            1 + age / 4, 0.07);
                    return;
                }
                var target = StaffTargeting.closest(level, player, position(), direction, spell.range,
                        0.96, launch, launchDirection);
                // When a target is found, the beam snaps straight at the centre of its bounding
                // box instead of keeping the aimed direction.
                if (target != null) direction = target.getBoundingBox().getCenter().subtract(position()).normalize();
                var eye = position();
                var end = level.clip(new ClipContext(eye, eye.add(direction.scale(spell.range)),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getLocation();
                var hitTarget = StaffCasting.rayTarget(level, player, eye, end);
                if (hitTarget != null) {
                    // Cuts the beam at the point where it enters the target's box inflated by 0.2;
                    // it falls back to the block hit point if the clip finds none.
                    end = hitTarget.getBoundingBox().inflate(0.2).clip(eye, end).orElse(end);
                    StaffEffects.hit(level, player, hitTarget, spell, position());
                }
                StaffEffects.line(level, spell, position().add(direction.scale(0.8)), end, 0.7);
                impact(level, end);
                discard();
            }
            case ROOT_GRASP -> {
                // The root ends as soon as the target is gone or stops being a valid target.
                if (!(level.getEntity(targetId) instanceof LivingEntity target)
                        || !StaffCasting.validTarget(player, target)) { discard(); return; }
                // Range and line of sight are checked only on the first tick, and damage is dealt
                // only then; after that the root holds at any distance.
                if (age == 1) {
                    if (target.distanceToSqr(player) > spell.range * spell.range
                            || !player.hasLineOfSight(target)) { discard(); return; }
                    StaffEffects.hit(level, player, target, spell, position());
                    impact(level, target.position());
                }
                if (age % 3 == 0) for (int i = 0; i < 6; i++) {
                    // Six points climb 0.24 apart on a circle of radius 0.45, and the circle turns
                    // by 0.1 radians each tick.
                    double angle = i * 0.7 + age * 0.1;
                    StaffEffects.point(level, spell, target.position()
                            .add(Math.cos(angle) * 0.45, i * 0.24, Math.sin(angle) * 0.45), 1, 0.02);
                }
                if (age >= spell.duration) discard();
            }
            case SOUL_TOMB -> {
                // Rings grow during a 20-tick wind-up, with size 0.2 + age/40 (age 8 gives 0.4);
                // after that the tomb strikes once in radius 3.
                if (age < 20) {
                    if (age % 4 == 0) StaffEffects.ring(level, spell, position(), 3, 0.2 + age / 40.0);
                    return;
                }
                area(level, player, 3, false);
                for (int i = 0; i < 3; i++)
                    StaffEffects.ring(level, spell, position().add(0, i * 0.45, 0), 3 * (1 - i * 0.2));
                impact(level, position());
                discard();
            }
            default -> {
                // The radius reaches full range at age 12, e.g. a range of 6 at age 3 gives 1.5.
                // area() runs every tick, and its hit set stops repeat strikes.
                double radius = spell.range * Math.min(1, age / 12.0);
                if (age % 3 == 0) StaffEffects.ring(level, spell, position(), radius, age / 12.0);
                area(level, player, radius, true);
                if (age == 12) impact(level, position());
                if (age >= 12) discard();
            }
        }
    }

    /**
     * On odd ticks this re-picks the target within 12 blocks or the remaining range, whichever is
     * smaller. It steers only toward a target that is still valid and visible. It then advances
     * one step, stopping at the first block or entity it meets.
     */
    private void projectile(ServerLevel level, ServerPlayer owner) {
        if (age % 2 == 1) {
            var target = StaffTargeting.closest(level, owner, position(), direction,
                    Math.min(12, spell.range - travelled), 0.35, launch, launchDirection);
            targetId = target == null ? -1 : target.getId();
        }
        if (level.getEntity(targetId) instanceof LivingEntity target && StaffCasting.validTarget(owner, target)
                && StaffCasting.visible(level, this, position(), target.getBoundingBox().getCenter()))
            direction = StaffTargeting.steer(direction, target.getBoundingBox().getCenter().subtract(position()));
        // MARROW_SPEAR moves 1.8 per tick and other projectiles move 0.9; the step is capped at
        // the remaining range so travel never overshoots it.
        double step = spell == StaffSpell.MARROW_SPEAR ? 1.8 : 0.9;
        step = Math.min(step, spell.range - travelled);
        var start = position();
        var block = level.clip(new ClipContext(start, start.add(direction.scale(step)), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        var end = block.getLocation();
        var target = StaffCasting.rayTarget(level, owner, start, end);
        // If the segment starts inside the target's box, clip finds no entry, so the end falls
        // back to start and the projectile does not move.
        if (target != null) end = target.getBoundingBox().inflate(0.2).clip(start, end).orElse(start);
        // This local variable shadows the age field and holds trail progress from 0 to 1. It rises
        // as the target nears within 6 blocks: a target 3 blocks away gives 1 - 9/36 = 0.75.
        double age = travelled / spell.range;
        if (level.getEntity(targetId) instanceof LivingEntity active)
            age = Math.max(age, 1 - Math.min(1, active.distanceToSqr(this) / 36));
        // The trail is drawn every tick once past 2 blocks and on even ticks before that, with
        // progress 0 in the first 2 blocks.
        if (travelled > 2 || this.age % 2 == 0) StaffEffects.line(level, spell, start, end,
                travelled < 2 ? 0 : age);
        setPos(end);
        travelled += start.distanceTo(end);
        if (target != null || block.getType() == HitResult.Type.BLOCK) {
            if (spell == StaffSpell.CRIMSON_ORB) {
                // Backs off 0.03 against the direction of travel so the burst centre sits just in
                // front of the struck surface instead of inside it.
                setPos(end.subtract(direction.scale(0.03)));
                area(level, owner, 3, false);
                StaffEffects.ring(level, spell, position(), 3);
            } else if (target != null) StaffEffects.hit(level, owner, target, spell, end);
            impact(level, end);
            discard();
        } else if (travelled >= spell.range - 0.001) discard();
    }

    /**
     * Collects valid, not-yet-hit living entities in a box of the given radius, reaching 2 blocks
     * up and down for rings and 3 otherwise. It then keeps only those inside the horizontal
     * circle. CRIMSON_ORB also requires the box centre to lie within the sphere. Each target needs
     * a clear line from 0.3 above the centre to its box centre.
     */
    private void area(ServerLevel level, ServerPlayer owner, double radius, boolean ring) {
        var center = position().add(0, 0.3, 0);
        for (var target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(position(), position()).inflate(radius, ring ? 2 : 3, radius),
                e -> StaffCasting.validTarget(owner, e) && !hit.contains(e.getId()))) {
            var offset = target.position().subtract(position());
            if (offset.x * offset.x + offset.z * offset.z > radius * radius) continue;
            if (!ring && Math.abs(offset.y) > 3) continue;
            if (spell == StaffSpell.CRIMSON_ORB && target.getBoundingBox().getCenter()
                    .distanceToSqr(position()) > radius * radius) continue;
            if (!StaffCasting.visible(level, this, center, target.getBoundingBox().getCenter())) continue;
            hit.add(target.getId());
            StaffEffects.hit(level, owner, target, spell, position());
        }
    }

    private void impact(ServerLevel level, Vec3 pos) {
        var owner = ownerId == null ? null : level.getPlayerByUUID(ownerId);
        // 16 is 4 squared, so bursts within 4 blocks of the owner's eyes shrink to 5 slower points
        // instead of 18.
        boolean close = owner != null && owner.getEyePosition().distanceToSqr(pos) < 16;
        StaffEffects.point(level, spell, pos, close ? 5 : 18, close ? 0.18 : 0.4);
        StaffEffects.sound(level, pos, spell, true);
    }
}
