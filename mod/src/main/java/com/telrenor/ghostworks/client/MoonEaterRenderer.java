/*
 * Builds the Moon Eater's renderer from three baked model layers and fills its render state each
 * frame. extractRenderState first lets the superclass fill the living-entity fields, then copies
 * four phase flags, two countdowns smoothed by the partial tick, and per-joint yaw and pitch.
 * MobRenderer draws the body with TEXTURE, and the two layers added in the constructor draw the
 * tongue with its own texture and the eyes through MoonEaterEyesLayer, all from the same state
 * object.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.MoonEaterEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.Identifier;

/**
 * Renders the Moon Eater's segmented body, its glowing eyes and its tongue. The three models read
 * one render state, so the tongue and eyes follow the head pose the body model computes.
 */
public final class MoonEaterRenderer extends MobRenderer<MoonEaterEntity, MoonEaterRenderState, MoonEaterModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/moon_eater.png");
    private static final Identifier TONGUE_TEXTURE = Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/moon_eater_tongue.png");

    public MoonEaterRenderer(EntityRendererProvider.Context context) {
        // 1.4F is the shadow radius.
        super(context, new MoonEaterModel(context.bakeLayer(MoonEaterModel.LAYER_LOCATION)), 1.4F);
        MoonEaterTongueModel tongue = new MoonEaterTongueModel(context.bakeLayer(MoonEaterTongueModel.LAYER_LOCATION));
        this.addLayer(new RenderLayer<>(this) {
            @Override
            public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
                    MoonEaterRenderState state, float yRot, float xRot) {
                // A colour of -1 is opaque white, so the tongue texture is drawn untinted.
                coloredCutoutModelCopyLayerRender(tongue, TONGUE_TEXTURE, poseStack, collector, lightCoords, state, -1, 1);
            }
        });
        this.addLayer(new MoonEaterEyesLayer(this, new MoonEaterEyesModel(context.bakeLayer(MoonEaterEyesModel.LAYER_LOCATION))));
    }

    @Override
    public Identifier getTextureLocation(MoonEaterRenderState state) {
        return TEXTURE;
    }

    @Override
    public MoonEaterRenderState createRenderState() {
        return new MoonEaterRenderState();
    }

    @Override
    public void extractRenderState(MoonEaterEntity entity, MoonEaterRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.coiling = entity.isCoiling();
        state.constellating = entity.isVenomConstellationActive();
        state.vulnerable = entity.isVulnerablePhase();
        state.winged = entity.isWingedPhase();
        // hurtTime counts down each tick, so subtracting the partial tick interpolates between
        // ticks; hurtTime 5 at partial 0.4 gives 4.6.
        state.hurtTicks = entity.hurtTime > 0 ? entity.hurtTime - partialTicks : 0.0F;
        int attackTicks = entity.getAttackAnimationTicks();
        // For example, 3 attack ticks left at partial 0.25 gives 2.75; zero ticks gives 0.
        state.attackTicks = attackTicks > 0 ? Math.max(0.0F, attackTicks - partialTicks) : 0.0F;
        state.attackDuration = MoonEaterEntity.getAttackAnimationDuration();
        // The joint arrays are final and reused, so every index from 0 to JOINTS - 1 is
        // overwritten each frame from the entity.
        for (int joint = 0; joint < MoonEaterRenderState.JOINTS; joint++) {
            state.jointYaw[joint] = entity.getJointYaw(joint);
            state.jointPitch[joint] = entity.getJointPitch(joint);
        }
    }
}
