/*
 * Renders the false villager with the vanilla villager texture and a FalseVillagerModel, plus the
 * cursed overlay layer. The constructor bakes one FalseVillagerCursedModel per cursed layer
 * location and passes them in the constructor's order. extractRenderState copies transformation
 * progress and vomit ticks each frame; the cursed layer gates its overlays on the progress and the
 * cursed model changes pose while the vomit ticks are positive.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.FalseVillagerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class FalseVillagerRenderer extends MobRenderer<FalseVillagerEntity, FalseVillagerRenderState, FalseVillagerModel> {
	private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/entity/villager/villager.png");

	/**
	 * The shadow radius is 0.5. The cursed models are separate instances baked from four different
	 * layer locations, not copies of the base model.
	 */
	public FalseVillagerRenderer(EntityRendererProvider.Context context) {
		super(context, new FalseVillagerModel(context.bakeLayer(FalseVillagerModel.LAYER_LOCATION)), 0.5f);
		addLayer(new FalseVillagerCursedLayer(
			this,
			new FalseVillagerCursedModel(context.bakeLayer(FalseVillagerCursedModel.BONE_LAYER)),
			new FalseVillagerCursedModel(context.bakeLayer(FalseVillagerCursedModel.FLESH_LAYER)),
			new FalseVillagerCursedModel(context.bakeLayer(FalseVillagerCursedModel.DECAY_LAYER)),
			new FalseVillagerCursedModel(context.bakeLayer(FalseVillagerCursedModel.EYES_LAYER))
		));
	}

	@Override
	public Identifier getTextureLocation(FalseVillagerRenderState state) {
		return TEXTURE;
	}

	@Override
	public FalseVillagerRenderState createRenderState() {
		return new FalseVillagerRenderState();
	}

	@Override
	public void extractRenderState(FalseVillagerEntity entity, FalseVillagerRenderState state, float partialTicks) {
		super.extractRenderState(entity, state, partialTicks);
		// Progress is sampled with partialTicks, so overlays appear at the interpolated value. The
		// vomit ticks are read as a plain count.
		state.transformationProgress = entity.getTransformationProgress(partialTicks);
		state.vomitTicks = entity.getVomitTicks();
	}
}
