// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.ai.sensing.Sensing: a plain replacement written from the mod's calls, not the real code. Part P4.
package net.minecraft.world.entity.ai.sensing;

public class Sensing {
    public Sensing(net.minecraft.world.entity.Mob mob) {
    }
}
