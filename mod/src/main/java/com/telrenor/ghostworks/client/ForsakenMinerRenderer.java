/*
 * Renders ForsakenMinerEntity with one fixed texture, a shadow radius of 0.52 and a glow layer.
 * Each frame it fills ForsakenMinerRenderState with flags for having a target, inspecting ore and
 * eating bread.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.ForsakenMinerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class ForsakenMinerRenderer
        extends MobRenderer<ForsakenMinerEntity, ForsakenMinerRenderState, ForsakenMinerModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("ghostworks",
            "textures/entity/forsaken_miner.png");

    public ForsakenMinerRenderer(EntityRendererProvider.Context context) {
        super(context, new ForsakenMinerModel(context.bakeLayer(ForsakenMinerModel.LAYER_LOCATION)), 0.52F);
        // The glow layer gets a second model baked from the same layer location, so its geometry
        // matches the body.
        this.addLayer(new ForsakenMinerGlowLayer(this,
                new ForsakenMinerModel(context.bakeLayer(ForsakenMinerModel.LAYER_LOCATION))));
    }

    @Override
    public Identifier getTextureLocation(ForsakenMinerRenderState state) {
        return TEXTURE;
    }

    @Override
    public ForsakenMinerRenderState createRenderState() {
        return new ForsakenMinerRenderState();
    }

    @Override
    public void extractRenderState(ForsakenMinerEntity entity, ForsakenMinerRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // angry is true whenever the entity currently has any target.
        state.angry = entity.getTarget() != null;
        state.mining = entity.isInspectingOre();
        state.eating = entity.isEatingBread();
        state.skeletal = false;
    }
}
