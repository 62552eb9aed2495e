// Stand-in for the game's type net.minecraft.client.renderer.special.SpecialModelRenderer: an item model drawn by code rather than from JSON.
package net.minecraft.client.renderer.special;

import java.util.function.Consumer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;

import org.joml.Vector3fc;

public interface SpecialModelRenderer<T> {
    void submit(T argument, PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords,
                boolean hasFoil, int outlineColor);

    /** Every corner of what would be drawn, so the GUI can size the item. */
    void getExtents(Consumer<Vector3fc> output);

    /** What the renderer is baked with. */
    record BakingContext(EntityModelSet entityModelSet) {
    }

    /** The renderer as read from an item model definition, before baking. */
    interface Unbaked {
        MapCodec<? extends Unbaked> type();

        SpecialModelRenderer<?> bake(BakingContext context);
    }
}
