package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Render state of the cursed fairy, shared by the First Evil's renderer; the models read only the
 * living state's age, look angles and walk animation.
 */
public final class CursedFairyRenderState extends LivingEntityRenderState {
}
