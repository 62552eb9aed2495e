// Stand-in for the game's type net.minecraft.client.renderer.entity.EntityRenderDispatcher: the renderer of each entity type, made from the
// providers registered in EntityRenderersEvent.RegisterRenderers, and the per-entity extract and submit steps of a frame.
package net.minecraft.client.renderer.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.phys.Vec3;

public class EntityRenderDispatcher {
    /** How far from the camera entities are drawn, in blocks. */
    private static final double RENDER_DISTANCE = 128.0;
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    private final Map<PlayerModelType, AvatarRenderer<?>> playerRenderers = new EnumMap<>(PlayerModelType.class);

    /** Creates every renderer through its provider; a provider that bakes an unregistered layer fails here. */
    public EntityRenderDispatcher(Map<EntityType<?>, EntityRendererProvider<?>> providers,
                                  EntityRendererProvider.Context context) {
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
        for (PlayerModelType skin : PlayerModelType.values()) {
            playerRenderers.put(skin, new AvatarRenderer<>(context, new PlayerModel(context.bakeLayer(ModelLayers.PLAYER))));
        }
    }

    public Map<PlayerModelType, AvatarRenderer<?>> playerRenderers() {
        return playerRenderers;
    }

    /** The renderer of the entity's type (players: the wide-skin player renderer); null for a type no renderer was registered for. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        if (entity instanceof Player) {
            return (EntityRenderer<? super T, ?>) playerRenderers.get(PlayerModelType.WIDE);
        }
        return (EntityRenderer<? super T, ?>) renderers.get(entity.getType());
    }

    /**
     * Extracts the entity's state as of the partial tick and submits it at its place relative to the camera; null when its renderer
     * says it is not to be drawn (out of view, or by its own rule).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public EntityRenderState submit(Entity entity, float partialTick, PoseStack poseStack, SubmitNodeCollector collector,
                                    CameraRenderState camera) {
        EntityRenderer renderer = getRenderer(entity);
        if (renderer == null) {
            throw new IllegalStateException("No renderer registered for " + entity.getType());
        }
        Vec3 eye = camera.pos == null ? entity.position() : camera.pos;
        if (!renderer.shouldRender(entity, new Frustum(eye, RENDER_DISTANCE), eye.x, eye.y, eye.z)) {
            return null;
        }
        EntityRenderState state = renderer.createRenderState(entity, partialTick);
        poseStack.pushPose();
        if (camera.pos != null) {
            poseStack.translate(state.x - camera.pos.x, state.y - camera.pos.y, state.z - camera.pos.z);
        }
        renderer.submit(state, poseStack, collector, camera);
        poseStack.popPose();
        return state;
    }
}
