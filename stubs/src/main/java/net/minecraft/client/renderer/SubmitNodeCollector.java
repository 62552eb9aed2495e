// Stand-in for the game's type net.minecraft.client.renderer.SubmitNodeCollector: the collector a frame submits into, with order slots.
package net.minecraft.client.renderer;

public interface SubmitNodeCollector extends OrderedSubmitNodeCollector {
    OrderedSubmitNodeCollector order(int order);
}
