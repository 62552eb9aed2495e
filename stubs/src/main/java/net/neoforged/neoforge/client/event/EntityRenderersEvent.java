// Stand-in for the loader's event net.neoforged.neoforge.client.event.EntityRenderersEvent: the mod-bus events through which mods register
// layer definitions and renderers and add layers to the player renderers; posted by the client start.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

/**
 * Unlike the loader's class, which also implements IModBusEvent so that the bus accepts it only on
 * mod buses, this stub's events extend Event alone.
 */
public abstract class EntityRenderersEvent extends Event {
    protected EntityRenderersEvent() {}

    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        private final BiConsumer<ModelLayerLocation, Supplier<LayerDefinition>> sink;

        public RegisterLayerDefinitions(BiConsumer<ModelLayerLocation, Supplier<LayerDefinition>> sink) {
            this.sink = sink;
        }

        public void registerLayerDefinition(ModelLayerLocation location, Supplier<LayerDefinition> definition) {
            sink.accept(location, definition);
        }
    }

    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers;
        private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers;

        public RegisterRenderers(Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers,
                                 Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers) {
            this.entityRenderers = entityRenderers;
            this.blockEntityRenderers = blockEntityRenderers;
        }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type,
                                                              EntityRendererProvider<T> provider) {
            entityRenderers.put(type, provider);
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
                                                                        BlockEntityRendererProvider<T> provider) {
            blockEntityRenderers.put(type, provider);
        }
    }

    /**
     * The loader's AddLayers also offers the renderer context and a renderer lookup by entity
     * type; this stub gives only the entity models and the player renderers.
     */
    public static class AddLayers extends EntityRenderersEvent {
        private final EntityModelSet entityModels;
        private final Map<PlayerModelType, AvatarRenderer<?>> playerRenderers;

        public AddLayers(EntityModelSet entityModels, Map<PlayerModelType, AvatarRenderer<?>> playerRenderers) {
            this.entityModels = entityModels;
            this.playerRenderers = playerRenderers;
        }

        public EntityModelSet getEntityModels() {
            return entityModels;
        }

        public Set<PlayerModelType> getSkins() {
            return playerRenderers.keySet();
        }

        /** The renderer of players with that skin model, or null. */
        @SuppressWarnings("unchecked")
        public <R extends EntityRenderer<? extends Player, ?>> R getPlayerRenderer(PlayerModelType skin) {
            return (R) playerRenderers.get(skin);
        }
    }
}
