// Stand-in for the game's (or its loader's) type net.minecraft.world.level.levelgen.material.MaterialRules: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.levelgen.material;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.material.rule.MaterialRule;

/** Builds material rules: a block, or a rule that holds where a condition does. */
public final class MaterialRules {
    private MaterialRules() {
    }

    public static MaterialRule state(BlockState state) {
        return context -> state;
    }

    public static MaterialRule ifTrue(Condition condition, MaterialRule then) {
        return context -> condition.test(context) ? then.apply(context) : null;
    }

    @SafeVarargs
    public static Condition isBiome(Registry<Biome> biomes, ResourceKey<Biome>... keys) {
        java.util.List<ResourceKey<Biome>> list = java.util.List.of(keys);
        return context -> context.biome() != null && list.stream().anyMatch(context.biome()::is);
    }

    /** The condition registered under the key. */
    public static Condition getCondition(Registry<Condition> conditions, ResourceKey<Condition> key) {
        return conditions.getOrThrow(key).value();
    }

    /** Where a rule is asked: the biome there, and whether the position is a floor with air above. */
    public record Context(net.minecraft.core.Holder<Biome> biome, net.minecraft.core.BlockPos pos, boolean onFloor) {
    }

    /** Whether a rule applies at a position. */
    @FunctionalInterface
    public interface Condition {
        boolean test(Context context);
    }
}
