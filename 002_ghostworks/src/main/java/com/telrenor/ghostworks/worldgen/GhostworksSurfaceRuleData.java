/*
 * Builds the End surface rule that registerSurfaceRules hands to TerraBlender. Floor-facing
 * surface blocks become Voidsoil only inside Chorus Garden; elsewhere this rule places nothing.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.core.HolderGetter;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.SurfaceRules;

public final class GhostworksSurfaceRuleData {
    private GhostworksSurfaceRuleData() {
    }

    public static SurfaceRules.RuleSource end(HolderGetter<Biome> biomes) {
        // INTENT: Turn the floor surface of the Chorus Garden biome into Voidsoil.
        SurfaceRules.RuleSource voidsoil = SurfaceRules.state(Ghostworks.VOIDSOIL.get().defaultBlockState());
        // The nested ifTrue applies Voidsoil only when both the biome check and the floor check
        // pass.
        return SurfaceRules.ifTrue(
                SurfaceRules.isBiome(biomes, GhostworksBiomes.CHORUS_GARDEN),
                SurfaceRules.ifTrue(SurfaceRules.ON_FLOOR, voidsoil));
    }
}
