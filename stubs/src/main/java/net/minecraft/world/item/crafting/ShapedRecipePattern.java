// Stand-in for the game's type net.minecraft.world.item.crafting.ShapedRecipePattern: a crafting shape (rows of
// keys, each key an ingredient), matched as written or mirrored. Saved as "pattern" and "key".
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public record ShapedRecipePattern(int width, int height, List<Optional<Ingredient>> ingredients) {
    public static final MapCodec<ShapedRecipePattern> MAP_CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<ShapedRecipePattern> decode(DynamicOps<T> ops, Map<String, T> input) {
            T patternValue = input.get("pattern");
            T keyValue = input.get("key");
            if (patternValue == null || keyValue == null) {
                return DataResult.error(() -> "A shaped recipe needs pattern and key");
            }
            DataResult<List<String>> rows = Codec.STRING.listOf().parse(ops, patternValue);
            if (rows.isError()) {
                return DataResult.error(() -> "Bad pattern: " + patternValue);
            }
            DataResult<Map<String, T>> keys = ops.getMap(keyValue);
            if (keys.isError()) {
                return DataResult.error(() -> "Bad key: " + keyValue);
            }
            Map<Character, Ingredient> key = new LinkedHashMap<>();
            for (Map.Entry<String, T> e : keys.getOrThrow().entrySet()) {
                if (e.getKey().length() != 1 || e.getKey().equals(" ")) {
                    return DataResult.error(() -> "Invalid key entry: '" + e.getKey() + "'");
                }
                DataResult<Ingredient> ingredient = Ingredient.CODEC.parse(ops, e.getValue());
                if (ingredient.isError()) {
                    return DataResult.error(() -> "Bad ingredient for '" + e.getKey() + "': " + ingredient);
                }
                key.put(e.getKey().charAt(0), ingredient.getOrThrow());
            }
            return of(key, rows.getOrThrow());
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(ShapedRecipePattern pattern, DynamicOps<T> ops, Map<String, T> output) {
            List<T> rows = new ArrayList<>();
            Map<String, T> key = new LinkedHashMap<>();
            for (int y = 0; y < pattern.height; y++) {
                StringBuilder row = new StringBuilder();
                for (int x = 0; x < pattern.width; x++) {
                    int index = x + y * pattern.width;
                    Optional<Ingredient> cell = pattern.ingredients.get(index);
                    if (cell.isEmpty()) {
                        row.append(' ');
                    } else {
                        // Makes up a key letter for each filled cell, 'A' plus its index (row 1,
                        // column 0 at width 3 gives 'D'), so one ingredient can get several
                        // letters; the game can encode only a pattern that kept the key and rows
                        // it was read from.
                        char symbol = (char) ('A' + index);
                        row.append(symbol);
                        DataResult<T> encoded = Ingredient.CODEC.encodeStart(ops, cell.get());
                        if (encoded.isError()) {
                            return DataResult.error(() -> "Bad ingredient " + cell.get());
                        }
                        key.put(String.valueOf(symbol), encoded.getOrThrow());
                    }
                }
                rows.add(ops.createString(row.toString()));
            }
            output.put("pattern", ops.createList(rows));
            output.put("key", ops.createMap(key));
            return DataResult.success(output);
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, ShapedRecipePattern> STREAM_CODEC = StreamCodec.of(
            (buffer, pattern) -> {
                buffer.writeVarInt(pattern.width);
                buffer.writeVarInt(pattern.height);
                for (Optional<Ingredient> cell : pattern.ingredients) {
                    buffer.writeVarInt(cell.isPresent() ? 1 : 0);
                    cell.ifPresent(ingredient -> Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, ingredient));
                }
            },
            buffer -> {
                int width = buffer.readVarInt();
                int height = buffer.readVarInt();
                List<Optional<Ingredient>> cells = new ArrayList<>();
                for (int i = 0; i < width * height; i++) {
                    cells.add(buffer.readVarInt() == 1 ? Optional.of(Ingredient.CONTENTS_STREAM_CODEC.decode(buffer)) : Optional.empty());
                }
                return new ShapedRecipePattern(width, height, cells);
            });

    /** Builds a pattern from rows of key characters (space is an empty cell); every key must be used. */
    public static DataResult<ShapedRecipePattern> of(Map<Character, Ingredient> key, List<String> rows) {
        // Sets no limit of three rows or columns and trims no blank outer rows or columns, both of
        // which the game applies; a pattern with an all-space row keeps that row, and since
        // matches compares its size with the trimmed grid, it then matches nothing.
        if (rows.isEmpty()) {
            return DataResult.error(() -> "Empty pattern");
        }
        int width = rows.getFirst().length();
        for (String row : rows) {
            if (row.length() != width) {
                return DataResult.error(() -> "Pattern rows must be the same width");
            }
        }
        List<Optional<Ingredient>> cells = new ArrayList<>();
        java.util.Set<Character> unused = new java.util.HashSet<>(key.keySet());
        for (String row : rows) {
            for (char symbol : row.toCharArray()) {
                if (symbol == ' ') {
                    cells.add(Optional.empty());
                    continue;
                }
                Ingredient ingredient = key.get(symbol);
                if (ingredient == null) {
                    return DataResult.error(() -> "Pattern references symbol '" + symbol + "' but it's not defined in the key");
                }
                unused.remove(symbol);
                cells.add(Optional.of(ingredient));
            }
        }
        if (!unused.isEmpty()) {
            return DataResult.error(() -> "Key defines symbols that aren't used in pattern: " + unused);
        }
        return DataResult.success(new ShapedRecipePattern(width, rows.size(), List.copyOf(cells)));
    }

    /** Whether the (trimmed) grid holds this shape, as written or mirrored left to right. */
    public boolean matches(CraftingInput input) {
        int filled = 0;
        for (Optional<Ingredient> cell : ingredients) {
            if (cell.isPresent()) {
                filled++;
            }
        }
        if (input.ingredientCount() != filled || input.width() != width || input.height() != height) {
            return false;
        }
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Optional<Ingredient> cell = ingredients.get((mirrored ? width - 1 - x : x) + y * width);
                ItemStack stack = input.getItem(x, y);
                if (cell.isPresent() ? !cell.get().test(stack) : !stack.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }
}
