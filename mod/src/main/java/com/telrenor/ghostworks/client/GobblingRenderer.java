/*
 * Renders the gobbling mob with a fixed texture and a shadow radius of 0.42, using a GobblingModel
 * baked from its layer location. Each frame, extractRenderState copies the entity's eating ticks
 * and excited flag into a GobblingRenderState. These values then travel with the rest of the state
 * into rendering, and submit wraps the standard mob rendering in its own pose.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.GobblingEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

public final class GobblingRenderer extends MobRenderer<GobblingEntity, GobblingRenderState, GobblingModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/gobbling.png");

    public GobblingRenderer(EntityRendererProvider.Context context) {
        super(
                context,
                new GobblingModel(context.bakeLayer(GobblingModel.LAYER_LOCATION)),
                0.42f
        );
    }

    @Override
    public Identifier getTextureLocation(GobblingRenderState renderState) {
        return TEXTURE;
    }

    @Override
    public GobblingRenderState createRenderState() {
        return new GobblingRenderState();
    }

    @Override
    public void extractRenderState(GobblingEntity entity, GobblingRenderState renderState, float partialTick) {
        // The base call fills the shared fields first. The two extra values are read from the
        // entity here because later rendering works from the state object alone.
        super.extractRenderState(entity, renderState, partialTick);
        renderState.eatingTicks = entity.getEatingTicks();
        renderState.excited = entity.isExcited();
    }

    @Override
    public void submit(GobblingRenderState renderState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
        // The push/pop pair keeps any transform applied here from leaking into whatever is drawn
        // next on the same pose stack.
        poseStack.pushPose();
        poseStack.scale(1.0f, 1.0f, 1.0f);
        super.submit(renderState, poseStack, submitNodeCollector, cameraRenderState);
        poseStack.popPose();
    }
}
