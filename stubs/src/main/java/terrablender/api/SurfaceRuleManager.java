// Stand-in for the game's (or its loader's) type terrablender.api.SurfaceRuleManager: a plain replacement written from the mod's calls, not the real code.
package terrablender.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.level.levelgen.SurfaceRules;

/** The surface rules mods add to a dimension, recorded in order. */
public final class SurfaceRuleManager {
    private static final List<Registration> RULES = new ArrayList<>();

    private SurfaceRuleManager() {
    }

    public static void addSurfaceRules(RuleCategory category, String modId, SurfaceRules.RuleSource rules) {
        RULES.add(new Registration(category, modId, rules));
    }

    public static List<Registration> getRules() {
        return Collections.unmodifiableList(RULES);
    }

    /** One mod's rules for one dimension. */
    public record Registration(RuleCategory category, String modId, SurfaceRules.RuleSource rules) {
    }

    /** The dimensions rules are added to. */
    public enum RuleCategory {
        OVERWORLD, NETHER, END
    }
}
