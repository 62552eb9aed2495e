// Stand-in for the game's type net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider: makes a block entity renderer.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Its Context carries only the entity model set and the item model resolver. The game's context
 * holds more, such as the font and the block render dispatcher.
 */
@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T, ?> create(Context context);

    /** What block entity renderers are built from. */
    class Context {
        private final EntityModelSet entityModelSet;
        private final ItemModelResolver itemModelResolver;

        public Context(EntityModelSet entityModelSet, ItemModelResolver itemModelResolver) {
            this.entityModelSet = entityModelSet;
            this.itemModelResolver = itemModelResolver;
        }

        public EntityModelSet entityModelSet() {
            return entityModelSet;
        }

        public ItemModelResolver itemModelResolver() {
            return itemModelResolver;
        }
    }
}
