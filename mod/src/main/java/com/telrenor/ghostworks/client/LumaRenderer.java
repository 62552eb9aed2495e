/*
 * Renders FirstFaeEntity with LumaModel. Each frame, extractRenderState copies sleep, speed,
 * activity time and per-activity weights from the entity into a LumaRenderState, and submit then
 * draws the model at 62% size. setupAnim poses the model only from that state, so any value it
 * animates from has to be filled in here.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.FirstFaeEntity;
import com.telrenor.ghostworks.entity.LumaActivity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class LumaRenderer extends MobRenderer<FirstFaeEntity, LumaRenderState, LumaModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
            "ghostworks", "textures/entity/luma.png");

    public LumaRenderer(EntityRendererProvider.Context context) {
        super(context, new LumaModel(context.bakeLayer(LumaModel.LAYER)), 0.20F);
    }

    @Override
    public Identifier getTextureLocation(LumaRenderState state) {
        return TEXTURE;
    }

    @Override
    public LumaRenderState createRenderState() {
        return new LumaRenderState();
    }

    @Override
    public void extractRenderState(FirstFaeEntity fae, LumaRenderState state, float partialTicks) {
        super.extractRenderState(fae, state, partialTicks);
        state.sleepAmount = fae.getSleepAmount(partialTicks);
        // Speed is scaled by 3 and capped at 1. A speed of 0.2 gives 0.6, and any speed of 1/3 or
        // more counts as full flight.
        state.flightAmount = Mth.clamp((float) fae.getDeltaMovement().length() * 3.0F, 0.0F, 1.0F);
        // floorMod keeps the offset in 0 to 996 even if id * 37 is negative. For id 30: 1110 mod
        // 997 = 113 ticks of phase shift.
        state.animationOffset = Math.floorMod(fae.getId() * 37, 997);
        state.activityTicks = fae.getActivityTicks(partialTicks);
        for (LumaActivity action : LumaActivity.values()) {
            state.activities[action.ordinal()] = fae.getActivityWeight(action, partialTicks);
        }
    }

    @Override
    public void submit(LumaRenderState state, PoseStack poseStack,
                       SubmitNodeCollector nodeCollector, CameraRenderState camera) {
        poseStack.pushPose();
        // The push and pop keep this 0.62 scale limited to this entity's draw, so it does not
        // affect later renders.
        poseStack.scale(0.62F, 0.62F, 0.62F);
        super.submit(state, poseStack, nodeCollector, camera);
        poseStack.popPose();
    }
}
