/*
 * Bakes the hive armour as one humanoid mesh whose comb boxes sit directly on the head, body, arm
 * and leg parts. With no child pieces and nothing here that changes visibility, the parts are
 * drawn together whenever the model is submitted.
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
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;

/**
 * Honeycomb shell of the Viridian hive armour over the player model: a comb crown on the head,
 * comb plates on the chest and back, and comb bands on the arms and legs.
 */
public final class ViridianHiveArmorModel extends HumanoidModel<AvatarRenderState> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", "viridian_hive_armor"), "main");
    /**
     * Head, body and arm shells grow 0.7 on every side, so the 8-wide head box becomes 9.4; the
     * legs use 0.5.
     */
    private static final CubeDeformation SHELL = new CubeDeformation(0.7F);

    public ViridianHiveArmorModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The crown spans y -10.5 to -8.5 and overlaps the inflated head top at -8.7 by 0.2, so it
        // sits on the shell without a gap.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, SHELL)
                .texOffs(0, 48).addBox(-3.0F, -10.5F, -3.0F, 6.0F, 2.0F, 6.0F), PartPose.ZERO);
        // The empty hat child gives the head the hat part that HumanoidModel reads.
        head.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        // The back plate starts at z 2.7, flush with the body shell's inflated back face (2 +
        // 0.7).
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(16, 16).addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, SHELL)
                .texOffs(24, 48).addBox(-3.0F, 1.0F, 2.7F, 6.0F, 8.0F, 2.0F), PartPose.ZERO);
        // The arm bands are 6 units tall, covering only y -2 to 4 of the arm.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(40, 16).addBox(-3.0F, -2.0F, -2.0F, 4.0F, 6.0F, 4.0F, SHELL), PartPose.offset(-5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(40, 16).mirror().addBox(-1.0F, -2.0F, -2.0F, 4.0F, 6.0F, 4.0F, SHELL), PartPose.offset(5.0F, 2.0F, 0.0F));
        // The leg boxes span the full 12 units, and only the left leg's texture is mirrored.
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(0, 16).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.5F)), PartPose.offset(-1.9F, 12.0F, 0.0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(0, 16).mirror().addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.5F)), PartPose.offset(1.9F, 12.0F, 0.0F));
        return LayerDefinition.create(mesh, 64, 64);
    }
}
