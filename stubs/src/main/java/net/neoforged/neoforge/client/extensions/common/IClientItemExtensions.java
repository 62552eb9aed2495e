// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.client.extensions.common.IClientItemExtensions: a plain replacement written from the mod's calls, not the real code. Part P7.
package net.neoforged.neoforge.client.extensions.common;

public interface IClientItemExtensions {
}
