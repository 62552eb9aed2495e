/*
 * Builds and animates a humanoid model whose arms and legs are each split into an upper part and a
 * lower part hung from its end. createBodyLayer lays the mesh out on a 64x64 texture, the
 * constructor fetches the four lower parts by the names that mesh gives them, and setupAnim poses
 * every part each frame from the look angles and walk values in the render state. Upper limbs
 * swing with the stride, while each lower limb bends only during one half of it.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.ZombieRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Zombie-shaped sentinel whose arms and legs bend at elbow and knee, drawn by the Sentinel
 * Overlord's renderer on the moldsworn sentinel texture.
 */
public final class ArticulatedSentinelModel extends HumanoidModel<ZombieRenderState> {
    /**
     * The key a renderer uses to bake this model's mesh from createBodyLayer.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", "articulated_sentinel"), "main");
    private final ModelPart rightForearm;
    private final ModelPart leftForearm;
    private final ModelPart rightShin;
    private final ModelPart leftShin;

    public ArticulatedSentinelModel(ModelPart root) {
        super(root);
        // These child names must match the ones passed to limb in createBodyLayer; getChild fails
        // on a name that the baked mesh does not contain.
        this.rightForearm = rightArm.getChild("right_forearm");
        this.leftForearm = leftArm.getChild("left_forearm");
        this.rightShin = rightLeg.getChild("right_shin");
        this.leftShin = leftLeg.getChild("left_shin");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F), PartPose.ZERO);
        // The hat repeats the head box inflated by 0.5, so it wraps the head as an outer layer
        // from the texture's second column.
        head.addOrReplaceChild("hat", CubeListBuilder.create()
                .texOffs(32, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.5F)), PartPose.ZERO);
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(16, 16).addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F), PartPose.ZERO);
        // Arms read texture column 40 and legs column 0. Arms pivot at y 2 with their box starting
        // 2 above the pivot; legs pivot at y 12 with no lift, which puts them under the 12-tall
        // body.
        limb(root, "right_arm", "right_forearm", 40, -3.0F, -5.0F, 2.0F, -2.0F);
        limb(root, "left_arm", "left_forearm", 40, -1.0F, 5.0F, 2.0F, -2.0F);
        limb(root, "right_leg", "right_shin", 0, -2.0F, -1.9F, 12.0F, 0.0F);
        limb(root, "left_leg", "left_shin", 0, -2.0F, 1.9F, 12.0F, 0.0F);
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** An upper limb of 6 pixels with a lower limb of 6 hung at its end. */
    private static void limb(PartDefinition root, String name, String lower, int u, float boxX, float x, float y, float top) {
        PartDefinition upper = root.addOrReplaceChild(name, CubeListBuilder.create()
                .texOffs(u, 16).addBox(boxX, top, -2.0F, 4.0F, 6.0F, 4.0F), PartPose.offset(x, y, 0.0F));
        upper.addOrReplaceChild(lower, CubeListBuilder.create()
                .texOffs(u, 26).addBox(boxX, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F), PartPose.offset(0.0F, top + 6.0F, 0.0F));
    }

    @Override
    public void setupAnim(ZombieRenderState state) {
        super.setupAnim(state);
        // Capped at 1 so fast movement cannot push the swings past their stated amplitudes.
        float speed = Math.min(state.walkAnimationSpeed, 1.0F);
        // Every swing below is driven by this one phase, so arms, legs and bends stay in step with
        // each other.
        float phase = state.walkAnimationPos * 0.6662F;
        // Look angles arrive in degrees and are converted to radians for the part rotation.
        head.yRot = state.yRot * Mth.DEG_TO_RAD;
        head.xRot = state.xRot * Mth.DEG_TO_RAD;
        // Arms reach forward like a zombie's; the elbows and knees bend on the back half of each
        // stride.
        rightArm.xRot = -1.4F + Mth.cos(phase) * 0.3F * speed;
        leftArm.xRot = -1.4F - Mth.cos(phase) * 0.3F * speed;
        // Each forearm bends only on its own half of the stride. With speed 1 where the sine is 1,
        // the right forearm turns to -0.65 while the left stays at -0.25; the shins below then
        // give 0 on the right and 0.8 on the left.
        rightForearm.xRot = -0.25F - Math.max(0.0F, Mth.sin(phase)) * 0.4F * speed;
        leftForearm.xRot = -0.25F - Math.max(0.0F, -Mth.sin(phase)) * 0.4F * speed;
        // Adding π to the phase flips the cosine's sign, so the legs swing opposite each other
        // with up to 1.2 radians.
        rightLeg.xRot = Mth.cos(phase) * 1.2F * speed;
        leftLeg.xRot = Mth.cos(phase + Mth.PI) * 1.2F * speed;
        // max(0, ...) keeps each knee from bending backward; on the stride half where the value is
        // negative the shin stays straight.
        rightShin.xRot = Math.max(0.0F, -Mth.sin(phase)) * 0.8F * speed;
        leftShin.xRot = Math.max(0.0F, Mth.sin(phase)) * 0.8F * speed;
    }
}
