/*
 * Copies a twin warden's action, variant, awakened and water flags and its play-animation ticks
 * into a TwinWardenRenderState each frame, and draws both wardens with one baked model whose
 * texture follows the variant.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.TwinWardenEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

/**
 * Renders both twin wardens, Atlas and Rio, from one model layer; the variant picks the texture.
 */
public final class TwinWardenRenderer extends MobRenderer<TwinWardenEntity, TwinWardenRenderState, TwinWardenModel> {
    private static final Identifier ATLAS_TEXTURE = Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/atlas.png");
    private static final Identifier RIO_TEXTURE = Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/rio.png");

    public TwinWardenRenderer(EntityRendererProvider.Context context) {
        // 0.6F is the shadow radius.
        super(context, new TwinWardenModel(context.bakeLayer(TwinWardenModel.LAYER_LOCATION)), 0.6F);
    }

    @Override
    public Identifier getTextureLocation(TwinWardenRenderState state) {
        // Any variant other than RIO, including an unexpected value, falls back to the Atlas
        // texture.
        return state.variant == TwinWardenEntity.RIO ? RIO_TEXTURE : ATLAS_TEXTURE;
    }

    @Override
    public TwinWardenRenderState createRenderState() {
        return new TwinWardenRenderState();
    }

    @Override
    public void extractRenderState(TwinWardenEntity entity, TwinWardenRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.action = entity.getAction();
        state.variant = entity.getVariant();
        state.awakened = entity.isAwakened();
        state.inWater = entity.isInWater();
        // The partial tick is passed on so the entity can return a value between ticks.
        state.playAnimationTicks = entity.getPlayAnimationTicks(partialTicks);
    }
}
