/*
 * Defines a crown worn as humanoid armor. It is built from twenty fixed boxes, all children of the
 * head, so the crown follows head movement. The other humanoid parts exist with no cubes, so only
 * the crown is drawn. The texture size matches the crab texture the crown is drawn from.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

public final class HollowbackCrownModel extends HumanoidModel<HumanoidRenderState> {
    /**
     * Each row is texture u, texture v, box corner x, y, z, then width, height and depth; row i
     * becomes part shell_i.
     */
    public static final float[][] PARTS = {
            {0, 0, -4.7f, -9f, -4.7f, 9.4f, 2f, 9.4f},
            {0, 64, -3.4f, -10f, -3.6f, 6.8f, 1f, 7.2f},
            {0, 0, -4.7f, -7f, 3.5f, 9.4f, 6f, 1.2f},
            {0, 0, -4.7f, -7f, -3.5f, 1.2f, 5f, 7f},
            {0, 0, 3.5f, -7f, -3.5f, 1.2f, 5f, 7f},
            {64, 0, -5.6f, -6.6f, -4.9f, 1.4f, 4.8f, 2f},
            {64, 0, 4.2f, -6.6f, -4.9f, 1.4f, 4.8f, 2f},
            {128, 0, -4.2f, -2.8f, -5.1f, 1.5f, 1f, 1.6f},
            {128, 0, 2.7f, -2.8f, -5.1f, 1.5f, 1f, 1.6f},
            {170, 80, -3.8f, -7.1f, -5.2f, 2.1f, 0.9f, 0.8f},
            {170, 80, 1.7f, -7.1f, -5.2f, 2.1f, 0.9f, 0.8f},
            {64, 0, -6.7f, -10.8f, -0.8f, 2f, 3.5f, 2f},
            {64, 0, 4.7f, -10.8f, -0.8f, 2f, 3.5f, 2f},
            {64, 0, -6.7f, -13f, -0.8f, 1.4f, 2.2f, 2f},
            {64, 0, 5.3f, -13f, -0.8f, 1.4f, 2.2f, 2f},
            {128, 0, -5.3f, -13f, -0.8f, 1.6f, 1f, 2f},
            {128, 0, 3.7f, -13f, -0.8f, 1.6f, 1f, 2f},
            {64, 0, -4.7f, -11f, -0.8f, 1f, 1f, 2f},
            {64, 0, 3.7f, -11f, -0.8f, 1f, 1f, 2f},
            {128, 0, -0.6f, -11f, -1.5f, 1.2f, 1f, 3f},
    };

    public HollowbackCrownModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition layer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
        // The hat is left empty under head, like the empty body parts below, so the inherited
        // model finds it without drawing anything.
        head.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        for (int i = 0; i < PARTS.length; i++) {
            float[] part = PARTS[i];
            // The u and v values are whole numbers, so the int casts lose nothing.
            head.addOrReplaceChild(
                    "shell_" + i,
                    CubeListBuilder.create()
                            .texOffs((int) part[0], (int) part[1])
                            .addBox(part[2], part[3], part[4], part[5], part[6], part[7]),
                    PartPose.ZERO);
        }
        // HumanoidModel looks these parts up, so they exist empty.
        for (String name : new String[] {"body", "right_arm", "left_arm", "right_leg", "left_leg"}) {
            root.addOrReplaceChild(name, CubeListBuilder.create(), PartPose.ZERO);
        }
        return LayerDefinition.create(mesh, 256, 128);
    }
}
