/*
 * Defines and animates the moon eater's eye geometry as its own small model. createBodyLayer
 * builds an "eyes" part holding two sockets, plus mirrored left_eye and right_eye children, and
 * setupAnim turns one MoonEaterRenderState into poses each frame. The parent part follows head yaw
 * and pitch, lunges with the attack strike, and wobbles in vulnerable, constellating and hurt
 * states. The children add a smaller gaze, a periodic blink and a squint. setupAnim assigns the
 * same rest offsets that createBodyLayer writes, so the two sets must change together.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class MoonEaterEyesModel extends EntityModel<MoonEaterRenderState> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("ghostworks", "moon_eater_eyes"), "main");

    private final ModelPart eyes;
    private final ModelPart leftEye;
    private final ModelPart rightEye;

    public MoonEaterEyesModel(ModelPart root) {
        super(root);
        this.eyes = root.getChild("eyes");
        this.leftEye = eyes.getChild("left_eye");
        this.rightEye = eyes.getChild("right_eye");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition eyes = mesh.getRoot().addOrReplaceChild("eyes",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.7F, 1.2F, -18.4F, 2.0F, 4.5F, 2.0F)
                        .texOffs(0, 0).addBox(2.7F, 1.2F, -18.4F, 2.0F, 4.5F, 2.0F),
                PartPose.offset(0.0F, 17.0F, -34.0F));
        // The left and right children mirror each other in x and in their 0.12 roll, and both sit
        // at -3.75 in y, which setupAnim also uses as the base for eye height.
        eyes.addOrReplaceChild("left_eye", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-2.3F, -0.65F, -0.35F, 2.7F, 1.3F, 0.7F)
                        .texOffs(0, 0).addBox(0.95F, -0.65F, -0.35F, 1.35F, 1.3F, 0.7F)
                        .texOffs(0, 0).addBox(1.3F, 0.55F, -0.38F, 1.0F, 0.75F, 0.7F),
                PartPose.offsetAndRotation(-3.5F, -3.75F, -12.15F, 0.0F, 0.0F, 0.12F));
        eyes.addOrReplaceChild("right_eye", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-2.3F, -0.65F, -0.35F, 1.35F, 1.3F, 0.7F)
                        .texOffs(0, 0).addBox(-0.4F, -0.65F, -0.35F, 2.7F, 1.3F, 0.7F)
                        .texOffs(0, 0).addBox(-2.3F, 0.55F, -0.38F, 1.0F, 0.75F, 0.7F),
                PartPose.offsetAndRotation(3.5F, -3.75F, -12.15F, 0.0F, 0.0F, -0.12F));
        return LayerDefinition.create(mesh, 16, 16);
    }

    @Override
    public void setupAnim(MoonEaterRenderState state) {
        super.setupAnim(state);
        float attackStrike = MoonEaterModel.calculateAttackStrike(state);
        // Maps hurt ticks onto 0..1 over the first ten ticks: hurtTicks 5 gives 0.5, and anything
        // from 10 up shakes at full strength.
        float hurtAmount = Mth.clamp(state.hurtTicks / 10.0F, 0.0F, 1.0F);
        // Coiling is checked first, so a state that is both coiling and constellating gets 0.35.
        float trackingWeight = state.coiling ? 0.35F : state.constellating ? 0.55F : 1.0F;
        // Example: yRot 40 clamps to 32 degrees, about 0.559 rad, and times 0.55 gives about 0.307
        // rad. While coiling it drops to about 0.108 rad.
        this.eyes.yRot = Mth.clamp(state.yRot, -32.0F, 32.0F) * Mth.DEG_TO_RAD * 0.55F * trackingWeight;
        this.eyes.xRot = Mth.clamp(state.xRot, -28.0F, 24.0F) * Mth.DEG_TO_RAD * 0.48F
                + Mth.sin(state.ageInTicks * 0.11F) * 0.025F
                - attackStrike * 0.20F
                - (state.constellating ? 0.09F : 0.0F);
        // Positions are assigned outright from the 17 and -34 rest offsets each frame, so a strike
        // lifts the eyes and also pushes them further along negative z.
        this.eyes.y = 17.0F - attackStrike * 1.6F
                + (state.winged ? Mth.sin(state.ageInTicks * 0.2F) * 0.45F : 0.0F);
        this.eyes.z = -34.0F - attackStrike * 5.5F;
        this.eyes.zRot = (state.vulnerable ? Mth.sin(state.ageInTicks * 0.52F) * 0.075F : 0.0F)
                + (state.constellating ? Mth.sin(state.ageInTicks * 0.24F) * 0.055F : 0.0F)
                + hurtAmount * Mth.sin(state.ageInTicks * 1.45F) * 0.11F;

        float gazeYaw = Mth.clamp(state.yRot, -32.0F, 32.0F) * Mth.DEG_TO_RAD * 0.18F;
        float gazePitch = Mth.clamp(state.xRot, -28.0F, 24.0F) * Mth.DEG_TO_RAD * 0.15F;
        // The +13 shifts the phase, and a blink runs only while the cycle is between 88 and 92. At
        // ageInTicks 77 the cycle is 90 and blink is sin(pi/2) = 1, so eyeOpen would be 0.12, but
        // it is clamped to 0.14.
        float blinkCycle = (state.ageInTicks + 13.0F) % 92.0F;
        float blink = blinkCycle > 88.0F ? Mth.sin((blinkCycle - 88.0F) / 4.0F * Mth.PI) : 0.0F;
        float attackSquint = attackStrike * 0.16F + (state.vulnerable ? 0.08F : 0.0F)
                + (state.constellating ? 0.10F : 0.0F);
        float eyeOpen = Mth.clamp(1.0F - blink * 0.88F - attackSquint, 0.14F, 1.0F);

        this.leftEye.yRot = gazeYaw;
        this.rightEye.yRot = gazeYaw;
        this.leftEye.xRot = gazePitch;
        this.rightEye.xRot = gazePitch;
        // Squinting rolls each eye further in the same direction as its built-in 0.12 tilt.
        this.leftEye.zRot = 0.12F + attackSquint * 0.35F;
        this.rightEye.zRot = -0.12F - attackSquint * 0.35F;
        this.leftEye.yScale = eyeOpen;
        this.rightEye.yScale = eyeOpen;
        // Shifts the flattened eye by up to (1 - 0.14) * 0.32 = 0.2752 as it closes. The right eye
        // copies this value, so this line must run first.
        this.leftEye.y = -3.75F + (1.0F - eyeOpen) * 0.32F;
        this.rightEye.y = this.leftEye.y;
    }
}
