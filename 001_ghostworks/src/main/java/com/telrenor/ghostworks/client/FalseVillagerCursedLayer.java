/*
 * Draws a cursed overlay on the false villager that grows with the render state's
 * transformationProgress. Below 0.25 nothing is added. From 0.25, three tinted texture passes
 * (decay, bone, flesh) are submitted over the base model. From 0.82, a glowing red eye pass is
 * added. The caller supplies all four models, and each pass draws its own model.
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

public final class FalseVillagerCursedLayer extends RenderLayer<FalseVillagerRenderState, FalseVillagerModel> {
	/**
	 * Vanilla block textures are reused as skins for the cursed passes, and RED_EYES wraps one of
	 * them in the eyes render type.
	 */
	private static final Identifier BONE = Identifier.withDefaultNamespace("textures/block/bone_block_side.png");
	private static final Identifier FLESH = Identifier.withDefaultNamespace("textures/block/netherrack.png");
	private static final Identifier DECAY = Identifier.withDefaultNamespace("textures/block/coal_block.png");
	private static final RenderType RED_EYES = RenderTypes.eyes(Identifier.withDefaultNamespace("textures/block/redstone_block.png"));

	private final FalseVillagerCursedModel bones;
	private final FalseVillagerCursedModel flesh;
	private final FalseVillagerCursedModel decay;
	private final FalseVillagerCursedModel eyes;

	public FalseVillagerCursedLayer(
		RenderLayerParent<FalseVillagerRenderState, FalseVillagerModel> parent,
		FalseVillagerCursedModel bones,
		FalseVillagerCursedModel flesh,
		FalseVillagerCursedModel decay,
		FalseVillagerCursedModel eyes
	) {
		super(parent);
		this.bones = bones;
		this.flesh = flesh;
		this.decay = decay;
		this.eyes = eyes;
	}

	@Override
	public void submit(
		PoseStack poseStack,
		SubmitNodeCollector collector,
		int packedLight,
		FalseVillagerRenderState renderState,
		float yRot,
		float xRot
	) {
		// Early stage: at a progress of 0.1, the villager renders with no overlay.
		if (renderState.transformationProgress < 0.25F) {
			return;
		}

		// Order slots 1, 2 and 3 sequence decay, then bones, then flesh, each tinted by its own
		// ARGB colour. At a progress of 0.5, only these three passes run.
		coloredCutoutModelCopyLayerRender(this.decay, DECAY, poseStack, collector, packedLight, renderState, 0xFF241919, 1);
		coloredCutoutModelCopyLayerRender(this.bones, BONE, poseStack, collector, packedLight, renderState, 0xFFE1D7BC, 2);
		coloredCutoutModelCopyLayerRender(this.flesh, FLESH, poseStack, collector, packedLight, renderState, 0xFF6F201C, 3);

		if (renderState.transformationProgress >= 0.82F) {
			// The eyes use a fixed light value instead of packedLight, so their brightness doesn't
			// follow the surroundings, and they take slot 4 after the flesh.
			collector.order(4).submitModel(
				this.eyes,
				renderState,
				poseStack,
				RED_EYES,
				15728640,
				OverlayTexture.NO_OVERLAY,
				renderState.outlineColor
			);
		}
	}
}
