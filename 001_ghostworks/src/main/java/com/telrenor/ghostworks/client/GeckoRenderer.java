/*
 * Renders a gecko with one of eight skins picked by its variant, plus an optional item held in its
 * mouth. extractRenderState copies the variant, worm flag and mouth item from the entity into a
 * state object that is reused every frame. submit draws the slightly shrunk body, then, in its own
 * pose scope, places the mouth item from body yaw, walk bob and head angles.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.GeckoEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class GeckoRenderer extends MobRenderer<GeckoEntity, GeckoRenderState, GeckoModel> {
	private static final Identifier[] TEXTURES = {
		texture("gecko"),
		texture("gecko_fern"),
		texture("gecko_jade"),
		texture("gecko_river"),
		texture("gecko_golden"),
		texture("gecko_rust"),
		texture("gecko_lilac"),
		texture("gecko_ash")
	};
	private static final float MODEL_SCALE_X = 0.9946F;
	private static final float MODEL_SCALE_Y = 0.9946F;
	private static final float MODEL_SCALE_Z = 0.9946F;
	private final ItemModelResolver itemModelResolver;

	public GeckoRenderer(EntityRendererProvider.Context context) {
		super(context, new GeckoModel(context.bakeLayer(GeckoModel.LAYER_LOCATION)), 0.24f);
		this.itemModelResolver = context.getItemModelResolver();
	}

	@Override
	public Identifier getTextureLocation(GeckoRenderState state) {
		// floorMod keeps any variant in the range 0 to 7, so variant 9 picks gecko_fern and
		// variant -1 picks gecko_ash.
		return TEXTURES[Math.floorMod(state.variant, TEXTURES.length)];
	}

	@Override
	public GeckoRenderState createRenderState() {
		return new GeckoRenderState();
	}

	@Override
	public void extractRenderState(GeckoEntity entity, GeckoRenderState renderState, float partialTick) {
		super.extractRenderState(entity, renderState, partialTick);
		// The state class is shared with the gilded girthling renderer, so this flag must be reset
		// here.
		renderState.girthling = false;
		renderState.chewingWorm = entity.hasWorm();
		renderState.variant = entity.getVariant();
		ItemStack mouthItem = entity.getMouthItem();
		// Because the state is reused between frames, clearing comes first; otherwise an empty
		// stack would leave the previous item showing.
		renderState.mouthItem.clear();
		if (!mouthItem.isEmpty()) {
			this.itemModelResolver.updateForLiving(renderState.mouthItem, mouthItem, ItemDisplayContext.FIXED, entity);
		}
	}

	@Override
	public void submit(GeckoRenderState renderState, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
		poseStack.pushPose();
		// The body scale is popped before the item is placed, so the mouth offset applies
		// MODEL_SCALE_Y itself.
		poseStack.scale(MODEL_SCALE_X, MODEL_SCALE_Y, MODEL_SCALE_Z);
		super.submit(renderState, poseStack, collector, camera);
		poseStack.popPose();
		if (renderState.mouthItem.isEmpty()) {
			return;
		}

		poseStack.pushPose();
		poseStack.rotate(Axis.YP.rotationDegrees(180.0F - renderState.bodyRot));
		// This converts model pixels to blocks. With no walk bob, (24 - 17.5) * 0.9946 / 16 gives
		// about 0.404.
		float mouthY = (24.0F - (17.50F - renderState.geckoWalkBob)) * MODEL_SCALE_Y / 16.0F;
		poseStack.translate(
			0.0F,
			mouthY,
			-0.9013562F
		);
		// The item follows only part of the head turn: 70% of the yaw and 50% of the pitch.
		poseStack.rotate(Axis.YP.rotationDegrees(renderState.yRot * 0.70F));
		poseStack.rotate(Axis.XP.rotationDegrees(-renderState.xRot * 0.50F));
		poseStack.translate(0.0F, -0.0621625F, -0.2579744F);
		poseStack.rotate(Axis.YP.rotationDegrees(90.0F));
		poseStack.rotate(Axis.XP.rotationDegrees(86.0F));
		poseStack.rotate(Axis.ZP.rotationDegrees(renderState.chewingWorm ? 18.0F : 0.0F));
		// A worm being chewed is drawn smaller than other items and tilted 18 degrees about Z.
		float mouthItemScale = renderState.chewingWorm ? 0.28F : 0.48F;
		poseStack.scale(mouthItemScale, mouthItemScale, mouthItemScale);
		renderState.mouthItem.submit(poseStack, collector, renderState.lightCoords, OverlayTexture.NO_OVERLAY, 0);
		poseStack.popPose();
	}

	private static Identifier texture(String path) {
		return Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/" + path + ".png");
	}
}
