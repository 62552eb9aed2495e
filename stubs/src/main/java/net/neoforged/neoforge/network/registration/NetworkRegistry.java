// Stand-in for the loader's class net.neoforged.neoforge.network.registration.NetworkRegistry: the registered payload types, and the in-process delivery of the integrated game:
// a payload is encoded with its codec into a buffer, decoded again, and handed to the other side's handler, as it would be after crossing the wire.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private record Registration(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> serverHandler) {
    }

    private static final Map<Identifier, Registration> PAYLOADS = new HashMap<>();
    private static final Map<Identifier, IPayloadHandler<?>> CLIENT_HANDLERS = new HashMap<>();
    /** The client's player, set by the integrated client when it starts; null on a dedicated server. */
    private static Supplier<Player> clientPlayer = () -> null;

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> serverHandler) {
        if (PAYLOADS.putIfAbsent(type.id(), new Registration(codec, serverHandler)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
        }
    }

    /** Registers the client's handler of a payload type (the client's registration event calls this). */
    public static <T extends CustomPacketPayload> void registerClientHandler(CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) {
        CLIENT_HANDLERS.put(type.id(), handler);
    }

    public static void setClientPlayer(Supplier<Player> player) {
        clientPlayer = player;
    }

    /** Whether the connection can carry payloads of the channel: in the integrated game, whether the type is registered. */
    public static boolean hasChannel(ServerGamePacketListenerImpl connection, Identifier id) {
        return connection != null && PAYLOADS.containsKey(id);
    }

    /** Delivers a payload from the server to the client's handler, when the client stands for the player it is sent to. */
    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        IPayloadHandler<?> handler = CLIENT_HANDLERS.get(payload.type().id());
        Player receiver = clientPlayer.get();
        if (handler != null && receiver != null && net.minecraft.client.Minecraft.getInstance().serverPlayer() == player) {
            deliver(payload, handler, receiver);
        }
    }

    /** Delivers a payload from the client to its server handler, with the server's player as sender. */
    public static void sendToServer(ServerPlayer sender, CustomPacketPayload payload) {
        Registration registration = PAYLOADS.get(payload.type().id());
        if (registration == null || registration.serverHandler() == null) {
            throw new IllegalStateException("No server handler for payload " + payload.type().id());
        }
        deliver(payload, registration.serverHandler(), sender);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CustomPacketPayload payload, IPayloadHandler<?> handler, Player receiver) {
        Registration registration = PAYLOADS.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), receiver.registryAccess());
        StreamCodec codec = registration.codec();
        codec.encode(buffer, payload);
        Object decoded = codec.decode(buffer);
        IPayloadContext context = () -> receiver;
        ((IPayloadHandler) handler).handle(decoded, context);
    }
}
