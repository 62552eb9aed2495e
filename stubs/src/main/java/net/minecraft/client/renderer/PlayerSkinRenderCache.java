// Stand-in for the game's type net.minecraft.client.renderer.PlayerSkinRenderCache: handed to head layers; holds nothing here.
package net.minecraft.client.renderer;

public class PlayerSkinRenderCache {
}
