/*
 * Builds the End material rule that puts the mod's voidsoil block on floor surfaces, but only
 * inside Chorus Garden. GhostworksBiomes.registerSurfaceRules passes end to TerraBlender as the
 * rule source for the END category.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.material.VanillaMaterialConditions;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.material.MaterialRules;
import net.minecraft.world.level.levelgen.material.rule.MaterialRule;

/** The End material rule for Chorus Garden. */
public final class GhostworksSurfaceRuleData {
    private GhostworksSurfaceRuleData() {
    }

    /** Voidsoil on the floor of Chorus Garden. */
    public static MaterialRule end(RegistryAccess registries) {
        Registry<Biome> biomes = registries.lookupOrThrow(Registries.BIOME);
        MaterialRule voidsoil = MaterialRules.state(Ghostworks.VOIDSOIL.get()
                .defaultBlockState());
        // The biome test is the outer condition, so the floor test and the voidsoil state apply
        // only in Chorus Garden. ON_FLOOR is fetched from the material-condition registry rather
        // than built here.
        return MaterialRules.ifTrue(MaterialRules.isBiome(biomes,
                GhostworksBiomes.CHORUS_GARDEN), MaterialRules.ifTrue(MaterialRules.getCondition(
                        registries.lookupOrThrow(Registries.MATERIAL_CONDITION),
                        VanillaMaterialConditions.ON_FLOOR), voidsoil));
    }
}
