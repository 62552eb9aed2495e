/*
 * Draws the thrown spike in the world. extractRenderState copies the interpolated yaw and pitch,
 * plus whether the entity's pickup item has foil, into a trident render state. submit then reads
 * only that state to rotate, shrink and queue the shared spike model. The superclass submit runs
 * after the pose is popped, so the spike's rotation and scale do not reach anything it draws.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.CarversLastSpikeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.ThrownTridentRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.AABB;

public final class CarversLastSpikeRenderer
    extends EntityRenderer<CarversLastSpikeEntity, ThrownTridentRenderState> {
    /**
     * One model instance per renderer, reused for every spike this renderer draws.
     */
    private final CarversLastSpikeModel model = new CarversLastSpikeModel();

    public CarversLastSpikeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ThrownTridentRenderState createRenderState() {
        return new ThrownTridentRenderState();
    }

    @Override
    public void extractRenderState(CarversLastSpikeEntity entity, ThrownTridentRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.yRot = entity.getYRot(partialTick);
        state.xRot = entity.getXRot(partialTick);
        state.isFoil = entity.getPickupItemStackOrigin().hasFoil();
    }

    @Override
    public void submit(ThrownTridentRenderState state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
        pose.pushPose();
        // Yaw turns about Y and pitch then turns about Z, each offset by 90 degrees, so the
        // model's long axis follows the entity's heading.
        pose.mulPose(Axis.YP.rotationDegrees(state.yRot - 90.0F));
        pose.mulPose(Axis.ZP.rotationDegrees(state.xRot + 90.0F));
        // The same 0.8 scale is used by CarversLastSpikeSpecialRenderer, so the spike keeps one
        // size in both places.
        pose.scale(0.8F, 0.8F, 0.8F);
        model.submit(pose, nodes, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor, state.isFoil);
        pose.popPose();
        super.submit(state, pose, nodes, camera);
    }

    @Override
    protected AABB getBoundingBoxForCulling(CarversLastSpikeEntity entity) {
        // inflate(2.0) grows the box by 2 blocks on every side. A spike whose model reaches past
        // its small hitbox is then not culled while part of it is still on screen.
        return super.getBoundingBoxForCulling(entity).inflate(2.0D);
    }
}
