/*
 * Renders a LostSoulEntity with the model and texture of the variant given at construction, and
 * adds a full-bright glow pass that uses a second model baked from the same layer with the eyes
 * render type. The shadow radius is 0. Each soul is drawn only while
 * CursePressureHud.canSeeLostSouls() returns true. extractRenderState copies the variant and pose
 * the model needs.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.LostSouls;
import com.telrenor.ghostworks.entity.LostSoulEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

public final class LostSoulRenderer extends MobRenderer<LostSoulEntity, LostSoulRenderState, LostSoulModel> {
	private final Identifier texture;

	public LostSoulRenderer(EntityRendererProvider.Context context, int variant) {
		super(context, new LostSoulModel(context.bakeLayer(LostSoulModel.LAYERS[variant])), 0.0F);
		texture = Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/" + LostSouls.NAMES[variant] + ".png");

		RenderType glow = RenderTypes.eyes(Identifier.fromNamespaceAndPath("ghostworks",
				"textures/entity/lost_soul_glow.png"));
		// The glow layer gets its own model instance, baked from the same layer as the base model.
		LostSoulModel glowModel = new LostSoulModel(context.bakeLayer(LostSoulModel.LAYERS[variant]));

		addLayer(new RenderLayer<>(this) {
			@Override
			public void submit(PoseStack poses, SubmitNodeCollector collector, int light,
							   LostSoulRenderState state, float yRot, float xRot) {
				// full-bright glow overlay
				collector.order(1).submitModel(glowModel, state, poses, glow, 15728640,
						OverlayTexture.NO_OVERLAY, state.outlineColor, null);
			}
		});
	}

	@Override
	public boolean shouldRender(LostSoulEntity entity, Frustum frustum, double x, double y, double z) {
		// Checking visibility first means hidden souls never reach the frustum test, because &&
		// short-circuits.
		return CursePressureHud.canSeeLostSouls() && super.shouldRender(entity, frustum, x, y, z);
	}

	@Override
	public Identifier getTextureLocation(LostSoulRenderState state) {
		return texture;
	}

	@Override
	public LostSoulRenderState createRenderState() {
		return new LostSoulRenderState();
	}

	@Override
	public void extractRenderState(LostSoulEntity entity, LostSoulRenderState state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		// These two values select the variant-specific pose tweaks and the idle, hunting or strike
		// animation in LostSoulModel.setupAnim.
		state.variant = entity.variant();
		state.soulPose = entity.soulPose();
	}
}
