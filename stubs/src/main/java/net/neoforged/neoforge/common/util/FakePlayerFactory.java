// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.common.util.FakePlayerFactory: a plain replacement written from the mod's calls, not the real code. Part P3.
package net.neoforged.neoforge.common.util;

public class FakePlayerFactory {
}
