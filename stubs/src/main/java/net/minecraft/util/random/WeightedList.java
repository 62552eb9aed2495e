// Stand-in for the game's type net.minecraft.util.random.WeightedList (values drawn by weight): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.util.random;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.util.RandomSource;

public class WeightedList<E> {
    private final List<Entry<E>> entries;
    private final int totalWeight;

    private WeightedList(List<Entry<E>> entries) {
        this.entries = List.copyOf(entries);
        this.totalWeight = entries.stream().mapToInt(Entry::weight).sum();
    }

    public static <E> Builder<E> builder() {
        return new Builder<>();
    }

    public List<Entry<E>> unwrap() {
        return entries;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /** A value picked with chance weight / total weight; empty when the list is. */
    public Optional<E> getRandom(RandomSource random) {
        if (totalWeight <= 0) {
            return Optional.empty();
        }
        int roll = random.nextInt(totalWeight);
        for (Entry<E> entry : entries) {
            roll -= entry.weight();
            if (roll < 0) {
                return Optional.of(entry.value());
            }
        }
        return Optional.empty();
    }

    public record Entry<E>(E value, int weight) {
    }

    public static class Builder<E> {
        private final List<Entry<E>> entries = new ArrayList<>();

        public Builder<E> add(E value, int weight) {
            entries.add(new Entry<>(value, weight));
            return this;
        }

        public WeightedList<E> build() {
            return new WeightedList<>(entries);
        }
    }
}
