// Stand-in for the game's type net.minecraft.world.entity.ai.targeting.TargetingConditions: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/** Only its selector is used: the test a target goal applies to each candidate. */
public class TargetingConditions {
    @FunctionalInterface
    public interface Selector {
        boolean test(LivingEntity target, ServerLevel level);
    }
}
