package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Ghostworks;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.TheEndBiomeSource;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import terrablender.api.EndBiomeRegistry;
import terrablender.api.MaterialRuleManager;
import terrablender.util.WeightedEntry;
import terrablender.worldgen.IExtendedBiomeSource;
import terrablender.worldgen.IExtendedTheEndBiomeSource;

public final class GhostworksBiomes {
    public static final ResourceKey<Biome> CHORUS_GARDEN = ResourceKey.create(Registries.BIOME,
            Identifier.fromNamespaceAndPath("ghostworks", "chorus_garden"));

    // Share of the End highlands and midlands given to Chorus Garden.
    private static final double TARGET_END_BAND_SHARE = 0.30;
    /**
     * Guarded, like surfaceRulesRegistered, by the synchronized register methods, so repeated
     * calls register only once.
     */
    private static boolean registered;

    /**
     * Written on server start and read by selectEndBiome from other threads. While null,
     * selectEndBiome returns the vanilla biome unchanged.
     */
    private static volatile Holder<Biome> chorusGardenHolder;
    private static volatile long endSeed;

    private GhostworksBiomes() {
    }

    /**
     * Adds the Chorus Garden End material rule with TerraBlender, once.
     */
    public static synchronized void registerSurfaceRules() {
        if (surfaceRulesRegistered) return;
        MaterialRuleManager.addRules(MaterialRuleManager.RuleCategory.END,
                "ghostworks",
                GhostworksSurfaceRuleData::end);
        surfaceRulesRegistered = true;
    }

    private static boolean surfaceRulesRegistered;

    /**
     * Registers Chorus Garden with TerraBlender's End highlands and midlands, once.
     */
    public static synchronized void registerEndBiomes() {
        if (registered) return;

        int highland = targetWeight(EndBiomeRegistry.getHighlandsBiomes());
        int midland = targetWeight(EndBiomeRegistry.getMidlandsBiomes());
        EndBiomeRegistry.registerHighlandsBiome(CHORUS_GARDEN, highland);
        EndBiomeRegistry.registerMidlandsBiome(CHORUS_GARDEN, midland);
        registered = true;
        Ghostworks.LOGGER.info("Registered Chorus Garden with TerraBlender weights highlands={} "
                + "midlands={} (target share={}%)",
                highland, midland, Math.round(TARGET_END_BAND_SHARE * 100));
    }

    /**
     * Stores the resolved Chorus Garden holder and the world seed for selectEndBiome, then
     * initializes the End biome source if it is a TheEndBiomeSource.
     */
    public static void onServerStarted(ServerStartedEvent event) {
        ServerLevel end = event.getServer().getLevel(Level.END);
        // Without an End level nothing is stored, so selectEndBiome never substitutes.
        if (end == null) return;
        BiomeSource source = end.getChunkSource().getGenerator().getBiomeSource();
        chorusGardenHolder = event.getServer().registryAccess()
                .lookupOrThrow(Registries.BIOME)
                .getOrThrow(CHORUS_GARDEN);
        // The seed that selectEndBiome hashes, set before the source is initialized.
        endSeed = event.getServer().getWorldGenSettings().options().seed();
        // Holder and seed are kept even when the source is of another type. Only initialization is
        // skipped.
        if (!(source instanceof TheEndBiomeSource)) return;

        initializeEndSource(source, event.getServer().registryAccess(), endSeed);
    }

    /**
     * Makes the End biome source able to produce Chorus Garden: initializes it for
     * TerraBlender, and if the biome is still missing appends it to TerraBlender's
     * deferred biome list.
     */
    public static void initializeEndSource(BiomeSource source, RegistryAccess registries,
                                           long seed) {
        Holder.Reference<Biome> biome = registries.lookupOrThrow(Registries.BIOME)
                .getOrThrow(CHORUS_GARDEN);
        // Initialization is skipped when the source can already produce Chorus Garden.
        if (!source.possibleBiomes().contains(biome)
                && source instanceof IExtendedTheEndBiomeSource extended)
            extended.initializeForTerraBlender(registries, seed);
        // possibleBiomes is read again here, so the deferred list is used only when initialization
        // did not add the biome.
        if (!source.possibleBiomes().contains(biome)
                && source instanceof IExtendedBiomeSource extended)
            extended.appendDeferredBiomesList(List.of(biome));
        Ghostworks.LOGGER.info("Chorus Garden End biome source initialized={}",
                source.possibleBiomes().contains(biome));
    }

    /**
     * Replaces End highlands or midlands with Chorus Garden for about three in ten
     * samples, chosen by a hash of the world seed and the quart position.
     */
    public static Holder<Biome> selectEndBiome(int quartX, int quartZ,
                                               Holder<Biome> vanilla) {
        Holder<Biome> chorus = chorusGardenHolder;
        // Chorus Garden itself, and every biome other than highlands and midlands, passes through
        // unchanged.
        if (chorus == null || vanilla.is(CHORUS_GARDEN)
                || !(vanilla.is(Biomes.END_HIGHLANDS) || vanilla.is(Biomes.END_MIDLANDS)))
            return vanilla;

        // The seed and both quart coordinates are mixed by multiplies and xor-shifts. The choice
        // is fixed per world and position, while neighbouring positions vary.
        long hash = endSeed ^ (long) quartX * 0x9E3779B97F4A7C15L
                ^ (long) quartZ * 0xC2B2AE3D27D4EB4FL;
        hash ^= hash >>> 30;
        hash *= 0xBF58476D1CE4E5B9L;
        hash ^= hash >>> 27;
        hash *= 0x94D049BB133111EBL;
        hash ^= hash >>> 31;
        // floorMod keeps the remainder in 0..9 even for a negative hash. Remainders 0, 1 and 2
        // pick Chorus Garden, so 3 in 10.
        return Math.floorMod(hash, 10L) < 3L ? chorus : vanilla;
    }

    /**
     * If a band's weights sum to 70, Chorus Garden gets round(70 * 0.3 / 0.7) = 30, which is 30 of
     * 100 in that band.
     */
    private static int targetWeight(List<? extends WeightedEntry> existingBiomes) {
        int existing = existingBiomes.stream().mapToInt(entry -> entry.getWeight().asInt()).sum();
        // An empty list sums to 0, and Math.max lifts the result to 1, so the registered weight is
        // always positive.
        return Math.max(1, (int) Math.round(existing * TARGET_END_BAND_SHARE
                / (1.0 - TARGET_END_BAND_SHARE)));
    }
}
