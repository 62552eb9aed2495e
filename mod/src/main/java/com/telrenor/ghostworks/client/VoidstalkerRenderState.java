/*
 * Per-frame data for the voidstalker model and renderer: two flags plus the item state used to
 * draw the wand.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;

public class VoidstalkerRenderState extends LivingEntityRenderState {
    public final ItemStackRenderState wand = new ItemStackRenderState();
    public boolean ascended;
    public boolean crippled;
}
