/*
 * Renders the cursed animal entity with the vanilla pig model and render state but its own
 * texture. It adds a mold growth layer and a rib layer, each with a model baked from its own layer
 * key.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.CursedAnimalEntity;

import net.minecraft.client.model.animal.pig.PigModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.PigRenderState;
import net.minecraft.resources.Identifier;

public final class CursedPigRenderer extends MobRenderer<CursedAnimalEntity, PigRenderState, PigModel> {
	private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
			"ghostworks",
			"textures/entity/cursed_pig.png"
	);

	public CursedPigRenderer(EntityRendererProvider.Context context) {
		// 0.7 is the shadow radius; the base model comes from the standard pig layer.
		super(context, new PigModel(context.bakeLayer(ModelLayers.PIG)), 0.7F);
		// Layers draw in the order they are added, so the rib layer is drawn after the mold layer.
		addLayer(new MoldGrowthLayer<>(
				this,
				new MoldGrowthModel<>(context.bakeLayer(MoldGrowthModel.PIG_LAYER))
		));
		addLayer(new CursedRibLayer<>(
				this,
				new CursedRibModel<>(context.bakeLayer(CursedRibModel.PIG_LAYER))
		));
	}

	@Override
	public Identifier getTextureLocation(PigRenderState renderState) {
		return TEXTURE;
	}

	@Override
	public PigRenderState createRenderState() {
		return new PigRenderState();
	}
}
