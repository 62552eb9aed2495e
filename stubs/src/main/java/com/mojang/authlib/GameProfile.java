// Stand-in for the game's (or its loader's) type com.mojang.authlib.GameProfile: a plain replacement written from the mod's calls, not the real code. Part P1.
package com.mojang.authlib;

public class GameProfile {
}
