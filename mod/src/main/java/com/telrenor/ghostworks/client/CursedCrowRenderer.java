/*
 * Renders the crow entity with CursedCrowModel, a fixed texture, a 0.28 shadow radius and one
 * constant model tint.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.CursedCrowEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class CursedCrowRenderer extends MobRenderer<CursedCrowEntity, CursedCrowRenderState, CursedCrowModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/library_owl.png");

    public CursedCrowRenderer(EntityRendererProvider.Context context) {
        super(context, new CursedCrowModel(context.bakeLayer(CursedCrowModel.LAYER_LOCATION)), 0.28f);
    }

    @Override
    public Identifier getTextureLocation(CursedCrowRenderState state) {
        return TEXTURE;
    }

    @Override
    protected int getModelTint(CursedCrowRenderState state) {
        // The same tint is returned whatever the state holds, so every crow is drawn with it.
        return 0xFF211D2A;
    }

    @Override
    public CursedCrowRenderState createRenderState() {
        return new CursedCrowRenderState();
    }
}
