/*
 * Builds and animates a small winged figure for the cursed fairy renderer. createBodyLayer defines
 * every cube and rest pose against a 256x256 texture. The constructor looks up the baked parts by
 * the same string names. setupAnim rewrites positions and rotations each frame from
 * state.ageInTicks and the state's look angles, using sine waves of different speeds. The rest
 * offsets typed into setupAnim repeat the offsets in createBodyLayer, so moving a part in one
 * place needs the same change in the other. The face features are built but never kept as fields,
 * so they only follow the head.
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

public class CursedFairyModel extends EntityModel<CursedFairyRenderState> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", "cursed_fairy"), "main");

	private final ModelPart body;
	private final ModelPart gown;
	private final ModelPart head;
	private final ModelPart crown;
	private final ModelPart veil;
	private final ModelPart upperLeftWing;
	private final ModelPart lowerLeftWing;
	private final ModelPart upperRightWing;
	private final ModelPart lowerRightWing;
	private final ModelPart leftArm;
	private final ModelPart leftForearm;
	private final ModelPart rightArm;
	private final ModelPart rightForearm;
	private final ModelPart leftLeg;
	private final ModelPart rightLeg;
	private final ModelPart charm;
	private final ModelPart halo;

	/**
	 * Each getChild name must match a name given in createBodyLayer, and a mismatch fails here
	 * when the model is built. Both forearms use the name forearm but are looked up under
	 * different parents, so they stay distinct.
	 */
	public CursedFairyModel(ModelPart root) {
		super(root);
		this.body = root.getChild("body");
		this.gown = root.getChild("gown");
		this.head = root.getChild("head");
		this.crown = this.head.getChild("crown");
		this.veil = this.head.getChild("veil");
		// The wings group is not kept as a field; setupAnim fetches it again by name each frame to
		// move it.
		ModelPart wings = root.getChild("wings");
		this.upperLeftWing = wings.getChild("upper_left_wing");
		this.lowerLeftWing = wings.getChild("lower_left_wing");
		this.upperRightWing = wings.getChild("upper_right_wing");
		this.lowerRightWing = wings.getChild("lower_right_wing");
		this.leftArm = root.getChild("left_arm");
		this.leftForearm = this.leftArm.getChild("forearm");
		this.rightArm = root.getChild("right_arm");
		this.rightForearm = this.rightArm.getChild("forearm");
		this.leftLeg = root.getChild("left_leg");
		this.rightLeg = root.getChild("right_leg");
		this.charm = root.getChild("charm");
		this.halo = root.getChild("halo");
	}

	/**
	 * Each part's pivot comes from its PartPose, and its boxes are placed relative to that pivot.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();

		// With the pivot at y 17.35, the top box edge at -3.20 lands at y 14.15 in model space.
		// The last box's CubeDeformation grows it by 0.02 on every side.
		root.addOrReplaceChild(
			"body",
			CubeListBuilder.create()
				.texOffs(0, 0).addBox(-1.65F, -3.20F, -1.05F, 3.3F, 5.3F, 2.1F)
				.texOffs(16, 0).addBox(-2.45F, -2.55F, -1.32F, 4.9F, 1.35F, 2.65F)
				.texOffs(36, 0).addBox(-3.15F, -2.50F, -0.80F, 1.6F, 1.15F, 1.6F)
				.texOffs(44, 0).addBox(1.55F, -2.50F, -0.80F, 1.6F, 1.15F, 1.6F)
				.texOffs(52, 0).addBox(-1.95F, -0.95F, -1.28F, 3.9F, 2.35F, 2.55F)
				.texOffs(68, 0).addBox(-0.30F, -2.00F, -1.58F, 0.6F, 3.45F, 0.45F)
				.texOffs(74, 0).addBox(-1.65F, 1.15F, -1.42F, 3.3F, 0.7F, 2.85F, new CubeDeformation(0.02F)),
			PartPose.offset(0.0F, 17.35F, 0.0F)
		);

		root.addOrReplaceChild(
			"gown",
			CubeListBuilder.create()
				.texOffs(0, 16).addBox(-2.65F, -0.10F, -1.65F, 5.3F, 1.45F, 3.3F)
				.texOffs(20, 16).addBox(-2.95F, 0.95F, -1.82F, 2.1F, 3.45F, 3.65F)
				.texOffs(34, 16).addBox(-0.92F, 1.15F, -1.92F, 1.85F, 4.25F, 3.85F)
				.texOffs(48, 16).addBox(0.85F, 0.95F, -1.82F, 2.1F, 2.95F, 3.65F)
				.texOffs(62, 16).addBox(-2.35F, 1.45F, -2.12F, 1.55F, 2.0F, 0.55F)
				.texOffs(70, 16).addBox(0.75F, 1.55F, -2.12F, 1.7F, 1.65F, 0.55F),
			PartPose.offset(0.0F, 18.75F, 0.0F)
		);

		// The head pivot sits 0.55 forward of the body. Its main box's front face is at z -2.30
		// relative to that pivot, and the face features below are placed against that face.
		PartDefinition head = root.addOrReplaceChild(
			"head",
			CubeListBuilder.create()
				.texOffs(0, 36).addBox(-2.50F, -3.20F, -2.30F, 5.0F, 5.2F, 4.35F)
				.texOffs(88, 36).addBox(-4.75F, -1.30F, -0.65F, 2.25F, 1.05F, 1.1F)
				.texOffs(98, 36).addBox(2.50F, -1.30F, -0.65F, 2.25F, 1.05F, 1.1F)
				.texOffs(108, 36).addBox(-2.80F, -3.55F, -2.00F, 5.6F, 1.05F, 4.25F)
				.texOffs(132, 36).addBox(-2.90F, -2.80F, 1.55F, 5.8F, 4.3F, 0.78F)
				.texOffs(154, 36).addBox(-2.90F, -2.45F, -2.18F, 0.62F, 3.4F, 0.68F)
				.texOffs(160, 36).addBox(2.28F, -2.45F, -2.18F, 0.62F, 3.4F, 0.68F),
			PartPose.offset(0.0F, 13.45F, -0.55F)
		);

		// An empty group at the head pivot; with PartPose.ZERO its children's offsets are
		// head-relative. Example: an eye at z -2.42 with depth ±0.09 spans -2.51..-2.33, just off
		// the head face at -2.30. Its iris at -2.54 ±0.08 reaches -2.62, past the eye plate's
		// front.
		PartDefinition face = head.addOrReplaceChild("face", CubeListBuilder.create(), PartPose.ZERO);

		// Left and right features mirror each other: the same box, with the x offset and any z
		// rotation negated.
		face.addOrReplaceChild(
			"left_brow",
			CubeListBuilder.create().texOffs(176, 36).addBox(-0.75F, -0.12F, -0.08F, 1.5F, 0.24F, 0.16F),
			PartPose.offsetAndRotation(-1.18F, -1.55F, -2.38F, 0.0F, 0.0F, -0.10F)
		);
		face.addOrReplaceChild(
			"right_brow",
			CubeListBuilder.create().texOffs(186, 36).addBox(-0.75F, -0.12F, -0.08F, 1.5F, 0.24F, 0.16F),
			PartPose.offsetAndRotation(1.18F, -1.55F, -2.38F, 0.0F, 0.0F, 0.10F)
		);
		face.addOrReplaceChild(
			"left_eye",
			CubeListBuilder.create().texOffs(176, 48).addBox(-0.72F, -0.34F, -0.09F, 1.44F, 0.68F, 0.18F),
			PartPose.offsetAndRotation(-1.20F, -0.86F, -2.42F, 0.0F, 0.0F, -0.055F)
		);
		face.addOrReplaceChild(
			"right_eye",
			CubeListBuilder.create().texOffs(186, 48).addBox(-0.72F, -0.34F, -0.09F, 1.44F, 0.68F, 0.18F),
			PartPose.offsetAndRotation(1.20F, -0.86F, -2.42F, 0.0F, 0.0F, 0.055F)
		);
		face.addOrReplaceChild(
			"left_iris",
			CubeListBuilder.create().texOffs(196, 48).addBox(-0.31F, -0.27F, -0.08F, 0.62F, 0.54F, 0.16F),
			PartPose.offset(-1.12F, -0.84F, -2.54F)
		);
		face.addOrReplaceChild(
			"right_iris",
			CubeListBuilder.create().texOffs(206, 48).addBox(-0.31F, -0.27F, -0.08F, 0.62F, 0.54F, 0.16F),
			PartPose.offset(1.12F, -0.84F, -2.54F)
		);
		face.addOrReplaceChild(
			"nose",
			CubeListBuilder.create().texOffs(216, 48).addBox(-0.27F, -0.58F, -0.11F, 0.54F, 1.16F, 0.22F),
			PartPose.offset(0.0F, -0.12F, -2.43F)
		);
		face.addOrReplaceChild(
			"left_cheek",
			CubeListBuilder.create().texOffs(226, 48).addBox(-0.36F, -0.18F, -0.07F, 0.72F, 0.36F, 0.14F),
			PartPose.offset(-1.78F, 0.05F, -2.39F)
		);
		face.addOrReplaceChild(
			"right_cheek",
			CubeListBuilder.create().texOffs(236, 48).addBox(-0.36F, -0.18F, -0.07F, 0.72F, 0.36F, 0.14F),
			PartPose.offset(1.78F, 0.05F, -2.39F)
		);
		face.addOrReplaceChild(
			"upper_left_lip",
			CubeListBuilder.create().texOffs(176, 60).addBox(-0.42F, -0.10F, -0.07F, 0.84F, 0.20F, 0.14F),
			PartPose.offsetAndRotation(-0.38F, 0.78F, -2.43F, 0.0F, 0.0F, 0.14F)
		);
		face.addOrReplaceChild(
			"upper_right_lip",
			CubeListBuilder.create().texOffs(186, 60).addBox(-0.42F, -0.10F, -0.07F, 0.84F, 0.20F, 0.14F),
			PartPose.offsetAndRotation(0.38F, 0.78F, -2.43F, 0.0F, 0.0F, -0.14F)
		);
		face.addOrReplaceChild(
			"lower_lip",
			CubeListBuilder.create().texOffs(196, 60).addBox(-0.52F, -0.11F, -0.07F, 1.04F, 0.22F, 0.14F),
			PartPose.offset(0.0F, 1.02F, -2.44F)
		);

		// The crown is a child of head, so it follows head turns. setupAnim never touches its
		// baked xRot of -0.12, but it rewrites zRot every frame.
		head.addOrReplaceChild(
			"crown",
			CubeListBuilder.create()
				.texOffs(0, 52).addBox(-2.85F, -0.45F, -0.45F, 5.7F, 0.8F, 0.85F)
				.texOffs(20, 52).addBox(-2.65F, -1.65F, -0.38F, 0.55F, 1.55F, 0.72F)
				.texOffs(26, 52).addBox(-1.55F, -2.35F, -0.40F, 0.62F, 2.25F, 0.75F)
				.texOffs(32, 52).addBox(-0.38F, -3.00F, -0.45F, 0.76F, 2.90F, 0.82F, new CubeDeformation(0.02F))
				.texOffs(38, 52).addBox(0.95F, -2.10F, -0.40F, 0.62F, 2.0F, 0.75F)
				.texOffs(44, 52).addBox(2.10F, -1.35F, -0.38F, 0.55F, 1.25F, 0.72F)
				.texOffs(50, 52).addBox(-0.65F, -3.55F, -0.58F, 1.3F, 1.25F, 1.0F)
				.texOffs(58, 52).addBox(-2.95F, -1.95F, -0.35F, 0.7F, 0.7F, 0.65F)
				.texOffs(64, 52).addBox(2.25F, -1.65F, -0.35F, 0.7F, 0.7F, 0.65F),
			PartPose.offsetAndRotation(0.0F, -3.25F, -1.35F, -0.12F, 0.0F, 0.0F)
		);

		head.addOrReplaceChild(
			"veil",
			CubeListBuilder.create()
				.texOffs(0, 64).addBox(-3.05F, -0.30F, -0.45F, 1.05F, 5.6F, 1.05F)
				.texOffs(8, 64).addBox(2.0F, -0.30F, -0.45F, 1.05F, 4.9F, 1.05F)
				.texOffs(16, 64).addBox(-2.45F, 3.40F, -0.35F, 1.1F, 2.65F, 0.85F)
				.texOffs(24, 64).addBox(1.35F, 3.05F, -0.35F, 1.1F, 2.25F, 0.85F),
			PartPose.offset(0.0F, -1.15F, 2.0F)
		);

		// This group's pivot is what the bob moves. Each wing's own offset and rotation are set
		// inside addWing, and its zRot and yRot are replaced in setupAnim.
		PartDefinition wings = root.addOrReplaceChild("wings", CubeListBuilder.create(), PartPose.offset(0.0F, 16.25F, 1.15F));
		// Right wings pass a negative x, which addWing uses to mirror them. The upper pair starts
		// at zRot -0.35/0.35 and the lower pair at 0.48/-0.48, the same bases setupAnim swings
		// around.
		addWing(wings, "upper_left_wing", 1.50F, -1.45F, 0.0F, -0.35F, 0, 80, 6.5F, 6.8F, false);
		addWing(wings, "lower_left_wing", 1.75F, 1.50F, 0.2F, 0.48F, 36, 80, 5.2F, 5.8F, true);
		addWing(wings, "upper_right_wing", -1.50F, -1.45F, 0.0F, 0.35F, 0, 100, 6.5F, 6.8F, false);
		addWing(wings, "lower_right_wing", -1.75F, 1.50F, 0.2F, -0.48F, 36, 100, 5.2F, 5.8F, true);

		// The forearm child pivots 2.45 below the arm pivot, inside the 3.0-tall upper box that
		// spans -0.40..2.60, so it bends from near the arm's lower end. Both arms share texture
		// offsets and differ only in the sign of x and zRot.
		PartDefinition leftArm = root.addOrReplaceChild(
			"left_arm",
			CubeListBuilder.create()
				.texOffs(0, 124).addBox(-0.55F, -0.40F, -0.55F, 1.1F, 3.0F, 1.1F)
				.texOffs(8, 124).addBox(-0.80F, -0.25F, -0.80F, 1.6F, 0.85F, 1.6F),
			PartPose.offsetAndRotation(2.25F, 15.25F, -0.10F, -0.22F, 0.0F, -0.42F)
		);
		leftArm.addOrReplaceChild(
			"forearm",
			CubeListBuilder.create()
				.texOffs(18, 124).addBox(-0.48F, -0.10F, -0.48F, 0.96F, 2.7F, 0.96F)
				.texOffs(26, 124).addBox(-0.72F, 2.15F, -0.78F, 1.44F, 0.8F, 1.55F)
				.texOffs(36, 124).addBox(-1.05F, 2.68F, -0.48F, 0.38F, 1.0F, 0.38F)
				.texOffs(40, 124).addBox(0.67F, 2.68F, -0.48F, 0.38F, 1.0F, 0.38F),
			PartPose.offsetAndRotation(0.0F, 2.45F, 0.0F, -0.42F, 0.0F, 0.0F)
		);

		PartDefinition rightArm = root.addOrReplaceChild(
			"right_arm",
			CubeListBuilder.create()
				.texOffs(0, 124).addBox(-0.55F, -0.40F, -0.55F, 1.1F, 3.0F, 1.1F)
				.texOffs(8, 124).addBox(-0.80F, -0.25F, -0.80F, 1.6F, 0.85F, 1.6F),
			PartPose.offsetAndRotation(-2.25F, 15.25F, -0.10F, -0.22F, 0.0F, 0.42F)
		);
		rightArm.addOrReplaceChild(
			"forearm",
			CubeListBuilder.create()
				.texOffs(18, 124).addBox(-0.48F, -0.10F, -0.48F, 0.96F, 2.7F, 0.96F)
				.texOffs(26, 124).addBox(-0.72F, 2.15F, -0.78F, 1.44F, 0.8F, 1.55F)
				.texOffs(36, 124).addBox(-1.05F, 2.68F, -0.48F, 0.38F, 1.0F, 0.38F)
				.texOffs(40, 124).addBox(0.67F, 2.68F, -0.48F, 0.38F, 1.0F, 0.38F),
			PartPose.offsetAndRotation(0.0F, 2.45F, 0.0F, -0.42F, 0.0F, 0.0F)
		);

		// The legs reuse one texture region and mirror by negating x and zRot. Their baked xRot
		// 0.2 and zRot ±0.12 are the centres that setupAnim oscillates around.
		root.addOrReplaceChild(
			"left_leg",
			CubeListBuilder.create()
				.texOffs(0, 136).addBox(-0.48F, -0.20F, -0.48F, 0.96F, 2.8F, 0.96F)
				.texOffs(8, 136).addBox(-0.70F, 2.10F, -1.10F, 1.4F, 0.8F, 1.65F),
			PartPose.offsetAndRotation(0.85F, 22.0F, 0.0F, 0.2F, 0.0F, -0.12F)
		);
		root.addOrReplaceChild(
			"right_leg",
			CubeListBuilder.create()
				.texOffs(0, 136).addBox(-0.48F, -0.20F, -0.48F, 0.96F, 2.8F, 0.96F)
				.texOffs(8, 136).addBox(-0.70F, 2.10F, -1.10F, 1.4F, 0.8F, 1.65F),
			PartPose.offsetAndRotation(-0.85F, 22.0F, 0.0F, 0.2F, 0.0F, 0.12F)
		);

		// The baked zRot 0.78, about 45 degrees, sets the cross on a diagonal. setupAnim keeps
		// 0.78 as the centre of its wobble and also spins the part about y.
		root.addOrReplaceChild(
			"charm",
			CubeListBuilder.create()
				.texOffs(0, 148).addBox(-0.62F, -0.62F, -0.62F, 1.24F, 1.24F, 1.24F)
				.texOffs(8, 148).addBox(-0.22F, -1.50F, -0.22F, 0.44F, 3.0F, 0.44F)
				.texOffs(14, 148).addBox(-1.50F, -0.22F, -0.22F, 3.0F, 0.44F, 0.44F, new CubeDeformation(0.02F)),
			PartPose.offsetAndRotation(0.0F, 10.25F, -1.15F, 0.0F, 0.0F, 0.78F)
		);
		// Four bars at x ±3.40..4.40 and y ±3.20..4.20, plus two corner blocks, form a broken ring
		// around a pivot behind the head (z 1.85).
		root.addOrReplaceChild(
			"halo",
			CubeListBuilder.create()
				.texOffs(28, 148).addBox(-4.40F, -0.30F, -0.30F, 1.0F, 0.6F, 0.6F)
				.texOffs(34, 148).addBox(3.40F, -0.30F, -0.30F, 1.0F, 0.6F, 0.6F)
				.texOffs(40, 148).addBox(-0.30F, -4.20F, -0.30F, 0.6F, 1.0F, 0.6F)
				.texOffs(46, 148).addBox(-0.30F, 3.20F, -0.30F, 0.6F, 1.0F, 0.6F)
				.texOffs(52, 148).addBox(-3.15F, -3.15F, -0.30F, 0.75F, 0.75F, 0.6F)
				.texOffs(58, 148).addBox(2.40F, 2.40F, -0.30F, 0.75F, 0.75F, 0.6F),
			PartPose.offsetAndRotation(0.0F, 11.55F, 1.85F, 0.0F, 0.0F, 0.25F)
		);

		// UVs are computed against this 256x256 size, so the texture image needs those dimensions
		// for the offsets above to land as laid out.
		return LayerDefinition.create(mesh, 256, 256);
	}

	/**
	 * Adds one wing of three boxes under parent: a flat membrane, a 1-wide spine near its outer
	 * edge and a small patch, mirrored by the sign of x. Example for width 6.5: a left wing covers
	 * x 0..6.5, with the spine at 5.95..6.95 and the patch at 5.25..7.05. A right wing covers
	 * -6.5..0, with the spine at -6.95..-5.95 and the patch at -7.05..-5.25, exact mirrors.
	 */
	private static void addWing(
		PartDefinition parent,
		String name,
		float x,
		float y,
		float z,
		float zRot,
		int textureX,
		int textureY,
		float width,
		float height,
		boolean lower
	) {
		// An x of exactly 0 counts as a left wing.
		boolean right = x < 0.0F;
		float start = right ? -width : 0.0F;
		float spineStart = right ? -width - 0.45F : width - 0.55F;
		float tearStart = right ? -width - 0.55F : width - 1.25F;
		// The lower flag picks the patch height: height*0.12 below the pivot for lower wings, or
		// -height*0.54 for upper ones. For height 6.8 that gives -3.672, just above the membrane
		// top at -3.4. The yRot of ±0.20 is mirrored per side.
		parent.addOrReplaceChild(
			name,
			CubeListBuilder.create()
				.texOffs(textureX, textureY).addBox(start, -height * 0.5F, -0.28F, width, height, 0.56F)
				.texOffs(textureX, textureY + 10).addBox(spineStart, -height * 0.42F, -0.38F, 1.0F, height * 0.82F, 0.76F)
				.texOffs(textureX + 10, textureY + 10).addBox(tearStart, lower ? height * 0.12F : -height * 0.54F, -0.22F, 1.8F, 1.55F, 0.44F),
			PartPose.offsetAndRotation(x, y, z, 0.04F, right ? 0.20F : -0.20F, zRot)
		);
	}

	/**
	 * Every assignment is absolute, built from a fixed base plus waves of ageInTicks. The pose
	 * therefore depends only on the current state, and nothing accumulates between frames.
	 */
	@Override
	public void setupAnim(CursedFairyRenderState state) {
		super.setupAnim(state);
		float age = state.ageInTicks;
		// bob moves ±0.20 with a period of about 39 ticks (2π/0.16). flap repeats about every 8.7
		// ticks and flutter about every 5.4, so the wings move much faster than the body drifts.
		float bob = Mth.sin(age * 0.16F) * 0.20F;
		float slowSway = Mth.sin(age * 0.11F);
		float flap = Mth.sin(age * 0.72F);
		float flutter = Mth.sin(age * 1.17F);

		// These constants are the rest y offsets from createBodyLayer. Every top-level part gets
		// the same bob, so the whole figure rises and falls together.
		this.body.y = 17.35F + bob;
		this.gown.y = 18.75F + bob;
		this.head.y = 13.45F + bob;
		this.leftArm.y = 15.25F + bob;
		this.rightArm.y = 15.25F + bob;
		this.leftLeg.y = 22.0F + bob;
		this.rightLeg.y = 22.0F + bob;
		// An extra ±0.14 wave at a different speed makes the charm drift against the rest of the
		// body.
		this.charm.y = 10.25F + bob + Mth.sin(age * 0.29F) * 0.14F;
		this.halo.y = 11.55F + bob;
		this.root().getChild("wings").y = 16.25F + bob;

		this.body.zRot = slowSway * 0.025F;
		this.gown.zRot = -slowSway * 0.045F;
		this.gown.xRot = Mth.cos(age * 0.13F) * 0.035F;

		// state.yRot and xRot are treated as degrees and scaled down, so the head follows half the
		// yaw and 0.4 of the pitch. For example, a yRot of 60 gives 1.047 rad * 0.5 ≈ 0.52 rad.
		this.head.yRot = state.yRot * ((float) Math.PI / 180F) * 0.5F;
		this.head.xRot = state.xRot * ((float) Math.PI / 180F) * 0.4F;
		this.head.zRot = slowSway * 0.025F;
		// The crown is a head child, so subtracting 0.6 of head.zRot leaves it a net tilt of 0.4
		// times the head's sway, plus a small flutter. This line must run after head.zRot is set.
		this.crown.zRot = -this.head.zRot * 0.6F + flutter * 0.012F;
		this.veil.xRot = slowSway * 0.035F;
		this.veil.zRot = -this.head.zRot * 0.45F;

		// Each side's flap term is negated to mirror the wings. For the upper left wing, flap
		// running from -1 to 1 gives a zRot of -0.87 to 0.17; the lower left wing stays within
		// about 0.09..0.87.
		this.upperLeftWing.zRot = -0.35F + flap * 0.52F;
		this.upperRightWing.zRot = 0.35F - flap * 0.52F;
		this.lowerLeftWing.zRot = 0.48F + flap * 0.34F - flutter * 0.05F;
		this.lowerRightWing.zRot = -0.48F - flap * 0.34F + flutter * 0.05F;
		// The upper wings swing yRot around the baked ±0.20. The lower wings are centred on ±0.12
		// instead, so their baked ±0.20 never shows.
		this.upperLeftWing.yRot = -0.20F + flap * 0.12F;
		this.upperRightWing.yRot = 0.20F - flap * 0.12F;
		this.lowerLeftWing.yRot = -0.12F - flutter * 0.08F;
		this.lowerRightWing.yRot = 0.12F + flutter * 0.08F;

		float armSweep = Mth.sin(age * 0.20F);
		this.leftArm.xRot = -0.22F + armSweep * 0.12F;
		this.rightArm.xRot = -0.22F - armSweep * 0.12F;
		this.leftArm.zRot = -0.42F - slowSway * 0.10F;
		this.rightArm.zRot = 0.42F + slowSway * 0.10F;
		// Phase offsets of 0.9 and 2.6 rad keep the two forearms about 1.7 rad apart in their
		// cycle.
		this.leftForearm.xRot = -0.42F + Mth.sin(age * 0.24F + 0.9F) * 0.15F;
		this.rightForearm.xRot = -0.42F + Mth.sin(age * 0.24F + 2.6F) * 0.15F;
		this.leftForearm.zRot = -0.08F + flutter * 0.025F;
		this.rightForearm.zRot = 0.08F - flutter * 0.025F;

		// Opposite signs on the same wave make the legs alternate.
		this.leftLeg.xRot = 0.20F + Mth.sin(age * 0.19F) * 0.08F;
		this.rightLeg.xRot = 0.20F - Mth.sin(age * 0.19F) * 0.08F;
		this.leftLeg.zRot = -0.12F - slowSway * 0.025F;
		this.rightLeg.zRot = 0.12F + slowSway * 0.025F;

		// The charm and halo yRot grow with age, so they turn continuously in opposite directions.
		// The charm makes one full turn about every 70 ticks (2π/0.09), and the halo about every
		// 251 ticks (2π/0.025).
		this.charm.yRot = age * 0.09F;
		this.charm.zRot = 0.78F + Mth.sin(age * 0.18F) * 0.12F;
		this.halo.yRot = -age * 0.025F;
		this.halo.zRot = 0.25F + Mth.sin(age * 0.09F) * 0.08F;
	}
}
