// Stand-in for the game's type net.minecraft.client.model.animal.panda.PandaModel: the vanilla model, with a plain placeholder mesh (no vanilla art here).
package net.minecraft.client.model.animal.panda;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class PandaModel extends net.minecraft.client.model.EntityModel<net.minecraft.client.renderer.entity.state.PandaRenderState> {
    public PandaModel(ModelPart root) {
        super(root);
    }

    /** The layer the game registers for this model: a head and a body box. */
    public static LayerDefinition createBodyLayer() {
        return net.minecraft.client.model.geom.builders.PlaceholderMesh.headAndBody();
    }
}
