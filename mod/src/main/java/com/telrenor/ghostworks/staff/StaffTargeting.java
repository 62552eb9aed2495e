/*
 * Picks a target for a staff and turns a flight direction toward a goal. closest scans mobs and
 * players in a box around origin, keeps those StaffCasting.validTarget accepts and that lie within
 * range, inside the forward cone, in front of the camera plane and in line of sight, and returns
 * the nearest. steer turns a unit vector toward desired by a capped angle, using spherical
 * interpolation.
 */
package com.telrenor.ghostworks.staff;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class StaffTargeting {
    public static LivingEntity closest(
            ServerLevel level,
            Player owner,
            Vec3 origin,
            Vec3 forward,
            double range,
            double minimumDot,
            Vec3 visibilityStart,
            Vec3 cameraForward
    ) {
        LivingEntity best = null;
        // Squared distances are compared throughout, so starting at range squared rejects the box
        // corners that lie beyond the true range.
        double bestDistance = range * range;
        for (LivingEntity candidate : level.getEntitiesOfClass(
                LivingEntity.class,
                new AABB(origin, origin).inflate(range),
                entity -> (entity instanceof Mob || entity instanceof Player)
                        && StaffCasting.validTarget(owner, entity))) {
            Vec3 center = candidate.getBoundingBox().getCenter();
            Vec3 relative = center.subtract(origin);
            double distance = relative.lengthSqr();
            // A candidate within 0.01 blocks of origin is skipped, because normalizing its
            // near-zero offset gives no usable direction for the cone test.
            if (distance > bestDistance || distance < 1.0e-4) continue;
            if (relative.normalize().dot(forward) < minimumDot) continue;
            // A negative dot product means the target's center lies behind the plane through
            // visibilityStart facing cameraForward.
            if (center.subtract(visibilityStart).dot(cameraForward) < 0.0) continue;
            if (!StaffCasting.visible(level, owner, origin, center)) continue;

            // On an exact distance tie the lower entity id wins, so the choice does not depend on
            // the order the level returns entities in.
            boolean tieBreak = distance == bestDistance
                    && best != null
                    && candidate.getId() < best.getId();
            if (best == null || distance < bestDistance || tieBreak) {
                best = candidate;
                bestDistance = distance;
            }
        }
        return best;
    }

    // Turns current towards desired by at most 0.22 radians per call.
    public static Vec3 steer(Vec3 current, Vec3 desired) {
        // current is expected to be unit length, since its dot product with desired is read as the
        // cosine of the angle between them.
        desired = desired.normalize();
        double angle = Math.acos(Math.clamp(current.dot(desired), -1.0, 1.0));
        if (angle < 0.22) return desired;

        // For an angle of 1.1 radians, fraction is 0.2, and the interpolated result lies 0.22
        // radians from current on the arc toward desired.
        double fraction = 0.22 / angle;
        double sine = Math.sin(angle);
        // Angles below 0.22 already returned, so a near-zero sine means the vectors are nearly
        // opposite and give no single plane to turn in.
        if (Math.abs(sine) < 1.0e-5) return current;
        double first = Math.sin((1.0 - fraction) * angle) / sine;
        double second = Math.sin(fraction * angle) / sine;
        return current.scale(first).add(desired.scale(second)).normalize();
    }
}
