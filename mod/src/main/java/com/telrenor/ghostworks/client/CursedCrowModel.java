/*
 * Builds a small bird model from a body with tail, a head with beak, two wings and two legs, and
 * animates it each frame from the render state. createBodyLayer names each part and the
 * constructor fetches the posed parts by the same names. setupAnim turns the head to the look
 * angles, beats the wings on a timer whose amplitude grows with movement, and swings the legs with
 * the walk cycle.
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

/**
 * Small crow: a body with tail, a beaked head and two wings. It is laid out on the library owl's
 * 64x64 texture, which the crow renderer borrows and darkens.
 */
public final class CursedCrowModel extends EntityModel<CursedCrowRenderState> {
    /**
     * The key a renderer uses to bake this model's mesh from createBodyLayer.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", "cursed_crow"), "main");
    private final ModelPart head;
    private final ModelPart leftWing;
    private final ModelPart rightWing;
    private final ModelPart leftLeg;
    private final ModelPart rightLeg;

    public CursedCrowModel(ModelPart root) {
        super(root);
        // These names must match the children added in createBodyLayer. The body is not fetched
        // because setupAnim never poses it.
        head = root.getChild("head");
        leftWing = root.getChild("left_wing");
        rightWing = root.getChild("right_wing");
        leftLeg = root.getChild("left_leg");
        rightLeg = root.getChild("right_leg");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The second box is the tail: it starts at the body's back face, z 3, and reaches 4
        // further back, narrower and flatter than the body.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 16).addBox(-2F, -2.5F, -3F, 4F, 4F, 6F)
                .texOffs(22, 16).addBox(-1.5F, -1.5F, 3F, 3F, 1F, 4F), PartPose.offset(0F, 19.5F, 0F));
        // The 1x1x2 box reaching out to z -4.5, in front of the head's face at z -2.5, is the
        // beak.
        root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-1.5F, -3F, -2.5F, 3F, 3F, 3F)
                .texOffs(30, 6).addBox(-0.5F, -2F, -4.5F, 1F, 1F, 2F), PartPose.offset(0F, 18F, -2.5F));
        root.addOrReplaceChild("left_wing", CubeListBuilder.create()
                .texOffs(0, 32).addBox(0F, 0F, -2.5F, 1F, 3F, 6F), PartPose.offset(2F, 17.5F, 0F));
        // The right wing reuses the left wing's texture mirrored, and its box runs x -1 to 0 from
        // a pivot at -2, so it sits at x -3 to -2, just outside the body's -2 to 2.
        root.addOrReplaceChild("right_wing", CubeListBuilder.create()
                .texOffs(0, 32).mirror().addBox(-1F, 0F, -2.5F, 1F, 3F, 6F), PartPose.offset(-2F, 17.5F, 0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(30, 0).addBox(-0.5F, 0F, -0.5F, 1F, 3F, 1F), PartPose.offset(1F, 21F, 0F));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(30, 0).addBox(-0.5F, 0F, -0.5F, 1F, 3F, 1F), PartPose.offset(-1F, 21F, 0F));
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(CursedCrowRenderState state) {
        super.setupAnim(state);
        head.yRot = state.yRot * Mth.DEG_TO_RAD;
        head.xRot = state.xRot * Mth.DEG_TO_RAD;
        // The wings twitch at rest and beat as the crow moves.
        float flap = Mth.sin(state.ageInTicks * 0.9F) * (0.08F + Math.min(state.walkAnimationSpeed, 1.0F) * 0.9F);
        // Opposite signs mirror the two wings across the body, so they lift and drop together.
        leftWing.zRot = -flap;
        rightWing.zRot = flap;
        // Legs swing up to 0.9 radians with the walk cycle, in opposite directions so one steps
        // forward as the other goes back.
        float step = Mth.cos(state.walkAnimationPos * 1.2F) * 0.9F * Math.min(state.walkAnimationSpeed, 1.0F);
        leftLeg.xRot = step;
        rightLeg.xRot = -step;
    }
}
