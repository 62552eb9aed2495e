// Stand-in for the game's type net.minecraft.client.renderer.entity.state.VillagerRenderState: the state of a villager.
package net.minecraft.client.renderer.entity.state;

public class VillagerRenderState extends HoldingEntityRenderState {
    public boolean isUnhappy;
}
