package com.telrenor.ghostworks.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Shared pose for the dragon's slash and roar attacks. */
public final class CrimsonDragonCombatPose {
    private CrimsonDragonCombatPose() {
    }

    public record Wing(float pitch, float yaw, float roll,
                       float tipPitch, float tipYaw, float tipRoll) {
    }

    public static float roar(float f) {
        // The rise term reaches 1 at f = 28 and the fall term runs from f = 62 to f = 90, so the
        // roar holds between ticks 28 and 62.
        return CrimsonDragonPose.smooth(f / 28f) * (1f - CrimsonDragonPose.smooth((f - 62f) / 28f));
    }

    public static float bodyPitch(CrimsonDragonAction action, float f) {
        if (action == CrimsonDragonAction.ROAR) return -0.09f * roar(f);
        return action.isSlash() ? -0.06f * envelope(f, action.duration) : 0f;
    }

    /** Ramps in over the wind-up and back out over the rest of the attack duration. */
    private static float envelope(float f, float duration) {
        // Duration must exceed 36; otherwise the fall-off divisor is zero or negative.
        return CrimsonDragonPose.smooth(f / 20f)
                * (1f - CrimsonDragonPose.smooth((f - 36f) / (duration - 36f)));
    }

    /**
     * Returns the wing's joint rotations. During a slash only the wing on the attacking side moves;
     * during a roar both wings flare slightly.
     */
    public static Wing wing(float side, CrimsonDragonAction action, float f) {
        float pitch = 0.50f;
        float yaw = 0.25f;
        float roll = 1.30f;
        float tipPitch = 0.95f;
        float tipYaw = -0.55f;
        float tipRoll = -2.35f;
        if (action.isSlash() && side == action.side) {
            // The phases run in sequence: load over f 0–24, strike over 24–32, recover over 32–56.
            // Each outer lerp overrides the one inside it once its phase starts.
            float load = CrimsonDragonPose.smooth(f / 24f);
            float strike = CrimsonDragonPose.smooth((f - 24f) / 8f);
            float recover = CrimsonDragonPose.smooth((f - 32f) / 24f);

            // Upper arm: swing back while loading, then whip forward across the target.
            yaw = Mth.lerp(recover, Mth.lerp(strike, Mth.lerp(load, 0.25f, -0.65f), 1.35f), 0.25f);
            pitch = Mth.lerp(recover, Mth.lerp(load, 0.50f, 0.00f), 0.50f);

            // The remaining joints flex while loading and relax again on recovery.
            tipPitch = Mth.lerp(recover, Mth.lerp(load, 0.95f, 0.00f), 0.95f);
            roll = Mth.lerp(recover, Mth.lerp(load, 1.30f, 0.65f), 1.30f);

            tipYaw = Mth.lerp(recover, Mth.lerp(load, -0.55f, 0.00f), -0.55f);
            tipRoll = Mth.lerp(recover, Mth.lerp(load, -2.35f, -0.35f), -2.35f);
        } else if (action == CrimsonDragonAction.ROAR) {
            roll -= roar(f) * 0.13f;
            tipRoll += roar(f) * 0.25f;
        }
        // Side flips the sign of the yaw and roll terms, so one set of angles serves both wings.
        // Pitch is shared.
        return new Wing(pitch, side * yaw, side * roll, tipPitch, side * tipYaw, side * tipRoll);
    }

    /** Offset of the attacking wing's joint or tip from the dragon's position, rotated by its body yaw. */
    public static Vec3 wingPoint(float bodyYaw, CrimsonDragonAction action, float f, boolean tip) {
        float side = action.side;
        Wing wing = wing(side, action, f);
        Quaternionf rotation = new Quaternionf();
        // The tip is rotated by its own joint before the arm length is added, so it pivots about
        // the joint rather than the wing root.
        Vector3f point = tip
                ? rotation.rotationZYX(wing.tipRoll, wing.tipYaw, wing.tipPitch)
                .transform(new Vector3f(side * 56f, 0f, 0f))
                : new Vector3f();
        point.add(side * 56f, 0f, 0f);
        rotation.rotationZYX(wing.roll, wing.yaw, wing.pitch).transform(point);
        point.add(side * 12f, -15f, -6f);
        // Body pitch is applied after the root offset, so the whole wing follows the body's tilt.
        rotation.rotationX(bodyPitch(action, f)).transform(point);
        point.add(0f, 20f, 8f);

        float scale = 0.700f;
        // Pixels divide by 16 to become blocks. X is negated and y flipped about the model origin,
        // and 0.7 scales the model.
        Vec3 localModelSpace = new Vec3(
                -point.x * scale / 16f,
                (1.501f - (-48f + point.y) / 16f) * scale,
                point.z * scale / 16f);
        return localModelSpace.yRot(-bodyYaw * Mth.DEG_TO_RAD);
    }
}
