/*
 * A base renderer that draws CursedAnimalModel with one fixed variant, texture and scale per
 * instance. Each frame, extractRenderState copies the variant and a smoothed attack countdown into
 * the state. submit then scales the pose stack around normal mob rendering.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.CursedAnimalEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

abstract class CursedAnimalRenderer extends MobRenderer<CursedAnimalEntity, CursedAnimalRenderState, CursedAnimalModel> {
    private final Identifier texture;
    private final int variant;
    private final float scale;

    protected CursedAnimalRenderer(EntityRendererProvider.Context context, String textureName, int variant, float scale, float shadowRadius) {
        super(context, new CursedAnimalModel(context.bakeLayer(CursedAnimalModel.LAYER_LOCATION)), shadowRadius);
        // The texture path is textureName under textures/entity in the ghostworks namespace, with
        // .png added.
        this.texture = Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/" + textureName + ".png");
        this.variant = variant;
        this.scale = scale;
    }

    @Override
    public Identifier getTextureLocation(CursedAnimalRenderState state) {
        return this.texture;
    }

    @Override
    public CursedAnimalRenderState createRenderState() {
        return new CursedAnimalRenderState();
    }

    @Override
    public void extractRenderState(CursedAnimalEntity entity, CursedAnimalRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // The variant comes from this renderer, not from the entity, so each renderer instance
        // always draws the same variant.
        state.variant = this.variant;
        // Subtracting partialTicks smooths the countdown between ticks, so 5 ticks left at partial
        // 0.4 gives 4.6. The max keeps it from going below zero.
        state.attackTicks = Math.max(0.0F, entity.getAttackAnimationTicks() - partialTicks);
        state.attackTotalTicks = entity.getAttackAnimationTotalTicks();
    }

    @Override
    public void submit(CursedAnimalRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraState) {
        // The push and pop keep this scale from affecting anything drawn after this entity.
        poseStack.pushPose();
        poseStack.scale(this.scale, this.scale, this.scale);
        super.submit(state, poseStack, submitNodeCollector, cameraState);
        poseStack.popPose();
    }
}
