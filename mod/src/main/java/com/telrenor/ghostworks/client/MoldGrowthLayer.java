/*
 * Draws a MoldGrowthModel over a living entity with a fixed mold texture. It works as a layer on
 * any renderer whose render state is S, so the same class serves each mob the mold models are
 * built for.
 */
package com.telrenor.ghostworks.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

public final class MoldGrowthLayer<S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends RenderLayer<S, M> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
            "ghostworks", "textures/entity/mold_growth.png");
    private final MoldGrowthModel<S> moldModel;

    public MoldGrowthLayer(RenderLayerParent<S, M> parent, MoldGrowthModel<S> moldModel) {
        super(parent);
        this.moldModel = moldModel;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, S state,
            float yRot, float xRot) {
        // The mold model is drawn with an opaque white tint, so the texture's own colours show
        // unchanged.
        coloredCutoutModelCopyLayerRender(moldModel, TEXTURE, poseStack, collector, lightCoords, state,
                0xFFFFFFFF, 1);
    }
}
