// Stand-in for the loader's class net.neoforged.neoforge.client.network.ClientPacketDistributor: sends payloads from the client to the server's
// handlers (in process, with the integrated server's player as sender). Part P7.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft minecraft = Minecraft.getInstance();
        NetworkRegistry.sendToServer(minecraft.serverPlayer(), payload);
        for (CustomPacketPayload other : payloads) {
            NetworkRegistry.sendToServer(minecraft.serverPlayer(), other);
        }
    }
}
