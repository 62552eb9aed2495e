/*
 * Defines a small overlay mesh for the skitterfiend and poses it every frame from the shared
 * CursedSpiderRenderState. createBodyLayer builds a nested chain abdomen → waist → thorax → eyes,
 * plus a separate gravebow part on the root. The constructor looks up those same names, so the two
 * must stay in step. setupAnim turns walk speed, age, bow pull and bow recoil into blend factors,
 * then writes offsets and rotations down the chain, so each child inherits its parent's bend.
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

public final class GravebowSkitterfiendEyesModel extends EntityModel<CursedSpiderRenderState> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("ghostworks", "gravebow_skitterfiend_eyes"),
            "main"
    );

    private final ModelPart abdomen;
    private final ModelPart waist;
    private final ModelPart thorax;
    private final ModelPart eyes;
    private final ModelPart gravebow;

    /**
     * Looks up each part by the names used in createBodyLayer. The eyes are reached through
     * abdomen, waist and thorax because they are nested there. The gravebow hangs directly off the
     * root, so it does not follow the body's bend.
     */
    public GravebowSkitterfiendEyesModel(ModelPart root) {
        super(root);
        this.abdomen = root.getChild("abdomen");
        this.waist = this.abdomen.getChild("waist");
        this.thorax = this.waist.getChild("thorax");
        this.eyes = this.thorax.getChild("eyes");
        this.gravebow = root.getChild("gravebow");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Every box uses texture offset 0,0 on the 16×16 sheet declared at the end, so all faces
        // sample the same corner region of the texture.
        PartDefinition abdomen = root.addOrReplaceChild(
                "abdomen",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-0.70F, 0.25F, -3.62F, 1.40F, 2.40F, 0.26F)
                        .texOffs(0, 0).addBox(1.15F, 2.85F, -3.60F, 0.80F, 0.80F, 0.25F),
                PartPose.offsetAndRotation(0.0F, 14.0F, 2.8F, 0.08F, 0.0F, 0.0F)
        );

        PartDefinition waist = abdomen.addOrReplaceChild(
                "waist",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-0.55F, -4.60F, -2.94F, 1.10F, 3.10F, 0.24F)
                        .texOffs(0, 0).addBox(-2.00F, -1.55F, -2.93F, 1.15F, 0.70F, 0.23F),
                PartPose.offset(0.0F, -1.45F, -2.1F)
        );

        PartDefinition thorax = waist.addOrReplaceChild(
                "thorax",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-0.75F, -4.65F, -3.68F, 1.50F, 2.40F, 0.24F)
                        .texOffs(0, 0).addBox(-1.65F, -3.85F, -3.67F, 3.30F, 0.85F, 0.23F)
                        .texOffs(0, 0).addBox(2.70F, -1.65F, -3.66F, 0.85F, 0.85F, 0.22F),
                PartPose.offset(0.0F, -4.8F, -1.8F)
        );

        thorax.addOrReplaceChild(
                "eyes",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3.45F, -4.5F, -4.56F, 2.15F, 1.15F, 0.30F)
                        .texOffs(0, 0).addBox(1.30F, -4.5F, -4.56F, 2.15F, 1.15F, 0.30F)
                        .texOffs(0, 0).addBox(-4.45F, -3.2F, -4.55F, 1.05F, 0.70F, 0.28F)
                        .texOffs(0, 0).addBox(3.40F, -3.2F, -4.55F, 1.05F, 0.70F, 0.28F),
                PartPose.offsetAndRotation(0.0F, -4.9F, -1.45F, 0.05F, 0.0F, 0.0F)
        );

        // This pose is only the default: setupAnim overwrites the gravebow's offset and rotation
        // each frame, lerping between a rest pose and a drawn pose close to these values.
        root.addOrReplaceChild(
                "gravebow",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-0.70F, -1.00F, -0.86F, 1.40F, 2.00F, 0.20F)
                        .texOffs(0, 0).addBox(-0.55F, -7.15F, -0.79F, 1.10F, 1.45F, 0.18F)
                        .texOffs(0, 0).addBox(-0.55F, 5.70F, -0.79F, 1.10F, 1.45F, 0.18F),
                PartPose.offsetAndRotation(8.2F, 5.8F, -4.0F, -0.05F, -0.08F, -0.10F)
        );

        return LayerDefinition.create(mesh, 16, 16);
    }

    @Override
    public void setupAnim(CursedSpiderRenderState renderState) {
        super.setupAnim(renderState);

        // walkAmount reaches 1 once walk speed is about 0.357 (0.357 × 2.8 ≈ 1.0). legPhase drives
        // the stride, and idle is a slow sway from entity age.
        float walkAmount = Mth.clamp(renderState.walkAnimationSpeed * 2.8F, 0.0F, 1.0F);
        float legPhase = renderState.walkAnimationPos * 1.14F;
        float idle = Mth.sin(renderState.ageInTicks * 0.115F);
        float rawDraw = renderState.gravebowPull;
        float draw = smooth(rawDraw);
        float shootingHold = Mth.clamp(renderState.gravebowRecoil * 2.0F, 0.0F, 1.0F);
        // drawnPose saturates early: a pull of 0.25 gives 0.25 × 4 = 1, so the full aiming pose
        // holds for the rest of the draw. shootingHold keeps it at 1 while recoil stays at or
        // above 0.5, so the pose does not drop the moment recoil begins.
        float drawnPose = smooth(Mth.clamp(Math.max(rawDraw * 4.0F, shootingHold), 0.0F, 1.0F));
        // recoil is a single hump over the recoil value. At 1 it gives sin(0) = 0, and at 0.5 it
        // gives sin(π/2) = 1. The gate forces exactly 0 when recoil is 0, whatever the sine
        // returns.
        float recoil = Mth.sin((1.0F - renderState.gravebowRecoil) * (float) Math.PI)
                * (renderState.gravebowRecoil > 0.0F ? 1.0F : 0.0F);

        // While fully drawn, only 10% of the stride remains (1 − 1 × 0.90), so the legs barely
        // sway while aiming. legLift takes abs of the doubled phase, which gives two lifts per
        // stride cycle.
        float strideFade = walkAmount * (1.0F - drawnPose * 0.90F);
        float stride = Mth.sin(legPhase) * strideFade;
        float legLift = Math.abs(Mth.sin(legPhase * 2.0F)) * strideFade * 0.72F;

        // 14.0 repeats the abdomen's default y from createBodyLayer. The lift is assigned on top
        // of that fixed base rather than added to the current y, so it cannot build up across
        // frames.
        this.abdomen.y = 14.0F + legLift;
        this.abdomen.xRot = Mth.lerp(drawnPose, 0.08F + idle * 0.025F, -0.10F) - recoil * 0.08F;
        this.abdomen.yRot = -draw * 0.04F + recoil * 0.05F;
        this.abdomen.zRot = -stride * 0.065F;

        // Each body segment blends from an idle bend to an aiming bend by drawnPose, adds a
        // pull-dependent bend, then subtracts recoil so the chain kicks back. Because the parts
        // are nested, these rotations compound all the way down to the eyes.
        this.waist.xRot = Mth.lerp(drawnPose, 0.34F + idle * 0.035F, 0.46F + draw * 0.10F) - recoil * 0.15F;
        this.waist.yRot = -draw * 0.08F + recoil * 0.08F;
        this.waist.zRot = stride * 0.10F;

        this.thorax.xRot = Mth.lerp(drawnPose, -0.30F + idle * 0.025F, -0.43F + draw * 0.13F) - recoil * 0.20F;
        this.thorax.yRot = -draw * 0.14F + recoil * 0.14F;
        this.thorax.zRot = -stride * 0.13F;

        // The eyes follow only part of the entity's look: 56% of yaw and 48% of pitch, converted
        // from degrees to radians.
        this.eyes.visible = renderState.showCursedHead;
        this.eyes.yRot = renderState.yRot * Mth.DEG_TO_RAD * 0.56F - draw * 0.05F;
        this.eyes.xRot = 0.04F + renderState.xRot * Mth.DEG_TO_RAD * 0.48F - draw * 0.10F + recoil * 0.16F;
        this.eyes.zRot = -stride * 0.07F + recoil * 0.08F;

        // At drawnPose 0 the bow sits at x −1.80, z 5.10 with a −0.72 roll. At 1 it moves to x
        // 8.80, z −4.40. At 0.5 it is halfway, at x −1.80 + 0.5 × 10.60 = 3.50.
        this.gravebow.x = Mth.lerp(drawnPose, -1.80F, 8.80F);
        this.gravebow.y = Mth.lerp(drawnPose, 7.0F + legLift * 0.45F, 6.0F + legLift * 0.20F);
        this.gravebow.z = Mth.lerp(drawnPose, 5.10F, -4.40F);
        this.gravebow.xRot = Mth.lerp(drawnPose, -0.14F, -0.05F - draw * 0.11F) - recoil * 0.30F;
        this.gravebow.yRot = Mth.lerp(drawnPose, 0.18F, -0.08F + draw * 0.09F) - recoil * 0.18F;
        this.gravebow.zRot = Mth.lerp(drawnPose, -0.72F, -0.08F - draw * 0.07F) + recoil * 0.24F;
    }

    /**
     * Smoothstep on a clamped input. 0.25 becomes 0.0625 × 2.5 = 0.15625, and 0.5 stays 0.5, so
     * motion eases at both ends. Out-of-range pulls are clamped before the curve is applied.
     */
    private static float smooth(float value) {
        value = Mth.clamp(value, 0.0F, 1.0F);
        return value * value * (3.0F - 2.0F * value);
    }
}
