/*
 * Builds the cursed king's mesh and poses it each frame from its render state. createBodyLayer
 * assembles a part tree on a 192 by 192 texture, with addHand and addLeg filling repeated limbs.
 * The tree has a king root carrying the legs and an upper body carrying the torso, head, arms,
 * nest and mushrooms. The constructor then looks up, by name, the parts that setupAnim moves, so
 * those names must match what the builder used. setupAnim layers a damped walk cycle, breathing,
 * head tracking and a phase-three hunch, then adds per-attack offsets through pose and
 * spreadFingers.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.CursedKingAttack;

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

public final class CursedKingModel extends EntityModel<CursedKingRenderState>
{
	public static final ModelLayerLocation LAYER_LOCATION =
		new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", "cursed_king"), "main");
	/**
	 * Part handles are fetched once by name path in the constructor; any name that createBodyLayer
	 * does not create breaks construction of the model.
	 */
	private final ModelPart king;
	private final ModelPart upper;
	private final ModelPart leftShin;
	private final ModelPart rightShin;
	private final ModelPart leftHand;
	private final ModelPart rightHand;
	private final ModelPart head;
	private final ModelPart mossBeard;
	private final ModelPart leftArm;
	private final ModelPart rightArm;
	private final ModelPart leftForearm;
	private final ModelPart rightForearm;
	private final ModelPart leftLeg;
	private final ModelPart rightLeg;
	private final ModelPart mushrooms;
	private final ModelPart nest;
	
	/**
	 * Walks the same hierarchy that createBodyLayer builds; both forearms are named forearm and
	 * both shins shin, which works only because each lookup goes through its own arm or leg
	 * parent.
	 */
	public CursedKingModel(ModelPart root)
	{
		super(root);
		king = root.getChild("king");
		upper = king.getChild("upper");
		head = upper.getChild("head");
		mossBeard = head.getChild("moss_beard");
		leftArm = upper.getChild("left_arm");
		rightArm = upper.getChild("right_arm");
		leftForearm = leftArm.getChild("forearm");
		rightForearm = rightArm.getChild("forearm");
		leftLeg = king.getChild("left_leg");
		rightLeg = king.getChild("right_leg");
		mushrooms = upper.getChild("mushrooms");
		nest = upper.getChild("nest");
		leftShin = leftLeg.getChild("shin");
		rightShin = rightLeg.getChild("shin");
		leftHand = leftForearm.getChild("hand");
		rightHand = rightForearm.getChild("hand");
	}
	
	public static LayerDefinition createBodyLayer()
	{
		MeshDefinition mesh = new MeshDefinition();
		var king = mesh.getRoot().addOrReplaceChild(
			"king", CubeListBuilder.create(), PartPose.ZERO);
		var upper = king.addOrReplaceChild(
			"upper", CubeListBuilder.create(), PartPose.ZERO);
		// The torso box spans y -31 to -4, so with the 24 offset its top edge lands at -7, where
		// the head's pivot is placed.
		var torso = upper.addOrReplaceChild("torso", CubeListBuilder.create()
			.texOffs(0, 0).addBox(-8F, -31F, -5F, 16F, 27F, 10F)
			.texOffs(52, 0).addBox(-10F, -27F, -3.8F, 20F, 5F, 7.6F)
			.texOffs(0, 38).addBox(-6F, -20F, -6.2F, 12F, 5F, 2F)
			.texOffs(30, 38).addBox(-9F, -12F, 3.7F, 18F, 4F, 2.4F),
			PartPose.offset(0F, 24F, 0F));
		torso.addOrReplaceChild("heartwood_roots", CubeListBuilder.create()
			.texOffs(122, 0).addBox(-6.8F, -24F, -6.8F, 3F, 18F, 2.2F)
			.texOffs(132, 0).addBox(-1.5F, -27.5F, -7.1F, 3F, 24F, 2.5F)
			.texOffs(142, 0).addBox(3.8F, -23F, -6.8F, 3F, 17F, 2.2F),
			PartPose.ZERO);
		torso.addOrReplaceChild("hanging_vines", CubeListBuilder.create()
			.texOffs(152, 0).addBox(-8.3F, -20F, -6.5F, 1.4F, 15F, 1F)
			.texOffs(158, 0).addBox(6.9F, -18F, -6.5F, 1.4F, 13F, 1F)
			.texOffs(164, 0).addBox(1F, -14F, -6.6F, 1.2F, 11F, 0.9F),
			PartPose.ZERO);
		var head = upper.addOrReplaceChild("head", CubeListBuilder.create()
			.texOffs(0, 48).addBox(-7F, -10F, -6F, 14F, 12F, 12F)
			.texOffs(52, 48).addBox(-5.2F, -4.7F, -6.9F, 3.2F, 2F, 1.2F)
			.texOffs(52, 48).addBox(2F, -4.7F, -6.9F, 3.2F, 2F, 1.2F)
			.texOffs(64, 48).addBox(-1.25F, -3.7F, -7.1F, 2.5F, 4.5F, 1.5F)
			.texOffs(72, 48).addBox(-5.8F, -8.8F, -6.6F, 4F, 1.2F, 1F)
			.texOffs(72, 48).addBox(1.8F, -8.8F, -6.6F, 4F, 1.2F, 1F),
			PartPose.offset(0F, -7F, 0F));
		head.addOrReplaceChild("crown_roots", CubeListBuilder.create()
			.texOffs(84, 48).addBox(-6F, -16F, -2F, 2F, 7F, 2F)
			.texOffs(92, 48).addBox(-2F, -19F, -1F, 2F, 10F, 2F)
			.texOffs(100, 48).addBox(2F, -17F, -2F, 2F, 8F, 2F)
			.texOffs(108, 48).addBox(5F, -14F, -1F, 1.8F, 5F, 1.8F,
				new CubeDeformation(0.03F))
			.texOffs(116, 48).addBox(-8F, -12.5F, -0.5F, 3F, 2F, 2F)
			.texOffs(126, 48).addBox(5F, -11.5F, -0.5F, 3F, 2F, 2F,
				new CubeDeformation(0.02F)),
			PartPose.ZERO);
		var beard = head.addOrReplaceChild("moss_beard", CubeListBuilder.create()
			.texOffs(0, 74).addBox(-6F, 0F, -6.7F, 12F, 7F, 2F,
				new CubeDeformation(0.02F)),
			PartPose.ZERO);
		beard.addOrReplaceChild("left_lock", CubeListBuilder.create()
			.texOffs(30, 74).addBox(-2F, 0F, -1F, 4F, 12F, 2F),
			PartPose.offsetAndRotation(-3.7F, 5F, -5.6F, 0.05F, 0F, 0.12F));
		beard.addOrReplaceChild("center_lock", CubeListBuilder.create()
			.texOffs(42, 74).addBox(-2F, 0F, -1.2F, 4F, 15F, 2.4F,
				new CubeDeformation(0.03F)),
			PartPose.offset(0F, 5F, -5.8F));
		beard.addOrReplaceChild("right_lock", CubeListBuilder.create()
			.texOffs(56, 74).addBox(-2F, 0F, -1F, 4F, 10F, 2F),
			PartPose.offsetAndRotation(3.7F, 5F, -5.6F, 0.05F, 0F, -0.12F));
		// The left arm sits at x +11 and the right at -11 with opposite small z tilts; positive x
		// is the left side throughout, which is why the loop below maps side 1 to leftArm.
		var leftArm = upper.addOrReplaceChild("left_arm", CubeListBuilder.create()
			.texOffs(0, 92).addBox(-4F, -4F, -4F, 8F, 20F, 8F)
			.texOffs(32, 92).addBox(-5F, 2F, -3F, 10F, 5F, 6F),
			PartPose.offsetAndRotation(11F, -3F, 0F, 0F, 0F, -0.13F));
		var leftForearm = leftArm.addOrReplaceChild("forearm",
			CubeListBuilder.create().texOffs(64, 92)
				.addBox(-4.5F, 0F, -4.5F, 9F, 12F, 9F),
			PartPose.offsetAndRotation(0F, 14F, 0F, -0.12F, 0F, 0F));
		addHand(leftForearm, 1);
		leftArm.addOrReplaceChild("shoulder_roots",
			CubeListBuilder.create()
				.texOffs(122, 24).addBox(-5.2F, -6.5F, -5F, 4F, 13F, 3F,
					new CubeDeformation(0.02F))
				.texOffs(136, 24).addBox(1F, -8.5F, -4.5F, 3F, 12F, 3F,
					new CubeDeformation(0.04F)),
			PartPose.ZERO);
		// mirror() flips the texture mapping of the boxes that follow, so the right arm reuses the
		// left arm's texture regions.
		var rightArm = upper.addOrReplaceChild("right_arm", CubeListBuilder.create()
			.mirror().texOffs(0, 92).addBox(-4F, -4F, -4F, 8F, 20F, 8F)
			.mirror().texOffs(32, 92).addBox(-5F, 2F, -3F, 10F, 5F, 6F),
			PartPose.offsetAndRotation(-11F, -3F, 0F, 0F, 0F, 0.13F));
		var rightForearm = rightArm.addOrReplaceChild("forearm",
			CubeListBuilder.create().mirror().texOffs(64, 92)
				.addBox(-4.5F, 0F, -4.5F, 9F, 12F, 9F),
			PartPose.offsetAndRotation(0F, 14F, 0F, -0.12F, 0F, 0F));
		addHand(rightForearm, -1);
		rightArm.addOrReplaceChild("shoulder_roots",
			CubeListBuilder.create()
				.mirror().texOffs(122, 24)
				.addBox(1.2F, -6.5F, -5F, 4F, 13F, 3F, new CubeDeformation(0.02F))
				.mirror().texOffs(136, 24)
				.addBox(-4F, -8.5F, -4.5F, 3F, 12F, 3F, new CubeDeformation(0.04F)),
			PartPose.ZERO);
		// Each leg is 13 tall, its shin starts at 12 and the foot starts 11 below that with a box
		// reaching 1 lower, so the sole lands at 12 + 11 + 1 = 24.
		addLeg(king, "left_leg", 5.8F);
		addLeg(king, "right_leg", -5.8F);
		upper.addOrReplaceChild("nest", CubeListBuilder.create()
			.texOffs(96, 124).addBox(-5F, -2F, -5F, 10F, 3F, 10F,
				new CubeDeformation(0.03F))
			.texOffs(96, 138).addBox(-3.5F, -3.2F, -3.5F, 7F, 2F, 7F),
			PartPose.offsetAndRotation(-8F, -10F, 1F, 0F, 0F, -0.12F));
		upper.addOrReplaceChild("mushrooms", CubeListBuilder.create()
			.texOffs(0, 160).addBox(-1F, -7F, -1F, 2F, 7F, 2F)
			.texOffs(8, 160).addBox(-4F, -9F, -4F, 8F, 3F, 8F)
			.texOffs(32, 160).addBox(4F, -5F, 1F, 1.5F, 5F, 1.5F)
			.texOffs(40, 160).addBox(1.5F, -7F, -2F, 6.5F, 2.5F, 6.5F),
			PartPose.offset(8F, -10F, 0F));
		// Side -1 builds the right-hand pieces and side 1 the left, with x offsets and tilts
		// multiplied by side to mirror them. The side value also goes into part names under a
		// shared parent, because addOrReplaceChild would otherwise replace the first side's part
		// with the second.
		for (int side : new int[] { -1, 1 })
		{
			PartDefinition crown = head.addOrReplaceChild("royal_bough_" + side,
				CubeListBuilder.create().texOffs(84, 48)
					.addBox(-1.1F, -9F, -1.1F, 2.2F, 10F, 2.2F),
				PartPose.offsetAndRotation(
					side * 5.8F, -12F, 1.2F, -0.12F, 0F, side * 0.48F));
			crown.addOrReplaceChild("fork", CubeListBuilder.create()
				.texOffs(92, 48).addBox(-0.7F, -6F, -0.7F, 1.4F, 6.4F, 1.4F),
				PartPose.offsetAndRotation(0F, -6.5F, 0F, 0.18F, 0F, -side * 0.6F));
			PartDefinition shoulder = side > 0 ? leftArm : rightArm;
			shoulder.addOrReplaceChild("bark_pauldron", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-5.6F, -5F, -4.9F, 11.2F, 7F, 9.8F,
					new CubeDeformation(0.04F)),
				PartPose.rotation(0F, 0F, side * -0.18F));
			// Three roots per shoulder grow with i. A box top of -9 - i with height 10 + i keeps
			// every bottom at y 1, x steps 2.4, 3.9, 5.4 outward, z steps 2.5, 0.7, -1.1, and the
			// z tilt rises 0.48, 0.64, 0.80.
			for (int i = 0; i < 3; i++)
			{
				shoulder.addOrReplaceChild("royal_root_" + i, CubeListBuilder.create()
					.texOffs(122, 24).addBox(-1.1F, -9 - i, -1.15F,
						2.2F, 10 + i, 2.3F),
					PartPose.offsetAndRotation(
						side * (2.4F + i * 1.5F), -4F, 2.5F - i * 1.8F,
						-0.22F + i * 0.17F, side * 0.15F,
						side * (0.48F + i * 0.16F)));
			}
			torso.addOrReplaceChild("moss_mantle_" + side, CubeListBuilder.create()
				.texOffs(0, 74).addBox(-3.8F, 0F, -0.8F, 7.6F, 16F, 1.6F),
				PartPose.offsetAndRotation(
					side * 6.4F, -26F, 5.8F, 0.1F, side * 0.16F, -side * 0.12F));
			head.addOrReplaceChild("royal_brow_" + side, CubeListBuilder.create()
				.texOffs(72, 48).addBox(-2.5F, -0.7F, -0.7F, 5F, 1.4F, 1.4F),
				PartPose.offsetAndRotation(
					side * 3.3F, -5.4F, -7.15F, 0F, 0F, -side * 0.18F));
		}
		// A z rotation of 0.78539816, a quarter pi or 45 degrees, turns the square 4.6 by 4.6 face
		// into a diamond.
		torso.addOrReplaceChild("heartwood_crest", CubeListBuilder.create()
			.texOffs(84, 48).addBox(-2.3F, -2.3F, -0.8F, 4.6F, 4.6F, 1.6F),
			PartPose.offsetAndRotation(0F, -14.5F, -8.1F, 0F, 0F, 0.78539816F));
		// 192 by 192 is the texture size that all the texOffs coordinates above are measured
		// against.
		return LayerDefinition.create(mesh, 192, 192);
	}
	
	/**
	 * Puts a hand 10.5 below the forearm pivot with three fingers at x -3.2, 0 and 3.2, each
	 * pre-bent by -0.24. The thumb's x and tilt use -side, so for the left arm (side 1) it sits at
	 * x -5.2, toward the body's midline. spreadFingers later finds these parts by the names
	 * finger_0 to finger_2 and thumb.
	 */
	private static void addHand(PartDefinition forearm, int side)
	{
		PartDefinition hand = forearm.addOrReplaceChild("hand",
			CubeListBuilder.create().texOffs(100, 92)
				.addBox(-5F, -1F, -5F, 10F, 6F, 10F),
			PartPose.offset(0F, 10.5F, 0F));
		for (int i = 0; i < 3; i++)
		{
			hand.addOrReplaceChild("finger_" + i, CubeListBuilder.create()
				.texOffs(122, 24).addBox(-1.15F, 0F, -1.3F, 2.3F, 4.5F, 2.6F),
				PartPose.offsetAndRotation(
					-3.2F + i * 3.2F, 3.5F, -4.1F, -0.24F, 0F, 0F));
		}
		hand.addOrReplaceChild("thumb", CubeListBuilder.create()
			.texOffs(136, 24).addBox(-1.3F, 0F, -1.5F, 2.6F, 5.2F, 3F),
			PartPose.offsetAndRotation(
				-side * 5.2F, 0.3F, -1.7F, -0.45F, 0F, -side * 0.42F));
	}
	
	/**
	 * name must be left_leg or right_leg for the constructor's lookups, and x places the leg to
	 * either side of the centre.
	 */
	private static void addLeg(PartDefinition root, String name, float x)
	{
		PartDefinition leg = root.addOrReplaceChild(name,
			CubeListBuilder.create().texOffs(0, 124)
				.addBox(-4.5F, 0F, -4.5F, 9F, 13F, 9F),
			PartPose.offset(x, 0F, 0F));
		PartDefinition shin = leg.addOrReplaceChild("shin",
			CubeListBuilder.create().texOffs(0, 124)
				.addBox(-4.25F, -0.6F, -4.25F, 8.5F, 12F, 8.5F),
			PartPose.offset(0F, 12F, 0F));
		shin.addOrReplaceChild("foot", CubeListBuilder.create()
			.texOffs(38, 124).addBox(-5.5F, -4F, -7.5F, 11F, 5F, 14F),
			PartPose.offset(0F, 11F, 0F));
	}
	
	/**
	 * Passes the current attack's frame, contact frame and duration, along with the two amounts,
	 * to RegionalBossAnimation.pose. Each attack case adds or assigns the result per part, and it
	 * is only reached after setupAnim's NONE check.
	 */
	private static float pose(
		CursedKingRenderState state, float windup, float impact)
	{
		return RegionalBossAnimation.pose(state.attackFrame,
			state.attack.contact, state.attack.duration, windup, impact);
	}
	
	@Override
	public void setupAnim(CursedKingRenderState state)
	{
		// Resets every part to its baked pose first, so the += adjustments below (nest sway, phase
		// hunch, attack offsets) start from the createBodyLayer values each frame instead of
		// piling up.
		super.setupAnim(state);
		float walk = state.walkAnimationPos * 0.42F;
		float speed = Mth.clamp(state.walkAnimationSpeed, 0F, 1F);
		boolean attacking = state.attack != CursedKingAttack.NONE;
		// If the first smooth term is at 1 and the second at 0, the factor is 1 - 0.92 = 0.08,
		// leaving 8% of the walk speed; the second term pulls the factor back toward 1 over the
		// attack's last 8 frames.
		if(attacking)
		{
			// damp the walk cycle while an attack plays, easing in and out
			speed *= 1F - 0.92F * RegionalBossAnimation.smooth(state.attackFrame, 0, 6)
				* (1F - RegionalBossAnimation.smooth(state.attackFrame,
					state.attack.duration - 8, state.attack.duration));
		}
		// stride lies in [-1, 1] because speed is clamped to [0, 1]. The legs swing opposite each
		// other by up to 0.38, and each shin bends only on its own leg's half of the cycle: at
		// stride 0.5 the left shin gets 0.21 and the right gets none.
		float stride = Mth.sin(walk) * speed;
		float breath = Mth.sin(state.ageInTicks * 0.055F);
		leftLeg.xRot = stride * 0.38F;
		rightLeg.xRot = -stride * 0.38F;
		leftShin.xRot = Math.max(0F, stride) * 0.42F;
		rightShin.xRot = Math.max(0F, -stride) * 0.42F;
		// The body bobs by ±0.13 with breath and dips up to 0.32 at each stride extreme, so a full
		// stride with breath at 0 lowers it by 0.32.
		upper.y = breath * 0.13F - Math.abs(stride) * 0.32F;
		upper.xRot = state.awakened ? 0.08F : 0.025F;
		upper.yRot = -stride * 0.055F;
		// Head angles come from state.yRot and xRot in degrees, clamped and scaled; a 55 degree
		// yaw is 0.96 rad times 0.65, about 0.62 rad, and a 30 degree pitch gives about 0.29 rad.
		head.yRot = Mth.clamp(state.yRot, -55F, 55F) * Mth.DEG_TO_RAD * 0.65F;
		head.xRot = Mth.clamp(state.xRot, -30F, 30F) * Mth.DEG_TO_RAD * 0.55F;
		mossBeard.xRot = 0.06F + breath * 0.025F;
		mushrooms.zRot = Mth.sin(state.ageInTicks * 0.07F) * 0.025F;
		// += adds the sway onto the nest's baked -0.12 tilt, which super.setupAnim restored.
		nest.zRot += Mth.sin(state.ageInTicks * 0.05F) * 0.02F;
		leftArm.xRot = -0.20F - stride * 0.24F;
		rightArm.xRot = -0.20F + stride * 0.24F;
		leftArm.zRot = -0.23F;
		rightArm.zRot = 0.23F;
		leftForearm.xRot = -0.60F;
		rightForearm.xRot = -0.60F;
		// From phase 3 on the pose hunches: the upper body pitches 0.055 more, the arms spread
		// 0.07 wider and the forearms bend 0.08 further.
		if (state.phase >= 3)
		{
			upper.xRot += 0.055F;
			leftArm.zRot -= 0.07F;
			rightArm.zRot += 0.07F;
			leftForearm.xRot -= 0.08F;
			rightForearm.xRot -= 0.08F;
		}
		// Idle and walking frames stop here; the switch only layers attack offsets over the pose
		// above.
		if (!attacking)
			return;
		// Most lines add to the walking pose. rightArm.yRot, rightHand.zRot and leftHand.xRot are
		// assigned outright, which comes to the same thing because their baked rotations are zero.
		switch (state.attack)
		{
		case SWEEP:
			upper.yRot += pose(state, -0.40F, 0.55F);
			upper.xRot += pose(state, -0.10F, 0.18F);
			rightArm.xRot += pose(state, -0.65F, -1.20F);
			rightArm.yRot = pose(state, 0.95F, -0.65F);
			rightArm.zRot += pose(state, 0.40F, -0.25F);
			rightForearm.xRot += pose(state, -0.55F, 0.30F);
			rightHand.zRot = pose(state, -0.25F, 0.40F);
			leftArm.xRot += pose(state, -0.30F, 0.05F);
			head.yRot -= pose(state, -0.16F, 0.25F);
			break;
		case BRANCH_VOLLEY:
			upper.yRot += pose(state, 0.30F, -0.18F);
			leftArm.xRot += pose(state, -2.20F, -1.35F);
			leftForearm.xRot += pose(state, -0.85F, 0.35F);
			leftArm.zRot -= pose(state, 0.40F, 0.10F);
			leftHand.xRot = pose(state, -0.35F, 0.55F);
			rightArm.xRot += pose(state, -0.25F, 0.12F);
			spreadFingers(leftHand, pose(state, -0.30F, 0.75F));
			break;
		case VINE_CALL:
			upper.xRot += pose(state, -0.15F, 0.32F);
			leftArm.xRot += pose(state, -1.60F, -0.55F);
			rightArm.xRot += pose(state, -1.60F, -0.55F);
			leftArm.zRot -= pose(state, 0.55F, 0.18F);
			rightArm.zRot += pose(state, 0.55F, 0.18F);
			leftForearm.xRot += pose(state, -0.55F, 0.28F);
			rightForearm.xRot += pose(state, -0.55F, 0.28F);
			spreadFingers(leftHand, pose(state, 0.45F, 0.65F));
			spreadFingers(rightHand, pose(state, 0.45F, 0.65F));
			head.xRot += pose(state, -0.25F, 0.18F);
			break;
		case ROOT_SLAM:
			upper.xRot += pose(state, -0.24F, 0.48F);
			// ROOT_SLAM is the only attack that moves upper.y, shifting the body vertically on top
			// of the walk bob.
			upper.y += pose(state, -0.80F, 1.40F);
			leftArm.xRot += pose(state, -2.75F, -0.35F);
			rightArm.xRot += pose(state, -2.75F, -0.35F);
			leftForearm.xRot += pose(state, -0.45F, 0.35F);
			rightForearm.xRot += pose(state, -0.45F, 0.35F);
			head.xRot += pose(state, -0.18F, 0.22F);
			mossBeard.xRot += pose(state, 0.12F, -0.34F);
			break;
		case ROAR:
			upper.xRot += pose(state, 0.18F, -0.18F);
			head.xRot += pose(state, 0.25F, -0.38F);
			leftArm.zRot -= pose(state, 0.12F, 0.65F);
			rightArm.zRot += pose(state, 0.12F, 0.65F);
			leftArm.xRot += pose(state, -0.15F, -0.65F);
			rightArm.xRot += pose(state, -0.15F, -0.65F);
			leftForearm.xRot += pose(state, -0.12F, -0.55F);
			rightForearm.xRot += pose(state, -0.12F, -0.55F);
			mossBeard.xRot += pose(state, -0.10F, 0.28F);
			spreadFingers(leftHand, pose(state, 0F, 0.55F));
			spreadFingers(rightHand, pose(state, 0F, 0.55F));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Subtracts amount from each finger's pitch, starting from the baked -0.24, and turns the
	 * thumb by 40% of it; an amount of 0.55 takes the fingers to -0.79 and yaws the thumb by 0.22.
	 * It depends on the finger_0 to finger_2 and thumb names from addHand.
	 */
	private static void spreadFingers(ModelPart hand, float amount)
	{
		for (int i = 0; i < 3; i++)
			hand.getChild("finger_" + i).xRot -= amount;
		hand.getChild("thumb").yRot += amount * 0.4F;
	}
}
