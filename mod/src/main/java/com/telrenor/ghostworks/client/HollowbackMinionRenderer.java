/*
 * Draws a HollowbackMinion using one of five model variants chosen when the renderer is built.
 * Variant 4 is the crab: it has its own layer, texture, shadow and scale, while variants 0–3 index
 * LAYERS and Hollowback.NAMES. Each frame, extractRenderState scales the entity and copies the
 * crab's windup into the custom state read by the model.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.Hollowback;
import com.telrenor.ghostworks.entity.HollowbackCrab;
import com.telrenor.ghostworks.entity.HollowbackMinion;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

public final class HollowbackMinionRenderer
		extends MobRenderer<HollowbackMinion, LivingEntityRenderState, HollowbackMinionModel> {
	private final int variant;

	public HollowbackMinionRenderer(EntityRendererProvider.Context context, int variant) {
		super(context, new HollowbackMinionModel(context.bakeLayer(
				variant == 4 ? HollowbackMinionModel.CRAB_LAYER : HollowbackMinionModel.LAYERS[variant])),
				variant == 4 ? 2.0F : 0.6F);

		this.variant = variant;
	}

	@Override
	public LivingEntityRenderState createRenderState() {
		return new HollowbackRenderState();
	}

	@Override
	public Identifier getTextureLocation(LivingEntityRenderState state) {
		return Hollowback.id("textures/entity/" + (variant == 4 ? "hollowback_crab" : Hollowback.NAMES[variant]) + ".png");
	}

	@Override
	public void extractRenderState(HollowbackMinion entity, LivingEntityRenderState state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);

		// Multiplies the scale set by super: variant 0 by 0.65, variant 1 by 1.15, variants 2 and
		// 3 by 0.85, and variant 4 by 3.0.
		state.scale *= variant == 4 ? 3.0F : variant == 0 ? 0.65F : variant == 1 ? 1.15F : 0.85F;
		((HollowbackRenderState) state).clawWindup = entity instanceof HollowbackCrab crab ? crab.windup() : 0;
	}
}
