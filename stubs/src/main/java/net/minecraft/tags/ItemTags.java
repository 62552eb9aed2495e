// Stand-in for the game's type net.minecraft.tags.ItemTags (the game's item tags that the mod reads): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.tags;

import net.minecraft.world.item.Item;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;

/**
 * Declares only these fifteen item tags, while the game's class declares many more. Membership is
 * answered by TagKey.contains reading the tag JSON files on the class path, not by the game's data
 * pack loading.
 */
public class ItemTags {
    public static final TagKey<Item> ARROWS = create(Identifier.withDefaultNamespace("arrows"));
    public static final TagKey<Item> CHEST_ARMOR = create(Identifier.withDefaultNamespace("chest_armor"));
    public static final TagKey<Item> HEAD_ARMOR = create(Identifier.withDefaultNamespace("head_armor"));
    public static final TagKey<Item> LOGS = create(Identifier.withDefaultNamespace("logs"));
    public static final TagKey<Item> LOGS_THAT_BURN = create(Identifier.withDefaultNamespace("logs_that_burn"));
    public static final TagKey<Item> PLANKS = create(Identifier.withDefaultNamespace("planks"));
    public static final TagKey<Item> SHOVELS = create(Identifier.withDefaultNamespace("shovels"));
    public static final TagKey<Item> SWORDS = create(Identifier.withDefaultNamespace("swords"));
    public static final TagKey<Item> WOODEN_BUTTONS = create(Identifier.withDefaultNamespace("wooden_buttons"));
    public static final TagKey<Item> WOODEN_DOORS = create(Identifier.withDefaultNamespace("wooden_doors"));
    public static final TagKey<Item> WOODEN_FENCES = create(Identifier.withDefaultNamespace("wooden_fences"));
    public static final TagKey<Item> WOODEN_PRESSURE_PLATES = create(Identifier.withDefaultNamespace("wooden_pressure_plates"));
    public static final TagKey<Item> WOODEN_SLABS = create(Identifier.withDefaultNamespace("wooden_slabs"));
    public static final TagKey<Item> WOODEN_STAIRS = create(Identifier.withDefaultNamespace("wooden_stairs"));
    public static final TagKey<Item> WOODEN_TRAPDOORS = create(Identifier.withDefaultNamespace("wooden_trapdoors"));

    protected ItemTags() {}

    public static TagKey<Item> create(Identifier id) {
        return TagKey.create(Registries.ITEM, id);
    }
}
