/*
 * Draws the mob with the stock skeleton renderer, its model and its layers, but always binds the
 * mossrot skeleton texture.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.SkeletonRenderer;
import net.minecraft.client.renderer.entity.state.SkeletonRenderState;
import net.minecraft.resources.Identifier;

public class MossrotSkeletonRenderer extends SkeletonRenderer {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("ghostworks",
            "textures/entity/mossrot_skeleton.png");

    public MossrotSkeletonRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public Identifier getTextureLocation(SkeletonRenderState renderState) {
        // The render state is ignored, so every instance shows the same skin.
        return TEXTURE;
    }
}
