/*
 * Draws the boss model a second time with an eyes render type over one shared materials texture,
 * so the parts it textures show at full brightness whatever the world light is. submit skips
 * invisible entities; otherwise it queues the given model with the same state and pose at order 1,
 * with a fixed full-sky packed light and no overlay. It reuses the state's outline colour.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.RegionalCaverns;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;

public final class RegionalBossGlowLayer<M extends EntityModel<RegionalBossRenderState>>
	extends RenderLayer<RegionalBossRenderState, M> {
	/**
	 * One render type is built once and shared by every layer instance and boss model.
	 */
	private static final RenderType GLOW = RenderTypes.eyes(RegionalCaverns.id("textures/entity/regional_boss_materials.png"));
	/**
	 * The model is passed apart from the parent, so the glow pass can draw a model other than the
	 * parent's.
	 */
	private final M model;

	public RegionalBossGlowLayer(RenderLayerParent<RegionalBossRenderState, M> parent, M model) {
		super(parent);
		this.model = model;
	}

	@Override
	public void submit(
		PoseStack pose,
		SubmitNodeCollector collector,
		int packedLight,
		RegionalBossRenderState state,
		float visualRotationY,
		float visualRotationX
	) {
		if (state.isInvisible) {
			return;
		}
		// Packed light: full sky light, no block light.
		collector.order(1).submitModel(
			this.model,
			state,
			pose,
			GLOW,
			15728640,
			OverlayTexture.NO_OVERLAY,
			state.outlineColor,
			null
		);
	}
}
