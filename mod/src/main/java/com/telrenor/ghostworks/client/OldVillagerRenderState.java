/*
 * Carries the villager's talking tick count from the entity to the model.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class OldVillagerRenderState extends LivingEntityRenderState {
    public int talkingTicks;
}
