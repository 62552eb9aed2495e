/*
 * Draws FirstCurseEntity with FirstEvilModel and a single texture at 1.62 times model size, with a
 * shadow radius of 1.35 and an eyes layer. Each frame the renderer fills a CursedFairyRenderState
 * from the entity, and submit scales the pose stack around the standard mob submission.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.FirstCurseEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

public class FirstEvilRenderer extends MobRenderer<FirstCurseEntity, CursedFairyRenderState, FirstEvilModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("ghostworks",
            "textures/entity/gravebow_skitterfiend.png");

    public FirstEvilRenderer(EntityRendererProvider.Context context) {
        super(context, new FirstEvilModel(context.bakeLayer(FirstEvilModel.LAYER_LOCATION)), 1.35F);
        // The eyes layer gets its own model, baked from FirstEvilEyesModel's layer rather than the
        // body layer.
        this.addLayer(new FirstEvilEyesLayer(this,
                new FirstEvilEyesModel(context.bakeLayer(FirstEvilEyesModel.LAYER_LOCATION))));
    }

    @Override
    public Identifier getTextureLocation(CursedFairyRenderState renderState) {
        return TEXTURE;
    }

    @Override
    public CursedFairyRenderState createRenderState() {
        return new CursedFairyRenderState();
    }

    @Override
    public void extractRenderState(FirstCurseEntity entity, CursedFairyRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Copies the entity type into the state, on top of the fields the parent extracts.
        state.entityType = entity.getType();
    }

    @Override
    public void submit(CursedFairyRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
            CameraRenderState camera) {
        // Push and pop confine the scale to this entity, so later submissions on the shared pose
        // stack are unaffected.
        poseStack.pushPose();
        poseStack.scale(1.62F, 1.62F, 1.62F);
        super.submit(state, poseStack, submitNodeCollector, camera);
        poseStack.popPose();
    }
}
