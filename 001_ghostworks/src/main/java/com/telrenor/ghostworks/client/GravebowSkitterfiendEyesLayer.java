/*
 * Draws the skitterfiend's glowing eyes as an extra pass. A dedicated eye model, posed from the
 * cursed spider render state, is submitted through the eyes render type at a fixed light value.
 */
package com.telrenor.ghostworks.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

public final class GravebowSkitterfiendEyesLayer extends RenderLayer<CursedSpiderRenderState, GravebowSkitterfiendModel> {
	/**
	 * This shares first_evil_eyes.png with the first evil eye layer, so changing that texture
	 * affects both entities.
	 */
	private static final RenderType EYES = RenderTypes.eyes(
		Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/first_evil_eyes.png")
	);

	private final GravebowSkitterfiendEyesModel model;

	public GravebowSkitterfiendEyesLayer(
		RenderLayerParent<CursedSpiderRenderState, GravebowSkitterfiendModel> renderer,
		GravebowSkitterfiendEyesModel model
	) {
		super(renderer);
		this.model = model;
	}

	@Override
	public void submit(
		PoseStack poseStack,
		SubmitNodeCollector submitNodeCollector,
		int packedLight,
		CursedSpiderRenderState renderState,
		float yRot,
		float xRot
	) {
		// packedLight is unused, so the eyes' brightness doesn't follow their surroundings. Order
		// slot 1 sequences this pass against other submissions.
		submitNodeCollector.order(1).submitModel(
			this.model,
			renderState,
			poseStack,
			EYES,
			15728640,
			OverlayTexture.NO_OVERLAY,
			renderState.outlineColor
		);
	}
}
