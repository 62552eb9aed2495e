// Stand-in for the game's (or its loader's) type net.minecraft.data.worldgen.material.VanillaMaterialConditions: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.data.worldgen.material;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.material.MaterialRules;

/** The game's own material conditions, by key. */
public final class VanillaMaterialConditions {
    /** Holds on a floor: a solid position with air above. */
    public static final ResourceKey<MaterialRules.Condition> ON_FLOOR =
            ResourceKey.create(Registries.MATERIAL_CONDITION, Identifier.withDefaultNamespace("on_floor"));
    public static final MaterialRules.Condition ON_FLOOR_CONDITION = MaterialRules.Context::onFloor;

    private VanillaMaterialConditions() {
    }
}
