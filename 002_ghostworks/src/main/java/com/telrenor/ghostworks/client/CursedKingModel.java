/*
 * Builds and animates a textured box model of a large humanoid mob covered in roots, vines, moss,
 * mushrooms and a nest. createBodyLayer describes the mesh and its 192×192 texture, the renderer
 * bakes it through LAYER_LOCATION, and the baked root comes into the constructor, which looks up
 * the parts that move. setupAnim then sets their rotations each frame from a
 * CursedKingRenderState. The walk cycle, the awakened state and phase 3 or higher each drive
 * different parts.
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

public final class CursedKingModel extends EntityModel<CursedKingRenderState> {
	/**
	 * Key the renderer passes to bakeLayer to get the mesh from createBodyLayer; the namespace,
	 * path and layer name must match wherever that layer is registered.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
			Identifier.fromNamespaceAndPath("ghostworks", "cursed_king"), "main"
	);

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
	 * Every name looked up here must match one added in createBodyLayer. moss_beard is looked up
	 * under head and each forearm under its own arm, because that is where they were added, not
	 * under root.
	 */
	public CursedKingModel(ModelPart root) {
		super(root);
		this.head = root.getChild("head");
		this.mossBeard = head.getChild("moss_beard");
		this.leftArm = root.getChild("left_arm");
		this.rightArm = root.getChild("right_arm");
		this.leftForearm = leftArm.getChild("forearm");
		this.rightForearm = rightArm.getChild("forearm");
		this.leftLeg = root.getChild("left_leg");
		this.rightLeg = root.getChild("right_leg");
		this.mushrooms = root.getChild("mushrooms");
		this.nest = root.getChild("nest");
	}

	/**
	 * Coordinates are in model pixels with y growing downward. The torso pivot sits at y 24, so
	 * its main box from -31 with height 27 spans y -7 to 20 in root space, and its top meets the
	 * head pivot at -7.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();

		PartDefinition torso = root.addOrReplaceChild(
				"torso",
				CubeListBuilder.create()
						.texOffs(0, 0).addBox(-8.0F, -31.0F, -5.0F, 16.0F, 27.0F, 10.0F)
						.texOffs(52, 0).addBox(-10.0F, -27.0F, -3.8F, 20.0F, 5.0F, 7.6F)
						.texOffs(0, 38).addBox(-6.0F, -20.0F, -6.2F, 12.0F, 5.0F, 2.0F)
						.texOffs(30, 38).addBox(-9.0F, -12.0F, 3.7F, 18.0F, 4.0F, 2.4F),
				PartPose.offset(0.0F, 24.0F, 0.0F)
		);

		// Decoration parts use PartPose.ZERO, so they share the torso pivot and follow the torso.
		// setupAnim never rotates the torso itself.
		torso.addOrReplaceChild(
				"heartwood_roots",
				CubeListBuilder.create()
						.texOffs(122, 0).addBox(-6.8F, -24.0F, -6.8F, 3.0F, 18.0F, 2.2F)
						.texOffs(132, 0).addBox(-1.5F, -27.5F, -7.1F, 3.0F, 24.0F, 2.5F)
						.texOffs(142, 0).addBox(3.8F, -23.0F, -6.8F, 3.0F, 17.0F, 2.2F),
				PartPose.ZERO
		);
		torso.addOrReplaceChild(
				"hanging_vines",
				CubeListBuilder.create()
						.texOffs(152, 0).addBox(-8.3F, -20.0F, -6.5F, 1.4F, 15.0F, 1.0F)
						.texOffs(158, 0).addBox(6.9F, -18.0F, -6.5F, 1.4F, 13.0F, 1.0F)
						.texOffs(164, 0).addBox(1.0F, -14.0F, -6.6F, 1.2F, 11.0F, 0.9F),
				PartPose.ZERO
		);

		// The head pivot at y -7 makes the yaw and pitch set in setupAnim turn the head about its
		// base. The small boxes at z below -6 stick out past the front face of the 12-deep main
		// box.
		PartDefinition head = root.addOrReplaceChild(
				"head",
				CubeListBuilder.create()
						.texOffs(0, 48).addBox(-7.0F, -10.0F, -6.0F, 14.0F, 12.0F, 12.0F)
						.texOffs(52, 48).addBox(-5.2F, -4.7F, -6.9F, 3.2F, 2.0F, 1.2F)
						.texOffs(52, 48).addBox(2.0F, -4.7F, -6.9F, 3.2F, 2.0F, 1.2F)
						.texOffs(64, 48).addBox(-1.25F, -3.7F, -7.1F, 2.5F, 4.5F, 1.5F)
						.texOffs(72, 48).addBox(-5.8F, -8.8F, -6.6F, 4.0F, 1.2F, 1.0F)
						.texOffs(72, 48).addBox(1.8F, -8.8F, -6.6F, 4.0F, 1.2F, 1.0F),
				PartPose.offset(0.0F, -7.0F, 0.0F)
		);

		head.addOrReplaceChild(
				"crown_roots",
				CubeListBuilder.create()
						.texOffs(84, 48).addBox(-6.0F, -16.0F, -2.0F, 2.0F, 7.0F, 2.0F)
						.texOffs(92, 48).addBox(-2.0F, -19.0F, -1.0F, 2.0F, 10.0F, 2.0F)
						.texOffs(100, 48).addBox(2.0F, -17.0F, -2.0F, 2.0F, 8.0F, 2.0F)
						.texOffs(108, 48).addBox(5.0F, -14.0F, -1.0F, 1.8F, 5.0F, 1.8F)
						.texOffs(116, 48).addBox(-8.0F, -12.5F, -0.5F, 3.0F, 2.0F, 2.0F)
						.texOffs(126, 48).addBox(5.0F, -11.5F, -0.5F, 3.0F, 2.0F, 2.0F),
				PartPose.ZERO
		);

		// The beard is a child of head, so it turns with the head and also rocks about its own x
		// axis in setupAnim. The three locks are children of the beard and follow that rocking.
		PartDefinition beard = head.addOrReplaceChild(
				"moss_beard",
				CubeListBuilder.create()
						.texOffs(0, 74).addBox(-6.0F, 0.0F, -6.7F, 12.0F, 7.0F, 2.0F),
				PartPose.ZERO
		);
		// The left and right locks mirror each other: x offset ±3.7 and z tilt ±0.12 radians.
		beard.addOrReplaceChild(
				"left_lock",
				CubeListBuilder.create()
						.texOffs(30, 74).addBox(-2.0F, 0.0F, -1.0F, 4.0F, 12.0F, 2.0F),
				PartPose.offsetAndRotation(-3.7F, 5.0F, -5.6F, 0.05F, 0.0F, 0.12F)
		);
		beard.addOrReplaceChild(
				"center_lock",
				CubeListBuilder.create()
						.texOffs(42, 74).addBox(-2.0F, 0.0F, -1.2F, 4.0F, 15.0F, 2.4F),
				PartPose.offset(0.0F, 5.0F, -5.8F)
		);
		beard.addOrReplaceChild(
				"right_lock",
				CubeListBuilder.create()
						.texOffs(56, 74).addBox(-2.0F, 0.0F, -1.0F, 4.0F, 10.0F, 2.0F),
				PartPose.offsetAndRotation(3.7F, 5.0F, -5.6F, 0.05F, 0.0F, -0.12F)
		);

		// The arm pivots at x ±11 carry opposite 0.13 radian z tilts. The forearm hangs from y 14
		// inside the 20-tall upper arm and starts at -0.12 radians about x. setupAnim changes this
		// to -0.28 only while awakened.
		PartDefinition leftArm = root.addOrReplaceChild(
				"left_arm",
				CubeListBuilder.create()
						.texOffs(0, 92).addBox(-4.0F, -4.0F, -4.0F, 8.0F, 20.0F, 8.0F)
						.texOffs(32, 92).addBox(-5.0F, 2.0F, -3.0F, 10.0F, 5.0F, 6.0F),
				PartPose.offsetAndRotation(11.0F, -3.0F, 0.0F, 0.0F, 0.0F, -0.13F)
		);
		leftArm.addOrReplaceChild(
				"forearm",
				CubeListBuilder.create()
						.texOffs(64, 92).addBox(-4.5F, 0.0F, -4.5F, 9.0F, 21.0F, 9.0F)
						.texOffs(100, 92).addBox(-6.0F, 17.0F, -6.0F, 12.0F, 8.0F, 12.0F),
				PartPose.offsetAndRotation(0.0F, 14.0F, 0.0F, -0.12F, 0.0F, 0.0F)
		);
		leftArm.addOrReplaceChild(
				"shoulder_roots",
				CubeListBuilder.create()
						.texOffs(122, 24).addBox(-5.2F, -6.5F, -5.0F, 4.0F, 13.0F, 3.0F)
						.texOffs(136, 24).addBox(1.0F, -8.5F, -4.5F, 3.0F, 12.0F, 3.0F),
				PartPose.ZERO
		);

		// This mirrors the left arm: mirror() flips the texture, and offsets and z tilt change
		// sign. The shoulder root boxes are reflected in x, so -5.2 with width 4 (span -5.2 to
		// -1.2) becomes 1.2 to 5.2.
		PartDefinition rightArm = root.addOrReplaceChild(
				"right_arm",
				CubeListBuilder.create()
						.texOffs(0, 92).mirror().addBox(-4.0F, -4.0F, -4.0F, 8.0F, 20.0F, 8.0F)
						.texOffs(32, 92).mirror().addBox(-5.0F, 2.0F, -3.0F, 10.0F, 5.0F, 6.0F),
				PartPose.offsetAndRotation(-11.0F, -3.0F, 0.0F, 0.0F, 0.0F, 0.13F)
		);
		rightArm.addOrReplaceChild(
				"forearm",
				CubeListBuilder.create()
						.texOffs(64, 92).mirror().addBox(-4.5F, 0.0F, -4.5F, 9.0F, 21.0F, 9.0F)
						.texOffs(100, 92).mirror().addBox(-6.0F, 17.0F, -6.0F, 12.0F, 8.0F, 12.0F),
				PartPose.offsetAndRotation(0.0F, 14.0F, 0.0F, -0.12F, 0.0F, 0.0F)
		);
		rightArm.addOrReplaceChild(
				"shoulder_roots",
				CubeListBuilder.create()
						.texOffs(122, 24).mirror().addBox(1.2F, -6.5F, -5.0F, 4.0F, 13.0F, 3.0F)
						.texOffs(136, 24).mirror().addBox(-4.0F, -8.5F, -4.5F, 3.0F, 12.0F, 3.0F),
				PartPose.ZERO
		);

		// The legs pivot at the hip at y 0 and reach 24 pixels down to the ground line. The foot
		// box from 19 to 25 widens the lower end.
		root.addOrReplaceChild(
				"left_leg",
				CubeListBuilder.create()
						.texOffs(0, 124).addBox(-4.5F, 0.0F, -4.5F, 9.0F, 24.0F, 9.0F)
						.texOffs(38, 124).addBox(-5.5F, 19.0F, -7.5F, 11.0F, 6.0F, 14.0F),
				PartPose.offset(5.2F, 0.0F, 0.0F)
		);
		root.addOrReplaceChild(
				"right_leg",
				CubeListBuilder.create()
						.texOffs(0, 124).mirror().addBox(-4.5F, 0.0F, -4.5F, 9.0F, 24.0F, 9.0F)
						.texOffs(38, 124).mirror().addBox(-5.5F, 19.0F, -7.5F, 11.0F, 6.0F, 14.0F),
				PartPose.offset(-5.2F, 0.0F, 0.0F)
		);
		// The nest and mushrooms are root children, not torso or arm children, so arm swing leaves
		// them still. Each gets only its own z sway in setupAnim.
		root.addOrReplaceChild(
				"nest",
				CubeListBuilder.create()
						.texOffs(96, 124).addBox(-5.0F, -2.0F, -5.0F, 10.0F, 3.0F, 10.0F)
						.texOffs(96, 138).addBox(-3.5F, -3.2F, -3.5F, 7.0F, 2.0F, 7.0F),
				PartPose.offsetAndRotation(-8.0F, -10.0F, 1.0F, 0.0F, 0.0F, -0.12F)
		);
		root.addOrReplaceChild(
				"mushrooms",
				CubeListBuilder.create()
						.texOffs(0, 160).addBox(-1.0F, -7.0F, -1.0F, 2.0F, 7.0F, 2.0F)
						.texOffs(8, 160).addBox(-4.0F, -9.0F, -4.0F, 8.0F, 3.0F, 8.0F)
						.texOffs(32, 160).addBox(4.0F, -5.0F, 1.0F, 1.5F, 5.0F, 1.5F)
						.texOffs(40, 160).addBox(1.5F, -7.0F, -2.0F, 6.5F, 2.5F, 6.5F),
				PartPose.offset(8.0F, -10.0F, 0.0F)
		);
		// Every texOffs above must fit inside this texture size; for example the mushrooms start
		// at v 160 of 192.
		return LayerDefinition.create(mesh, 192, 192);
	}

	@Override
	public void setupAnim(CursedKingRenderState renderState) {
		// The parent call runs before all assignments below, so it cannot overwrite any of them.
		super.setupAnim(renderState);
		float limbAngle = renderState.walkAnimationPos;
		float limbDistance = renderState.walkAnimationSpeed;
		// Both legs swing with amplitude 0.58 radians scaled by walk speed. The right leg adds π,
		// so it is always the negative of the left. At position 0 and speed 1 they are at 0.58 and
		// -0.58; at speed 0 both stay straight.
		this.leftLeg.xRot = Mth.cos(limbAngle * 0.52F) * 0.58F * limbDistance;
		this.rightLeg.xRot = Mth.cos(limbAngle * 0.52F + (float) Math.PI) * 0.58F * limbDistance;
		// The render state holds head angles in degrees and the model needs radians, so 90 becomes
		// π/2.
		this.head.yRot = renderState.yRot * ((float) Math.PI / 180.0F);
		this.head.xRot = renderState.xRot * ((float) Math.PI / 180.0F);

		// The beard rocks 0.035 radians around a base of 0.06, so its xRot stays between 0.025 and
		// 0.095. One cycle takes about 84 ticks (2π / 0.075).
		float breath = Mth.sin(renderState.ageInTicks * 0.075F) * 0.035F;
		this.mossBeard.xRot = 0.06F + breath;
		// The mushrooms and nest use different frequencies, and the nest's sine is negated, so the
		// two never sway in step.
		this.mushrooms.zRot = Mth.sin(renderState.ageInTicks * 0.09F) * 0.045F;
		this.nest.zRot = -Mth.sin(renderState.ageInTicks * 0.07F) * 0.035F;

		// While awakened, each arm swings opposite its own leg: the left arm adds π as the right
		// leg does. The amplitude is 0.42 radians and the whole swing is offset by -0.22, and both
		// forearms are fixed at -0.28.
		if (renderState.awakened) {
			this.leftArm.xRot = Mth.cos(limbAngle * 0.52F + (float) Math.PI) * 0.42F * limbDistance - 0.22F;
			this.rightArm.xRot = Mth.cos(limbAngle * 0.52F) * 0.42F * limbDistance - 0.22F;
			this.leftForearm.xRot = -0.28F;
			this.rightForearm.xRot = -0.28F;
		}

		// From phase 3 on, the arms sway about z around ±0.22 with amplitude 0.08. The 0.18
		// frequency is the same one CursedKingRenderer uses for its body pulse, so the sway and
		// the pulse stay in step.
		if (renderState.phase >= 3) {
			this.leftArm.zRot = -0.22F + Mth.sin(renderState.ageInTicks * 0.18F) * 0.08F;
			this.rightArm.zRot = 0.22F - Mth.sin(renderState.ageInTicks * 0.18F) * 0.08F;
		}
	}
}
