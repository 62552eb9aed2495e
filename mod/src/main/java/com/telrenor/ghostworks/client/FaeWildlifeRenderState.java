package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.FaeWildlifeEntity;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * The creature kind picks which body of the shared fae wildlife model shows; corrupted switches
 * the glow layer's colours.
 */
public final class FaeWildlifeRenderState extends LivingEntityRenderState {
    public FaeWildlifeEntity.Kind kind;
    public boolean corrupted;
}
