// Stand-in for the game's type net.minecraft.client.resources.model.EquipmentClientInfo: armour layers by kind.
package net.minecraft.client.resources.model;

import net.minecraft.resources.Identifier;

public class EquipmentClientInfo {
    /** One textured layer of a piece of equipment. */
    public record Layer(Identifier textureId) {
    }

    public enum LayerType {
        HUMANOID,
        HUMANOID_LEGGINGS,
        WINGS;
    }
}
