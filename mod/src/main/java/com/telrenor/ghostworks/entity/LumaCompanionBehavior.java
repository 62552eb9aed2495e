/*
 * Runs a companion's idle activities and its meetings with other companions on the server,
 * stepping once per owner tick. Each tick updates how long the owner has stood still and counts
 * down the cooldowns. It falls back to following whenever the owner or the cat is unfit, and
 * otherwise hands control to a shared Encounter, starts a new activity, or advances the current
 * one. Movement sets the cat's delta movement directly, checking collision on each step, and every
 * ground point is vetted by safeGround. Ending an activity through cancel, finish or abort always
 * returns the cat to FOLLOW with a cooldown.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.menu.LumaQuestMenu;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Server-side state machine for the companion's idle activities and encounters with other companions. */
public final class LumaCompanionBehavior {
    /**
     * The owner must stay within the stillness tolerance this many ticks (20 seconds at the
     * standard 20 ticks per second) before an orbit can start.
     */
    public static final int IDLE_ORBIT_TICKS = 400;
    /**
     * Compared squared (36) against the distance between the two owners, both when a meeting
     * starts and on every encounter tick.
     */
    public static final double SOCIAL_OWNER_DISTANCE = 6D;
    /**
     * Set on both cats when a meeting starts and restored as a floor when it ends, so a pair
     * cannot meet again for 1200 ticks.
     */
    public static final int SOCIAL_COOLDOWN_TICKS = 1200;

    private final FirstFaeEntity cat;
    /**
     * stillAnchor is where the stillness count began; ownerAnchor is the owner position when the
     * current activity started; ground, playTarget and jumpStart are the landing, play and
     * pounce-origin points.
     */
    private Vec3 stillAnchor, ownerAnchor, ground, playTarget, jumpStart;
    private Animal animal;
    /**
     * cooldown starts at 120, so a freshly created behavior waits at least 120 ticks before its
     * first idle activity; nextGroundActivity only grows and picks the landed action in rotation.
     */
    private int stillTicks, ticks, cooldown = 120, orbitCooldown, nextGroundActivity;
    /**
     * Chosen before LAND starts and started once the cat touches down.
     */
    private LumaActivity landedAction = LumaActivity.STRETCH;
    /**
     * Starting bearing of the orbit, in radians around the owner.
     */
    private double orbitAngle;
    private int socialCooldown;
    /**
     * The same Encounter object is held by both participants while they meet.
     */
    private Encounter encounter;

    public LumaCompanionBehavior(FirstFaeEntity cat) { this.cat = cat; }

    /**
     * Inside a meeting this releases the encounter, which cancels both cats; otherwise it drops
     * every target, returns to FOLLOW and blocks new activities for 100 ticks.
     */
    public void cancel() {
        if (encounter != null) { encounter.release(); return; }
        if (cat.getActivity() != LumaActivity.FOLLOW) cat.setDeltaMovement(Vec3.ZERO);
        cat.setActivity(LumaActivity.FOLLOW); animal = null; ground = playTarget = jumpStart = null;
        ticks = 0; cooldown = 100; cat.getNavigation().stop();
    }

    /**
     * Also forgets both anchors and the stillness count, so the owner must stand still again from
     * zero.
     */
    public void reset() { cancel(); stillAnchor = ownerAnchor = null; stillTicks = orbitCooldown = 0; }

