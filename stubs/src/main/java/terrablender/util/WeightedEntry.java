// Stand-in for the game's (or its loader's) type terrablender.util.WeightedEntry: a plain replacement written from the mod's calls, not the real code.
package terrablender.util;

/** A value with its weight in a random choice. */
public class WeightedEntry<T> {
    private final T data;
    private final Weight weight;

    public WeightedEntry(T data, int weight) {
        this.data = data;
        this.weight = new Weight(weight);
    }

    public T getData() {
        return data;
    }

    public Weight getWeight() {
        return weight;
    }

    /** A positive weight. */
    public record Weight(int value) {
        public int asInt() {
            return value;
        }
    }
}
