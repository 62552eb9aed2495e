/*
 * Defines the rib overlay geometry for the two cursed mob layers. layer(String) names each layer
 * in the ghostworks namespace, and layer(CubeListBuilder) wraps a list of boxes into a single
 * part. createPigLayer and createCowLayer each build eight boxes, and each result is paired with
 * its matching layer location.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/** Rib overlay model for cursed pigs and cows, with a rib cage on each flank. */
public final class CursedRibModel<S extends LivingEntityRenderState> extends EntityModel<S> {
    /**
     * Each constant is built once by layer(String), and the string is the only thing that tells
     * them apart.
     */
    public static final ModelLayerLocation PIG_LAYER = layer("cursed_pig_ribs");
    public static final ModelLayerLocation COW_LAYER = layer("cursed_cow_ribs");

    public CursedRibModel(ModelPart root) {
        super(root);
    }

    /**
     * Every location uses the ghostworks namespace and the layer name "main".
     */
    private static ModelLayerLocation layer(String name) {
        return new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", name), "main");
    }

    /**
     * Puts every box under one child part, "ribs", at the zero pose, and reads the boxes' texture
     * offsets against a 32 by 32 texture.
     */
    private static LayerDefinition layer(CubeListBuilder ribs) {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("ribs", ribs, PartPose.ZERO);
        return LayerDefinition.create(mesh, 32, 32);
    }

    public static LayerDefinition createPigLayer() {
        // Each flank has one upright bar and three cross bars running along z, and the two flanks
        // are exact mirrors: the left upright spans x -5.75 to -4.95 and the right spans 4.95 to
        // 5.75. The right side's texture offsets are the left side's shifted down 9 rows.
        CubeListBuilder ribs = CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.75F, 11.10F, -3.10F, 0.80F, 5.20F, 0.90F)
                .texOffs(2, 0).addBox(-5.70F, 11.60F, -2.40F, 0.75F, 0.65F, 5.20F)
                .texOffs(2, 3).addBox(-5.70F, 13.10F, -2.70F, 0.75F, 0.65F, 5.80F)
                .texOffs(2, 6).addBox(-5.70F, 14.60F, -2.20F, 0.75F, 0.65F, 4.90F)
                .texOffs(0, 9).addBox(4.95F, 11.10F, -3.10F, 0.80F, 5.20F, 0.90F)
                .texOffs(2, 9).addBox(4.95F, 11.60F, -2.40F, 0.75F, 0.65F, 5.20F)
                .texOffs(2, 12).addBox(4.95F, 13.10F, -2.70F, 0.75F, 0.65F, 5.80F)
                .texOffs(2, 15).addBox(4.95F, 14.60F, -2.20F, 0.75F, 0.65F, 4.90F);
        return layer(ribs);
    }

    public static LayerDefinition createCowLayer() {
        // The same layout as the pig, but wider and set higher: the uprights span x -6.75 to -5.90
        // and 5.90 to 6.75, and the right side's texture offsets sit 10 rows below the left
        // side's.
        CubeListBuilder ribs = CubeListBuilder.create()
                .texOffs(0, 0).addBox(-6.75F, 3.00F, -3.40F, 0.85F, 6.30F, 1.00F)
                .texOffs(3, 0).addBox(-6.70F, 3.70F, -2.60F, 0.80F, 0.75F, 6.20F)
                .texOffs(3, 3).addBox(-6.70F, 5.50F, -3.00F, 0.80F, 0.75F, 7.00F)
                .texOffs(3, 6).addBox(-6.70F, 7.30F, -2.50F, 0.80F, 0.75F, 6.00F)
                .texOffs(0, 10).addBox(5.90F, 3.00F, -3.40F, 0.85F, 6.30F, 1.00F)
                .texOffs(3, 10).addBox(5.90F, 3.70F, -2.60F, 0.80F, 0.75F, 6.20F)
                .texOffs(3, 13).addBox(5.90F, 5.50F, -3.00F, 0.80F, 0.75F, 7.00F)
                .texOffs(3, 16).addBox(5.90F, 7.30F, -2.50F, 0.80F, 0.75F, 6.00F);
        return layer(ribs);
    }
}
