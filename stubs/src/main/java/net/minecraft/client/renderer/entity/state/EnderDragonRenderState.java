// Stand-in for the game's type net.minecraft.client.renderer.entity.state.EnderDragonRenderState: the state of the dragon.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.boss.enderdragon.DragonFlightHistory;

public class EnderDragonRenderState extends EntityRenderState {
    public float flapTime;
    public double distanceToEgg;
    public boolean isLandingOrTakingOff;
    public boolean isSitting;
    public float partialTicks;
    public final DragonFlightHistory flightHistory = new DragonFlightHistory();
}
