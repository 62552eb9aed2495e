// Stand-in for the loader's class net.neoforged.neoforge.client.network.ClientPacketDistributor: sends payloads from the client to the server's
// handlers (in process, with the integrated server's player as sender).
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sender = Minecraft.getInstance().serverPlayer();
        if (sender == null) {
            throw new IllegalStateException("The client is not connected to a server");
        }
        NetworkRegistry.sendToServer(sender, payload);
        for (CustomPacketPayload other : payloads) {
            NetworkRegistry.sendToServer(sender, other);
        }
    }
}
