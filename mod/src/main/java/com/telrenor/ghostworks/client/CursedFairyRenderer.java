package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.CursedFairyEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

/**
 * Draws the cursed fairy with its glow shell on top; the shell is a second copy of the fairy
 * model baked from the same layer.
 */
public final class CursedFairyRenderer extends MobRenderer<CursedFairyEntity, CursedFairyRenderState, CursedFairyModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/cursed_fairy.png");

    public CursedFairyRenderer(EntityRendererProvider.Context context) {
        super(context, new CursedFairyModel(context.bakeLayer(CursedFairyModel.LAYER_LOCATION)), 0.3F);
        this.addLayer(new CursedFairyGlowLayer(this, new CursedFairyModel(context.bakeLayer(CursedFairyModel.LAYER_LOCATION))));
    }

    @Override
    public Identifier getTextureLocation(CursedFairyRenderState state) {
        return TEXTURE;
    }

    @Override
    public CursedFairyRenderState createRenderState() {
        return new CursedFairyRenderState();
    }
}
