/*
 * Turns impact payloads into a short, decaying camera shake. receive queues pulses stamped with
 * the level's game time, and angles, called on each camera update, sums the live pulses into
 * pitch, roll and yaw offsets. Both methods share the static pulse list and sourceLevel. A level
 * change, or a dead or spectating player, empties the list.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.network.DragonImpactPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.ViewportEvent;

public final class DragonCameraShake {
    private record Pulse(long start, int duration, float intensity) {
    }

    private static final List<Pulse> pulses = new ArrayList<>();
    private static ClientLevel sourceLevel;

    private DragonCameraShake() {
    }

    public static void receive(DragonImpactPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null || !minecraft.player.isAlive() || minecraft.player.isSpectator()) {
            return;
        }
        // Start times are on the previous level's clock, so pulses from that level are dropped.
        if (sourceLevel != minecraft.level) {
            pulses.clear();
        }
        sourceLevel = minecraft.level;
        // keep at most eight overlapping pulses, dropping the oldest
        if (pulses.size() == 8) {
            pulses.removeFirst();
        }
        pulses.add(new Pulse(sourceLevel.getGameTime(), payload.durationTicks(), payload.intensity()));
    }

    public static void angles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Also resets sourceLevel, so the next receive starts fresh.
        if (minecraft.level != sourceLevel || minecraft.player == null || !minecraft.player.isAlive() || minecraft.player.isSpectator()) {
            pulses.clear();
            sourceLevel = null;
            return;
        }
        // Reached only when both levels are null, that is, when no world is loaded.
        if (sourceLevel == null) {
            return;
        }

        double now = sourceLevel.getGameTime() + event.getPartialTick();
        // Also removes zero-length pulses, which keeps age / duration below from dividing by zero.
        pulses.removeIf(p -> now < p.start || now >= p.start + p.duration);

        float pitch = 0.0F;
        float roll = 0.0F;
        float yaw = 0.0F;

        for (Pulse pulse : pulses) {
            float age = (float) (now - pulse.start);
            float fade = 1.0F - age / pulse.duration;
            // Fades quadratically and ramps in over 2 ticks. For example, intensity 1, duration 20
            // and age 1 give 0.95² × 0.5 ≈ 0.45.
            float strength = pulse.intensity * fade * fade * Math.min(1.0F, age / 2.0F);
            pitch += (Mth.sin(age * 0.95F) + Mth.sin(age * 1.73F) * 0.25F) * strength;
            roll += Mth.sin(age * 0.73F) * strength * 0.35F;
            yaw += Mth.sin(age * 1.2F) * strength * 0.18F;
        }

        // The player's screen-effect scale option multiplies the clamped offsets, so a value of 0
        // disables the shake.
        float scale = minecraft.options.screenEffectScale().get().floatValue();
        event.setPitch(event.getPitch() + Mth.clamp(pitch, -2.0F, 2.0F) * scale);
        event.setRoll(event.getRoll() + Mth.clamp(roll, -0.8F, 0.8F) * scale);
        event.setYaw(event.getYaw() + Mth.clamp(yaw, -0.4F, 0.4F) * scale);
    }
}
