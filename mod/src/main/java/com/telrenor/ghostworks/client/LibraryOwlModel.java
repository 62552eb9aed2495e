/*
 * Defines the library owl's geometry on a 64 by 64 texture: a body, a head with two tufts and a
 * beak, and two wings. It animates the wings with a steady flap driven by entity age and turns the
 * head to the state's look angles.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class LibraryOwlModel extends EntityModel<LibraryOwlRenderState> {
	/**
	 * The layer key the renderer passes to bakeLayer to build this model.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", "library_owl"), "main");
	private final ModelPart head;
	private final ModelPart leftWing;
	private final ModelPart rightWing;

	public LibraryOwlModel(ModelPart root) {
		super(root);
		// These child names must match the ones registered in createBodyLayer.
		head = root.getChild("head");
		leftWing = root.getChild("left_wing");
		rightWing = root.getChild("right_wing");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		root.addOrReplaceChild("body", CubeListBuilder.create()
				.texOffs(0, 16).addBox(-3F, -5F, -2.5F, 6F, 8F, 5F)
				.texOffs(22, 16).addBox(-2.3F, 2F, -1.8F, 4.6F, 4F, 3.6F), PartPose.offset(0F, 16F, 0F));
		root.addOrReplaceChild("head", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-4F, -4F, -3.8F, 8F, 7F, 7F)
				.texOffs(30, 0).addBox(-3.8F, -6F, -1F, 2.8F, 3F, 2F)
				.texOffs(40, 0).addBox(1F, -6F, -1F, 2.8F, 3F, 2F)
				.texOffs(30, 6).addBox(-1F, -0.2F, -5F, 2F, 2F, 2F), PartPose.offset(0F, 9F, -0.4F));
		// The wings rest at plus or minus 0.35 radians. The right wing mirrors the left wing's
		// boxes into negative x and reuses the same texture offsets.
		root.addOrReplaceChild("left_wing", CubeListBuilder.create()
				.texOffs(0, 32).addBox(0F, -2F, -1F, 11F, 5F, 2F)
				.texOffs(0, 40).addBox(5F, 2F, -0.8F, 9F, 3F, 1.6F), PartPose.offsetAndRotation(2.5F, 14F, 0F, 0F, 0F, -0.35F));
		root.addOrReplaceChild("right_wing", CubeListBuilder.create()
				.texOffs(0, 32).mirror().addBox(-11F, -2F, -1F, 11F, 5F, 2F)
				.texOffs(0, 40).mirror().addBox(-14F, 2F, -0.8F, 9F, 3F, 1.6F), PartPose.offsetAndRotation(-2.5F, 14F, 0F, 0F, 0F, 0.35F));
		// The 64 by 64 size must match the texture image.
		return LayerDefinition.create(mesh, 64, 64);
	}

	@Override
	public void setupAnim(LibraryOwlRenderState state) {
		super.setupAnim(state);
		// A sine of age times 0.82 repeats about every 7.7 ticks and swings 0.72 radians each way.
		float flap = Mth.sin(state.ageInTicks * 0.82F) * 0.72F;
		// The flap is applied with opposite signs, so the wings move symmetrically; at a peak the
		// left wing is at -1.07 and the right at 1.07.
		leftWing.zRot = -0.35F - flap;
		rightWing.zRot = 0.35F + flap;
		// The state angles are in degrees and part rotations are in radians.
		head.yRot = state.yRot * ((float) Math.PI / 180F);
		head.xRot = state.xRot * ((float) Math.PI / 180F);
	}
}
