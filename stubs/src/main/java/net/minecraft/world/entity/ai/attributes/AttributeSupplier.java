// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.ai.attributes.AttributeSupplier: a plain replacement written from the mod's calls, not the real code. Part P4.
package net.minecraft.world.entity.ai.attributes;

public class AttributeSupplier {
    public static class Builder {
    }
}
