// Stand-in for the game's type net.minecraft.client.model.geom.ModelLayerLocation: names a model layer (model id plus layer name).
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public record ModelLayerLocation(Identifier model, String layer) {
    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
