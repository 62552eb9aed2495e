/*
 * Overlays the gravebound_glow texture on the gravebound entity. The supplied GraveboundModel is
 * submitted with the eyes render type, a fixed light value and the state's outline colour.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.Gravebound;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;

public final class GraveboundGlowLayer extends RenderLayer<GraveboundRenderState, GraveboundModel> {
	private static final RenderType GLOW = RenderTypes.eyes(Gravebound.id("textures/entity/gravebound_glow.png"));

	private final GraveboundModel model;

	public GraveboundGlowLayer(RenderLayerParent<GraveboundRenderState, GraveboundModel> renderer, GraveboundModel model) {
		super(renderer);
		this.model = model;
	}

	@Override
	public void submit(
		PoseStack poseStack,
		SubmitNodeCollector collector,
		int packedLight,
		GraveboundRenderState renderState,
		float yRot,
		float xRot
	) {
		// packedLight is ignored, so the glow keeps one brightness in any light. Order slot 1
		// sequences it against the frame's other submissions.
		collector.order(1).submitModel(
			this.model,
			renderState,
			poseStack,
			GLOW,
			15728640,
			OverlayTexture.NO_OVERLAY,
			renderState.outlineColor
		);
	}
}
