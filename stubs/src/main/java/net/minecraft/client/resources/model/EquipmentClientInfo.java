// Stand-in for the game's (or its loader's) type net.minecraft.client.resources.model.EquipmentClientInfo: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.resources.model;

public class EquipmentClientInfo {
    public static class Layer {
    }
    public enum LayerType {
        ;
    }
}
