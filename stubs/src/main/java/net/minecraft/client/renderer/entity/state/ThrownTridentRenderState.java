// Stand-in for the game's type net.minecraft.client.renderer.entity.state.ThrownTridentRenderState: the state of a thrown trident.
package net.minecraft.client.renderer.entity.state;

public class ThrownTridentRenderState extends EntityRenderState {
    public float xRot;
    public float yRot;
    public boolean isFoil;
}
