/*
 * Registers the Chorus Garden biome in TerraBlender's End highlands and midlands bands and adds
 * its End surface rules. Each step is guarded by its own flag inside a synchronized method, so
 * repeat calls do nothing. Each band's weight is computed from the biomes already registered in
 * that band when this runs, so biomes added later are not counted.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Ghostworks;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

import terrablender.api.EndBiomeRegistry;
import terrablender.api.SurfaceRuleManager;
import terrablender.util.WeightedEntry;

public final class GhostworksBiomes {
    /**
     * Share of a band's combined weight that Chorus Garden should hold once it is added.
     */
    private static final double TARGET_END_BAND_SHARE = 0.30D;
    private static boolean registered;
    private static boolean surfaceRulesRegistered;
    public static final ResourceKey<Biome> CHORUS_GARDEN = ResourceKey.create(Registries.BIOME,
            Identifier.fromNamespaceAndPath("ghostworks", "chorus_garden"));

    private GhostworksBiomes() {
    }

    public static synchronized void registerSurfaceRules() {
        // INTENT: Register biome-specific terrain substitution with the same TerraBlender API as the biome itself.
        if (surfaceRulesRegistered)
            return;
        SurfaceRuleManager.addSurfaceRules(SurfaceRuleManager.RuleCategory.END, "ghostworks",
                GhostworksSurfaceRuleData::end);
        surfaceRulesRegistered = true;
    }

    public static synchronized void registerEndBiomes() {
        // INTENT: Register only once, in both the highlands and midlands bands.
        if (registered)
            return;
        // Both weights are read before either registration, so Chorus Garden's own entry is never
        // part of the sum.
        int highlands = targetWeight(EndBiomeRegistry.getHighlandsBiomes());
        int midlands = targetWeight(EndBiomeRegistry.getMidlandsBiomes());

        EndBiomeRegistry.registerHighlandsBiome(CHORUS_GARDEN, highlands);
        EndBiomeRegistry.registerMidlandsBiome(CHORUS_GARDEN, midlands);
        registered = true;
        Ghostworks.LOGGER.info("Registered Chorus Garden with TerraBlender weights highlands={} midlands={} (target share={}%)", highlands, midlands, Math.round(TARGET_END_BAND_SHARE * 100.0D));
    }

    private static int targetWeight(List<? extends WeightedEntry> existingBiomes) {
        // INTENT: Pick a weight that gives Chorus Garden roughly the target share of the band's combined weight.
        int existingWeight = existingBiomes.stream().mapToInt(entry -> entry.getWeight().asInt()).sum();
        // Solves w / (existing + w) = share: existing 70 gives 70 × 0.3 / 0.7 = 30, or 30 of 100.
        // An empty band sums to 0, and the max raises that to 1.
        return Math.max(1,
                (int) Math.round(existingWeight * TARGET_END_BAND_SHARE / (1.0D - TARGET_END_BAND_SHARE)));
    }
}
