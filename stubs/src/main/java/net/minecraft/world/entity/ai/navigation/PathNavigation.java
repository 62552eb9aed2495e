// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.ai.navigation.PathNavigation: a plain replacement written from the mod's calls, not the real code. Part P4.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    protected PathNavigation() {}
    public PathNavigation(net.minecraft.world.entity.Mob mob, net.minecraft.world.level.Level level) {
    }

    public boolean isDone() {
        return true;
    }

    public void tick() {
    }
}
