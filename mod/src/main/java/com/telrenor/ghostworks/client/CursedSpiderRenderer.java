/*
 * Renders a cursed spider by copying per-entity values into a CursedSpiderRenderState and then
 * drawing from that state. extractRenderState picks the body texture, scales, head placement and a
 * spawn drop offset. It also resolves item models for the head and, for LeafboundPouncerEntity,
 * for oak-leaf foliage. submit draws the body under a shifted and scaled pose, then places the
 * leaf tufts and the head item in their own poses, turned by body yaw and shifted by the same drop
 * offset.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.CursedSpiderEntity;
import com.telrenor.ghostworks.entity.LeafboundPouncerEntity;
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
import net.minecraft.world.item.Items;

public class CursedSpiderRenderer<T extends CursedSpiderEntity> extends MobRenderer<T, CursedSpiderRenderState, CursedSpiderModel> {
    /**
     * The drop lasts 18 ticks and starts 2.25 units above the resting position.
     */
    private static final float SPAWN_DROP_DURATION = 18.0F;
    private static final float SPAWN_DROP_HEIGHT = 2.25F;
    private final ItemModelResolver itemModelResolver;

    public CursedSpiderRenderer(EntityRendererProvider.Context context) {
        // 0.9F is the shadow radius passed to MobRenderer.
        super(context, new CursedSpiderModel(context.bakeLayer(CursedSpiderModel.LAYER_LOCATION)), 0.9F);
        this.itemModelResolver = context.getItemModelResolver();
    }

    protected float getFlipDegrees() {
        return 180.0F;
    }

    @Override
    public Identifier getTextureLocation(CursedSpiderRenderState state) {
        return state.bodyTexture;
    }

    @Override
    public CursedSpiderRenderState createRenderState() {
        return new CursedSpiderRenderState();
    }

    @Override
    public void extractRenderState(T entity, CursedSpiderRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.bodyTexture = Identifier.fromNamespaceAndPath(
                "ghostworks",
                "textures/entity/" + entity.getBodyTextureName() + ".png"
        );
        state.visualScale = entity.getVisualScale();
        state.visualHeightScale = entity.getVisualHeightScale();
        state.headScale = entity.getHeadScale();
        state.headYOffset = entity.getHeadYOffset();
        state.headZOffset = entity.getHeadZOffset();
        // Eased drop-in offset applied during the first ticks after spawning
        float spawnProgress = Math.min(1.0F, Math.max(0.0F, (entity.tickCount + partialTicks) / SPAWN_DROP_DURATION));
        // Quadratic ease-out. At tick 9 with partialTicks 0, progress is 0.5 and the offset is
        // 0.25 × 2.25 = 0.5625. The offset reaches 0 at tick 18 and stays there because of the
        // clamp.
        state.spawnDropOffset = entity.hasSpawnDropAnimation()
                ? (1.0F - spawnProgress) * (1.0F - spawnProgress) * SPAWN_DROP_HEIGHT
                : 0.0F;
        state.displaysBow = entity.displaysBow();
        state.showCursedHead = entity.shouldShowCursedHead();
        // The foliage item is resolved only for the leafy subtype, and submit checks the same flag
        // before drawing it.
        state.leafyCamouflage = entity instanceof LeafboundPouncerEntity;
        if (state.leafyCamouflage) {
            this.itemModelResolver.updateForLiving(state.foliage, new ItemStack(Items.OAK_LEAVES), ItemDisplayContext.FIXED, entity);
        }
        if (state.showCursedHead) {
            this.itemModelResolver.updateForLiving(state.cursedHead, new ItemStack(entity.getHeadItem()), ItemDisplayContext.FIXED, entity);
        }
    }

    @Override
    public void submit(
            CursedSpiderRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState camera
    ) {
        // The drop offset and scales are pushed and popped around the body alone. The tufts and
        // head below build their own poses, so visualHeightScale does not stretch them.
        poseStack.pushPose();
        poseStack.translate(0.0F, state.spawnDropOffset, 0.0F);
        poseStack.scale(state.visualScale, state.visualHeightScale, state.visualScale);
        super.submit(state, poseStack, submitNodeCollector, camera);
        poseStack.popPose();
        if (state.leafyCamouflage && !state.foliage.isEmpty()) {
            submitLeafTuft(state, poseStack, submitNodeCollector, 0.0F, 0.34F, 0.12F, 0.28F);
            submitLeafTuft(state, poseStack, submitNodeCollector, -0.22F, 0.27F, -0.05F, 0.21F);
            submitLeafTuft(state, poseStack, submitNodeCollector, 0.22F, 0.27F, -0.05F, 0.21F);
            submitLeafTuft(state, poseStack, submitNodeCollector, 0.0F, 0.24F, -0.22F, 0.18F);
        }

        if (state.showCursedHead && !state.cursedHead.isEmpty()) {
            poseStack.pushPose();
            poseStack.translate(0.0F, state.spawnDropOffset, 0.0F);
            // 180 - bodyRot turns these parts to follow the body's yaw, since they are drawn
            // outside the body's pose.
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - state.bodyRot));
            // The head offsets are multiplied by the body scales so the head follows a resized
            // body, while the head's own size comes only from headScale.
            poseStack.translate(0.0F, state.headYOffset * state.visualHeightScale, state.headZOffset * state.visualScale);
            poseStack.mulPose(Axis.YP.rotationDegrees(0.0F));
            poseStack.scale(state.headScale, state.headScale, state.headScale);
            state.cursedHead.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }
    }

    /**
     * Draws one oak-leaf item at (x, y, z) in the body-yawed frame. The four calls place a larger
     * centre tuft, a mirrored pair at ±0.22 on x, and a smaller tuft toward negative z.
     */
    private static void submitLeafTuft(
            CursedSpiderRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            float x,
            float y,
            float z,
            float scale
    ) {
        poseStack.pushPose();
        poseStack.translate(0.0F, state.spawnDropOffset, 0.0F);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - state.bodyRot));
        poseStack.translate(x, y, z);
        poseStack.scale(scale, scale, scale);
        state.foliage.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }
}
