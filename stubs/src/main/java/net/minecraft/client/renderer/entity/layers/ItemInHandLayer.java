// Stand-in for the game's type net.minecraft.client.renderer.entity.layers.ItemInHandLayer: submits the held items at the model's hands.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.HumanoidArm;

public class ItemInHandLayer<S extends ArmedEntityRenderState, M extends EntityModel<S> & ArmedModel<S>>
        extends RenderLayer<S, M> {
    public ItemInHandLayer(RenderLayerParent<S, M> renderer) {
        super(renderer);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, S state, float yRot,
                       float xRot) {
        submitArm(state.rightHandItem, HumanoidArm.RIGHT, poseStack, collector, lightCoords, state);
        submitArm(state.leftHandItem, HumanoidArm.LEFT, poseStack, collector, lightCoords, state);
    }

    private void submitArm(ItemStackRenderState item, HumanoidArm arm, PoseStack poseStack,
                           SubmitNodeCollector collector, int lightCoords, S state) {
        if (item.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        getParentModel().translateToHand(state, arm, poseStack);
        // The game rotates -90 degrees about X and 180 about Y before this offset; skipping both
        // moves the offset along other axes.
        poseStack.translate((arm == HumanoidArm.LEFT ? 1 : -1) / 16.0F, 0.125F, -0.625F);
        item.submit(poseStack, collector, lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        poseStack.popPose();
    }
}
