/*
 * Defines and animates a small creature model. createBodyLayer builds the part tree on a 64 by 64
 * texture, the constructor looks up the parts by the same names, and setupAnim poses them each
 * frame from a GobblingRenderState. Walking drives a hop, a foot swing and a tail sway, while
 * eating and an occasional gobble open the mouth. The excited flag speeds up the tail.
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

public final class GobblingModel extends EntityModel<GobblingRenderState> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
			Identifier.fromNamespaceAndPath("ghostworks", "gobbling"),
			"main"
	);

	private final ModelPart body;
	private final ModelPart head;
	private final ModelPart upperMouth;
	private final ModelPart lowerMouth;
	private final ModelPart tongue;
	private final ModelPart leftEar;
	private final ModelPart rightEar;
	private final ModelPart tail;
	private final ModelPart leftFoot;
	private final ModelPart rightFoot;

	public GobblingModel(ModelPart root) {
		super(root);
		// Names here must match those in createBodyLayer, with tongue under lower_mouth and the
		// mouths and ears under head, or the lookup fails.
		body = root.getChild("body");
		head = root.getChild("head");
		upperMouth = head.getChild("upper_mouth");
		lowerMouth = head.getChild("lower_mouth");
		tongue = lowerMouth.getChild("tongue");
		leftEar = head.getChild("left_ear");
		rightEar = head.getChild("right_ear");
		tail = root.getChild("tail");
		leftFoot = root.getChild("left_foot");
		rightFoot = root.getChild("right_foot");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();

		// The body and head y offsets set here are the rest heights that setupAnim writes back
		// every frame, so changing one means changing the other.
		root.addOrReplaceChild(
				"body",
				CubeListBuilder.create()
						.texOffs(0, 0).addBox(-4.0F, -3.8F, -4.0F, 8.0F, 7.2F, 8.0F)
						.texOffs(0, 17).addBox(-3.0F, -4.8F, -2.6F, 6.0F, 1.4F, 5.2F)
						.texOffs(0, 25).addBox(-2.9F, -1.8F, -4.35F, 5.8F, 4.4F, 0.7F),
				PartPose.offset(0.0F, 18.9F, 1.2F)
		);

		PartDefinition head = root.addOrReplaceChild(
				"head",
				CubeListBuilder.create()
						.texOffs(28, 0).addBox(-4.8F, -4.3F, -5.1F, 9.6F, 7.4F, 6.4F)
						.texOffs(54, 0).addBox(-3.15F, -2.0F, -5.5F, 1.35F, 1.65F, 0.6F)
						.texOffs(59, 0).addBox(1.8F, -2.0F, -5.5F, 1.35F, 1.65F, 0.6F)
						.texOffs(48, 17).addBox(-4.95F, -0.7F, -4.8F, 1.1F, 1.5F, 1.5F)
						.texOffs(54, 17).addBox(3.85F, -0.7F, -4.8F, 1.1F, 1.5F, 1.5F)
						.texOffs(0, 34).addBox(-4.15F, 0.65F, -5.58F, 8.3F, 2.65F, 0.55F),
				PartPose.offset(0.0F, 17.4F, -3.5F)
		);

		head.addOrReplaceChild(
				"upper_mouth",
				CubeListBuilder.create()
						.texOffs(24, 24).addBox(-4.35F, -1.25F, -1.8F, 8.7F, 1.9F, 2.4F)
						.texOffs(34, 37).addBox(-3.2F, 0.35F, -1.76F, 1.25F, 0.8F, 0.6F)
						.texOffs(39, 37).addBox(1.95F, 0.35F, -1.76F, 1.25F, 0.8F, 0.6F),
				PartPose.offset(0.0F, 1.0F, -5.0F)
		);

		PartDefinition lowerMouth = head.addOrReplaceChild(
				"lower_mouth",
				CubeListBuilder.create()
						.texOffs(24, 30).addBox(-4.35F, -0.25F, -1.7F, 8.7F, 1.7F, 2.35F),
				PartPose.offset(0.0F, 2.7F, -4.95F)
		);

		lowerMouth.addOrReplaceChild(
				"tongue",
				CubeListBuilder.create()
						.texOffs(20, 37).addBox(-2.75F, -0.25F, -1.35F, 5.5F, 0.55F, 1.8F),
				PartPose.offset(0.0F, -0.35F, -0.15F)
		);

		// The ears are mirrored, with the same offset but opposite x and opposite z tilt.
		head.addOrReplaceChild(
				"left_ear",
				CubeListBuilder.create()
						.texOffs(46, 34).addBox(-0.65F, -3.0F, -0.7F, 1.4F, 3.3F, 1.5F),
				PartPose.offsetAndRotation(3.25F, -3.9F, -1.7F, -0.20F, 0.0F, 0.38F)
		);

		head.addOrReplaceChild(
				"right_ear",
				CubeListBuilder.create()
						.texOffs(52, 34).addBox(-0.75F, -3.0F, -0.7F, 1.4F, 3.3F, 1.5F),
				PartPose.offsetAndRotation(-3.25F, -3.9F, -1.7F, -0.20F, 0.0F, -0.38F)
		);

		root.addOrReplaceChild(
				"tail",
				CubeListBuilder.create()
						.texOffs(46, 40).addBox(-2.0F, -1.8F, -0.7F, 4.0F, 3.6F, 2.5F)
						.texOffs(48, 47).addBox(-1.25F, -2.75F, 0.2F, 2.5F, 1.4F, 2.2F),
				PartPose.offsetAndRotation(0.0F, 18.0F, 5.0F, 0.15F, 0.0F, 0.0F)
		);

		root.addOrReplaceChild(
				"left_foot",
				CubeListBuilder.create()
						.texOffs(0, 41).addBox(-1.65F, -0.85F, -2.3F, 3.3F, 1.7F, 4.6F),
				PartPose.offset(2.5F, 23.0F, 1.0F)
		);

		root.addOrReplaceChild(
				"right_foot",
				CubeListBuilder.create()
						.texOffs(14, 41).addBox(-1.65F, -0.85F, -2.3F, 3.3F, 1.7F, 4.6F),
				PartPose.offset(-2.5F, 23.0F, 1.0F)
		);

		return LayerDefinition.create(mesh, 64, 64);
	}

	@Override
	public void setupAnim(GobblingRenderState state) {
		super.setupAnim(state);
		// Capping the speed at 1 bounds the hop at 0.55 and the foot swing at 0.75 radians.
		float walkSpeed = Math.min(state.walkAnimationSpeed, 1.0F);
		float gait = Mth.sin(state.walkAnimationPos * 1.9F);
		// The absolute value of the sine gives two hops per foot-swing cycle, and the head rises
		// only 80 percent as much.
		float hop = Math.abs(gait) * walkSpeed * 0.55F;
		// Gobbles happen only while sin(age * 0.09) exceeds 0.9, which is about 10 of every 70
		// ticks, and then open the jaw by 0 to 0.2.
		float gobble = Mth.sin(state.ageInTicks * 0.09F) > 0.9F
				? (Mth.sin(state.ageInTicks * 0.45F) + 1.0F) * 0.10F
				: 0.0F;
		float eating = state.eatingTicks > 0 ? 1.0F : 0.0F;
		// chew is 0 when not eating and otherwise oscillates between 0.67 and 1.23.
		float chew = eating * (0.95F + Mth.sin(state.ageInTicks * 1.15F) * 0.28F);

		body.y = 18.9F - hop;
		head.y = 17.4F - hop * 0.8F;
		// State angles are in degrees, and the pitch is damped to 55 percent.
		head.yRot = state.yRot * Mth.DEG_TO_RAD;
		head.xRot = state.xRot * Mth.DEG_TO_RAD * 0.55F;
		leftFoot.xRot = Mth.cos(state.walkAnimationPos * 1.9F) * walkSpeed * 0.75F;
		// Adding PI puts the two feet in opposite phase.
		rightFoot.xRot = Mth.cos(state.walkAnimationPos * 1.9F + Mth.PI) * walkSpeed * 0.75F;

		// The jaws turn opposite ways. The lower jaw rests at 0.16 and reaches about 1.17 at the
		// chew peak (0.16 + 1.23 * 0.82).
		upperMouth.xRot = -0.08F - chew * 0.32F - gobble * 0.35F;
		lowerMouth.xRot = 0.16F + chew * 0.82F + gobble;
		// The tongue bobs at the chew frequency and only while eating.
		tongue.y = -0.35F + Mth.sin(state.ageInTicks * 1.15F) * eating * 0.12F;

		leftEar.zRot = 0.38F + Mth.sin(state.ageInTicks * 0.17F) * 0.08F + hop * 0.05F;
		rightEar.zRot = -0.38F - Mth.sin(state.ageInTicks * 0.17F) * 0.08F - hop * 0.05F;
		// Excited tails swing nearly four times faster and over a wider range, and walking adds
		// extra sway.
		float tailSpeed = state.excited ? 1.05F : 0.28F;
		float tailRange = state.excited ? 0.62F : 0.25F;
		tail.yRot = Mth.sin(state.ageInTicks * tailSpeed) * tailRange + Mth.sin(state.walkAnimationPos * 1.4F) * walkSpeed * 0.18F;
		tail.xRot = 0.15F + Mth.sin(state.ageInTicks * 0.16F) * 0.08F;
		body.xRot = eating * 0.08F;
	}
}