    /**
     * Returns true only when an activity or encounter steered the cat this tick; any false return
     * leaves the cat in FOLLOW.
     */
    public boolean tick(ServerLevel level, Player owner) {
        // 0.0225 is 0.15 blocks squared; moving farther than that restarts the stillness count at
        // the new position.
        if (stillAnchor == null || owner.position().distanceToSqr(stillAnchor) > 0.0225) {
            stillAnchor = owner.position(); stillTicks = 0;
        } else stillTicks++;
        if (orbitCooldown > 0) orbitCooldown--;
        if (cooldown > 0) cooldown--;
        if (socialCooldown > 0) socialCooldown--;

        // 64 is 8 blocks squared; any failed condition resets fully, including the stillness
        // count.
        if (!owner.isAlive() || owner.isSpectator() || owner.level() != level || owner.isSwimming()
                || owner.isFallFlying() || owner.isPassenger() || owner.containerMenu instanceof LumaQuestMenu
                || cat.isInWater() || cat.isInLava() || cat.distanceToSqr(owner) > 64D || cat.isNapping()
                || !cat.canBeNested()) { reset(); return false; }
        // An owner who drifts more than 0.6 blocks (0.36 squared) from where the activity began
        // ends it; ownerAnchor is never read in FOLLOW, so it may be null there.
        if (cat.getActivity() != LumaActivity.FOLLOW && owner.position().distanceToSqr(ownerAnchor) > 0.36D) { cancel(); return false; }
        // During a meeting both cats are driven only by the encounter.
        if (encounter != null) return encounter.tick(this, level);

        // Scanned once every 20 ticks; the id filter means only the cat with the lower id looks
        // for partners, so each pair is found once and the lower-id cat becomes first.
        if (cat.getActivity() == LumaActivity.FOLLOW && socialCooldown == 0 && cat.tickCount % 20 == 0) {
            for (FirstFaeEntity other : level.getEntitiesOfClass(FirstFaeEntity.class,
                    cat.getBoundingBox().inflate(9D), c -> c.getId() > cat.getId())) {
                Player otherOwner = other.getOwnerUuid() == null ? null
                    : level.getServer().getPlayerList().getPlayer(other.getOwnerUuid());
                LumaCompanionBehavior peer = other.companionBehavior();
                // Skips unowned or offline peers, a peer with the same owner, owners more than 6
                // blocks apart, either side being busy, or no mutual line of sight.
                if (otherOwner == null || otherOwner.getUUID().equals(owner.getUUID())
                        || owner.distanceToSqr(otherOwner) > SOCIAL_OWNER_DISTANCE * SOCIAL_OWNER_DISTANCE || !availableForEncounter(level, owner)
                        || !peer.availableForEncounter(level, otherOwner) || !cat.getSensing().hasLineOfSight(other)
                        || !other.getSensing().hasLineOfSight(cat)) continue;
                Encounter meeting = new Encounter(this, peer, owner, otherOwner);
                // Both sides get the encounter and the cooldown together, so neither can start a
                // second meeting.
                encounter = meeting; peer.encounter = meeting;
                socialCooldown = SOCIAL_COOLDOWN_TICKS; peer.socialCooldown = SOCIAL_COOLDOWN_TICKS;
                meeting.phase(LumaActivity.MEET_LUMA);
                // Stops at the first eligible peer found.
                return meeting.tick(this, level);
            }
        }

        if (cat.getActivity() == LumaActivity.FOLLOW) {
            // The idle orbit takes precedence over animal and ground activities.
            if (stillTicks >= IDLE_ORBIT_TICKS && orbitCooldown == 0) {
                // Starts the orbit at the cat's current bearing from the owner, so it does not
                // jump around the circle.
                orbitAngle = Math.atan2(cat.getZ() - owner.getZ(), cat.getX() - owner.getX());
                orbitCooldown = 900; start(LumaActivity.ORBIT, owner);
            } else if (cooldown != 0 || stillTicks < 60) return false;
            else {
                // Picks the nearest live, dry, unmounted animal within 6 blocks of the owner that
                // the cat can see.
                animal = level.getEntitiesOfClass(Animal.class, owner.getBoundingBox().inflate(6D),
                        a -> a.isAlive() && !a.isInWater() && !a.isPassenger() && a.distanceToSqr(owner) <= 36D
                                && cat.getSensing().hasLineOfSight(a)).stream()
                    .min(Comparator.comparingDouble(cat::distanceToSqr)).orElse(null);
                // Even with an animal found, one roll in three goes to a ground activity instead.
                if (animal != null && cat.getRandom().nextInt(3) != 0) start(LumaActivity.APPROACH_ANIMAL, owner);
                else {
                    animal = null; ground = findLanding(level, owner);
                    // No safe landing found: wait 100 ticks before trying again.
                    if (ground == null) { cooldown = 100; return false; }
                    // Rotates STALK, GROOM, SIT, STRETCH; for example a counter of 5 gives 5 % 4 =
                    // 1, so GROOM.
                    landedAction = switch (nextGroundActivity++ % 4) {
                        case 0 -> LumaActivity.STALK; case 1 -> LumaActivity.GROOM;
                        case 2 -> LumaActivity.SIT; default -> LumaActivity.STRETCH;
                    };
                    start(LumaActivity.LAND, owner);
                }
            }
        }
        // ticks counts ticks spent in the current activity; start resets it to 0, so the first
        // advance after any start sees 1.
        ticks++; LumaActivity action = cat.getActivity();
        switch (action) {
            case ORBIT -> {
                // One full circle every 100 ticks at radius 2.3, hovering 0.6 above the owner's
                // head and bobbing by up to 0.35.
                double angle = orbitAngle + ticks * Math.PI * 2D / 100D;
                Vec3 goal = owner.position().add(Math.cos(angle) * 2.3D, owner.getBbHeight() + 0.6D + Math.sin(ticks * 0.09D) * 0.35D, Math.sin(angle) * 2.3D);
                if (!move(level, goal, 0.23D)) return abort(); if (ticks >= action.duration) finish();
            }
            case APPROACH_ANIMAL, SNIFF -> {
                if (animal == null || !animal.isAlive() || animal.level() != level || animal.isInWater()
                        || animal.distanceToSqr(owner) > 36D || !cat.getSensing().hasLineOfSight(animal)) return abort();
                // Targets a spot in front of the animal: half its width plus 0.85 blocks along its
                // horizontal look direction, raised by up to one block.
                Vec3 forward = new Vec3(animal.getLookAngle().x, 0D, animal.getLookAngle().z).normalize();
                Vec3 nose = animal.position().add(forward.scale(animal.getBbWidth() * 0.5D + 0.85D))
                    .add(0D, Math.min(1D, animal.getBbHeight() * 0.55D), 0D);
                if (!move(level, nose, action == LumaActivity.SNIFF ? 0.07D : 0.20D)) return abort();
                cat.getLookControl().setLookAt(animal, 30F, 25F); face(animal.position());
                // Within about 0.59 blocks (0.35 squared) the approach becomes a slower SNIFF,
                // whose own duration then counts from zero.
                if (action == LumaActivity.APPROACH_ANIMAL && cat.position().distanceToSqr(nose) < 0.35D) start(LumaActivity.SNIFF, owner);
                else if (ticks >= action.duration) finish();
            }
            case LAND -> {
                if (!safeGround(level, ground) || !move(level, ground, 0.18D)) return abort();
                // Touchdown counts within about 0.16 blocks (0.025 squared); a landing that runs
                // out of time aborts instead of finishing.
                if (cat.position().distanceToSqr(ground) < 0.025D) {
                    cat.setDeltaMovement(Vec3.ZERO); if (landedAction == LumaActivity.STALK) {
                        // STALK needs a play target; without one the cat stretches instead.
                        playTarget = findPlayTarget(level, owner); if (playTarget == null) landedAction = LumaActivity.STRETCH;
                    }
                    start(landedAction, owner);
                } else if (ticks >= action.duration) return abort();
            }
            case STALK -> {
                if (!safeGround(level, ground) || !safeGround(level, playTarget)) return abort();
                // Holds still at the landing spot, facing and marking the target until the stalk
                // time runs out.
                cat.setDeltaMovement(Vec3.ZERO); face(playTarget); sparkle(level, playTarget);
                if (ticks >= action.duration) { jumpStart = cat.position(); start(LumaActivity.POUNCE, owner); }
            }
            case POUNCE -> {
                if (!safeGround(level, playTarget)) return abort();
                // t runs from 0 to 1 over the pounce; the sine arc lifts the goal 0.75 blocks at t
                // = 0.5, halfway along.
                double t = Math.min(1D, ticks / (double) action.duration);
                Vec3 goal = jumpStart.lerp(playTarget, t).add(0D, Math.sin(t * Math.PI) * 0.75D, 0D);
                if (!move(level, goal, 0.34D)) return abort(); sparkle(level, playTarget);
                if (ticks >= action.duration) start(LumaActivity.CHASE, owner);
            }
            case CHASE -> {
                if (!safeGround(level, playTarget) || !move(level, playTarget, 0.23D)) return abort();
                sparkle(level, playTarget);
                // Reaching the target (0.2 blocks, 0.04 squared) makes it the new ground; after 40
                // ticks the cat stretches there, otherwise it picks a fresh target from that spot.
                if (cat.position().distanceToSqr(playTarget) < 0.04D) {
                    ground = playTarget; if (ticks > 40) { start(LumaActivity.STRETCH, owner); break; }
                    Vec3 next = findPlayTarget(level, owner); if (next == null) { start(LumaActivity.STRETCH, owner); break; } playTarget = next;
                }
                if (ticks >= action.duration) start(LumaActivity.TAKEOFF, owner);
            }
            // Holds at the ground spot facing the owner, then takes off.
            case STRETCH, GROOM, SIT -> {
                if (!safeGround(level, ground) || !move(level, ground, 0.1D)) return abort();
                face(owner.position()); if (ticks >= action.duration) start(LumaActivity.TAKEOFF, owner);
            }
            // Flies back to a fixed point beside and above the owner, then finishes with the
            // random cooldown.
            case TAKEOFF -> { Vec3 goal = owner.position().add(1.3D, owner.getBbHeight() + 0.65D, 0.5D); if (!move(level, goal, 0.2D)) return abort(); if (ticks >= action.duration) finish(); }
            // Reached by activities this switch does not drive, such as the encounter phases.
            default -> { return false; }
        }
        return true;
    }

