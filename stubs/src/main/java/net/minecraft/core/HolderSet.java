// Stand-in for the game's type net.minecraft.core.HolderSet: a set of registry entries, either listed or named by
// a tag (whose members come from the tag JSON).
package net.minecraft.core;

import java.util.List;
import java.util.Optional;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> {
    /** The tag naming this set, if it is one. */
    Optional<TagKey<T>> unwrapKey();

    boolean contains(Holder<T> holder);

    static <T> HolderSet<T> direct(List<Holder<T>> holders) {
        List<Holder<T>> copy = List.copyOf(holders);
        return new HolderSet<>() {
            @Override
            public Optional<TagKey<T>> unwrapKey() {
                return Optional.empty();
            }

            @Override
            public boolean contains(Holder<T> holder) {
                return copy.contains(holder) || copy.stream().anyMatch(h -> h.value() == holder.value());
            }
        };
    }

    /** The set named by the tag. */
    static <T> HolderSet<T> named(TagKey<T> tag) {
        return new HolderSet<>() {
            @Override
            public Optional<TagKey<T>> unwrapKey() {
                return Optional.of(tag);
            }

            @Override
            public boolean contains(Holder<T> holder) {
                return holder.is(tag);
            }
        };
    }
}
