// Stand-in for the game's type net.minecraft.network.Connection (a player's network connection, a netty channel handler): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.network;

import io.netty.channel.ChannelInboundHandlerAdapter;
import net.minecraft.network.protocol.PacketFlow;

public class Connection extends ChannelInboundHandlerAdapter {
    private final PacketFlow receiving;

    public Connection(PacketFlow receiving) {
        this.receiving = receiving;
    }

    /** The direction of the packets this side receives. */
    public PacketFlow getReceiving() {
        return receiving;
    }
}
