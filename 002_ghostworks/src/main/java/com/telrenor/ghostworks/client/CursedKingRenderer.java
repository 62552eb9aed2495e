/*
 * Draws the large humanoid mob with CursedKingModel and a fixed texture. Each frame,
 * extractRenderState copies the phase and awakened flag into the render state that setupAnim
 * reads. From phase 3 on, submit also widens and narrows the whole body.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.CursedKingEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

public final class CursedKingRenderer extends MobRenderer<CursedKingEntity, CursedKingRenderState, CursedKingModel> {
	private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
			"ghostworks",
			"textures/entity/cursed_king.png"
	);

	public CursedKingRenderer(EntityRendererProvider.Context context) {
		// 1.15 is the shadow radius passed to the mob renderer.
		super(context, new CursedKingModel(context.bakeLayer(CursedKingModel.LAYER_LOCATION)), 1.15F);
	}

	@Override
	public Identifier getTextureLocation(CursedKingRenderState renderState) {
		return TEXTURE;
	}

	@Override
	public CursedKingRenderState createRenderState() {
		return new CursedKingRenderState();
	}

	@Override
	public void extractRenderState(CursedKingEntity entity, CursedKingRenderState state, float partialTicks) {
		// The parent fills the living-entity fields, such as age and walk values, before the two
		// mob-specific fields are added.
		super.extractRenderState(entity, state, partialTicks);
		state.phase = entity.getPhase();
		state.awakened = entity.isAwakened();
	}

	@Override
	public void submit(CursedKingRenderState renderState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
		// The push and pop keep the pulse scale from reaching anything drawn after this entity.
		poseStack.pushPose();
		if (renderState.phase >= 3) {
			// The scale moves between 0.982 and 1.018 on x and z while y stays 1, so the mob grows
			// wider without growing taller.
			float pulse = 1.0F + (float) Math.sin(renderState.ageInTicks * 0.18F) * 0.018F;
			poseStack.scale(pulse, 1.0F, pulse);
		}
		super.submit(renderState, poseStack, submitNodeCollector, cameraRenderState);
		poseStack.popPose();
	}
}
