package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * The owl's render state, which adds nothing to the living-entity render state.
 */
public final class LibraryOwlRenderState extends LivingEntityRenderState {}
