/*
 * Per-frame flags that ForsakenMinerRenderer copies from the entity, on top of armed-entity state.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;

public final class ForsakenMinerRenderState extends ArmedEntityRenderState {
    public boolean angry;
    public boolean mining;
    public boolean eating;
    public boolean skeletal;
}
