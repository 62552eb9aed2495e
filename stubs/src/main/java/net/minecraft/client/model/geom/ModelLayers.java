// Stand-in for the game's type net.minecraft.client.model.geom.ModelLayers: the vanilla layer names the mod bakes.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

/**
 * Only these layers exist here; the game's ModelLayers names many more.
 */
public class ModelLayers {
    public static final ModelLayerLocation CHICKEN = main("chicken");
    public static final ModelLayerLocation COW = main("cow");
    public static final ModelLayerLocation PANDA = main("panda");
    public static final ModelLayerLocation PIG = main("pig");
    public static final ModelLayerLocation PLAYER = main("player");
    public static final ModelLayerLocation SKELETON = main("skeleton");
    public static final ModelLayerLocation SQUID = main("squid");
    public static final ModelLayerLocation SQUID_BABY = main("squid_baby");
    public static final ModelLayerLocation WANDERING_TRADER = main("wandering_trader");
    public static final ModelLayerLocation WITHER_SKELETON = main("wither_skeleton");
    public static final ModelLayerLocation ZOMBIE = main("zombie");

    private static ModelLayerLocation main(String model) {
        return new ModelLayerLocation(Identifier.withDefaultNamespace(model), "main");
    }
}
