/*
 * Renders the matriarch with its base model, adds a glow layer and makes it pulse in one combat
 * state. extractRenderState copies the entity's combat state into the render state. submit then
 * reads that copy when it draws the frame.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.EverbloomMatriarchEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

public class EverbloomMatriarchRenderer
        extends MobRenderer<EverbloomMatriarchEntity, EverbloomMatriarchRenderState, EverbloomMatriarchModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("ghostworks",
            "textures/entity/everbloom_matriarch.png");

    public EverbloomMatriarchRenderer(EntityRendererProvider.Context context) {
        // The shadow radius is 1.05, and the glow layer gets its own model instance baked from the
        // same layer location.
        super(context, new EverbloomMatriarchModel(context.bakeLayer(EverbloomMatriarchModel.LAYER_LOCATION)), 1.05F);
        this.addLayer(new EverbloomMatriarchGlowLayer(this,
                new EverbloomMatriarchModel(context.bakeLayer(EverbloomMatriarchModel.LAYER_LOCATION))));
    }
    @Override
    public Identifier getTextureLocation(EverbloomMatriarchRenderState renderState) {
        return TEXTURE;
    }

    @Override
    public EverbloomMatriarchRenderState createRenderState() {
        return new EverbloomMatriarchRenderState();
    }

    @Override
    public void extractRenderState(EverbloomMatriarchEntity entity, EverbloomMatriarchRenderState state,
            float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Copying the value here lets submit read it from the render state alone, with no access
        // to the entity.
        state.combatState = entity.getCombatState();
    }

    @Override
    public void submit(EverbloomMatriarchRenderState state, PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
        // The push/pop pair keeps the pulse scale from leaking into whatever is drawn after this
        // entity.
        poseStack.pushPose();
        if (state.combatState == 2) {
            // Horizontal scale swings between 0.955 and 1.045 over about 26 ticks (2π / 0.24);
            // vertical scale moves at 35% of that, about ±0.016.
            float pulse = 1.0F + (float) Math.sin(state.ageInTicks * 0.24F) * 0.045F;
            poseStack.scale(pulse, 1.0F + (pulse - 1.0F) * 0.35F, pulse);
        }
        super.submit(state, poseStack, submitNodeCollector, cameraRenderState);
        poseStack.popPose();
    }
}
