/*
 * Holds the per-frame values read by a cursed spider renderer. These are the body texture, item
 * render states for the head, bow, arrow and foliage, body and head scales and offsets, spawn drop
 * offset, bow pull and recoil, and display flags. The initial values act as defaults until
 * extraction overwrites the fields it sets.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.resources.Identifier;

public class CursedSpiderRenderState extends LivingEntityRenderState {
    public Identifier bodyTexture = Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/cinderfang_skitter.png");
    public final ItemStackRenderState cursedHead = new ItemStackRenderState();
    public final ItemStackRenderState bow = new ItemStackRenderState();
    public final ItemStackRenderState arrow = new ItemStackRenderState();
    public final ItemStackRenderState foliage = new ItemStackRenderState();
    public float visualScale = 1.0F;
    public float visualHeightScale = 1.0F;
    public float headScale = 1.04F;
    public float headYOffset = 0.80F;
    public float headZOffset = -0.23F;
    public float spawnDropOffset;
    public float gravebowPull;
    public float gravebowRecoil;
    public boolean showCursedHead = true;
    public boolean displaysBow;
    public boolean leafyCamouflage;
}
