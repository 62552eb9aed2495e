/*
 * Renders the creature with its base texture plus an extra glow pass drawn by a second model
 * instance baked from the same layer. Before the model poses itself, extractRenderState copies
 * phase, attack, active arm and attack frame from the entity into a reusable state.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.BoneCarverEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

public final class BoneCarverRenderer
        extends MobRenderer<BoneCarverEntity, BoneCarverRenderState, BoneCarverModel> {
    public static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/bone_carver.png");

    public BoneCarverRenderer(EntityRendererProvider.Context context) {
        // The third argument is the shadow radius.
        super(context, new BoneCarverModel(context.bakeLayer(BoneCarverModel.LAYER)), 1.6F);
        BoneCarverModel glowModel = new BoneCarverModel(context.bakeLayer(BoneCarverModel.LAYER));
        // Submitted in order 1 with the eyes render type and the glow texture, reusing the posed
        // state.
        addLayer(new RenderLayer<>(this) {
            @Override
            public void submit(PoseStack pose, SubmitNodeCollector collector, int light, BoneCarverRenderState state, float yaw, float pitch) {
                // Packed light 0xF00000 for the emissive glow pass
                collector.order(1).submitModel(glowModel, state, pose,
                        RenderTypes.eyes(Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/bone_carver_glow.png")),
                        15728640, OverlayTexture.NO_OVERLAY, state.outlineColor, null);
            }
        });
    }

    @Override
    public Identifier getTextureLocation(BoneCarverRenderState state) {
        return TEXTURE;
    }

    @Override
    public BoneCarverRenderState createRenderState() {
        return new BoneCarverRenderState();
    }

    @Override
    public void extractRenderState(BoneCarverEntity entity, BoneCarverRenderState state, float partial) {
        super.extractRenderState(entity, state, partial);
        state.phase = entity.phase();
        state.attack = entity.attack();
        state.activeArm = entity.activeArm();
        // Adding the partial tick lets pulse curves move smoothly between ticks: tick frame 12
        // with partial 0.5 gives 12.5.
        state.frame = entity.attackFrame() + partial;
        state.exposed = entity.arrowVulnerable();
    }
}
