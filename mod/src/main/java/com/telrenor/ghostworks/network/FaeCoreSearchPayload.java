/*
 * Carries a search string typed into a FaeCoreMenu, together with that menu's container id, and
 * the handler applies the text to the sender's open menu. The constructor normalizes the query so
 * the codec's 64-character limit holds on both encode and decode.
 */
package com.telrenor.ghostworks.network;

import com.telrenor.ghostworks.menu.FaeCoreMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record FaeCoreSearchPayload(int containerId, String query) implements CustomPacketPayload {
    private static final int MAX_QUERY_LENGTH = 64;

    public static final Type<FaeCoreSearchPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("ghostworks", "fae_core_search"));
    public static final StreamCodec<RegistryFriendlyByteBuf, FaeCoreSearchPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeVarInt(payload.containerId());
                buffer.writeUtf(payload.query(), MAX_QUERY_LENGTH);
            },
            buffer -> new FaeCoreSearchPayload(buffer.readVarInt(), buffer.readUtf(MAX_QUERY_LENGTH))
    );

    /**
     * A null query becomes empty and anything over 64 characters is cut, so a 70-character string
     * keeps its first 64 and writeUtf never meets an oversized value.
     */
    public FaeCoreSearchPayload {
        query = query == null ? "" : query;
        if (query.length() > MAX_QUERY_LENGTH) {
            query = query.substring(0, MAX_QUERY_LENGTH);
        }
    }

    public static void handle(FaeCoreSearchPayload payload, IPayloadContext context) {
        // The id check drops packets aimed at a menu the player has since closed or replaced.
        if (context.player().containerMenu instanceof FaeCoreMenu menu && menu.containerId == payload.containerId()) {
            menu.setSearchQuery(payload.query());
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
