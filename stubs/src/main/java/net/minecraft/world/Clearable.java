// Stand-in for the game's type net.minecraft.world.Clearable (something whose contents can be emptied): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world;

public interface Clearable {
    void clearContent();
}
