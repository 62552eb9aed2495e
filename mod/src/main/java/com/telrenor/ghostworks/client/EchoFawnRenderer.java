/*
 * Pairs EchoFawnModel, baked from its layer key, with one fixed texture. It does not override
 * extractRenderState, so the model sees only the fields the base living-entity extraction fills.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.EchoFawnEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class EchoFawnRenderer extends MobRenderer<EchoFawnEntity, EchoFawnRenderState, EchoFawnModel> {
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/echo_fawn_elk.png");

    public EchoFawnRenderer(final EntityRendererProvider.Context context) {
        // 0.38 is the shadow radius passed to MobRenderer.
        super(context, new EchoFawnModel(context.bakeLayer(EchoFawnModel.LAYER_LOCATION)), 0.38F);
    }

    @Override
    public Identifier getTextureLocation(final EchoFawnRenderState state) {
        return TEXTURE;
    }

    @Override
    public EchoFawnRenderState createRenderState() {
        return new EchoFawnRenderState();
    }
}
