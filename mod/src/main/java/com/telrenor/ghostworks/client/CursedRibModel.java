/*
 * Builds the static geometry for a rib overlay in two variants, pig and cow, each registered under
 * its own layer location in the ghostworks namespace. Each variant puts one vertical bar and three
 * horizontal rib bars on each flank, mirrored across x = 0. All of these cubes live in a single
 * "ribs" part on a 32 by 32 texture. The generic render state lets one class serve both bodies,
 * and no animation is set here.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

public final class CursedRibModel<S extends LivingEntityRenderState> extends EntityModel<S> {
  public static final ModelLayerLocation PIG_LAYER = layer("cursed_pig_ribs");
  public static final ModelLayerLocation COW_LAYER = layer("cursed_cow_ribs");

  public CursedRibModel(ModelPart root) {
    super(root);
  }

  /**
   * Builds a layer location in the ghostworks namespace under the layer name "main". It overloads
   * the LayerDefinition builder below, which shares its name.
   */
  private static ModelLayerLocation layer(String name) {
    return new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", name), "main");
  }

  /**
   * Wraps the cubes in one "ribs" child at the zero pose. Box coordinates therefore count directly
   * from the model root.
   */
  private static LayerDefinition layer(CubeListBuilder ribs) {
    MeshDefinition mesh = new MeshDefinition();
    mesh.getRoot().addOrReplaceChild("ribs", ribs, PartPose.ZERO);
    return LayerDefinition.create(mesh, 32, 32);
  }

  /**
   * On the first flank the vertical bar spans x -5.75 to -4.95 and y 11.1 to 16.3, and the ribs
   * start at y 11.6, 13.1 and 14.6, all within that span. The second flank mirrors it at x 4.95 to
   * 5.75. The 0.02 deformation slightly inflates the two longer ribs on each side. Each flank
   * reads from its own rows of the texture.
   */
  public static LayerDefinition createPigLayer() {
    CubeListBuilder ribs = CubeListBuilder.create()
        .texOffs(0, 0).addBox(-5.75F, 11.1F, -3.1F, 0.8F, 5.2F, 0.9F)
        .texOffs(2, 0).addBox(-5.7F, 11.6F, -2.4F, 0.75F, 0.65F, 5.2F, new CubeDeformation(0.02F))
        .texOffs(2, 3).addBox(-5.7F, 13.1F, -2.7F, 0.75F, 0.65F, 5.8F, new CubeDeformation(0.02F))
        .texOffs(2, 6).addBox(-5.7F, 14.6F, -2.2F, 0.75F, 0.65F, 4.9F)
        .texOffs(0, 9).addBox(4.95F, 11.1F, -3.1F, 0.8F, 5.2F, 0.9F)
        .texOffs(2, 9).addBox(4.95F, 11.6F, -2.4F, 0.75F, 0.65F, 5.2F, new CubeDeformation(0.02F))
        .texOffs(2, 12).addBox(4.95F, 13.1F, -2.7F, 0.75F, 0.65F, 5.8F, new CubeDeformation(0.02F))
        .texOffs(2, 15).addBox(4.95F, 14.6F, -2.2F, 0.75F, 0.65F, 4.9F);
    return layer(ribs);
  }

  /**
   * Built the same way as the pig layer but larger. The vertical bars span y 3.0 to 9.3, with ribs
   * at 3.7, 5.5 and 7.3, and the flanks sit at x -6.75 to -5.9 and 5.9 to 6.75.
   */
  public static LayerDefinition createCowLayer() {
    CubeListBuilder ribs = CubeListBuilder.create()
        .texOffs(0, 0).addBox(-6.75F, 3.0F, -3.4F, 0.85F, 6.3F, 1.0F)
        .texOffs(3, 0).addBox(-6.7F, 3.7F, -2.6F, 0.8F, 0.75F, 6.2F, new CubeDeformation(0.02F))
        .texOffs(3, 3).addBox(-6.7F, 5.5F, -3.0F, 0.8F, 0.75F, 7.0F, new CubeDeformation(0.02F))
        .texOffs(3, 6).addBox(-6.7F, 7.3F, -2.5F, 0.8F, 0.75F, 6.0F, new CubeDeformation(0.02F))
        .texOffs(0, 10).addBox(5.9F, 3.0F, -3.4F, 0.85F, 6.3F, 1.0F)
        .texOffs(3, 10).addBox(5.9F, 3.7F, -2.6F, 0.8F, 0.75F, 6.2F, new CubeDeformation(0.02F))
        .texOffs(3, 13).addBox(5.9F, 5.5F, -3.0F, 0.8F, 0.75F, 7.0F, new CubeDeformation(0.02F))
        .texOffs(3, 16).addBox(5.9F, 7.3F, -2.5F, 0.8F, 0.75F, 6.0F, new CubeDeformation(0.02F));
    return layer(ribs);
  }
}
