/*
 * Renders the moldkeeper with the stock skeleton renderer and model, changing only the texture.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.SkeletonRenderer;
import net.minecraft.client.renderer.entity.state.SkeletonRenderState;
import net.minecraft.resources.Identifier;

public class MoldkeeperRenderer extends SkeletonRenderer {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
            "ghostworks", "textures/entity/moldkeeper.png");

    public MoldkeeperRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public Identifier getTextureLocation(SkeletonRenderState state) {
        return TEXTURE;
    }
}
