/*
 * Builds a villager-shaped mesh (head with nose, body, two arms, two legs) on a 64 by 64 texture,
 * and hands each frame's posing to a GuardClothingModel made over the same root part. For held
 * items, translateToHand moves a pose stack through the root and then through the chosen arm.
 */
package com.telrenor.ghostworks.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Villager-shaped body of the guard, quest warden and nether broker, on the vanilla villager
 * texture. Its parts stand at the pivots of GuardClothingModel's skeleton and are posed by the
 * same rules, so the clothing layers move in step with the body.
 */
public final class GuardVillagerModel extends EntityModel<GuardVillagerRenderState> implements ArmedModel<GuardVillagerRenderState> {
    /**
     * Key for the mesh built by createBodyLayer: namespace ghostworks, path guard_villager, layer
     * main.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", "guard_villager"), "main");
    /** The clothing rig over this model's own parts: it poses head, body, arms and legs. */
    private final GuardClothingModel pose;

    public GuardVillagerModel(ModelPart root) {
        super(root);
        this.pose = new GuardClothingModel(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The head box spans y -10 to 0, so it rises above the origin pivot; the nose's offset of
        // -2 puts its box at y -3 to 1 and z -6 to -4, in front of the face at z -4.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.0F, -10.0F, -4.0F, 8.0F, 10.0F, 8.0F), PartPose.ZERO);
        head.addOrReplaceChild("nose", CubeListBuilder.create()
                .texOffs(24, 0).addBox(-1.0F, -1.0F, -6.0F, 2.0F, 4.0F, 2.0F), PartPose.offset(0.0F, -2.0F, 0.0F));
        // The body runs from y 0 to 12, and the legs pivot at y 12, its lower edge.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(16, 20).addBox(-4.0F, 0.0F, -3.0F, 8.0F, 12.0F, 6.0F), PartPose.ZERO);
        // From pivot x -5, the box spans -3 to 1, giving x -8 to -4 just outside the body's side;
        // the mirrored left arm spans 4 to 8.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(44, 22).addBox(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F), PartPose.offset(-5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(44, 22).mirror().addBox(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F), PartPose.offset(5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(0, 22).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F), PartPose.offset(-2.0F, 12.0F, 0.0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(0, 22).mirror().addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F), PartPose.offset(2.0F, 12.0F, 0.0F));
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(GuardVillagerRenderState state) {
        // The rig runs after the base setup, so the rig's pose is the one this frame ends with.
        super.setupAnim(state);
        this.pose.setupAnim(state);
    }

    @Override
    public void translateToHand(GuardVillagerRenderState state, HumanoidArm arm, PoseStack poseStack) {
        // The root transform comes before the arm's, so a held item follows the arm's pivot and
        // rotation. Any arm other than LEFT picks right_arm.
        this.root.translateAndRotate(poseStack);
        this.root.getChild(arm == HumanoidArm.LEFT ? "left_arm" : "right_arm").translateAndRotate(poseStack);
    }
}
