// Stand-in for the game's (or its loader's) type terrablender.api.MaterialRuleManager: a plain replacement written from the mod's calls, not the real code.
package terrablender.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.levelgen.material.rule.MaterialRule;

/** The material rules mods add to a dimension's surface, recorded in order. */
public final class MaterialRuleManager {
    private static final List<Registration> RULES = new ArrayList<>();

    private MaterialRuleManager() {
    }

    public static void addRules(RuleCategory category, String modId, Function<RegistryAccess, MaterialRule> rules) {
        RULES.add(new Registration(category, modId, rules));
    }

    public static List<Registration> getRules() {
        return Collections.unmodifiableList(RULES);
    }

    /** One mod's rules for one dimension. */
    public record Registration(RuleCategory category, String modId, Function<RegistryAccess, MaterialRule> rules) {
    }

    /** The dimensions rules are added to. */
    public enum RuleCategory {
        OVERWORLD, NETHER, END
    }
}
