// Stand-in for the game's type net.minecraft.client.model.geom.builders.MeshDefinition: holds the root part of a mesh.
package net.minecraft.client.model.geom.builders;

import java.util.List;

import net.minecraft.client.model.geom.PartPose;

public class MeshDefinition {
    private final PartDefinition root = new PartDefinition(List.of(), PartPose.ZERO);

    public MeshDefinition() {
    }

    public PartDefinition getRoot() {
        return root;
    }
}
