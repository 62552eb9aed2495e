/*
 * Draws the voidstalker with VoidstalkerModel and one fixed texture. extractRenderState copies the
 * ascended and crippled flags and, only when crippled, resolves an amethyst shard into the wand
 * slot. submit draws the body, scaled up when ascended, and then draws that item in its own pose
 * entry.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.VoidstalkerEntity;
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

public class VoidstalkerRenderer extends MobRenderer<VoidstalkerEntity, VoidstalkerRenderState, VoidstalkerModel> {

    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/voidstalker.png");
    private final ItemModelResolver itemModelResolver;

    public VoidstalkerRenderer(EntityRendererProvider.Context context) {
        // The layer is baked from LAYER_LOCATION, and 0.75 is the shadow radius passed to
        // MobRenderer.
        super(context, new VoidstalkerModel(context.bakeLayer(VoidstalkerModel.LAYER_LOCATION)), 0.75f);
        this.itemModelResolver = context.getItemModelResolver();
    }

    @Override
    public Identifier getTextureLocation(VoidstalkerRenderState state) {
        return TEXTURE;
    }

    @Override
    public VoidstalkerRenderState createRenderState() {
        return new VoidstalkerRenderState();
    }

    @Override
    public void extractRenderState(VoidstalkerEntity entity, VoidstalkerRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.ascended = entity.isAscended();
        state.crippled = entity.isCrippledBoss();
        // The wand is resolved only while crippled, and submit checks the same flag before drawing
        // it.
        if (state.crippled) {
            this.itemModelResolver.updateForLiving(
                    state.wand,
                    new ItemStack(Items.AMETHYST_SHARD),
                    ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                    entity);
        }
    }

    @Override
    public void submit(VoidstalkerRenderState state, PoseStack poseStack,
                       SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        poseStack.pushPose();
        if (state.ascended) {
            // This is a non-uniform scale: 28% wider and deeper, 18% taller. The pose is popped
            // right after, so the wand block repeats the scale to match the enlarged body.
            poseStack.scale(1.28f, 1.18f, 1.28f);
        }
        super.submit(state, poseStack, submitNodeCollector, camera);
        poseStack.popPose();

        if (state.crippled && !state.wand.isEmpty()) {
            poseStack.pushPose();
            if (state.ascended) {
                poseStack.scale(1.28f, 1.18f, 1.28f);
            }
            // Turns the stack to the body yaw, then moves the item to a fixed point 0.72 to the
            // side and 0.52 up in that frame before tilting it. When ascended, the scale applied
            // first also enlarges this offset.
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - state.bodyRot));
            poseStack.translate(-0.72f, 0.52f, -0.18f);
            poseStack.mulPose(Axis.XP.rotationDegrees(-18.0f));
            poseStack.mulPose(Axis.ZP.rotationDegrees(138.0f));
            poseStack.scale(1.0f, 1.0f, 1.0f);
            state.wand.submit(poseStack, submitNodeCollector, state.lightCoords,
                    OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }
    }
}
