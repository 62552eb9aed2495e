/*
 * Adds the moon eater's eyes as an extra layer on its renderer. It submits the separate
 * MoonEaterEyesModel with the same render state, so that model's setupAnim poses the eyes from it.
 * The eyes are drawn with the eyes render type and a fixed texture.
 */
package com.telrenor.ghostworks.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

public final class MoonEaterEyesLayer extends RenderLayer<MoonEaterRenderState, MoonEaterModel> {
    private static final RenderType EYES = RenderTypes.eyes(
            Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/moon_eater_eyes.png"));

    private final MoonEaterEyesModel eyesModel;

    public MoonEaterEyesLayer(RenderLayerParent<MoonEaterRenderState, MoonEaterModel> renderer,
            MoonEaterEyesModel eyesModel) {
        super(renderer);
        this.eyesModel = eyesModel;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords,
            MoonEaterRenderState state, float yRot, float xRot) {
        // Passes a fixed light value and no overlay instead of the lightCoords argument, so the
        // eyes do not vary with the entity's lighting. The outline colour comes from the state.
        submitNodeCollector.order(1).submitModel(eyesModel, state, poseStack, EYES, 15728640,
                OverlayTexture.NO_OVERLAY, state.outlineColor, null);
    }
}
