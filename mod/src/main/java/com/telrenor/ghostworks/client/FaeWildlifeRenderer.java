/*
 * Renders fae wildlife with one model shared by every species and picks the texture from the kind
 * copied into the render state. extractRenderState copies the entity's kind and corrupted flag
 * each frame. getTextureLocation then reads only those two state fields, never the entity.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.FaeWildlifeEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class FaeWildlifeRenderer extends MobRenderer<FaeWildlifeEntity, FaeWildlifeRenderState, FaeWildlifeModel> {
	private static final Identifier WISP = texture("lantern_wisp");
	private static final Identifier CORRUPTED_WISP = texture("lantern_wisp_corrupted");
	private static final Identifier MOTH = texture("moonwing_moth");
	private static final Identifier NIXIE = texture("river_nixie");
	private static final Identifier FOX = texture("fae_fox");
	private static final Identifier FIREFLY = texture("firefly");

	/**
	 * Builds a ghostworks path of the form textures/entity/<name>.png. It is a method rather than
	 * a field, so DRAGONFLY can call it even though DRAGONFLY is declared below.
	 */
	private static Identifier texture(String name) {
		return Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/" + name + ".png");
	}
	private static final Identifier DRAGONFLY = texture("dragonfly");

	/**
	 * The base model and the glow layer each get their own model instance, both baked from the
	 * same layer location. The shadow radius is 0.28.
	 */
	public FaeWildlifeRenderer(EntityRendererProvider.Context context) {
		super(context, new FaeWildlifeModel(context.bakeLayer(FaeWildlifeModel.LAYER_LOCATION)), 0.28f);
		addLayer(new FaeWildlifeGlowLayer(this, new FaeWildlifeModel(context.bakeLayer(FaeWildlifeModel.LAYER_LOCATION))));
	}

	@Override
	public Identifier getTextureLocation(FaeWildlifeRenderState state) {
		// This switch expression has no default, so it must name every kind constant. Only the
		// wisp has a second texture, chosen by the corrupted flag.
		return switch (state.kind) {
			case WISP -> state.corrupted ? CORRUPTED_WISP : WISP;
			case MOTH -> MOTH;
			case NIXIE -> NIXIE;
			case FOX -> FOX;
			case FIREFLY -> FIREFLY;
			case DRAGONFLY -> DRAGONFLY;
		};
	}

	@Override
	public FaeWildlifeRenderState createRenderState() {
		return new FaeWildlifeRenderState();
	}

	@Override
	public void extractRenderState(FaeWildlifeEntity entity, FaeWildlifeRenderState state, float partialTicks) {
		super.extractRenderState(entity, state, partialTicks);
		state.kind = entity.kind();
		state.corrupted = entity.isCorrupted();
	}
}
