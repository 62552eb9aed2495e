/*
 * Renders the quest warden on the guard villager model with the game's villager skin, adding the
 * six-part clothing overlay and held items. Each frame, extractRenderState copies the entity's
 * held items, combat mode, target state, appearance variant and routine into a
 * GuardVillagerRenderState. The model and layers read their values from that state.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.QuestWardenEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.resources.Identifier;

public final class QuestWardenRenderer extends MobRenderer<QuestWardenEntity, GuardVillagerRenderState, GuardVillagerModel> {
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/entity/villager/villager.png");
    private final ItemModelResolver itemModelResolver;

    public QuestWardenRenderer(EntityRendererProvider.Context context) {
        super(context, new GuardVillagerModel(context.bakeLayer(GuardVillagerModel.LAYER_LOCATION)), 0.5F);
        // Kept because extractRenderState needs it to resolve held item models every frame.
        this.itemModelResolver = context.getItemModelResolver();
        // Clothing is added before the item layer, so held items are drawn after the clothes.
        this.addLayer(new QuestWardenClothingLayer(
                this,
                new GuardClothingModel(context.bakeLayer(GuardClothingModel.CLOTHES_LAYER)),
                new GuardClothingModel(context.bakeLayer(GuardClothingModel.ACCENTS_LAYER)),
                new GuardClothingModel(context.bakeLayer(GuardClothingModel.STITCHES_LAYER)),
                new GuardClothingModel(context.bakeLayer(GuardClothingModel.LEATHER_LAYER)),
                new GuardClothingModel(context.bakeLayer(GuardClothingModel.METAL_LAYER)),
                new GuardClothingModel(context.bakeLayer(GuardClothingModel.SOUL_LAYER))
        ));
        this.addLayer((RenderLayer) new ItemInHandLayer(this));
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
    public void extractRenderState(QuestWardenEntity entity, GuardVillagerRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Runs after the super call and fills the held-item fields that ItemInHandLayer draws.
        ArmedEntityRenderState.extractArmedEntityRenderState(entity, state, this.itemModelResolver, partialTicks);
        state.ranged = entity.isRanged();
        // Aggressive means only that a target is set; it says nothing about distance or line of
        // sight.
        state.aggressive = entity.getTarget() != null;
        state.appearanceVariant = entity.getAppearanceVariant();
        state.routine = entity.getRoutine();
    }
}
