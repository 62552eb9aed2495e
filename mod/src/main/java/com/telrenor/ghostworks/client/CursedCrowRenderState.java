/*
 * Gives the crow renderer and model their own state type, holding only inherited fields.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class CursedCrowRenderState extends LivingEntityRenderState {
}
