/*
 * Adds a glow pass to the forsaken miner by submitting a second ForsakenMinerModel through an
 * emissive eyes render type. The miner's own render state supplies the pose and outline colour.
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

public final class ForsakenMinerGlowLayer extends RenderLayer<ForsakenMinerRenderState, ForsakenMinerModel> {
	private static final RenderType GLOW = RenderTypes.eyes(
		Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/forsaken_miner_glow.png")
	);

	/**
	 * This is a separate model instance from the parent renderer's, handed in by the constructor's
	 * caller and drawn only by this layer.
	 */
	private final ForsakenMinerModel glowModel;

	public ForsakenMinerGlowLayer(
		RenderLayerParent<ForsakenMinerRenderState, ForsakenMinerModel> renderer,
		ForsakenMinerModel glowModel
	) {
		super(renderer);
		this.glowModel = glowModel;
	}

	@Override
	public void submit(
		PoseStack poseStack,
		SubmitNodeCollector collector,
		int packedLight,
		ForsakenMinerRenderState renderState,
		float yRot,
		float xRot
	) {
		// A fixed light value replaces packedLight, so the glow texture keeps one brightness
		// wherever the miner stands. Order slot 1 sequences it against other submissions.
		collector.order(1).submitModel(
			this.glowModel,
			renderState,
			poseStack,
			GLOW,
			15728640,
			OverlayTexture.NO_OVERLAY,
			renderState.outlineColor
		);
	}
}
