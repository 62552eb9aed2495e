/*
 * Sets how the gravebound chestplate item renders: every humanoid armor layer uses one shared
 * GraveboundChestplateModel and one fixed texture. The stack, layer type and the original model or
 * texture passed in are ignored.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.Gravebound;

import net.minecraft.client.model.Model;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

public final class GraveboundChestplateClient {
    private GraveboundChestplateClient() {
    }

    public static void extensions(RegisterClientExtensionsEvent event) {
        event.registerItem(new IClientItemExtensions() {
            // Baked once, when the extension object is created, directly from layer() via bakeRoot
            // rather than through a registered layer location, and then reused for every stack.
            private final GraveboundChestplateModel model =
                    new GraveboundChestplateModel(GraveboundChestplateModel.layer().bakeRoot());

            @Override
            public Model getHumanoidArmorModel(ItemStack stack, EquipmentClientInfo.LayerType type, Model original) {
                return model;
            }

            @Override
            public Identifier getArmorTexture(ItemStack stack, EquipmentClientInfo.LayerType type,
                                              EquipmentClientInfo.Layer layer, Identifier original) {
                return Gravebound.id("textures/entity/gravebound_chestplate.png");
            }
        }, new Item[]{Gravebound.CHESTPLATE.get()});
    }
}
