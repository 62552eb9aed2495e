/*
 * Draws the spike model as a special item model that needs no per-item data, at the 0.8 scale the
 * entity renderer also uses. The nested Unbaked record is a stateless factory: its codec carries
 * no fields and bake returns a new renderer. getExtents reports the scaled model bounds for GUI
 * sizing.
 */
package com.telrenor.ghostworks.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;

import org.joml.Vector3fc;

public final class CarversLastSpikeSpecialRenderer implements NoDataSpecialModelRenderer {
    private final CarversLastSpikeModel model = new CarversLastSpikeModel();

    public void submit(
        PoseStack pose,
        SubmitNodeCollector nodes,
        int light,
        int overlay,
        boolean glint,
        int outlineColor
    ) {
        pose.pushPose();
        // Push and pop keep this scale from leaking into whatever is submitted after the spike.
        pose.scale(0.8F, 0.8F, 0.8F);
        model.submit(pose, nodes, light, overlay, outlineColor, glint);
        pose.popPose();
    }

    public void getExtents(Consumer<Vector3fc> output) {
        // A fresh stack with the same 0.8 scale makes the reported extents match what submit
        // draws.
        PoseStack pose = new PoseStack();
        pose.scale(0.8F, 0.8F, 0.8F);
        model.root().getExtentsForGui(pose, output);
    }

    public record Unbaked() implements NoDataSpecialModelRenderer.Unbaked {
        /**
         * MapCodec.unit reads and writes no fields and always yields this one instance.
         */
        public static final MapCodec<Unbaked> CODEC = MapCodec.unit(new Unbaked());

        public MapCodec<Unbaked> type() {
            return CODEC;
        }

        @Override
        public CarversLastSpikeSpecialRenderer bake(SpecialModelRenderer.BakingContext context) {
            return new CarversLastSpikeSpecialRenderer();
        }
    }
}
