// Stand-in for the game's (or its loader's) type com.mojang.math.Axis: a plain replacement written from the mod's calls, not the real code. Part P6.
package com.mojang.math;

public interface Axis {
}
