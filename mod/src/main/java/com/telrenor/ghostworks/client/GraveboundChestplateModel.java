/*
 * The mesh declares every part HumanoidModel looks up, including head, hat and legs with no cubes,
 * so the constructor finds them while only body and arms draw anything. Seams and tassets are
 * children of the body, and horns are children of each arm, so they follow those parts when the
 * wearer moves. The three horn segments nest, so each segment's tilt adds to its parent's.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

/**
 * Gravebound chestplate armor model: a body shell with curse seams and tassets,
 * and shoulder guards topped with bone horns, on a 128x64 texture.
 */
public final class GraveboundChestplateModel extends HumanoidModel<HumanoidRenderState> {
    public GraveboundChestplateModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition layer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The hat is nested under the head, where HumanoidModel expects it. Both stay empty.
        root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO)
                .addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);

        // All texture offsets fall within the 128x64 sheet. The 0.02 deformation slightly enlarges
        // the lower band.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        // Bone shell.
                        .texOffs(0, 0).addBox(-4.9F, -0.7F, -2.9F, 9.8F, 9.2F, 5.8F)
                        .texOffs(34, 0).addBox(-4.5F, -1.4F, -3.1F, 9.0F, 2.0F, 6.2F)
                        // Flesh layer.
                        .texOffs(0, 17).addBox(-4.2F, 1.0F, -3.25F, 8.4F, 5.8F, 1.0F)
                        .texOffs(22, 17).addBox(-4.4F, 6.4F, -3.0F, 8.8F, 2.1F, 6.0F, new CubeDeformation(0.02F)),
                PartPose.ZERO);

        // The front seams are mirror images, tilted ±0.68 rad about z and placed just ahead of the
        // flesh plate's front at z -3.25.
        body.addOrReplaceChild("left_curse_seam", CubeListBuilder.create()
                        .texOffs(112, 0).addBox(-0.45F, -3.8F, -0.18F, 0.90F, 7.6F, 0.36F),
                PartPose.offsetAndRotation(-1.35F, 3.2F, -3.43F, 0.0F, 0.0F, -0.68F));
        body.addOrReplaceChild("right_curse_seam", CubeListBuilder.create()
                        .texOffs(116, 0).addBox(-0.45F, -3.8F, -0.18F, 0.90F, 7.6F, 0.36F),
                PartPose.offsetAndRotation(1.35F, 3.2F, -3.46F, 0.0F, 0.0F, 0.68F));
        body.addOrReplaceChild("back_curse_seam", CubeListBuilder.create()
                        .texOffs(120, 0).addBox(-0.40F, -4.0F, -0.18F, 0.80F, 8.0F, 0.36F),
                PartPose.offsetAndRotation(0.0F, 3.6F, 3.08F, 0.0F, 0.0F, -0.58F));

        // Tassets pivot at y 7.8 and reach down to 7.8 + 8.0 = 15.8, one at the front (z -2.65)
        // and one at the back (z +2.65).
        body.addOrReplaceChild("front_tasset", CubeListBuilder.create()
                        .texOffs(48, 18).addBox(-3.4F, 0.0F, -0.7F, 6.8F, 5.4F, 1.4F)
                        .texOffs(68, 18).addBox(-2.4F, 5.0F, -0.75F, 4.8F, 3.0F, 1.5F),
                PartPose.offset(0.0F, 7.8F, -2.65F));
        body.addOrReplaceChild("back_tasset", CubeListBuilder.create()
                        .texOffs(48, 27).addBox(-3.4F, 0.0F, -0.7F, 6.8F, 5.4F, 1.4F)
                        .texOffs(68, 27).addBox(-2.4F, 5.0F, -0.75F, 4.8F, 3.0F, 1.5F),
                PartPose.offset(0.0F, 7.8F, 2.65F));

        // The right shoulder's cubes span x -3.9 to 1.9 around the arm pivot. The left arm's cubes
        // span -1.9 to 3.9 with mirror(), mirror images about the pivot.
        PartDefinition rightArm = root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                        .texOffs(0, 30).addBox(-3.9F, -2.7F, -2.8F, 5.8F, 6.3F, 5.6F)
                        .texOffs(24, 30).addBox(-5.1F, -3.6F, -3.5F, 7.2F, 4.2F, 7.0F),
                PartPose.offset(-5.0F, 2.0F, 0.0F));
        addPauldronHorns(rightArm, true);

        PartDefinition leftArm = root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                        .texOffs(0, 30).mirror().addBox(-1.9F, -2.7F, -2.8F, 5.8F, 6.3F, 5.6F)
                        .texOffs(24, 30).mirror().addBox(-2.1F, -3.6F, -3.5F, 7.2F, 4.2F, 7.0F),
                PartPose.offset(5.0F, 2.0F, 0.0F));
        addPauldronHorns(leftArm, false);

        root.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.ZERO);
        return LayerDefinition.create(mesh, 128, 64);
    }

    /**
     * Direction flips the sign of every x offset and z tilt, and each box starts so it extends
     * outward, negative x on the right arm and positive on the left. Tilts accumulate down the
     * chain: on the right arm the horn is at -0.34 rad, the mid piece at -0.58 and the tip at
     * -0.76, and the left arm gets the same values positive. Both arms reuse the same child names,
     * which works because their parents differ.
     */
    private static void addPauldronHorns(PartDefinition arm, boolean right) {
        float direction = right ? -1.0F : 1.0F;
        PartDefinition horn = arm.addOrReplaceChild("bone_horn", CubeListBuilder.create()
                        .texOffs(80, 34).addBox(right ? -2.2F : 0.0F, -1.8F, -1.8F, 2.2F, 5.6F, 3.6F),
                PartPose.offsetAndRotation(direction * 4.4F, -3.1F, 0.0F, 0.0F, 0.0F, direction * 0.34F));
        PartDefinition mid = horn.addOrReplaceChild("bone_horn_mid", CubeListBuilder.create()
                        .texOffs(94, 34).addBox(right ? -1.7F : 0.0F, -1.4F, -1.4F, 1.7F, 4.4F, 2.8F),
                PartPose.offsetAndRotation(direction * 1.6F, -2.6F, 0.0F, 0.0F, 0.0F, direction * 0.24F));
        mid.addOrReplaceChild("bone_horn_tip", CubeListBuilder.create()
                        .texOffs(106, 34).addBox(right ? -1.2F : 0.0F, -1.0F, -1.0F, 1.2F, 3.2F, 2.0F),
                PartPose.offsetAndRotation(direction * 1.12F, -0.89F, 0.0F, 0.0F, 0.0F, direction * 0.18F));
    }
}
