/*
 * Draws the gravebound entity with its model and a single fixed texture, adding
 * GraveboundGlowLayer and a held-item layer. Each frame extractRenderState copies the entity's
 * standard, armed and attack data into a GraveboundRenderState. The model's setupAnim then reads
 * that state.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.Gravebound;
import com.telrenor.ghostworks.entity.GraveboundEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.resources.Identifier;

public final class GraveboundRenderer extends MobRenderer<GraveboundEntity, GraveboundRenderState, GraveboundModel> {
    private static final Identifier TEXTURE = Gravebound.id("textures/entity/gravebound.png");
    private final ItemModelResolver itemModelResolver;

    public GraveboundRenderer(EntityRendererProvider.Context context) {
        // 1.05 is the shadow radius passed to MobRenderer.
        super(context, new GraveboundModel(context.bakeLayer(GraveboundModel.LAYER)), 1.05F);
        itemModelResolver = context.getItemModelResolver();
        // The glow layer gets its own model instance, baked from the same layer, rather than the
        // renderer's model.
        addLayer(new GraveboundGlowLayer(this, new GraveboundModel(context.bakeLayer(GraveboundModel.LAYER))));
        addLayer(new ItemInHandLayer<>(this));
    }

    @Override
    public Identifier getTextureLocation(GraveboundRenderState state) {
        return TEXTURE;
    }

    @Override
    public GraveboundRenderState createRenderState() {
        return new GraveboundRenderState();
    }

    @Override
    public void extractRenderState(GraveboundEntity entity, GraveboundRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Fills in the hand-item data that ItemInHandLayer draws.
        ArmedEntityRenderState.extractArmedEntityRenderState(entity, state, itemModelResolver, partialTick);
        state.attackStyle = entity.attackStyle();
        // Subtracting partialTick smooths the countdown between ticks; 5 ticks with partial 0.4
        // gives 4.6. The clamp stops it going below zero on the last tick.
        state.attackTicks = Math.max(0.0F, entity.attackTicks() - partialTick);
        state.attackDuration = entity.attackDuration();
    }
}
