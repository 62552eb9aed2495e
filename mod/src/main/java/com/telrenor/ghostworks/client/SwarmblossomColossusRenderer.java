/*
 * Draws the colossus with one fixed texture and a shadow radius of 1.75, using the model baked
 * from its layer location. Each frame extractRenderState fills a fresh state: the inherited
 * living-entity fields first, then the interpolated swing progress that setupAnim turns into the
 * attack pose.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.SwarmblossomColossusEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class SwarmblossomColossusRenderer
        extends MobRenderer<SwarmblossomColossusEntity, SwarmblossomColossusRenderState, SwarmblossomColossusModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
            "ghostworks", "textures/entity/swarmblossom_colossus.png");

    public SwarmblossomColossusRenderer(EntityRendererProvider.Context context) {
        super(context, new SwarmblossomColossusModel(context.bakeLayer(SwarmblossomColossusModel.LAYER_LOCATION)), 1.75F);
    }

    @Override
    public Identifier getTextureLocation(SwarmblossomColossusRenderState state) {
        return TEXTURE;
    }

    @Override
    public SwarmblossomColossusRenderState createRenderState() {
        return new SwarmblossomColossusRenderState();
    }

    @Override
    public void extractRenderState(SwarmblossomColossusEntity entity, SwarmblossomColossusRenderState state,
                                   float partialTicks) {
        // Must run first: it fills age, death time and the red overlay flag that setupAnim reads.
        super.extractRenderState(entity, state, partialTicks);
        // getAttackAnim blends the previous and current swing values by partialTicks; the model
        // clamps the result to 0 to 1.
        state.attackTime = entity.getAttackAnim(partialTicks);
    }
}
