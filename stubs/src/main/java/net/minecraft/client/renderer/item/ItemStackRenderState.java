// Stand-in for the game's type net.minecraft.client.renderer.item.ItemStackRenderState: which stack is shown and how; submitting it records the
// item in the collector.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    private ItemStack stack;
    private ItemDisplayContext displayContext;

    public ItemStackRenderState() {}

    void set(ItemStack stack, ItemDisplayContext displayContext) {
        // Keeps a copy of the stack itself, whereas the game's class holds the resolved model
        // layers, not the stack.
        this.stack = stack == null || stack.isEmpty() ? null : stack.copy();
        this.displayContext = displayContext;
    }

    public ItemStack stack() {
        return stack;
    }

    public ItemDisplayContext displayContext() {
        return displayContext;
    }

    public ItemStackRenderState copy() {
        ItemStackRenderState copy = new ItemStackRenderState();
        copy.stack = stack;
        copy.displayContext = displayContext;
        return copy;
    }

    public void clear() {
        stack = null;
        displayContext = null;
    }

    public boolean isEmpty() {
        return stack == null;
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords,
                       int outlineColor) {
        if (!isEmpty()) {
            collector.submitItem(poseStack, this, lightCoords, overlayCoords, outlineColor);
        }
    }
}
