// Stand-in for the game's type net.minecraft.network.protocol.common.custom.CustomPacketPayload (a custom network message): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The payload's channel id. */
    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
