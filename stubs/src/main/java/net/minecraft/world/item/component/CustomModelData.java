// Stand-in for the game's type net.minecraft.world.item.component.CustomModelData: values a model may read.
package net.minecraft.world.item.component;

import java.util.List;

/**
 * There is no getColor here, unlike the game's record.
 */
public record CustomModelData(List<Float> floats, List<Boolean> flags, List<String> strings, List<Integer> colors) {
    public Boolean getBoolean(int index) {
        return index >= 0 && index < flags.size() ? flags.get(index) : null;
    }

    public Float getFloat(int index) {
        return index >= 0 && index < floats.size() ? floats.get(index) : null;
    }

    public String getString(int index) {
        return index >= 0 && index < strings.size() ? strings.get(index) : null;
    }
}