    /**
     * Records ownerAnchor for the 0.6-block check and stops navigation so pathfinding does not
     * fight the direct movement.
     */
    private void start(LumaActivity action, Player owner) { ticks = 0; cat.setActivity(action); ownerAnchor = owner.position(); cat.getNavigation().stop(); }
    /**
     * Cooldown of 180 to 360 ticks, since nextInt(181) yields 0 to 180.
     */
    private void finish() { cancel(); cooldown = 180 + cat.getRandom().nextInt(181); }
    private boolean abort() { cancel(); return false; }
    /**
     * Converts the direction to yaw in degrees with a 90-degree offset and turns at most 15
     * degrees per call; points almost straight above or below are ignored.
     */
    private void face(Vec3 point) { Vec3 delta = point.subtract(cat.position()); if (delta.horizontalDistanceSqr() < 0.001D) return; float yaw = (float)(Mth.atan2(delta.z, delta.x) * 180D / Math.PI) - 90F; cat.setYRot(Mth.rotateIfNecessary(cat.getYRot(), yaw, 15F)); cat.yBodyRot = cat.getYRot(); }
    /**
     * Fails on an unloaded goal chunk or a blocked step; the step is capped at the remaining
     * distance, so a goal 0.1 away at speed 0.2 moves exactly 0.1, and within 0.05 blocks the cat
     * simply stops.
     */
    private boolean move(ServerLevel level, Vec3 goal, double speed) {
        if (!level.hasChunkAt(BlockPos.containing(goal))) return false;
        Vec3 delta = goal.subtract(cat.position()); if (delta.lengthSqr() < 0.0025D) { cat.setDeltaMovement(Vec3.ZERO); return true; }
        Vec3 step = delta.normalize().scale(Math.min(speed, delta.length()));
        if (!level.noCollision(cat, cat.getBoundingBox().expandTowards(step).deflate(0.01D))) return false;
        cat.setDeltaMovement(step); face(goal); return true;
    }
    /**
     * Tries 10 random directions 2.5 blocks from the owner, scanning each column from 2 blocks
     * above the owner's feet down 6 blocks and returning the first safe, reachable block-bottom
     * centre.
     */
    private Vec3 findLanding(ServerLevel level, Player owner) {
        for (int attempt = 0; attempt < 10; attempt++) {
            double angle = cat.getRandom().nextDouble() * Math.PI * 2D;
            BlockPos column = BlockPos.containing(owner.getX() + Math.cos(angle) * 2.5D, owner.getY() + 2D, owner.getZ() + Math.sin(angle) * 2.5D);
            for (int down = 0; down < 6; down++) {
                Vec3 candidate = Vec3.atBottomCenterOf(column.below(down));
                if (safeGround(level, candidate) && level.noCollision(cat, cat.getBoundingBox().expandTowards(candidate.subtract(cat.position())).deflate(0.01D)))
                    return candidate;
            }
        }
        return null;
    }
    /**
     * Needs ground set; tries 10 points 1.6 blocks from it within about 5.5 blocks of the owner
     * (30 squared), and requires all 9 samples along the line to be safe ground and the swept box
     * to be clear.
     */
    private Vec3 findPlayTarget(ServerLevel level, Player owner) {
        for (int attempt = 0; attempt < 10; attempt++) {
            double angle = cat.getRandom().nextDouble() * Math.PI * 2D;
            Vec3 candidate = ground.add(Math.cos(angle) * 1.6D, 0D, Math.sin(angle) * 1.6D);
            if (candidate.distanceToSqr(owner.position()) > 30D) continue;
            boolean safe = true; for (int step = 0; step <= 8; step++) if (!safeGround(level, ground.lerp(candidate, step / 8D))) { safe = false; break; }
            if (safe && level.noCollision(cat, cat.getBoundingBox().move(ground.subtract(cat.position())).expandTowards(candidate.subtract(ground)).deflate(0.01D)))
                return candidate;
        }
        return null;
    }
    /**
     * Returns false for null, so a missing landing or play target aborts the activity; each of the
     * four corners of the cat's footprint needs a sturdy, dry top face below and no fluid or
     * listed hazard at the feet.
     */
    public boolean safeGround(ServerLevel level, Vec3 point) {
        if (point == null) return false; double half = cat.getBbWidth() * 0.5D;
        for (double dx : new double[]{-half, half}) for (double dz : new double[]{-half, half}) {
            // The small 0.05 lift makes a point lying exactly on a block top resolve to the block
            // above it.
            BlockPos feet = BlockPos.containing(point.add(dx, 0.05D, dz));
            if (!level.hasChunkAt(feet)) return false;
            BlockState support = level.getBlockState(feet.below()), atFeet = level.getBlockState(feet);
            if (!support.isFaceSturdy(level, feet.below(), Direction.UP) || !support.getFluidState().isEmpty()
                    || !atFeet.getFluidState().isEmpty() || support.is(Blocks.MAGMA_BLOCK) || support.is(Blocks.CACTUS)
                    || support.is(Blocks.CAMPFIRE) || support.is(Blocks.SOUL_CAMPFIRE) || atFeet.is(Blocks.FIRE) || atFeet.is(Blocks.SOUL_FIRE)
                    || atFeet.is(Blocks.SWEET_BERRY_BUSH) || atFeet.is(Blocks.WITHER_ROSE)
                    || atFeet.is(Blocks.POWDER_SNOW)) return false;
        }
        // The point must also lie within the world border, with the cat's box fitting there.
        return level.getWorldBorder().isWithinBounds(BlockPos.containing(point)) && level.noCollision(cat, cat.getBoundingBox().move(point.subtract(cat.position())).deflate(0.01D));
    }
    /**
     * Emits one particle every 8 activity ticks.
     */
    private void sparkle(ServerLevel level, Vec3 point) { if (ticks % 8 == 0) level.sendParticles(ParticleTypes.END_ROD, point.x, point.y + 0.2D, point.z, 1, 0.06D, 0.04D, 0.06D, 0D); }

