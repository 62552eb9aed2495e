// Stand-in for the game's (or its loader's) type net.minecraft.world.level.gamerules.GameRule: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.gamerules;

/** One game rule and its default value. */
public final class GameRule<T> {
    private final String name;
    private final T defaultValue;

    public GameRule(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String name() {
        return name;
    }

    public T defaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return name;
    }
}
