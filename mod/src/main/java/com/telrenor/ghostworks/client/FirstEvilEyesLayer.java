/*
 * Overlays glowing eyes on the model that FirstEvilModel renders, using the eyes render type and a
 * ghostworks texture. The eyes are drawn on every submit with no condition, using
 * FirstEvilEyesModel, which follows its own look and twitch animation.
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

public class FirstEvilEyesLayer extends RenderLayer<CursedFairyRenderState, FirstEvilModel> {
	private static final RenderType EYES = RenderTypes.eyes(Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/first_evil_eyes.png"));
	private final FirstEvilEyesModel eyesModel;

	public FirstEvilEyesLayer(RenderLayerParent<CursedFairyRenderState, FirstEvilModel> renderer, FirstEvilEyesModel eyesModel) {
		super(renderer);
		this.eyesModel = eyesModel;
	}

	@Override
	public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords, CursedFairyRenderState state, float yRot, float xRot) {
		// The layer submits at order 1 with a fixed light constant instead of the incoming
		// lightCoords, and with no damage overlay. It does pass the state's outline colour.
		submitNodeCollector.order(1).submitModel(this.eyesModel, state, poseStack, EYES, 15728640, OverlayTexture.NO_OVERLAY, state.outlineColor, null);
	}
}
