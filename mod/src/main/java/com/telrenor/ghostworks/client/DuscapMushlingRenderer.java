/*
 * Renders the mushling mob, choosing one of three textures from the entity's registered type and
 * drawing an extra glow layer. extractRenderState copies the sitting flag and two type flags into
 * the state, and getTextureLocation reads the type flags back.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.DuscapMushlingEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class DuscapMushlingRenderer extends MobRenderer<DuscapMushlingEntity, DuscapMushlingRenderState, DuscapMushlingModel> {
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/duscap_mushling.png");
    private static final Identifier VERDANT_TEXTURE =
            Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/verdant_mushling.png");
    private static final Identifier END_TEXTURE =
            Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/end_mushling.png");

    public DuscapMushlingRenderer(final EntityRendererProvider.Context context) {
        super(context, new DuscapMushlingModel(context.bakeLayer(DuscapMushlingModel.LAYER_LOCATION)), 0.28F);
        // The glow layer gets its own model from a separate bakeLayer call instead of sharing the
        // main model.
        addLayer(new DuscapMushlingGlowLayer(this, new DuscapMushlingModel(context.bakeLayer(DuscapMushlingModel.LAYER_LOCATION))));
    }

    @Override
    public Identifier getTextureLocation(final DuscapMushlingRenderState state) {
        // end is tested first, so it wins if both flags are set; any other type uses the default
        // texture.
        return state.end ? END_TEXTURE : state.verdant ? VERDANT_TEXTURE : TEXTURE;
    }

    @Override
    public DuscapMushlingRenderState createRenderState() {
        return new DuscapMushlingRenderState();
    }

    @Override
    public void extractRenderState(final DuscapMushlingEntity entity,
                                   final DuscapMushlingRenderState state,
                                   final float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.sitting = entity.isSitting();
        // Type flags come from comparing the entity type against the registered mushling variants.
        state.verdant = entity.getType() == Ghostworks.VERDANT_MUSHLING.get();
        state.end = entity.getType() == Ghostworks.END_MUSHLING.get();
    }
}
