// Stand-in for the loader's interface net.neoforged.neoforge.client.extensions.common.IClientItemExtensions: client hooks of an item (armour
// model and texture).
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.model.Model;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };

    default Model getHumanoidArmorModel(ItemStack stack, EquipmentClientInfo.LayerType layerType, Model original) {
        return original;
    }

    default Identifier getArmorTexture(ItemStack stack, EquipmentClientInfo.LayerType layerType,
                                       EquipmentClientInfo.Layer layer, Identifier defaultTexture) {
        return defaultTexture;
    }
}
