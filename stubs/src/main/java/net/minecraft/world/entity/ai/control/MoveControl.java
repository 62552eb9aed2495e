// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.ai.control.MoveControl: a plain replacement written from the mod's calls, not the real code. Part P4.
package net.minecraft.world.entity.ai.control;

public class MoveControl<T extends net.minecraft.world.entity.Mob> {
    protected MoveControl() {}
    public MoveControl(T mob) {
    }

    public void tick() {
    }
    public enum Operation {
        ;
    }
}
