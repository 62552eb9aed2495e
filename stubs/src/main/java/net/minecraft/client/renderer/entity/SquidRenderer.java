// Stand-in for the game's type net.minecraft.client.renderer.entity.SquidRenderer: the vanilla squid renderer, with its adult and baby models.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.animal.squid.SquidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.squid.Squid;

public class SquidRenderer<T extends Squid> extends MobRenderer<T, LivingEntityRenderState, SquidModel> {
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/entity/squid/squid.png");
    private final SquidModel adultModel;
    private final SquidModel babyModel;

    public SquidRenderer(EntityRendererProvider.Context context, SquidModel adultModel, SquidModel babyModel) {
        super(context, adultModel, 0.7F);
        this.adultModel = adultModel;
        this.babyModel = babyModel;
    }

    /**
     * Plain living state, so no tentacle angle or body tilt, which the game's squid state carries.
     */
    @Override
    public LivingEntityRenderState createRenderState() {
        return new LivingEntityRenderState();
    }

    @Override
    public Identifier getTextureLocation(LivingEntityRenderState state) {
        return TEXTURE;
    }

    @Override
    public void submit(LivingEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        this.model = state.isBaby ? babyModel : adultModel;
        super.submit(state, poseStack, collector, camera);
    }
}
