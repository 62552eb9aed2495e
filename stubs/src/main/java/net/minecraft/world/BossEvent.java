// Stand-in for the game's (or its loader's) type net.minecraft.world.BossEvent: a plain replacement written from the mod's calls, not the real code. Part P1.
package net.minecraft.world;

public class BossEvent {
    protected BossEvent() {}
    public enum BossBarColor {
        ;
    }
    public enum BossBarOverlay {
        ;
    }
}
