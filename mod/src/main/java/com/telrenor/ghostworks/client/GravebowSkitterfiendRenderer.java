/*
 * Renders the gravebow skitterfiend. It bakes the body model, attaches the glowing eyes layer with
 * its own baked model, and turns per-entity timers into render-state fields. Each frame,
 * extractRenderState computes head visibility, a spawn drop offset, bow pull and bow recoil.
 * submit then shifts the whole entity by the drop offset before normal mob rendering.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.GravebowSkitterfiendEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class GravebowSkitterfiendRenderer extends MobRenderer<GravebowSkitterfiendEntity, CursedSpiderRenderState, GravebowSkitterfiendModel> {
    /**
     * The spawn drop lasts 18 ticks and starts 2.25 units above the entity's position.
     */
    private static final float SPAWN_DROP_DURATION = 18.0F;
    private static final float SPAWN_DROP_HEIGHT = 2.25F;
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/gravebow_skitterfiend_purple.png");

    public GravebowSkitterfiendRenderer(EntityRendererProvider.Context context) {
        super(
                context,
                new GravebowSkitterfiendModel(context.bakeLayer(GravebowSkitterfiendModel.LAYER_LOCATION)),
                0.72F
        );
        this.addLayer(new GravebowSkitterfiendEyesLayer(
                this,
                new GravebowSkitterfiendEyesModel(context.bakeLayer(GravebowSkitterfiendEyesModel.LAYER_LOCATION))
        ));
    }

    @Override
    public Identifier getTextureLocation(CursedSpiderRenderState renderState) {
        return TEXTURE;
    }

    @Override
    public CursedSpiderRenderState createRenderState() {
        return new CursedSpiderRenderState();
    }

    @Override
    public void extractRenderState(GravebowSkitterfiendEntity entity, CursedSpiderRenderState renderState, float partialTick) {
        super.extractRenderState(entity, renderState, partialTick);
        renderState.showCursedHead = entity.shouldShowCursedHead();
        float dropProgress = Math.min(1.0F, Math.max(0.0F, (entity.tickCount + partialTick) / SPAWN_DROP_DURATION));
        // The offset eases out quadratically. At tick 0 it is 2.25. At tick 9 progress is 0.5, so
        // (0.5)² × 2.25 = 0.5625. From tick 18 on it stays 0. Entities without the drop animation
        // always get 0, and partialTick keeps the fall smooth between ticks.
        renderState.spawnDropOffset = entity.hasSpawnDropAnimation() ? (1.0F - dropProgress) * (1.0F - dropProgress) * SPAWN_DROP_HEIGHT : 0.0F;
        // Pull reaches 1 after 20 ticks of using the item. The eyes model multiplies it by 4, so
        // its aiming pose is already full after 5 ticks.
        renderState.gravebowPull = entity.isUsingItem()
                ? Mth.clamp((entity.getTicksUsingItem() + partialTick) / 20.0F, 0.0F, 1.0F)
                : 0.0F;
        renderState.gravebowRecoil = entity.getBowRecoil(partialTick);
    }

    @Override
    public void submit(CursedSpiderRenderState renderState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
        poseStack.pushPose();
        // The translation is pushed before the base submit, so the body and every attached layer,
        // including the eyes, drop together. The pop restores the stack afterwards.
        poseStack.translate(0.0F, renderState.spawnDropOffset, 0.0F);
        super.submit(renderState, poseStack, submitNodeCollector, cameraRenderState);
        poseStack.popPose();
    }
}
