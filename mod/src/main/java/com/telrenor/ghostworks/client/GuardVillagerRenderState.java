/*
 * Carries the guard's ranged, aggression, look and routine data from entity to models.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;

public final class GuardVillagerRenderState extends ArmedEntityRenderState {
    public boolean ranged;
    public boolean aggressive;
    public int appearanceVariant;
    public int routine;
}
