// Stand-in for the game's (or its loader's) type com.mojang.blaze3d.vertex.PoseStack: a plain replacement written from the mod's calls, not the real code. Part P6.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
