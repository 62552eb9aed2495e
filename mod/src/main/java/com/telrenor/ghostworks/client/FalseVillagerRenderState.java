/*
 * Per-frame snapshot of transformation progress and vomit timer for the model and layer.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class FalseVillagerRenderState extends LivingEntityRenderState {
	public float transformationProgress;
	public int vomitTicks;
}
