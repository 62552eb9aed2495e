// Stand-in for the game's type net.minecraft.client.renderer.RenderPipelines: the pipeline handles the GUI passes name.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public class RenderPipelines {
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("minecraft:pipeline/gui_textured");
}
