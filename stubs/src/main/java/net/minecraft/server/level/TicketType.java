// Stand-in for the game's class net.minecraft.server.level.TicketType: a reason to keep chunks loaded, with a timeout in ticks.
package net.minecraft.server.level;

public class TicketType {
    private final long timeout;
    private final int flags;

    public TicketType(long timeout, int flags) {
        this.timeout = timeout;
        this.flags = flags;
    }

    public long timeout() {
        return timeout;
    }

    public int flags() {
        return flags;
    }
}
