/*
 * Adds a glow pass for the fae wildlife creatures, which share one model and one render state.
 * submit picks one of seven eyes render types by the state's kind and corrupted flag, then queues
 * the separately supplied glow model with it. All render types are built once at class load
 * through the glow helper.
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
            RenderLayerParent<FaeWildlifeRenderState, FaeWildlifeModel> renderer,
            FaeWildlifeModel glowModel) {
        super(renderer);
        this.glowModel = glowModel;
    }

    /**
     * Builds the texture path from the name in the ghostworks namespace, e.g. "firefly_glow" gives
     * textures/entity/firefly_glow.png.
     */
    private static RenderType glow(String name) {
        return RenderTypes.eyes(
                Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/" + name + ".png"));
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector,
            int packedLight, FaeWildlifeRenderState state,
            float yRot, float xRot) {
        // The switch expression has no default, so a kind added without a case here fails to
        // compile. Only WISP checks the corrupted flag.
        RenderType glow = switch (state.kind) {
            case WISP -> state.corrupted ? CORRUPTED_WISP_GLOW : WISP_GLOW;
            case MOTH -> MOTH_GLOW;
            case NIXIE -> NIXIE_GLOW;
            case FOX -> FOX_GLOW;
            case FIREFLY -> FIREFLY_GLOW;
            case DRAGONFLY -> DRAGONFLY_GLOW;
        };
        // Queued at order 1 with no overlay and with the constant light value 15728640 rather than
        // packedLight; the outline colour comes from the state.
        collector.order(1).submitModel(glowModel, state, poseStack, glow,
                15728640, OverlayTexture.NO_OVERLAY, state.outlineColor);
    }
}
