/*
 * A render layer that draws the cursed rib model over a living entity's body using one shared
 * texture. The model is given to the constructor, and submit hands it on each frame to the base
 * layer's coloured cutout helper with the parent's state and light.
 */
package com.telrenor.ghostworks.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

public final class CursedRibLayer<S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends RenderLayer<S, M> {
    /**
     * The one texture used for every mob this layer is attached to, whatever rib geometry it
     * draws.
     */
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/cursed_ribs.png");

    private final CursedRibModel<S> ribModel;

    public CursedRibLayer(RenderLayerParent<S, M> renderer, CursedRibModel<S> ribModel) {
        super(renderer);
        this.ribModel = ribModel;
    }

    @Override
    public void submit(
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int packedLight,
            S state,
            float yRot,
            float xRot
    ) {
        // The colour -1 is 0xFFFFFFFF read as ARGB, which is opaque white; the final 2 is passed
        // on to the helper unchanged.
        coloredCutoutModelCopyLayerRender(
                this.ribModel,
                TEXTURE,
                poseStack,
                submitNodeCollector,
                packedLight,
                state,
                -1,
                2
        );
    }
}
