// Stand-in for the loader's class net.neoforged.neoforge.common.ModConfigSpec: a mod's config, built as sections of values
// with ranges. No file is read or written here: each value answers its default until it is set.
// A plain replacement written from the mod's calls, not the real code.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final Map<List<String>, ConfigValue<?>> values;

    protected ModConfigSpec() {
        this(Map.of());
    }

    private ModConfigSpec(Map<List<String>, ConfigValue<?>> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    /** The values by path (section names, then key). */
    public Map<List<String>, ConfigValue<?>> getValues() {
        return values;
    }

    /** Builds a spec: push/pop open and close sections. */
    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final Map<List<String>, ConfigValue<?>> values = new LinkedHashMap<>();

        public Builder() {}

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            if (section.isEmpty()) {
                throw new IllegalStateException("Attempted to pop with no section pushed");
            }
            section.removeLast();
            return this;
        }

        /** The comment written above the next value in the config file (no file is written here). */
        public Builder comment(String... lines) {
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(key, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(key, new IntValue(defaultValue, min, max));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(key, new DoubleValue(defaultValue, min, max));
        }

        public ModConfigSpec build() {
            if (!section.isEmpty()) {
                throw new IllegalStateException("Config section " + section + " was pushed but not popped");
            }
            return new ModConfigSpec(values);
        }

        private <V extends ConfigValue<?>> V add(String key, V value) {
            List<String> path = new ArrayList<>(section);
            path.add(key);
            if (values.putIfAbsent(List.copyOf(path), value) != null) {
                throw new IllegalArgumentException("Config value " + String.join(".", path) + " is defined twice");
            }
            return value;
        }
    }

    /** A value of the config: its default until it is set. */
    public static class ConfigValue<T> implements Supplier<T> {
        private T value;

        ConfigValue(T defaultValue) {
            this.value = defaultValue;
        }

        @Override
        public T get() {
            return value;
        }

        public void set(T newValue) {
            value = newValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue);
        }
    }

    /** A whole number; its default must lie in [min, max]. */
    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            super(inRange(defaultValue, min, max));
        }
    }

    /** A decimal number; its default must lie in [min, max]. */
    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue, double min, double max) {
            super(inRange(defaultValue, min, max));
        }
    }

    private static <N extends Comparable<N>> N inRange(N value, N min, N max) {
        if (value.compareTo(min) < 0 || value.compareTo(max) > 0) {
            throw new IllegalArgumentException("Default " + value + " is outside [" + min + ", " + max + "]");
        }
        return value;
    }
}
