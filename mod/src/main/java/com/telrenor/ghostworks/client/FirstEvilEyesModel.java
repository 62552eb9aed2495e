/*
 * Defines a two-box eye mesh and animates it independently with a slow vertical breathing bob, a
 * small fast twitch roll, and a damped share of the look direction. The mesh is baked through
 * LAYER_LOCATION and drawn by FirstEvilEyesLayer over a FirstEvilModel render.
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

public class FirstEvilEyesModel extends EntityModel<CursedFairyRenderState> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", "first_evil_eyes"), "main");
	private final ModelPart skull;

	public FirstEvilEyesModel(ModelPart root) {
		super(root);
		this.skull = root.getChild("skull");
	}

	/**
	 * Both eye boxes hang on a single skull part whose pivot is 0, 11.1, -6. Any change to that y
	 * must also be made in setupAnim, which overwrites y every frame.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		root.addOrReplaceChild("skull", CubeListBuilder.create()
			.texOffs(0, 0).addBox(-3.10f, -1.80f, -4.36f, 1.90f, 1.60f, 0.34f)
			.texOffs(0, 0).addBox(1.20f, -1.80f, -4.36f, 1.90f, 1.60f, 0.34f),
			PartPose.offset(0.0f, 11.1f, -6.0f));
		return LayerDefinition.create(mesh, 16, 16);
	}

	@Override
	public void setupAnim(CursedFairyRenderState state) {
		super.setupAnim(state);
		float age = state.ageInTicks;
		// The breathing sine has a period of about 2π / 0.13 ≈ 48 ticks. It moves the skull up to
		// 0.12 units around its resting y of 11.1.
		float breathe = Mth.sin(age * 0.13f);
		// Two faster sines are summed, so the roll never exceeds 0.025 + 0.012 = 0.037 rad.
		float twitch = Mth.sin(age * 0.91f) * 0.025f + Mth.sin(age * 2.7f) * 0.012f;
		this.skull.y = 11.1f + breathe * 0.12f;
		// The skull follows only 18% of the look pitch, offset by -0.04, and 22% of the yaw. For
		// example, a 30-degree pitch gives 0.5236 × 0.18 − 0.04 ≈ 0.054 rad.
		this.skull.xRot = state.xRot * (float) (Math.PI / 180.0) * 0.18f - 0.04f;
		this.skull.yRot = state.yRot * (float) (Math.PI / 180.0) * 0.22f;
		this.skull.zRot = twitch;
	}
}
