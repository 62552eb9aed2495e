/*
 * Renders the cursed animal entity with the vanilla panda model and render state but its own
 * texture. A mold growth layer is added on top, built from its own baked panda layer rather than
 * the base model.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.CursedAnimalEntity;

import net.minecraft.client.model.animal.panda.PandaModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.PandaRenderState;
import net.minecraft.resources.Identifier;

public final class CursedPandaRenderer extends MobRenderer<CursedAnimalEntity, PandaRenderState, PandaModel> {
	private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
			"ghostworks",
			"textures/entity/cursed_panda.png"
	);

	public CursedPandaRenderer(EntityRendererProvider.Context context) {
		// 0.9 is the shadow radius. The base model is baked from the standard panda layer, so only
		// the texture sets this look apart.
		super(context, new PandaModel(context.bakeLayer(ModelLayers.PANDA)), 0.9F);
		// The mold layer gets its own model baked from MoldGrowthModel.PANDA_LAYER, with this
		// renderer as its parent.
		addLayer(new MoldGrowthLayer<>(
				this,
				new MoldGrowthModel<>(context.bakeLayer(MoldGrowthModel.PANDA_LAYER))
		));
	}

	@Override
	public Identifier getTextureLocation(PandaRenderState renderState) {
		return TEXTURE;
	}

	@Override
	public PandaRenderState createRenderState() {
		return new PandaRenderState();
	}
}
