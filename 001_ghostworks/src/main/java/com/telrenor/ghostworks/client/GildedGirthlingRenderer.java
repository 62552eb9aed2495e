/*
 * Renders the gilded girthling with the gecko model and golden texture, enlarged and rolled
 * according to its state. extractRenderState copies the state, weight stage and sequence ticks
 * from the entity. submit turns these into a roll angle and a vertical lift so the body clears the
 * ground while turning over.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.GildedGirthlingEntity;
import com.telrenor.ghostworks.entity.GirthlingState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class GildedGirthlingRenderer extends MobRenderer<GildedGirthlingEntity, GeckoRenderState, GeckoModel> {
	/**
	 * OVERTURNED_REST_LIFT raises a fully upside-down body. MID_ROLL_CLEARANCE adds a sine-shaped
	 * extra lift that peaks at 90 degrees of roll.
	 */
	private static final float OVERTURNED_REST_LIFT = 0.62F;
	private static final float MID_ROLL_CLEARANCE = 0.40F;
	private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/gecko_golden.png");

	public GildedGirthlingRenderer(EntityRendererProvider.Context context) {
		super(context, new GeckoModel(context.bakeLayer(GeckoModel.LAYER_LOCATION)), 0.36f);
	}

	@Override
	public Identifier getTextureLocation(GeckoRenderState state) {
		return TEXTURE;
	}

	@Override
	public GeckoRenderState createRenderState() {
		return new GeckoRenderState();
	}

	@Override
	public void extractRenderState(GildedGirthlingEntity entity, GeckoRenderState renderState, float partialTick) {
		super.extractRenderState(entity, renderState, partialTick);
		renderState.girthling = true;
		// 4 is the index of gecko_golden in GeckoRenderer's texture table. The mouth item is
		// cleared because this renderer never draws one.
		renderState.variant = 4;
		renderState.girthlingState = entity.getState();
		renderState.girthlingWeightStage = entity.getWeightStage();
		renderState.girthlingSequenceTicks = entity.getSequenceTicks();
		renderState.chewingWorm = entity.getState() == GirthlingState.BEING_FED;
		renderState.mouthItem.clear();
	}

	@Override
	public void submit(GeckoRenderState renderState, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
		poseStack.pushPose();
		poseStack.scale(1.22F, 1.08F, 1.10F);
		float rollDegrees = 0.0F;
		if (renderState.girthlingState.isOverturned()) {
			rollDegrees = 180.0F;
		} else if (renderState.girthlingState == GirthlingState.FLIPPED_ANGRY) {
			// The body rolls back from 180 to 0 degrees over 55 ticks. At 22 ticks, the roll is
			// 180 * (1 - 0.4) = 108 degrees.
			rollDegrees = 180.0F * (1.0F - Mth.clamp(renderState.girthlingSequenceTicks / 55.0F, 0.0F, 1.0F));
		} else if (renderState.girthlingState == GirthlingState.LOSING_WEIGHT) {
			// This is the same unroll, spread over 95 ticks.
			rollDegrees = 180.0F * (1.0F - Mth.clamp(renderState.girthlingSequenceTicks / 95.0F, 0.0F, 1.0F));
		}
		if (rollDegrees != 0.0F) {
			float backProgress = Mth.clamp(rollDegrees / 180.0F, 0.0F, 1.0F);
			// At 108 degrees, arcLift = sin(108°) * 0.40 ≈ 0.38, and backProgress 0.6 adds 0.372,
			// giving a lift of about 0.75. At 180 degrees, the lift is exactly 0.62.
			float arcLift = Mth.sin(rollDegrees * ((float) Math.PI / 180.0F)) * MID_ROLL_CLEARANCE;
			float lift = arcLift + backProgress * OVERTURNED_REST_LIFT;
			// The translation comes before the rotation, so the lift stays vertical rather than
			// being turned with the body.
			poseStack.translate(0.0F, lift, 0.0F);
			poseStack.rotate(Axis.ZP.rotationDegrees(rollDegrees));
		}
		super.submit(renderState, poseStack, collector, camera);
		poseStack.popPose();
	}
}
