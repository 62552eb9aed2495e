/*
 * Adds a glow pass to the mushling. It submits the separate glowModel again with an eyes render
 * type, using the end texture when the end flag is set and the default glow texture otherwise. It
 * passes a fixed light constant instead of the lightCoords it receives, and keeps the state's
 * outline color.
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

public final class DuscapMushlingGlowLayer extends RenderLayer<DuscapMushlingRenderState, DuscapMushlingModel> {
    private static final RenderType GLOW = RenderTypes.eyes(
            Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/duscap_mushling_glow.png")
    );
    private static final RenderType END_GLOW = RenderTypes.eyes(
            Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/end_mushling_glow.png")
    );
    private final DuscapMushlingModel glowModel;

    public DuscapMushlingGlowLayer(
            RenderLayerParent<DuscapMushlingRenderState, DuscapMushlingModel> parent,
            DuscapMushlingModel glowModel
    ) {
        super(parent);
        this.glowModel = glowModel;
    }

    @Override
    public void submit(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int lightCoords,
            DuscapMushlingRenderState state,
            float yRot,
            float xRot
    ) {
        // The submission goes through ordering group 1, and the lightCoords parameter is not used.
        collector.order(1).submitModel(
                glowModel,
                state,
                poseStack,
                state.end ? END_GLOW : GLOW,
                15728640,
                OverlayTexture.NO_OVERLAY,
                state.outlineColor,
                null
        );
    }
}
