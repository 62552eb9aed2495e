/*
 * Draws the hatchling at reduced size. The renderer bakes its model from the model's layer. After
 * the base fields are extracted, it copies the entity's mode ordinal into each render state. In
 * submit it wraps the normal mob drawing in a uniform 0.62 scale.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.VoidlingHatchlingEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

public class VoidlingHatchlingRenderer extends MobRenderer<VoidlingHatchlingEntity, VoidlingHatchlingRenderState, VoidlingHatchlingModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
            "ghostworks",
            "textures/entity/voidling_hatchling.png"
    );

    public VoidlingHatchlingRenderer(EntityRendererProvider.Context context) {
        super(context, new VoidlingHatchlingModel(context.bakeLayer(VoidlingHatchlingModel.LAYER_LOCATION)), 0.22F);
    }

    @Override
    public Identifier getTextureLocation(VoidlingHatchlingRenderState state) {
        return TEXTURE;
    }

    @Override
    public VoidlingHatchlingRenderState createRenderState() {
        return new VoidlingHatchlingRenderState();
    }

    @Override
    public void extractRenderState(VoidlingHatchlingEntity entity, VoidlingHatchlingRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // ordinal() follows the enum's declaration order, so reordering the constants changes the
        // stored number.
        state.mode = entity.getMode().ordinal();
    }

    @Override
    public void submit(
            VoidlingHatchlingRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState camera
    ) {
        // Pushing and popping the pose bracket the scale, so it applies only to this entity and
        // does not carry over to what is drawn next. At 0.62 the 9-long body box becomes about 5.6
        // units long.
        poseStack.pushPose();
        poseStack.scale(0.62F, 0.62F, 0.62F);
        super.submit(state, poseStack, submitNodeCollector, camera);
        poseStack.popPose();
    }
}
