/*
 * Draws the cursed king with the baked CursedKingModel layer and one fixed texture. Each frame it
 * copies boss-specific entity data into CursedKingRenderState, so the model's setupAnim reads only
 * that state.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.CursedKingEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class CursedKingRenderer
	extends MobRenderer<CursedKingEntity, CursedKingRenderState, CursedKingModel>
{
	private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
		"ghostworks", "textures/entity/cursed_king.png");
	
	public CursedKingRenderer(EntityRendererProvider.Context context)
	{
		// 1.15F is the shadow radius passed to MobRenderer.
		super(context, new CursedKingModel(
			context.bakeLayer(CursedKingModel.LAYER_LOCATION)), 1.15F);
	}
	
	@Override
	public Identifier getTextureLocation(CursedKingRenderState state)
	{
		return TEXTURE;
	}
	
	@Override
	public CursedKingRenderState createRenderState()
	{
		return new CursedKingRenderState();
	}
	
	@Override
	public void extractRenderState(
		CursedKingEntity entity, CursedKingRenderState state,
		float partialTicks)
	{
		// super fills the shared living-entity fields, such as the walk and head angles, first.
		// partialTicks is passed on to getAttackFrame so the attack pose can follow the render
		// frame rather than whole ticks.
		super.extractRenderState(entity, state, partialTicks);
		state.attack = entity.getAttack();
		state.attackFrame = entity.getAttackFrame(partialTicks);
		state.phase = entity.getPhase();
		state.awakened = entity.isAwakened();
	}
}
