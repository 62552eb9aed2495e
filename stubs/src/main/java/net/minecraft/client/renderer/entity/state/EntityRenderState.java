// Stand-in for the game's type net.minecraft.client.renderer.entity.state.EntityRenderState: what a renderer read from an entity for one frame.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public net.minecraft.world.entity.EntityType<?> entityType;
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public float partialTick;
    public boolean isInvisible;
    public int lightCoords = 0xF000F0;
    public int outlineColor;

    public EntityRenderState() {}
}
