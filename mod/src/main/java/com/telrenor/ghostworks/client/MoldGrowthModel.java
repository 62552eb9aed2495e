/*
 * Builds the mold growth overlays for four cursed mobs. Each public create method passes three
 * boxes to the private layer helper, which wraps them in a single "growths" part at zero pose on a
 * 32 by 32 texture. Each public location identifies the matching layer. One constructor serves all
 * four, so the baked root handed in decides which shape is drawn.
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

public final class MoldGrowthModel<S extends LivingEntityRenderState> extends EntityModel<S> {
    public static final ModelLayerLocation CHICKEN_LAYER = layer("cursed_chicken_mold");
    public static final ModelLayerLocation PIG_LAYER = layer("cursed_pig_mold");
    public static final ModelLayerLocation COW_LAYER = layer("cursed_cow_mold");
    public static final ModelLayerLocation PANDA_LAYER = layer("cursed_panda_mold");

    public MoldGrowthModel(ModelPart root) {
        super(root);
    }

    /**
     * Overloaded with the CubeListBuilder version below. This one only forms ghostworks:<name>
     * with the layer name main.
     */
    private static ModelLayerLocation layer(String name) {
        return new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", name), "main");
    }

    private static LayerDefinition layer(CubeListBuilder growths) {
        MeshDefinition mesh = new MeshDefinition();
        // With the part at PartPose.ZERO, box coordinates are taken directly in the model's root
        // space, so moving a growth means editing its box origin.
        mesh.getRoot().addOrReplaceChild("growths", growths, PartPose.ZERO);
        return LayerDefinition.create(mesh, 32, 32);
    }

    public static LayerDefinition createChickenLayer() {
        // Example: the first chicken box spans x -2.5 to 1.0, y 11.5 to 13.5 and z -1.5 to 1.5.
        return layer(CubeListBuilder.create()
                .texOffs(0, 0).addBox(-2.5F, 11.5F, -1.5F, 3.5F, 2.0F, 3.0F)
                .texOffs(3, 4).addBox(2.6F, 14.0F, -1.0F, 1.8F, 3.0F, 2.5F)
                .texOffs(8, 0).addBox(0.8F, 8.2F, -5.8F, 1.8F, 2.0F, 2.0F));
    }

    public static LayerDefinition createPigLayer() {
        return layer(CubeListBuilder.create()
                .texOffs(0, 0).addBox(-2.5F, 8.5F, -1.0F, 5.0F, 2.0F, 4.0F)
                .texOffs(4, 5).addBox(-5.6F, 12.0F, 0.0F, 2.0F, 3.0F, 3.0F)
                .texOffs(9, 0).addBox(0.5F, 6.5F, -11.0F, 2.5F, 2.0F, 2.5F));
    }

    public static LayerDefinition createCowLayer() {
        return layer(CubeListBuilder.create()
                .texOffs(0, 0).addBox(-3.5F, -0.3F, -1.0F, 5.0F, 2.3F, 4.0F)
                .texOffs(4, 5).addBox(5.4F, 4.0F, 1.0F, 2.5F, 3.5F, 3.0F)
                .texOffs(9, 0).addBox(-2.5F, -1.5F, -12.0F, 3.0F, 2.0F, 2.5F));
    }

    public static LayerDefinition createPandaLayer() {
        return layer(CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, 1.0F, -1.0F, 7.0F, 3.0F, 5.0F)
                .texOffs(3, 6).addBox(7.5F, 7.0F, 1.0F, 3.0F, 4.0F, 4.0F)
                .texOffs(9, 0).addBox(-3.0F, 3.5F, -20.5F, 4.0F, 2.5F, 3.0F));
    }
}
