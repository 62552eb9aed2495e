/*
 * Draws the cursed chicken with the game's adult chicken model and its own texture. It adds a mold
 * growth layer whose model is baked from MoldGrowthModel's chicken layer key. It also drives the
 * chicken's wing flap from its walk data.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.CursedAnimalEntity;

import net.minecraft.client.model.animal.chicken.AdultChickenModel;
import net.minecraft.client.model.animal.chicken.ChickenModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.ChickenRenderState;
import net.minecraft.resources.Identifier;

public final class CursedChickenRenderer extends MobRenderer<CursedAnimalEntity, ChickenRenderState, ChickenModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/cursed_chicken.png");

    public CursedChickenRenderer(EntityRendererProvider.Context context) {
        // 0.3 is the shadow radius.
        super(context, new AdultChickenModel(context.bakeLayer(ModelLayers.CHICKEN)), 0.3f);
        this.addLayer(new MoldGrowthLayer<>(this, new MoldGrowthModel<>(context.bakeLayer(MoldGrowthModel.CHICKEN_LAYER))));
    }

    @Override public Identifier getTextureLocation(ChickenRenderState state) { return TEXTURE; }
    @Override public ChickenRenderState createRenderState() { return new ChickenRenderState(); }

    @Override
    public void extractRenderState(CursedAnimalEntity entity, ChickenRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Copying walk position and speed into the flap fields makes the chicken model's wing flap
        // follow walking.
        state.flap = state.walkAnimationPos;
        state.flapSpeed = state.walkAnimationSpeed;
    }
}
