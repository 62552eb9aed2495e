// Stand-in for the game's (or its loader's) type com.mojang.brigadier.exceptions.CommandSyntaxException: a plain replacement written from the mod's calls, not the real code. Part P8.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
}
