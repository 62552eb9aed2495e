/*
 * Defines the bee's geometry and animates it every frame. createBodyLayer builds a mesh on a 64x32
 * texture with one body part that holds four wings and a stinger as children. The constructor
 * looks those parts up by the same names from the baked root. setupAnim reads only ageInTicks and
 * sets wing roll, body pitch, body height and stinger depth, and the children inherit the body's
 * bob and tilt.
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

public final class ViridianSwarmBeeModel extends EntityModel<ViridianSwarmBeeRenderState> {
    /**
     * The mesh from createBodyLayer is registered under this key, and the renderer bakes the
     * constructor's root from it.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("ghostworks", "viridian_swarm_bee"),
            "main"
    );

    private final ModelPart body;
    private final ModelPart leftFrontWing;
    private final ModelPart leftBackWing;
    private final ModelPart rightFrontWing;
    private final ModelPart rightBackWing;
    private final ModelPart stinger;

    public ViridianSwarmBeeModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        // The wings and stinger were added under body rather than the root, so they are looked up
        // on body, and each name must match createBodyLayer exactly.
        this.leftFrontWing = body.getChild("left_front_wing");
        this.leftBackWing = body.getChild("left_back_wing");
        this.rightFrontWing = body.getChild("right_front_wing");
        this.rightBackWing = body.getChild("right_back_wing");
        this.stinger = body.getChild("stinger");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        // The body rests at y 17, and setupAnim rebuilds body.y around the same 17, so changing
        // only one of them shifts the bee's resting height.
        PartDefinition body = partdefinition.addOrReplaceChild(
                "body",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3.5F, -3.0F, -5.0F, 7.0F, 6.0F, 10.0F)
                        .texOffs(0, 16).addBox(-3.0F, -2.7F, -8.0F, 6.0F, 5.4F, 4.0F)
                        .texOffs(22, 16).addBox(-3.7F, -2.4F, -2.8F, 7.4F, 4.8F, 2.2F)
                        .texOffs(22, 16).addBox(-3.7F, -2.4F, 1.1F, 7.4F, 4.8F, 2.2F)
                        .texOffs(0, 26).addBox(-2.2F, -4.0F, -8.4F, 1.0F, 3.0F, 1.0F)
                        .texOffs(0, 26).addBox(1.2F, -4.0F, -8.4F, 1.0F, 3.0F, 1.0F),
                PartPose.offset(0.0F, 17.0F, 0.0F)
        );

        body.addOrReplaceChild(
                "left_front_wing",
                CubeListBuilder.create().texOffs(32, 0).addBox(0.0F, -0.6F, -5.0F, 8.0F, 1.2F, 8.0F),
                PartPose.offsetAndRotation(2.5F, -2.0F, -1.0F, 0.0F, -0.2F, -0.2F)
        );

        body.addOrReplaceChild(
                "left_back_wing",
                CubeListBuilder.create().texOffs(32, 10).addBox(0.0F, -0.5F, -1.0F, 6.5F, 1.0F, 7.0F),
                PartPose.offsetAndRotation(2.4F, -1.7F, 1.0F, 0.0F, 0.3F, -0.1F)
        );

        // The right wings reuse the left wings' texture regions through mirror(), and their boxes
        // extend toward negative x from the pivot.
        body.addOrReplaceChild(
                "right_front_wing",
                CubeListBuilder.create().texOffs(32, 0).mirror().addBox(-8.0F, -0.6F, -5.0F, 8.0F, 1.2F, 8.0F),
                PartPose.offsetAndRotation(-2.5F, -2.0F, -1.0F, 0.0F, 0.2F, 0.2F)
        );

        body.addOrReplaceChild(
                "right_back_wing",
                CubeListBuilder.create().texOffs(32, 10).mirror().addBox(-6.5F, -0.5F, -1.0F, 6.5F, 1.0F, 7.0F),
                PartPose.offsetAndRotation(-2.4F, -1.7F, 1.0F, 0.0F, -0.3F, 0.1F)
        );

        body.addOrReplaceChild(
                "stinger",
                CubeListBuilder.create().texOffs(4, 26).addBox(-0.8F, -0.8F, 0.0F, 1.6F, 1.6F, 4.0F),
                PartPose.offset(0.0F, 0.0F, 4.8F)
        );

        return LayerDefinition.create(meshdefinition, 64, 32);
    }

    @Override
    public void setupAnim(ViridianSwarmBeeRenderState state) {
        super.setupAnim(state);

        // A single sine drives all four wings, and the front and back pairs take it with opposite
        // signs. At 1.65 rad per tick one beat lasts about 3.8 ticks, and the left front wing
        // swings between -0.95 and 0.45 radians.
        float wingFlap = Mth.sin(state.ageInTicks * 1.65F);
        this.leftFrontWing.zRot = -0.25F - wingFlap * 0.7F;
        this.rightFrontWing.zRot = 0.25F + wingFlap * 0.7F;
        this.leftBackWing.zRot = -0.12F + wingFlap * 0.55F;
        this.rightBackWing.zRot = 0.12F - wingFlap * 0.55F;

        this.body.xRot = Mth.sin(state.ageInTicks * 0.19F) * 0.055F;
        this.body.y = 17.0F + Mth.sin(state.ageInTicks * 0.23F) * 0.28F;
        // Clamping the sine at zero keeps the stinger at its rest depth of 4.8 for half of each
        // cycle and pushes it out to as much as 5.6 in the other half.
        this.stinger.z = 4.8F + Math.max(0.0F, Mth.sin(state.ageInTicks * 0.36F)) * 0.8F;
    }
}
