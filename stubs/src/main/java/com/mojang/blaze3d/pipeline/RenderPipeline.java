// Stand-in for the game's type com.mojang.blaze3d.pipeline.RenderPipeline: only a named handle here, nothing is drawn.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String location) {
}
