// Stand-in for the game's type net.minecraft.world.item.equipment.ArmorMaterials: the vanilla armour materials.
package net.minecraft.world.item.equipment;

import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

public class ArmorMaterials {
    public static final ArmorMaterial LEATHER = of(5, 1, 2, 3, 1, 15, 0.0F, 0.0F, "leather");
    public static final ArmorMaterial CHAINMAIL = of(15, 1, 4, 5, 2, 12, 0.0F, 0.0F, "chainmail");
    public static final ArmorMaterial IRON = of(15, 2, 5, 6, 2, 9, 0.0F, 0.0F, "iron");
    public static final ArmorMaterial GOLD = of(7, 1, 3, 5, 2, 25, 0.0F, 0.0F, "gold");
    public static final ArmorMaterial DIAMOND = of(33, 3, 6, 8, 3, 10, 2.0F, 0.0F, "diamond");
    public static final ArmorMaterial NETHERITE = of(37, 3, 6, 8, 3, 15, 3.0F, 0.1F, "netherite");

    private static ArmorMaterial of(int durability, int boots, int leggings, int chestplate, int helmet,
            int enchantment, float toughness, float knockback, String name) {
        // BODY copies the chestplate defence, so body armour here differs from the game for some
        // materials (diamond gives 8 here, 11 in the game).
        return new ArmorMaterial(durability,
                Map.of(ArmorType.BOOTS, boots, ArmorType.LEGGINGS, leggings, ArmorType.CHESTPLATE, chestplate,
                        ArmorType.HELMET, helmet, ArmorType.BODY, chestplate),
                enchantment, toughness, knockback,
                TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("repairs_" + name + "_armor")),
                EquipmentAssets.id(name));
    }
}
