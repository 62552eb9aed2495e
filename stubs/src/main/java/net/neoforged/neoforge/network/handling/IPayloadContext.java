// Stand-in for the loader's interface net.neoforged.neoforge.network.handling.IPayloadContext: what a payload handler knows of where the payload came from.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player on the receiving side: the sender on the server, the local player on the client. */
    Player player();

    /** Runs the work on the receiving side's main thread; in the integrated stand-in that is now. */
    default void enqueueWork(Runnable work) {
        work.run();
    }
}
