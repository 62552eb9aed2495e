/*
 * Builds and animates the crab-shaped model for the Hollowback minions. layer(variant) creates a
 * body with six legs, each with a foot, and two arms, each with a claw and a finger, then adds
 * decorations for the given variant. The constructor looks up body, leg0–leg5 and arm0–arm1 by
 * name, so any layer passed to it must have been built by layer(). setupAnim then bobs and rolls
 * the body, swings the legs and arms with the walk cycle, and raises the claws while a crab's
 * windup is active.
 */
package com.telrenor.ghostworks.client;

import java.util.stream.Stream;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class HollowbackMinionModel extends EntityModel<LivingEntityRenderState> {
	/**
	 * Index i of this array holds the layer for variant i in the range 0–3; the renderer uses
	 * CRAB_LAYER instead for variant 4.
	 */
	public static final ModelLayerLocation[] LAYERS = Stream.of("brood_scavenger", "brood_clawguard", "brood_gardener", "brood_archive_keeper")
			.map(name -> new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", name), "main")).toArray(ModelLayerLocation[]::new);

	public static final ModelLayerLocation CRAB_LAYER = new ModelLayerLocation(
			Identifier.fromNamespaceAndPath("ghostworks", "hollowback_crab"), "main");

	private final ModelPart body;
	private final ModelPart[] legs = new ModelPart[6];
	private final ModelPart[] arms = new ModelPart[2];

	/**
	 * Every name looked up here must exist in the layer, so a mesh not built by layer() cannot be
	 * used.
	 */
	public HollowbackMinionModel(ModelPart root) {
		super(root);
		body = root.getChild("body");

		for (int i = 0; i < 6; i++) {
			legs[i] = body.getChild("leg" + i);
		}

		for (int i = 0; i < 2; i++) {
			arms[i] = body.getChild("arm" + i);
		}
	}

	public static LayerDefinition layer(int variant) {
		MeshDefinition mesh = new MeshDefinition();

		PartDefinition body = mesh.getRoot().addOrReplaceChild("body", CubeListBuilder.create()
						.texOffs(0, 0).addBox(-7.0F, -5.0F, -7.0F, 14.0F, 7.0F, 14.0F)
						.texOffs(0, 24).addBox(-5.0F, -7.0F, -5.0F, 10.0F, 2.2F, 10.0F),
				PartPose.offset(0.0F, 16.0F, 0.0F));

		body.addOrReplaceChild("eyes", CubeListBuilder.create()
				.texOffs(56, 0).addBox(-4.0F, -2.0F, -8.0F, 2.0F, 2.0F, 1.2F)
				.addBox(2.0F, -2.0F, -8.0F, 2.0F, 2.0F, 1.2F), PartPose.ZERO);

		for (int i = 0; i < 6; i++) {
			// Legs 0–2 sit on the negative-x side and legs 3–5 on the positive-x side.
			int side = i < 3 ? -1 : 1;

			PartDefinition leg = body.addOrReplaceChild("leg" + i, CubeListBuilder.create()
							.texOffs(0, 40).addBox(side < 0 ? -8.0F : 0.0F, -1.0F, -1.5F, 8.0F, 3.0F, 3.0F),
					PartPose.offsetAndRotation(side * 6, i % 3 * 0.15F, (i % 3 - 1) * 5, 0.0F,
							side * (i % 3 - 1) * -0.4F, side * 0.25F));

			leg.addOrReplaceChild("foot", CubeListBuilder.create()
							.texOffs(24, 40).addBox(-1.3F, 0.0F, -1.3F, 2.6F, 8.0F, 2.6F),
					PartPose.offsetAndRotation(side * 8, 0.0F, 0.0F, 0.0F, 0.0F, side * -0.35F));
		}

		for (int i = 0; i < 2; i++) {
			int side = i == 0 ? -1 : 1;
			// && binds tighter than ||, so variant 1 enlarges only arm0 (the negative-x arm), and
			// variant 4 enlarges both.
			boolean big = variant == 1 && i == 0 || variant == 4;

			PartDefinition arm = body.addOrReplaceChild("arm" + i, CubeListBuilder.create()
							.texOffs(0, 40).addBox(-1.8F, -1.8F, -7.0F, 3.6F, 3.6F, 8.0F),
					PartPose.offsetAndRotation(side * 6, 0.0F, -5.0F, 0.0F, side * -0.3F, 0.0F));

			arm.addOrReplaceChild("claw", CubeListBuilder.create()
					.texOffs(big ? 24 : 40, 20).addBox(big ? -4.0F : -2.0F, big ? -4.0F : -2.0F, -7.0F,
							big ? 8.0F : 4.0F, big ? 8.0F : 4.0F, 7.0F), PartPose.offset(0.0F, 0.0F, -6.0F));

			arm.addOrReplaceChild("finger", CubeListBuilder.create()
					.texOffs(44, 44).addBox(-1.0F, -1.5F, -6.0F, 2.0F, 3.0F, 6.0F),
					PartPose.offset(3.2F, 0.0F, -7.2F));
		}

		// Each variant from 0 to 4 adds its own set of parts; any other value adds none.
		if (variant == 0) {
			body.addOrReplaceChild("scrap", CubeListBuilder.create()
					.texOffs(0, 24).addBox(-6.0F, -11.0F, -2.0F, 5.0F, 4.2F, 6.0F)
					.addBox(1.0F, -9.0F, -4.0F, 3.8F, 2.2F, 8.0F), PartPose.ZERO);
		}

		if (variant == 1) {
			body.addOrReplaceChild("plate", CubeListBuilder.create()
					.texOffs(0, 0).addBox(-6.0F, -9.0F, -6.0F, 12.0F, 3.0F, 12.0F), PartPose.ZERO);
		}

		if (variant == 4) {
			body.addOrReplaceChild("ancient_shell", CubeListBuilder.create()
					.texOffs(0, 0).addBox(-6.0F, -9.0F, -5.0F, 12.0F, 3.0F, 12.0F)
					.texOffs(0, 24).addBox(-4.0F, -11.0F, -3.0F, 8.0F, 2.0F, 8.0F), PartPose.ZERO);

			for (int i = 0; i < 3; i++) {
				// With i*4-4, the three ridges sit at x = -4, 0 and 4.
				body.addOrReplaceChild("shell_ridge" + i, CubeListBuilder.create()
						.texOffs(24, 40).addBox(-1.0F, -2.0F, -5.0F, 2.0F, 3.0F, 10.0F),
						PartPose.offset(i * 4 - 4, -9.0F, 0.0F));
			}
		}

		if (variant == 2) {
			for (int i = 0; i < 3; i++) {
				body.addOrReplaceChild("mushroom" + i, CubeListBuilder.create()
						.texOffs(32, 50).addBox(-0.5F, -5.0F, -0.5F, 1.0F, 5.0F, 1.0F)
						.texOffs(40, 52).addBox(-2.5F, -6.0F, -2.5F, 5.0F, 2.0F, 5.0F),
						PartPose.offset(i * 4 - 4, -6.0F - i * 0.4F, i % 2 * 4 - 2));
			}
		}

		if (variant == 3) {
			body.addOrReplaceChild("book", CubeListBuilder.create()
					.texOffs(0, 24).addBox(-4.0F, -9.0F, -4.8F, 8.0F, 2.2F, 9.6F), PartPose.ZERO);

			for (int i = 0; i < 3; i++) {
				body.addOrReplaceChild("vial" + i, CubeListBuilder.create()
						.texOffs(56, 8).addBox(-1.0F, -5.0F, -1.0F, 2.0F, 5.0F, 2.0F),
						PartPose.offset(i * 3.8F - 3.8F, -5.8F, 5.0F));
			}
		}

		return LayerDefinition.create(mesh, 64, 64);
	}

	@Override
	public void setupAnim(LivingEntityRenderState state) {
		// The += adjustments below build on the layer pose, which super.setupAnim restores each
		// frame; without that reset they would add up from frame to frame.
		super.setupAnim(state);

		float walk = state.walkAnimationPos * 1.4F;
		// Clamping the speed to 1 caps every walk-driven amplitude at its listed factor.
		float speed = Math.min(state.walkAnimationSpeed, 1.0F);

		body.y += Mth.sin(state.ageInTicks * 0.1F) * 0.25F;
		body.zRot = Mth.sin(walk) * speed * 0.06F;

		for (int i = 0; i < 6; i++) {
			// Since sin(x + i·π) equals ±sin(x), legs 0, 2 and 4 swing in phase with each other
			// and opposite to legs 1, 3 and 5.
			legs[i].yRot += Mth.sin(walk + i * Mth.PI) * speed * 0.45F;
			legs[i].zRot += Mth.cos(walk + i * Mth.PI) * speed * 0.2F;
		}

		for (int i = 0; i < 2; i++) {
			// xRot is assigned rather than added, giving an idle bob between -0.2 and -0.04 rad;
			// the two arms are offset in phase by 1.
			arms[i].xRot = -0.12F + Mth.sin(state.ageInTicks * 0.12F + i) * 0.08F;
			arms[i].yRot += Mth.sin(walk + i * Mth.PI) * speed * 0.2F;
			arms[i].getChild("finger").yRot = 0.3F + Mth.sin(state.ageInTicks * 0.17F + i) * 0.22F;

			if (state instanceof HollowbackRenderState crab && crab.clawWindup > 0) {
				// This overrides the idle pose. A windup of 22 gives xRot 0, 11 gives -0.7, and 1
				// gives about -1.34, so lower counts raise the claw further.
				arms[i].xRot = -1.4F * (1.0F - crab.clawWindup / 22.0F);
				arms[i].getChild("finger").yRot = 0.8F;
			}
		}
	}
}
