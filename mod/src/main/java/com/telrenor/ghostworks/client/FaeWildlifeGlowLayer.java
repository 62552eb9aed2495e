/*
 * Adds an emissive overlay to fae wildlife, choosing a glow texture by creature kind and drawing
 * it with a second model over the base render. Each glow texture is built once into a static
 * render type. submit picks one per frame from the render state and sends the glow model with it.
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

public final class FaeWildlifeGlowLayer
        extends RenderLayer<FaeWildlifeRenderState, FaeWildlifeModel> {
    private static final RenderType WISP_GLOW = glow("lantern_wisp_glow");
    private static final RenderType CORRUPTED_WISP_GLOW = glow("lantern_wisp_corrupted_glow");
    private static final RenderType MOTH_GLOW = glow("moonwing_moth_glow");
    private static final RenderType NIXIE_GLOW = glow("river_nixie_glow");
    private static final RenderType FOX_GLOW = glow("fae_fox_glow");
    private static final RenderType FIREFLY_GLOW = glow("firefly_glow");
    private static final RenderType DRAGONFLY_GLOW = glow("dragonfly_glow");

    private final FaeWildlifeModel glowModel;

    public FaeWildlifeGlowLayer(
            RenderLayerParent<FaeWildlifeRenderState, FaeWildlifeModel> parent,
            FaeWildlifeModel glowModel) {
        super(parent);
        this.glowModel = glowModel;
    }

    /**
     * Each path resolves under the ghostworks namespace, and the eyes render type draws the
     * texture as a glow over the model rather than as a normal shaded skin.
     */
    private static RenderType glow(String name) {
        return RenderTypes.eyes(Identifier.fromNamespaceAndPath(
                "ghostworks",
                "textures/entity/" + name + ".png"));
    }

    @Override
    public void submit(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int lightCoords,
            FaeWildlifeRenderState state,
            float yRot,
            float xRot) {
        // The switch covers each kind, and corrupted wisps are the only creatures with a variant
        // texture.
        RenderType glow = switch (state.kind) {
            case WISP -> state.corrupted ? CORRUPTED_WISP_GLOW : WISP_GLOW;
            case MOTH -> MOTH_GLOW;
            case NIXIE -> NIXIE_GLOW;
            case FOX -> FOX_GLOW;
            case FIREFLY -> FIREFLY_GLOW;
            case DRAGONFLY -> DRAGONFLY_GLOW;
        };
        // Submitted at a higher order than the default, with a fixed light value in place of the
        // incoming lightCoords, so the glow looks the same in darkness.
        collector.order(1).submitModel(
                this.glowModel,
                state,
                poseStack,
                glow,
                15728640,
                OverlayTexture.NO_OVERLAY,
                state.outlineColor,
                null);
    }
}
