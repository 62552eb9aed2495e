/*
 * extractRenderState copies the entity's phase-derived flags, flight history, flap and
 * crimson-specific animation values into the state. submit then scales, turns and flips the pose
 * once and submits the model twice with that same pose. The first pass uses the cutout dragon
 * texture tinted red; the second uses the eye texture.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.CrimsonFirstEvilDragonEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/** Renderer for the {@link CrimsonFirstEvilDragonEntity}. */
public class CrimsonDragonRenderer
    extends EntityRenderer<CrimsonFirstEvilDragonEntity, CrimsonDragonRenderState> {

    /**
     * The vanilla ender dragon textures are reused, and the red color comes from the tint passed
     * in submit.
     */
    private static final Identifier DRAGON =
        Identifier.withDefaultNamespace("textures/entity/enderdragon/dragon.png");
    private static final Identifier EYES =
        Identifier.withDefaultNamespace("textures/entity/enderdragon/dragon_eyes.png");

    private final CrimsonDragonModel model;

    public CrimsonDragonRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.model = new CrimsonDragonModel(ctx.bakeLayer(CrimsonDragonModel.LAYER_LOCATION));
        this.shadowRadius = 3.0F;
    }

    @Override
    public CrimsonDragonRenderState createRenderState() {
        return new CrimsonDragonRenderState();
    }

    @Override
    public void extractRenderState(CrimsonFirstEvilDragonEntity entity,
                                   CrimsonDragonRenderState state,
                                   float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);

        // The phase is read once, so rageFrame and the landing flag agree within one frame.
        int phase = entity.getPhase();

        // Live ender dragon fields - the model reads these to pose neck/head/wings.
        state.partialTicks = partialTicks;
        // copyFrom fills the state's own history rather than sharing the entity's object.
        state.flightHistory.copyFrom(entity.flightHistory);
        state.flapTime = entity.getFlap(partialTicks);
        // rotLerp takes the shorter way around. Going from 179 to -179, it passes through 180
        // instead of sweeping 358 degrees.
        state.bodyYaw = Mth.rotLerp(partialTicks, entity.yRotO, entity.getYRot());

        state.action = entity.getAction();
        state.actionFrame = entity.getActionFrame(partialTicks);
        state.walk = entity.getWalk(partialTicks);
        state.stride = entity.getStride(partialTicks);
        state.aimYaw = entity.getAimYaw(partialTicks);
        state.aimPitch = entity.getAimPitch(partialTicks);
        state.turn = entity.getTurn();
        state.grounded = entity.getGrounded(partialTicks);
        state.breathFrame = entity.getBreathFrame(partialTicks);
        state.poseAge = entity.getPoseAge(partialTicks);
        // Outside the ENRAGED phase, rageFrame is 0, which zeroes the model's rear and impact
        // terms.
        state.rageFrame = phase == CrimsonFirstEvilDragonEntity.ENRAGED
            ? entity.getPhaseFrame(partialTicks) : 0F;
        state.isSitting = entity.isGroundedPhase();
        state.isLandingOrTakingOff = phase == CrimsonFirstEvilDragonEntity.LANDING
            || phase == CrimsonFirstEvilDragonEntity.TAKING_OFF;
        state.distanceToEgg = 8.0;
        state.enraged = entity.isGroundedPhase();
    }

    @Override
    public void submit(CrimsonDragonRenderState state,
                       PoseStack pose,
                       SubmitNodeCollector nodes,
                       CameraRenderState camera) {
        pose.pushPose();
        // Shrink the dragon
        pose.scale(0.7F, 0.7F, 0.7F);
        // The negated interpolated yaw turns the model toward the body's heading. With a uniform
        // scale, order against the scale does not matter.
        pose.mulPose(Axis.YP.rotationDegrees(-state.bodyYaw));
        // Flip the model upright and lower it into place.
        pose.scale(-1.0F, -1.0F, 1.0F);
        // This runs after the flip and the 0.7 scale, so the -1.501 shift becomes about 1.05
        // blocks in world units.
        pose.translate(0.0F, -1.501F, 0.0F);
        // In ARGB, the enraged tint 0xFFFF5050 is a lighter red than the normal 0xFFDF3030.
        nodes.submitModel(this.model, state, pose, RenderTypes.entityCutout(DRAGON),
            state.lightCoords, OverlayTexture.NO_OVERLAY,
            // Brighter red tint while enraged.
            state.enraged ? 0xFFFF5050 : 0xFFDF3030, null, state.outlineColor, null);
        // The eyes render type draws the eye texture over the same posed model, and light level
        // does not darken it.
        nodes.submitModel(this.model, state, pose, RenderTypes.eyes(EYES),
            state.lightCoords, OverlayTexture.NO_OVERLAY, 0xFFFF4444, null, state.outlineColor, null);
        // The pose is popped before super.submit, so the shrink and flip do not reach what the
        // superclass submits.
        pose.popPose();
        super.submit(state, pose, nodes, camera);
    }
}
