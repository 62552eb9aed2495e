// Stand-in for the game's type net.minecraft.client.renderer.item.ItemModelResolver: fills item render states from stacks.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Ignores entity, level and seed, which the game's resolver uses to pick models.
 */
public class ItemModelResolver {
    public ItemModelResolver() {}

    public void updateForLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext displayContext,
                                LivingEntity entity) {
        state.set(stack, displayContext);
    }

    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext displayContext,
                                 Level level, LivingEntity owner, int seed) {
        state.set(stack, displayContext);
    }
}
