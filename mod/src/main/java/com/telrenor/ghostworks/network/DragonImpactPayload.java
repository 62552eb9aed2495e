/*
 * Network payload describing an impact by its duration in ticks and its intensity. The compact
 * constructor bounds both values after decoding and on local construction. attenuate scales a
 * strength by distance from the source.
 */
package com.telrenor.ghostworks.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record DragonImpactPayload(int durationTicks, float intensity) implements CustomPacketPayload {
  public static final CustomPacketPayload.Type<DragonImpactPayload> TYPE =
      new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("ghostworks", "dragon_impact"));

  public static final StreamCodec<RegistryFriendlyByteBuf, DragonImpactPayload> STREAM_CODEC =
      StreamCodec.of(
          (buffer, payload) -> {
            buffer.writeVarInt(payload.durationTicks);
            buffer.writeFloat(payload.intensity);
          },
          buffer -> new DragonImpactPayload(buffer.readVarInt(), buffer.readFloat()));

  public DragonImpactPayload {
    // Duration is held to 1–60 ticks, so it is never zero.
    durationTicks = Math.clamp(durationTicks, 1, 60);
    // NaN or infinite intensities become 0; finite ones are clamped to 0–2.
    intensity = Float.isFinite(intensity) ? Math.clamp(intensity, 0.0f, 2.0f) : 0.0f;
  }

  @Override
  public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }

  public static float attenuate(double distance, double radius, float strength) {
    // Quadratic falloff that reaches zero at the radius; for example, distance 5, radius 10 and
    // strength 1.5 give t = 0.5 and a result of 0.375, and any distance at or beyond the radius
    // gives 0.
    double t = Math.clamp(1.0 - (distance / radius), 0.0, 1.0);
    return (float) (strength * t * t);
  }
}
