/*
 * Renders the butcher with the vanilla villager model baked from the wandering trader layer and a
 * mod texture, adding a head layer and a crossed-arms item layer. Extraction fills the villager
 * render state, the held-item fields and the unhappy flag.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.GloamButcherEntity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.npc.VillagerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.CrossedArmsItemLayer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.state.HoldingEntityRenderState;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.resources.Identifier;

public class GloamButcherRenderer extends MobRenderer<GloamButcherEntity, VillagerRenderState, VillagerModel> {
	private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
			"ghostworks",
			"textures/entity/gloam_butcher.png"
	);

	public GloamButcherRenderer(EntityRendererProvider.Context context) {
		// The last argument is the shadow radius.
		super(
				context,
				new VillagerModel(context.bakeLayer(ModelLayers.WANDERING_TRADER)),
				0.5f
		);

		// Give him the visible villager/wandering trader equipment layers.
		addLayer(new CustomHeadLayer<>(
				this,
				context.getModelSet(),
				context.getPlayerSkinRenderCache()
		));
		addLayer(new CrossedArmsItemLayer<>(this));
	}

	@Override
	public Identifier getTextureLocation(VillagerRenderState state) {
		return TEXTURE;
	}

	@Override
	public VillagerRenderState createRenderState() {
		return new VillagerRenderState();
	}

	@Override
	public void extractRenderState(GloamButcherEntity entity, VillagerRenderState state, float partialTicks) {
		// The base call fills the common living-entity fields before the holding and unhappy
		// fields are added to the same state.
		super.extractRenderState(entity, state, partialTicks);

		// Extract what item this entity is holding for the held-item render layer.
		HoldingEntityRenderState.extractHoldingEntityRenderState(entity, state, itemModelResolver);

		// Any positive unhappy counter sets isUnhappy, while zero or below leaves it false.
		state.isUnhappy = entity.getUnhappyCounter() > 0;
	}
}
