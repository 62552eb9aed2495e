// Stand-in for the game's type net.minecraft.world.entity.EquipmentSlotGroup: a plain replacement written from the mod's calls, not the real code. Part P3.
package net.minecraft.world.entity;

/** Groups of equipment slots that an attribute modifier applies to. */
public enum EquipmentSlotGroup {
    ANY, MAINHAND, OFFHAND, HAND, FEET, LEGS, CHEST, HEAD, ARMOR, BODY
}
