/*
 * Draws the bee by baking its model layer once when constructed. It returns a fixed texture and a
 * fresh render state, which the base renderer fills.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.ViridianSwarmBeeEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class ViridianSwarmBeeRenderer extends MobRenderer<ViridianSwarmBeeEntity, ViridianSwarmBeeRenderState, ViridianSwarmBeeModel> {
    /**
     * The same texture is used whatever the render state holds.
     */
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
            "ghostworks",
            "textures/entity/viridian_swarm_bee.png"
    );

    public ViridianSwarmBeeRenderer(EntityRendererProvider.Context context) {
        // The third argument, 0.35, is the shadow radius.
        super(context, new ViridianSwarmBeeModel(context.bakeLayer(ViridianSwarmBeeModel.LAYER_LOCATION)), 0.35F);
    }

    @Override
    public Identifier getTextureLocation(ViridianSwarmBeeRenderState state) {
        return TEXTURE;
    }

    @Override
    public ViridianSwarmBeeRenderState createRenderState() {
        return new ViridianSwarmBeeRenderState();
    }
}
