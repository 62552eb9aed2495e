/*
 * Carries the variant id and attack countdown the model reads each frame.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class CursedAnimalRenderState extends LivingEntityRenderState {
    public int variant;
    public float attackTicks;
    public float attackTotalTicks;
}
