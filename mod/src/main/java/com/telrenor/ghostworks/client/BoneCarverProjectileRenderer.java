package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.BoneCarverProjectile;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;

/**
 * The Bone Carver's spike flies as its thrown bone item, drawn larger than a plain thrown item.
 */
public final class BoneCarverProjectileRenderer extends ThrownItemRenderer<BoneCarverProjectile> {
    public BoneCarverProjectileRenderer(EntityRendererProvider.Context context) {
        super(context, 1.5F);
    }
}
