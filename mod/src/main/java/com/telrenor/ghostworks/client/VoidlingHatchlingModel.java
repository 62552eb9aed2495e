/*
 * Defines a winged hatchling's geometry and its motion each frame. createBodyLayer attaches the
 * body, head, two wings and tail directly to the root, and the tail tip is the only nested part.
 * The constructor fetches the five root children by name. Because these parts are siblings,
 * setupAnim lifts each one by the same bob so they stay together. It then turns the head by the
 * look angles and flaps the wings and sways the tail from ageInTicks.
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

public class VoidlingHatchlingModel extends EntityModel<VoidlingHatchlingRenderState> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("ghostworks", "voidling_hatchling"),
            "main"
    );

    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart rightWing;
    private final ModelPart leftWing;
    private final ModelPart tail;

    public VoidlingHatchlingModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.head = root.getChild("head");
        this.rightWing = root.getChild("right_wing");
        this.leftWing = root.getChild("left_wing");
        // tail_tip is not stored, so it moves only through its parent tail.
        this.tail = root.getChild("tail");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        partdefinition.addOrReplaceChild(
                "body",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3.0F, -2.0F, -4.5F, 6.0F, 4.0F, 9.0F)
                        .texOffs(0, 13).addBox(-2.0F, -3.0F, -3.2F, 4.0F, 1.4F, 5.5F),
                PartPose.offset(0.0F, 19.5F, 0.0F)
        );

        partdefinition.addOrReplaceChild(
                "head",
                CubeListBuilder.create()
                        .texOffs(22, 0).addBox(-3.2F, -3.0F, -4.0F, 6.4F, 5.0F, 5.0F)
                        .texOffs(22, 10).addBox(-2.1F, 0.3F, -5.6F, 4.2F, 1.8F, 2.0F)
                        .texOffs(45, 0).addBox(-2.8F, -5.0F, -2.2F, 1.2F, 2.6F, 1.2F)
                        .texOffs(50, 0).addBox(1.6F, -5.0F, -2.2F, 1.2F, 2.6F, 1.2F)
                        .texOffs(45, 5).addBox(-2.3F, -1.1F, -4.25F, 1.2F, 1.0F, 0.6F)
                        .texOffs(49, 5).addBox(1.1F, -1.1F, -4.25F, 1.2F, 1.0F, 0.6F),
                PartPose.offset(0.0F, 17.4F, -4.4F)
        );

        // The rest roll of ∓0.35 set here is overwritten each frame by setupAnim's roll around
        // ∓0.55.
        partdefinition.addOrReplaceChild(
                "right_wing",
                CubeListBuilder.create()
                        .texOffs(0, 20).addBox(-6.0F, -0.25F, -2.0F, 6.0F, 0.5F, 5.0F)
                        .texOffs(0, 26).addBox(-5.4F, 0.1F, -1.0F, 4.8F, 0.4F, 3.6F),
                PartPose.offsetAndRotation(-2.8F, 18.5F, -0.8F, 0.05F, 0.18F, -0.35F)
        );

        partdefinition.addOrReplaceChild(
                "left_wing",
                CubeListBuilder.create()
                        .texOffs(0, 20).addBox(0.0F, -0.25F, -2.0F, 6.0F, 0.5F, 5.0F)
                        .texOffs(0, 26).addBox(0.6F, 0.1F, -1.0F, 4.8F, 0.4F, 3.6F),
                PartPose.offsetAndRotation(2.8F, 18.5F, -0.8F, 0.05F, -0.18F, 0.35F)
        );

        PartDefinition tail = partdefinition.addOrReplaceChild(
                "tail",
                CubeListBuilder.create().texOffs(24, 18).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 19.4F, 4.0F, 0.18F, 0.0F, 0.0F)
        );
        // The tip's pivot at z 6.5 lies just inside the 7-long tail box, and its own 0.22 pitch
        // adds to the tail's pitch.
        tail.addOrReplaceChild(
                "tail_tip",
                CubeListBuilder.create().texOffs(38, 18).addBox(-0.7F, -0.7F, 0.0F, 1.4F, 1.4F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 6.5F, 0.22F, 0.0F, 0.0F)
        );

        return LayerDefinition.create(meshdefinition, 64, 32);
    }

    @Override
    public void setupAnim(VoidlingHatchlingRenderState state) {
        super.setupAnim(state);
        float ageInTicks = state.ageInTicks;
        float wingFlap = Mth.sin(ageInTicks * 0.55F) * 0.35F;
        // bodyBob stays within ±0.06 and repeats about every 39 ticks (2π/0.16).
        float bodyBob = Mth.sin(ageInTicks * 0.16F) * 0.06F;

        // Each base y here must equal that part's offset in createBodyLayer, or the part will rest
        // apart from the others.
        this.body.y = 19.5F + bodyBob;
        this.head.y = 17.4F + bodyBob;
        this.rightWing.y = 18.5F + bodyBob;
        this.leftWing.y = 18.5F + bodyBob;
        this.tail.y = 19.4F + bodyBob;

        // The look angles arrive in degrees, are converted to radians and are then damped. A head
        // yaw of 40° gives about 0.698 × 0.45 ≈ 0.31 rad.
        this.head.yRot = state.yRot * (Mth.DEG_TO_RAD) * 0.45F;
        this.head.xRot = state.xRot * (Mth.DEG_TO_RAD) * 0.35F + Mth.sin(ageInTicks * 0.22F) * 0.04F;

        // With wingFlap within ±0.35, the right wing rolls between -0.9 and -0.2 and the left wing
        // between 0.2 and 0.9, as mirror images.
        this.rightWing.zRot = -0.55F - wingFlap;
        this.leftWing.zRot = 0.55F + wingFlap;
        this.tail.yRot = Mth.sin(ageInTicks * 0.18F) * 0.22F;
        // The tail pitch moves between 0.12 and 0.24, centred on the same 0.18 rest pitch set in
        // the layer.
        this.tail.xRot = 0.18F + Mth.sin(ageInTicks * 0.12F) * 0.06F;
    }
}
