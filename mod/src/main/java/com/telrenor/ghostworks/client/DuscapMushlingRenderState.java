/*
 * Carries per-frame mushling flags: sitting picks the seated pose, verdant or end shows the cap
 * details, and end selects the end glow texture.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class DuscapMushlingRenderState extends LivingEntityRenderState {
    public boolean sitting;
    public boolean verdant;
    public boolean end;
}
