// Stand-in for the game's type net.minecraft.client.renderer.entity.SkeletonRenderer: the vanilla skeleton renderer on the baked skeleton layer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.state.SkeletonRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.monster.skeleton.Skeleton;

public class SkeletonRenderer extends HumanoidMobRenderer<Skeleton, SkeletonRenderState, HumanoidModel<SkeletonRenderState>> {
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/entity/skeleton/skeleton.png");

    public SkeletonRenderer(EntityRendererProvider.Context context) {
        this(context, ModelLayers.SKELETON);
    }

    protected SkeletonRenderer(EntityRendererProvider.Context context, ModelLayerLocation layer) {
        // No armour layer and no aiming or shaking pose, unlike the game's skeleton renderer.
        super(context, new HumanoidModel<>(context.bakeLayer(layer)), 0.5F);
    }

    @Override
    public SkeletonRenderState createRenderState() {
        return new SkeletonRenderState();
    }

    @Override
    public Identifier getTextureLocation(SkeletonRenderState state) {
        return TEXTURE;
    }
}
