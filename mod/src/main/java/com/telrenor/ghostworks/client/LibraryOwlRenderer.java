/*
 * Renders the owl entity with a LibraryOwlModel baked from its layer, a shadow radius of 0.45 and
 * one fixed texture regardless of state. createRenderState supplies the owl-specific state type
 * that the model's setupAnim reads.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.LibraryOwlEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class LibraryOwlRenderer extends MobRenderer<LibraryOwlEntity, LibraryOwlRenderState, LibraryOwlModel> {
	private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/library_owl.png");

	public LibraryOwlRenderer(EntityRendererProvider.Context context) {
		super(context, new LibraryOwlModel(context.bakeLayer(LibraryOwlModel.LAYER_LOCATION)), 0.45F);
	}

	@Override
	public Identifier getTextureLocation(LibraryOwlRenderState state) {
		return TEXTURE;
	}

	@Override
	public LibraryOwlRenderState createRenderState() {
		return new LibraryOwlRenderState();
	}
}
