// Stand-in for the game's type net.minecraft.world.item.equipment.EquipmentAsset: the look of worn equipment, named
// by a key in EquipmentAssets.ROOT_ID.
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {
}
