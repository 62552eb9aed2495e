// Stand-in for the game's type net.minecraft.client.renderer.entity.state.HoldingEntityRenderState: a living state with one held item.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.LivingEntity;

/**
 * Resolves the main-hand item with a null display context; the game passes one.
 */
public class HoldingEntityRenderState extends LivingEntityRenderState {
    public final ItemStackRenderState heldItem = new ItemStackRenderState();

    public HoldingEntityRenderState() {}

    public static void extractHoldingEntityRenderState(LivingEntity entity, HoldingEntityRenderState state,
                                                       ItemModelResolver resolver) {
        state.heldItem.clear();
        resolver.updateForLiving(state.heldItem, entity.getMainHandItem(), null, entity);
    }
}
