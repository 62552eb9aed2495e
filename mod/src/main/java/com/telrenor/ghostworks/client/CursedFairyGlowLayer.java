/*
 * Draws the cursed fairy a second time as a glow shell, using its own model and an eyes render
 * type textured with the glow image. The shell is posed from the same render state as the body.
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

/** Adds the glow shell rendered over the cursed fairy. */
public final class CursedFairyGlowLayer extends RenderLayer<CursedFairyRenderState, CursedFairyModel> {

    private static final RenderType GLOW = RenderTypes.eyes(
            Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/cursed_fairy_glow.png"));

    /**
     * Set by the caller and kept separate from the parent's model.
     */
    private final CursedFairyModel glowModel;

    public CursedFairyGlowLayer(RenderLayerParent<CursedFairyRenderState, CursedFairyModel> parent,
                                CursedFairyModel glowModel) {
        super(parent);
        this.glowModel = glowModel;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
                       CursedFairyRenderState state, float yRot, float xRot) {
        // Uses a fixed packed light value in place of lightCoords, so the glow ignores the light
        // at the fairy's position. It also carries the state's outline colour.
        collector.order(1).submitModel(this.glowModel, state, poseStack, GLOW,
                15728640, OverlayTexture.NO_OVERLAY, state.outlineColor, null);
    }
}
