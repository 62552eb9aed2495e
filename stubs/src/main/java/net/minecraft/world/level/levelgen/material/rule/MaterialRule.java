// Stand-in for the game's (or its loader's) type net.minecraft.world.level.levelgen.material.rule.MaterialRule: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.levelgen.material.rule;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.material.MaterialRules;

/** Picks the block a surface position gets, or null where the rule gives none. */
@FunctionalInterface
public interface MaterialRule {
    BlockState apply(MaterialRules.Context context);
}
