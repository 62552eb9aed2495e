/*
 * Client-side render snapshot carrying the matriarch's combat state.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class EverbloomMatriarchRenderState extends LivingEntityRenderState {
    public int combatState;
}
