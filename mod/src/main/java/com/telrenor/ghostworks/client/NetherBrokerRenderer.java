/*
 * Bakes the guard villager model and six clothing meshes from their layer locations, then fills a
 * GuardVillagerRenderState from the broker on every frame. extractRenderState runs the mob
 * defaults first and then adds the held-item data that ItemInHandLayer draws from. It also writes
 * the two combat flags and copies the broker's appearance variant and routine into the state.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.NetherBrokerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.resources.Identifier;

/** Renders the broker with the guard villager model, layered clothing and held items. */
public final class NetherBrokerRenderer
        extends MobRenderer<NetherBrokerEntity, GuardVillagerRenderState, GuardVillagerModel> {
    /**
     * The vanilla villager skin is the base that the clothing layer is drawn over.
     */
    private static final Identifier TEXTURE =
            Identifier.withDefaultNamespace("textures/entity/villager/villager.png");

    private final ItemModelResolver itemModelResolver;

    public NetherBrokerRenderer(EntityRendererProvider.Context context) {
        // The 0.5 is the shadow radius passed to MobRenderer.
        super(context, new GuardVillagerModel(context.bakeLayer(GuardVillagerModel.LAYER_LOCATION)), 0.5F);
        itemModelResolver = context.getItemModelResolver();
        // The clothing layer is added before the held-item layer, so held items are submitted
        // after the clothing.
        addLayer(new NetherBrokerClothingLayer(this,
                new GuardClothingModel(context.bakeLayer(GuardClothingModel.CLOTHES_LAYER)),
                new GuardClothingModel(context.bakeLayer(GuardClothingModel.ACCENTS_LAYER)),
                new GuardClothingModel(context.bakeLayer(GuardClothingModel.STITCHES_LAYER)),
                new GuardClothingModel(context.bakeLayer(GuardClothingModel.LEATHER_LAYER)),
                new GuardClothingModel(context.bakeLayer(GuardClothingModel.METAL_LAYER)),
                new GuardClothingModel(context.bakeLayer(GuardClothingModel.SOUL_LAYER))));
        addLayer(new ItemInHandLayer<>(this));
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
    public void extractRenderState(NetherBrokerEntity entity, GuardVillagerRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // This needs the item model resolver kept from the context in the constructor.
        ArmedEntityRenderState.extractArmedEntityRenderState(entity, state, itemModelResolver, partialTicks);
        // Both flags are written on every extraction instead of being left to defaults, so the
        // state always describes the broker as neither ranged nor aggressive.
        state.ranged = false;
        state.aggressive = false;
        state.appearanceVariant = entity.getAppearanceVariant();
        state.routine = entity.getRoutine();
    }
}
