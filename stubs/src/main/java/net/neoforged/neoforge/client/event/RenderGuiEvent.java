// Stand-in for the loader's event net.neoforged.neoforge.client.event.RenderGuiEvent: posted when the HUD of a frame is extracted.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.neoforged.bus.api.Event;

public abstract class RenderGuiEvent extends Event {
    private final GuiGraphicsExtractor guiGraphics;
    private final float partialTick;

    protected RenderGuiEvent(GuiGraphicsExtractor guiGraphics, float partialTick) {
        this.guiGraphics = guiGraphics;
        this.partialTick = partialTick;
    }

    public GuiGraphicsExtractor getGuiGraphics() {
        return guiGraphics;
    }

    public float getPartialTick() {
        return partialTick;
    }

    /**
     * The loader also has a cancellable Pre event; this stub has only Post.
     */
    public static class Post extends RenderGuiEvent {
        public Post(GuiGraphicsExtractor guiGraphics, float partialTick) {
            super(guiGraphics, partialTick);
        }
    }
}