    private boolean availableForEncounter(ServerLevel level, Player owner) {
        return encounter == null && socialCooldown == 0 && cat.getActivity() == LumaActivity.FOLLOW
            && validParticipant(level, owner);
    }
    /**
     * Besides the usual checks, the owner must still be the exact player object the server lists
     * for that UUID.
     */
    private boolean validParticipant(ServerLevel level, Player owner) {
        return cat.isAlive() && !cat.isRemoved() && cat.level() == level && !cat.isNapping() && cat.canBeNested()
            && !cat.isInWater() && !cat.isInLava() && owner.isAlive() && !owner.isRemoved()
            && !owner.isSpectator() && owner.level() == level && !owner.isSwimming() && !owner.isFallFlying()
            && !owner.isPassenger() && !(owner.containerMenu instanceof LumaQuestMenu) && cat.isOwnedBy(owner)
            && cat.distanceToSqr(owner) <= 64D
            && level.getServer().getPlayerList().getPlayer(owner.getUUID()) == owner;
    }

    /**
     * Two behaviors share one meeting; the lower-id cat is first, and only its calls advance the
     * phase clock.
     */
    private static final class Encounter {
        final LumaCompanionBehavior first, second;
        final Player firstOwner, secondOwner;
        /**
         * Meeting spots are fixed at creation; the origins let the meeting end if either owner
         * moves more than 0.6 blocks.
         */
        final Vec3 firstOrigin, secondOrigin, firstSpot, secondSpot;
        LumaActivity action; int age;
        Encounter(LumaCompanionBehavior a, LumaCompanionBehavior b, Player ao, Player bo) {
            first = a; second = b; firstOwner = ao; secondOwner = bo; firstOrigin = ao.position(); secondOrigin = bo.position();
            Vec3 direction = new Vec3(bo.getX() - ao.getX(), 0D, bo.getZ() - ao.getZ());
            // Owners within 0.1 blocks of each other horizontally fall back to the +X axis.
            direction = direction.lengthSqr() < 0.01D ? new Vec3(1D, 0D, 0D) : direction.normalize();
            // The centre sits 0.5 above the taller owner's head; the two spots lie 0.65 to each
            // side, 1.3 blocks apart.
            Vec3 center = ao.position().lerp(bo.position(), 0.5D).add(0D, Math.max(ao.getBbHeight(), bo.getBbHeight()) + 0.5D, 0D);
            firstSpot = center.subtract(direction.scale(0.65D)); secondSpot = center.add(direction.scale(0.65D));
        }
        /**
         * Restarts both cats in the same phase, resetting their tick counters and owner anchors.
         */
        void phase(LumaActivity next) { action = next; age = 0; first.start(next, firstOwner); second.start(next, secondOwner); }
        void release() {
            // Fields are cleared before cancel, so cancel does not call release again; the
            // cooldown is raised to at least its full length.
            first.encounter = null; second.encounter = null; first.cancel(); second.cancel();
            first.socialCooldown = Math.max(first.socialCooldown, SOCIAL_COOLDOWN_TICKS);
            second.socialCooldown = Math.max(second.socialCooldown, SOCIAL_COOLDOWN_TICKS);
        }
        /**
         * Called by each participant once per tick for itself; the validity checks cover both cats
         * every time, and any failure ends the meeting for both.
         */
        boolean tick(LumaCompanionBehavior current, ServerLevel level) {
            if (!first.validParticipant(level, firstOwner) || !second.validParticipant(level, secondOwner)
                    || firstOwner.distanceToSqr(secondOwner) > SOCIAL_OWNER_DISTANCE * SOCIAL_OWNER_DISTANCE || firstOwner.position().distanceToSqr(firstOrigin) > 0.36D
                    || secondOwner.position().distanceToSqr(secondOrigin) > 0.36D || !first.cat.getSensing().hasLineOfSight(second.cat)) {
                release(); return false;
            }
            boolean isFirst = current == first; FirstFaeEntity other = isFirst ? second.cat : first.cat;
            Player owner = isFirst ? firstOwner : secondOwner; Vec3 goal = isFirst ? firstSpot : secondSpot;
            if (action == LumaActivity.RETURN_OWNER) {
                // Sends the cat 1.2 blocks to the far side of its own owner from the other owner.
                Vec3 away = new Vec3(owner.getX() - (isFirst ? secondOwner : firstOwner).getX(), 0D,
                    owner.getZ() - (isFirst ? secondOwner : firstOwner).getZ()).normalize();
                // Coinciding owners send the two cats to opposite sides along X.
                if (away.lengthSqr() < 0.01D) away = new Vec3(isFirst ? -1D : 1D, 0D, 0D);
                goal = owner.position().add(away.scale(1.2D)).add(0D, owner.getBbHeight() + 0.6D, 0D);
            } else if (action == LumaActivity.PLAY_FIGHT) goal = goal.add(0D, Math.sin(age * Math.PI / 10D) * 0.08D, 0D);
            else if (action == LumaActivity.GREET_LUMA) goal = goal.lerp(isFirst ? secondSpot : firstSpot, 0.08D);
            if (!current.move(level, goal, action == LumaActivity.MEET_LUMA ? 0.20D : 0.16D)) { release(); return false; }
            if (action != LumaActivity.RETURN_OWNER) current.face(other.position());
            // Phase changes happen only in the first cat's call, so the second cat picks up a new
            // phase on its next tick.
            if (isFirst) {
                age++;
                if (action == LumaActivity.MEET_LUMA) {
                    // Play begins only when both cats are within 0.2 blocks of their spots; a meet
                    // that times out ends the encounter.
                    if (first.cat.position().distanceToSqr(firstSpot) < 0.04D && second.cat.position().distanceToSqr(secondSpot) < 0.04D) phase(LumaActivity.PLAY_FIGHT);
                    else if (age >= action.duration) { release(); return false; }
                } else if (age >= action.duration) {
                    // Phases run MEET_LUMA, PLAY_FIGHT, GREET_LUMA, RETURN_OWNER, then release.
                    if (action == LumaActivity.PLAY_FIGHT) phase(LumaActivity.GREET_LUMA);
                    else if (action == LumaActivity.GREET_LUMA) phase(LumaActivity.RETURN_OWNER);
                    else release();
                } else if (action == LumaActivity.GREET_LUMA && age == 12) {
                    // Hearts appear once, 12 ticks into the greeting, midway between the spots.
                    Vec3 center = firstSpot.lerp(secondSpot, 0.5D);
                    level.sendParticles(ParticleTypes.HEART, center.x, center.y + 0.6D, center.z, 2, 0.15D, 0.1D, 0.15D, 0D);
                }
            }
            return true;
        }
    }
}
