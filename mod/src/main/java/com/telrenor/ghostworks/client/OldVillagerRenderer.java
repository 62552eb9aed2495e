/*
 * Renders the old villager with OldVillagerModel and one fixed texture. It copies the entity's
 * talking ticks into each frame's render state so setupAnim can drive the speech motion.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.OldVillagerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class OldVillagerRenderer extends MobRenderer<OldVillagerEntity, OldVillagerRenderState, OldVillagerModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/old_villager.png");

    public OldVillagerRenderer(EntityRendererProvider.Context context) {
        // The 0.48 is the shadow radius MobRenderer draws under the mob.
        super(context, new OldVillagerModel(context.bakeLayer(OldVillagerModel.LAYER_LOCATION)), 0.48F);
    }

    @Override
    public Identifier getTextureLocation(OldVillagerRenderState state) {
        return TEXTURE;
    }

    @Override
    public OldVillagerRenderState createRenderState() {
        return new OldVillagerRenderState();
    }

    @Override
    public void extractRenderState(OldVillagerEntity entity, OldVillagerRenderState state, float partialTicks) {
        // The superclass fills the living-entity fields first; only talkingTicks is added on top.
        super.extractRenderState(entity, state, partialTicks);
        state.talkingTicks = entity.getTalkingTicks();
    }
}
