/*
 * Draws the guard with the default-namespace villager texture on a GuardVillagerModel, with two
 * layers on top. The first is a clothing layer built from six GuardClothingModel instances, one
 * per baked layer location. The second draws the held items. Each frame, extractRenderState copies
 * the entity's ranged flag, target presence and appearance variant into the state the models read.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.GuardVillagerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.resources.Identifier;

public final class GuardVillagerRenderer extends MobRenderer<GuardVillagerEntity, GuardVillagerRenderState, GuardVillagerModel> {
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/entity/villager/villager.png");
    private final ItemModelResolver itemModelResolver;

    public GuardVillagerRenderer(EntityRendererProvider.Context context) {
        // The last argument, 0.5, is the shadow radius.
        super(context, new GuardVillagerModel(context.bakeLayer(GuardVillagerModel.LAYER_LOCATION)), 0.5f);
        this.itemModelResolver = context.getItemModelResolver();
        // Layers run in the order they are added, so the held items are drawn after the clothing.
        this.addLayer(new GuardClothingLayer(
            this,
            new GuardClothingModel(context.bakeLayer(GuardClothingModel.CLOTHES_LAYER)),
            new GuardClothingModel(context.bakeLayer(GuardClothingModel.ACCENTS_LAYER)),
            new GuardClothingModel(context.bakeLayer(GuardClothingModel.STITCHES_LAYER)),
            new GuardClothingModel(context.bakeLayer(GuardClothingModel.LEATHER_LAYER)),
            new GuardClothingModel(context.bakeLayer(GuardClothingModel.METAL_LAYER)),
            new GuardClothingModel(context.bakeLayer(GuardClothingModel.SOUL_LAYER))));
        this.addLayer(new ItemInHandLayer<>(this));
    }

    @Override
    public Identifier getTextureLocation(GuardVillagerRenderState state) {
        return TEXTURE;
    }

    @Override
    public GuardVillagerRenderState createRenderState() {
        return new GuardVillagerRenderState();
    }

    @Override
    public void extractRenderState(GuardVillagerEntity entity, GuardVillagerRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // This fills the armed-entity fields, including the held items that ItemInHandLayer draws.
        ArmedEntityRenderState.extractArmedEntityRenderState(entity, state, itemModelResolver, partialTicks);
        state.ranged = entity.isRanged();
        // Any current target counts as aggressive, which picks the ranged aim or the melee swing
        // in setupAnim.
        state.aggressive = entity.getTarget() != null;
        state.appearanceVariant = entity.getAppearanceVariant();
    }
}
