// Stand-in for the game's type net.minecraft.client.model.monster.dragon.EnderDragonModel: the dragon's part tree (head, jaw, five neck parts,
// body with wings, wing tips and legs) with plain placeholder boxes, since the vanilla art is not here.
package net.minecraft.client.model.monster.dragon;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.EnderDragonRenderState;

/**
 * Unlike the game's model, this stub has no setupAnim of its own, so the neck, jaw, wings and legs
 * are not posed from the render state and keep the offsets given here.
 */
public class EnderDragonModel extends EntityModel<EnderDragonRenderState> {
    public EnderDragonModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.addOrReplaceChild("head",
                CubeListBuilder.create().addBox(-8, -8, -16, 16, 16, 16), PartPose.offset(0, 20, -62));
        head.addOrReplaceChild("jaw", CubeListBuilder.create().addBox(-6, 0, -16, 12, 4, 16), PartPose.offset(0, 4, -8));
        for (int i = 0; i < 5; i++) {
            root.addOrReplaceChild("neck" + i, CubeListBuilder.create().addBox(-5, -5, -5, 10, 10, 10),
                    PartPose.offset(0, 20, -12 - i * 10));
        }
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().addBox(-12, 0, -16, 24, 24, 64), PartPose.offset(0, 4, 8));
        for (String side : new String[] {"left", "right"}) {
            float sign = side.equals("left") ? 1 : -1;
            PartDefinition wing = body.addOrReplaceChild(side + "_wing",
                    CubeListBuilder.create().addBox(-28, -4, -4, 56, 8, 8), PartPose.offset(sign * 12, 2, -6));
            wing.addOrReplaceChild(side + "_wing_tip", CubeListBuilder.create().addBox(-28, -2, -2, 56, 4, 4),
                    PartPose.offset(sign * 56, 0, 0));
            body.addOrReplaceChild(side + "_front_leg", CubeListBuilder.create().addBox(-4, -4, -4, 8, 24, 8),
                    PartPose.offset(sign * 12, 20, 2));
            body.addOrReplaceChild(side + "_hind_leg", CubeListBuilder.create().addBox(-8, -4, -8, 16, 32, 16),
                    PartPose.offset(sign * 16, 16, 42));
        }
        return LayerDefinition.create(mesh, 256, 256);
    }
}
