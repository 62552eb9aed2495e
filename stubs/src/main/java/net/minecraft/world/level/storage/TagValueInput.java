// Stand-in for the game's (or its loader's) type net.minecraft.world.level.storage.TagValueInput: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.util.ProblemReporter;

/** A ValueInput that reads from an NBT compound. */
public class TagValueInput implements ValueInput {
    private final ProblemReporter reporter;
    private final HolderLookup.Provider lookup;
    private final DynamicOps<Tag> ops;
    private final CompoundTag tag;

    private TagValueInput(ProblemReporter reporter, HolderLookup.Provider lookup, DynamicOps<Tag> ops, CompoundTag tag) {
        this.reporter = reporter;
        this.lookup = lookup;
        this.ops = ops;
        this.tag = tag;
    }

    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) {
        return new TagValueInput(reporter, lookup, ops(lookup), tag);
    }

    /** NBT, carrying the lookup's registries for codecs that name registered values. */
    static DynamicOps<Tag> ops(HolderLookup.Provider lookup) {
        return lookup == null ? NbtOps.INSTANCE : RegistryOps.create(NbtOps.INSTANCE, lookup);
    }

    private TagValueInput wrap(CompoundTag child) {
        return new TagValueInput(reporter, lookup, ops, child);
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return tag.getBooleanOr(key, fallback);
    }

    public byte getByteOr(String key, byte fallback) {
        return tag.getByte(key).orElse(fallback);
    }

    public int getShortOr(String key, short fallback) {
        return tag.getShortOr(key, fallback);
    }

    public int getIntOr(String key, int fallback) {
        return tag.getIntOr(key, fallback);
    }

    public long getLongOr(String key, long fallback) {
        return tag.getLongOr(key, fallback);
    }

    public float getFloatOr(String key, float fallback) {
        return tag.getFloatOr(key, fallback);
    }

    public double getDoubleOr(String key, double fallback) {
        return tag.getDoubleOr(key, fallback);
    }

    public String getStringOr(String key, String fallback) {
        return tag.getStringOr(key, fallback);
    }

    public Optional<Integer> getInt(String key) {
        return tag.getInt(key);
    }

    public Optional<Long> getLong(String key) {
        return tag.getLong(key);
    }

    public Optional<String> getString(String key) {
        return tag.getString(key);
    }

    public Optional<int[]> getIntArray(String key) {
        return tag.getIntArray(key);
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag value = tag.get(key);
        if (value == null) {
            return Optional.empty();
        }
        // A value that fails to parse gives empty here and nothing is sent to the reporter, while
        // the game's TagValueInput reports the failure to its ProblemReporter.
        return codec.parse(ops, value).result();
    }

    public Optional<ValueInput> child(String key) {
        return tag.getCompound(key).map(this::wrap);
    }

    public ValueInput childOrEmpty(String key) {
        return wrap(tag.getCompoundOrEmpty(key));
    }

    public Optional<ValueInputList> childrenList(String key) {
        return tag.getList(key).map(list -> {
            List<ValueInput> children = new ArrayList<>();
            for (Tag entry : list) {
                if (entry instanceof CompoundTag compound) {
                    children.add(wrap(compound));
                }
            }
            return new Children(children);
        });
    }

    public ValueInputList childrenListOrEmpty(String key) {
        return childrenList(key).orElseGet(() -> new Children(List.of()));
    }

    public <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec) {
        return tag.getList(key).map(list -> {
            List<T> values = new ArrayList<>();
            for (Tag entry : list) {
                // List entries that fail to parse are likewise dropped without a report, unlike
                // the game, which reports each one.
                codec.parse(ops, entry).result().ifPresent(values::add);
            }
            return new Values<>(values);
        });
    }

    public <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) {
        return list(key, codec).orElseGet(() -> new Values<>(List.of()));
    }

    /** The values read from a list. */
    private record Values<E>(List<E> entries) implements TypedInputList<E> {
        public boolean isEmpty() {
            return entries.isEmpty();
        }

        public Stream<E> stream() {
            return entries.stream();
        }

        public Iterator<E> iterator() {
            return entries.iterator();
        }
    }

    /** The nested objects read from a list. */
    private record Children(List<ValueInput> entries) implements ValueInputList {
        public boolean isEmpty() {
            return entries.isEmpty();
        }

        public Stream<ValueInput> stream() {
            return entries.stream();
        }

        public Iterator<ValueInput> iterator() {
            return entries.iterator();
        }
    }

    public HolderLookup.Provider lookup() {
        return lookup;
    }
}
