// Stand-in for the game's (or its loader's) type net.minecraft.world.level.storage.loot.LootTable: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * A loot table read from its data file: pools of weighted entries, rolled with the given parameters.
 * Supported: item, empty, alternatives and group entries; set_count, set_damage and enchant_randomly
 * functions; killed_by_player, random_chance, inverted, any_of, all_of, survives_explosion, match_tool and
 * block_state_property conditions; constant, uniform and binomial numbers.
 */
public class LootTable {
    public static final LootTable EMPTY = new LootTable(new JsonObject());

    /** Reads and writes the table's JSON. */
    public static final Codec<LootTable> DIRECT_CODEC = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, LootTable input) {
            // This codec writes only through JSON ops and errors for any other format, such as
            // NBT, while the game's loot table codec works with any DynamicOps.
            return ops.empty() instanceof JsonElement ? DataResult.success((T) input.json.deepCopy())
                    : DataResult.error(() -> "Loot tables are written as JSON");
        }

        public <T> DataResult<LootTable> parse(DynamicOps<T> ops, T input) {
            // Reading likewise accepts only a JsonObject, so parsing NBT always errors here.
            if (!(input instanceof JsonObject object)) {
                return DataResult.error(() -> "Not a loot table: " + input);
            }
            try {
                return DataResult.success(new LootTable(object));
            } catch (RuntimeException e) {
                return DataResult.error(() -> "Bad loot table: " + e.getMessage());
            }
        }
    };

    private final JsonObject json;

    public LootTable(JsonObject json) {
        this.json = json;
    }

    private JsonArray pools() {
        return json.has("pools") ? json.getAsJsonArray("pools") : new JsonArray();
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, long seed) {
        return getRandomItems(params, RandomSource.create(seed));
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        return getRandomItems(params, RandomSource.create());
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, RandomSource random) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        for (JsonElement element : pools()) {
            JsonObject pool = element.getAsJsonObject();
            if (!conditions(pool, params, random)) {
                continue;
            }
            // The pool's bonus_rolls is ignored here, while the game adds it scaled by luck.
            int rolls = number(pool.get("rolls"), random, 1);
            for (int i = 0; i < rolls; i++) {
                List<JsonObject> candidates = new ArrayList<>();
                for (JsonElement entry : array(pool, "entries")) {
                    expand(entry.getAsJsonObject(), params, random, candidates);
                }
                JsonObject chosen = pick(candidates, random);
                // Tag, loot_table and other non-item entries still take weight as candidates but
                // drop nothing here, while the game turns them into items.
                if (chosen == null || !"item".equals(type(chosen, "type"))) {
                    continue;
                }
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(chosen.get("name").getAsString()));
                ItemStack stack = new ItemStack(item, 1);
                stack = apply(chosen, stack, params, random);
                stack = apply(pool, stack, params, random);
                if (!stack.isEmpty()) {
                    out.add(stack);
                }
            }
        }
        return out;
    }

    /** Adds the entries this entry offers: itself, its first passing child, or all its children. */
    private static void expand(JsonObject entry, LootParams params, RandomSource random, List<JsonObject> out) {
        if (!conditions(entry, params, random)) {
            return;
        }
        switch (type(entry, "type")) {
            case "alternatives" -> {
                for (JsonElement child : array(entry, "children")) {
                    List<JsonObject> found = new ArrayList<>();
                    expand(child.getAsJsonObject(), params, random, found);
                    if (!found.isEmpty()) {
                        out.addAll(found);
                        return;
                    }
                }
            }
            // A sequence adds all its children here, like a group, while the game's sequence stops
            // at the first child that fails its conditions.
            case "group", "sequence" -> array(entry, "children")
                    .forEach(child -> expand(child.getAsJsonObject(), params, random, out));
            default -> out.add(entry);
        }
    }

    private static JsonObject pick(List<JsonObject> candidates, RandomSource random) {
        int total = 0;
        for (JsonObject c : candidates) {
            // Quality is ignored here, while the game weighs an entry as its weight plus quality
            // times luck, floored at zero.
            total += weight(c);
        }
        if (total <= 0) {
            return null;
        }
        int roll = random.nextInt(total);
        for (JsonObject c : candidates) {
            roll -= weight(c);
            if (roll < 0) {
                return c;
            }
        }
        return null;
    }

    private static int weight(JsonObject entry) {
        return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    }

    private static ItemStack apply(JsonObject owner, ItemStack stack, LootParams params, RandomSource random) {
        for (JsonElement element : array(owner, "functions")) {
            JsonObject function = element.getAsJsonObject();
            if (!conditions(function, params, random)) {
                continue;
            }
            switch (type(function, "function")) {
                case "set_count" -> {
                    int count = number(function.get("count"), random, 1);
                    boolean add = function.has("add") && function.get("add").getAsBoolean();
                    stack.setCount(Math.max(0, Math.min(stack.getMaxStackSize(), add ? stack.getCount() + count : count)));
                }
                case "set_damage" -> {
                    // The add flag of set_damage is not read, so the rolled value always replaces
                    // the damage.
                    if (stack.isDamageableItem()) {
                        float left = numberF(function.get("damage"), random, 1.0F);
                        stack.setDamageValue(Math.round((1.0F - Math.max(0.0F, Math.min(1.0F, left))) * stack.getMaxDamage()));
                    }
                }
                case "enchant_randomly" -> enchantRandomly(function, stack, params, random);
                case "set_enchantments" -> {
                    Registry<Enchantment> enchantments = params.getLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
                    JsonObject given = function.getAsJsonObject("enchantments");
                    // An enchanted book stores them, anything else is enchanted
                    net.minecraft.world.item.enchantment.EnchantmentHelper.updateEnchantments(stack, levels ->
                            given.entrySet().forEach(entry -> levels.set(enchantments.get(Identifier.parse(entry.getKey())).orElseThrow(),
                                    number(entry.getValue(), random, 1))));
                }
                case "apply_bonus" -> {
                    // The ore drops formula (the one the stand-in knows): the enchantment's level n on the tool multiplies
                    // the count by one plus a roll of 0 to n, low rolls counting as none.
                    ItemStack tool = params.getOptionalParameter(LootContextParams.TOOL);
                    int level = tool == null ? 0 : tool.getEnchantmentLevel(params.getLevel().registryAccess()
                            .lookupOrThrow(Registries.ENCHANTMENT).get(Identifier.parse(function.get("enchantment").getAsString())).orElseThrow());
                    // The formula field is not read, so every apply_bonus uses this ore-drops rule
                    // here, while the game also has uniform and binomial bonus formulas.
                    if (level > 0) {
                        stack.setCount(Math.min(stack.getMaxStackSize(), stack.getCount() * (Math.max(0, random.nextInt(level + 2) - 1) + 1)));
                    }
                }
                default -> throw new IllegalArgumentException("Unsupported loot function " + function.get("function"));
            }
        }
        return stack;
    }

    private static void enchantRandomly(JsonObject function, ItemStack stack, LootParams params, RandomSource random) {
        Registry<Enchantment> enchantments = params.getLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        List<Identifier> options = new ArrayList<>();
        JsonElement given = function.get("options");
        if (given == null) {
            options.addAll(enchantments.keySet());
        } else if (given.isJsonArray()) {
            given.getAsJsonArray().forEach(o -> options.add(Identifier.parse(o.getAsString())));
        } else {
            options.add(Identifier.parse(given.getAsString()));
        }
        if (options.isEmpty()) {
            return;
        }
        // Any listed enchantment may be chosen, whether or not it fits the item, and a book stays
        // a book; by default the game keeps only compatible enchantments and turns a book into an
        // enchanted book.
        Holder<Enchantment> chosen = enchantments.get(options.get(random.nextInt(options.size()))).orElseThrow();
        int max = Math.max(1, chosen.value().getMaxLevel());
        stack.enchant(chosen, 1 + random.nextInt(max));
    }

    private static boolean conditions(JsonObject owner, LootParams params, RandomSource random) {
        for (JsonElement condition : array(owner, "conditions")) {
            if (!test(condition.getAsJsonObject(), params, random)) {
                return false;
            }
        }
        return true;
    }

    private static boolean test(JsonObject condition, LootParams params, RandomSource random) {
        return switch (type(condition, "condition")) {
            case "killed_by_player" -> params.hasParameter(LootContextParams.LAST_DAMAGE_PLAYER);
            case "random_chance" -> random.nextFloat() < numberF(condition.get("chance"), random, 1.0F);
            case "random_chance_with_enchanted_bonus" ->
                    random.nextFloat() < numberF(condition.get("unenchanted_chance"), random, 1.0F);
            case "inverted" -> !test(condition.getAsJsonObject("term"), params, random);
            case "any_of", "alternative" -> {
                for (JsonElement term : array(condition, "terms")) {
                    if (test(term.getAsJsonObject(), params, random)) {
                        yield true;
                    }
                }
                yield false;
            }
            case "all_of" -> {
                for (JsonElement term : array(condition, "terms")) {
                    if (!test(term.getAsJsonObject(), params, random)) {
                        yield false;
                    }
                }
                yield true;
            }
            case "survives_explosion" -> {
                Float radius = params.getOptionalParameter(LootContextParams.EXPLOSION_RADIUS);
                yield radius == null || random.nextFloat() <= 1.0F / radius;
            }
            case "match_tool" -> matchTool(condition.getAsJsonObject("predicate"), params);
            case "block_state_property" -> blockState(condition, params);
            default -> throw new IllegalArgumentException("Unsupported loot condition " + condition.get("condition"));
        };
    }

    /** The tool's item (if named) and enchantment levels (if named) must match. */
    private static boolean matchTool(JsonObject predicate, LootParams params) {
        ItemStack tool = params.getOptionalParameter(LootContextParams.TOOL);
        if (tool == null) {
            return false;
        }
        if (predicate == null) {
            return true;
        }
        if (predicate.has("items")) {
            List<String> ids = new ArrayList<>();
            JsonElement items = predicate.get("items");
            if (items.isJsonArray()) {
                items.getAsJsonArray().forEach(i -> ids.add(i.getAsString()));
            } else {
                ids.add(items.getAsString());
            }
            String id = tool.isEmpty() ? "minecraft:air" : BuiltInRegistries.ITEM.getKey(tool.getItem()).toString();
            // Ids are compared as plain strings, so an item tag never matches here, unlike the
            // game's item predicate.
            if (!ids.contains(id)) {
                return false;
            }
        }
        JsonObject predicates = predicate.getAsJsonObject("predicates");
        if (predicates != null && predicates.has("minecraft:enchantments")) {
            Registry<Enchantment> enchantments =
                    params.getLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            for (JsonElement e : predicates.getAsJsonArray("minecraft:enchantments")) {
                JsonObject wanted = e.getAsJsonObject();
                Holder<Enchantment> enchantment = enchantments
                        .get(Identifier.parse(wanted.get("enchantments").getAsString())).orElseThrow();
                int level = tool.getEnchantmentLevel(enchantment);
                JsonObject levels = wanted.getAsJsonObject("levels");
                int min = levels != null && levels.has("min") ? levels.get("min").getAsInt() : 1;
                int max = levels != null && levels.has("max") ? levels.get("max").getAsInt() : Integer.MAX_VALUE;
                if (level < min || level > max) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The broken block must be the named block and have the named property values. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean blockState(JsonObject condition, LootParams params) {
        BlockState state = params.getOptionalParameter(LootContextParams.BLOCK_STATE);
        if (state == null) {
            return false;
        }
        if (condition.has("block") && !BuiltInRegistries.BLOCK.getKey(state.getBlock())
                .equals(Identifier.parse(condition.get("block").getAsString()))) {
            return false;
        }
        JsonObject properties = condition.getAsJsonObject("properties");
        if (properties != null) {
            for (Map.Entry<String, JsonElement> wanted : properties.entrySet()) {
                boolean matched = false;
                for (Map.Entry<Property<?>, Comparable<?>> value : state.getValues().entrySet()) {
                    if (value.getKey().getName().equals(wanted.getKey())) {
                        // Only exact values are compared; a min and max range object makes
                        // getAsString throw here, while the game accepts ranges.
                        matched = ((Property) value.getKey()).getName(value.getValue())
                                .equals(wanted.getValue().getAsString());
                    }
                }
                if (!matched) {
                    return false;
                }
            }
        }
        return true;
    }

    private static int number(JsonElement value, RandomSource random, int fallback) {
        return Math.round(numberF(value, random, fallback));
    }

    /** A constant, {"min", "max"} (uniform), or {"type": "binomial", "n", "p"}. */
    private static float numberF(JsonElement value, RandomSource random, float fallback) {
        if (value == null) {
            return fallback;
        }
        if (value.isJsonPrimitive()) {
            return value.getAsFloat();
        }
        JsonObject object = value.getAsJsonObject();
        String type = type(object, "type");
        if (type.equals("constant")) {
            return object.get("value").getAsFloat();
        }
        if (type.equals("binomial")) {
            int n = number(object.get("n"), random, 0);
            float p = numberF(object.get("p"), random, 0.5F);
            int hits = 0;
            for (int i = 0; i < n; i++) {
                if (random.nextFloat() < p) {
                    hits++;
                }
            }
            return hits;
        }
        float min = numberF(object.get("min"), random, 0.0F);
        float max = numberF(object.get("max"), random, min);
        boolean whole = isWhole(object.get("min")) && isWhole(object.get("max"));
        return whole ? (int) min + random.nextInt((int) max - (int) min + 1) : min + random.nextFloat() * (max - min);
    }

    private static boolean isWhole(JsonElement value) {
        return value == null || value.isJsonPrimitive() && value.getAsString().indexOf('.') < 0;
    }

    /** The kind named under the key, without the "minecraft:" namespace; "uniform" if absent. */
    private static String type(JsonObject object, String key) {
        String type = object.has(key) ? object.get(key).getAsString() : "uniform";
        return type.startsWith("minecraft:") ? type.substring("minecraft:".length()) : type;
    }

    private static JsonArray array(JsonObject owner, String key) {
        return owner.has(key) ? owner.getAsJsonArray(key) : new JsonArray();
    }
}
