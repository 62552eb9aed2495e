/*
 * Renders the sentinel overlord through the zombie renderer path, with a different model and
 * texture and a larger size. The articulated model replaces the zombie model. Every submission is
 * scaled up by 1.54 inside its own pose push.
 */
package com.telrenor.ghostworks.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.client.renderer.entity.state.ZombieRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

public final class SentinelOverlordRenderer extends ZombieRenderer {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/moldsworn_sentinel.png");

    public SentinelOverlordRenderer(EntityRendererProvider.Context context) {
        super(context);
        // This replaces the model the ZombieRenderer constructor installed, so the inherited
        // zombie pipeline poses the articulated sentinel model.
        this.model = new ArticulatedSentinelModel(context.bakeLayer(ArticulatedSentinelModel.LAYER_LOCATION));
        this.shadowRadius = 0.82F;
    }

    @Override
    public Identifier getTextureLocation(ZombieRenderState renderState) {
        return TEXTURE;
    }

    @Override
    public void submit(ZombieRenderState renderState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
        poseStack.pushPose();
        // The scale applies to everything super queues, layers included. The pop afterwards
        // restores the stack for whatever is drawn next.
        poseStack.scale(1.54F, 1.54F, 1.54F);
        super.submit(renderState, poseStack, submitNodeCollector, cameraRenderState);
        poseStack.popPose();
    }
}
