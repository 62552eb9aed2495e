/*
 * Builds and animates a stooped humanoid mesh on a 128x128 texture, made of a head carrying extra
 * boxes, a hinged jaw and a three-tier beard, a body, two arms (the right one holding a cane) and
 * two short legs. createBodyLayer defines the part tree, and the constructor looks up the baked
 * parts by the same child names, so the names in both places must match. setupAnim sets rotations
 * each frame from the render state. Walk speed and position drive the limb swing, a slow sine of
 * the age drives breathing, and a positive talkingTicks turns on the jaw, beard, nod and left-arm
 * gesture motion.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class OldVillagerModel extends EntityModel<OldVillagerRenderState> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", "old_villager"), "main");
	private final ModelPart head;
	private final ModelPart jaw;
	private final ModelPart beard;
	private final ModelPart body;
	private final ModelPart leftArm;
	private final ModelPart rightArm;
	private final ModelPart leftLeg;
	private final ModelPart rightLeg;

	public OldVillagerModel(ModelPart root) {
		super(root);
		this.head = root.getChild("head");
		// The jaw and beard are children of the head, so they follow its turn and nod, and their
		// own xRot only adds motion relative to it.
		this.jaw = this.head.getChild("jaw");
		this.beard = this.head.getChild("beard");
		this.body = root.getChild("body");
		this.leftArm = root.getChild("left_arm");
		this.rightArm = root.getChild("right_arm");
		this.leftLeg = root.getChild("left_leg");
		this.rightLeg = root.getChild("right_leg");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		// The head has a resting pitch of 0.08 rad here; setupAnim adds the same 0.08 base so that
		// setting xRot keeps this rest tilt.
		PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
			.texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F)
			.texOffs(36, 0).addBox(-1.15F, -4.0F, -5.60F, 2.3F, 3.8F, 2.1F)
			.texOffs(48, 0).addBox(-3.15F, -5.55F, -4.35F, 2.45F, 0.55F, 0.45F)
			.texOffs(54, 0).addBox(0.70F, -5.55F, -4.35F, 2.45F, 0.55F, 0.45F)
			.texOffs(62, 0).addBox(-4.35F, -8.65F, -4.35F, 8.7F, 1.2F, 8.7F)
			.texOffs(62, 12).addBox(-4.65F, -7.8F, -4.65F, 9.3F, 1.0F, 9.3F),
			PartPose.offsetAndRotation(0.0F, 7.0F, -0.55F, 0.08F, 0.0F, 0.0F));
		// The pivot sits 0.05 in front of the head's front face (z = -4), and the box is centred
		// on it, so xRot swings the jaw about its own middle.
		head.addOrReplaceChild("jaw",
			CubeListBuilder.create().texOffs(36, 8)
				.addBox(-1.45F, -0.5F, -0.75F, 2.9F, 1.0F, 1.0F),
			PartPose.offset(0.0F, -0.75F, -4.05F));
		// The three tiers get narrower (6.6, 5.3, 3.6 wide) and hang lower, and the pivot is at
		// the top, so a small xRot moves the lower tiers the most.
		PartDefinition beard = head.addOrReplaceChild("beard",
			CubeListBuilder.create().texOffs(0, 18).addBox(-3.30F, -0.70F, -0.55F, 6.6F, 3.0F, 1.05F)
				.texOffs(16, 18).addBox(-2.65F, 1.55F, -0.45F, 5.3F, 2.5F, 0.9F)
				.texOffs(30, 18).addBox(-1.80F, 3.45F, -0.35F, 3.6F, 2.25F, 0.7F),
			PartPose.offset(0.0F, -0.4F, -4.05F));
		beard.addOrReplaceChild("side_left",
			CubeListBuilder.create().texOffs(40, 18).addBox(-0.4F, -0.4F, -0.4F, 1.2F, 3.8F, 0.8F),
			PartPose.offset(2.65F, 0.0F, 0.0F));
		// This strand mirrors side_left: its box spans x -3.45 to -2.25 in beard space, against
		// 2.25 to 3.45 on the left.
		beard.addOrReplaceChild("side_right",
			CubeListBuilder.create().texOffs(46, 18).addBox(-0.8F, -0.4F, -0.4F, 1.2F, 3.8F, 0.8F),
			PartPose.offset(-2.65F, 0.0F, 0.0F));
		// The body's rest pitch of 0.11 is set again in setupAnim, which adds the walk lean to it.
		root.addOrReplaceChild("body",
			CubeListBuilder.create().texOffs(0, 32).addBox(-4.15F, -1.0F, -2.15F, 8.3F, 10.0F, 4.3F)
				.texOffs(56, 32).addBox(-4.6F, -1.45F, -2.65F, 9.2F, 3.0F, 5.3F)
				.texOffs(84, 32).addBox(2.75F, 2.0F, 1.8F, 2.5F, 5.0F, 1.8F),
			PartPose.offsetAndRotation(0.0F, 11.0F, 0.5F, 0.11F, 0.0F, 0.0F));
		root.addOrReplaceChild("left_arm",
			CubeListBuilder.create().texOffs(28, 32).addBox(-1.35F, -1.0F, -1.35F, 2.7F, 8.5F, 2.7F)
				.texOffs(40, 32).addBox(-1.2F, 6.7F, -1.2F, 2.4F, 2.1F, 2.4F),
			PartPose.offsetAndRotation(5.0F, 11.5F, 0.4F, -0.20F, 0.0F, -0.12F));
		PartDefinition rightArm = root.addOrReplaceChild("right_arm",
			CubeListBuilder.create().texOffs(28, 32).addBox(-1.35F, -1.0F, -1.35F, 2.7F, 8.5F, 2.7F)
				.texOffs(40, 32).addBox(-1.2F, 6.7F, -1.2F, 2.4F, 2.1F, 2.4F),
			PartPose.offsetAndRotation(-5.0F, 11.5F, 0.4F, -0.20F, 0.0F, 0.12F));
		// The cane is a child of the right arm, with its pivot at y = 8 inside the hand box (6.7
		// to 8.8), so it moves with every arm rotation.
		rightArm.addOrReplaceChild("cane",
			CubeListBuilder.create().texOffs(48, 48).addBox(-0.45F, -0.6F, -0.45F, 0.9F, 12.0F, 0.9F)
				.texOffs(54, 48).addBox(-0.45F, -1.1F, -1.9F, 0.9F, 0.9F, 2.2F, new CubeDeformation(0.02F)),
			PartPose.offsetAndRotation(0.0F, 8.0F, -0.2F, -0.08F, 0.0F, 0.0F));
		// The legs pivot at y = 19.5; the 4-tall shin plus the foot box, which reaches down to
		// 4.6, place the sole at about y = 24.1.
		root.addOrReplaceChild("left_leg",
			CubeListBuilder.create().texOffs(0, 50).addBox(-1.7F, 0.0F, -1.65F, 3.4F, 4.0F, 3.3F)
				.texOffs(0, 58).addBox(-1.9F, 3.0F, -2.45F, 3.8F, 1.6F, 4.1F, new CubeDeformation(0.02F)),
			PartPose.offset(2.05F, 19.5F, 0.3F));
		root.addOrReplaceChild("right_leg",
			CubeListBuilder.create().texOffs(14, 50).addBox(-1.7F, 0.0F, -1.65F, 3.4F, 4.0F, 3.3F)
				.texOffs(16, 58).addBox(-1.9F, 3.0F, -2.45F, 3.8F, 1.6F, 4.1F, new CubeDeformation(0.02F)),
			PartPose.offset(-2.05F, 19.5F, 0.3F));
		return LayerDefinition.create(mesh, 128, 128);
	}

	@Override
	public void setupAnim(OldVillagerRenderState state) {
		super.setupAnim(state);
		// Capping the speed at 1 caps the swing amplitudes at 0.42 rad for the legs, 0.32 for the
		// left arm and 0.12 for the right arm.
		float walk = Math.min(state.walkAnimationSpeed, 1.0F);
		float swing = state.walkAnimationPos * 0.82F;
		float age = state.ageInTicks;
		// Speaking is exactly 0 or 1, so multiplying by it switches the talking terms off; for
		// example, talkingTicks 0 gives jaw.xRot = 0.
		float speaking = state.talkingTicks > 0 ? 1.0F : 0.0F;
		// One breath cycle takes 2π / 0.09, about 70 ticks.
		float breath = Mth.sin(age * 0.09F);
		this.head.yRot = state.yRot * Mth.DEG_TO_RAD;
		// Only 65% of the look pitch reaches the head, so looking down 40° tilts it 26°.
		this.head.xRot = 0.08F + state.xRot * Mth.DEG_TO_RAD * 0.65F + speaking * Mth.sin(age * 0.22F) * 0.055F;
		this.body.xRot = 0.11F + walk * 0.035F;
		this.beard.xRot = breath * 0.018F + speaking * Mth.sin(age * 0.25F) * 0.025F;
		// While speaking, the jaw stays between 0.12 and 0.29 rad, and because of abs it reopens
		// every π / 0.42, about 7.5 ticks.
		this.jaw.xRot = speaking * (0.12F + Math.abs(Mth.sin(age * 0.42F)) * 0.17F);
		this.leftLeg.xRot = Mth.cos(swing) * walk * 0.42F;
		this.rightLeg.xRot = Mth.cos(swing + Mth.PI) * walk * 0.42F;
		// The right arm uses the right leg's phase (swing + π), and the left arm uses the left
		// leg's phase, so each arm swings with the leg on the same side.
		this.rightArm.xRot = -0.2F + Mth.cos(swing + Mth.PI) * walk * 0.12F;
		this.rightArm.zRot = 0.12F + breath * 0.018F;
		// During talk, the left arm ignores walking and is raised to around -0.72 rad. Its three
		// axes use different frequencies, so the gesture does not repeat in a short loop.
		if (speaking > 0.0F) {
			this.leftArm.xRot = -0.72F + Mth.sin(age * 0.18F) * 0.16F;
			this.leftArm.yRot = -0.2F + Mth.sin(age * 0.13F) * 0.10F;
			this.leftArm.zRot = -0.35F + Mth.cos(age * 0.16F) * 0.10F;
		} else {
			this.leftArm.xRot = -0.2F + Mth.cos(swing) * walk * 0.32F;
			// Both branches set all three left-arm axes, so the arm's pose is fully set from the
			// current state on every frame.
			this.leftArm.yRot = 0.0F;
			this.leftArm.zRot = -0.12F - breath * 0.025F;
		}
	}
}
