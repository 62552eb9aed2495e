// Stand-in for the game's (or its loader's) type com.mojang.brigadier.CommandDispatcher: a plain replacement written from the mod's calls, not the real code. Part P8.
package com.mojang.brigadier;

public class CommandDispatcher<S> {
}
