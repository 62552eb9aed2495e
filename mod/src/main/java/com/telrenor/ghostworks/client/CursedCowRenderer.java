/*
 * Draws the cursed cow with the game's cow model and its own texture. It adds two extra layers,
 * mold growth and ribs, each baked from its own cow layer key.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.CursedAnimalEntity;

import net.minecraft.client.model.animal.cow.CowModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.CowRenderState;
import net.minecraft.resources.Identifier;

public final class CursedCowRenderer extends MobRenderer<CursedAnimalEntity, CowRenderState, CowModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/cursed_cow.png");

    public CursedCowRenderer(EntityRendererProvider.Context context) {
        // 0.7 is the shadow radius.
        super(context, new CowModel(context.bakeLayer(ModelLayers.COW)), 0.7f);
        // Layers are drawn in the order they are added: mold growth, then ribs, both over the base
        // cow body.
        this.addLayer(new MoldGrowthLayer<>(this, new MoldGrowthModel<>(context.bakeLayer(MoldGrowthModel.COW_LAYER))));
        this.addLayer(new CursedRibLayer<>(this, new CursedRibModel<>(context.bakeLayer(CursedRibModel.COW_LAYER))));
    }

    @Override public Identifier getTextureLocation(CowRenderState state) { return TEXTURE; }
    @Override public CowRenderState createRenderState() { return new CowRenderState(); }
}
