// Stand-in for the game's type net.minecraft.world.entity.ai.attributes.Attribute: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.ai.attributes;

/** A numeric property of living entities, with its default and bounds. */
public class Attribute {
    private final double defaultValue;
    private final double minValue;
    private final double maxValue;

    protected Attribute(double defaultValue, double minValue, double maxValue) {
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public double getDefaultValue() {
        return this.defaultValue;
    }

    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? this.minValue : Math.max(this.minValue, Math.min(this.maxValue, value));
    }
}
