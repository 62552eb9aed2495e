/*
 * Network payload with a curse pressure value and a trend direction. The compact constructor
 * normalizes both fields, so decoded and locally built payloads keep the same ranges. The codec
 * writes pressure as a VarInt and trend as a fixed int.
 */
package com.telrenor.ghostworks.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CursePressurePayload(int pressure, int trend) implements CustomPacketPayload {
  public static final CustomPacketPayload.Type<CursePressurePayload> TYPE =
      new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("ghostworks", "curse_pressure"));

  public static final StreamCodec<RegistryFriendlyByteBuf, CursePressurePayload> STREAM_CODEC =
      StreamCodec.of(
          (buffer, payload) -> {
            buffer.writeVarInt(payload.pressure);
            buffer.writeInt(payload.trend);
          },
          buffer -> new CursePressurePayload(buffer.readVarInt(), buffer.readInt()));

  public CursePressurePayload {
    // Pressure is held to 0–10000, so it is never negative when written as a VarInt.
    pressure = Math.clamp(pressure, 0, 10000);
    // Only the sign of trend is kept; for example, 42 becomes 1, -7 becomes -1 and 0 stays 0.
    trend = Integer.compare(trend, 0);
  }

  @Override
  public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
