/*
 * Adds no fields and only supplies a type for the bee model and renderer.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class ViridianSwarmBeeRenderState extends LivingEntityRenderState {
}
