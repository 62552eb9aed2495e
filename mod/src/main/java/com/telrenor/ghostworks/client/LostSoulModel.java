/*
 * Builds and animates the floating lost-soul model, one layer per variant. createLayer shapes a
 * head, a body with a heart and eight hanging strips with tips, two arms with hands and three
 * fingers each, and six loose shards; variants 1–3 change hoods, limb lengths and poses. The
 * constructor fetches these parts by the names createLayer gives them. setupAnim drives everything
 * from age, look angles, variant and soulPose, showing the shards only for variant 2.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.LostSouls;

import java.util.Arrays;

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

public final class LostSoulModel extends EntityModel<LostSoulRenderState> {
	/**
	 * Position i matches the variant index passed to createLayer and used by LostSoulRenderer.
	 */
	public static final ModelLayerLocation[] LAYERS = Arrays.stream(LostSouls.NAMES)
			.map(name -> new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", name), "main")).toArray(ModelLayerLocation[]::new);

	private final ModelPart head;
	private final ModelPart body;
	private final ModelPart leftArm;
	private final ModelPart rightArm;
	private final ModelPart leftHand;
	private final ModelPart rightHand;
	private final ModelPart heart;
	private final ModelPart[] strips = new ModelPart[8];
	private final ModelPart[] tips = new ModelPart[8];
	private final ModelPart[] shards = new ModelPart[6];

	public LostSoulModel(ModelPart root) {
		super(root);
		head = root.getChild("head");
		body = root.getChild("body");
		heart = body.getChild("heart");
		leftArm = root.getChild("left_arm");
		rightArm = root.getChild("right_arm");
		leftHand = leftArm.getChild("hand");
		rightHand = rightArm.getChild("hand");

		for (int i = 0; i < 8; i++) {
			strips[i] = body.getChild("strip" + i);
			tips[i] = strips[i].getChild("tip");
		}

		for (int i = 0; i < 6; i++) {
			shards[i] = root.getChild("shard" + i);
		}
	}

	public static LayerDefinition createLayer(int variant) {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();

		// Variant 1 is veiled, 2 is fractured and 3 is mourner; any other value, such as 0, gets
		// the plain shape.
		boolean veiled = variant == 1;
		boolean fractured = variant == 2;
		boolean mourner = variant == 3;

		PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-4.0F, -4.0F, -4.0F, 8.0F, 8.0F, 8.0F),
				PartPose.offset(0.0F, mourner ? 5.0F : 2.0F, mourner ? -4.0F : 0.0F));

		if (veiled || mourner) {
			head.addOrReplaceChild("hood", CubeListBuilder.create()
					.texOffs(64, 0).addBox(-5.0F, -5.0F, -3.0F, 10.0F, 1.0F, 9.0F)
					.addBox(-5.0F, -4.0F, -3.0F, 1.0F, 10.0F, 9.0F)
					.addBox(4.0F, -4.0F, -3.0F, 1.0F, 10.0F, 9.0F)
					.addBox(-4.0F, -4.0F, 5.0F, 8.0F, 10.0F, 1.0F), PartPose.ZERO);
		}

		PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
						.texOffs(0, 20).addBox(-4.0F, 0.0F, -2.0F, 8.0F, fractured ? 7.0F : 9.0F, 4.0F),
				PartPose.offsetAndRotation(0.0F, 7.0F, 0.0F, mourner ? 0.32F : 0.0F, 0.0F, 0.0F));

		body.addOrReplaceChild("heart", CubeListBuilder.create()
				.texOffs(48, 0).addBox(-1.5F, -1.5F, -1.0F, 3.0F, 3.0F, 2.0F), PartPose.offset(0.0F, 3.0F, -2.6F));

		for (int side : new int[]{-1, 1}) {
			// Side -1 creates right_arm at negative x, and side +1 creates left_arm.
			PartDefinition arm = root.addOrReplaceChild(side < 0 ? "right_arm" : "left_arm",
					CubeListBuilder.create().texOffs(32, 20).addBox(-1.5F, 0.0F, -1.5F, 3.0F, veiled ? 10.0F : 8.0F, 3.0F),
					PartPose.offset(side * (fractured ? 7.0F : 5.5F), 7.0F, 0.0F));

			PartDefinition hand = arm.addOrReplaceChild("hand", CubeListBuilder.create()
					.texOffs(48, 20).addBox(-1.5F, 0.0F, -1.0F, 3.0F, 5.0F, 2.0F),
					PartPose.offset(0.0F, fractured ? 11.0F : veiled ? 10.0F : 8.0F, 0.0F));

			for (int finger = 0; finger < 3; finger++) {
				hand.addOrReplaceChild("finger" + finger, CubeListBuilder.create()
						.texOffs(60, 24).addBox(0.0F, 0.0F, 0.0F, 0.75F, veiled ? 5.0F : 2.0F, 1.0F),
						PartPose.offset(-1.5F + finger, 5.0F, 0.0F));
			}
		}

		for (int i = 0; i < 8; i++) {
			// The strips are spaced 45° apart on an ellipse of radius 3.3 in x and 2 in z. Their
			// lengths cycle 5, 6, 7, and each tip is offset by that same length so it hangs from
			// the strip's end.
			float angle = i * Mth.TWO_PI / 8.0F;
			PartDefinition strip = body.addOrReplaceChild("strip" + i, CubeListBuilder.create()
					.texOffs(0, 40).addBox(-1.1F, 0.0F, -0.5F, 2.2F, 5 + i % 3, 1.0F),
					PartPose.offset(Mth.cos(angle) * 3.3F, fractured ? 10.0F : 8.0F, Mth.sin(angle) * 2.0F));

			strip.addOrReplaceChild("tip", CubeListBuilder.create()
					.texOffs(12, 40).addBox(-0.7F, 0.0F, -0.4F, 1.4F, 4 + i % 3, 0.8F), PartPose.offset(0.0F, 5 + i % 3, 0.0F));
		}

		for (int i = 0; i < 6; i++) {
			root.addOrReplaceChild("shard" + i, CubeListBuilder.create()
					.texOffs(24, 40).addBox(-1.5F, -1.5F, -1.5F, 3.0F, 3.0F, 3.0F), PartPose.offset(0.0F, 12 + i, 0.0F));
		}

		return LayerDefinition.create(mesh, 128, 64);
	}

	@Override
	public void setupAnim(LostSoulRenderState state) {
		super.setupAnim(state);

		float time = state.ageInTicks;
		// Any positive soulPose counts as hunting, and a value of 2 also counts as a strike.
		boolean hunting = state.soulPose > 0;
		boolean strike = state.soulPose == 2;
		float sway = Mth.sin(time * (hunting ? 0.15F : 0.08F));

		root().y += Mth.sin(time * 0.1F) * 0.9F;
		root().zRot = Mth.sin(time * 0.07F + state.variant) * (hunting ? 0.09F : 0.04F);
		root().xRot = hunting ? 0.16F + sway * 0.035F : 0.0F;
		body.yRot = Mth.sin(time * 0.075F) * 0.12F;
		body.zRot = Mth.sin(time * 0.11F + 1.0F) * 0.06F;
		head.yRot = state.yRot * Mth.DEG_TO_RAD;
		// The state's look angles are in degrees and are converted to radians here; the mourner
		// adds a steeper base tilt.
		head.xRot = (state.variant == 3 ? 0.28F : 0.1F) + state.xRot * Mth.DEG_TO_RAD + sway * 0.05F;
		head.y += sway * 0.45F;
		body.y += sway * 0.4F;

		// The reach angle, from highest to lowest priority, is -1.65 for a strike, -0.9 for
		// hunting, -0.65 for an idle mourner and -0.12 otherwise.
		float reach = strike ? -1.65F : hunting ? -0.9F : (state.variant == 3 ? -0.65F : -0.12F);
		leftArm.xRot = reach + sway * 0.1F;
		rightArm.xRot = reach - sway * 0.1F;
		leftArm.zRot = state.variant == 3 && !hunting ? 0.65F : -0.18F - sway * 0.08F;
		// The right arm mirrors the left arm's roll.
		rightArm.zRot = -leftArm.zRot;
		leftHand.xRot = strike ? -0.40F : -0.25F + Mth.sin(time * 0.15F) * 0.2F;
		rightHand.xRot = strike ? -0.40F : -0.25F + Mth.sin(time * 0.15F + 1.6F) * 0.2F;
		leftHand.zRot = Mth.sin(time * 0.11F) * 0.15F;
		rightHand.zRot = -Mth.sin(time * 0.11F + 1.0F) * 0.15F;

		for (int i = 0; i < 3; i++) {
			leftHand.getChild("finger" + i).xRot = -0.15F + Mth.sin(time * 0.17F + i) * (hunting ? 0.25F : 0.1F);
			rightHand.getChild("finger" + i).xRot = -0.15F + Mth.sin(time * 0.17F + i + 1.0F) * (hunting ? 0.25F : 0.1F);
		}

		float pulse = 1.0F + Mth.sin(time * (hunting ? 0.30F : 0.12F)) * 0.09F;
		// The heart scales uniformly between 0.91 and 1.09, and beats faster while hunting.
		heart.xScale = heart.yScale = heart.zScale = pulse;

		for (int i = 0; i < 8; i++) {
			// The fractured variant shows only the even strips, four of the eight.
			strips[i].visible = state.variant != 2 || i % 2 == 0;
			strips[i].xRot = Mth.sin(time * 0.075F + i) * 0.26F + (hunting ? 0.48F : 0.0F);
			strips[i].zRot = Mth.cos(time * 0.055F + i) * 0.13F;
			tips[i].xRot = Mth.sin(time * 0.075F + i - 0.7F) * 0.35F + (hunting ? 0.15F : 0.0F);
		}

		for (int i = 0; i < 6; i++) {
			shards[i].visible = state.variant == 2;
			float angle = time * 0.018F + i * Mth.TWO_PI / 6.0F;
			// At time 0, shard 0 is at x 6 (7 during a strike), z 0 and y 4; each further shard is
			// 60° around the orbit and 3 units higher.
			shards[i].x = Mth.cos(angle) * (strike ? 7 : 6);
			shards[i].z = Mth.sin(angle) * 3.5F;
			shards[i].y = 4 + i * 3 + Mth.sin(time * 0.08F + i);
			shards[i].xRot = angle * 0.4F;
			shards[i].yRot = angle;
		}

		// The fractured variant lifts the head 1 unit and bobs the two arms in opposite
		// directions.
		if (state.variant == 2) {
			head.y -= 1.0F;
			leftArm.y += sway;
			rightArm.y -= sway;
		}
	}
}
