// Stand-in for the game's type net.minecraft.world.item.enchantment.Enchantments: the keys of the vanilla
// enchantments, and the enchantment registry a world holds (these plus every data/<namespace>/enchantment/*.json
// on the class path).
package net.minecraft.world.item.enchantment;

import com.google.gson.JsonElement;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.DataPackFiles;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Enchantments {
    private static final Logger LOGGER = LoggerFactory.getLogger(Enchantments.class);

    public static final ResourceKey<Enchantment> PROTECTION = key("protection");
    public static final ResourceKey<Enchantment> FIRE_PROTECTION = key("fire_protection");
    public static final ResourceKey<Enchantment> FEATHER_FALLING = key("feather_falling");
    public static final ResourceKey<Enchantment> BLAST_PROTECTION = key("blast_protection");
    public static final ResourceKey<Enchantment> RESPIRATION = key("respiration");
    public static final ResourceKey<Enchantment> DEPTH_STRIDER = key("depth_strider");
    public static final ResourceKey<Enchantment> THORNS = key("thorns");
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> LOOTING = key("looting");
    public static final ResourceKey<Enchantment> EFFICIENCY = key("efficiency");
    public static final ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> FORTUNE = key("fortune");
    public static final ResourceKey<Enchantment> POWER = key("power");
    public static final ResourceKey<Enchantment> INFINITY = key("infinity");
    public static final ResourceKey<Enchantment> QUICK_CHARGE = key("quick_charge");
    public static final ResourceKey<Enchantment> MENDING = key("mending");

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
    }

    /** The vanilla enchantments: key, the item tag they go on, max level, weight. */
    private static final Object[][] VANILLA = {
            {PROTECTION, "enchantable/armor", 4, 10}, {FIRE_PROTECTION, "enchantable/armor", 4, 5},
            {FEATHER_FALLING, "enchantable/foot_armor", 4, 5}, {BLAST_PROTECTION, "enchantable/armor", 4, 2},
            {RESPIRATION, "enchantable/head_armor", 3, 2}, {DEPTH_STRIDER, "enchantable/foot_armor", 3, 2},
            {THORNS, "enchantable/armor", 3, 1}, {SHARPNESS, "enchantable/sharp_weapon", 5, 10},
            {LOOTING, "enchantable/sword", 3, 2}, {EFFICIENCY, "enchantable/mining", 5, 10},
            {SILK_TOUCH, "enchantable/mining_loot", 1, 1}, {UNBREAKING, "enchantable/durability", 3, 5},
            {FORTUNE, "enchantable/mining_loot", 3, 2}, {POWER, "enchantable/bow", 5, 10},
            {INFINITY, "enchantable/bow", 1, 1}, {QUICK_CHARGE, "enchantable/crossbow", 3, 5},
            {MENDING, "enchantable/durability", 1, 2},
    };

    /** A new enchantment registry: the vanilla enchantments, then the data packs' files (which may replace them). */
    @SuppressWarnings("unchecked")
    public static Registry<Enchantment> createRegistry() {
        MappedRegistry<Enchantment> registry = new MappedRegistry<>(Registries.ENCHANTMENT);
        Map<Identifier, JsonElement> files = DataPackFiles.read("enchantment");
        // Only these 17 enchantments are built in, each with just supported items, level cap and
        // weight; in the game every vanilla enchantment is data with a full definition and
        // effects.
        for (Object[] row : VANILLA) {
            ResourceKey<Enchantment> key = (ResourceKey<Enchantment>) row[0];
            if (!files.containsKey(key.identifier())) {
                TagKey<Item> items = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace((String) row[1]));
                registry.register(key, new Enchantment(
                        Component.translatable("enchantment.minecraft." + key.identifier().getPath()),
                        Optional.of(Ingredient.of(items)), (Integer) row[2], (Integer) row[3]));
            }
        }
        files.forEach((id, json) -> {
            DataResult<Enchantment> enchantment = Enchantment.DIRECT_CODEC.parse(JsonOps.INSTANCE, json);
            // A file that fails to parse is logged and skipped, so the built-in entry it would
            // have replaced is missing too; in the game a bad registry file makes the whole load
            // fail.
            if (enchantment.isError()) {
                LOGGER.error("Couldn't parse enchantment {}: {}", id, enchantment);
                return;
            }
            registry.register(ResourceKey.create(Registries.ENCHANTMENT, id), enchantment.getOrThrow());
        });
        return registry;
    }
}
