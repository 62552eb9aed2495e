/*
 * Draws the false villager's cursed overlays on top of its base model once its transformation
 * passes set points. Between 0.25 and just under 0.82, the decay, bone and flesh meshes are drawn,
 * each textured with a vanilla block texture and tinted with a fixed ARGB colour. From 0.82
 * upward, the red glowing eyes are added through the eyes render type.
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
	private static final Identifier BONE = Identifier.withDefaultNamespace("textures/block/bone_block_side.png");
	private static final Identifier FLESH = Identifier.withDefaultNamespace("textures/block/netherrack.png");
	private static final Identifier DECAY = Identifier.withDefaultNamespace("textures/block/coal_block.png");
	private static final RenderType RED_EYES = RenderTypes.eyes(Identifier.withDefaultNamespace("textures/block/redstone_block.png"));
	private final FalseVillagerCursedModel bones;
	private final FalseVillagerCursedModel flesh;
	private final FalseVillagerCursedModel decay;
	private final FalseVillagerCursedModel eyes;

	/**
	 * The four models are expected in the order bones, flesh, decay, eyes. FalseVillagerRenderer
	 * bakes them from the matching layer locations.
	 */
	public FalseVillagerCursedLayer(RenderLayerParent<FalseVillagerRenderState, FalseVillagerModel> parent, FalseVillagerCursedModel bones, FalseVillagerCursedModel flesh, FalseVillagerCursedModel decay, FalseVillagerCursedModel eyes) {
		super(parent);
		this.bones = bones;
		this.flesh = flesh;
		this.decay = decay;
		this.eyes = eyes;
	}

	@Override
	public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, FalseVillagerRenderState state, float yRot, float xRot) {
		// Below 0.25 nothing is drawn, so an untransformed villager shows only the base model.
		if (state.transformationProgress < 0.25f) return;
		// The overlays get distinct order indices: decay 1, bones 2, flesh 3, and the eyes 4. All
		// three cutout passes share the incoming pose stack and light.
		coloredCutoutModelCopyLayerRender(decay, DECAY, poseStack, collector, lightCoords, state, 0xFF241919, 1);
		coloredCutoutModelCopyLayerRender(bones, BONE, poseStack, collector, lightCoords, state, 0xFFE1D7BC, 2);
		coloredCutoutModelCopyLayerRender(flesh, FLESH, poseStack, collector, lightCoords, state, 0xFF6F201C, 3);
		// The eyes pass uses a fixed light value in place of the incoming lightCoords and no
		// overlay. For example, a progress of 0.5 draws the three tinted layers but not the eyes.
		if (state.transformationProgress >= 0.82f) {
			collector.order(4).submitModel(eyes, state, poseStack, RED_EYES, 0x00F00000, OverlayTexture.NO_OVERLAY, state.outlineColor, null);
		}
	}
}
