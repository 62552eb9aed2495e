/*
 * Builds two armor layers for a humanoid model on one 128 by 64 texture, one for leggings and one
 * for boots. Each starts from base(), which creates the named parts that the HumanoidModel
 * constructor looks up. It then replaces the body and leg parts with decorated cubes through
 * addOrReplaceChild. A per-leg helper runs once per side with a mirrored flag that flips the UVs
 * and, where coded, the sign of offsets and tilts, so the two legs come out as mirror images.
 * Model y grows downward.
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

public final class RegionalRelicArmorModel extends HumanoidModel<HumanoidRenderState> {

    public RegionalRelicArmorModel(ModelPart root) {
        super(root);
    }

    /**
     * The body keeps a zero pose, so its children's offsets are plain model coordinates; the two
     * band boxes span y 8 to about 11.8, the lower part of the torso.
     */
    public static LayerDefinition leggingsLayer() {
        var mesh = base();
        var root = mesh.getRoot();

        var body = root.addOrReplaceChild(
                "body",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4.8F, 8.0F, -2.8F, 9.6F, 3.8F, 5.6F)
                        .texOffs(34, 0).addBox(-4.3F, 8.7F, -3.2F, 8.6F, 2.0F, 1.0F),
                PartPose.ZERO
        );

        body.addOrReplaceChild(
                "jackal_clasp",
                CubeListBuilder.create()
                        .texOffs(58, 0).addBox(-2.4F, -1.6F, -0.5F, 4.8F, 3.2F, 1.0F)
                        .texOffs(70, 0).addBox(-1.35F, 1.0F, -0.65F, 2.7F, 2.5F, 1.3F)
                        .texOffs(80, 0).addBox(-2.1F, -4.0F, -0.4F, 1.25F, 3.0F, 0.8F)
                        .texOffs(86, 0).addBox(0.85F, -4.0F, -0.4F, 1.25F, 3.0F, 0.8F),
                PartPose.offset(0.0F, 9.1F, -3.5F)
        );
        body.addOrReplaceChild(
                "front_sash",
                CubeListBuilder.create()
                        .texOffs(0, 14).addBox(-2.7F, 0.0F, -0.8F, 5.4F, 9.0F, 1.6F)
                        .texOffs(16, 14).addBox(-1.7F, 8.0F, -0.85F, 3.4F, 3.0F, 1.7F),
                PartPose.offset(0.0F, 10.2F, -2.7F)
        );
        body.addOrReplaceChild(
                "back_sash",
                CubeListBuilder.create().texOffs(30, 14).addBox(-2.7F, 0.0F, -0.8F, 5.4F, 8.0F, 1.6F),
                PartPose.offset(0.0F, 10.2F, 2.7F)
        );
        // Both side cloths use the same texture area and box; the left one mirrors the UVs, sits
        // at x 4.2 instead of -4.2 and tilts by -0.12 instead of 0.12 radians about z.
        body.addOrReplaceChild(
                "right_side_cloth",
                CubeListBuilder.create().texOffs(46, 14).addBox(-2.0F, 0.0F, -0.7F, 4.0F, 7.0F, 1.4F),
                PartPose.offsetAndRotation(-4.2F, 10.2F, 0.0F, 0.0F, 0.0F, 0.12F)
        );
        body.addOrReplaceChild(
                "left_side_cloth",
                CubeListBuilder.create().mirror().texOffs(46, 14).addBox(-2.0F, 0.0F, -0.7F, 4.0F, 7.0F, 1.4F),
                PartPose.offsetAndRotation(4.2F, 10.2F, 0.0F, 0.0F, 0.0F, -0.12F)
        );

        // These x values match the leg pivots in base(), so the replaced legs keep their joints
        // where the animations rotate them.
        armoredLeg(root, "right_leg", -1.9F, false);
        armoredLeg(root, "left_leg", 1.9F, true);
        return LayerDefinition.create(mesh, 128, 64);
    }

    private static void armoredLeg(
            net.minecraft.client.model.geom.builders.PartDefinition root,
            String name,
            float x,
            boolean mirrored
    ) {
        var leg = root.addOrReplaceChild(
                name,
                CubeListBuilder.create()
                        .mirror(mirrored)
                        .texOffs(62, 14).addBox(-2.55F, -0.4F, -2.55F, 5.1F, 8.2F, 5.1F)
                        .texOffs(88, 14).addBox(-2.9F, 6.2F, -3.4F, 5.8F, 3.8F, 6.2F)
                        .texOffs(62, 30).addBox(-2.35F, 9.0F, -2.4F, 4.7F, 3.3F, 4.8F),
                PartPose.offset(x, 12.0F, 0.0F)
        );
        // The seam sits 0.8 toward each leg's outer side, negative x on the right leg and positive
        // on the left, and its z tilt changes sign with it, so the two seams lean as mirror
        // images.
        leg.addOrReplaceChild(
                "ember_seam",
                CubeListBuilder.create().mirror(mirrored).texOffs(84, 30)
                        .addBox(-0.45F, 0.0F, -0.25F, 0.9F, 6.0F, 0.5F),
                PartPose.offsetAndRotation(mirrored ? 0.8F : -0.8F, 1.2F, -2.8F, 0.0F, 0.0F, mirrored ? 0.25F : -0.25F)
        );
        // Both horn boxes reach forward along negative z, the tip to z -5.1, beyond the knee
        // plate's front face at -3.4.
        leg.addOrReplaceChild(
                "knee_horn",
                CubeListBuilder.create().mirror(mirrored)
                        .texOffs(92, 30).addBox(-1.1F, -1.0F, -3.4F, 2.2F, 2.2F, 3.8F)
                        .texOffs(104, 30).addBox(-0.65F, -0.6F, -5.1F, 1.3F, 1.4F, 2.2F),
                PartPose.offset(0.0F, 7.5F, 0.0F)
        );
    }

    /**
     * base() adds no body, yet the HumanoidModel constructor fetches one, so the boots layer adds
     * an empty body and only the legs carry geometry.
     */
    public static LayerDefinition bootsLayer() {
        var mesh = base();
        var root = mesh.getRoot();
        root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.ZERO);
        tideBoot(root, "right_leg", -1.9F, false);
        tideBoot(root, "left_leg", 1.9F, true);
        return LayerDefinition.create(mesh, 128, 64);
    }

    private static void tideBoot(
            net.minecraft.client.model.geom.builders.PartDefinition root,
            String name,
            float x,
            boolean mirrored
    ) {
        // side is -1 for the right leg and +1 for the left; multiplying an x offset by it puts the
        // brace, fin and jet on each leg's outer side, for example the brace at x -2.9 on the
        // right leg and 2.9 on the left.
        float side = mirrored ? 1.0F : -1.0F;
        var leg = root.addOrReplaceChild(
                name,
                CubeListBuilder.create()
                        .mirror(mirrored)
                        .texOffs(0, 38).addBox(-2.8F, 4.0F, -2.8F, 5.6F, 8.4F, 5.6F)
                        .texOffs(28, 38).addBox(-3.2F, 8.2F, -4.7F, 6.4F, 4.2F, 7.5F, new CubeDeformation(0.02F))
                        .texOffs(58, 38).addBox(-2.75F, 3.4F, -3.25F, 5.5F, 4.6F, 1.0F),
                PartPose.offset(x, 12.0F, 0.0F)
        );

        leg.addOrReplaceChild(
                "guardian_eye",
                CubeListBuilder.create()
                        .texOffs(78, 38).addBox(-1.8F, -1.7F, -0.45F, 3.6F, 3.4F, 0.9F)
                        .texOffs(90, 38).addBox(-0.65F, -0.65F, -0.7F, 1.3F, 1.3F, 0.5F),
                PartPose.offset(0.0F, 6.1F, -3.35F)
        );

        // Runs for toe -1, 0 and 1, giving toe_-1, toe_0 and toe_1 at x -1.65, 0 and 1.65; the
        // names must differ, or addOrReplaceChild would overwrite the earlier toe.
        for (int toe = -1; toe <= 1; toe++) {
            leg.addOrReplaceChild(
                    "toe_" + toe,
                    CubeListBuilder.create()
                            .texOffs(98, 38).addBox(-0.8F, -0.8F, -3.8F, 1.6F, 1.8F, 4.2F),
                    PartPose.offset(toe * 1.65F, 11.1F, -3.4F)
            );
        }

        leg.addOrReplaceChild(
                "coral_brace",
                CubeListBuilder.create()
                        .texOffs(0, 54).addBox(-0.7F, -2.5F, -0.7F, 1.4F, 5.0F, 1.4F)
                        .texOffs(7, 54).addBox(-2.1F, -0.6F, -0.7F, 4.2F, 1.4F, 1.4F, new CubeDeformation(0.02F)),
                PartPose.offset(side * 2.9F, 8.2F, -1.8F)
        );
        // The fin's first box starts at x -1 when unmirrored and at 0 when mirrored, so with its
        // pivot at side times 3 it spans -4 to -3 on the right leg and 3 to 4 on the left.
        leg.addOrReplaceChild(
                "tall_fin",
                CubeListBuilder.create()
                        .mirror(mirrored)
                        .texOffs(20, 49).addBox(mirrored ? 0.0F : -1.0F, -6.5F, -0.65F, 1.0F, 7.5F, 4.8F)
                        .texOffs(34, 54).addBox(mirrored ? 0.0F : -0.75F, -10.0F, -0.45F, 0.75F, 4.2F, 3.4F,
                                new CubeDeformation(0.02F)),
                PartPose.offset(side * 3.0F, 5.5F, 0.0F)
        );
        leg.addOrReplaceChild(
                "water_jet",
                CubeListBuilder.create()
                        .texOffs(48, 54).addBox(-1.25F, -1.25F, -0.5F, 2.5F, 2.5F, 2.8F)
                        .texOffs(60, 54).addBox(-0.8F, -0.8F, 1.8F, 1.6F, 1.6F, 2.2F),
                PartPose.offset(side * 1.1F, 9.3F, 2.9F)
        );
    }

    /**
     * All parts here are empty: hat hangs under head, arms sit at x ±5, y 2, and legs at x ±1.9, y
     * 12.
     */
    private static MeshDefinition base() {
        var mesh = new MeshDefinition();
        var root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO)
                .addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.offset(-5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.offset(5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.offset(-1.9F, 12.0F, 0.0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.offset(1.9F, 12.0F, 0.0F));
        return mesh;
    }
}
