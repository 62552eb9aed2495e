// Stand-in for the game's type net.minecraft.client.multiplayer.ClientLevel: a plain replacement written from the mod's calls, not the real code. Part P2.
package net.minecraft.client.multiplayer;

import java.util.function.BooleanSupplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The client's copy of a level: a level that says it is client side. */
public class ClientLevel extends Level {
    protected ClientLevel() {
        this(OVERWORLD);
    }

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** One client tick of this level. */
    public void tick(BooleanSupplier hasTime) {
        tickLevel(hasTime);
    }
}
