/*
 * Adds a second pass over the skitterfiend that draws a separate eyes model with the eyes render
 * type and its own texture. The owning renderer supplies the shared CursedSpiderRenderState, so
 * the eyes model is posed from the same pull, recoil and walk values as the body.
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

public final class GravebowSkitterfiendEyesLayer extends RenderLayer<CursedSpiderRenderState, GravebowSkitterfiendModel> {
    private static final RenderType EYES = RenderTypes.eyes(Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/first_evil_eyes.png"));
    private final GravebowSkitterfiendEyesModel eyesModel;

    public GravebowSkitterfiendEyesLayer(
            RenderLayerParent<CursedSpiderRenderState, GravebowSkitterfiendModel> renderer,
            GravebowSkitterfiendEyesModel eyesModel
    ) {
        super(renderer);
        this.eyesModel = eyesModel;
    }

    @Override
    public void submit(
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            CursedSpiderRenderState renderState,
            float yRot,
            float xRot
    ) {
        // The incoming lightCoords are not used. A fixed light constant is passed instead, no
        // damage overlay is applied, and order(1) places this submission in its own group. The
        // entity's outline color is carried through unchanged.
        submitNodeCollector.order(1).submitModel(
                this.eyesModel,
                renderState,
                poseStack,
                EYES,
                15728640,
                OverlayTexture.NO_OVERLAY,
                renderState.outlineColor,
                null
        );
    }
}
