/*
 * Gives two armor items their own model and texture on the client. extensions bakes one model from
 * each layer definition when it registers, and pairs it with a texture in an anonymous
 * IClientItemExtensions. That extension returns the same model and texture for every stack, slot
 * and layer, and ignores the default model and texture passed to it.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.RegionalCaverns;

import net.minecraft.client.model.Model;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

public final class RegionalRelicArmorClient {
	private RegionalRelicArmorClient() {
	}

	public static void extensions(RegisterClientExtensionsEvent event) {
		// The model is baked once here, so every stack of this item shares this single model
		// instance.
		event.registerItem(extension(
			new RegionalRelicArmorModel(RegionalRelicArmorModel.leggingsLayer().bakeRoot()),
			RegionalCaverns.id("textures/entity/dune_walker_armor.png")
		), (Item) RegionalCaverns.DUNE_WALKER_LEGGINGS.get());
		event.registerItem(extension(
			new RegionalRelicArmorModel(RegionalRelicArmorModel.bootsLayer().bakeRoot()),
			RegionalCaverns.id("textures/entity/tidebound_boots_armor.png")
		), (Item) RegionalCaverns.TIDEBOUND_BOOTS.get());
	}

	private static IClientItemExtensions extension(Model model, Identifier texture) {
		return new IClientItemExtensions() {
			@Override
			public Model getHumanoidArmorModel(ItemStack stack, EquipmentClientInfo.LayerType slot, Model original) {
				return model;
			}

			@Override
			public Identifier getArmorTexture(
				ItemStack stack,
				EquipmentClientInfo.LayerType slot,
				EquipmentClientInfo.Layer layer,
				Identifier original
			) {
				// Every layer gets the same texture, so any per-layer default texture is replaced.
				return texture;
			}
		};
	}
}
