// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.ai.control.JumpControl: a plain replacement written from the mod's calls, not the real code. Part P4.
package net.minecraft.world.entity.ai.control;

public class JumpControl {
    protected final net.minecraft.world.entity.Mob mob;

    public JumpControl(net.minecraft.world.entity.Mob mob) {
        this.mob = mob;
    }

    public void tick() {
    }
}
