// Stand-in for the game's type net.minecraft.client.renderer.SubmitNodeStorage: a SubmitNodeCollector that records every submit (model, state,
// pose, render type, light, colours; custom vertices; items) and draws nothing, so a caller can read back what a frame submitted.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix4f;

/**
 * Unlike the game's storage, which keeps a collection for each order and draws later, every submit
 * here goes straight into one list in call order, with its order number stored on it. A custom
 * geometry renderer runs during the submit, and each pose matrix is copied at that moment.
 */
public class SubmitNodeStorage implements SubmitNodeCollector {
    public sealed interface Submit permits ModelSubmit, GeometrySubmit, ItemSubmit {
        int order();
    }

    public record ModelSubmit(int order, Model<?> model, Object state, Matrix4f pose, RenderType renderType,
                              int lightCoords, int overlayCoords, int tintColor, int outlineColor) implements Submit {
    }

    public record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
                         float normalX, float normalY, float normalZ) {
    }

    public record GeometrySubmit(int order, RenderType renderType, List<Vertex> vertices) implements Submit {
    }

    public record ItemSubmit(int order, ItemStackRenderState item, Matrix4f pose, int lightCoords, int overlayCoords,
                             int outlineColor) implements Submit {
    }

    private final List<Submit> submits = new ArrayList<>();

    public List<Submit> submits() {
        return submits;
    }

    public void clear() {
        submits.clear();
    }

    @Override
    public OrderedSubmitNodeCollector order(int order) {
        // Each call makes a new Slot that writes into the shared list. Nothing groups submits by
        // order, so a reader of submits() must sort by order() if it needs draw order.
        return new Slot(order);
    }

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
                                int lightCoords, int overlayCoords, int tintColor, Object sprite, int outlineColor,
                                ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        order(0).submitModel(model, state, poseStack, renderType, lightCoords, overlayCoords, tintColor, sprite,
                outlineColor, crumblingOverlay);
    }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        order(0).submitCustomGeometry(poseStack, renderType, renderer);
    }

    @Override
    public void submitItem(PoseStack poseStack, ItemStackRenderState item, int lightCoords, int overlayCoords,
                           int outlineColor) {
        order(0).submitItem(poseStack, item, lightCoords, overlayCoords, outlineColor);
    }

    private final class Slot implements OrderedSubmitNodeCollector {
        private final int order;

        Slot(int order) {
            this.order = order;
        }

        @Override
        public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
                                    int lightCoords, int overlayCoords, int tintColor, Object sprite,
                                    int outlineColor, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
            // The model is posed from the state it was submitted with, as it would be when drawn.
            model.setupAnim(state);
            submits.add(new ModelSubmit(order, model, state, new Matrix4f(poseStack.last().pose()), renderType,
                    lightCoords, overlayCoords, tintColor, outlineColor));
        }

        @Override
        public void submitCustomGeometry(PoseStack poseStack, RenderType renderType,
                                         CustomGeometryRenderer renderer) {
            VertexRecorder recorder = new VertexRecorder();
            renderer.render(poseStack.last().copy(), recorder);
            submits.add(new GeometrySubmit(order, renderType, recorder.finish()));
        }

        @Override
        public void submitItem(PoseStack poseStack, ItemStackRenderState item, int lightCoords, int overlayCoords,
                               int outlineColor) {
            submits.add(new ItemSubmit(order, item.copy(), new Matrix4f(poseStack.last().pose()), lightCoords,
                    overlayCoords, outlineColor));
        }
    }

    /** Collects vertices; each addVertex starts a new one and the setters fill it. */
    private static final class VertexRecorder implements VertexConsumer {
        private final List<Vertex> vertices = new ArrayList<>();
        private float x, y, z, u, v, nx, ny, nz;
        private int color = -1, overlay, light;
        private boolean open;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            flush();
            this.x = x;
            this.y = y;
            this.z = z;
            open = true;
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            color = argb;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            this.overlay = overlay;
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            this.light = light;
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            nx = x;
            ny = y;
            nz = z;
            return this;
        }

        private void flush() {
            if (open) {
                vertices.add(new Vertex(x, y, z, color, u, v, overlay, light, nx, ny, nz));
            }
            open = false;
        }

        List<Vertex> finish() {
            flush();
            return List.copyOf(vertices);
        }
    }
}
