/*
 * Adds a glow pass over the duscap mushling by submitting a separate model with an eyes render
 * type, whose texture depends on the state's end flag. The glow model is supplied by whoever
 * builds the layer, and both render types are created once when the class loads.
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

public final class DuscapMushlingGlowLayer
        extends RenderLayer<DuscapMushlingRenderState, DuscapMushlingModel> {
    private static final RenderType GLOW = RenderTypes.eyes(
            Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/duscap_mushling_glow.png"));
    private static final RenderType END_GLOW = RenderTypes.eyes(
            Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/end_mushling_glow.png"));
    private final DuscapMushlingModel glowModel;

    public DuscapMushlingGlowLayer(RenderLayerParent<DuscapMushlingRenderState, DuscapMushlingModel> renderer,
                                    DuscapMushlingModel glowModel) {
        super(renderer);
        this.glowModel = glowModel;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
                       DuscapMushlingRenderState state, float yRot, float xRot) {
        // Queued at order 1 with no overlay and with the fixed light value 15728640, not the
        // lightCoords argument; the outline colour comes from the state. A true state.end selects
        // the end texture, false the duscap one.
        collector.order(1).submitModel(glowModel, state, poseStack,
                state.end ? END_GLOW : GLOW,
                15728640, OverlayTexture.NO_OVERLAY, state.outlineColor);
    }
}
