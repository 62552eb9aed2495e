// Stand-in for the game's (or its loader's) type com.mojang.blaze3d.platform.InputConstants: a plain replacement written from the mod's calls, not the real code. Part P6.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        ;
    }
}
