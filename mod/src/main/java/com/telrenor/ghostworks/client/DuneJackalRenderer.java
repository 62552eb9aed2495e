/*
 * Renders the dune jackal boss with DuneJackalModel and, each frame, copies the entity's action
 * and howl timers into the shared render state that setupAnim reads. A second, eyes-only model
 * instance is drawn through a glow layer.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.RegionalCaverns;
import com.telrenor.ghostworks.entity.DuneJackalEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class DuneJackalRenderer extends MobRenderer<DuneJackalEntity, RegionalBossRenderState, DuneJackalModel> {
    private static final Identifier TEXTURE = RegionalCaverns.id("textures/entity/regional_boss_materials.png");

    public DuneJackalRenderer(EntityRendererProvider.Context context) {
        // 0.8F is the shadow radius. The glow layer gets its own model, baked from the same layer
        // with glowOnly set.
        super(context, new DuneJackalModel(context.bakeLayer(DuneJackalModel.LAYER)), 0.8F);
        addLayer(new RegionalBossGlowLayer<>(this, new DuneJackalModel(context.bakeLayer(DuneJackalModel.LAYER), true)));
    }

    @Override public RegionalBossRenderState createRenderState() { return new RegionalBossRenderState(); }
    @Override public Identifier getTextureLocation(RegionalBossRenderState state) { return TEXTURE; }

    @Override
    public void extractRenderState(DuneJackalEntity entity, RegionalBossRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.action = entity.action();
        // Subtracting partialTick makes the countdown move smoothly between ticks, and the floor
        // of 0 keeps it from going negative on the last tick.
        state.actionTicks = Math.max(0.0F, entity.actionTicks() - partialTick);
        state.actionDuration = entity.actionDuration();
        state.actionContact = entity.actionContact();
        // Multiplies whatever scale super set, so the boss draws 12% larger.
        state.scale *= 1.12F;
        state.howlKind = entity.howlKind();
        state.howlTicks = Math.max(0.0F, entity.howlTicks() - partialTick);
        state.howlDuration = entity.howlDuration();
    }
}
