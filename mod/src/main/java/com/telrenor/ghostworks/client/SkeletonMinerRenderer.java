/*
 * Renders the skeleton miner with the miner model and render state, plus a held item. Each frame,
 * extractRenderState copies the entity's base state, its armed-hand state and four flags into the
 * render state. The model and the item-in-hand layer then read those fields to draw.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.SkeletonMinerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.resources.Identifier;

public final class SkeletonMinerRenderer extends MobRenderer<SkeletonMinerEntity, ForsakenMinerRenderState, ForsakenMinerModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/skeleton_miner.png");
    /**
     * Kept from the context because extractArmedEntityRenderState needs it to resolve the held
     * item models each frame.
     */
    private final ItemModelResolver itemModelResolver;

    public SkeletonMinerRenderer(EntityRendererProvider.Context context) {
        super(context, new ForsakenMinerModel(context.bakeLayer(ForsakenMinerModel.LAYER_LOCATION)), 0.48F);
        this.itemModelResolver = context.getItemModelResolver();
        // This layer draws whatever item state extractArmedEntityRenderState filled in.
        this.addLayer(new ItemInHandLayer<>(this));
    }

    @Override
    public Identifier getTextureLocation(ForsakenMinerRenderState renderState) {
        return TEXTURE;
    }

    @Override
    public ForsakenMinerRenderState createRenderState() {
        return new ForsakenMinerRenderState();
    }

    @Override
    public void extractRenderState(SkeletonMinerEntity entity, ForsakenMinerRenderState renderState, float partialTick) {
        super.extractRenderState(entity, renderState, partialTick);
        // This runs after super so the base fields are already set before the hand items are
        // added.
        ArmedEntityRenderState.extractArmedEntityRenderState(entity, renderState, itemModelResolver, partialTick);
        // The miner counts as angry whenever it has any target. It counts as mining whenever its
        // swing progress at this partial tick is above zero; an idle miner reports 0, so mining is
        // false.
        renderState.angry = entity.getTarget() != null;
        renderState.mining = entity.getAttackAnim(partialTick) > 0.0F;
        // These two fields are not read from the entity: eating is always false and skeletal is
        // always true for this renderer.
        renderState.eating = false;
        renderState.skeletal = true;
    }
}
