/*
 * Adds a glow pass for the everbloom matriarch by submitting a separately supplied model with one
 * eyes render type, built once from the matriarch glow texture.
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

public final class EverbloomMatriarchGlowLayer
        extends RenderLayer<EverbloomMatriarchRenderState, EverbloomMatriarchModel> {
    private static final RenderType GLOW = RenderTypes.eyes(
            Identifier.fromNamespaceAndPath("ghostworks",
                    "textures/entity/everbloom_matriarch_glow.png"));
    private final EverbloomMatriarchModel glowModel;

    public EverbloomMatriarchGlowLayer(
            RenderLayerParent<EverbloomMatriarchRenderState, EverbloomMatriarchModel> renderer,
            EverbloomMatriarchModel glowModel) {
        super(renderer);
        this.glowModel = glowModel;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector,
            int packedLight, EverbloomMatriarchRenderState state,
            float yBodyRot, float xBodyRot) {
        // Submitted at order 1 with the constant light value 15728640 instead of packedLight, so
        // the incoming light argument has no effect here. The body rotation arguments are unused
        // as well.
        collector.order(1).submitModel(glowModel, state, poseStack, GLOW,
                15728640, OverlayTexture.NO_OVERLAY, state.outlineColor);
    }
}
