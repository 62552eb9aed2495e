// Stand-in for the game's (or its loader's) type net.minecraft.world.level.levelgen.SurfaceRules: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.material.MaterialRules;

/** Builds surface rules: a block, or a rule that holds where a condition does. */
public final class SurfaceRules {
    public static final ConditionSource ON_FLOOR = MaterialRules.Context::onFloor;

    private SurfaceRules() {
    }

    public static RuleSource state(BlockState state) {
        return context -> state;
    }

    public static RuleSource ifTrue(ConditionSource condition, RuleSource then) {
        return context -> condition.test(context) ? then.apply(context) : null;
    }

    @SafeVarargs
    public static ConditionSource isBiome(HolderGetter<Biome> biomes, ResourceKey<Biome>... keys) {
        java.util.List<ResourceKey<Biome>> list = java.util.List.of(keys);
        return context -> context.biome() != null && list.stream().anyMatch(context.biome()::is);
    }

    /** Picks the block a surface position gets, or null where the rule gives none. */
    @FunctionalInterface
    public interface RuleSource {
        BlockState apply(MaterialRules.Context context);
    }

    /** Whether a rule applies at a position. */
    @FunctionalInterface
    public interface ConditionSource {
        boolean test(MaterialRules.Context context);
    }
}
