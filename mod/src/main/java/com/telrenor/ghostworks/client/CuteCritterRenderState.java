/*
 * Carries per-frame critter data: its entity type, an integer variant and a napping flag.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.EntityType;

public class CuteCritterRenderState extends LivingEntityRenderState {
    public EntityType<?> entityType;
    public int variant;
    public boolean lumaNapping;
}
