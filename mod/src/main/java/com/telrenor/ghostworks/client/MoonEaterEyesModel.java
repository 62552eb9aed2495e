/*
 * Builds and animates a glowing two-eye layer for the moon eater from its render state.
 * createBodyLayer defines an "eyes" group holding two fixed boxes and two mirrored child eyes
 * tilted in opposite directions, and the constructor looks those parts up by the same names. Each
 * frame, setupAnim moves the whole group with head yaw and pitch, weighted by pose. It also pushes
 * the group forward on the attack strike from MoonEaterModel and shakes it when the creature is
 * hurt, vulnerable or constellating. Each eye then gets a smaller gaze offset, a squint tilt and a
 * vertical scale used for blinking.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class MoonEaterEyesModel extends EntityModel<MoonEaterRenderState> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", "moon_eater_eyes"), "main");

    private final ModelPart eyes;
    private final ModelPart leftEye;
    private final ModelPart rightEye;

    public MoonEaterEyesModel(ModelPart root) {
        super(root);
        // These child names must match the ones created in createBodyLayer, or the lookup fails.
        this.eyes = root.getChild("eyes");
        this.leftEye = eyes.getChild("left_eye");
        this.rightEye = eyes.getChild("right_eye");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition eyes = mesh.getRoot().addOrReplaceChild("eyes", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.7F, 1.2F, -18.4F, 2.0F, 4.5F, 2.0F)
                .texOffs(0, 0).addBox(2.7F, 1.2F, -18.4F, 2.0F, 4.5F, 2.0F),
                PartPose.offset(0.0F, 17.0F, -34.0F));

        eyes.addOrReplaceChild("left_eye", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-2.3F, -0.65F, -0.35F, 2.7F, 1.3F, 0.7F)
                        .texOffs(0, 0).addBox(0.95F, -0.65F, -0.35F, 1.35F, 1.3F, 0.7F)
                        .texOffs(0, 0).addBox(1.3F, 0.55F, -0.38F, 1.0F, 0.75F, 0.7F, new CubeDeformation(0.02F)),
                PartPose.offsetAndRotation(-3.5F, -3.75F, -12.15F, 0.0F, 0.0F, 0.12F));
        eyes.addOrReplaceChild("right_eye", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-2.3F, -0.65F, -0.35F, 1.35F, 1.3F, 0.7F)
                        .texOffs(0, 0).addBox(-0.4F, -0.65F, -0.35F, 2.7F, 1.3F, 0.7F)
                        .texOffs(0, 0).addBox(-2.3F, 0.55F, -0.38F, 1.0F, 0.75F, 0.7F, new CubeDeformation(0.02F)),
                PartPose.offsetAndRotation(3.5F, -3.75F, -12.15F, 0.0F, 0.0F, -0.12F));

        // Every box samples texture offset 0,0 on a 16 by 16 texture.
        return LayerDefinition.create(mesh, 16, 16);
    }

    @Override
    public void setupAnim(MoonEaterRenderState state) {
        super.setupAnim(state);
        float attackStrike = MoonEaterModel.calculateAttackStrike(state);
        // Ten hurt ticks give full shake, so 5 ticks gives 0.5.
        float hurtAmount = Mth.clamp(state.hurtTicks / 10.0F, 0.0F, 1.0F);
        // Coiling takes precedence over constellating when both are set.
        float trackingWeight = state.coiling ? 0.35F : state.constellating ? 0.55F : 1.0F;

        // Degrees are clamped, then converted to radians, so a yRot of 40 becomes 32 degrees,
        // about 0.307 radians at full weight.
        eyes.yRot = Mth.clamp(state.yRot, -32.0F, 32.0F) * 0.017453292F * 0.55F * trackingWeight;
        eyes.xRot = Mth.clamp(state.xRot, -28.0F, 24.0F) * 0.017453292F * 0.48F
                + Mth.sin(state.ageInTicks * 0.11F) * 0.025F
                - attackStrike * 0.20F
                - (state.constellating ? 0.09F : 0.0F);
        // The base values 17 and -34 match the group offset in createBodyLayer.
        eyes.y = 17.0F - attackStrike * 1.6F
                + (state.winged ? Mth.sin(state.ageInTicks * 0.2F) * 0.45F : 0.0F);
        eyes.z = -34.0F - attackStrike * 5.5F;
        eyes.zRot = (state.vulnerable ? Mth.sin(state.ageInTicks * 0.52F) * 0.075F : 0.0F)
                + (state.constellating ? Mth.sin(state.ageInTicks * 0.24F) * 0.055F : 0.0F)
                + hurtAmount * Mth.sin(state.ageInTicks * 1.45F) * 0.11F;

        float gazeYaw = Mth.clamp(state.yRot, -32.0F, 32.0F) * 0.017453292F * 0.18F;
        float gazePitch = Mth.clamp(state.xRot, -28.0F, 24.0F) * 0.017453292F * 0.15F;
        // The blink repeats every 92 ticks, offset by 13 ticks so it does not start at age zero.
        float blinkCycle = (state.ageInTicks + 13.0F) % 92.0F;
        // Only the last 4 ticks of the cycle blink, as a sine half-wave. At age 77 the cycle is 90
        // and the blink peaks at 1.
        float blink = blinkCycle > 88.0F ? Mth.sin((blinkCycle - 88.0F) / 4.0F * (float) Math.PI) : 0.0F;
        float attackSquint = attackStrike * 0.16F + (state.vulnerable ? 0.08F : 0.0F)
                + (state.constellating ? 0.10F : 0.0F);
        // At peak blink the value falls to 0.12, so the 0.14 floor keeps a thin slit visible.
        float eyeOpen = Mth.clamp(1.0F - blink * 0.88F - attackSquint, 0.14F, 1.0F);

        leftEye.yRot = gazeYaw;
        rightEye.yRot = gazeYaw;
        leftEye.xRot = gazePitch;
        rightEye.xRot = gazePitch;
        // Squinting adds to the 0.12 base tilt from the layer pose, mirrored on the right eye.
        leftEye.zRot = 0.12F + attackSquint * 0.35F;
        rightEye.zRot = -0.12F - attackSquint * 0.35F;
        leftEye.yScale = eyeOpen;
        rightEye.yScale = eyeOpen;
        // As the eye closes it sinks by up to 0.86 times 0.32, about 0.28. The right eye copies
        // this value, so it must be set afterward.
        leftEye.y = -3.75F + (1.0F - eyeOpen) * 0.32F;
        rightEye.y = leftEye.y;
    }
}
