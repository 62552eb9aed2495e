// Stand-in for the game's type net.minecraft.client.renderer.entity.state.ArmedEntityRenderState: a living state with a main arm, an attack swing and hand items.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class ArmedEntityRenderState extends LivingEntityRenderState {
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
    public float attackTime;
    public final ItemStackRenderState rightHandItem = new ItemStackRenderState();
    public final ItemStackRenderState leftHandItem = new ItemStackRenderState();

    public ArmedEntityRenderState() {}

    /** Fills the attack swing and the hand items from what the entity holds (main hand on the right). */
    public static void extractArmedEntityRenderState(LivingEntity entity, ArmedEntityRenderState state,
                                                     ItemModelResolver resolver, float partialTick) {
        state.attackTime = entity.getAttackAnim(partialTick);
        state.rightHandItem.clear();
        state.leftHandItem.clear();
        resolver.updateForLiving(state.rightHandItem, entity.getMainHandItem(), null, entity);
        resolver.updateForLiving(state.leftHandItem, entity.getOffhandItem(), null, entity);
    }
}
