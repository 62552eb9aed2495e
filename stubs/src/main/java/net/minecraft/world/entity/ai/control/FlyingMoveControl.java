// Stand-in for the game's type net.minecraft.world.entity.ai.control.FlyingMoveControl: a plain replacement written from the mod's calls, not the real code. Part P4.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

/** Move control of a flying mob: records the request like {@link MoveControl}; the turn rate is kept. */
public class FlyingMoveControl extends MoveControl<Mob> {
    private final int maxTurn;
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.maxTurn = maxTurn;
        this.hoversInPlace = hoversInPlace;
    }

    @Override
    public void tick() {
        if (this.operation == Operation.MOVE_TO) {
            this.mob.setNoGravity(true);
        } else if (!this.hoversInPlace) {
            this.mob.setNoGravity(false);
        }
        super.tick();
    }

    @Override
    protected float rotlerp(float from, float to, float maxStep) {
        return super.rotlerp(from, to, Math.min(maxStep, this.maxTurn));
    }
}
