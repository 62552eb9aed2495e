/*
 * Renders the crab entity with HollowbackCrabModel at three times the normal scale. Each frame,
 * extractRenderState copies the crab's attack data into the render state and derives lean values
 * from its movement since the last tick.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.Hollowback;
import com.telrenor.ghostworks.entity.HollowbackCrab;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class HollowbackCrabRenderer
        extends MobRenderer<HollowbackCrab, HollowbackCrabRenderState, HollowbackCrabModel> {
    public HollowbackCrabRenderer(EntityRendererProvider.Context context) {
        // 1.8 is the shadow radius.
        super(
                context,
                new HollowbackCrabModel(context.bakeLayer(HollowbackCrabModel.LAYER)),
                1.8F);
    }

    @Override
    public HollowbackCrabRenderState createRenderState() {
        return new HollowbackCrabRenderState();
    }

    @Override
    public Identifier getTextureLocation(HollowbackCrabRenderState state) {
        return Hollowback.id("textures/entity/hollowback_crab.png");
    }

    @Override
    public void extractRenderState(
            HollowbackCrab crab, HollowbackCrabRenderState state, float partialTick) {
        super.extractRenderState(crab, state, partialTick);
        state.scale *= 3.0F;
        state.attack = crab.attack();
        // Adding partialTick lets the model's attack curves advance smoothly between ticks.
        state.attackFrame = crab.attackFrame() + partialTick;
        state.left = crab.leftClaw();
        // The tick's x/z displacement is projected onto the crab's yaw axes, scaled by 5 and
        // clamped to [-1, 1]. For example, at yaw 0 a move of dx = 0.1 gives sideways 0.5 and
        // forward 0, and at yaw 90° the same move gives sideways 0 and forward -0.5.
        double dx = crab.getX() - crab.xo;
        double dz = crab.getZ() - crab.zo;
        float yaw = crab.getYRot() * Mth.DEG_TO_RAD;
        state.sideways =
                Mth.clamp((float) (dx * Mth.cos(yaw) + dz * Mth.sin(yaw)) * 5f, -1f, 1f);
        state.forward =
                Mth.clamp((float) (-dx * Mth.sin(yaw) + dz * Mth.cos(yaw)) * 5f, -1f, 1f);
    }
}
