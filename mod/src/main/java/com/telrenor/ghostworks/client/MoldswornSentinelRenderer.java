/*
 * Renders the moldsworn sentinel with the stock zombie renderer and model, changing only the
 * texture.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.client.renderer.entity.state.ZombieRenderState;
import net.minecraft.resources.Identifier;

public class MoldswornSentinelRenderer extends ZombieRenderer {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
            "ghostworks", "textures/entity/moldsworn_sentinel.png");

    public MoldswornSentinelRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public Identifier getTextureLocation(ZombieRenderState state) {
        return TEXTURE;
    }
}
