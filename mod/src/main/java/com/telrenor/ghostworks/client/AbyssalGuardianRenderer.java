/*
 * Draws the guardian with `AbyssalGuardianModel`, plus a glow layer built from a second, glow-only
 * instance of the same baked layer. Each frame it copies the entity's action fields into the
 * shared boss render state and enlarges the scale.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.RegionalCaverns;
import com.telrenor.ghostworks.entity.AbyssalGuardianEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class AbyssalGuardianRenderer extends MobRenderer<AbyssalGuardianEntity, RegionalBossRenderState, AbyssalGuardianModel> {
    private static final Identifier TEXTURE = RegionalCaverns.id("textures/entity/regional_boss_materials.png");

    public AbyssalGuardianRenderer(EntityRendererProvider.Context context) {
        // The third argument is the shadow radius.
        super(context, new AbyssalGuardianModel(context.bakeLayer(AbyssalGuardianModel.LAYER)), 1.15F);
        addLayer(new RegionalBossGlowLayer<>(this, new AbyssalGuardianModel(context.bakeLayer(AbyssalGuardianModel.LAYER), true)));
    }

    @Override
    public RegionalBossRenderState createRenderState() {
        return new RegionalBossRenderState();
    }

    @Override
    public Identifier getTextureLocation(RegionalBossRenderState state) {
        return TEXTURE;
    }

    @Override
    public void extractRenderState(AbyssalGuardianEntity entity, RegionalBossRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.action = entity.action();
        // Subtracting the partial tick interpolates a countdown between ticks and is clamped at
        // zero; 5 with partial 0.25 gives 4.75.
        state.actionTicks = Math.max(0.0F, entity.actionTicks() - partialTick);
        state.actionDuration = entity.actionDuration();
        state.actionContact = entity.actionContact();
        // This is applied after the super call, which fills the base scale, so the 1.18 factor is
        // not overwritten.
        state.scale *= 1.18F;
    }
}
