// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.event.RegisterGameTestsEvent: a plain replacement written from the mod's calls, not the real code.
package net.neoforged.neoforge.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

/** Posted on the mod bus at start so mods register their game test environments and tests; both are kept. */
public class RegisterGameTestsEvent extends Event {
    private static final Map<Identifier, Holder<TestEnvironmentDefinition<?>>> ENVIRONMENTS = new LinkedHashMap<>();
    private static final Map<Identifier, GameTestInstance> TESTS = new LinkedHashMap<>();

    public RegisterGameTestsEvent() {
    }

    public Holder<TestEnvironmentDefinition<?>> registerEnvironment(Identifier id, TestEnvironmentDefinition<?> definition) {
        Holder<TestEnvironmentDefinition<?>> holder = Holder.direct(definition);
        ENVIRONMENTS.put(id, holder);
        return holder;
    }

    public void registerTest(Identifier id, GameTestInstance test) {
        TESTS.put(id, test);
    }

    /** Every environment registered so far. */
    public static Map<Identifier, Holder<TestEnvironmentDefinition<?>>> environments() {
        return Collections.unmodifiableMap(ENVIRONMENTS);
    }

    /** Every test registered so far. */
    public static Map<Identifier, GameTestInstance> tests() {
        return Collections.unmodifiableMap(TESTS);
    }
}
