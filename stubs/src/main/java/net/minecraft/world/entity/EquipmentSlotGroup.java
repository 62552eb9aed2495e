// Stand-in for the game's type net.minecraft.world.entity.EquipmentSlotGroup: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity;

/** Groups of equipment slots that an attribute modifier applies to. */
public enum EquipmentSlotGroup {
    ANY, MAINHAND, OFFHAND, HAND, FEET, LEGS, CHEST, HEAD, ARMOR, BODY;

    /** Whether a modifier of this group applies to an item in the slot. */
    public boolean test(EquipmentSlot slot) {
        return switch (this) {
            case ANY -> true;
            case HAND -> slot.getType() == EquipmentSlot.Type.HAND;
            case ARMOR -> slot.isArmor();
            default -> name().equals(slot.name());
        };
    }
}
