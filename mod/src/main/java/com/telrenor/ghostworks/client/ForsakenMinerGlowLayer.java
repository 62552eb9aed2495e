/*
 * Adds a glow pass to forsaken miner rendering. A second model instance is drawn with an eyes
 * render type and the glow texture, and the light level passed to submit is not used. It takes the
 * state's outline color and applies no hurt overlay.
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

public final class ForsakenMinerGlowLayer extends RenderLayer<ForsakenMinerRenderState, ForsakenMinerModel> {
    private static final RenderType GLOW = RenderTypes.eyes(Identifier.fromNamespaceAndPath("ghostworks",
            "textures/entity/forsaken_miner_glow.png"));
    /**
     * A model instance separate from the parent renderer's own, supplied by the renderer's
     * constructor.
     */
    private final ForsakenMinerModel glowModel;

    public ForsakenMinerGlowLayer(RenderLayerParent<ForsakenMinerRenderState, ForsakenMinerModel> renderer,
            ForsakenMinerModel glowModel) {
        super(renderer);
        this.glowModel = glowModel;
    }

    /**
     * The glow model is submitted through order group 1 of the collector.
     */
    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
            ForsakenMinerRenderState state, float yRot, float xRot) {
        // Drawn at full brightness regardless of the world light
        collector.order(1).submitModel(glowModel, state, poseStack, GLOW, 15728640, OverlayTexture.NO_OVERLAY,
                state.outlineColor, null);
    }
}
