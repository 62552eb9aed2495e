/*
 * Draws the golden creature with the shared gecko model and texture. It copies the entity's state,
 * weight stage and sequence ticks into a GeckoRenderState, then in submit rolls the model about
 * its Z axis according to that state.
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
	private static final float OVERTURNED_REST_LIFT = 0.62f;
	private static final float MID_ROLL_CLEARANCE = 0.40f;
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
	public void extractRenderState(GildedGirthlingEntity entity, GeckoRenderState state, float partialTicks) {
		super.extractRenderState(entity, state, partialTicks);
		// girthling and variant are set to fixed values on every extraction, and chewingWorm is
		// true only while the state is BEING_FED.
		state.girthling = true;
		state.variant = 4;
		state.girthlingState = entity.getState();
		state.girthlingWeightStage = entity.getWeightStage();
		state.girthlingSequenceTicks = entity.getSequenceTicks();
		state.chewingWorm = entity.getState() == GirthlingState.BEING_FED;
		state.mouthItem.clear();
	}

	@Override
	public void submit(GeckoRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
		// The scale and roll are pushed and popped around super.submit so they apply only to this
		// entity's model.
		poseStack.pushPose();
		poseStack.scale(1.22f, 1.08f, 1.10f);

		float roll = 0.0f;
		// Overturned states stay fully rolled. FLIPPED_ANGRY rolls back from 180 to 0 over 55
		// sequence ticks, and LOSING_WEIGHT does so over 95, with the clamp holding 0 after those
		// counts.
		if (state.girthlingState.isOverturned()) {
			roll = 180.0f;
		} else if (state.girthlingState == GirthlingState.FLIPPED_ANGRY) {
			float bark = Mth.clamp(state.girthlingSequenceTicks / 55.0f, 0.0f, 1.0f);
			roll = 180.0f * (1.0f - bark);
		} else if (state.girthlingState == GirthlingState.LOSING_WEIGHT) {
			float overturned = Mth.clamp(state.girthlingSequenceTicks / 95.0f, 0.0f, 1.0f);
			roll = 180.0f * (1.0f - overturned);
		}

		if (roll != 0.0f) {
			float backProgress = Mth.clamp(roll / 180.0f, 0.0f, 1.0f);
			// Lift is a sine bump that peaks mid-roll, plus a part that grows with the roll. For
			// example, roll 90 gives 0.40 + 0.5 * 0.62 = 0.71, and roll 180 gives about 0.62.
			float lift = Mth.sin(roll * Mth.DEG_TO_RAD) * MID_ROLL_CLEARANCE
					+ backProgress * OVERTURNED_REST_LIFT;
			poseStack.translate(0.0f, lift, 0.0f);
			poseStack.mulPose(Axis.ZP.rotationDegrees(roll));
		}

		super.submit(state, poseStack, collector, camera);
		poseStack.popPose();
	}
}
