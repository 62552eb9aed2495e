/*
 * Renders geckos: picks a texture from the variant, copies entity data into a GeckoRenderState,
 * draws the model at a slight scale, then places the held mouth item at the head. Each transform
 * is wrapped in its own push and pop, so the model scale and the item placement never leak into
 * each other or into the caller's stack.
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
        super(context, new GeckoModel(context.bakeLayer(GeckoModel.LAYER_LOCATION)), 0.24F);
        this.itemModelResolver = context.getItemModelResolver();
    }

    @Override
    public Identifier getTextureLocation(GeckoRenderState state) {
        // floorMod maps any int, including negative ones, into 0 to 7. A variant of -1 picks
        // gecko_ash and 9 picks gecko_fern.
        return TEXTURES[Math.floorMod(state.variant, TEXTURES.length)];
    }

    @Override
    public GeckoRenderState createRenderState() {
        return new GeckoRenderState();
    }

    @Override
    public void extractRenderState(GeckoEntity entity, GeckoRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Always false here, so for states filled by this method the belly stays hidden and
        // setupGirthlingPose is skipped.
        state.girthling = false;
        state.chewingWorm = entity.hasWorm();
        state.variant = entity.getVariant();

        ItemStack mouthItem = entity.getMouthItem();
        // Clearing first means that when the entity's mouth is empty, the item from the previous
        // frame is not drawn.
        state.mouthItem.clear();
        if (!mouthItem.isEmpty()) {
            this.itemModelResolver.updateForLiving(state.mouthItem, mouthItem, ItemDisplayContext.FIXED, entity);
        }
    }

    @Override
    public void submit(
            GeckoRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState cameraRenderState) {
        poseStack.pushPose();
        poseStack.scale(MODEL_SCALE_X, MODEL_SCALE_Y, MODEL_SCALE_Z);
        super.submit(state, poseStack, submitNodeCollector, cameraRenderState);
        poseStack.popPose();

        if (state.mouthItem.isEmpty()) {
            return;
        }

        // Same head pivot as setupAnim uses. Model y grows downward, with the feet at 24, so
        // height in blocks is (24 - y) × scale / 16. With no bob, that is 6.5 × 0.9946 / 16 ≈
        // 0.404.
        float modelHeadY = 17.5F - state.geckoWalkBob;
        float headRenderHeight = (24.0F - modelHeadY) * MODEL_SCALE_Y / 16.0F;
        poseStack.pushPose();
        // Face along the body's yaw before moving out to the mouth.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - state.bodyRot));
        poseStack.translate(0.0F, headRenderHeight, -0.9013562F);
        // The head turn and pitch are applied only partly (70% and 50%) before the last offset to
        // the mouth.
        poseStack.mulPose(Axis.YP.rotationDegrees(state.yRot * 0.7F));
        poseStack.mulPose(Axis.XP.rotationDegrees(-state.xRot * 0.5F));
        poseStack.translate(0.0F, -0.0621625F, -0.2579744F);
        // These turns lay the item across the mouth; a worm is tilted a further 18 degrees.
        poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
        poseStack.mulPose(Axis.XP.rotationDegrees(86.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(state.chewingWorm ? 18.0F : 0.0F));
        float itemScale = state.chewingWorm ? 0.28F : 0.48F;
        poseStack.scale(itemScale, itemScale, itemScale);
        // The item uses the entity's light level and no hurt overlay.
        state.mouthItem.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    private static Identifier texture(String name) {
        return Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/" + name + ".png");
    }
}
