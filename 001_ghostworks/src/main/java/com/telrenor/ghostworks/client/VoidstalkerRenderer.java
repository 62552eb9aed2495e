/*
 * Draws the Voidstalker mob with a fixed texture and two optional changes taken from the entity
 * each frame. The first is a larger scale while it is ascended. The second is an amethyst shard
 * drawn near its body while it is a crippled boss. extractRenderState copies both flags and the
 * shard's item state into the render state, and submit reads only that state. Every pose change is
 * wrapped in a push/pop pair, so nothing leaks into later draws.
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

public class VoidstalkerRenderer
        extends MobRenderer<VoidstalkerEntity, VoidstalkerRenderState, VoidstalkerModel> {

    /**
     * One texture for every state, so getTextureLocation ignores its argument.
     */
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
            "ghostworks", "textures/entity/voidstalker.png");
    private final ItemModelResolver itemModelResolver;

    public VoidstalkerRenderer(EntityRendererProvider.Context context) {
        // The last argument is the shadow radius handed to MobRenderer.
        super(context, new VoidstalkerModel(
                context.bakeLayer(VoidstalkerModel.LAYER_LOCATION)), 0.75f);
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
    public void extractRenderState(VoidstalkerEntity entity,
                                   VoidstalkerRenderState state, float tickProgress) {
        super.extractRenderState(entity, state, tickProgress);
        // submit cannot see the entity, so every flag it branches on has to be copied into the
        // state here.
        state.ascended = entity.isAscended();
        state.crippled = entity.isCrippledBoss();
        if (state.crippled) {
            // The shard's item state is filled only for a crippled boss. submit also checks
            // crippled before drawing it.
            this.itemModelResolver.updateForLiving(state.wand,
                    new ItemStack(Items.AMETHYST_SHARD),
                    ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, entity);
        }
    }

    @Override
    public void submit(VoidstalkerRenderState state, PoseStack poseStack,
                       SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        poseStack.pushPose();
        // The ascended scale sits inside its own push/pop, so it stretches the model only and is
        // undone before the shard is placed.
        if (state.ascended) poseStack.scale(1.28f, 1.18f, 1.28f);
        super.submit(state, poseStack, submitNodeCollector, camera);
        poseStack.popPose();
        // The shard is drawn after the body's pose is popped, so it needs its own transform stack,
        // starting again from the entity origin.
        if (state.crippled && !state.wand.isEmpty()) {
            poseStack.pushPose();
            // Repeats the body's ascended scale so the shard stays in proportion with the enlarged
            // model.
            if (state.ascended) poseStack.scale(1.28f, 1.18f, 1.28f);
            // Turns the shard with the body's yaw. For example, bodyRot 90 gives a 90 degree turn
            // about Y, so the offsets below follow the body.
            poseStack.rotate(Axis.YP.rotationDegrees(180.0f - state.bodyRot));
            // These offsets are in the body's rotated frame, so they stay fixed relative to the
            // body whatever its facing.
            poseStack.translate(-0.72f, 0.52f, -0.18f);
            poseStack.rotate(Axis.XP.rotationDegrees(-18.0f));
            poseStack.rotate(Axis.ZP.rotationDegrees(138.0f));
            poseStack.scale(1.0f, 1.0f, 1.0f);
            // Uses the entity's sampled light so the shard is lit like the body, with no damage
            // overlay.
            state.wand.submit(poseStack, submitNodeCollector,
                    state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }
    }
}
