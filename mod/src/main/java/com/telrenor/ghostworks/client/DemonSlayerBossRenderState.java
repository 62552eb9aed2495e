package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;

/**
 * Boss phase flags and up to three sword item states (right hand, left hand, mouth), filled by
 * DemonSlayerBossRenderer.
 */
public final class DemonSlayerBossRenderState extends LivingEntityRenderState {
    public int swordCount;
    public boolean invulnerablePhase;
    public boolean spinning;
    public final ItemStackRenderState rightSword = new ItemStackRenderState();
    public final ItemStackRenderState leftSword = new ItemStackRenderState();
    public final ItemStackRenderState mouthSword = new ItemStackRenderState();
}
