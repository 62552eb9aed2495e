/*
 * A per-frame snapshot of one gecko, filled by GeckoRenderer and read by GeckoModel. Beyond the
 * base living fields it carries the mouth item, chew flag, texture variant, girthling pose data
 * and the walk bob, which the model writes back.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.GirthlingState;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;

public final class GeckoRenderState extends LivingEntityRenderState {
    public final ItemStackRenderState mouthItem = new ItemStackRenderState();
    public boolean chewingWorm;
    public int variant;
    public float geckoWalkBob;
    public boolean girthling;
    public GirthlingState girthlingState = GirthlingState.OVERTURNED;
    public int girthlingWeightStage;
    public int girthlingSequenceTicks;
}
