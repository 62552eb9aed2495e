// Stand-in for the game's (or its loader's) type com.mojang.brigadier.builder.RequiredArgumentBuilder: a plain replacement written from the mod's calls, not the real code. Part P8.
package com.mojang.brigadier.builder;

public class RequiredArgumentBuilder<S, T> {
}
