/*
 * Builds and animates an overlay entity model: a chain of parts (abdomen, waist, thorax, eyes)
 * plus a separate bow part hung from the root. createBodyLayer defines the geometry, and the
 * constructor looks each part up by the same names and nesting. Every frame setupAnim writes every
 * animated pose field from the render state, mixing walk cycle, idle breathing, head look, bow
 * pull and recoil. An equip factor, derived from pull and recoil, blends the body from a relaxed
 * walking pose to an aiming pose and damps the gait.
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

public final class GravebowSkitterfiendEyesModel extends EntityModel<CursedSpiderRenderState>
{
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", "gravebow_skitterfiend_eyes"), "main");

    private final ModelPart abdomen;
    private final ModelPart waist;
    private final ModelPart thorax;
    private final ModelPart eyes;
    private final ModelPart gravebow;

    /**
     * The part names and parent chain read here must match those added in createBodyLayer.
     */
    public GravebowSkitterfiendEyesModel(ModelPart root)
    {
        super(root);
        this.abdomen = root.getChild("abdomen");
        this.waist = this.abdomen.getChild("waist");
        this.thorax = this.waist.getChild("thorax");
        this.eyes = this.thorax.getChild("eyes");
        this.gravebow = root.getChild("gravebow");
    }

    /**
     * Each part's pose is relative to its parent, so the eyes inherit the rotations of thorax,
     * waist and abdomen. Every box uses texture offset 0,0 on a 16 by 16 texture, so all boxes
     * sample from the same corner of the texture.
     */
    public static LayerDefinition createBodyLayer()
    {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition abdomen = root.addOrReplaceChild("abdomen",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-0.70F, 0.25F, -3.62F, 1.40F, 2.40F, 0.26F)
                        .texOffs(0, 0).addBox(1.15F, 2.85F, -3.60F, 0.80F, 0.80F, 0.25F),
                PartPose.offsetAndRotation(0.0F, 14.0F, 2.8F, 0.08F, 0.0F, 0.0F));
        PartDefinition waist = abdomen.addOrReplaceChild("waist",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-0.55F, -4.60F, -2.94F, 1.10F, 3.10F, 0.24F)
                        .texOffs(0, 0).addBox(-2.00F, -1.55F, -2.93F, 1.15F, 0.70F, 0.23F),
                PartPose.offset(0.0F, -1.45F, -2.1F));
        PartDefinition thorax = waist.addOrReplaceChild("thorax",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-0.75F, -4.65F, -3.68F, 1.50F, 2.40F, 0.24F)
                        .texOffs(0, 0).addBox(-1.65F, -3.85F, -3.67F, 3.30F, 0.85F, 0.23F, new CubeDeformation(0.02F))
                        .texOffs(0, 0).addBox(2.70F, -1.65F, -3.66F, 0.85F, 0.85F, 0.22F),
                PartPose.offset(0.0F, -4.8F, -1.8F));
        thorax.addOrReplaceChild("eyes",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3.45F, -4.50F, -4.56F, 2.15F, 1.15F, 0.30F)
                        .texOffs(0, 0).addBox(1.30F, -4.50F, -4.56F, 2.15F, 1.15F, 0.30F)
                        .texOffs(0, 0).addBox(-4.45F, -3.20F, -4.55F, 1.05F, 0.70F, 0.28F)
                        .texOffs(0, 0).addBox(3.40F, -3.20F, -4.55F, 1.05F, 0.70F, 0.28F),
                PartPose.offsetAndRotation(0.0F, -4.9F, -1.45F, 0.05F, 0.0F, 0.0F));
        root.addOrReplaceChild("gravebow",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-0.70F, -1.00F, -0.86F, 1.40F, 2.00F, 0.20F)
                        .texOffs(0, 0).addBox(-0.55F, -7.15F, -0.79F, 1.10F, 1.45F, 0.18F)
                        .texOffs(0, 0).addBox(-0.55F, 5.70F, -0.79F, 1.10F, 1.45F, 0.18F),
                PartPose.offsetAndRotation(8.2F, 5.8F, -4.0F, -0.05F, -0.08F, -0.10F));
        return LayerDefinition.create(mesh, 16, 16);
    }

    @Override
    public void setupAnim(CursedSpiderRenderState state)
    {
        super.setupAnim(state);
        // Walk speed is amplified and saturated: 0.2 gives 0.56, and anything from about 0.357
        // upward gives 1.
        float speed = Mth.clamp(state.walkAnimationSpeed * 2.8F, 0.0F, 1.0F);
        float stride = state.walkAnimationPos * 1.14F;
        float breath = Mth.sin(state.ageInTicks * 0.115F);
        float rawPull = state.gravebowPull;
        float pull = smooth(rawPull);
        // Doubling the recoil keeps the bow fully held for the first half of the recoil window,
        // since values of 0.5 or more clamp to 1.
        float recoveryHold = Mth.clamp(state.gravebowRecoil * 2.0F, 0.0F, 1.0F);
        // Quadrupling the pull makes the body reach the full aiming pose by a pull of 0.25; a pull
        // of 0.1 gives 0.4, which smooths to 0.352.
        float equip = smooth(Mth.clamp(Math.max(rawPull * 4.0F, recoveryHold), 0.0F, 1.0F));
        // Half-sine pulse over the recoil window, zero once the recoil has run out
        float recoil = Mth.sin((1.0F - state.gravebowRecoil) * Mth.PI) * (state.gravebowRecoil > 0.0F ? 1.0F : 0.0F);
        // At full equip only 10 percent of the walk motion remains, so aiming mostly freezes the
        // gait.
        float walkingBlend = speed * (1.0F - equip * 0.90F);
        float gait = Mth.sin(stride) * walkingBlend;
        // Taking the absolute sine at twice the stride gives two lifts per gait cycle, each up to
        // 0.72 units at full walking blend.
        float bodyLift = Mth.abs(Mth.sin(stride * 2.0F)) * walkingBlend * 0.72F;

        // Position and rotations are assigned outright each frame, so 14.0 repeats the rest offset
        // from createBodyLayer rather than adding to it.
        abdomen.y = 14.0F + bodyLift;
        abdomen.xRot = Mth.lerp(equip, 0.08F + breath * 0.025F, -0.10F) - recoil * 0.08F;
        abdomen.yRot = -pull * 0.04F + recoil * 0.05F;
        abdomen.zRot = -gait * 0.065F;

        waist.xRot = Mth.lerp(equip, 0.34F + breath * 0.035F, 0.46F + pull * 0.10F) - recoil * 0.15F;
        waist.yRot = -pull * 0.08F + recoil * 0.08F;
        waist.zRot = gait * 0.10F;

        thorax.xRot = Mth.lerp(equip, -0.30F + breath * 0.025F, -0.43F + pull * 0.13F) - recoil * 0.20F;
        thorax.yRot = -pull * 0.14F + recoil * 0.14F;
        thorax.zRot = -gait * 0.13F;

        eyes.visible = state.showCursedHead;
        // Head yaw in degrees is converted to radians and only 56 percent of it is applied, so the
        // eyes follow the look direction partially.
        eyes.yRot = state.yRot * (float) (Math.PI / 180.0) * 0.56F - pull * 0.05F;
        eyes.xRot = 0.04F + state.xRot * (float) (Math.PI / 180.0) * 0.48F - pull * 0.10F + recoil * 0.16F;
        eyes.zRot = -gait * 0.07F + recoil * 0.08F;

        // Equip moves the bow from the slung position (-1.8, 7, 5.1) to the aiming position (8.8,
        // 6, -4.4); at equip 0.5, x is 3.5.
        gravebow.x = Mth.lerp(equip, -1.80F, 8.80F);
        gravebow.y = Mth.lerp(equip, 7.00F + bodyLift * 0.45F, 6.00F + bodyLift * 0.20F);
        gravebow.z = Mth.lerp(equip, 5.10F, -4.40F);
        gravebow.xRot = Mth.lerp(equip, -0.14F, -0.05F - pull * 0.11F) - recoil * 0.30F;
        gravebow.yRot = Mth.lerp(equip, 0.18F, -0.08F + pull * 0.09F) - recoil * 0.18F;
        gravebow.zRot = Mth.lerp(equip, -0.72F, -0.08F - pull * 0.07F) + recoil * 0.24F;
    }

    // Smoothstep of the value clamped to [0, 1]
    private static float smooth(float value)
    {
        // Clamping first keeps the curve flat outside the range: smooth(0.5) is 0.5, and smooth(2)
        // is 1.
        float clamped = Mth.clamp(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }
}
