// Stand-in for the game's type net.minecraft.world.level.block.state.properties.Property: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

/** A named block-state property with a finite set of values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property() {
        this("", null);
    }

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return clazz;
    }

    public abstract Collection<T> getPossibleValues();

    /** The value's name as written in a state string, e.g. "north". */
    public String getName(T value) {
        return value instanceof Enum<?> e ? e.name().toLowerCase(java.util.Locale.ROOT) : String.valueOf(value);
    }

    /** Parses a value written by {@link #getName(Comparable)}, or null. */
    public T getValue(String text) {
        for (T value : getPossibleValues()) {
            if (getName(value).equals(text)) return value;
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
